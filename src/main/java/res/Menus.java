package res;

import com.galvolix.mediapicker.R;

/**
 * Menu ids, read from R. The two list fragments share one selection menu.
 */
abstract public class Menus {
    final static public int media_select;
    final static public int MENU_SELECTION;
    final static public int MEDIA_PICK_MENU;
    final static public int trimmer;

    static {
        media_select = R.menu.media_select;
        MENU_SELECTION = R.menu.selection;
        MEDIA_PICK_MENU = R.menu.selection;
        trimmer = R.menu.trimmer;
    }
}
