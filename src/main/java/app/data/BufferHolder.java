package app.data;

/**
 * Holds a buffer that get hands out ready to be read from the start.
 */
public interface BufferHolder {

    Object get();

    void release();

    /**
     * Makes holders for values of the type getType names.
     */
    interface BufferHolderFactory {

        Class getType();

        BufferHolder create(Object value);
    }
}
