package app.ffmpeg;

/**
 * What ffmpeg tells of one media file; {@link FfmpegExecutor#probe(MediaInfo)} fills it. Texts
 * are null when ffmpeg does not print them.
 */
public class MediaInfo {

    public final String path;

    /** Milliseconds; 0 when unknown. */
    public long duration;
    /** ffmpeg's demuxer names, e.g. "mov,mp4,m4a,3gp,3g2,mj2". */
    public String format;
    /** Overall bit rate in kb/s. */
    public String bitrate;
    public String videoCodec;
    /** "WIDTHxHEIGHT" as stored, before any rotation. */
    public String resolution;
    /** Frames per second. */
    public String frameRate;
    /** Clockwise degrees to turn the picture for display, "0" to "359". */
    public String rotation;
    public String audioCodec;
    /** Hz. */
    public String sampleRate;
    public String title;
    /** The file's name. */
    public String displayName;

    public MediaInfo(String path) {
        this.path = path;
    }

    /** True when the file has a video stream (a cover picture does not count). */
    public boolean isVideo() {
        return videoCodec != null;
    }

    /** True when the file has sound and no video. */
    public boolean isAudio() {
        return audioCodec != null && videoCodec == null;
    }

    /** True when the file has a sound stream. */
    public boolean isAudioEnabled() {
        return audioCodec != null;
    }
}
