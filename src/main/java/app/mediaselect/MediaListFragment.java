/*
 * Lists media from a cursor loader with search, pull-to-refresh, fast scrolling and a contextual
 * action mode for picking several files. loadMedia checks storage permission, then starts or
 * restarts loader 2 with the current search text. loaderCallbacks swaps the cursor into the
 * adapter and prunes the selection. Taps dispatch one path, long presses toggle items and open the
 * action mode, and its confirm item dispatches all selected paths. Each dispatch sets
 * pendingClear, so the next onResume closes the action mode and empties the search box. Views and
 * adapter come from onCreateView before onActivityCreated starts the first load.
 */
package app.mediaselect;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvolix.easypermissionsrequest.PermissionsRequestActivity;
import com.galvolix.mediapicker.view.activity.MediaPickActivity;
import com.galvolix.mediapicker.view.widget.recyclerfastscroll.RecyclerFastScroller;

import adapter.MediaCursorAdapter;
import adapter.SelectableCursorAdapter;
import loader.MediaLoaderFactory;
import app.log.Logger;
import res.Colors;
import res.Layouts;
import res.MediaPickerIds;
import res.Menus;
import res.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaListFragment extends MediaSelectFragment {

    /**
     * Created in onCreateView; canChangeViewMode and onSelectionEnd return early while it is null.
     */
    MediaCursorAdapter adapter;

    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    RelativeLayout emptyView;
    EditText searchInput;
    RecyclerFastScroller fastScroller;

    /**
     * Non-null while the multi-select action mode is shown, and onDestroyActionMode resets it;
     * item listeners toggle selection while it is set and open or dispatch otherwise.
     */
    ActionMode actionMode;

    /**
     * Set by dispatchSelection; onResume uses it to reset the action mode and the search text,
     * then clears it.
     */
    private boolean pendingClear;

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The empty view shows during loading only when nothing is listed yet; the list is
            // hidden either way until onLoadFinished.
            if (adapter == null || adapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            recyclerView.setVisibility(View.INVISIBLE);
            adapter.setLoading(true);
            // The filter comes from the bundle built by loadMedia; a null bundle means no filter.
            String filter = null;
            if (args != null) {
                filter = args.getString("ARG_FILTER");
            }
            // The base class's selected index is passed to the factory together with the filter.
            int index = getSelectedIndex();

            return MediaLoaderFactory.create(getActivity(), filter, index);
        }


        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

            // Results can arrive after the fragment is detached, and then the views are left
            // alone.
            if (!isAdded())
                return;

            emptyView.setVisibility(View.INVISIBLE);

            recyclerView.setVisibility(View.VISIBLE);

            adapter.swapCursor(cursor);

            // Runs after the swap and reads the same cursor to decide which selected ids survive
            // the reload.
            updateSelection(cursor);

            adapter.setLoading(false);

            Log.i("onLoadFinishedCalled", "true");
            // Stops the spinner started by a pull-to-refresh, whose listener called loadMedia.
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

            if (!isAdded())
                return;

            // Drops the adapter's reference to the cursor the loader is about to release.
            adapter.swapCursor(null);
        }
    };

    /**
     * Returns true when storage access is granted; otherwise asks for it with request code 11,
     * which onActivityResult handles, and returns false so loadMedia stops.
     */
    private boolean checkPermissions() {

        String message = null;
        // The request receives two strings, a request text and an explanation, both built around
        // the storage name.
        String requestPermissionMsgTemplate = getString(Strings.STRING_PERMISSION_FORMAT, getString(Strings.STRING_STORAGE_NAME));
        message = getString(Strings.STRING_PERMISSION_MESSAGE, getString(Strings.STRING_STORAGE_NAME));

        if (!PermissionsRequestActivity.hasStoragePermission(getActivity())) {
            PermissionsRequestActivity.requestStoragePermission(MediaListFragment.this, new String[]{requestPermissionMsgTemplate, message}, 11);
            return false;
        }
        return true;
    }

    // Drops selected items that are no longer part of the loaded media.
    private void updateSelection(Cursor cursor) {

        // With nothing selected there is nothing to prune.
        if (adapter == null || adapter.getSelectedCount() == 0)
            return;

        boolean pathExists = true;
        boolean selectionNeedsUpdate = false;

        // During a search the cursor holds only matches, so selected items outside the results are
        // kept as long as their file still exists; an id with no known path is dropped.
        if (!TextUtils.isEmpty(searchQuery)) {
            Iterator<Long> iterator = adapter.getSelectedIds().iterator();
            while (iterator.hasNext()) {

                Long id = iterator.next();
                String path = adapter.getPathById(id);
                pathExists = !TextUtils.isEmpty(path) && new File(path).exists();
                if (!pathExists) {
                    iterator.remove();
                    selectionNeedsUpdate = true;
                }

            }
        } else {

            // With no search, an empty or missing cursor drops the whole selection; finishing the
            // action mode clears the adapter through onDestroyActionMode.
            if (cursor == null || !cursor.moveToFirst()) {
                if (actionMode != null) {
                    actionMode.finish();
                } else {
                    adapter.clearSelection();
                }
                return;
            }

            // Collects column 9, the id, from every row; each selected id is then looked up in
            // this list. Example: rows with ids 3, 5 and 8 and a selection of {5, 7} leave {5}.
            List<Long> mediaIds = new ArrayList<>();
            do {
                mediaIds.add(cursor.getLong(9));
            } while (cursor.moveToNext());

            // Removal goes through the iterator so entries can be dropped while the set is walked.
            Iterator<Long> iterator = adapter.getSelectedIds().iterator();
            while (iterator.hasNext()) {
                boolean idExists = mediaIds.contains(iterator.next());
                if (!idExists) {
                    iterator.remove();
                    selectionNeedsUpdate = true;
                }
            }
        }

        // The UI is touched only when something was removed: an empty selection ends the action
        // mode, otherwise the title shows the new count and refreshSelection is called.
        if (selectionNeedsUpdate) {

            int selectedCount = adapter.getSelectedCount();

            if (selectedCount == 0) {

                if (actionMode != null) {
                    actionMode.finish();
                } else {
                    adapter.clearSelection();
                }
            } else {

                if (actionMode != null) {
                    actionMode.setTitle(String.valueOf(selectedCount));
                }

                adapter.refreshSelection();
            }
        }
    }

    /**
     * Does nothing without permission or without an activity; a granted permission result calls it
     * again. The search text travels in the bundle for onCreateLoader to read.
     */
    private void loadMedia() {

        if (!checkPermissions() || getActivity() == null)
            return;

        Bundle params = new Bundle();
        params.putString("ARG_FILTER", searchQuery);

        LoaderManager loaderManager = getActivity().getSupportLoaderManager();

        Loader<Cursor> loader = loaderManager.getLoader(2);

        // Loader 2 is started once and restarted later, so a new filter or a refresh reruns the
        // query rather than returning the existing cursor.
        if (loader == null) {
            loaderManager.initLoader(2, params, loaderCallbacks);
        } else {
            loaderManager.restartLoader(2, params, loaderCallbacks);
        }
    }

    /**
     * onItemClick and onItemTap share the toggle logic while the action mode is open; with it
     * closed, a click opens the media and a tap dispatches its path.
     */
    private SelectableCursorAdapter.OnItemClickListener itemListener = new SelectableCursorAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Cursor cursor = adapter.getCursorAt(position);
            if (cursor == null)
                return;

            int visibility = View.INVISIBLE;

            // Column 4 is read as the path and column 9 as the id, the same columns
            // updateSelection uses.
            String filePath = cursor.getString(4);
            long fileId = cursor.getLong(9);

            if (actionMode != null) {
                adapter.toggleSelection(fileId, filePath);
                // The row view can be null, and then only the adapter state changes.
                if (view != null) {
                    boolean isSelected = adapter.isSelected(fileId);
                    visibility = isSelected ? View.VISIBLE : View.INVISIBLE;
                    view.findViewById(MediaPickerIds.ID_CHECK_MARK).setVisibility(visibility);
                }
                int count = adapter.getSelectedCount();
                // Deselecting the last item closes the action mode, which also clears the
                // adapter's selection.
                if (count == 0) {
                    actionMode.finish();
                } else {
                    actionMode.setTitle(String.valueOf(count));
                }
            } else {
                String mimeType = cursor.getString(0);
                openMedia(0, filePath, mimeType);
            }
        }

        @Override
        public void onItemTap(View view, int position) {

            // Negative positions are ignored.
            if (position < 0)
                return;

            Cursor cursor = adapter.getCursorAt(position);
            if (cursor == null)
                return;

            int visibility = View.INVISIBLE;

            String filePath = cursor.getString(4);
            long fileId = cursor.getLong(9);

            if (actionMode != null) {
                adapter.toggleSelection(fileId, filePath);
                if (view != null) {
                    boolean isSelected = adapter.isSelected(fileId);
                    visibility = isSelected ? View.VISIBLE : View.INVISIBLE;
                    view.findViewById(MediaPickerIds.ID_CHECK_MARK).setVisibility(visibility);
                }
                int count = adapter.getSelectedCount();
                if (count == 0) {
                    actionMode.finish();
                } else {
                    actionMode.setTitle(String.valueOf(count));
                }
            } else {
                // Dispatches the single path, which also sets pendingClear.
                dispatchSelection(filePath);
            }
        }

        @Override
        public boolean onItemLongClick(View view, int position) {
            // Returns false for ignored positions so the event is not consumed.
            if (position < 0)
                return false;
            Cursor cursor = adapter.getCursorAt(position);
            if (cursor == null)
                return false;

            long fileId = cursor.getLong(9);
            String filePath = cursor.getString(4);
            String mimeType = cursor.getString(0);

            // In multi-select mode a long press toggles the item and starts the action mode on the
            // first selection; otherwise any action mode is closed and the media is opened, with
            // openMedia's result returned.
            if (isMultiSelect()) {
                adapter.toggleSelection(fileId, filePath);
                int count = adapter.getSelectedCount();
                if (view != null) {
                    boolean isSelected = adapter.isSelected(fileId);
                    int visibility = isSelected ? View.VISIBLE : View.INVISIBLE;
                    view.findViewById(MediaPickerIds.ID_CHECK_MARK).setVisibility(visibility);
                }
                if (count == 0) {
                    if (actionMode != null)
                        actionMode.finish();
                } else {
                    if (actionMode == null) {
                        // The cast requires the host activity to be an AppCompatActivity.
                        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                    }
                    actionMode.setTitle(String.valueOf(count));
                }
            } else {
                if (actionMode != null)
                    actionMode.finish();
                return openMedia(0, filePath, mimeType);
            }
            return true;
        }
    };

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(Menus.MENU_SELECTION, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == MediaPickerIds.ACTION_CONFIRM) {

                // Confirm sends every selected path at once; the other handled item calls
                // showSelectionDialog.
                dispatchSelection(adapter.getSelectedPaths());
                return true;
            } else if (item.getItemId() == MediaPickerIds.ACTION_DIALOG) {

                showSelectionDialog();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The host's status bar animation runs only while attached, because the cast needs
            // getActivity().
            if (isAdded()) {
                MediaPickActivity activity = (MediaPickActivity) getActivity();
                activity.animateStatusBarColor();
            }

            // Clearing here means every path that finishes the action mode also empties the
            // selection.
            if (adapter != null)
                adapter.clearSelection();
            actionMode = null;
        }
    };

    /**
     * Trimmed text of the search box, empty at first; it is compared before reloading, sent as the
     * loader filter, and decides whether pull-to-refresh is enabled.
     */
    private String searchQuery = "";

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Applies the same reset as onResume when a dispatch is still pending as the fragment is
        // destroyed.
        if (pendingClear) {
            if (actionMode != null)
                actionMode.finish();
            if (searchInput != null && !TextUtils.isEmpty(searchInput.getText())) {
                searchInput.setText(null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // After a dispatch, returning here closes the action mode and empties the search box; the
        // cleared text reaches the watcher, which reloads without a filter.
        if (pendingClear) {
            if (actionMode != null)
                actionMode.finish();
            if (searchInput != null && !TextUtils.isEmpty(searchInput.getText())) {
                searchInput.setText(null);
            }
            pendingClear = false;
        }

    }

    @Override
    public void onSelectionStart() {
        // Does nothing before the view exists.
        if (searchInput == null)
            return;

        // Clearing the text fires the watcher, which reloads the unfiltered list.
        if (!TextUtils.isEmpty(searchInput.getText())) {
            searchInput.setText(null);
        }

        if (actionMode != null)
            actionMode.finish();
    }

    @Override
    public void onSelectionEnd() {
        if (recyclerView == null || adapter == null)
            return;
        // Scrolls to the top only when the list is shown and not empty.
        if (recyclerView.getVisibility() == View.VISIBLE && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void dispatchSelection(String... filePaths) {
        // Set before handing off, so the next resume resets search and selection.
        pendingClear = true;
        super.dispatchSelection(filePaths);
    }

    @Override
    public int getFileType() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(Layouts.LAYOUT_MEDIA_LIST, container, false);

        recyclerView = view.findViewById(MediaPickerIds.ID_RECYCLER);
        fastScroller = view.findViewById(MediaPickerIds.ID_FAST_SCROLLER);
        refreshLayout = view.findViewById(MediaPickerIds.ID_REFRESH_LAYOUT);
        emptyView = view.findViewById(MediaPickerIds.ID_EMPTY_VIEW);
        searchInput = view.findViewById(MediaPickerIds.ID_SEARCH_INPUT);

        // The adapter starts with no cursor; the loader supplies one later.
        adapter = new MediaCursorAdapter(getActivity(), null);
        adapter.setFooterView(view.findViewById(MediaPickerIds.ID_FOOTER_VIEW));
        adapter.setItemClickListener(itemListener);

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), Colors.COLOR_REFRESH));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMedia();
            }
        });
        recyclerView.setHasFixedSize(true);
        // Applies layout mode 0 now that the adapter exists; the return value is ignored.
        canChangeViewMode(0);
        fastScroller.setOnHandleTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Pull-to-refresh is disabled while the fast-scroll handle is held, so the drag
                // cannot trigger a refresh. It is re-enabled on release while the query is empty.
                // Returning false leaves the touch to the scroller.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setEnabled(false);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    refreshLayout.setEnabled(TextUtils.isEmpty(searchQuery));
                }
                return false;
            }
        });
        fastScroller.attachRecyclerView(recyclerView);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Edits that only add or remove surrounding spaces compare equal after trimming
                // and skip the reload. Example: going from cat to cat followed by a space keeps
                // the query unchanged.
                if (searchQuery.equals(s.toString().trim()))
                    return;

                searchQuery = s.toString().trim();
                // Pull-to-refresh is available only while no query is set.
                refreshLayout.setEnabled(TextUtils.isEmpty(searchQuery));
                loadMedia();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load runs here because loadMedia needs the activity for the permission check
        // and the loader manager.
        loadMedia();
        // Turns on multi-select, so long presses start the action mode.
        setMultiSelect(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the permission request code is handled: a grant reloads, and any other result shows
        // a toast and finishes the host activity.
        if (requestCode == 11) {
            Logger.log("MediaPicker", "Grant Permission Result: " + resultCode);
            if (resultCode == Activity.RESULT_OK) {
                loadMedia();
            } else {

                if (getActivity() == null)
                    return;

                Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(Strings.STRING_PERMISSION_DENIED), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                getActivity().finish();
            }
        }
    }

    @Override
    public boolean isMenuEnabled() {
        return true;
    }

    @Override
    public boolean canChangeViewMode(int mode) {
        // Switching is refused while the adapter is missing or loading; the return value tells the
        // caller whether the mode was applied.
        if (adapter == null || adapter.isLoading())
            return false;
        adapter.applyLayout(recyclerView, mode);
        return true;
    }

    @Override
    public void onSelectionChanged() {
        // Any selection change reported by the base class reloads the list with the current
        // filter.
        loadMedia();
    }
}
