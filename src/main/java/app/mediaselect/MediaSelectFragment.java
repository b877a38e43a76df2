package app.mediaselect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.galvolix.videoplayer.player.VideoPlayer;

import res.Drawables;
import res.MediaPickerIds;
import res.Menus;
import res.StringArrays;
import res.Strings;

import preview.PreviewDialog;

/**
 * base fragment class for selecting media.
 */
public abstract class MediaSelectFragment extends Fragment {

    /**
     * define interface for callbacks to receive media selected.
     */
    public interface OnMediaSelectListener {
        /**
         * A single path, or several when multi select is used.
         */
        void onFilesSelected(String... path);
    }

    /**
     * controls visibility of the view mode menu item.
     */
    private boolean multiSelectEnabled = false;

    /**
     * view mode toggled from the menu, either 0 or 1.
     */
    private int viewMode = 0;

    private OnMediaSelectListener listener;
    private int selectedIndex;

    /**
     * determine whether menu items and action bar override
     * of each fragment is enabled or not.
     * @return true if menu items will be added, false otherwise.
     */
    public abstract boolean isMenuEnabled();

    /**
     * called when view mode is changing, descendant can override this
     * method to set allowed view mode.
     * @param mode new view mode.
     * @return true if change is allowed, false otherwise.
     */
    public boolean canChangeViewMode(int mode) {
        return true;
    }


    /**
     * get index chosen in the selection dialog.
     * @return selected index.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * get file type that this fragment holds.
     * @return type indentifier.
     */
    public int getFileType() {
        return -1;
    }

    /**
     * The host context must implement OnMediaSelectListener, otherwise attaching throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (OnMediaSelectListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnMediaClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(isMenuEnabled());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(Menus.media_select, menu);

        // The info item is visible only when the ARG_MULTI_SELECT argument is true.
        menu.findItem(MediaPickerIds.action_info)
                .setVisible(isMultiSelect());

        if (menu.findItem(MediaPickerIds.action_view_mode) != null) {
            menu.findItem(MediaPickerIds.action_view_mode).setTitle(getString(viewMode == 0 ?
                    Strings.title_view_mode_primary : Strings.title_view_mode_alternate));
            menu.findItem(MediaPickerIds.action_view_mode).setIcon(viewMode == 0
                    ? Drawables.ic_view_mode_primary : Drawables.ic_view_mode_alternate);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MediaPickerIds.action_select_source) {
            showSelectionDialog();
            return true;
        } else if (item.getItemId() == MediaPickerIds.action_info) {
            return showInfoDialog();
        } else if (item.getItemId() == MediaPickerIds.action_view_mode) {
            // Toggles between 0 and 1. If the descendant refuses, the mode and the item's title
            // and icon stay as they were, and false is returned.
            int newViewMode = viewMode == 0 ? 1 : 0;
            boolean canChange = canChangeViewMode(newViewMode);
            if (canChange) {
                viewMode = newViewMode;
                item.setTitle(getString(viewMode == 0 ?
                        Strings.title_view_mode_primary : Strings.title_view_mode_alternate));
                item.setIcon(viewMode == 0
                        ? Drawables.ic_view_mode_primary : Drawables.ic_view_mode_alternate);
            }
            return canChange;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * when menu is ready, set view mode item visibility according to
     * multiSelectEnabled flag.
     * @param menu menu to be prepared
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(MediaPickerIds.action_view_mode).setVisible(multiSelectEnabled);


        // Keeps the title and icon in step with viewMode every time the menu is prepared.
        if (menu.findItem(MediaPickerIds.action_view_mode) != null) {
            menu.findItem(MediaPickerIds.action_view_mode).setTitle(getString(viewMode == 0 ?
                    Strings.title_view_mode_primary : Strings.title_view_mode_alternate));
            menu.findItem(MediaPickerIds.action_view_mode).setIcon(viewMode == 0
                    ? Drawables.ic_view_mode_primary : Drawables.ic_view_mode_alternate);
        }
    }

    /**
     * called after an entry is picked in the selection dialog, to notify
     * descendants of the change.
     */
    public void onSelectionChanged() { }

    /**
     * set multi select flag and refresh the options menu.
     * @param multiSelect new flag value.
     */
    public void setMultiSelect(boolean multiSelect) {
        // The menu is rebuilt only on an actual change, and only when getActivity() is non-null.
        if (multiSelectEnabled != multiSelect) {
            multiSelectEnabled = multiSelect;
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    /**
     * show single choice dialog for picking the selected index.
     */
    public void showSelectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The current selectedIndex is pre-checked in the list.
        builder.setSingleChoiceItems(getResources().getStringArray(StringArrays.source_labels),
                selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The index is stored before onSelectionChanged() runs, so overrides already see
                // the new value.
                selectedIndex = which;
                onSelectionChanged();
            }
        }).setTitle(Strings.select_source_title).setCancelable(true);
        builder.create().show();
    }

    /**
     * called when selection start, can be overriden in descendants.
     */
    public void onSelectionStart() {
    }

    /**
     * called when selection end, can be overriden in descendants.
     */
    public void onSelectionEnd() {
    }

    /**
     * open media path according to its type.
     * @param mediaType 0 opens the video player, 1 the preview dialog.
     * @param itemId media path.
     * @param title title of media.
     * @return true if media was opened, false otherwise.
     */
    boolean openMedia(int mediaType, String itemId, String title) {
        switch (mediaType) {
            case 1:
                // Type 1 requires the host to be an AppCompatActivity because of this cast.
                PreviewDialog.show((AppCompatActivity) getActivity(), itemId, false);
                return true;
            case 0:
                VideoPlayer.play(getActivity(), itemId, title, false);
                return true;
            default:
                return false;
        }
    }

    /**
     * show info dialog.
     */
    private boolean showInfoDialog() {
        // Returns false without a dialog when getActivity() is null.
        if (getActivity() == null) {
            return false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Dialog dialog = builder.setTitle(Strings.info_title)
                .setMessage(getString(Strings.info_message, getString(getFileType() == 1 ?
                        Strings.file_type_preview : Strings.file_type_default)))
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
        // When the activity is finishing, the dialog is built but not shown. The item still counts
        // as handled.
        if (getActivity().isFinishing()) {
            return true;
        }
        dialog.show();
        return true;
    }

    /**
     * send the media files selection back to caller.
     * @param path selected media path(s), if this is an array, then multi select is
     *             specified by user.
     */
    public void dispatchSelection(String... path) {
        // With no listener attached, the selection is dropped silently.
        if (listener != null) {
            listener.onFilesSelected(path);
        }
    }

    /**
     * check if multi select mode is on.
     * @return true if multi select is enabled, false otherwise.
     */
    public boolean isMultiSelect() {
        Bundle args = getArguments();
        // Missing arguments mean single select.
        return args != null && args.getBoolean("ARG_MULTI_SELECT", false);
    }

}
