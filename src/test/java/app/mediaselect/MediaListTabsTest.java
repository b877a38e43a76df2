/*
 * Robolectric tests of the picker's media list. An in-memory SQLite content provider, registered
 * under the "media" authority, plays the device media store. Each test inserts rows whose _data
 * points at real empty files in a temporary folder, grants the media permissions and starts
 * MediaPickActivity through createIntent. It then takes the first fragment's root view as the page
 * and waits with loaded() until the list is visible again before reading counts. Other helpers lay
 * the RecyclerView out so view holders exist, drive search and pull-to-refresh, and read the
 * finished activity's result.
 */
package app.mediaselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvolix.easypermissionsrequest.PermissionsRequestActivity;
import com.galvolix.mediapicker.view.activity.MediaPickActivity;
import com.galvolix.videoplayer.player.VideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import app.resids.KeywordIdsFull;
import preview.PreviewDialog;
import res.Ids;
import res.MediaPickerIds;

@RunWith(RobolectricTestRunner.class)
public class MediaListTabsTest {

    /** The host's MediaStore: a table per volume and kind, e.g. content://media/external/video/media. */
    public static class Media extends ContentProvider {
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            // SQLiteDatabase.create(null) opens an in-memory database, so each provider set up in
            // setUp starts with empty tables.
            db = SQLiteDatabase.create(null);
            // All four tables get the same columns, so add() can write into any of them; columns
            // that add() leaves out, such as width or artist, stay null.
            for (String table : new String[]{"external_video", "internal_video", "external_audio", "internal_audio"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT,"
                        + " _display_name TEXT, mime_type TEXT, duration INTEGER, _size INTEGER, date_added INTEGER,"
                        + " width INTEGER, height INTEGER, bucket_display_name TEXT, artist TEXT, album TEXT)");
            }
            return true;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getPathSegments().get(0) + "_" + uri.getPathSegments().get(1), projection, selection, args, null, null, order);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Media media;
    private ActivityController<MediaPickActivity> controller;
    private MediaPickActivity activity;
    private View page;

    @Before
    public void setUp() {
        media = Robolectric.setupContentProvider(Media.class, "media");
    }

    @After
    public void tearDown() {
        // Closing the in-memory database discards its rows, so no test sees another's media.
        media.db.close();
    }

    /**
     * Creates an empty file named table_name so the row's _data names a file that exists. The
     * row's title and display name are the name, the mime type is video/mp4 for tables ending in
     * "video" and audio/mpeg otherwise, and duration is fixed at 2000. Returns the path that the
     * tests compare against the picker's result.
     */
    private String add(String table, String name) throws IOException {
        File file = new File(tmp.getRoot(), table + "_" + name);
        // createNewFile returns false if the file already exists, so each name may be added only
        // once per table in a test.
        assertTrue(file.createNewFile());
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("title", name);
        row.put("_display_name", name);
        row.put("mime_type", table.endsWith("video") ? "video/mp4" : "audio/mpeg");
        row.put("duration", 2000);
        media.db.insert(table, null, row);
        return file.getPath();
    }

    private static void grant() {
        // Must run before start(); without it the picker opens the permission screen instead of
        // loading, as the permission test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
    }

    private void start(int type, boolean multi) {
        // Type 0 is used for videos and 1 for audios throughout; setup() runs the activity through
        // create, start and resume.
        controller = Robolectric.buildActivity(MediaPickActivity.class,
                MediaPickActivity.createIntent(RuntimeEnvironment.getApplication(), type, 0, null, null, multi)).setup();
        activity = controller.get();
        // The page is the root view of the first fragment the activity holds.
        page = activity.getSupportFragmentManager().getFragments().get(0).getView();
    }

    private RecyclerView list() {
        return page.findViewById(MediaPickerIds.RECYCLER_VIEW);
    }

    /** Waits for the loader running now; returns the row count. */
    private int loaded() {
        // Polls until the RecyclerView is visible, so it relies on the list being hidden while a
        // load runs. Each round idles the main looper, so results posted back get delivered, and
        // yields so background work can progress. The test fails after 10 seconds of uptime.
        long end = SystemClock.uptimeMillis() + 10000;
        while (list().getVisibility() != View.VISIBLE) {
            assertTrue("load timed out", SystemClock.uptimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        return list().getAdapter().getItemCount();
    }

    private LinearLayoutManager laidOut() {
        // Without a measure and layout pass the RecyclerView binds no view holders and
        // findViewHolderForAdapterPosition returns null; 480x800 is a fixed size that fits several
        // rows.
        list().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list().layout(0, 0, 480, 800);
        return (LinearLayoutManager) list().getLayoutManager();
    }

    /**
     * Setting the text triggers a reload, so the count returned is for the filtered list.
     */
    private int search(String text) {
        ((EditText) page.findViewById(MediaPickerIds.SEARCH_FIELD)).setText(text);
        return loaded();
    }

    private int refresh() {
        SwipeRefreshLayout refresh = page.findViewById(MediaPickerIds.SWIPE_REFRESH);
        // Calls the private mListener field's onRefresh directly, the same callback a pull gesture
        // would fire, and then waits for the reload it starts.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        return loaded();
    }

    private View item(int position) {
        // Lays out first so the holder for the position exists; only positions that fit in the
        // 800-pixel height get one.
        laidOut();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String[] result() {
        assertTrue(activity.isFinishing());
        Intent data = shadowOf(activity).getResultIntent();
        // A single pick returns the path as the intent's data, while a multi pick returns a "data"
        // string array list extra; both come back as an array.
        return data.getData() != null ? new String[]{data.getData().toString()}
                : data.getStringArrayListExtra("data").toArray(new String[0]);
    }

    @Test
    public void listShowsTheSourcesMediaOfItsTypeAndReloadsOnSearchRefreshAndSource() throws IOException {
        grant();
        // The other kind's extra row makes the first count 4 for both kinds: video lists yak, cat,
        // dog and wildcat, and audio lists zebra, cat, dog and wildcat. The internal ring row is
        // only seen after switching source.
        add("external_audio", "zebra");
        add("external_video", "yak");
        for (String kind : new String[]{"video", "audio"}) {
            add("external_" + kind, "cat");
            add("external_" + kind, "dog");
            add("external_" + kind, "wildcat");
            add("internal_" + kind, "ring");
            start(kind.equals("video") ? 0 : 1, false);
            assertEquals(4, loaded());

            // " CAT " matches cat and wildcat, so the query is trimmed and matched as a
            // case-insensitive substring of the name.
            assertEquals(2, search(" CAT "));
            // Pull-to-refresh is switched off while search text is present.
            assertFalse(page.findViewById(MediaPickerIds.SWIPE_REFRESH).isEnabled());
            assertEquals(0, search("cow"));
            // An empty result shows the footer view for videos and the placeholder container for
            // audios.
            assertEquals(View.VISIBLE, page.findViewById(kind.equals("video")
                    ? MediaPickerIds.ID_FOOTER_VIEW : MediaPickerIds.PLACEHOLDER_CONTAINER).getVisibility());
            assertEquals(4, search(""));

            add("external_" + kind, "eel");
            // The eel row was inserted after the last load, so only a refresh can raise the count
            // from 4 to 5.
            assertEquals(5, refresh());

            shadowOf(activity).clickMenuItem(MediaPickerIds.action_select_source);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Position 1 is the second source in the dialog; the internal table holds only ring,
            // hence a count of 1.
            dialog.getListView().performItemClick(null, 1, 1);
            assertEquals(1, loaded());
            // Destroying the activity keeps the next round's start() and dialog lookups from
            // reaching this round's activity.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void viewModeSwitchesListAndGridButNotWhileLoading() throws IOException {
        grant();
        add("external_video", "cat");
        start(0, false);
        loaded();
        assertTrue(list().getLayoutManager() instanceof LinearLayoutManager);
        shadowOf(activity).clickMenuItem(MediaPickerIds.action_view_mode);
        // The toggle swaps the layout manager at once and starts a reload, which loaded() waits
        // for.
        assertTrue(list().getLayoutManager() instanceof GridLayoutManager);
        assertEquals(1, loaded());
        // Grid items carry no details view.
        assertNull(item(0).findViewById(MediaPickerIds.ID_DETAILS));

        ((EditText) page.findViewById(MediaPickerIds.SEARCH_FIELD)).setText("c");
        // The text change above has started a load without waiting for it, so this toggle arrives
        // mid-load and is ignored: the grid stays.
        shadowOf(activity).clickMenuItem(MediaPickerIds.action_view_mode);
        assertTrue(list().getLayoutManager() instanceof GridLayoutManager);
        loaded();
        shadowOf(activity).clickMenuItem(MediaPickerIds.action_view_mode);
        // GridLayoutManager extends LinearLayoutManager, so the return to list mode is checked by
        // the absence of the grid type.
        assertFalse(list().getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void aTapPicksOneFile() throws IOException {
        grant();
        for (int type = 0; type < 2; type++) {
            add(type == 0 ? "external_video" : "external_audio", "a");
            String path = add(type == 0 ? "external_video" : "external_audio", "b");
            start(type, false);
            loaded();
            // Position 1 holds b; a tap finishes the picker with RESULT_OK and b's path.
            item(1).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(Arrays.asList(path), Arrays.asList(result()));
        }
    }

    @Test
    public void multiSelectRunsAnActionModeAndReturnsEverySelectedPath() throws IOException {
        grant();
        for (int type = 0; type < 2; type++) {
            String table = type == 0 ? "external_video" : "external_audio";
            String a = add(table, "a"), b = add(table, "b"), c = add(table, "c");
            start(type, true);
            loaded();
            MediaSelectFragment fragment = (MediaSelectFragment) activity.getSupportFragmentManager().getFragments().get(0);
            // A long click returns true, starts the selection and shows the item's check mark.
            assertTrue(item(0).performLongClick());
            assertEquals(View.VISIBLE, item(0).findViewById(MediaPickerIds.ID_CHECK_MARK).getVisibility());
            item(0).performClick();
            // Deselecting the only selected item ends the action mode, leaving the private
            // actionMode field null.
            assertNull(ReflectionHelpers.getField(fragment, "actionMode"));
            assertEquals(View.INVISIBLE, item(0).findViewById(MediaPickerIds.ID_CHECK_MARK).getVisibility());

            item(1).performLongClick();
            item(2).performClick();
            item(0).performClick();
            androidx.appcompat.view.ActionMode mode = ReflectionHelpers.getField(fragment, "actionMode");
            // The action mode's title is the number of selected items: b, c and a give "3".
            assertEquals("3", mode.getTitle());

            // c's row goes, and with a search on, a's file goes: both leave the selection.
            media.db.delete(table, "title = 'c'", null);
            assertEquals(2, refresh());
            assertEquals("2", mode.getTitle());
            assertTrue(new File(a).delete());
            assertEquals(1, search("b"));
            assertEquals("1", mode.getTitle());

            // Confirming returns only the paths still selected after the reload and the search.
            mode.getMenu().performIdentifierAction(MediaPickerIds.ACTION_CONFIRM, 0);
            assertEquals(Arrays.asList(b), Arrays.asList(result()));
        }
    }

    @Test
    public void openingAVideoStartsThePlayerAndAnAudioThePreview() throws IOException {
        grant();
        String clip = add("external_video", "clip.mp4");
        start(0, false);
        loaded();
        // The icon, not the row, opens a video in the player.
        item(0).findViewById(MediaPickerIds.ID_ICON).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, play).setup().get();
        // The player's toolbar shows the mime type, and its trim button is hidden.
        assertEquals("video/mp4", ((Toolbar) player.findViewById(KeywordIdsFull.toolbar)).getTitle());
        assertEquals(View.GONE, player.findViewById(Ids.trim_button).getVisibility());
        assertEquals(clip, play.getStringExtra("EXTRA_PATH"));

        String song = add("external_audio", "song.mp3");
        // ShadowMediaPlayer only prepares data sources it has media info for; this registers the
        // song with duration 2000 and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(2000, 0));
        start(1, false);
        loaded();
        item(0).findViewById(MediaPickerIds.ID_ICON).performClick();
        // Two idles run the main-thread work queued by the click before the dialog fragment is
        // looked up.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        PreviewDialog preview = (PreviewDialog) activity.getSupportFragmentManager().findFragmentByTag("PreviewDialog");
        AlertDialog dialog = (AlertDialog) preview.getDialog();
        assertTrue(dialog.isShowing());
        // The play button and the player are private fields of the preview, read by reflection.
        ImageButton button = ReflectionHelpers.getField(preview, "playButton");
        android.media.MediaPlayer mp = ReflectionHelpers.getField(preview, "player");
        assertTrue(button.isEnabled());
        // Each click toggles playback: the first starts it and the second pauses it.
        button.performClick();
        assertTrue(mp.isPlaying());
        button.performClick();
        assertFalse(mp.isPlaying());
        // The negative button dismisses the dialog, and after an idle the fragment is gone from
        // the manager.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PreviewDialog"));
    }

    @Test
    public void withoutPermissionThePermissionScreenAsksAndADenialClosesThePicker() throws IOException {
        // One audio row, so the granted audio round loads a count of 1.
        add("external_audio", "song");
        for (int type = 0; type < 2; type++) {
            start(type, false);
            // With no permissions granted, starting the picker launches PermissionsRequestActivity
            // for a result instead of loading.
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(PermissionsRequestActivity.class.getName(), request.intent.getComponent().getClassName());
            // The rationale flag is set only in the video round, so only that round shows the
            // rationale dialog before asking.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_VIDEO, type == 0);
            PermissionsRequestActivity asking = Robolectric.buildActivity(PermissionsRequestActivity.class, request.intent).setup().get();
            if (type == 0) {
                AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals("The storage permission is needed to list your media.",
                        ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
                // The positive button goes on to the system request, which the idle lets through.
                rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
            }
            ShadowActivity.PermissionsRequest asked = shadowOf(asking).getLastRequestedPermission();
            // Both rounds ask for READ_MEDIA_AUDIO.
            assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_MEDIA_AUDIO));
            if (type == 1)
                grant();
            // Only the first result differs between rounds; the second is 0, which equals
            // PERMISSION_GRANTED.
            asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{
                    type == 1 ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED, 0});
            assertTrue(asking.isFinishing());
            // The permission screen's result code is handed back to the picker as the answer to
            // its request.
            shadowOf(activity).receiveResult(request.intent, shadowOf(asking).getResultCode(), null);
            if (type == 0) {
                // A denial gives RESULT_CANCELED, a toast and a finishing picker.
                assertEquals(Activity.RESULT_CANCELED, shadowOf(asking).getResultCode());
                assertEquals("The storage permission was denied", ShadowToast.getTextOfLatestToast());
                assertTrue(activity.isFinishing());
            } else {
                // A grant lets the picker load its list.
                assertEquals(1, loaded());
            }
        }
    }

    @Test
    public void fastScrollHandleScrollsTheListAndHoldsOffPullToRefresh() throws IOException {
        grant();
        // Forty rows, song00 to song39, are more than fit in 800 pixels, so there is something to
        // scroll.
        for (int i = 0; i < 40; i++)
            add("external_audio", String.format("song%02d", i));
        start(1, false);
        loaded();
        laidOut();
        View scroller = page.findViewById(MediaPickerIds.FAST_SCROLLER);
        // The scroller and its first child, the handle, are laid out by hand, with the handle
        // taking the top 100 pixels.
        scroller.layout(0, 0, 40, 800);
        View handle = ((android.view.ViewGroup) scroller).getChildAt(0);
        handle.layout(0, 0, 40, 100);
        // Touching the handle switches pull-to-refresh off.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertFalse(page.findViewById(MediaPickerIds.SWIPE_REFRESH).isEnabled());
        // Dragging to y 900, past the scroller's 800-pixel bottom, takes the list to its end.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 900, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 900, 0));
        // Releasing the handle switches pull-to-refresh back on.
        assertTrue(page.findViewById(MediaPickerIds.SWIPE_REFRESH).isEnabled());
        // The end of a 40-row list is position 39.
        assertEquals(39, laidOut().findLastVisibleItemPosition());

        ((MediaSelectFragment) activity.getSupportFragmentManager().getFragments().get(0)).onSelectionEnd();
        // After onSelectionEnd, advancing the main looper by two seconds brings the list back to
        // its first row.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, laidOut().findFirstVisibleItemPosition());
    }
}
