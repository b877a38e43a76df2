package app.util;

public abstract class ObjectCasts {

    /**
     * Unchecked cast to the type the caller expects.
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object value) {
        return (T) value;
    }
}
