package listener;

import com.galvolix.videotrimmer.view.RangeSeekBarView;

/**
 * Told as the thumbs of a RangeSeekBarView move. Values are percentages of the duration; thumb 0
 * is the start and thumb 1 the end. The range calls come when the span between them is dragged.
 */
public interface OnRangeSeekBarListener {
    void onSeekStart(RangeSeekBarView rangeView, int thumb, float value);

    void onSeek(RangeSeekBarView rangeView, int thumb, float value);

    void onSeekStop(RangeSeekBarView rangeView, int thumb, float value);

    void onRangeSeek(RangeSeekBarView rangeView, int thumb, float minValue, float maxValue);

    void onRangeSeekStop(RangeSeekBarView rangeView, float minValue, float maxValue);
}
