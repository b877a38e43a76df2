/*
 * Drives AudioConverterFragment under Robolectric with media made by real ffmpeg, checking that it
 * turns a file's sound into a wav, reports progress, and closes on bad input, on back, on
 * replacement or when done. Each test opens the dialog through start, which hands the fragment a
 * Message aimed at host, so whatever the fragment sends back lands in results in arrival order.
 * The long-running cases read from a named pipe that a background thread fills slowly, which keeps
 * ffmpeg busy long enough to interrupt it or rebuild the activity mid-conversion. TestMedia.await
 * idles the main looper while polling, so the fragment's posted updates run during waits.
 */
package app.audioconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.ffmpeg.FfmpegExecutor;
import app.ffmpeg.MediaInfo;
import app.ffmpeg.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import res.Ids;

@RunWith(RobolectricTestRunner.class)
public class AudioConverterFragmentTest {

    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    private FragmentManager manager;
    private File dir;
    /**
     * Copies of the messages the fragment sends back, in delivery order; tests read the first one
     * as the conversion's outcome.
     */
    private final List<Message> results = new ArrayList<>();
    private final Handler host = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The copy is needed because the looper recycles msg once handleMessage returns, which
            // would clear its what and obj before the asserts read them.
            results.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() {
        // setup takes the activity through create, start and resume, so the fragment manager can
        // commit the dialog at once.
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
        manager = activity.getSupportFragmentManager();
        dir = activity.getCacheDir();
    }

    private AudioConverterFragment start(String path) {
        AudioConverterFragment fragment =
                AudioConverterFragment.newInstance(manager, path, Message.obtain(host));
        // Commits the transaction now so the dialog and its views exist before the test looks them
        // up.
        manager.executePendingTransactions();
        return fragment;
    }

    private static View view(AudioConverterFragment fragment, int id) {
        // Looks inside the dialog rather than the activity, so after a rebuild it finds the views
        // of the dialog now shown.
        return fragment.getDialog().findViewById(id);
    }

    @Test
    public void convertsTheSoundIntoAWav() throws Exception {
        AudioConverterFragment fragment = start(TestMedia.video(dir, "clip.mp4").getPath());
        ProgressBar bar = (ProgressBar) view(fragment, Ids.progress_bar);
        TextView percent = (TextView) view(fragment, Ids.txt_percent);
        // Nothing lands in results until the conversion ends, so this waits for the whole run.
        TestMedia.await(() -> !results.isEmpty());

        // The wav is expected in the app's private cuttertmp directory, named after the input with
        // its extension swapped for wav.
        File wav = new File(activity.getDir("cuttertmp", Context.MODE_PRIVATE), "clip.wav");
        assertEquals(120, results.get(0).what);
        assertEquals(wav.getAbsolutePath(), results.get(0).obj);
        assertEquals(100, bar.getProgress());
        assertEquals("100%", percent.getText().toString());
        MediaInfo info = new MediaInfo(wav.getPath());
        FfmpegExecutor.getInstance(activity).probe(info);
        assertEquals("pcm_s16le", info.audioCodec);
        assertEquals("44100", info.sampleRate);
        // The 2 s clip must come out at about 2000, within 50, so the sound is not cut short.
        assertEquals(2000, info.duration, 50);
        byte[] bytes = Files.readAllBytes(wav.toPath());
        int loud = 0;
        // Starts past the 44-byte header of a canonical PCM wav and reads 16-bit little-endian
        // samples: bytes 0x10 then 0x27 give 0x2710, that is 10000, which counts as loud.
        for (int i = 44; i < bytes.length; i += 2) {
            loud += Math.abs((short) (bytes[i] & 0xff | bytes[i + 1] << 8)) > 1000 ? 1 : 0;
        }
        // Samples number about bytes.length / 2, so more than a quarter of them must exceed 1000
        // in magnitude, which a silent or near-silent output fails.
        assertTrue(loud > bytes.length / 8);

        // Emptying the temp directory must remove the converted file.
        AudioConverterFragment.clearTempDir(activity);
        assertFalse(wav.exists());
    }

    @Test
    public void noMediaLeavesTheMessageUntilDone() throws Exception {
        final AudioConverterFragment fragment =
                start(TestMedia.junk(dir, "notes.mp4").getPath());
        // Junk input ends with the done button shown instead of a result; the wait lets that state
        // settle before the rebuild.
        TestMedia.await(() -> view(fragment, Ids.btn_done).getVisibility() == View.VISIBLE);
        // the message stays on the views of a rebuilt activity
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view(fragment, Ids.btn_done).getVisibility());
        assertEquals(View.VISIBLE, view(fragment, Ids.txt_message).getVisibility());
        // After the rebuild the progress area stays gone and cancel stays invisible, so the dialog
        // still shows the finished error state rather than a fresh progress state.
        assertEquals(View.GONE, view(fragment, Ids.layout_progress).getVisibility());
        assertEquals(View.INVISIBLE, view(fragment, Ids.btn_cancel).getVisibility());
        assertTrue(fragment.getDialog().isShowing());

        view(fragment, Ids.btn_done).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(fragment.getDialog());
        // Closing through done still delivers a message, but not with the 120 that the finished
        // conversion test expects.
        assertNotEquals(120, results.get(0).what);
    }

    @Test
    public void newInstanceReplacesTheDialogAndMissingOrEmptyPathsClose() throws Exception {
        AudioConverterFragment first = start(TestMedia.junk(dir, "notes.mp4").getPath());
        // A second start replaces the first dialog even though the new path names no file.
        AudioConverterFragment missing = start(new File(dir, "gone.mp4").getPath());
        assertFalse(first.isAdded());
        assertNull(first.getDialog());
        assertFalse(missing.isAdded());
        // The missing file shows this toast and the new fragment is not left added either.
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // An empty path closes at once without any toast.
        assertFalse(start("").isAdded());
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * A sound of the given length that ffmpeg reads through the pipe, fed slowly, so it is still
     * converting; the result tells whether the feed ran whole or the reader went away.
     */
    private AtomicReference<String> feedSlowly(File pipe, int seconds) throws Exception {
        // +faststart moves the mp4 index to the front of the file, so ffmpeg can read the stream
        // from a pipe that cannot seek back.
        final File source = TestMedia.ffmpeg(new File(dir, "long.m4a"), "-f", "lavfi", "-i",
                "sine=frequency=440", "-t", String.valueOf(seconds), "-movflags", "+faststart");
        // mkfifo must exit with 0, so these tests need a system that provides it.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        final AtomicReference<String> writer = new AtomicReference<>();
        Thread feeder = new Thread(() -> {
            // Opening a named pipe for writing blocks until a reader opens it, so the feed only
            // starts once ffmpeg does.
            try (FileOutputStream out = new FileOutputStream(pipe)) {
                byte[] bytes = Files.readAllBytes(source.toPath());
                for (int i = 0; i < bytes.length; i += 2048) {
                    out.write(bytes, i, Math.min(2048, bytes.length - i));
                    // 2048 bytes every 50 ms is about 40 KB a second, slow enough that a 20 s
                    // sound is still converting when the test acts.
                    Thread.sleep(50);
                }
                writer.set("fed whole");
            } catch (IOException | InterruptedException e) {
                // A write fails once the reading end closes, so "stopped" means the reader went
                // away before taking the whole feed.
                writer.set("stopped");
            }
        });
        // Daemon so a feeder still blocked on the pipe cannot keep the test JVM alive.
        feeder.setDaemon(true);
        feeder.start();
        return writer;
    }

    @Test
    public void backStopsFfmpegAndClosesWithoutAResult() throws Exception {
        final File pipe = new File(dir, "live.m4a");
        final AtomicReference<String> writer = feedSlowly(pipe, 20);
        AudioConverterFragment fragment = start(pipe.getPath());
        final ProgressBar bar = (ProgressBar) view(fragment, Ids.progress_bar);
        TextView percent = (TextView) view(fragment, Ids.txt_percent);
        // Waits for the first progress report; a value below 100 shows the conversion is under
        // way.
        TestMedia.await(() -> bar.getProgress() > 0);
        assertTrue(bar.getProgress() < 100);
        // The percent label must match the bar's value.
        assertEquals(bar.getProgress() + "%", percent.getText().toString());

        fragment.getDialog().dispatchKeyEvent(
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs the dismissal the back key posts.
        ShadowLooper.idleMainLooper();
        assertNull(fragment.getDialog());
        // Stopping ffmpeg closes the pipe's reading end, so the feeder ends with "stopped" instead
        // of feeding all 20 s.
        TestMedia.await(() -> writer.get() != null);
        assertEquals("stopped", writer.get());
        // Idles again after the feeder ends so a late message would still reach results.
        ShadowLooper.idleMainLooper();
        assertNotEquals(120, results.get(0).what);
        // Exactly one message: the cancel must not also deliver a result afterwards.
        assertEquals(1, results.size());
    }

    @Test
    public void aNewDialogForTheSameOutputStopsTheOldConversion() throws Exception {
        final File pipe = new File(dir, "live.m4a");
        final AtomicReference<String> writer = feedSlowly(pipe, 20);
        final AudioConverterFragment first = start(pipe.getPath());
        TestMedia.await(() -> ((ProgressBar) view(first, Ids.progress_bar)).getProgress() > 0);

        // A separate directory lets the second input share the pipe's file name, so both
        // conversions aim at the same wav in the temp directory.
        File other = new File(dir, "other");
        other.mkdir();
        start(TestMedia.sound(other, "live.m4a").getPath());
        // The first ffmpeg must be stopped when the second dialog starts on that output.
        TestMedia.await(() -> writer.get() != null);
        assertEquals("stopped", writer.get());
    }

    @Test
    public void theConversionGoesOnWhenTheActivityIsRebuilt() throws Exception {
        final File pipe = new File(dir, "live.m4a");
        // A short 4 s sound lets the conversion run to its end soon after the rebuild.
        feedSlowly(pipe, 4);
        final AudioConverterFragment fragment = start(pipe.getPath());
        TestMedia.await(() -> ((ProgressBar) view(fragment, Ids.progress_bar)).getProgress() > 0);

        controller.recreate();
        ShadowLooper.idleMainLooper();
        // The same fragment object is asked for its dialog after the rebuild, and it must be
        // showing again.
        assertTrue(fragment.getDialog().isShowing());
        ProgressBar bar = (ProgressBar) view(fragment, Ids.progress_bar);
        TestMedia.await(() -> !results.isEmpty());
        // The conversion begun before the rebuild still finishes and delivers 120 as in the first
        // test.
        assertEquals(120, results.get(0).what);
        // The bar looked up after the rebuild receives the final progress.
        assertEquals(100, bar.getProgress());
    }
}
