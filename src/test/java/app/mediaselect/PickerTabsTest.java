/*
 * Robolectric tests of the picker's other tabs and its toolbar menu. The files tab asks another
 * app for content through a chooser, the record tab launches a capture app, and the source, info
 * and view-mode items act on the current page. start() records each controller so tearDown
 * destroys every activity, and idles the main looper so the page is built. tapAndAnswer clicks a
 * page button, checks the chooser that was started for a result and its request code, and feeds
 * back an answer; resultPath then reads what the picker returned.
 */
package app.mediaselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.resids.KeywordIdsFull;
import com.galvolix.mediapicker.MediaPickActivityTest;
import com.galvolix.mediapicker.view.activity.MediaPickActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import res.Drawables;
import res.MediaPickerIds;

@RunWith(RobolectricTestRunner.class)
public class PickerTabsTest {

    /** The host's side of a content URI: its one row's _data is the URI's path. */
    public static class HostFiles extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A page that refuses every view mode. */
    public static class FixedModeFragment extends MediaSelectFragment {
        @Override public boolean isMenuEnabled() { return true; }
        @Override public boolean canChangeViewMode(int mode) { return false; }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every activity started in a test, so tearDown can destroy each of them.
     */
    private final List<ActivityController<MediaPickActivity>> started = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<MediaPickActivity> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    private MediaPickActivity start(int type, boolean multi) {
        ActivityController<MediaPickActivity> controller = Robolectric.buildActivity(MediaPickActivity.class,
                MediaPickActivity.createIntent(context, type, 0, null, null, multi)).setup();
        started.add(controller);
        // Lets work posted during setup run before the test reads views or menus.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static void installHandler(String action) {
        // Used by the record tests, which call it before start().
        MediaPickActivityTest.installHandler(action);
        MediaPickActivityTest.setCamera(true);
    }

    private File file(String name) throws IOException {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes one byte so the file is not empty; every file made here has the same content,
            // so only the names differ.
            out.write(1);
        }
        return file;
    }

    /** Taps the page's button, checks the request that goes out and answers it. */
    private static Intent tapAndAnswer(MediaPickActivity activity, int buttonId, int requestCode,
            int resultCode, Uri answer) {
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(buttonId).performClick();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // Only the low 16 bits are compared, because a request started from a fragment can carry
        // extra bits above them.
        assertEquals(requestCode, request.requestCode & 0xffff);
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        // A null answer delivers the result with no intent at all.
        shadow.receiveResult(request.intent, resultCode, answer == null ? null : new Intent().setData(answer));
        ShadowLooper.idleMainLooper();
        // Returns the intent wrapped inside the chooser, which the tests check for action and
        // type.
        return request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String resultPath(Activity activity) {
        // Null unless the picker finished with RESULT_OK.
        if (shadowOf(activity).getResultCode() != Activity.RESULT_OK) return null;
        return shadowOf(activity).getResultIntent().getData().toString();
    }

    @Test
    public void filesTabPicksVideosAndDispatchesTheReturnedPath() throws IOException {
        // Only this test registers host.files, so other tests' content URIs find no provider.
        Robolectric.setupContentProvider(HostFiles.class, "host.files");
        String path = file("clip.mp4").getPath();
        MediaPickActivity activity = start(0, false);
        TextView label = activity.findViewById(MediaPickerIds.ID_PICK_LABEL);
        assertEquals("Tap to pick a video from another app", label.getText().toString());

        // The answer is a content URI whose path is the file's path, which HostFiles turns back
        // into that path.
        Intent pick = tapAndAnswer(activity, MediaPickerIds.ID_PICKER_CONTAINER, 100, Activity.RESULT_OK,
                Uri.parse("content://host.files" + path));
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        // The picker returns the resolved file path, not the content URI.
        assertEquals(path, resultPath(activity));
    }

    @Test
    public void filesTabToastsAUriWithNoPathAndAMissingFile() {
        MediaPickActivity activity = start(0, false);
        // No provider serves "nobody", so the path cannot be read.
        tapAndAnswer(activity, MediaPickerIds.ID_PICKER_CONTAINER, 100, Activity.RESULT_OK,
                Uri.parse("content://nobody/clip.mp4"));
        assertEquals("The file's path could not be read", ShadowToast.getTextOfLatestToast());

        // A file URI for a file that was never created.
        tapAndAnswer(activity, MediaPickerIds.ID_PICKER_CONTAINER, 100, Activity.RESULT_OK,
                Uri.fromFile(new File(context.getFilesDir(), "gone.mp4")));
        assertEquals("The file does not exist", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A null answer is treated as a plain cancel: no toast, and the picker stays open.
        tapAndAnswer(activity, MediaPickerIds.ID_PICKER_CONTAINER, 100, Activity.RESULT_OK, null);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void filesTabForAudiosRefusesAFileThatIsNoAudio() throws IOException {
        MediaPickActivity activity = start(1, false);
        Intent pick = tapAndAnswer(activity, MediaPickerIds.ID_PICKER_CONTAINER, 100, Activity.RESULT_OK,
                Uri.fromFile(file("clip.mp4")));
        // The audio files tab asks for any type rather than audio only.
        assertEquals("*/*", pick.getType());
        // clip.mp4 and song.mp3 hold the same byte, so the refusal depends on the name, not the
        // content.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("The file you picked holds no audio. Please pick an audio file.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(resultPath(activity));

        String song = file("song.mp3").getPath();
        tapAndAnswer(activity, MediaPickerIds.ID_PICKER_CONTAINER, 100, Activity.RESULT_OK, Uri.fromFile(new File(song)));
        assertEquals(song, resultPath(activity));
    }

    @Test
    public void recordTabCapturesAVideoAndDispatchesItsPath() {
        installHandler(MediaStore.ACTION_VIDEO_CAPTURE);
        MediaPickActivity activity = start(0, false);
        assertEquals("Tap to record a video",
                ((TextView) activity.findViewById(MediaPickerIds.ID_CAPTION)).getText().toString());

        // Request code 120 launches video capture; a cancelled capture leaves the picker open.
        Intent capture = tapAndAnswer(activity, MediaPickerIds.ID_CAPTURE_BUTTON, 120, Activity.RESULT_CANCELED, null);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        assertFalse(activity.isFinishing());

        tapAndAnswer(activity, MediaPickerIds.ID_CAPTURE_BUTTON, 120, Activity.RESULT_OK, Uri.parse("file:///dcim/rec.mp4"));
        // A file URI answer is returned as its path.
        assertEquals("/dcim/rec.mp4", resultPath(activity));
    }

    @Test
    public void recordTabForAudiosUsesTheSoundRecorder() {
        installHandler(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        MediaPickActivity activity = start(1, false);
        // Audio recording uses request code 121.
        Intent capture = tapAndAnswer(activity, MediaPickerIds.ID_CAPTURE_BUTTON, 121, Activity.RESULT_OK,
                Uri.parse("file:///sounds/rec.m4a"));
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, capture.getAction());
        assertEquals("/sounds/rec.m4a", resultPath(activity));
    }

    private static Menu toolbarMenu(MediaPickActivity activity) {
        // Idles first so pending menu work has run before the toolbar's menu is read.
        ShadowLooper.idleMainLooper();
        return ((Toolbar) activity.findViewById(KeywordIdsFull.toolbar)).getMenu();
    }

    private static void select(MediaPickActivity activity, MenuItem item) {
        // Goes through onMenuItemSelected, the same path an options-menu tap takes, then idles so
        // the dialog or change it starts is in place.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void selectSourceShowsTheSourcesAndKeepsTheChoice() {
        MediaPickActivity activity = start(0, true);
        MenuItem item = toolbarMenu(activity).findItem(MediaPickerIds.action_select_source);
        select(activity, item);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // There are two sources, with "Internal storage" at index 1; the first one is checked by
        // default.
        assertEquals(2, list.getCount());
        assertEquals("Internal storage", list.getItemAtPosition(1));
        assertEquals(0, list.getCheckedItemPosition());

        shadowOf(list).performItemClick(1);
        ShadowLooper.idleMainLooper();
        // The choice is stored as page 0's selected index.
        assertEquals(1, MediaPickActivityTest.page(activity, 0).getSelectedIndex());
        select(activity, item);
        // A reopened dialog checks the stored choice.
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
    }

    private static String infoMessage(MediaPickActivity activity) {
        select(activity, toolbarMenu(activity).findItem(MediaPickerIds.action_info));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void infoTellsHowTheFragmentsFileTypeOpens() {
        // The info item is hidden on a single-pick page.
        assertFalse(toolbarMenu(start(0, false)).findItem(MediaPickerIds.action_info).isVisible());
        // The info text ends differently by type: videos play, audios preview.
        assertTrue(infoMessage(start(0, true)).endsWith("icon to play it."));
        assertTrue(infoMessage(start(1, true)).endsWith("icon to preview it."));
    }

    @Test
    public void viewModeTogglesOnlyWhenThePageAllowsIt() {
        MediaPickActivity activity = start(0, true);
        MenuItem item = toolbarMenu(activity).findItem(MediaPickerIds.action_view_mode);
        assertTrue(item.isVisible());
        assertEquals("Grid view", item.getTitle().toString());
        select(activity, item);
        // Each toggle flips the title and switches to the alternate icon.
        assertEquals("List view", item.getTitle().toString());
        assertEquals(Drawables.ic_view_mode_alternate, shadowOf(item.getIcon()).getCreatedFromResId());
        select(activity, item);
        assertEquals("Grid view", item.getTitle().toString());

        FixedModeFragment fixed = new FixedModeFragment();
        // Added without a container, and commitNow attaches it before the next line.
        activity.getSupportFragmentManager().beginTransaction().add(fixed, "fixed").commitNow();
        // With every mode refused the fragment does not handle the item, and the title and primary
        // icon stay as they were.
        assertFalse(fixed.onOptionsItemSelected(item));
        assertEquals("Grid view", item.getTitle().toString());
        assertEquals(Drawables.ic_view_mode_primary, shadowOf(item.getIcon()).getCreatedFromResId());
    }
}
