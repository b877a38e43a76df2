/*
 * Extends VideoConfig with an audio lock flag and a start offset and timestamp pair, which its
 * overrides of setAudioEnabled and setDuration keep in step with the inherited values. Its static
 * create hides VideoConfig.create and builds an instance of this class, so those overrides run
 * while the fields are filled.
 */
package app.videoconfig;

import android.content.Context;
import android.text.TextUtils;

import app.files.FileUriHelper;

import java.io.File;

import labels.LabelHelper;

public class ExtendedVideoConfig extends VideoConfig {
    private boolean audioLocked;

    @Override
    public void setAudioEnabled(boolean audioEnabled) {
        super.setAudioEnabled(audioEnabled);
        this.audioLocked = audioEnabled;
    }

    @Override
    public void setDuration(long duration) {
        super.setDuration(duration);
        // Each new duration resets the offset to 0 and the timestamp to the duration, so
        // setDuration(5000) leaves startOffset 0 and timestamp 5000.
        startOffset = 0;
        timestamp = duration;
    }

    private long startOffset;

    private long timestamp;

    public long getStartOffset() {
        return startOffset;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public static VideoConfig create(Context context, app.ffmpeg.MediaInfo mediaInfo) {
        if (mediaInfo == null) {
            return null;
        }

        // The fields added by this class are not written by the inherited writeToParcel, and
        // VideoConfig.CREATOR rebuilds a plain VideoConfig.
        VideoConfig config = new ExtendedVideoConfig();
        config.setMimeType(mediaInfo.path);
        config.setLabel(LabelHelper.resolveLabel(context, mediaInfo.path));
        config.setDuration(mediaInfo.duration);
        config.setVideoCodec(mediaInfo.videoCodec);
        config.setFormat(mediaInfo.format);
        config.setDuration(mediaInfo.duration);
        config.setBitrate(mediaInfo.bitrate);
        config.setAudioCodec(mediaInfo.audioCodec);
        config.setSampleRate(mediaInfo.sampleRate);
        config.setDisplayName(mediaInfo.displayName);
        config.setFrameRate(mediaInfo.frameRate);
        config.setTitle(mediaInfo.title);
        String extension = FileUriHelper.getFileExtension(mediaInfo.path);
        config.setExtension(!TextUtils.isEmpty(extension) && extension.length() > 1 ? extension.substring(1) : extension);
        config.setRotation(mediaInfo.rotation);
        config.setResolution(applyRotation(mediaInfo.resolution, config.getRotation()));
        config.setFileSize(new File(mediaInfo.path).length());
        config.setAudioEnabled(mediaInfo.isAudioEnabled());
        return config;
    }
}
