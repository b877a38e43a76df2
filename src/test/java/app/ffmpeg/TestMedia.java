package app.ffmpeg;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Makes the tests' media with ffmpeg's lavfi sources. */
public final class TestMedia {

    private TestMedia() {
    }

    /** 2 s of 320x240 test picture at 25 fps with a 440 Hz tone, titled "My Clip". */
    public static File video(File dir, String name) throws Exception {
        return ffmpeg(new File(dir, name), "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=frequency=440", "-t", "2", "-shortest",
                "-metadata", "title=My Clip", "-pix_fmt", "yuv420p");
    }

    /** 1 s of a 440 Hz tone. */
    public static File sound(File dir, String name) throws Exception {
        return ffmpeg(new File(dir, name), "-f", "lavfi", "-i", "sine=frequency=440", "-t", "1");
    }

    /** A text file, no media. */
    public static File junk(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("no media here\n");
        }
        return file;
    }

    /** Runs ffmpeg on the arguments with out as the output, which must then exist. */
    public static File ffmpeg(File out, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        command.add(out.getPath());
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0 || !out.isFile()) {
            throw new IOException("ffmpeg failed to make " + out);
        }
        return out;
    }

    /** Idles the main looper until the condition holds; fails after 30 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
