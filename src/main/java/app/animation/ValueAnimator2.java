package app.animation;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Runs from its first value to its last over the duration, timed on the main looper: start tells
 * the listeners at once, and their onAnimationEnd comes once the duration has passed.
 */
public final class ValueAnimator2 extends Animator2 {

    private final float[] values;

    private long duration = 300;

    private ValueAnimator2(float[] values) {
        this.values = values;
    }

    public static ValueAnimator2 ofFloat(float... values) {
        return new ValueAnimator2(values.clone());
    }

    @Override
    public ValueAnimator2 setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public void start() {
        // Listeners are called from a copy, as they may remove themselves while being told.
        if (listeners != null) {
            for (AnimatorListener listener : new ArrayList<AnimatorListener>(listeners)) {
                listener.onAnimationStart(this);
            }
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (AnimatorListener listener : new ArrayList<AnimatorListener>(listeners)) {
                        listener.onAnimationEnd(ValueAnimator2.this);
                    }
                }
            }
        }, duration);
    }
}
