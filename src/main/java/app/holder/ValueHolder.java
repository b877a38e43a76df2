package app.holder;

/**
 * Holds one value of the type getType names; size is its size in bytes.
 */
public interface ValueHolder {

    Class getType();

    Object get();

    void release();

    int size();
}
