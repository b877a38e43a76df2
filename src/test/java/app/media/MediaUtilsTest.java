/*
 * Checks MediaUtils' intent building, media-scanner broadcast, duration formatting, directory
 * choice by extension and network check, using one-byte files whose extension alone sets their
 * type. Robolectric's package manager, broadcast record and connectivity shadow stand in for the
 * system so each result can be read back.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    private Application context;
    private File video;
    private File audio;
    private File image;
    private File plain;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        video = make("clip.mp4");
        audio = make("song.mp3");
        image = make("photo.jpg");
        plain = make("notes");
    }

    /**
     * Writes a single byte so the file exists; its contents play no part in the checks.
     */
    private File make(String name) throws IOException {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        return file;
    }

    @Test
    public void shareIntentCarriesTheFileThroughTheProvider() {
        Intent intent = MediaUtils.createShareIntent(context, video.getPath());
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // The type follows the .mp4 extension.
        assertEquals("video/mp4", intent.getType());
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The file is offered as a content URI through the app's own file provider, and the read
        // grant lets the receiving app open it.
        assertEquals(context.getPackageName() + ".fileprovider", stream.getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A name with no extension gets the catch-all type, and an empty path yields no intent.
        assertEquals("*/*", MediaUtils.createShareIntent(context, plain.getPath()).getType());
        assertNull(MediaUtils.createShareIntent(context, ""));
    }

    @Test
    public void openIntentKeepsTheTypeOnlyWhenAnAppViewsIt() {
        ComponentName viewer = new ComponentName(context.getPackageName(), "Viewer");
        // Registers a fake activity that views content URIs of any audio type, so audio has a
        // viewer and images do not.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        try {
            filter.addDataType("audio/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, filter);

        Intent audioIntent = MediaUtils.createOpenIntent(context, audio.getPath());
        assertEquals(Intent.ACTION_VIEW, audioIntent.getAction());
        // The .mp3 file keeps audio/mpeg because the registered viewer matches it.
        assertEquals("audio/mpeg", audioIntent.getType());
        assertTrue((audioIntent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // No app views images here, so the type falls back to */*.
        assertEquals("*/*", MediaUtils.createOpenIntent(context, image.getPath()).getType());
    }

    @Test
    public void mediaScannerIsToldOfTheFile() {
        MediaUtils.notifyMediaScanner(context, video.getPath());
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, last.getAction());

        int before = sent.size();
        MediaUtils.notifyMediaScanner(context, "");
        // An empty path sends no broadcast.
        assertEquals(before, shadowOf(context).getBroadcastIntents().size());
    }

    @Test
    public void formatTimeReadsMillisecondsAsADuration() {
        // 3723000 ms is 1 h, 2 min and 3 s.
        assertEquals("01:02:03", MediaUtils.formatTime("HH:mm:ss", 3723000L));
        TimeZone zone = TimeZone.getDefault();
        // Under a default zone other than UTC the hours must still read 00, so the value is
        // formatted as a duration and not as a local clock time; 90500 ms drops its half second to
        // give 00:01:30.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        try {
            assertEquals("00:01:30", MediaUtils.formatTime("HH:mm:ss", 90500L));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void mediaDirectoryFollowsTheType() {
        assertEquals(Environment.DIRECTORY_MOVIES, MediaUtils.getMediaDirectory(video.getPath()));
        // The extension check ignores case, so .3GP counts as video.
        assertEquals(Environment.DIRECTORY_MOVIES, MediaUtils.getMediaDirectory("/a/b.3GP"));
        assertEquals(Environment.DIRECTORY_MUSIC, MediaUtils.getMediaDirectory(audio.getPath()));
        assertEquals(Environment.DIRECTORY_PICTURES, MediaUtils.getMediaDirectory(image.getPath()));
        // A file that is neither video nor audio, even one with no extension, goes to pictures.
        assertEquals(Environment.DIRECTORY_PICTURES, MediaUtils.getMediaDirectory(plain.getPath()));
    }

    @Test
    public void networkIsAvailableOnlyWhenConnected() {
        // Robolectric starts with a connected active network.
        assertTrue(MediaUtils.isNetworkAvailable(context));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the check must report false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(MediaUtils.isNetworkAvailable(context));
    }
}
