/*
 * View and menu ids are gathered into static finals set in one static initializer. Several R ids
 * appear under two names, one in underscore style and one in camel case, and both names then hold
 * the same value.
 */
package res;

import com.galvolix.mediapicker.R;

/**
 * View ids of the video view, the trimmer and the audio converter dialog, read from R.
 */
abstract public class Ids {
    final static public int bottom_controls;
    final static public int play_button;
    final static public int trim_button;
    final static public int top_controls;
    final static public int current_time;
    final static public int seek_bar;
    final static public int trim_time;
    final static public int video_view;
    final static public int actionOldTrimmer;
    final static public int endMinus;
    final static public int endPlus;
    final static public int playIcon;
    final static public int rangeSeekBar;
    final static public int seekBar;
    final static public int startMinus;
    final static public int startPlus;
    final static public int textEndTime;
    final static public int textProgress;
    final static public int textStartTime;
    final static public int textTimeSelection;
    final static public int timeLineView;
    final static public int trimButton;
    final static public int trimButtonText;
    final static public int trimControls;
    final static public int videoContainer;
    final static public int videoView;
    final static public int btn_cancel;
    final static public int btn_done;
    final static public int layout_progress;
    final static public int progress_bar;
    final static public int txt_message;
    final static public int txt_percent;
    final static public int txt_status;

    static {
        bottom_controls = R.id.bottom_controls;
        play_button = R.id.play_button;
        // trim_button and trimButton both read R.id.trim_button, so changing the R name means
        // changing both assignments.
        trim_button = R.id.trim_button;
        top_controls = R.id.top_controls;
        current_time = R.id.current_time;
        // seek_bar and seekBar both read R.id.seek_bar, so either name finds the same view in
        // whichever layout is inflated.
        seek_bar = R.id.seek_bar;
        trim_time = R.id.trim_time;
        // video_view and videoView both read R.id.video_view, so code using either name matches
        // the same view.
        video_view = R.id.video_view;
        // actionOldTrimmer takes the R id action_old_trimmer; the camel-case names here do not
        // always spell the R name letter for letter.
        actionOldTrimmer = R.id.action_old_trimmer;
        endMinus = R.id.end_minus;
        endPlus = R.id.end_plus;
        // playIcon reads play_icon, which is a different id from play_button, so the two names are
        // not interchangeable.
        playIcon = R.id.play_icon;
        rangeSeekBar = R.id.range_seek_bar;
        seekBar = R.id.seek_bar;
        startMinus = R.id.start_minus;
        startPlus = R.id.start_plus;
        textEndTime = R.id.text_end_time;
        textProgress = R.id.text_progress;
        textStartTime = R.id.text_start_time;
        textTimeSelection = R.id.text_time_selection;
        timeLineView = R.id.time_line_view;
        trimButton = R.id.trim_button;
        trimButtonText = R.id.trim_button_text;
        trimControls = R.id.trim_controls;
        videoContainer = R.id.video_container;
        videoView = R.id.video_view;
        btn_cancel = R.id.btn_cancel;
        btn_done = R.id.btn_done;
        layout_progress = R.id.layout_progress;
        progress_bar = R.id.progress_bar;
        txt_message = R.id.txt_message;
        txt_percent = R.id.txt_percent;
        txt_status = R.id.txt_status;
    }
}
