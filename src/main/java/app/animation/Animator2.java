package app.animation;

import java.util.ArrayList;

/**
 * Base of the animators: keeps the listeners, which stay null until the first addListener.
 */
public abstract class Animator2 implements Cloneable {

    ArrayList<AnimatorListener> listeners = null;

    public abstract Animator2 setDuration(long duration);

    public abstract void start();

    public void addListener(AnimatorListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<AnimatorListener>();
        }
        listeners.add(listener);
    }

    public void removeListener(AnimatorListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
        if (listeners.size() == 0) {
            listeners = null;
        }
    }

    /**
     * The live list (null when there is none), so callers that change it change this animator.
     */
    public ArrayList<AnimatorListener> getListeners() {
        return listeners;
    }

    /**
     * A shallow clone whose listener list is its own.
     */
    public Animator2 copy() {
        try {
            Animator2 anim = (Animator2) super.clone();
            if (listeners != null) {
                anim.listeners = new ArrayList<AnimatorListener>(listeners);
            }
            return anim;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }
}
