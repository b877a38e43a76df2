package app.files;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File and URI helpers. Media types: 1 image, 2 audio, 3 video, 0 anything else, told by the
 * file's extension.
 */
public abstract class FileUriHelper {

    private static final List<String> IMAGES = Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
    private static final List<String> AUDIOS = Arrays.asList(
            "mp3", "wav", "m4a", "aac", "ogg", "oga", "flac", "amr", "wma", "opus", "mid", "midi");
    private static final List<String> VIDEOS = Arrays.asList(
            "mp4", "3gp", "mkv", "webm", "avi", "mov", "m4v", "flv", "wmv", "ts", "mpg", "mpeg");

    /** The extension of the file's name with its dot (".mp4"), or "" when it has none. */
    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /** The file's name without its directory and extension. */
    public static String getBaseName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static int getMediaType(String path) {
        String extension = getFileExtension(path);
        if (extension.length() < 2) {
            return 0;
        }
        extension = extension.substring(1).toLowerCase(Locale.ROOT);
        if (IMAGES.contains(extension)) {
            return 1;
        }
        if (AUDIOS.contains(extension)) {
            return 2;
        }
        return VIDEOS.contains(extension) ? 3 : 0;
    }

    /** The MIME type of the file's extension, or null when it is unknown. */
    public static String getMimeType(File file) {
        String extension = getFileExtension(file.getName());
        if (extension.length() < 2) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                extension.substring(1).toLowerCase(Locale.ROOT));
    }

    /** A content URI of the app's FileProvider for the file. */
    public static Uri getUri(File file, Context context) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** The file path behind a file or content URI, or null when it has none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return column < 0 ? null : cursor.getString(column);
            }
        } catch (RuntimeException e) {
            // a provider that refuses the query gives no path
        }
        return null;
    }

    /** An intent that lets another app hand back one openable file. */
    public static Intent createPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    public static void ensureDir(File dir) {
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    /** Deletes the file, or the directory with all it holds. */
    public static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }
}
