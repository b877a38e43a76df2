package adfree;

import com.galvolix.mediapicker.R;

/**
 * The remove-ads view's attributes (declare-styleable RemoveAdView) and their indexes, read from R.
 */
abstract public class AdStyleables {
    final static public int[] removeAdView;
    final static public int inAnimation;
    final static public int outAnimation;

    static {
        removeAdView = R.styleable.RemoveAdView;
        inAnimation = R.styleable.RemoveAdView_inAnimation;
        outAnimation = R.styleable.RemoveAdView_outAnimation;
    }
}
