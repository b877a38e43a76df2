package app.animation;

/**
 * Listener of a timing animator: onTimingUpdate runs once that animator ends.
 */
public abstract class TimingListener implements AnimatorListener {

    public abstract void onTimingUpdate(Animator2 animation);

    @Override
    public void onAnimationStart(Animator2 animation) {
    }

    @Override
    public void onAnimationEnd(Animator2 animation) {
        onTimingUpdate(animation);
    }

    @Override
    public void onAnimationCancel(Animator2 animation) {
    }
}
