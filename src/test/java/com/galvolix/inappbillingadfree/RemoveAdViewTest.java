/*
 * Checks RemoveAdView, added to a FrameLayout in a started Activity and built with or without
 * inAnimation and outAnimation attributes. One test follows the GifImageView inside it frame by
 * frame, advancing the main looper and sampling pixels of the bitmap shown, and then across a
 * detach and a reattach. The other test checks which animation show and hide start.
 */
package com.galvolix.inappbillingadfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;

import com.felipecsl.gifimageview.library.GifImageView;
import com.galvolix.mediapicker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import adfree.AdIds;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdViewTest {
    /**
     * Pixel colours that the two halves of the GIF frames are compared against.
     */
    private static final int BLUE = 0xFF3F50B5;
    private static final int AMBER = 0xFFFEBE05;

    private Activity activity;
    private FrameLayout host;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new FrameLayout(activity);
        activity.setContentView(host);
    }

    private RemoveAdView inflate(boolean animations) {
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
        if (animations) {
            // slide_in_left is a set of animations and fade_out a single alpha animation, which
            // lets the test tell them apart by class.
            attrs.addAttribute(R.attr.inAnimation, "@android:anim/slide_in_left")
                    .addAttribute(R.attr.outAnimation, "@android:anim/fade_out");
        }
        RemoveAdView view = new RemoveAdView(activity, attrs.build());
        host.addView(view);
        return view;
    }

    private Bitmap shown(GifImageView gif) {
        // The current frame is shown through a BitmapDrawable; the cast fails if the drawable is
        // anything else.
        return ((BitmapDrawable) gif.getDrawable()).getBitmap();
    }

    @Test
    public void startsHiddenAndAnimatesTheGifFromAssets() {
        RemoveAdView view = inflate(true);
        assertEquals(View.GONE, view.getVisibility());
        GifImageView gif = view.findViewById(AdIds.gifView);
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertTrue(gif.isAnimating());

        // Runs the main looper's queued work so the first frame reaches the view.
        ShadowLooper.idleMainLooper();
        Bitmap first = shown(gif);
        assertEquals(48, first.getWidth());
        assertEquals(24, first.getHeight());
        // First frame: amber in the left half, blue in the right; 500 ms later the colours swap,
        // and after another 500 ms they swap back.
        assertEquals(AMBER, first.getPixel(8, 8));
        assertEquals(BLUE, first.getPixel(32, 8));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Bitmap second = shown(gif);
        assertEquals(BLUE, second.getPixel(8, 8));
        assertEquals(AMBER, second.getPixel(32, 8));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(AMBER, shown(gif).getPixel(8, 8));

        // Removing the view from the window stops the GIF animation, and adding it back resumes
        // it.
        host.removeView(view);
        assertFalse(gif.isAnimating());
        host.addView(view);
        assertTrue(gif.isAnimating());
    }

    @Test
    public void showAndHideRunTheAnimationsFromTheAttributes() {
        RemoveAdView view = inflate(true);
        view.show();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(AnimationSet.class, view.getAnimation().getClass());
        view.hide();
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(AlphaAnimation.class, view.getAnimation().getClass());

        // Without the attributes, show and hide still switch visibility but start no animation.
        RemoveAdView plain = inflate(false);
        plain.show();
        assertEquals(View.VISIBLE, plain.getVisibility());
        assertNull(plain.getAnimation());
        plain.hide();
        assertEquals(View.GONE, plain.getVisibility());
    }
}
