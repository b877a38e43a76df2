package app.animation;

/**
 * Told when an Animator2 starts, ends or is cancelled.
 */
public interface AnimatorListener {

    void onAnimationStart(Animator2 animation);

    void onAnimationEnd(Animator2 animation);

    void onAnimationCancel(Animator2 animation);
}
