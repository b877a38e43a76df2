/*
 * Stand-in for felipecsl's GifImageView (com.felipecsl.gifimageview:library), which no registry
 * here serves. An ImageView that decodes the GIF bytes it is given (its own decoder: colour tables,
 * LZW, frame offsets, transparency, interlacing, "restore to background") into one bitmap per
 * frame, and shows them in turn on the main looper, each for its own delay, looping.
 */
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class GifImageView extends ImageView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();
    private int next;
    private boolean animating;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!animating) return;
            setImageBitmap(frames.get(next));
            final int delay = delays.get(next);
            next = (next + 1) % frames.size();
            handler.postDelayed(this, delay);
        }
    };

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Decodes the GIF and shows its first frame; bytes that are no GIF leave the view empty. */
    public void setBytes(byte[] bytes) {
        stopAnimation();
        frames.clear();
        delays.clear();
        next = 0;
        try {
            decode(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN));
        } catch (BufferUnderflowException | IllegalArgumentException e) {
            // A truncated file keeps the frames read so far.
        }
        setImageBitmap(frames.isEmpty() ? null : frames.get(0));
    }

    /** Runs the frames from the first one; does nothing without frames or when running. */
    public void startAnimation() {
        if (animating || frames.isEmpty()) return;
        animating = true;
        next = 0;
        handler.post(step);
    }

    public boolean isAnimating() {
        return animating;
    }

    /** Stops on the frame shown. */
    public void stopAnimation() {
        animating = false;
        handler.removeCallbacks(step);
    }

    private void decode(ByteBuffer in) {
        final byte[] magic = new byte[6];
        in.get(magic);
        if (!new String(magic).startsWith("GIF8")) throw new IllegalArgumentException("not a GIF");
        final int width = in.getShort() & 0xffff;
        final int height = in.getShort() & 0xffff;
        final int screen = in.get() & 0xff;
        in.get(); // background index: disposed areas become transparent instead
        in.get(); // aspect ratio
        final int[] global = (screen & 0x80) != 0 ? colours(in, screen & 7) : null;
        final int[] canvas = new int[width * height];
        int delay = 100, disposal = 0, transparent = -1;
        while (true) {
            final int block = in.get() & 0xff;
            if (block == 0x3B) return;
            if (block == 0x21) {
                if ((in.get() & 0xff) == 0xF9) {
                    in.get(); // block size
                    final int flags = in.get() & 0xff;
                    delay = (in.getShort() & 0xffff) * 10;
                    if (delay < 20) delay = 100; // as browsers do for 0 and 10 ms
                    disposal = (flags >> 2) & 7;
                    final int index = in.get() & 0xff;
                    transparent = (flags & 1) != 0 ? index : -1;
                }
                skipBlocks(in);
            } else if (block == 0x2C) {
                final int left = in.getShort() & 0xffff, top = in.getShort() & 0xffff;
                final int w = in.getShort() & 0xffff, h = in.getShort() & 0xffff;
                final int flags = in.get() & 0xff;
                final int[] table = (flags & 0x80) != 0 ? colours(in, flags & 7) : global;
                if (table == null) throw new IllegalArgumentException("no colour table");
                final byte[] pixels = lzw(in, w * h);
                for (int i = 0; i < h; i++) {
                    final int y = top + ((flags & 0x40) != 0 ? interlacedRow(i, h) : i);
                    for (int x = 0; x < w && y < height; x++) {
                        final int index = pixels[i * w + x] & 0xff;
                        if (index != transparent && left + x < width && index < table.length) {
                            canvas[y * width + left + x] = table[index];
                        }
                    }
                }
                frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
                delays.add(delay);
                if (disposal == 2) {
                    for (int y = top; y < Math.min(top + h, height); y++) {
                        for (int x = left; x < Math.min(left + w, width); x++) canvas[y * width + x] = 0;
                    }
                }
                delay = 100;
                disposal = 0;
                transparent = -1;
            } else {
                throw new IllegalArgumentException("unknown block " + block);
            }
        }
    }

    private static int[] colours(ByteBuffer in, int size) {
        final int[] table = new int[2 << size];
        for (int i = 0; i < table.length; i++) {
            table[i] = 0xFF000000 | (in.get() & 0xff) << 16 | (in.get() & 0xff) << 8 | (in.get() & 0xff);
        }
        return table;
    }

    private static void skipBlocks(ByteBuffer in) {
        for (int size = in.get() & 0xff; size > 0; size = in.get() & 0xff) {
            in.position(in.position() + size);
        }
    }

    /** Interlaced rows come in four passes: every 8th from 0, 8th from 4, 4th from 2, 2nd from 1. */
    private static int interlacedRow(int i, int h) {
        final int pass1 = (h + 7) / 8, pass2 = (h + 3) / 8, pass3 = (h + 1) / 4;
        if (i < pass1) return i * 8;
        if ((i -= pass1) < pass2) return i * 8 + 4;
        if ((i -= pass2) < pass3) return i * 4 + 2;
        return (i - pass3) * 2 + 1;
    }

    /** Reads the image's LZW data sub-blocks and decodes them into colour indexes. */
    private static byte[] lzw(ByteBuffer in, int count) {
        final int minSize = in.get() & 0xff;
        if (minSize < 1 || minSize > 11) throw new IllegalArgumentException("bad LZW code size");
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int size = in.get() & 0xff; size > 0; size = in.get() & 0xff) {
            final byte[] chunk = new byte[size];
            in.get(chunk);
            data.write(chunk, 0, size);
        }
        final byte[] codes = data.toByteArray();
        final byte[] out = new byte[count];
        final short[] prefix = new short[4096];
        final byte[] suffix = new byte[4096];
        final byte[] stack = new byte[4097];
        final int clear = 1 << minSize;
        for (int i = 0; i < clear; i++) suffix[i] = (byte) i;
        int codeSize = minSize + 1, free = clear + 2, old = -1, first = 0;
        int bits = 0, datum = 0, pos = 0, n = 0;
        while (n < count) {
            while (bits < codeSize) {
                if (pos >= codes.length) return out;
                datum |= (codes[pos++] & 0xff) << bits;
                bits += 8;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minSize + 1;
                free = clear + 2;
                old = -1;
                continue;
            }
            if (code == clear + 1) break;
            if (old == -1) {
                if (code >= clear) break;
                out[n++] = suffix[code];
                old = first = code;
                continue;
            }
            final int read = code;
            int top = 0;
            if (code >= free) {
                if (code > free) break;
                stack[top++] = (byte) first;
                code = old;
            }
            while (code > clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            if (free < 4096) {
                prefix[free] = (short) old;
                suffix[free] = (byte) first;
                free++;
                if (free == 1 << codeSize && codeSize < 12) codeSize++;
            }
            old = read;
            while (top > 0 && n < count) out[n++] = stack[--top];
        }
        return out;
    }
}
