/*
 * Layout resource ids are held in static finals assigned by the static initializer. The mixed
 * naming styles do not follow the R names, so each field must be read against its assignment.
 */
package res;

import com.galvolix.mediapicker.R;

/**
 * Layout ids of the screens, tabs, widgets and dialogs, read from R.
 */
abstract public class Layouts {
    final static public int activityMediaPick;
    final static public int LAYOUT_CAPTURE;
    final static public int LAYOUT_FILE_PICK;
    final static public int FRAGMENT_MEDIA_PICK;
    final static public int LAYOUT_MEDIA_LIST;
    final static public int en_video_view;
    final static public int activityTrimmer;
    final static public int dialog_audio_converter;
    final static public int ITEM_VIDEO_LIST;
    final static public int ITEM_VIDEO_GRID;
    final static public int ITEM_AUDIO;
    final static public int ACTIVITY_VIDEO_PLAYER;

    static {
        activityMediaPick = R.layout.activity_media_pick;
        LAYOUT_CAPTURE = R.layout.capture;
        LAYOUT_FILE_PICK = R.layout.file_pick;
        // FRAGMENT_MEDIA_PICK reads R.layout.media_pick and LAYOUT_MEDIA_LIST reads
        // R.layout.media_list; neither field name matches its layout name.
        FRAGMENT_MEDIA_PICK = R.layout.media_pick;
        LAYOUT_MEDIA_LIST = R.layout.media_list;
        en_video_view = R.layout.en_video_view;
        activityTrimmer = R.layout.activity_trimmer;
        dialog_audio_converter = R.layout.dialog_audio_converter;
        // ITEM_VIDEO_LIST and ITEM_VIDEO_GRID are two distinct row layouts, and ITEM_AUDIO is a
        // third.
        ITEM_VIDEO_LIST = R.layout.item_video_list;
        ITEM_VIDEO_GRID = R.layout.item_video_grid;
        ITEM_AUDIO = R.layout.item_audio;
        ACTIVITY_VIDEO_PLAYER = R.layout.activity_video_player;
    }
}
