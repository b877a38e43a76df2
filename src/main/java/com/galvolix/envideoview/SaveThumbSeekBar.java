/*
 * Seek bar that keeps the thumb drawable it is given, so getThumb returns that drawable.
 * setEnabled only switches touch handling and does not call the parent, so a disabled bar ignores
 * touches.
 */
package com.galvolix.envideoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class SaveThumbSeekBar extends AppCompatSeekBar {
    private Drawable thumbDrawable;
    private boolean touchEnabled = true;

    public SaveThumbSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Drawable getThumb() {
        return thumbDrawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEnabled && super.onTouchEvent(event);
    }

    /**
     * The base enabled state is left untouched, so isEnabled still reports its earlier value.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    @Override
    public void setThumb(Drawable thumb) {
        this.thumbDrawable = thumb;
        super.setThumb(thumb);
    }
}
