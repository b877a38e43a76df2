/*
 * Runs a video trimming screen: it plays a video file in a VideoView, lets the user pick a start
 * and end on a two-thumb range bar, and returns the chosen clip to the caller. Callers build the
 * launch Intent with createIntent. onCreate binds views, wires listeners, then reads the extras
 * and starts loading the video. Once the player is prepared, initializeTrimmer applies the
 * duration limits and places the thumbs. After that, thumb drags, the plus/minus buttons and the
 * seek bar all update the shared startPosition, endPosition and seekToStartOnPlay fields, and a
 * handler polls playback progress while the video plays.
 */
package com.galvolix.videotrimmer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.galvolix.videotrimmer.view.MySeekBar;
import com.galvolix.videotrimmer.view.RangeSeekBarView;
import com.galvolix.videotrimmer.view.TimeLineView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import app.toolbar.ToolbarActivity;
import res.Ids;
import res.Layouts;
import res.Menus;
import res.Strings;

import listener.OnRangeSeekBarListener;
import listener.ProgressListener;

import support.util.MessageDispatcher;
import org.androidannotations.api.BackgroundExecutor;

/**
 * Positions, durations and limits in this activity are milliseconds of the loaded video;
 * startPosition and endPosition bound the selection and are read and written by the thumb, button,
 * seek bar and playback handlers.
 */
public class VidTrimmer extends ToolbarActivity {

    /**
     * Drives the progress loop on the main thread: each message 2 reports the current position to
     * every progress listener and, while the video is still playing, reposts itself 10 ms later;
     * startPlayback posts the first message and pausePlayback removes pending ones.
     */
    private static class TrimHandler extends Handler {

        /**
         * Held weakly so a queued delayed message does not keep a finished activity reachable;
         * handleMessage quits once the activity is gone or the player has been dropped after an
         * error.
         */
        private final WeakReference<VidTrimmer> trimmerRef;

        TrimHandler(VidTrimmer trimmer) {
            trimmerRef = new WeakReference<>(trimmer);
        }

        @Override
        public void handleMessage(Message msg) {
            VidTrimmer trimmer = trimmerRef.get();
            if (trimmer == null || trimmer.videoView == null) {
                return;
            }

            trimmer.notifyProgress(true);
            if (trimmer.videoView.isPlaying()) {
                sendEmptyMessageDelayed(2, 10);
            }
        }
    }

    private final static String TAG = "VidTrimmer";
    private final TrimHandler handler = new TrimHandler(this);

    private String videoPath;
    private Bundle intentExtras;
    MySeekBar seekBar;
    RangeSeekBarView rangeSeekBar;
    RelativeLayout trimControls, videoContainer;
    VideoView videoView;
    ImageView playIcon;
    TextView textTimeSelection, textStartTime, textEndTime, textProgress;
    TimeLineView timeLineView;
    LinearLayout trimButton;
    FrameLayout startMinusButton, startPlusButton, endMinusButton, endPlusButton;
    private int maxDuration, minDuration;
    /**
     * duration stays 0 until initializeTrimmer runs, and notifyProgress and updateProgress do
     * nothing while it is 0. resumePosition is saved in onPause and sought to in onResume.
     */
    private int duration = 0, startPosition = 0, endPosition = 0, resumePosition = 0;
    /**
     * When seekToStartOnPlay is true, the next startPlayback jumps back to startPosition before
     * playing. It is set when playback completes, reaches endPosition, or the end thumb moves, and
     * cleared when the playhead is placed inside the range. videoPrepared lets the prepared
     * callback run its setup once.
     */
    private boolean seekToStartOnPlay = true, videoPrepared;
    private List<ProgressListener> progressListeners;
    private androidx.appcompat.app.AlertDialog dialog;

    /**
     * Guards initializeTrimmer so limits and thumbs are set up only once, even if both the
     * prepared and error callbacks reach it; onPrepareOptionsMenu also checks it.
     */
    private boolean initialized = false;

    /**
     * Called from onDestroy after playback stops: cancels queued work through BackgroundExecutor
     * and MessageDispatcher, then releases the timeline view.
     */
    private void releaseResources() {
        BackgroundExecutor.cancelAll("", true);
        MessageDispatcher.cancel("");
        timeLineView.release();
    }

    private void loadPendingVideo() {
        if (videoPath == null)
            return;

        setVideoPath(videoPath);
    }

    /**
     * Builds the launch Intent; an empty or null path throws at once. The numbers are stored as
     * given and later read by initializeTrimmer and setupInitialRange, which clamp them against
     * the real duration.
     */
    public static Intent createIntent(Activity context, final String path, int totalDurationInSec,
                                      int minLengthInSec, int maxLengthInSec, int startPosInSec, int endPosInSec,
                                      String btnText, String title) {
        if (TextUtils.isEmpty(path))
            throw new IllegalArgumentException(TAG + ": path = null");

        Intent intent = new Intent(context, VidTrimmer.class);
        intent.putExtra("ARG_VIDEO_PATH", path);
        intent.putExtra("ARG_VIDEO_TOTAL_DURATION", totalDurationInSec);
        intent.putExtra("ARG_VIDEO_MIN_DURATION", minLengthInSec);
        intent.putExtra("ARG_VIDEO_MAX_DURATION", maxLengthInSec);
        intent.putExtra("ARG_START_POS", startPosInSec);
        intent.putExtra("ARG_END_POS", endPosInSec);
        intent.putExtra("ARG_BTN_TRIM_TEXT", btnText);
        intent.putExtra("ARG_TRIM_TITLE", title);

        return intent;
    }

    /**
     * Keeps the whole extras bundle in intentExtras for later limit lookups, applies the optional
     * title and button text, and starts loading the video. Without a path it shows a toast and
     * finishes, leaving the RESULT_CANCELED set in onCreate.
     */
    private void readIntentExtras() {
        Bundle bundle = intentExtras = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("ARG_VIDEO_PATH")) {
            videoPath = bundle.getString("ARG_VIDEO_PATH");

            String title = bundle.getString("ARG_TRIM_TITLE");
            if (!TextUtils.isEmpty(title))
                setToolbarTitle(title);

            String btnText = bundle.getString("ARG_BTN_TRIM_TEXT");
            if (!TextUtils.isEmpty(btnText)) {
                TextView textView = (TextView) findViewById(Ids.trimButtonText);
                textView.setText(btnText);
            }

            loadPendingVideo();
        } else {
            Toast.makeText(getApplicationContext(), Strings.noVideoSelected, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Both bars start hidden; setupInitialRange shows them once the duration and thumbs are known.
     */
    private void bindViews() {
        seekBar = (MySeekBar) findViewById(Ids.seekBar);
        rangeSeekBar = (RangeSeekBarView) findViewById(Ids.rangeSeekBar);
        videoContainer = (RelativeLayout) findViewById(Ids.videoContainer);
        trimControls = (RelativeLayout) findViewById(Ids.trimControls);
        videoView = (VideoView) findViewById(Ids.videoView);
        playIcon = (ImageView) findViewById(Ids.playIcon);
        textTimeSelection = (TextView) findViewById(Ids.textTimeSelection);
        textStartTime = (TextView) findViewById(Ids.textStartTime);
        textEndTime = (TextView) findViewById(Ids.textEndTime);
        textProgress = (TextView) findViewById(Ids.textProgress);
        timeLineView = (TimeLineView) findViewById(Ids.timeLineView);
        trimButton = (LinearLayout) findViewById(Ids.trimButton);
        startMinusButton = (FrameLayout) findViewById(Ids.startMinus);
        startPlusButton = (FrameLayout) findViewById(Ids.startPlus);
        endMinusButton = (FrameLayout) findViewById(Ids.endMinus);
        endPlusButton = (FrameLayout) findViewById(Ids.endPlus);
        rangeSeekBar.setVisibility(View.INVISIBLE);
        seekBar.setVisibility(View.INVISIBLE);
    }

    /**
     * isFinal true reports to every listener, false only to the last one added; with the single
     * listener from setupListeners both reach onPlaybackProgress. The percentage uses integer
     * math, e.g. position 15000 of 60000 gives 25.
     */
    private void notifyProgress(boolean isFinal) {
        if (duration != 0 && videoView != null) {
            int position = videoView.getCurrentPosition();

            if (isFinal) {
                for (ProgressListener listener : progressListeners)
                    listener.onProgress(position, duration, position * 100 / duration);
            } else {
                ProgressListener listener = progressListeners.get(progressListeners.size() - 1);
                listener.onProgress(position, duration, position * 100 / duration);
            }
        }
    }

    private void stopPlayback() {
        if (videoView != null)
            videoView.stopPlayback();
    }

    private void togglePlayback() {
        if (videoView == null)
            return;

        if (videoView.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Only user drags move the video. A drag at or before startPosition snaps to it. A drag at or
     * past endPosition snaps to the end and arms seekToStartOnPlay so play restarts from the
     * start. For example, with range 6000 to 36000, a drag to 3000 seeks to 6000.
     */
    private void handleSeekProgress(int progress, boolean fromUser) {
        if (!videoPrepared)
            return;

        if (fromUser) {
            if (progress <= startPosition) {
                progress = startPosition;
                updateProgress(progress);
                seekToStartOnPlay = false;
            } else if (progress >= endPosition) {
                progress = endPosition;
                updateProgress(progress);
                seekToStartOnPlay = true;
            } else {
                seekToStartOnPlay = false;
            }

            if (videoView != null)
                videoView.seekTo(progress);

            notifyProgress(false);
        }
    }

    /**
     * A selection covering the whole video is rewritten to 0..maxDuration. A clip shorter than
     * minDuration is widened by the shortfall: after the end if room remains, else before the
     * start, else left as is. With duration 10000, minDuration 2000 and range 1000..1500, the end
     * moves to 3000. With 9000..9500 there is no room after (500 is not more than 1500), so the
     * start moves to 7500.
     */
    private void confirmTrim() {
        pausePlayback();

        if (startPosition <= 0 && endPosition >= duration) {
            startPosition = 0;
            endPosition = maxDuration;
        }

        // Extends the clip to the minimum length where possible
        long dur = duration;
        int clipRange = endPosition - startPosition;
        if (clipRange < minDuration) {
            if (dur - endPosition > (minDuration - clipRange)) {
                endPosition += (minDuration - clipRange);
            } else if (startPosition > (minDuration - clipRange)) {
                startPosition -= (minDuration - clipRange);
            }
        }

        // Null means the result carries this screen's own URI, start and length.
        finishWithResult(null);
    }

    /**
     * Converts the range bar's percentages to milliseconds and caps the length at maxDuration by
     * pulling the end in. With duration 60000, pins 10 and 90 and maxDuration 30000: start 6000,
     * end 54000, capped to 36000. The video jumps to the new start and the three time labels are
     * refreshed.
     */
    private void onRangeDrag(int index, float leftPin, float rightPin) {
        pausePlayback();
        Log.i("Scale::", leftPin + ", " + rightPin + ", " + duration);

        startPosition = Math.round(duration * (leftPin / 100f));
        endPosition = Math.round(duration * (rightPin / 100f));

        if ((endPosition - startPosition) > maxDuration)
            endPosition = startPosition + maxDuration;

        if (videoView != null) {
            videoView.seekTo(startPosition);
            updateProgress(startPosition);
            seekToStartOnPlay = false;
        }

        textTimeSelection.setText(String.format(Locale.US, "%s - %s", formatTime(startPosition), formatTime(endPosition)));
        textStartTime.setText(String.format(Locale.US, "%s", formatTime(startPosition)));
        textEndTime.setText(String.format(Locale.US, "%s", formatTime(endPosition)));
    }

    /**
     * Thumb 0 is the start and thumb 1 the end; the other end is reread from the bar so both
     * positions match the thumbs. When the range exceeds maxDuration, the moved thumb's own
     * position gives way. For example, with duration 60000 and maxDuration 30000, thumb 0 at 10
     * and thumb 1 at 90 give end 54000 and start 54000 - 30000 = 24000.
     */
    private void onThumbMoved(int index, float value) {
        pausePlayback();

        if (index != 0) {
            if (index == 1) {
                endPosition = Math.round(duration * (value / 100f));

                float min = rangeSeekBar.getThumbs().get(0).getValue();
                startPosition = Math.round(duration * (min / 100f));

                if ((endPosition - startPosition) > maxDuration)
                    endPosition = startPosition + maxDuration;

                if (videoView != null)
                    videoView.seekTo(endPosition);

                updateProgress(endPosition);

                // Moving the end shows the end frame, so the next play must restart from the
                // start.
                seekToStartOnPlay = true;
            }
        } else {
            startPosition = Math.round(duration * (value / 100f));

            float max = rangeSeekBar.getThumbs().get(1).getValue();
            endPosition = Math.round(duration * (max / 100f));

            if ((endPosition - startPosition) > maxDuration)
                startPosition = endPosition - maxDuration;

            if (videoView != null)
                videoView.seekTo(startPosition);

            updateProgress(startPosition);

            seekToStartOnPlay = false;
        }

        Log.i("Times::", startPosition + ", " + endPosition + ", " + (duration * 0.006750000000000001));

        final int from = startPosition, to = endPosition;

        textTimeSelection.setText(String.format(Locale.US, "%s - %s", formatTime(from), formatTime(to)));
        textStartTime.setText(String.format(Locale.US, "%s", formatTime(from)));
        textEndTime.setText(String.format(Locale.US, "%s", formatTime(to)));
    }

    private void onRangeTouchStart() {
        pausePlayback();
    }

    /**
     * Arms a restart from startPosition for the next play.
     */
    private void onPlaybackCompleted() {
        playIcon.setVisibility(View.VISIBLE);
        seekToStartOnPlay = true;
    }

    /**
     * Runs setup only on the first prepare while a player exists.
     */
    private void onVideoPrepared(MediaPlayer mp) {
        if (videoPrepared && videoView != null) {
            return; // already setup
        }

        videoPrepared = true;
        playIcon.setVisibility(View.VISIBLE);

        initializeTrimmer();
    }

    /**
     * Takes the duration from the extras, falling back to the player's own; with neither a player
     * nor a positive duration the activity finishes. A maxDuration below 1000 or above the
     * duration becomes the duration, e.g. 500 on a 60000 video becomes 60000. A minDuration that
     * is negative or above maxDuration becomes 1000. The controls disabled in onCreate are then
     * enabled.
     */
    private void initializeTrimmer() {
        if (initialized)
            return;

        initialized = true;

        duration = intentExtras.getInt("ARG_VIDEO_TOTAL_DURATION");
        if (duration <= 0) {
            if (videoView != null)
                duration = videoView.getDuration();
        }

        if (videoView != null || duration > 0) {
            seekBar.setMax(duration);

            minDuration = intentExtras.getInt("ARG_VIDEO_MIN_DURATION");
            maxDuration = intentExtras.getInt("ARG_VIDEO_MAX_DURATION");
            if (maxDuration < 1000 || maxDuration > duration)
                maxDuration = duration;

            if (minDuration < 0 || minDuration > maxDuration)
                minDuration = 1000;

            setupInitialRange();

            // The video is parked at the start or at 200 ms, and resumePosition follows the parked
            // frame so onResume returns to it.
            if (videoView != null && startPosition > 200) {
                videoView.seekTo(startPosition);
                resumePosition = startPosition;
            } else if (videoView != null) {
                videoView.seekTo(200);
                resumePosition = 200;
            }

            textTimeSelection.setText(String.format(Locale.US, "%s - %s", formatTime(startPosition), formatTime(endPosition)));
            textStartTime.setText(String.format(Locale.US, "%s", formatTime(startPosition)));
            textEndTime.setText(String.format(Locale.US, "%s", formatTime(endPosition)));
            videoContainer.setEnabled(true);
            startMinusButton.setEnabled(true);
            startPlusButton.setEnabled(true);
            endMinusButton.setEnabled(true);
            endPlusButton.setEnabled(true);
            trimControls.setVisibility(View.VISIBLE);
        } else
            finish();
    }

    /**
     * Shows the play icon and stops the progress loop before pausing; does nothing if already
     * paused or no player exists.
     */
    private void pausePlayback() {
        if (videoView != null && videoView.isPlaying()) {
            playIcon.setVisibility(View.VISIBLE);
            handler.removeMessages(2);
            videoView.pause();
        }
    }

    /**
     * Queues the first progress message; the loop then reposts itself while the video plays.
     */
    private void startPlayback() {
        if (videoView == null)
            return;

        playIcon.setVisibility(View.GONE);
        if (seekToStartOnPlay) {
            seekToStartOnPlay = false;
            videoView.seekTo(startPosition);
        }
        handler.sendEmptyMessage(2);
        videoView.start();
    }

    /**
     * A non-null extra comes from the alternate trimmer and is passed through unchanged. Otherwise
     * the result holds the path as a URI, the start, and the length endPosition minus
     * startPosition.
     */
    private void finishWithResult(Bundle extra) {
        Intent intent = new Intent();

        if (extra == null) {
            intent.putExtra("EXTRA_TRIM_URI", Uri.parse(videoPath));

            intent.putExtra("EXTRA_TRIM_START_POSITION", startPosition);
            intent.putExtra("EXTRA_TRIM_TIME", (endPosition - startPosition));
        } else {
            intent.putExtras(extra);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shows elapsed time within the selection against its length, and moves the seek bar only
     * while time is inside the range. With range 6000..36000 and time 12000 the label reads 00:06
     * - 00:30; a time before the start shows 00:00.
     */
    private void updateProgress(int time) {
        int progress = time - startPosition;
        int range = endPosition - startPosition;
        if (progress < 0)
            progress = 0;

        if (duration > 0) {
            if (time >= startPosition && time <= endPosition)
                seekBar.setProgress(time);

            textProgress.setText(String.format(Locale.US, "%s - %s", formatTime(progress), formatTime(range)));
        }
    }

    /**
     * Reads the requested start and end from the extras (-1 when absent) and resets out-of-range
     * or reversed values to the full video. It then fits the length between minDuration and
     * maxDuration, using a start of 0 when the fitted clip would run past the end. E.g. with
     * duration 60000 and minDuration 5000, 58000..59000 becomes 0..5000, since 58000+5000 exceeds
     * 60000.
     */
    private void setupInitialRange() {
        int from = intentExtras.getInt("ARG_START_POS", -1);
        int to = intentExtras.getInt("ARG_END_POS", -1);

        if (from < 0 || from > duration)
            from = 0;

        if (to < 0 || to > duration)
            to = duration;

        if (to < from)
            to = duration;

        if (to - from > maxDuration) {
            if (from + maxDuration > duration)
                from = 0;

            to = from + maxDuration;
        } else if (to - from < minDuration) {
            if (from + minDuration > duration)
                from = 0;

            to = from + minDuration;
        }

        startPosition = from;
        endPosition = to;

        updateProgress(from);
        if (videoView != null)
            videoView.seekTo(startPosition);

        // The end thumb is first put at maxDuration's share of the bar (30000 of 60000 is 50)
        // before initMaxWidth is called; then both thumbs move to the real start and end
        // percentages.
        rangeSeekBar.setThumbValue(0, 0f);
        rangeSeekBar.setThumbValue(1, maxDuration * 100f / duration);
        rangeSeekBar.initMaxWidth();
        rangeSeekBar.setThumbValue(0, startPosition * 100f / duration);
        rangeSeekBar.setThumbValue(1, endPosition * 100f / duration);
        rangeSeekBar.setVisibility(View.VISIBLE);
        if (videoView != null) {
            seekBar.setVisibility(View.VISIBLE);
        }

        // Rebuilds the menu so onPrepareOptionsMenu can decide on the alternate trimmer item now
        // that limits are known.
        invalidateOptionsMenu();
    }

    /**
     * Must run after bindViews, since it calls methods on the bound views.
     */
    private void setupListeners() {
        // Setup listener(s) to update preview position
        progressListeners = new ArrayList<>();
        progressListeners.add(new ProgressListener() {

            @Override
            public void onProgress(int position, int totalDuration, float value) {
                onPlaybackProgress(position);
            }

        });

        trimButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmTrim();
            }
        });

        new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                VidTrimmer.this.togglePlayback();
                return true;
            }
        });

        // On a playback error the player is hidden and dropped, the progress loop and seek bar
        // stop, and taps no longer toggle playback. If setup has not run yet, initializeTrimmer
        // still tries it from the extras' duration and finishes without one. Later code checks
        // videoView for null for this reason.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (videoView != null)
                    videoView.setVisibility(View.INVISIBLE);

                videoView = null;

                handler.removeMessages(2);

                seekBar.setVisibility(View.INVISIBLE);
                seekBar.setEnabled(false);

                playIcon.setVisibility(View.INVISIBLE);

                videoContainer.setOnClickListener(null);

                initializeTrimmer();
                return true;
            }
        });

        videoContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                togglePlayback();
            }
        });

        // Range bar callbacks: drags and single-thumb moves rewrite the selection, and the seek
        // bar hides while a thumb is held and reappears afterwards unless an error disabled it.
        rangeSeekBar.addOnRangeSeekBarListener(new OnRangeSeekBarListener() {

            @Override
            public void onRangeSeek(RangeSeekBarView rangeView, int thumb, float minValue, float maxValue) {
                onRangeDrag(thumb, minValue, maxValue);
            }

            @Override
            public void onSeekStart(RangeSeekBarView rangeView, int thumb, float value) {
                pausePlayback();

                seekBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSeekStop(RangeSeekBarView rangeView, int thumb, float value) {
                onRangeTouchStart();
                if (seekBar.isEnabled())
                    seekBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSeek(RangeSeekBarView rangeView, int thumb, float value) {
                onThumbMoved(thumb, value);
            }

            @Override
            public void onRangeSeekStop(RangeSeekBarView rangeView, float minValue, float maxValue) {
                if (seekBar.isEnabled())
                    seekBar.setVisibility(View.VISIBLE);

                pausePlayback();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                handleSeekProgress(progress, fromUser);
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onVideoPrepared(mp);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlaybackCompleted();
            }
        });

        // All four nudge buttons share one listener that tells them apart by view id.
        startMinusButton.setOnClickListener(timeAdjustListener);
        startPlusButton.setOnClickListener(timeAdjustListener);
        endMinusButton.setOnClickListener(timeAdjustListener);
        endPlusButton.setOnClickListener(timeAdjustListener);
    }

    /**
     * Each press moves one thumb by 300 ms, expressed as a percentage of the duration; with start
     * 6000 of 60000, start minus gives (6000-300)*100/60000 = 9.5. The long literal keeps the
     * offset arithmetic in long before the float division.
     */
    private View.OnClickListener timeAdjustListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            int index = -1;
            float value = 0f;

            if (id == Ids.startMinus) {
                value = ((startPosition - 300L) * 100f / duration);

                index = 0;
            } else if (id == Ids.startPlus) {
                value = ((startPosition + 300L) * 100f / duration);

                index = 0;
            } else if (id == Ids.endMinus) {
                value = ((endPosition - 300L) * 100f / duration);

                index = 1;
            } else if (id == Ids.endPlus) {
                value = ((endPosition + 300L) * 100f / duration);

                index = 1;
            }

            rangeSeekBar.moveThumb(index, value);
        }

    };

    /**
     * Insets the seek bar on both sides by the range thumb width minus half its own thumb width,
     * and the timeline by the full thumb width. With a 40 px range thumb and a 20 px seek thumb,
     * the seek bar margins are 30 and the timeline's are 40.
     */
    private void alignSeekBarMargins() {
        int leftPos = rangeSeekBar.getThumbs().get(0).getWidth();
        int pad = seekBar.getThumb().getMinimumWidth() / 2;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
        params.setMargins(
                leftPos - pad,
                0,
                leftPos - pad,
                0
        );
        seekBar.setLayoutParams(params);

        RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) timeLineView.getLayoutParams();
        p2.setMargins(
                leftPos,
                0,
                leftPos,
                0
        );
        timeLineView.setLayoutParams(p2);
    }

    /**
     * Loads the file into the player, which later leads to the prepared or error callback, and
     * hands the timeline the same path.
     */
    private void setVideoPath(String path) {
        videoView.setVideoURI(Uri.fromFile(new File(path)));

        if (videoView != null)
            videoView.requestFocus();

        timeLineView.setVideo(Uri.parse(path));
    }

    /**
     * Formats milliseconds as two-digit minutes and seconds, adding hours only when present: 65000
     * gives 01:05 and 3725000 gives 1:02:05.
     */
    private String formatTime(int time) {
        int sec = (time / 1000) % 60;
        int min = ((time / (1000 * 60)) % 60);
        int hr = ((time / (1000 * 60 * 60)));

        Formatter formatter = new Formatter();
        if (hr > 0)
            return formatter.format(Locale.US, "%d:%02d:%02d", hr, min, sec).toString();
        else
            return formatter.format(Locale.US, "%02d:%02d", min, sec).toString();
    }

    /**
     * Called from the progress loop. Reaching endPosition pauses and arms a restart from the
     * start; otherwise the progress label and bar follow the playhead.
     */
    private void onPlaybackProgress(int time) {
        if (videoView == null)
            return;

        int end = endPosition;
        if (time >= end) {
            // pause it
            pausePlayback();
            seekToStartOnPlay = true;
        } else if (seekBar != null){
            updateProgress(time);
        }
    }

    @Override
    public boolean populateMenu(Menu menu) {
        getMenuInflater().inflate(Menus.trimmer, menu);
        return true;
    }

    /**
     * Request 1001 is the alternate trimmer started from the menu. Its extras become this screen's
     * result, and any other outcome closes this screen with the cancelled result set in onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 1001:
                if (RESULT_OK == resultCode && data != null && data.getExtras() != null) {
                    finishWithResult(data.getExtras());
                    return;
                } else {
                    finish();
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The result defaults to cancelled so leaving early reports no trim. Views are bound before
     * the listeners and margins use them, and controls stay disabled until initializeTrimmer
     * enables them. The extras are read last because that starts loading the video.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activityTrimmer);

        setResult(Activity.RESULT_CANCELED);

        bindViews();
        videoContainer.setEnabled(false);
        startMinusButton.setEnabled(false);
        startPlusButton.setEnabled(false);
        endMinusButton.setEnabled(false);
        endPlusButton.setEnabled(false);
        trimControls.setVisibility(View.INVISIBLE);

        setupListeners();

        alignSeekBarMargins();

        readIntentExtras();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        pausePlayback();

        if (dialog != null)
            dialog.dismiss();

        stopPlayback();
        releaseResources();
    }

    /**
     * Hands the current selection to the alternate trimmer by copying all launch extras and
     * overriding the start and end; its result arrives in onActivityResult under 1001.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == Ids.actionOldTrimmer) {
            Bundle bundle = new Bundle();
            bundle.putAll(intentExtras);
            bundle.putInt("ARG_START_POS", startPosition);
            bundle.putInt("ARG_END_POS", endPosition);

            Intent intent = new Intent(this, VidTrimmerOld.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1001);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Remembers the playhead so onResume can seek back to it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();

        if (videoView != null)
            resumePosition = videoView.getCurrentPosition();
    }

    /**
     * The alternate trimmer item is shown only after setup, and only when maxDuration covers the
     * whole video.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (initialized && maxDuration >= duration)
            menu.findItem(Ids.actionOldTrimmer).setVisible(true);
        else
            menu.findItem(Ids.actionOldTrimmer).setVisible(false);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (videoView != null)
            videoView.seekTo(resumePosition);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (dialog != null)
            dialog.dismiss();
    }

}
