package res;

import com.galvolix.mediapicker.R;

/**
 * Style ids, read from R.
 */
abstract public class Styles {
    final static public int converter_dialog;

    static {
        converter_dialog = R.style.ConverterDialog;
    }
}
