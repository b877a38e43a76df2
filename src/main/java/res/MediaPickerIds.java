/*
 * Each field is a blank static final filled by the single static initializer, so its value comes
 * from R when the class loads. Names that share an id hold equal ints, so a view found, or a menu
 * item compared, with either name is the same one.
 */
package res;

import com.galvolix.mediapicker.R;

/**
 * View and menu item ids of the media picker, read from R. Names that two fragments spell differently share one id.
 */
abstract public class MediaPickerIds {
    final static public int adContainer;
    final static public int pager;
    final static public int tabs;
    final static public int ID_CAPTION;
    final static public int ID_CAPTURE_BUTTON;
    final static public int ID_ICON;
    final static public int ID_PICKER_CONTAINER;
    final static public int ID_PICK_LABEL;
    final static public int ID_RECYCLER;
    final static public int RECYCLER_VIEW;
    final static public int ID_FAST_SCROLLER;
    final static public int FAST_SCROLLER;
    final static public int ID_REFRESH_LAYOUT;
    final static public int SWIPE_REFRESH;
    final static public int ID_EMPTY_VIEW;
    final static public int EMPTY_VIEW;
    final static public int ID_SEARCH_INPUT;
    final static public int SEARCH_FIELD;
    final static public int ID_FOOTER_VIEW;
    final static public int PLACEHOLDER_CONTAINER;
    final static public int ID_CHECK_MARK;
    final static public int ITEM_CHECK;
    final static public int ACTION_CONFIRM;
    final static public int ACTION_SELECT;
    final static public int ACTION_DIALOG;
    final static public int ACTION_MORE;
    final static public int action_info;
    final static public int action_select_source;
    final static public int action_view_mode;
    final static public int ID_DETAILS;
    final static public int ID_PLAYER_VIEW;

    static {
        adContainer = R.id.ad_container;
        pager = R.id.pager;
        tabs = R.id.tabs;
        ID_CAPTION = R.id.caption;
        ID_CAPTURE_BUTTON = R.id.capture_button;
        ID_ICON = R.id.icon;
        ID_PICKER_CONTAINER = R.id.picker_container;
        ID_PICK_LABEL = R.id.pick_label;
        // ID_RECYCLER and RECYCLER_VIEW both read recycler_view. The same pattern follows for the
        // fast scroller, swipe refresh, empty view and search field ids.
        ID_RECYCLER = R.id.recycler_view;
        RECYCLER_VIEW = R.id.recycler_view;
        ID_FAST_SCROLLER = R.id.fast_scroller;
        FAST_SCROLLER = R.id.fast_scroller;
        ID_REFRESH_LAYOUT = R.id.swipe_refresh;
        SWIPE_REFRESH = R.id.swipe_refresh;
        ID_EMPTY_VIEW = R.id.empty_view;
        EMPTY_VIEW = R.id.empty_view;
        ID_SEARCH_INPUT = R.id.search_field;
        SEARCH_FIELD = R.id.search_field;
        // ID_FOOTER_VIEW and PLACEHOLDER_CONTAINER look like another pair but read two different
        // ids, footer_view and placeholder_container.
        ID_FOOTER_VIEW = R.id.footer_view;
        PLACEHOLDER_CONTAINER = R.id.placeholder_container;
        // ID_CHECK_MARK and ITEM_CHECK both read check_mark.
        ID_CHECK_MARK = R.id.check_mark;
        ITEM_CHECK = R.id.check_mark;
        // ACTION_CONFIRM and ACTION_SELECT both read action_confirm, so a menu handler comparing
        // the item id with either name answers the same item.
        ACTION_CONFIRM = R.id.action_confirm;
        ACTION_SELECT = R.id.action_confirm;
        // ACTION_DIALOG reads action_more, the same id as ACTION_MORE, not an id named after a
        // dialog.
        ACTION_DIALOG = R.id.action_more;
        ACTION_MORE = R.id.action_more;
        action_info = R.id.action_info;
        action_select_source = R.id.action_select_source;
        action_view_mode = R.id.action_view_mode;
        ID_DETAILS = R.id.details;
        ID_PLAYER_VIEW = R.id.player_view;
    }
}
