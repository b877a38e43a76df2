/*
 * Checks VideoThumbnails against a real 2 s, 320x240 test clip made by ffmpeg: frame extraction
 * and sizing, the time the frame is taken at, the exit code of a plain ffmpeg run, and probing
 * several files behind a progress dialog. Each call runs ffmpeg on the host, so results come from
 * real media rather than shadows.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;

import app.ffmpeg.FfmpegCommand;
import app.ffmpeg.FfmpegListener;
import app.ffmpeg.MediaInfo;
import app.ffmpeg.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class VideoThumbnailsTest {

    private Application context;
    private File video;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        video = TestMedia.video(context.getCacheDir(), "clip.mp4");
    }

    @Test
    public void thumbnailsAreFramesThatFfmpegExtracts() {
        // The retriever gives no frame here, so both take ffmpeg's frame, decoded at the power
        // of two that still covers the requested size.
        Bitmap thumb = VideoThumbnails.getThumbnail(context, video.getPath(), 2000, 160, 120);
        // getThumbnail returns the full 320x240 frame for a 160x120 request.
        assertEquals(320, thumb.getWidth());
        assertEquals(240, thumb.getHeight());
        Bitmap frame = VideoThumbnails.getVideoThumbnail(context, video.getPath(), 500, 100, 100);
        // For 100x100, halving 320x240 once gives 160x120, which still covers 100 on both sides,
        // while halving again to 80x60 would not, so the frame comes back at 160x120.
        assertEquals(160, frame.getWidth());
        assertEquals(120, frame.getHeight());
        // The frame ffmpeg writes to a temporary jpg must be removed after decoding.
        assertFalse(new File(context.getFilesDir(), "vidthumb.jpg").exists());

        // With 0 in place of 2000, an empty path or a null path, no bitmap comes back.
        assertNull(VideoThumbnails.getThumbnail(context, video.getPath(), 0, 160, 120));
        assertNull(VideoThumbnails.getThumbnail(context, "", 2000, 160, 120));
        assertNull(VideoThumbnails.getVideoThumbnail(context, null, 500, 100, 100));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFrameIsTakenAtTheMillisecondInAnyZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
        try {
            Bitmap early = VideoThumbnails.getVideoThumbnail(context, video.getPath(), 1050, 100, 100);
            Bitmap late = VideoThumbnails.getVideoThumbnail(context, video.getPath(), 1500, 100, 100);
            // Frames 450 ms apart must differ even under a zone far from UTC, so the seek position
            // comes from the milliseconds alone.
            assertFalse(early.sameAs(late));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void processFilesReturnsTheExitCodeAndReportsFailures() throws Exception {
        File out = new File(context.getCacheDir(), "sound.wav");
        // -vn drops the video, so ffmpeg writes only the sound to the wav.
        FfmpegCommand command = new FfmpegCommand.Builder().addFlag("-y")
                .addOption("-i", video.getPath()).addFlag("-vn").setOutput(out.getPath()).build();
        final AtomicInteger code = new AtomicInteger(-1);
        FfmpegListener listener = new FfmpegListener() {
            @Override
            public void onFinished(int exitCode) {
                code.set(exitCode);
            }
        };
        // The exit code is both returned and passed to onFinished; success gives 0.
        assertEquals(0, VideoThumbnails.processFiles(context, command, listener));
        assertEquals(0, code.get());
        assertTrue(out.length() > 1000);

        File junk = TestMedia.junk(context.getCacheDir(), "notes.mp4");
        command = new FfmpegCommand.Builder().addOption("-i", junk.getPath())
                .setOutput(out.getPath()).build();
        // A text file is no media, so ffmpeg fails and both report 1.
        assertEquals(1, VideoThumbnails.processFiles(context, command, listener));
        assertEquals(1, code.get());

        // ffmpeg that cannot be started is a failure too
        code.set(-1);
        // Points the binary at a file that does not exist, so the process cannot start.
        System.setProperty("ffmpeg.binary", new File(context.getCacheDir(), "none").getPath());
        try {
            assertEquals(1, VideoThumbnails.processFiles(context, command, listener));
        } finally {
            // Cleared in finally so later tests find ffmpeg again.
            System.clearProperty("ffmpeg.binary");
        }
        // The failed start still reaches onFinished, with 1.
        assertEquals(1, code.get());
    }

    @Test
    public void processWithDialogProbesBehindTheDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File sound = TestMedia.sound(context.getCacheDir(), "tone.m4a");
        File junk = TestMedia.junk(context.getCacheDir(), "notes.mp4");

        MediaInfo[] infos = probe(activity, video.getPath(), junk.getPath(), sound.getPath());
        // The junk file is left out: only the two media files come back, in the order given.
        assertEquals(2, infos.length);
        assertEquals(video.getPath(), infos[0].path);
        assertTrue(infos[0].isVideo());
        assertEquals(sound.getPath(), infos[1].path);
        assertTrue(infos[1].isAudio());

        infos = probe(activity, junk.getPath());
        assertEquals(1, infos.length);
        // When no file probes as media, a single info with an empty path comes back.
        assertEquals("", infos[0].path);
    }

    private static MediaInfo[] probe(Activity activity, String... paths)
            throws InterruptedException {
        final AtomicReference<MediaInfo[]> result = new AtomicReference<>();
        // The helper waits only on onSuccess, so a call to onFailure would end in a timeout.
        VideoThumbnails.processWithDialog(activity, new VideoThumbnails.Callback() {
            @Override
            public void onSuccess(MediaInfo... infos) {
                result.set(infos);
            }

            @Override
            public void onFailure() {
            }
        }, paths);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is up as soon as the call returns, before probing ends.
        assertTrue(dialog.isShowing());
        // Waits for both the result and the dialog closing, so the dialog covers the whole probe.
        TestMedia.await(() -> result.get() != null && !dialog.isShowing());
        return result.get();
    }
}
