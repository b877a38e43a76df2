/*
 * Checks that SaveThumbSeekBar returns the exact thumb drawable it was given, and that touches
 * move its progress only while it is enabled.
 */
package com.galvolix.envideoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveThumbSeekBarTest {

    /**
     * A down at x = 150 and at mid-height of the 40 px bar; returns whether onTouchEvent handled
     * it.
     */
    private boolean touch(SaveThumbSeekBar bar) {
        long now = SystemClock.uptimeMillis();
        return bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 20, 0));
    }

    @Test
    public void keepsTheLastThumbAndIgnoresTouchesWhenDisabled() {
        SaveThumbSeekBar bar = new SaveThumbSeekBar(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        Drawable thumb = new ColorDrawable(0xFFFF0000);
        bar.setThumb(thumb);
        assertSame(thumb, bar.getThumb());

        bar.setMax(100);
        // Measuring and laying out give the bar its 200 px width, which a touch position needs in
        // order to map to progress.
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 200, 40);
        bar.setEnabled(false);
        assertFalse(touch(bar));
        assertEquals(0, bar.getProgress());
        bar.setEnabled(true);
        assertTrue(touch(bar));
        // x = 150 lies three quarters of the way along 200 px, so progress out of 100 is expected
        // above 50.
        assertTrue(bar.getProgress() > 50);
    }
}
