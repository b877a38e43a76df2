package adfree;

import com.galvolix.mediapicker.R;

/**
 * Drawable ids of the remove-ads view, read from R.
 */
abstract public class AdDrawables {
    final static public int removeAdBackground;

    static {
        removeAdBackground = R.drawable.remove_ad_background;
    }
}
