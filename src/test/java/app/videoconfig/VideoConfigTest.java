/*
 * Robolectric tests that run the app's ffmpeg probe on small media files made by TestMedia and
 * check the fields it fills in MediaInfo. They then check the VideoConfig, ExtendedVideoConfig and
 * ClipInfo built from those probes. probe() wraps a path in a MediaInfo and fills it through the
 * FfmpegExecutor singleton; one test overwrites the probed rotation before building configs from
 * it.
 */
package app.videoconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import app.ffmpeg.FfmpegExecutor;
import app.ffmpeg.MediaInfo;
import app.ffmpeg.TestMedia;

import com.galvolix.audiovideoconfig.ResolutionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoConfigTest {

    private Application context;
    private File dir;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The cache directory holds the files TestMedia writes.
        dir = context.getCacheDir();
    }

    private MediaInfo probe(File file) throws Exception {
        MediaInfo info = new MediaInfo(file.getPath());
        // probe fills the given MediaInfo in place rather than returning a new one.
        FfmpegExecutor.getInstance(context).probe(info);
        return info;
    }

    @Test
    public void probeReadsWhatFfmpegPrints() throws Exception {
        MediaInfo video = probe(TestMedia.video(dir, "clip.mp4"));
        assertEquals(2000, video.duration);
        assertTrue(video.format, video.format.contains("mp4"));
        assertTrue(video.bitrate, Integer.parseInt(video.bitrate) > 0);
        assertEquals("h264", video.videoCodec);
        assertEquals("320x240", video.resolution);
        assertEquals("25", video.frameRate);
        // An untagged video leaves rotation null.
        assertNull(video.rotation);
        assertEquals("aac", video.audioCodec);
        assertEquals("44100", video.sampleRate);
        assertEquals("My Clip", video.title);
        assertEquals("clip.mp4", video.displayName);
        assertTrue(video.isVideo() && video.isAudioEnabled() && !video.isAudio());

        MediaInfo sound = probe(TestMedia.sound(dir, "tone.m4a"));
        assertEquals(1000, sound.duration);
        assertTrue(sound.isAudio() && sound.isAudioEnabled() && !sound.isVideo());
        assertNull(sound.resolution);

        // A file ffmpeg cannot read gets zero duration and neither flag, but still keeps its file
        // name as display name.
        MediaInfo junk = probe(TestMedia.junk(dir, "notes.mp4"));
        assertEquals(0, junk.duration);
        assertFalse(junk.isVideo() || junk.isAudioEnabled());
        assertEquals("notes.mp4", junk.displayName);
    }

    @Test
    public void configOfATurnedVideoSwapsItsSizeAndCrossesAParcel() throws Exception {
        File file = TestMedia.ffmpeg(new File(dir, "turned.mp4"), "-i",
                TestMedia.video(dir, "clip.mp4").getPath(), "-c", "copy",
                "-metadata:s:v:0", "rotate=90");
        VideoConfig config = VideoConfig.create(context, probe(file));
        // ffmpeg 5 reads the tag back as a display matrix of 90° (counter-clockwise)
        assertEquals(90, config.getRotation() % 180);
        // A quarter turn swaps 320x240 into 240x320, which makes the config portrait.
        assertEquals("240x320", config.getResolution());
        assertEquals(VideoConfig.Orientation.PORTRAIT, config.getOrientation());
        assertEquals("mp4", config.getExtension());
        assertEquals(file.length(), config.getFileSize());
        // The label is the file name without its extension.
        assertEquals("turned", config.getLabel());

        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, or the read would start after the written
        // data.
        parcel.setDataPosition(0);
        VideoConfig copy = VideoConfig.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(config.getRotation(), copy.getRotation());
        assertEquals("240x320", copy.getResolution());
        assertEquals("h264", copy.getVideoCodec());
        assertEquals("aac", copy.getAudioCodec());
        assertEquals("44100", copy.getSampleRate());
        assertEquals("My Clip", copy.getTitle());
        assertEquals(2000, copy.getDuration());
        assertEquals(file.length(), copy.getFileSize());
        assertTrue(copy.isAudioEnabled());
    }

    @Test
    public void extendedConfigAndClipInfoFromAProbe() throws Exception {
        File file = TestMedia.video(dir, "clip.mp4");
        MediaInfo info = probe(file);
        info.rotation = "-450";
        VideoConfig config = ExtendedVideoConfig.create(context, info);
        // -450 is normalised to 270: -450 + 720 = 270. A quarter turn again swaps the size to
        // 240x320.
        assertEquals(270, config.getRotation());
        assertEquals("240x320", config.getResolution());
        // The timestamp equals the probed duration of 2000.
        assertEquals(2000, ((ExtendedVideoConfig) config).getTimestamp());
        assertTrue(config.isAudioEnabled());

        info.rotation = "180";
        // 180 is a half turn, so width and height stay as probed and the config is landscape.
        assertEquals(VideoConfig.Orientation.LANDSCAPE,
                VideoConfig.create(context, info).getOrientation());

        ClipInfo clip = ClipInfo.fromMediaInfo(context, probe(TestMedia.sound(dir, "tone.m4a")));
        assertEquals("m4a", clip.getExtension());
        assertEquals(1000, clip.getDuration());
        assertEquals("tone", clip.getLabel());

        // A resolution string without a width and height yields null, and so does a config built
        // from no MediaInfo.
        assertNull(ResolutionUtils.parseResolution("wide"));
        assertNull(VideoConfig.create(context, null));
    }
}
