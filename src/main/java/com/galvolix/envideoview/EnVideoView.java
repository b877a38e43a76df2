/*
 * A video player widget that plays a clip limited to a trim window from startPosition to
 * endPosition in milliseconds, with a seek bar whose progress counts from the window start and
 * with top and bottom control bars that fade. Loading a path runs setVideoURI and then
 * setupPlayer, which route the VideoView's prepared and error callbacks to listener lists. The
 * internal prepared listener sets the window to the whole media unless initRange ran first. While
 * playing, ProgressHandler polls the position every 10 ms and updateProgress pauses at the window
 * end. After a playback error videoView is null, and restoreRange can rebuild the player.
 */
package com.galvolix.envideoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Strings;

public class EnVideoView extends FrameLayout {
    /**
     * Window bounds in milliseconds of media time; seekTo rejects positions outside them.
     */
    private int startPosition;
    private int endPosition;
    /**
     * Message code 2 on this handler starts the position polling; removing code 2 stops it.
     */
    private final ProgressHandler progressHandler = new ProgressHandler(this);
    /**
     * Only used to post and cancel hideControlsTask.
     */
    private Handler uiHandler = new Handler();
    /**
     * Target width divided by height, about 1.778 here; onMeasure skips any adjustment when it is
     * 0.
     */
    private double aspectRatio = 16.0 / 9.0;
    /**
     * Reset to false by setVideoURI and set to true on the first prepare after that; seekTo and
     * getCurrentPosition do nothing useful until it is true.
     */
    private boolean prepared = false;
    private Uri videoUri;
    private int totalDuration;
    /**
     * Set to null by internalErrorListener, so most methods check it before use.
     */
    VideoView videoView;
    /**
     * Stays false until initRange accepts a positive duration; setTrimRange and restoreRange do
     * nothing before then.
     */
    private boolean rangeSet;
    /**
     * When true, the next play seeks back to startPosition before starting; it is set after the
     * window end or completion is reached.
     */
    private boolean followProgress = true;
    private boolean controlsVisible = true;
    private ObjectAnimator topAnimator;
    private ObjectAnimator bottomAnimator;
    /**
     * setupPlayer keeps preparedListener in this list exactly once; the other entries come from
     * addOnPreparedListener.
     */
    private List<MediaPlayer.OnPreparedListener> preparedListeners = new ArrayList<>();
    SeekBar seekBar;
    LinearLayout topControls;
    LinearLayout bottomControls;
    ImageView playButton;
    ImageView trimButton;
    TextView currentTimeView;
    TextView trimTimeView;
    /**
     * Lower bound for the window start; initRange sets it to 0.
     */
    private int minPosition;
    /**
     * Upper bound for the window end, taken from the duration passed to initRange.
     */
    private int mediaDuration;
    private List<MediaPlayer.OnErrorListener> errorListeners = new ArrayList<>();

    public EnVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Seek bar progress is already relative to startPosition, so the first text is the time inside
     * the window and the second is the window length.
     */
    private void updateTimeText() {
        currentTimeView.setText(formatTime(seekBar.getProgress()));
        trimTimeView.setText(formatTime(endPosition - startPosition));
    }

    private boolean isControlsVisible() {
        return controlsVisible;
    }

    /**
     * Does nothing when a playback error has cleared videoView.
     */
    private void play() {
        if (videoView == null) return;
        if (followProgress) {
            followProgress = false;
            seekTo(startPosition);
        }
        // Starts the 10 ms position polling and schedules the controls to fade after 2 s.
        progressHandler.sendEmptyMessage(2);
        uiHandler.postDelayed(hideControlsTask, 2000);
        videoView.start();
        playButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), Drawables.ic_pause));
    }

    /**
     * The argument is the fade duration in milliseconds, not a wait; when nothing is playing, the
     * controls are shown instead of hidden.
     */
    private void hideControls(int delay) {
        uiHandler.removeCallbacks(hideControlsTask);
        if (videoView == null || !videoView.isPlaying()) {
            if (!isControlsVisible()) showControls(0);
            return;
        }

        if (!isControlsVisible()) return;
        // Cancelling a fade-in that is still running keeps two animators from fighting over alpha.
        if (topAnimator != null) topAnimator.cancel();
        if (bottomAnimator != null) bottomAnimator.cancel();
        controlsVisible = false;

        topAnimator = ObjectAnimator.ofFloat(topControls, "alpha", 1f, 0f)
                .setDuration(delay);
        topAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // Checks playback again because it may have stopped while the fade ran; hidden
                // bars would then stay hidden with a paused player.
                if (videoView != null && videoView.isPlaying())
                    topControls.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // showControls cancels this animator and then sets VISIBLE itself, so hiding here
                // on cancel is undone right after.
                if (videoView != null && videoView.isPlaying())
                    topControls.setVisibility(INVISIBLE);
            }
        });

        bottomAnimator = ObjectAnimator.ofFloat(bottomControls, "alpha", 1f, 0f)
                .setDuration(delay);
        bottomAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                if (videoView != null && videoView.isPlaying())
                    bottomControls.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (videoView != null && videoView.isPlaying())
                    bottomControls.setVisibility(View.INVISIBLE);
            }
        });

        topAnimator.start();
        bottomAnimator.start();
    }

    /**
     * With no player, the context is cast to Activity for the dialog; if that cast or the dialog
     * build throws, the catch shows a centred toast instead.
     */
    private void togglePlayback() {
        if (videoView == null) {
            final Context context = getContext();
            try {
                final Dialog dialog = new AlertDialog.Builder(
                        (Activity) context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                        .setTitle(Strings.no_video_title)
                        .setMessage(Strings.no_video_message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setCancelable(true)
                        .create();
                final Activity act = (Activity) context;
                // Showing a dialog for a finishing activity is skipped.
                if (!act.isFinishing()) dialog.show();
            } catch (Exception ex) {
                final Toast toast = Toast.makeText(context.getApplicationContext(),
                        Strings.no_video, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            return;
        }
        if (videoView.isPlaying()) {
            pauseVideo();
        } else {
            play();
        }
    }

    /**
     * Runs through the preparedListeners list, which setupPlayer fills.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            onVideoPrepared(mp);
        }
    };

    /**
     * Without an earlier initRange, a 90000 ms clip gives initRange(90000, 0, 90000), a window of
     * 0 to 90000. setTrimRange then runs again now that prepared is true, so its seek reaches the
     * player.
     */
    private void onVideoPrepared(MediaPlayer mp) {
        prepared = true;
        if (!rangeSet) {
            initRange(mp.getDuration(), 0, mp.getDuration());
        }
        setTrimRange(startPosition, endPosition);
        updateTimeText();
    }

    /**
     * setupPlayer must follow the inflate because it looks up the VideoView inside the inflated
     * layout.
     */
    private void initViews() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View view = inflater.inflate(Layouts.en_video_view, this);
        bottomControls = (LinearLayout) view.findViewById(Ids.bottom_controls);
        playButton = (ImageView) view.findViewById(Ids.play_button);
        trimButton = (ImageView) view.findViewById(Ids.trim_button);
        topControls = (LinearLayout) view.findViewById(Ids.top_controls);
        currentTimeView = (TextView) view.findViewById(Ids.current_time);
        seekBar = (SeekBar) view.findViewById(Ids.seek_bar);
        trimTimeView = (TextView) view.findViewById(Ids.trim_time);
        setupPlayer();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onSeekProgress(progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps the controls from fading while the user drags.
                uiHandler.removeCallbacks(hideControlsTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // onSeekProgress removed the polling message during the drag, so polling restarts
                // here only if the video is still playing.
                if (videoView != null && videoView.isPlaying()) {
                    progressHandler.sendEmptyMessage(2);
                    uiHandler.postDelayed(hideControlsTask, 2000);
                }
            }
        });

        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                toggleControls();
                return true;
            }
        });
        // Consumes every touch so that a single tap toggles the controls.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        // Stays hidden until setOnTrimClickListener gets a non-null listener.
        trimButton.setVisibility(View.GONE);
    }

    private void toggleControls() {
        if (isControlsVisible()) {
            hideControls(500);
        } else {
            showControls(500);
        }
    }

    /**
     * Progress is an offset into the window: a start of 5000 and progress 3000 seek to 8000.
     * Programmatic changes from updateProgress arrive with fromUser false and are ignored, so they
     * do not seek again.
     */
    private void onSeekProgress(int progress, boolean fromUser) {
        if (!prepared || !fromUser) {
            return;
        }
        int milliseconds = startPosition + progress;
        // Stops polling so it does not move the thumb away from the user's finger.
        progressHandler.removeMessages(2);
        if (milliseconds <= startPosition) {
            updateProgress(startPosition);
            milliseconds = startPosition;
            followProgress = false;
        } else if (milliseconds >= endPosition) {
            // Dragging to the end makes updateProgress pause the video and mark followProgress, so
            // the next play starts from the window start.
            updateProgress(endPosition);
            milliseconds = endPosition;
        } else {
            followProgress = false;
            updateTimeText();
        }
        seekTo(milliseconds);
    }

    /**
     * Does nothing unless the video is playing, so the icon and controls stay as they are when the
     * video is already paused.
     */
    private void pauseVideo() {
        if (videoView != null && videoView.isPlaying()) {
            progressHandler.removeMessages(2);
            showControls(0);
            videoView.pause();
            playButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), Drawables.ic_play));
        }
    }

    /**
     * Posted 2 s after play or show; the fade itself then takes 1 s.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls(1000);
        }
    };

    /**
     * The play icon is refreshed and the auto-hide is rescheduled even when the controls are
     * already visible; only the fade-in is skipped then.
     */
    private void showControls(int delay) {
        uiHandler.removeCallbacks(hideControlsTask);
        if (videoView != null && videoView.isPlaying()) {
            uiHandler.postDelayed(hideControlsTask, 2000);
            playButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), Drawables.ic_pause));
        } else {
            playButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), Drawables.ic_play));
        }
        if (isControlsVisible()) return;
        if (topAnimator != null) topAnimator.cancel();
        if (bottomAnimator != null) bottomAnimator.cancel();
        controlsVisible = true;
        topControls.setVisibility(VISIBLE);
        topAnimator = ObjectAnimator.ofFloat(topControls, "alpha", 0f, 1f).setDuration(delay);
        topAnimator.start();
        bottomControls.setVisibility(View.VISIBLE);
        bottomAnimator = ObjectAnimator.ofFloat(bottomControls, "alpha", 0f, 1f).setDuration(delay);
        bottomAnimator.start();
    }

    /**
     * followProgress makes the next play restart from the window start instead of the media end.
     */
    private void onVideoCompletion() {
        showControls(500);
        followProgress = true;
    }

    /**
     * Can run again after an error; removing before adding keeps each internal listener in its
     * list only once.
     */
    private void setupPlayer() {
        followProgress = true;
        videoView = (VideoView) findViewById(Ids.video_view);
        errorListeners.remove(internalErrorListener);
        errorListeners.add(internalErrorListener);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Every registered error listener is called, and returning true marks the error as
                // handled for MediaPlayer.
                for (MediaPlayer.OnErrorListener listener : errorListeners) {
                    if (listener != null) listener.onError(mp, what, extra);
                }
                return true;
            }
        });
        preparedListeners.remove(preparedListener);
        preparedListeners.add(preparedListener);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i("TotalDuration::", mp.getDuration() + "");
                // Only the first prepare after setVideoURI reaches the listeners; prepared is set
                // first so seekTo calls inside them work.
                if (prepared) {
                    return;
                }
                prepared = true;
                for (MediaPlayer.OnPreparedListener listener : preparedListeners) {
                    if (listener != null) listener.onPrepared(mp);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onVideoCompletion();
            }
        });
    }

    /**
     * A position at or beyond endPosition pauses the video and is clamped, so the bar never passes
     * its max.
     */
    private void updateProgress(int position) {
        if (position >= endPosition) {
            pauseVideo();
            followProgress = true;
            position = endPosition;
        }
        // The bar holds positions relative to the window start.
        if (seekBar.isEnabled()) seekBar.setProgress(position - startPosition);
        updateTimeText();
    }

    /**
     * 3725000 ms is 3725 s, giving hours 1, minutes 2, seconds 5 and "1:02:05"; 65000 ms gives
     * "01:05" with no hour field.
     */
    private String formatTime(int milliseconds) {
        final int seconds = milliseconds / 1000 % 60;
        final int minutes = milliseconds / 1000 / 60 % 60;
        final int hours = milliseconds / 1000 / 3600;
        return (hours > 0
                ? new Formatter()
                .format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : new Formatter()
                .format(Locale.US, "%02d:%02d", minutes, seconds))
                .toString();
    }

    /**
     * Rebuilds the player only when a clip was prepared before and an error has since cleared
     * videoView; the saved URI is loaded again.
     */
    public void restoreRange(int rangeStart, int rangeEnd) {
        if (!rangeSet) return;
        setTrimRange(rangeStart, rangeEnd);
        if (prepared && videoView == null) {
            seekBar.setEnabled(true);
            setupPlayer();
            videoView.setVisibility(VISIBLE);
            setVideoURI(videoUri);
        }
    }

    /**
     * Hides the failed player and drops it, stops polling, resets the bar and shows the controls
     * with the play icon.
     */
    private MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (videoView != null) videoView.setVisibility(INVISIBLE);
            videoView = null;
            progressHandler.removeMessages(2);
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updateTimeText();
            showControls(0);
            return true;
        }
    };

    /**
     * Init range
     */
    public void initRange(int duration, int rangeStart, int rangeEnd) {
        // Durations of zero or less are ignored. A window longer than the media is replaced by the
        // whole media: duration 10000 with 0 to 12000 becomes 0 to 10000.
        if (duration <= 0) return;
        if (rangeEnd - rangeStart > duration) {
            rangeStart = 0;
            rangeEnd = duration;
        }
        minPosition = 0;
        totalDuration = mediaDuration = duration;
        rangeSet = true;
        setTrimRange(rangeStart, rangeEnd);
    }

    /**
     * Set trim range
     */
    public void setTrimRange(int rangeStart, int rangeEnd) {
        // Out-of-range bounds are corrected: a start outside 0 to the duration becomes 0, and an
        // end before the start or past the duration becomes the duration. With duration 10000,
        // (4000, 3000) becomes 4000 to 10000.
        if (!rangeSet) return;
        if (rangeStart < minPosition || rangeStart > mediaDuration
                || rangeStart > rangeEnd || rangeEnd > mediaDuration) {
            rangeStart = rangeStart < 0 || rangeStart > mediaDuration ? 0 : rangeStart;
            rangeEnd = rangeStart > rangeEnd || rangeEnd > mediaDuration ? mediaDuration : rangeEnd;
        }
        // endPosition is assigned before the seek so that seekTo checks against the new end.
        endPosition = rangeEnd;
        if (startPosition != rangeStart) {
            startPosition = rangeStart;
            seekTo(startPosition);
        }
        // The bar spans only the window length, and updateProgress resets it to 0 at the window
        // start.
        seekBar.setMax(endPosition - startPosition);
        updateProgress(startPosition);
    }

    /**
     * Pause
     */
    public void pause() {
        pauseVideo();
    }

    /**
     * Stop playback
     */
    public void stopPlayback() {
        if (videoView != null) videoView.stopPlayback();
    }

    /**
     * Add prepared lister
     */
    public void addOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        if (listener != null && !preparedListeners.contains(listener))
            preparedListeners.add(listener);
    }

    /**
     * Add error listener
     */
    public void addOnErrorListener(MediaPlayer.OnErrorListener listener) {
        if (listener != null && !errorListeners.contains(listener))
            errorListeners.add(listener);
    }

    /**
     * Seek to
     */
    public void seekTo(int position) {
        // Positions outside the window are dropped silently; before any range is set both bounds
        // are 0, so only 0 passes.
        if (position < startPosition || position > endPosition) return;
        if (videoView != null && prepared) videoView.seekTo(position);
    }

    /**
     * Click trim
     */
    public void clickTrim() {
        // Fires whatever listener setOnTrimClickListener installed.
        trimButton.callOnClick();
    }

    /**
     * Set video uri
     */
    private void setVideoURI(Uri videoUri) {
        // The URI is kept for restoreRange to reload after an error.
        if (videoUri == null) return;
        prepared = false;
        seekBar.setEnabled(true);
        setupPlayer();
        videoView.setVisibility(VISIBLE);
        videoView.setVideoURI(videoUri);
        this.videoUri = videoUri;
        if (videoView != null) {
            videoView.seekTo(200);
            videoView.requestFocus();
        }
    }

    /**
     * Get current position
     */
    public int getCurrentPosition() {
        // Returns 0 before preparation or after an error.
        if (videoView == null || !prepared) return 0;
        return videoView.getCurrentPosition();
    }

    /**
     * Get duration
     */
    public int getDuration() {
        // Returns -1 when an error has cleared the player.
        if (videoView != null) return videoView.getDuration();
        return -1;
    }

    /**
     * Get end position
     */
    public int getEndPosition() {
        return endPosition;
    }

    /**
     * Get start position
     */
    public int getStartPosition() {
        return startPosition;
    }

    /**
     * Get total duration
     */
    public int getTotalDuration() {
        return totalDuration;
    }

    /**
     * Get trim duration
     */
    public int getTrimDuration() {
        return endPosition - startPosition;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Example: 1080 by 1920 with 16/9 gives an available ratio of 0.5625 and ratioDiff of about
     * 2.16. That is positive, so the height becomes 1080 / 1.778, which is 607.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Adjust width or height to keep the aspect ratio
        if (aspectRatio > 0.0f) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Keeps the width-by-height division from dividing by zero.
            if (height <= 0) height = 1;
            final int horizontalPadding = getPaddingLeft() + getPaddingRight();
            final int verticalPadding = getPaddingTop() + getPaddingBottom();
            width -= horizontalPadding;
            height -= verticalPadding;
            final double ratioDiff = aspectRatio / ((double) width / (double) height) - 1.0;
            // Within 1 percent of the target ratio the given specs are used unchanged.
            if (Math.abs(ratioDiff) < 0.01) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            if (ratioDiff > 0.0) {
                height = (int) (width / aspectRatio);
            } else {
                width = (int) (height * aspectRatio);
            }
            // Padding is added back so the content area keeps the ratio.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width + horizontalPadding, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + verticalPadding, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Set aspect ratio
     */
    public void setAspectRatio(double aspectRatio) {
        // 0 is accepted and turns off aspect adjustment in onMeasure.
        if (aspectRatio < 0) throw new IllegalArgumentException();
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    /**
     * Set on trim onClick listener
     */
    public void setOnTrimClickListener(View.OnClickListener listener) {
        trimButton.setOnClickListener(listener);
        trimButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Set video path
     */
    public void setVideoPath(String path) {
        if (path == null) return;
        setVideoURI(Uri.fromFile(new File(path)));
    }

    // Refreshes the seek bar position while the video is playing
    private static class ProgressHandler extends Handler {
        private final WeakReference<EnVideoView> viewRef;

        ProgressHandler(EnVideoView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            final EnVideoView view = viewRef.get();
            if (view == null || view.videoView == null) return;
            view.updateProgress(view.videoView.getCurrentPosition());
            if (view.videoView.isPlaying()) sendEmptyMessageDelayed(2, 10);
        }
    }
}
