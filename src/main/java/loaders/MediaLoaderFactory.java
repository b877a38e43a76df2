package loaders;

import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

/**
 * Cursor loaders over the device's audios in MediaStore. The columns are in the order
 * MediaPickFragment and MediaAdapter read them by index.
 */
public abstract class MediaLoaderFactory {

    /**
     * 0 title, 1 file path, 2 artist, 3 album, 4 duration (ms), 5 size (bytes), 6 display name,
     * 7 mime type, 8 date added, 9 media id.
     */
    private static final String[] PROJECTION = {
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media._ID
    };

    /**
     * @param filter text the title must contain; empty or null lists every audio.
     * @param index  source chosen in the source dialog: 0 external storage, 1 internal storage.
     */
    public static CursorLoader create(Context context, String filter, int index) {
        String volume = index == 1 ? "internal" : "external";
        String selection = null;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(filter)) {
            selection = MediaStore.Audio.Media.TITLE + " LIKE ?";
            selectionArgs = new String[]{"%" + filter + "%"};
        }
        return new CursorLoader(context, MediaStore.Audio.Media.getContentUri(volume), PROJECTION,
                selection, selectionArgs, MediaStore.Audio.Media.TITLE + " COLLATE NOCASE");
    }
}
