package listener;

/**
 * Told the playback position: position and totalDuration in milliseconds, value in percent.
 */
public interface ProgressListener {
    void onProgress(int position, int totalDuration, float value);
}
