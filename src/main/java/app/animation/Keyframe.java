/*
 * Keyframes pair a fraction of an animation with an int or float value and an optional
 * Interpolator. The static factories pick the subclass: the one-argument forms make a keyframe
 * with no value yet, and the two-argument forms set the value at once. A keyframe without a value
 * gets one later only through setValue, which accepts just the matching boxed type. copy builds a
 * new keyframe from the fraction, value and interpolator.
 */
package app.animation;

import android.view.animation.Interpolator;

/**
 *
 * Keyframe AKA quadro chave
 */
public abstract class Keyframe implements Cloneable {
    /**
     * Set only by the subclass constructors, with no range check on the fraction.
     */
    float fraction;

    /**
     * Holds float.class or int.class, the primitive type of the subclass that set it.
     */
    Class valueType;

    private Interpolator interpolator = null;

    /**
     * Becomes true in the value-taking constructors or on an accepted setValue, and hasValue
     * reports it.
     */
    boolean valueSet = false;

    /**
     * No value is set: hasValue is false and getValue returns 0 boxed as an Integer.
     */
    public static Keyframe ofInt(float fraction) {
        return new IntKeyframe(fraction);
    }

    public static Keyframe ofIntValue(float fraction, int value) {
        return new IntKeyframe(fraction, value);
    }

    public static Keyframe ofFloatValue(float fraction, float value) {
        return new FloatKeyframe(fraction, value);
    }

    public static Keyframe ofFloat(float fraction) {
        return new FloatKeyframe(fraction);
    }

    public float getFraction() {
        return fraction;
    }

    public abstract Object getValue();

    public abstract void setValue(Object value);

    public boolean hasValue() {
        return valueSet;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public abstract Keyframe copy();

    static class FloatKeyframe extends Keyframe {
        float value;

        FloatKeyframe(float fract) {
            this.fraction = fract;
            valueType = float.class;
        }

        FloatKeyframe(float fract, float value) {
            this.fraction = fract;
            this.value = value;
            valueType = float.class;
            valueSet = true;
        }

        @Override
        public Object getValue() {
            // Autoboxes the float, so callers receive a Float.
            return value;
        }

        @Override
        public Keyframe copy() {
            return clone();
        }

        @Override
        public FloatKeyframe clone() {
            // Built with the value-taking constructor, so the copy reports hasValue true even when
            // the source had no value set. The same Interpolator object is shared, not copied.
            FloatKeyframe kf = new FloatKeyframe(getFraction(), value);
            kf.setInterpolator(getInterpolator());
            return kf;

        }

        @Override
        public void setValue(Object value) {
            // The exact class test means a Double, an Integer or null is ignored without error,
            // and valueSet keeps its previous state.
            if (value != null && value.getClass() == Float.class) {
                this.value = (Float) value;
                valueSet = true;
            }
        }

        /**
         * Gets the value for this Keyframe.
         *
         * @return float value for this Keyframe.
         */
        public float getFloatValue() {
            return value;
        }
    }

    static class IntKeyframe extends Keyframe {
        int value;

        IntKeyframe(float fract) {
            this.fraction = fract;
            valueType = int.class;
        }

        IntKeyframe(float fract, int value) {
            this.fraction = fract;
            this.value = value;
            valueType = int.class;
            valueSet = true;
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public Keyframe copy() {
            return clone();
        }

        @Override
        public IntKeyframe clone() {
            IntKeyframe kf = new IntKeyframe(getFraction(), value);
            kf.setInterpolator(getInterpolator());
            return kf;

        }

        @Override
        public void setValue(Object value) {
            // As in FloatKeyframe, only an Integer is accepted, so a Long, a Short or null leaves
            // the keyframe unchanged.
            if (value != null && value.getClass() == Integer.class) {
                this.value = (Integer) value;
                valueSet = true;
            }
        }

        /**
         * Gets the value for this Keyframe.
         *
         * @return int value for this Keyframe.
         */
        public int getIntValue() {
            return value;
        }
    }
}
