package app.buffer;

import app.holder.ValueHolder;

import app.util.ObjectCasts;

public class ByteArrayHolder implements ValueHolder {
    private final byte[] bytes;

    public ByteArrayHolder(byte[] bytes) {
        this.bytes = (byte[]) ObjectCasts.cast(bytes);
    }

    @Override
    public Class getType() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        // Returns the stored array itself, so writes through it are seen by every later get().
        return bytes;
    }

    @Override
    public void release() {
        // não precisa fazer nada
    }

    @Override
    public int size() {
        return bytes.length;
    }

}
