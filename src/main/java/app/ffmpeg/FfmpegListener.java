package app.ffmpeg;

/**
 * Hears one ffmpeg run: each line it prints, the started process, and its exit code. Every
 * method does nothing unless overridden; they are called on the thread that runs ffmpeg.
 */
public class FfmpegListener {

    public void onOutputLine(String line) {
    }

    public void onProcessStarted(Process process) {
    }

    public void onFinished(int code) {
    }
}
