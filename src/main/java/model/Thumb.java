package model;

/**
 * One thumb of a RangeSeekBarView: its value in percent of the duration and its width in pixels.
 */
public class Thumb {
    private final int width;
    private float value;

    public Thumb(int width) {
        this.width = width;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public int getWidth() {
        return width;
    }
}
