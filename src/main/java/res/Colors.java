/*
 * Colour resource ids are held as blank static finals assigned in a static initializer. Unlike
 * constants declared with their value, they are read from R at run time and cannot serve as switch
 * case labels.
 */
package res;

import com.galvolix.mediapicker.R;

/**
 * Colour ids of the picker screens, read from R.
 */
abstract public class Colors {
    final static public int primary;
    final static public int primaryDark;
    final static public int actionMode;
    final static public int actionModeDark;
    final static public int COLOR_ACCENT;
    final static public int COLOR_REFRESH;

    static {
        primary = R.color.primary;
        primaryDark = R.color.primary_dark;
        actionMode = R.color.action_mode;
        actionModeDark = R.color.action_mode_dark;
        COLOR_ACCENT = R.color.accent;
        COLOR_REFRESH = R.color.refresh;
    }
}
