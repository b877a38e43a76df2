package res;

import com.galvolix.mediapicker.R;

/**
 * String array ids, read from R.
 */
abstract public class StringArrays {
    final static public int source_labels;

    static {
        source_labels = R.array.source_labels;
    }
}
