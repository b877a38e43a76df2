/*
 * Exercises EnVideoView under Robolectric, with a fresh view placed in a started Activity for each
 * test. Playback tests first call prepare, which writes a real 2 s clip with the ffmpeg
 * command-line tool, loads it into the view and answers the VideoView's prepared listener with a
 * MediaPlayer the shadow reports as 2000 ms long. State is read back through the view's child
 * widgets: the shadow VideoView for the URI and play state, TextViews for the time labels, and the
 * play button's background resource for the icon. The main looper is advanced by hand so the
 * view's delayed hiding of its controls runs.
 */
package com.galvolix.envideoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

import res.Drawables;
import res.Ids;
import res.Strings;

@RunWith(RobolectricTestRunner.class)
public class EnVideoViewTest {
    /**
     * Gives each test its own empty folder, deleted afterwards, so prepare can create clip.mp4
     * anew every time; newFile would throw if the name already existed.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Activity activity;
    private EnVideoView view;
    private File clip;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new EnVideoView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(view);
    }

    private ShadowVideoView video() {
        return shadowOf((VideoView) view.findViewById(Ids.video_view));
    }

    /** Makes a 2 s clip, loads it and answers the player's prepared callback with its length. */
    private void prepare() throws Exception {
        clip = temp.newFile("clip.mp4");
        // The lavfi test source makes a 160x120, 25 fps picture and -t 2 cuts it to 2 seconds; -y
        // lets ffmpeg overwrite the empty file newFile just created.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi",
                "-i", "testsrc=size=160x120:rate=25", "-t", "2", clip.getPath())
                .redirectErrorStream(true).start();
        assertEquals(0, ffmpeg.waitFor());
        view.setVideoPath(clip.getPath());
        // Registers a 2000 ms duration with a preparation delay of 0 under the clip's path, before
        // the player below is given that path, so its prepare finishes at once with that length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(clip.getPath());
        player.prepare();
        // Calls the listener the view set on its VideoView, as the VideoView would once the clip
        // is ready, after which the view is expected to hold a 0–2000 ms range.
        video().getOnPreparedListener().onPrepared(player);
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int icon() {
        // getCreatedFromResId gives the resource id the background was loaded from, so it can be
        // compared with Drawables.ic_play or ic_pause.
        ShadowDrawable drawable = Shadow.extract(view.findViewById(Ids.play_button).getBackground());
        return drawable.getCreatedFromResId();
    }

    private void tap() {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void preparedClipBecomesTheWholeRange() throws Exception {
        prepare();
        assertEquals(Uri.fromFile(clip).toString(), video().getVideoURIString());
        // The whole 2000 ms clip is selected, so trim_time shows its length, 00:02, and
        // current_time shows the start.
        assertEquals(0, view.getStartPosition());
        assertEquals(2000, view.getEndPosition());
        assertEquals(2000, view.getTotalDuration());
        assertEquals("00:02", text(Ids.trim_time));
        assertEquals("00:00", text(Ids.current_time));
    }

    @Test
    public void rangeIsClampedAndSeeksOutsideItAreIgnored() throws Exception {
        // With a first argument of 0 every later position is held at 0, so setTrimRange(1000,
        // 2000) still leaves the end at 0.
        view.initRange(0, 1000, 2000);
        view.setTrimRange(1000, 2000);
        assertEquals(0, view.getEndPosition());
        // The first argument bounds the range: an end of 12000 is held at 10000, giving a trim
        // duration of 10000 − 0.
        view.initRange(10000, 0, 12000);
        assertEquals(10000, view.getTrimDuration());
        // A start of 12000 lies past the bound and comes back as 0, while the end of 8000 is kept.
        view.setTrimRange(12000, 8000);
        assertEquals(0, view.getStartPosition());
        assertEquals(8000, view.getEndPosition());
        // The end of 15000 is held at 10000, and the seek bar spans the selection only: 10000 −
        // 3000 = 7000.
        view.setTrimRange(3000, 15000);
        assertEquals(3000, view.getStartPosition());
        assertEquals(10000, view.getEndPosition());
        assertEquals(7000, ((SeekBar) view.findViewById(Ids.seek_bar)).getMax());

        prepare();
        assertEquals(3000, view.getStartPosition());
        // Preparing kept the start at 3000; seeks to 2000 and 11000 fall outside 3000–10000 and
        // are expected to change nothing, while 4500 inside the range is applied.
        view.seekTo(2000);
        view.seekTo(11000);
        assertEquals(200, view.getCurrentPosition());
        view.seekTo(4500);
        assertEquals(4500, view.getCurrentPosition());
    }

    @Test
    public void playPauseSwapsIconAndControlsHideAndShow() throws Exception {
        prepare();
        View top = view.findViewById(Ids.top_controls);
        View bottom = view.findViewById(Ids.bottom_controls);
        assertEquals(Drawables.ic_play, icon());
        view.findViewById(Ids.play_button).performClick();
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        assertEquals(Drawables.ic_pause, icon());

        // While playing, idling the looper for 4 s runs the view's delayed hide of both control
        // bars.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, top.getVisibility());
        assertEquals(View.INVISIBLE, bottom.getVisibility());
        // A tap brings the controls back; 600 ms of idling lets the show complete before the
        // check.
        tap();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());

        view.pause();
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        assertEquals(Drawables.ic_play, icon());
        // Once paused, the same 4 s leaves the bottom controls shown, so the delay hides nothing
        // while paused.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    @Test
    public void trimListenerShowsTheButtonAndClickTrimCallsIt() {
        View trim = view.findViewById(Ids.trim_button);
        assertEquals(View.GONE, trim.getVisibility());
        final int[] clicks = {0};
        view.setOnTrimClickListener(v -> clicks[0]++);
        assertEquals(View.VISIBLE, trim.getVisibility());
        view.clickTrim();
        assertEquals(1, clicks[0]);
        view.setOnTrimClickListener(null);
        assertEquals(View.GONE, trim.getVisibility());
    }

    @Test
    public void playbackErrorEmptiesTheViewUntilRestoreRange() throws Exception {
        prepare();
        final int[] errors = {0};
        view.addOnErrorListener((mp, what, extra) -> ++errors[0] > 0);
        // Fires the VideoView's error callback as a failed player would; the view is then expected
        // to hide the video, report a duration of -1 and disable the seek bar.
        video().getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(1, errors[0]);
        VideoView videoView = view.findViewById(Ids.video_view);
        assertEquals(View.INVISIBLE, videoView.getVisibility());
        assertEquals(-1, view.getDuration());
        assertFalse(view.findViewById(Ids.seek_bar).isEnabled());

        // With no playable video, the play button opens an AlertDialog showing the
        // no_video_message text.
        view.findViewById(Ids.play_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(Strings.no_video_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // restoreRange reloads the same clip, shows and enables the controls again and applies the
        // range: 1500 − 500 = 1000 ms.
        view.restoreRange(500, 1500);
        assertEquals(View.VISIBLE, videoView.getVisibility());
        assertTrue(view.findViewById(Ids.seek_bar).isEnabled());
        assertEquals(Uri.fromFile(clip).toString(), video().getVideoURIString());
        assertEquals(1000, view.getTrimDuration());
    }

    @Test
    public void measureKeepsTheAspectRatio() {
        try {
            view.setAspectRatio(-1);
            throw new AssertionError("negative ratio accepted");
        } catch (IllegalArgumentException expected) {
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        assertEquals(1600, view.getMeasuredWidth());
        // 900 is 1600 × 9 / 16: with the default ratio the width is kept and the height is derived
        // from it, below the 1000 offered.
        assertEquals(900, view.getMeasuredHeight());
        // A ratio of 0 turns the fitting off, so the exact 1000 height spec is used as given.
        view.setAspectRatio(0);
        view.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        assertEquals(1000, view.getMeasuredHeight());
    }
}
