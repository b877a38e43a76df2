/*
 * Tests the VidTrimmer screen, opened through createIntent with a video path, a total length, a
 * minimum and maximum range length, start and end positions, button text and a title. A real 2 s
 * clip is made once for the class with ffmpeg. prepared starts the screen, and prepare then
 * reports the player ready by registering the clip with the shadow media player, setting the
 * shadow VideoView's duration and calling its prepared listener. The tests read the activity's
 * exposed views and time labels, drive its range seek bar with synthetic touches, and check
 * results through ShadowActivity, including the hand-off to VidTrimmerOld and back.
 */
package com.galvolix.videotrimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.galvolix.envideoview.EnVideoView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.resids.KeywordIdsFull;
import res.Ids;

@RunWith(RobolectricTestRunner.class)
public class VidTrimmerTest {

    private static File video;
    private Activity host;
    private ActivityController<VidTrimmer> controller;

    @BeforeClass
    public static void makeVideo() throws Exception {
        video = new File(Files.createTempDirectory("trimmer").toFile(), "clip.mp4");
        // The lavfi source gives a 320x240, 25 fps picture and -t 2 keeps two seconds of it;
        // inheritIO sends any ffmpeg messages to the test's own console.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "testsrc=size=320x240:rate=25", "-t", "2", video.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
    }

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A to of -1 leaves the end open, which the tests expect to mean the video's end.
     */
    private VidTrimmer start(int total, int min, int max, int from, int to, String btn, String title) {
        Intent intent = VidTrimmer.createIntent(host, video.getPath(), total, min, max, from, to, btn, title);
        controller = Robolectric.buildActivity(VidTrimmer.class, intent).setup();
        // Runs what the screen posted during setup before the test looks at it.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Starts the trimmer and lets its player report ready with the given duration. */
    private VidTrimmer prepared(int total, int min, int max, int from, int to, int playerDuration) throws IOException {
        VidTrimmer trimmer = start(total, min, max, from, to, null, null);
        prepare(trimmer.videoView, playerDuration);
        return trimmer;
    }

    private static void prepare(VideoView videoView, int duration) throws IOException {
        // Registered before setDataSource below, so the shadow player prepares with this duration
        // and no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        // The shadow VideoView reports the same duration, and its prepared listener is then called
        // as a ready player would call it; idling applies what the screen posted in response.
        shadowOf(videoView).setDuration(duration);
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // x is in pixels from the view's left edge; y is the vertical middle, so every touch lands
        // on the track.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    /**
     * A press at from, a single move to to, and a release there.
     */
    private static void drag(View view, float from, float to) {
        touch(view, MotionEvent.ACTION_DOWN, from);
        touch(view, MotionEvent.ACTION_MOVE, to);
        touch(view, MotionEvent.ACTION_UP, to);
    }

    private static Intent result(Activity activity, int code) {
        assertTrue(activity.isFinishing());
        assertEquals(code, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void withoutAPathTheScreenClosesWithAToast() throws IOException {
        // An intent with no extras carries no path, so the screen is expected to toast and finish;
        // createIntent rejects an empty path outright.
        Activity trimmer = Robolectric.buildActivity(VidTrimmer.class, new Intent(host, VidTrimmer.class)).setup().get();

        assertEquals("No video selected", ShadowToast.getTextOfLatestToast());
        assertTrue(trimmer.isFinishing());
        assertThrows(IllegalArgumentException.class,
                () -> VidTrimmer.createIntent(host, "", 0, 0, 0, 0, 0, null, null));
    }

    @Test
    public void titleAndButtonTextComeFromTheExtras() throws IOException {
        VidTrimmer trimmer = start(0, 0, 0, 0, -1, "Cut", "My clip");
        assertEquals("My clip", ((Toolbar) trimmer.findViewById(KeywordIdsFull.toolbar)).getTitle().toString());
        assertEquals("Cut", text(trimmer, Ids.trimButtonText));

        // Without button text or a title, the defaults Trim and Media are used.
        trimmer = start(0, 0, 0, 0, -1, null, null);
        assertEquals("Media", ((Toolbar) trimmer.findViewById(KeywordIdsFull.toolbar)).getTitle().toString());
        assertEquals("Trim", text(trimmer, Ids.trimButtonText));
    }

    @Test
    public void preparedSetsTheInitialRangeAndEnablesTheControls() throws IOException {
        VidTrimmer trimmer = start(60000, 12000, 0, 50000, 70000, null, null);
        // Before the player is ready, the edge buttons are disabled and the trim controls hidden.
        assertFalse(trimmer.startMinusButton.isEnabled());
        assertEquals(View.INVISIBLE, trimmer.trimControls.getVisibility());

        // The example of setupInitialRange: the duration of the extras wins over the player's.
        prepare(trimmer.videoView, 2000);
        // A total of 60000 and a minimum of 12000, with from 50000 and to 70000, come out as 0–12
        // s; the end thumb's 20 is 12000 / 60000 on the bar's 0–100 scale.
        assertEquals("00:00 - 00:12", text(trimmer, Ids.textTimeSelection));
        assertEquals("00:00", text(trimmer, Ids.textStartTime));
        assertEquals("00:12", text(trimmer, Ids.textEndTime));
        assertEquals("00:00 - 00:12", text(trimmer, Ids.textProgress));
        assertEquals(20f, trimmer.rangeSeekBar.getThumbs().get(1).getValue(), 0.01f);
        for (View control : new View[]{trimmer.videoContainer, trimmer.startMinusButton,
                trimmer.startPlusButton, trimmer.endMinusButton, trimmer.endPlusButton})
            assertTrue(control.isEnabled());
        assertEquals(View.VISIBLE, trimmer.trimControls.getVisibility());
        assertEquals(View.VISIBLE, trimmer.rangeSeekBar.getVisibility());

        // A range longer than the cap is cut to it.
        trimmer = prepared(60000, 0, 5000, 10000, 30000, 2000);
        // From 10000 to 30000 with a 5000 cap: the start stays, and the end becomes 10000 + 5000,
        // shown as 00:10 - 00:15.
        assertEquals("00:10 - 00:15", text(trimmer, Ids.textTimeSelection));

        // Without a duration in the extras the player's is taken; no end means the video's end.
        trimmer = prepared(0, 0, 0, 0, -1, 2000);
        assertEquals("00:00 - 00:02", text(trimmer, Ids.textTimeSelection));
        // The playback seek bar's maximum equals the 2000 ms taken from the player.
        assertEquals(2000, trimmer.seekBar.getMax());
    }

    @Test
    public void thumbsAndButtonsMoveTheEdgesWithinTheCap() throws IOException {
        VidTrimmer trimmer = prepared(60000, 0, 12000, 10000, 20000, 2000);
        View range = trimmer.rangeSeekBar;
        int thumb = trimmer.rangeSeekBar.getThumbs().get(0).getWidth();
        // Track pixels for the whole 60000 ms: the bar's width minus two thumb widths, so 1 ms is
        // scale / 60000 px.
        float scale = range.getWidth() - 2 * thumb;
        assertTrue(scale > 100);

        // Each edge button steps 300 ms: the start goes from 10000 to 9700 (00:09), and the end
        // from 20000 to 20300.
        trimmer.startMinusButton.performClick();
        assertEquals("00:09", text(trimmer, Ids.textStartTime));
        trimmer.endPlusButton.performClick();
        assertEquals("00:09 - 00:20", text(trimmer, Ids.textTimeSelection));

        // The end thumb dragged far right stops at the 12 s cap from the start (9.7 s).
        float end = thumb * 1.5f + scale * 20300 / 60000;
        touch(range, MotionEvent.ACTION_DOWN, end);
        // The playback seek bar is hidden while a thumb is held and shown again on release.
        assertEquals(View.INVISIBLE, trimmer.seekBar.getVisibility());
        // Dragging by scale / 2 asks for 30000 ms more, but the end stops at 9700 + 12000 = 21700,
        // shown as 00:21.
        touch(range, MotionEvent.ACTION_MOVE, end + scale / 2);
        touch(range, MotionEvent.ACTION_UP, end + scale / 2);
        assertEquals(View.VISIBLE, trimmer.seekBar.getVisibility());
        assertEquals("00:09 - 00:21", text(trimmer, Ids.textTimeSelection));

        // Neither the start thumb nor its button can stretch the range past the cap.
        drag(range, thumb * 0.5f + scale * 9700 / 60000, thumb);
        trimmer.startMinusButton.performClick();
        assertEquals("00:09 - 00:21", text(trimmer, Ids.textTimeSelection));

        // Dragging between the thumbs moves the whole range.
        float middle = thumb + scale * 15000 / 60000;
        drag(range, middle, middle + scale / 6);
        assertEquals("00:19 - 00:31", text(trimmer, Ids.textTimeSelection));

        trimmer.trimButton.performClick();
        Intent data = result(trimmer, Activity.RESULT_OK);
        // The returned length is 21700 − 9700 = 12000, accepted within 1 ms.
        assertEquals(12000, data.getIntExtra("EXTRA_TRIM_TIME", 0), 1);
    }

    @Test
    public void playbackStopsAtTheEndAndRestartsFromTheStart() throws IOException {
        VidTrimmer trimmer = prepared(0, 0, 0, 500, 1500, 2000);
        VideoView player = trimmer.videoView;
        // Preparing seeks the player to the range start, 500 ms.
        assertEquals(500, player.getCurrentPosition());

        // A click on the video container starts playback and hides the play icon.
        trimmer.videoContainer.performClick();
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, trimmer.playIcon.getVisibility());

        // Reaching the end at 1500 ms stops playback once the looper runs, and the icon comes
        // back.
        player.seekTo(1500);
        ShadowLooper.idleMainLooper();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, trimmer.playIcon.getVisibility());

        // Playing again after a stop at the end restarts from the start, 500 ms.
        trimmer.videoContainer.performClick();
        assertTrue(player.isPlaying());
        assertEquals(500, player.getCurrentPosition());
    }

    @Test
    public void confirmReturnsTheRangeExtendedToTheMinimumAndBackCancels() throws IOException {
        VidTrimmer trimmer = prepared(60000, 5000, 0, 10000, 15000, 2000);
        // Two 300 ms steps shrink 10–15 s to 10–14.4 s, below the 5000 ms minimum; confirming
        // restores 5000 ms by moving the end back out, so the start stays at 10000.
        trimmer.endMinusButton.performClick();
        trimmer.endMinusButton.performClick();
        trimmer.trimButton.performClick();
        Intent data = result(trimmer, Activity.RESULT_OK);
        assertEquals(Uri.parse(video.getPath()), data.getParcelableExtra("EXTRA_TRIM_URI"));
        assertEquals(10000, data.getIntExtra("EXTRA_TRIM_START_POSITION", 0), 1);
        assertEquals(5000, data.getIntExtra("EXTRA_TRIM_TIME", 0), 1);

        // With no room after the end, the start moves back instead.
        trimmer = prepared(60000, 5000, 0, 55000, 60000, 2000);
        // A start step gives 55300–60000; as the end cannot pass the 60000 total, confirming
        // restores 5000 ms by moving the start back to 55000.
        trimmer.startPlusButton.performClick();
        trimmer.trimButton.performClick();
        data = result(trimmer, Activity.RESULT_OK);
        assertEquals(55000, data.getIntExtra("EXTRA_TRIM_START_POSITION", 0), 1);
        assertEquals(5000, data.getIntExtra("EXTRA_TRIM_TIME", 0), 1);

        trimmer = prepared(60000, 5000, 0, 10000, 15000, 2000);
        // Going back reports RESULT_CANCELED and finishes.
        trimmer.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(trimmer).getResultCode());
        assertTrue(trimmer.isFinishing());
    }

    @Test
    public void movedEdgesReturnWholeMilliseconds() throws IOException {
        // The end step takes 2500 to 2200, so the length is 2200 − 500 = 1700, compared exactly
        // with no tolerance.
        VidTrimmer trimmer = prepared(3000, 1000, 0, 500, 2500, 3000);
        trimmer.endMinusButton.performClick();
        trimmer.trimButton.performClick();
        Intent data = result(trimmer, Activity.RESULT_OK);
        assertEquals(500, data.getIntExtra("EXTRA_TRIM_START_POSITION", 0));
        assertEquals(1700, data.getIntExtra("EXTRA_TRIM_TIME", 0));
    }

    /**
     * A 320 dp wide screen with native graphics, so the line count comes from text laid out by the
     * native graphics code.
     */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theProgressTextFitsOnOneLineOnANarrowScreen() throws IOException {
        TextView progress = prepared(0, 0, 0, 0, -1, 2000).findViewById(Ids.textProgress);
        assertEquals("00:00 - 00:02", progress.getText().toString());
        assertEquals(1, progress.getLineCount());
    }

    @Test
    public void theOtherTrimmerOpensOnTheRangeAndItsResultIsPassedOn() throws IOException {
        VidTrimmer capped = prepared(0, 0, 1000, 500, 1500, 2000);
        Toolbar toolbar = capped.findViewById(KeywordIdsFull.toolbar);
        // With a 1000 ms cap set, the menu item for the other trimmer stays hidden even after
        // preparing.
        assertFalse(toolbar.getMenu().findItem(Ids.actionOldTrimmer).isVisible());

        VidTrimmer trimmer = start(0, 0, 0, 500, 1500, null, null);
        toolbar = trimmer.findViewById(KeywordIdsFull.toolbar);
        // Without a cap, the item is hidden until the player is ready and shown after.
        assertFalse(toolbar.getMenu().findItem(Ids.actionOldTrimmer).isVisible());
        prepare(trimmer.videoView, 2000);
        assertTrue(toolbar.getMenu().findItem(Ids.actionOldTrimmer).isVisible());

        assertTrue(shadowOf(trimmer).clickMenuItem(Ids.actionOldTrimmer));
        // The item starts VidTrimmerOld for a result, handing it the current edges as
        // ARG_START_POS and ARG_END_POS.
        ShadowActivity.IntentForResult started = shadowOf(trimmer).getNextStartedActivityForResult();
        assertEquals(VidTrimmerOld.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(500, started.intent.getIntExtra("ARG_START_POS", 0));
        assertEquals(1500, started.intent.getIntExtra("ARG_END_POS", 0));

        VidTrimmerOld old = Robolectric.buildActivity(VidTrimmerOld.class, started.intent).setup().get();
        // The old screen's content view is the EnVideoView itself; its VideoView is prepared the
        // same way before clickTrim asks for the result.
        EnVideoView enVideoView = (EnVideoView) ((ViewGroup) old.findViewById(android.R.id.content)).getChildAt(0);
        prepare(enVideoView.findViewById(Ids.video_view), 2000);
        enVideoView.clickTrim();
        // The old trimmer returns a start of 500 and a length of 1500 − 500 = 1000.
        Intent data = result(old, Activity.RESULT_OK);
        assertEquals(500, data.getIntExtra("EXTRA_TRIM_START_POSITION", 0));
        assertEquals(1000, data.getIntExtra("EXTRA_TRIM_TIME", 0));

        // Delivering that result to this screen makes it finish with OK, its own URI extra and the
        // length passed on.
        shadowOf(trimmer).receiveResult(started.intent, Activity.RESULT_OK, data);
        Intent passed = result(trimmer, Activity.RESULT_OK);
        assertEquals(Uri.parse(video.getPath()), passed.getParcelableExtra("EXTRA_TRIM_URI"));
        assertEquals(1000, passed.getIntExtra("EXTRA_TRIM_TIME", 0));

        // Leaving the other trimmer without a trim closes this one too.
        trimmer = prepared(0, 0, 0, 500, 1500, 2000);
        shadowOf(trimmer).clickMenuItem(Ids.actionOldTrimmer);
        started = shadowOf(trimmer).getNextStartedActivityForResult();
        // A cancelled old trimmer makes this screen finish cancelled as well.
        shadowOf(trimmer).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        result(trimmer, Activity.RESULT_CANCELED);
    }

    @Test
    public void theTimelineShowsFramesAndIsReleasedOnClose() throws Exception {
        Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // The shadow retriever reports a 2000 ms duration and a solid red 32x18 frame at time 0
        // for the clip's path.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, frame);

        VidTrimmer trimmer = start(0, 0, 0, 0, -1, null, null);
        View timeline = trimmer.timeLineView;
        List<Bitmap> drawn = new ArrayList<>();
        // Frames do not appear within a single idle, so this waits up to 1500 × 20 ms = 30 s,
        // idling the looper each time, until the timeline draws a bitmap.
        for (int i = 0; i < 1500 && drawn.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            drawn = drawnFrames(timeline);
        }
        assertFalse(drawn.isEmpty());
        int width = 0;
        // Each drawn frame is scaled to the timeline's height and keeps its red colour, and
        // together the frames cover at least the timeline's width.
        for (Bitmap bitmap : drawn) {
            assertEquals(timeline.getHeight(), bitmap.getHeight());
            assertEquals(Color.RED, bitmap.getPixel(0, 0));
            width += bitmap.getWidth();
        }
        assertTrue(width >= timeline.getWidth());

        // Destroying the screen releases the frames, so the timeline draws no bitmap afterwards.
        controller.pause().stop().destroy();
        assertTrue(drawnFrames(timeline).isEmpty());
    }

    /**
     * Draws the view onto a Canvas with no backing bitmap that records the bitmaps passed to it
     * instead of painting them; only calls through drawBitmap(Bitmap, float, float, Paint) are
     * recorded.
     */
    private static List<Bitmap> drawnFrames(View view) {
        final List<Bitmap> drawn = new ArrayList<>();
        view.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(bitmap);
            }
        });
        return drawn;
    }
}
