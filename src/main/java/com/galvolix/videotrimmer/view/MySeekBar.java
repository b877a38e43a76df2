package com.galvolix.videotrimmer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The trimmer's playback seek bar; getThumb gives its thumb drawable, whose width lines the bar
 * up with the range thumbs.
 */
public class MySeekBar extends SeekBar {

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
