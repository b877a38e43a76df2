/*
 * Describes one video clip's technical details and carries them between Android components as a
 * Parcelable. The static create fills an instance from an app.ffmpeg.MediaInfo through the
 * setters; each text setter except setLabel and setMimeType turns null or the literal "null" into
 * an empty string, and setRotation wraps negative angles to positive ones. Setting the resolution
 * also recomputes the orientation, after cutting the resolution down to its first lowercase token.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, and
 * orientation is not among them.
 */
package app.videoconfig;

import android.content.Context;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.files.FileUriHelper;

import java.io.File;
import java.util.Locale;

import labels.LabelHelper;

public class VideoConfig implements Parcelable {

    /**
     * Represents the possible orientations of the media item.
     */
    public enum Orientation {
        LANDSCAPE,

        PORTRAIT,

        SQUARE
    }

    private String title;
    private String format;
    private String extension;
    private String bitrate;
    private String resolution;
    private String audioCodec;
    private String videoCodec;
    private String frameRate;
    private String sampleRate;
    private String displayName;
    /**
     * The profile field, like videoEnabled below and channelCount further down, has no setter in
     * this class and is only read from and written to the parcel.
     */
    private String profile;
    private int rotation;
    private boolean audioEnabled;
    private boolean videoEnabled;
    private String label;

    private long duration;
    private long fileSize;

    private String mimeType;


    /**
     * Derived from resolution by setResolution; the Parcel constructor does not restore it, so an
     * unparceled instance returns null from getOrientation until setResolution is called.
     */
    private Orientation orientation;

    /**
     * Leaves every field at its default: strings null, numbers 0, flags false and orientation
     * null.
     */
    public VideoConfig() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so each string, int, byte and
     * long lines up. A new field must be added at the same position in both methods, or later
     * values are read from the wrong bytes. Values are assigned directly, so null strings stay
     * null and orientation is left unset.
     */
    protected VideoConfig(Parcel in) {
        title = in.readString();
        format = in.readString();
        extension = in.readString();
        bitrate = in.readString();
        resolution = in.readString();
        audioCodec = in.readString();
        videoCodec = in.readString();
        frameRate = in.readString();
        sampleRate = in.readString();
        rotation = in.readInt();
        audioEnabled = in.readByte() != 0;
        label = in.readString();
        duration = in.readLong();
        fileSize = in.readLong();
        channelCount = in.readInt();
        mimeType = in.readString();
        profile = in.readString();
        videoEnabled = in.readByte() != 0;
        displayName = in.readString();
    }

    /**
     * Required by Parcelable; it always rebuilds a plain VideoConfig, even for a parceled subclass
     * instance.
     */
    public static final Creator<VideoConfig> CREATOR = new Creator<VideoConfig>() {
        @Override
        public VideoConfig createFromParcel(Parcel in) {
            return new VideoConfig(in);
        }

        @Override
        public VideoConfig[] newArray(int size) {
            return new VideoConfig[size];
        }
    };

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public String getSampleRate() {
        return sampleRate;
    }

    public void setResolution(final String resolution) {
        this.resolution = resolution == null || resolution.equalsIgnoreCase("null") ? "" : resolution;
        // Orientation is recomputed on every call, and computeOrientation may shorten the stored
        // resolution, so getResolution can return less than was passed in.
        orientation = computeOrientation();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    /**
     * Swaps width and height of the resolution when the rotation is not a multiple of 180 degrees.
     */
    protected static String applyRotation(final String resolution, int rotation) {
        // Java's % keeps the sign of the dividend, so a negative rotation gets 360 added; for
        // example, -90 gives -90 + 360 = 270.
        int normalizedRotation = rotation >= 0 ? rotation % 360 : rotation % 360 + 360;
        // Only rotations other than 0 and 180 swap the sides. With 90, a parsed size of x 1920 and
        // y 1080 comes back as "1080x1920".
        boolean shouldSwapResolution = normalizedRotation != 0 && normalizedRotation != 180;

        if (!shouldSwapResolution) {
            return resolution;
        }
        Point size = com.galvolix.audiovideoconfig.ResolutionUtils.parseResolution(resolution);
        // If parseResolution returns null, the input string is returned unchanged.
        return size != null ? String.format(Locale.US, "%dx%d", size.y, size.x) : resolution;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Must stay in step with the Parcel constructor field for field; orientation is not
        // written.
        dest.writeString(title);
        dest.writeString(format);
        dest.writeString(extension);
        dest.writeString(bitrate);
        dest.writeString(resolution);
        dest.writeString(audioCodec);
        dest.writeString(videoCodec);
        dest.writeString(frameRate);
        dest.writeString(sampleRate);
        dest.writeInt(rotation);
        dest.writeByte((byte) (audioEnabled ? 1 : 0));
        dest.writeString(label);
        dest.writeLong(duration);
        dest.writeLong(fileSize);
        dest.writeInt(channelCount);
        dest.writeString(mimeType);
        dest.writeString(profile);
        dest.writeByte((byte) (videoEnabled ? 1 : 0));
        dest.writeString(displayName);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Parses clip rotation from string.
     * If parsing fails rotation is set to 0, negative values are wrapped into the 0..359 range.
     *
     * @param rotate rotation in degrees as String.
     */
    public void setRotation(final String rotate) {
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so both end at 0. A value of "450" gives 450 % 360 = 90.
            rotation = Integer.parseInt(rotate);
            rotation = rotation >= 0 ? rotation % 360 : rotation % 360 + 360;
        } catch (NumberFormatException exp) {
            rotation = 0;
        }
    }

    public String getResolution() {
        return resolution;
    }

    public void setFrameRate(final String frameRate) {
        // The comparison ignores case, so "NULL" and "Null" are also stored as an empty string;
        // the same rule holds in the other text setters except setLabel and setMimeType.
        this.frameRate = frameRate == null || frameRate.equalsIgnoreCase("null") ? "" : frameRate;
    }

    public String getFormat() {
        return format;
    }

    public void setBitrate(final String bitrate) {
        this.bitrate = bitrate == null || bitrate.equalsIgnoreCase("null") ? "" : bitrate;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Sets the audio sample rate.
     */
    public void setSampleRate(final String sampleRate) {
        this.sampleRate = sampleRate == null || sampleRate.equalsIgnoreCase("null") ? "" : sampleRate;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension == null || extension.equalsIgnoreCase("null") ? "" : extension;
    }

    /**
     * Sets the format.
     */
    public void setFormat(final String format) {
        this.format = format == null || format.equalsIgnoreCase("null") ? "" : format;
    }

    public void setAudioCodec(final String audioCodec) {
        this.audioCodec = audioCodec == null || audioCodec.equalsIgnoreCase("null") ? "" : audioCodec;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Sets clip's duration.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getRotation() {
        return rotation;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Sets clip's video codec
     */
    public void setVideoCodec(final String videoCodec) {
        this.videoCodec = videoCodec == null || videoCodec.equalsIgnoreCase("null") ? "" : videoCodec;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    /**
     * Sets the display name.
     */
    public void setDisplayName(final String displayName) {
        this.displayName = displayName == null || displayName.equalsIgnoreCase("null") ? "" : displayName;
    }

    /**
     * Returns clip's duration.
     *
     * @return duration
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Sets clip's title
     */
    public void setTitle(final String title) {
        this.title = title == null || title.equalsIgnoreCase("null") ? "" : title;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Its only uses in this class are the parcel read and write.
     */
    private int channelCount;

    private Orientation computeOrientation() {
        if (resolution == null) {
            resolution = "";
        }

        // Keeps only the first space-separated token, lowercased, and stores it back, so
        // "1920X1080 [SAR 1:1]" becomes "1920x1080". A leading space makes the token empty.
        String[] resolutionBlocks = resolution.toLowerCase().split(" ");
        resolution = resolutionBlocks[0];

        int width = -1;
        int height = -1;
        if (resolution != null) {
            // The resolution format "WIDTH x HEIGHT" , delimited with 'x' sign.
            String[] wxh = resolution.split("x");
            // Anything that does not split into exactly two parts, such as an empty string, leaves
            // width and height at -1, which the final test reports as SQUARE.
            if (wxh.length == 2) {
                try {
                    width = Integer.parseInt(wxh[0]);
                    height = Integer.parseInt(wxh[1]);

                    // Zero, negative or unparsable sides fall back to LANDSCAPE.
                    if (width <= 0 || height <= 0) {
                        return Orientation.LANDSCAPE;
                    }

                } catch (NumberFormatException exp) {
                    return Orientation.LANDSCAPE;
                }
            }
        }

        // For example, 1080x1920 gives PORTRAIT, 1080x1080 gives SQUARE and 1920x1080 gives
        // LANDSCAPE.
        return width < height ? Orientation.PORTRAIT : width == height ? Orientation.SQUARE : Orientation.LANDSCAPE;
    }

    /**
     * Returns null for a null mediaInfo; otherwise mediaInfo.path must be non-null for new File.
     * Static methods are hidden rather than overridden, so this builds a plain VideoConfig even
     * when called through a subclass name that declares no create of its own.
     */
    public static VideoConfig create(Context context, app.ffmpeg.MediaInfo mediaInfo) {
        if (mediaInfo == null) {
            return null;
        }

        VideoConfig config = new VideoConfig();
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
        // setRotation must run before setResolution, because applyRotation reads the normalized
        // rotation and setResolution derives orientation from the already swapped size.
        config.setRotation(mediaInfo.rotation);
        config.setResolution(applyRotation(mediaInfo.resolution, config.getRotation()));
        // File.length() gives 0 for a file that does not exist.
        config.setFileSize(new File(mediaInfo.path).length());
        config.setAudioEnabled(mediaInfo.isAudioEnabled());

        return config;
    }
}
