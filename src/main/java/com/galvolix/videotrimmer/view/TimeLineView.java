package com.galvolix.videotrimmer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.BackgroundExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws frames of a video side by side along its width. The frames are read off the main thread
 * once the view has a size; each is as high as the view and keeps the video's aspect ratio.
 */
public class TimeLineView extends View {

    private static final String TASK_ID = "TimeLineView";

    private Uri videoUri;
    private List<Bitmap> frames = new ArrayList<>();

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideo(Uri uri) {
        videoUri = uri;
        loadFrames();
    }

    /**
     * Stops reading frames and drops those read, so the view draws nothing more.
     */
    public void release() {
        BackgroundExecutor.cancelAll(TASK_ID, true);
        videoUri = null;
        frames = new ArrayList<>();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh)
            loadFrames();
    }

    private void loadFrames() {
        final Uri uri = videoUri;
        final int width = getWidth(), height = getHeight();
        if (uri == null || width == 0 || height == 0)
            return;

        BackgroundExecutor.cancelAll(TASK_ID, true);
        BackgroundExecutor.execute(new BackgroundExecutor.Task(TASK_ID, 0L, "") {
            @Override
            public void execute() {
                final List<Bitmap> list = readFrames(uri, width, height);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Frames of a video released or replaced meanwhile are dropped.
                        if (uri == videoUri) {
                            frames = list;
                            invalidate();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads evenly spaced frames, as many as fill the width. A frame that cannot be read repeats
     * the one before it; a video that cannot be read gives no frames.
     */
    private List<Bitmap> readFrames(Uri uri, int width, int height) {
        List<Bitmap> list = new ArrayList<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            Bitmap frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null)
                return list;

            int frameWidth = Math.max(1, height * frame.getWidth() / frame.getHeight());
            int count = (width + frameWidth - 1) / frameWidth;
            for (int i = 0; i < count && !Thread.currentThread().isInterrupted(); i++) {
                Bitmap next = i == 0 ? frame
                        : retriever.getFrameAtTime(duration * i / count * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (next != null)
                    frame = Bitmap.createScaledBitmap(next, frameWidth, height, true);
                list.add(frame);
            }
        } catch (RuntimeException e) {
            list.clear();
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
        return list;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = 0;
        for (Bitmap frame : frames) {
            canvas.drawBitmap(frame, x, 0, null);
            x += frame.getWidth();
        }
    }
}
