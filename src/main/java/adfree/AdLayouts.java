package adfree;

import com.galvolix.mediapicker.R;

/**
 * Layout ids of the remove-ads view, read from R.
 */
abstract public class AdLayouts {
    final static public int removeAdView;

    static {
        removeAdView = R.layout.remove_ad_view;
    }
}
