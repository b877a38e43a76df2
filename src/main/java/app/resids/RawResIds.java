package app.resids;

import com.galvolix.mediapicker.R;

/**
 * Raw resource ids, assigned from R in a static block like the other holders of this package.
 */
abstract public class RawResIds {
    final static public int sound;

    static {
        sound = R.raw.sound;
    }
}
