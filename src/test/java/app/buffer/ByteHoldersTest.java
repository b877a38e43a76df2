/*
 * Checks the two byte holders: the array holder hands back the very array it was given, and the
 * buffer holder built through its factory rewinds the buffer on each get.
 */
package app.buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.data.BufferHolder;

import org.junit.Test;

import java.nio.ByteBuffer;

public class ByteHoldersTest {

    @Test
    public void byteArrayHolderSharesItsArray() {
        byte[] bytes = {1, 2, 3};
        ByteArrayHolder holder = new ByteArrayHolder(bytes);
        // Writing through get changes the caller's array, so the holder keeps no copy.
        holder.get()[0] = 9;
        assertArrayEquals(new byte[] {9, 2, 3}, holder.get());
        assertEquals(3, holder.size());
        assertSame(byte[].class, holder.getType());
    }

    @Test
    public void bufferHolderRewindsOnGet() {
        ByteBuffer buffer = ByteBuffer.wrap(new byte[] {5, 6});
        BufferHolder holder = new ByteBufferHolder.ByteBufferFactory().create((Object) buffer);
        ByteBuffer first = (ByteBuffer) holder.get();
        assertEquals(5, first.get());
        assertEquals(6, first.get());
        // After two reads the position sits at 2; get rewinds it to 0, so the first byte comes
        // back.
        assertEquals(5, ((ByteBuffer) holder.get()).get());
    }

    @Test(expected = ClassCastException.class)
    public void factoryCastsItsValue() {
        // The factory casts its Object argument straight to ByteBuffer, so a byte array fails.
        new ByteBufferHolder.ByteBufferFactory().create((Object) new byte[2]);
    }
}
