package app.ffmpeg;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the ffmpeg program. Which program is a setting: the system property "ffmpeg.binary",
 * by default "ffmpeg" found on the PATH.
 */
public class FfmpegExecutor {

    public static final String BINARY_PROPERTY = "ffmpeg.binary";

    private static final Pattern INPUT = Pattern.compile("^Input #0, (.+?), from '");
    private static final Pattern DURATION =
            Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern BITRATE = Pattern.compile("bitrate: (\\d+) kb/s");
    private static final Pattern STREAM = Pattern.compile("Stream #0:\\d+\\S*: (Video|Audio): (\\w+)");
    private static final Pattern SIZE = Pattern.compile(", (\\d+x\\d+)");
    private static final Pattern FPS = Pattern.compile(", ([\\d.]+k?) fps");
    private static final Pattern HZ = Pattern.compile(", (\\d+) Hz");
    private static final Pattern TITLE = Pattern.compile("^\\s+title\\s*: (.*)$");
    private static final Pattern ROTATE = Pattern.compile("^\\s+rotate\\s*: (-?\\d+)");
    private static final Pattern MATRIX = Pattern.compile("rotation of (-?[\\d.]+) degrees");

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

    /**
     * Runs ffmpeg on the info's path and fills the info from what it prints: nothing but the
     * display name when the file is no media.
     */
    public void probe(final MediaInfo info) throws IOException, InterruptedException {
        info.displayName = new File(info.path).getName();
        final List<String> lines = new ArrayList<>();
        execute(new FfmpegCommand.Builder().addOption("-i", info.path).build(),
                new FfmpegListener() {
                    @Override
                    public void onOutputLine(String line) {
                        lines.add(line);
                    }
                });
        // null in the input's header (before "Duration:"), then the kind of the stream whose
        // lines follow, "" where no stream of interest is
        String stream = null;
        for (String line : lines) {
            Matcher m;
            if ((m = INPUT.matcher(line)).find()) {
                info.format = m.group(1);
            } else if (line.trim().startsWith("Duration:")) {
                stream = "";
                if ((m = DURATION.matcher(line)).find()) {
                    info.duration = Math.round((Long.parseLong(m.group(1)) * 3600
                            + Long.parseLong(m.group(2)) * 60
                            + Double.parseDouble(m.group(3))) * 1000);
                }
                info.bitrate = group(BITRATE, line);
            } else if ((m = STREAM.matcher(line)).find()) {
                stream = line.contains("(attached pic)") ? "" : m.group(1);
                if (stream.equals("Video") && info.videoCodec == null) {
                    info.videoCodec = m.group(2);
                    info.resolution = group(SIZE, line);
                    info.frameRate = group(FPS, line);
                } else if (stream.equals("Audio") && info.audioCodec == null) {
                    info.audioCodec = m.group(2);
                    info.sampleRate = group(HZ, line);
                } else {
                    stream = "";
                }
            } else if (stream == null && (m = TITLE.matcher(line)).find()) {
                info.title = m.group(1);
            } else if ("Video".equals(stream) && info.rotation == null) {
                // ffmpeg before 5 prints the clockwise "rotate" tag; later ones only the display
                // matrix, whose angle turns counter-clockwise.
                if ((m = ROTATE.matcher(line)).find()) {
                    info.rotation = clockwise(Integer.parseInt(m.group(1)));
                } else if ((m = MATRIX.matcher(line)).find()) {
                    info.rotation = clockwise((int) -Math.round(Double.parseDouble(m.group(1))));
                }
            }
        }
    }

    private static String group(Pattern pattern, String line) {
        Matcher m = pattern.matcher(line);
        return m.find() ? m.group(1) : null;
    }

    private static String clockwise(int degrees) {
        return String.format(Locale.US, "%d", (degrees % 360 + 360) % 360);
    }
}
