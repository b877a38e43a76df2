package app.ffmpeg;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the ffmpeg program. Which program is a setting: the system property "ffmpeg.binary",
 * by default "ffmpeg" found on the PATH.
 */
public class FfmpegExecutor {

    public static final String BINARY_PROPERTY = "ffmpeg.binary";

    private static FfmpegExecutor instance;

    private FfmpegExecutor() {
    }

    public static synchronized FfmpegExecutor getInstance(Context context) {
        if (instance == null) {
            instance = new FfmpegExecutor();
        }
        return instance;
    }

    private static String binary() {
        return System.getProperty(BINARY_PROPERTY, "ffmpeg");
    }

    /**
     * Runs ffmpeg on the command's arguments on this thread, hands each output line and the
     * process to the listener, and returns ffmpeg's exit code. An interrupt stops the process.
     */
    public int execute(FfmpegCommand command, FfmpegListener listener)
            throws IOException, InterruptedException {
        List<String> arguments = new ArrayList<>();
        arguments.add(binary());
        arguments.add("-hide_banner");
        arguments.add("-nostdin");
        arguments.addAll(command.getArguments());
        Process process = new ProcessBuilder(arguments).redirectErrorStream(true).start();
        if (listener != null) {
            listener.onProcessStarted(process);
        }
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (listener != null) {
                    listener.onOutputLine(line);
                }
            }
            int code = process.waitFor();
            if (listener != null) {
                listener.onFinished(code);
            }
            return code;
        } finally {
            process.destroy();
        }
    }
}
