package com.galvolix.videotrimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import listener.OnRangeSeekBarListener;
import model.Thumb;

/**
 * Two thumbs over a timeline: thumb 0 marks the start and thumb 1 the end, each as a percentage of
 * the duration. The scale lies between the thumbs' outer widths: thumb 0 is drawn left of its
 * position and thumb 1 right of it. Dragging a thumb moves that edge; dragging between them moves
 * the whole range. The thumbs never cross, and their span never exceeds the one initMaxWidth took.
 */
public class RangeSeekBarView extends View {

    /** The thumb index the range calls report while the span between the thumbs is dragged. */
    private static final int RANGE = 2;

    private final List<Thumb> thumbs = new ArrayList<>();
    private final List<OnRangeSeekBarListener> listeners = new ArrayList<>();
    private final Paint thumbPaint = new Paint();
    private final Paint shadowPaint = new Paint();
    private float maxWidth = 100f;
    private int dragged = -1;
    private float downX, downStart, downEnd;

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int width = Math.round(16 * getResources().getDisplayMetrics().density);
        thumbs.add(new Thumb(width));
        thumbs.add(new Thumb(width));
        thumbs.get(1).setValue(100f);
        thumbPaint.setColor(0xFFFF4081);
        shadowPaint.setColor(0xB0000000);
    }

    public List<Thumb> getThumbs() {
        return thumbs;
    }

    public void addOnRangeSeekBarListener(OnRangeSeekBarListener listener) {
        listeners.add(listener);
    }

    /**
     * Places a thumb without telling the listeners.
     */
    public void setThumbValue(int index, float value) {
        thumbs.get(index).setValue(value);
        invalidate();
    }

    /**
     * Takes the present span between the thumbs as the largest the user may select.
     */
    public void initMaxWidth() {
        maxWidth = thumbs.get(1).getValue() - thumbs.get(0).getValue();
    }

    /**
     * Moves a thumb as a drag would, kept within 0..100, short of the other thumb and within the
     * largest span, and tells the listeners where it landed.
     */
    public void moveThumb(int index, float value) {
        float other = thumbs.get(1 - index).getValue();
        if (index == 0)
            value = Math.max(Math.max(0f, other - maxWidth), Math.min(value, other));
        else
            value = Math.min(Math.min(100f, other + maxWidth), Math.max(value, other));

        setThumbValue(index, value);
        for (OnRangeSeekBarListener listener : listeners)
            listener.onSeek(this, index, value);
    }

    private float scaleWidth() {
        return Math.max(1, getWidth() - 2 * thumbs.get(0).getWidth());
    }

    private float positionOf(int index) {
        return thumbs.get(index).getValue() * scaleWidth() / 100f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = thumbs.get(0).getWidth();
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each thumb answers within its own width plus half of it on either side; the
                // nearer one wins where the two overlap.
                float startCentre = positionOf(0) + width / 2f, endCentre = positionOf(1) + 1.5f * width;
                float toStart = Math.abs(x - startCentre), toEnd = Math.abs(x - endCentre);
                if (toStart <= width && toStart <= toEnd)
                    dragged = 0;
                else if (toEnd <= width)
                    dragged = 1;
                else if (x > startCentre && x < endCentre)
                    dragged = RANGE;
                else
                    return false;

                downX = x;
                downStart = thumbs.get(0).getValue();
                downEnd = thumbs.get(1).getValue();
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                if (dragged != RANGE)
                    for (OnRangeSeekBarListener listener : listeners)
                        listener.onSeekStart(this, dragged, thumbs.get(dragged).getValue());
                return true;

            case MotionEvent.ACTION_MOVE:
                float delta = (x - downX) * 100f / scaleWidth();
                if (dragged == RANGE) {
                    delta = Math.max(-downStart, Math.min(delta, 100f - downEnd));
                    setThumbValue(0, downStart + delta);
                    setThumbValue(1, downEnd + delta);
                    for (OnRangeSeekBarListener listener : listeners)
                        listener.onRangeSeek(this, RANGE, downStart + delta, downEnd + delta);
                } else if (dragged >= 0) {
                    moveThumb(dragged, (dragged == 0 ? downStart : downEnd) + delta);
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged == RANGE) {
                    for (OnRangeSeekBarListener listener : listeners)
                        listener.onRangeSeekStop(this, thumbs.get(0).getValue(), thumbs.get(1).getValue());
                } else if (dragged >= 0) {
                    for (OnRangeSeekBarListener listener : listeners)
                        listener.onSeekStop(this, dragged, thumbs.get(dragged).getValue());
                }
                dragged = -1;
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = thumbs.get(0).getWidth(), height = getHeight();
        float start = positionOf(0), end = positionOf(1);

        // The parts of the timeline outside the range are shaded.
        canvas.drawRect(width, 0, width + start, height, shadowPaint);
        canvas.drawRect(width + end, 0, width + scaleWidth(), height, shadowPaint);
        canvas.drawRect(start, 0, start + width, height, thumbPaint);
        canvas.drawRect(width + end, 0, 2 * width + end, height, thumbPaint);
    }
}
