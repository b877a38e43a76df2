/*
 * Drawable resource ids are held in static finals filled by the static initializer, so callers
 * refer to them through this class instead of R.
 */
package res;

import com.galvolix.mediapicker.R;

/**
 * Drawable ids of the picker, the video view and the menus, read from R.
 */
abstract public class Drawables {
    final static public int ic_play;
    final static public int ic_pause;
    final static public int DRAWABLE_MIC;
    final static public int DRAWABLE_VIDEO_CAMERA;
    final static public int DIVIDER;
    final static public int ic_view_mode_primary;
    final static public int ic_view_mode_alternate;

    static {
        ic_play = R.drawable.ic_play;
        ic_pause = R.drawable.ic_pause;
        DRAWABLE_MIC = R.drawable.ic_mic;
        DRAWABLE_VIDEO_CAMERA = R.drawable.ic_videocam;
        DIVIDER = R.drawable.divider;
        // The primary view-mode icon reads the grid drawable and the alternate one reads the list
        // drawable.
        ic_view_mode_primary = R.drawable.ic_view_grid;
        ic_view_mode_alternate = R.drawable.ic_view_list;
    }
}
