/*
 * Wraps a byte array as a ValueHolder that reports byte[] as its type and the array length as its
 * size. release has nothing to free.
 */
package app.buffer;

import app.holder.ValueHolder;

public class ByteArrayHolder implements ValueHolder {
    private final byte[] bytes;

    public ByteArrayHolder(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public Class getType() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return bytes;
    }

    @Override
    public void release() {
        // não precisa fazer nada
    }

    @Override
    public int size() {
        // Throws NullPointerException if the holder was built with a null array.
        return bytes.length;
    }

}
