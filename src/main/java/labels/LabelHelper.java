package labels;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.files.FileUriHelper;

/**
 * The label a media file is shown under: its title in the device's media library, else the
 * file's name without its extension.
 */
public abstract class LabelHelper {

    public static String resolveLabel(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String[] projection = {MediaStore.MediaColumns.TITLE};
        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Files.getContentUri("external"), projection,
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no media library to ask (or no permission): the file name tells
        }
        return FileUriHelper.getBaseName(path);
    }
}
