/*
 * Wraps a ByteBuffer as a BufferHolder, and its nested factory builds holders from values cast to
 * ByteBuffer. get rewinds the buffer on every call, and release does nothing.
 */
package app.buffer;

import app.data.BufferHolder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferHolder implements BufferHolder {

    private final ByteBuffer buffer;

    public ByteBufferHolder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * The position is reset to 0 before return, so each caller reads from the start whatever an
     * earlier reader consumed. The limit is left as it is.
     */
    @Override
    public ByteBuffer get() {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    @Override
    public void release() {

    }



    public static class ByteBufferFactory implements BufferHolder.BufferHolderFactory {

        public BufferHolder create(ByteBuffer buffer) {
            return new ByteBufferHolder(buffer);
        }

        @Override
        public Class getType() {
            return ByteBuffer.class;
        }

        @Override
        public BufferHolder create(Object value) {
            // A value that is not a ByteBuffer throws ClassCastException here.
            ByteBuffer buffer = (ByteBuffer) value;
            return create(buffer);
        }


    }



}
