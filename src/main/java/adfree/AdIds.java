package adfree;

import com.galvolix.mediapicker.R;

/**
 * View ids of the remove-ads view, read from R.
 */
abstract public class AdIds {
    final static public int gifView;

    static {
        gifView = R.id.gifView;
    }
}
