package app.files;

/**
 * Switches of the file helpers. When disabled is set, MediaUtils.notifyMediaScanner skips the
 * MediaStore insert and only asks the media scanner.
 */
public abstract class FileUriSettings {

    public static boolean disabled = false;
}
