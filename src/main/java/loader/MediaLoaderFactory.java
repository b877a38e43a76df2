package loader;

import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

/**
 * Cursor loaders over the device's videos in MediaStore. The columns are in the order
 * MediaListFragment and MediaCursorAdapter read them by index.
 */
public abstract class MediaLoaderFactory {

    /**
     * 0 mime type, 1 display name, 2 duration (ms), 3 size (bytes), 4 file path, 5 date added,
     * 6 width, 7 height, 8 folder name, 9 media id.
     */
    private static final String[] PROJECTION = {
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media._ID
    };

    /**
     * @param filter text the display name must contain; empty or null lists every video.
     * @param index  source chosen in the source dialog: 0 external storage, 1 internal storage.
     */
    public static CursorLoader create(Context context, String filter, int index) {
        String volume = index == 1 ? "internal" : "external";
        String selection = null;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(filter)) {
            selection = MediaStore.Video.Media.DISPLAY_NAME + " LIKE ?";
            selectionArgs = new String[]{"%" + filter + "%"};
        }
        return new CursorLoader(context, MediaStore.Video.Media.getContentUri(volume), PROJECTION,
                selection, selectionArgs, MediaStore.Video.Media.DISPLAY_NAME + " COLLATE NOCASE");
    }
}
