/*
 * Stand-in for felipecsl's GifImageView (com.felipecsl.gifimageview:library), which no registry
 * here serves. An ImageView that decodes the GIF bytes it is given with Glide's served GIF decoder
 * into one bitmap per frame, and shows them in turn on the main looper, each for its own delay,
 * looping.
 */
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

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
        final StandardGifDecoder decoder = new StandardGifDecoder(new FrameProvider());
        decoder.read(bytes);
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            decoder.advance();
            final Bitmap frame = decoder.getNextFrame();
            if (frame == null) break;
            frames.add(frame);
            delays.add(decoder.getNextDelay());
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

    /** Every frame gets a bitmap of its own, kept for the animation. */
    private static final class FrameProvider implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
