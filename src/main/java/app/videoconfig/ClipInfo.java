/*
 * Gathers the details of one media clip from an app.ffmpeg.MediaInfo into a plain holder. The
 * static fromMediaInfo copies each field through the matching setter, derives the extension from
 * the path and reads the file size from disk. Most string setters turn null into an empty string,
 * and some also turn the literal "null" into one. Only the extension, label, path and duration
 * have getters.
 */
package app.videoconfig;

import android.content.Context;
import android.text.TextUtils;

import app.files.FileUriHelper;

import java.io.File;

import labels.LabelHelper;

public class ClipInfo {
    private String format;
    private String extension;
    private String bitrate;
    private String videoCodec;
    private String frameRate;
    private String displayName;
    private String label;

    private long duration;
    private long fileSize;

    private String path;

    /**
     * Returns null for a null mediaInfo; otherwise mediaInfo.path must be non-null, because new
     * File(null) throws NullPointerException.
     */
    public static ClipInfo fromMediaInfo(Context context, app.ffmpeg.MediaInfo mediaInfo) {
        if (mediaInfo == null) {
            return null;
        }

        ClipInfo config = new ClipInfo();
        config.setPath(mediaInfo.path);
        config.setLabel(LabelHelper.resolveLabel(context, mediaInfo.path));
        config.setDuration(mediaInfo.duration);
        config.setVideoCodec(mediaInfo.videoCodec);
        config.setFormat(mediaInfo.format);
        config.setDuration(mediaInfo.duration);
        config.setBitrate(mediaInfo.bitrate);
        config.setDisplayName(mediaInfo.displayName);
        config.setFrameRate(mediaInfo.frameRate);
        String extension = FileUriHelper.getFileExtension(mediaInfo.path);
        // Drops the first character of an extension longer than one character, so a returned
        // ".mp4" becomes "mp4". An empty, null or one-character result passes through unchanged to
        // setExtension, which turns null into an empty string.
        config.setExtension(!TextUtils.isEmpty(extension) && extension.length() > 1 ? extension.substring(1) : extension);
        // File.length() gives 0 when the file does not exist, so a missing file yields a size of 0
        // rather than an error.
        config.setFileSize(new File(mediaInfo.path).length());

        return config;
    }
    public String getExtension() {
        return extension;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName == null || displayName.equalsIgnoreCase("null") ? "" : displayName;
    }

    /**
     * Sets clip's video codec
     */
    public void setVideoCodec(final String videoCodec) {
        this.videoCodec = videoCodec == null ? "" : videoCodec;
    }

    /**
     * Sets the frame rate.
     */
    public void setFrameRate(final String frameRate) {
        this.frameRate = frameRate == null || frameRate.equalsIgnoreCase("null") ? "" : frameRate;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public void setFormat(final String format) {
        this.format = format == null ? "" : format;
    }

    public void setExtension(String extension) {
        this.extension = extension == null || extension.equalsIgnoreCase("null") ? "" : extension;
    }

    public String getLabel() {
        return label;
    }

    public String getPath() {
        return path;
    }

    public void setBitrate(final String bitrate) {
        this.bitrate = bitrate == null ? "" : bitrate;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Sets size of file in bytes.
     *
     * @param fileSize
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDuration() {
        return duration;
    }
}
