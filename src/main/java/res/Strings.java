/*
 * String resource ids are held in blank static finals assigned by the static initializer and read
 * from R when the class loads. Several field names differ from the R names they read, so the
 * assignment, not the field name, tells which text a screen shows.
 */
package res;

import com.galvolix.mediapicker.R;

/**
 * String ids, read from R. Names that two fragments spell differently share one string.
 */
abstract public class Strings {
    final static public int audios;
    final static public int videos;
    final static public int files;
    final static public int record;
    final static public int STRING_CHOOSE_MEDIA;
    final static public int STRING_RECORD_AUDIO;
    final static public int STRING_RECORD_VIDEO;
    final static public int STRING_PICK_CHOOSER;
    final static public int STRING_PICK_FORMAT;
    final static public int STRING_VIDEO_TYPE;
    final static public int STRING_ALL_TYPE;
    final static public int STRING_FILE_UNAVAILABLE;
    final static public int STRING_FILE_MISSING;
    final static public int STRING_DIALOG_TITLE;
    final static public int STRING_DIALOG_MESSAGE;
    final static public int STRING_STORAGE_NAME;
    final static public int STRING_PERMISSION_FORMAT;
    final static public int PERMISSION_FORMAT;
    final static public int STRING_PERMISSION_MESSAGE;
    final static public int PERMISSION_TEXT;
    final static public int STRING_PERMISSION_DENIED;
    final static public int STORAGE_DENIED_TOAST;
    final static public int APP_NAME;
    final static public int select_source_title;
    final static public int info_title;
    final static public int info_message;
    final static public int file_type_preview;
    final static public int file_type_default;
    final static public int title_view_mode_primary;
    final static public int title_view_mode_alternate;
    final static public int no_video_title;
    final static public int no_video_message;
    final static public int no_video;
    final static public int noVideoSelected;
    final static public int file_not_found;
    final static public int CLOSE;

    static {
        audios = R.string.audios;
        videos = R.string.videos;
        files = R.string.files;
        record = R.string.record;
        STRING_CHOOSE_MEDIA = R.string.choose_media;
        STRING_RECORD_AUDIO = R.string.record_audio;
        STRING_RECORD_VIDEO = R.string.record_video;
        STRING_PICK_CHOOSER = R.string.pick_chooser;
        STRING_PICK_FORMAT = R.string.pick_format;
        STRING_VIDEO_TYPE = R.string.video_type;
        STRING_ALL_TYPE = R.string.all_type;
        // STRING_FILE_UNAVAILABLE and STRING_FILE_MISSING read two separate strings.
        STRING_FILE_UNAVAILABLE = R.string.file_unavailable;
        STRING_FILE_MISSING = R.string.file_missing;
        // The dialog title and message fields read not_audio_title and not_audio_message; the
        // field names do not say which dialog they belong to.
        STRING_DIALOG_TITLE = R.string.not_audio_title;
        STRING_DIALOG_MESSAGE = R.string.not_audio_message;
        STRING_STORAGE_NAME = R.string.storage_name;
        STRING_PERMISSION_FORMAT = R.string.permission_format;
        // PERMISSION_FORMAT reads permission_title_app, a different string from the
        // permission_format read by STRING_PERMISSION_FORMAT, so these two names do not share a
        // string.
        PERMISSION_FORMAT = R.string.permission_title_app;
        STRING_PERMISSION_MESSAGE = R.string.permission_message;
        // PERMISSION_TEXT reads permission_text_app, which is likewise a different string from the
        // permission_message read by STRING_PERMISSION_MESSAGE.
        PERMISSION_TEXT = R.string.permission_text_app;
        STRING_PERMISSION_DENIED = R.string.permission_denied;
        // STORAGE_DENIED_TOAST and STRING_PERMISSION_DENIED both read permission_denied.
        STORAGE_DENIED_TOAST = R.string.permission_denied;
        APP_NAME = R.string.app_name;
        select_source_title = R.string.select_source_title;
        info_title = R.string.info_title;
        info_message = R.string.info_message;
        // file_type_preview and file_type_default are two separate strings.
        file_type_preview = R.string.file_type_preview;
        file_type_default = R.string.file_type_default;
        title_view_mode_primary = R.string.title_view_mode_primary;
        title_view_mode_alternate = R.string.title_view_mode_alternate;
        no_video_title = R.string.no_video_title;
        no_video_message = R.string.no_video_message;
        no_video = R.string.no_video;
        // noVideoSelected reads no_video_selected, a string separate from no_video.
        noVideoSelected = R.string.no_video_selected;
        // PreviewDialog's fail toasts file_not_found, and the same dialog labels its close button
        // with CLOSE below.
        file_not_found = R.string.file_not_found;
        CLOSE = R.string.close;
    }
}
