/*
 * Shows a searchable, swipe-refreshable list of media rows from a LoaderManager cursor loader, and
 * lets the user open an item, pick one, or build a multi-selection in a contextual action mode.
 * Every load goes through loadMedia, which first checks storage permission; it is called from
 * onActivityCreated, pull-to-refresh, search text changes, onSelectionChanged and a granted
 * permission result. The loader callbacks swap the cursor into the adapter and then drop selected
 * ids that are no longer present. The action mode, the adapter's selection and the filter text are
 * shared state: the item handlers finish the mode when the count reaches zero, and finishing it
 * clears the selection. After a selection is dispatched, the next pause and stop end the action
 * mode and empty the search field.
 */
package app.mediaselect;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvolix.easypermissionsrequest.PermissionsRequestActivity;
import com.galvolix.mediapicker.util.LinearLayoutManagerWithSmoothScroller;
import com.galvolix.mediapicker.view.activity.MediaPickActivity;
import com.galvolix.mediapicker.view.widget.recyclerfastscroll.RecyclerFastScroller;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import adapter.MediaAdapter;
import loaders.MediaLoaderFactory;
import res.Colors;
import res.Drawables;
import res.Layouts;
import res.MediaPickerIds;
import res.Menus;
import res.Strings;

public class MediaPickFragment extends MediaSelectFragment {

    RecyclerView recyclerView;
    RecyclerFastScroller fastScroller;
    SwipeRefreshLayout swipeRefresh;
    RelativeLayout emptyView;
    EditText searchField;
    ActionMode actionMode;
    MediaAdapter adapter;
    /**
     * Set by dispatchSelection. onPause and onStop both act on it but only onStop clears it, so a
     * dispatch is followed by a reset at pause and again at stop.
     */
    private boolean pendingSearchReset;

    /**
     * Contextual bar for multi-selection. onPrepareActionMode returns false, so the menu inflated
     * on creation is never changed afterwards.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getActivity().getMenuInflater().inflate(Menus.MEDIA_PICK_MENU, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The mode can be destroyed after the fragment has left its activity, when getActivity
            // would give nothing to cast.
            if (isAdded()) {
                ((MediaPickActivity) getActivity()).animateStatusBarColor();
            }
            if (adapter != null) {
                adapter.clearSelection();
            }
            // Every handler treats a null actionMode as "not selecting", so this is what lets the
            // next long click start a fresh mode.
            actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == MediaPickerIds.ACTION_SELECT) {
                // Sends every selected path at once through the varargs dispatchSelection, which
                // also arms the pending search reset.
                dispatchSelection(adapter.getSelectedPaths());
                return true;
            } else if (item.getItemId() == MediaPickerIds.ACTION_MORE) {
                showSelectionDialog();
                return true;
            }
            return false;
        }
    };

    /**
     * Trimmed search text, empty meaning no filter. It is passed to the loader as ARG_FILTER,
     * decides whether swipe refresh is enabled, and picks the pruning strategy in
     * removeMissingSelections.
     */
    private String filterText = "";
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            if (!isAdded()) {
                return;
            }
            adapter.swapCursor(null);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
            // Load results can arrive after the fragment is detached; touching its views then is
            // skipped.
            if (!isAdded()) {
                return;
            }
            emptyView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.swapCursor(cursor);
            // Pruning runs after the swap so the adapter already holds the new rows when the
            // selection is redrawn or the title updated.
            removeMissingSelections(cursor);
            adapter.setLoading(false);
            swipeRefresh.setRefreshing(false);
        }

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle args) {
            // The empty view appears only when nothing is on screen yet, while the list is hidden
            // during every load; onLoadFinished reverses both.
            if (adapter == null || adapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            recyclerView.setVisibility(View.INVISIBLE);
            adapter.setLoading(true);

            // loadMedia always supplies args, so the filter is normally the current filterText,
            // possibly empty; null only when no args are given.
            final String filter = args != null ? args.getString("ARG_FILTER") : null;
            return MediaLoaderFactory.create(getActivity(), filter, getSelectedIndex());
        }
    };

    /**
     * All three handlers read column 0 as the name, column 1 as the path and column 9 as the id of
     * the row under the cursor.
     */
    private MediaAdapter.ItemClickListener itemListener = new MediaAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Negative positions, such as RecyclerView.NO_POSITION (-1) for a row being removed,
            // are ignored.
            if (position < 0) {
                return;
            }

            Cursor cursor = adapter.getItem(position);
            if (cursor == null) {
                return;
            }
            final String path = cursor.getString(1);
            final long id = cursor.getLong(9);

            if (actionMode != null) {
                adapter.toggleSelection(id, path);
                if (view != null) {
                    boolean isSelected = adapter.isSelected(id);
                    // Only the tapped row's check mark is updated in place, instead of rebinding
                    // the list.
                    view.findViewById(MediaPickerIds.ITEM_CHECK).setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
                }
                int selectedCount = adapter.getSelectedCount();
                // Deselecting the last item finishes the mode, and onDestroyActionMode then clears
                // the selection and nulls actionMode.
                if (selectedCount == 0) {
                    actionMode.finish();
                } else {
                    actionMode.setTitle(String.valueOf(selectedCount));
                }
            } else {
                final String name = cursor.getString(0);
                // Outside selection mode a tap opens the item; the boolean result of openMedia is
                // not used here.
                openMedia(1, path, name);
            }
        }

        @Override
        public void onItemSelect(View view, int position) {
            if (position < 0) {
                return;
            }

            Cursor cursor = adapter.getItem(position);
            if (cursor == null) {
                return;
            }
            String path = cursor.getString(1);
            final long id = cursor.getLong(9);

            if (actionMode != null) {
                adapter.toggleSelection(id, path);
                if (view != null) {
                    boolean isSelected = adapter.isSelected(id);
                    view.findViewById(MediaPickerIds.ITEM_CHECK).setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
                }
                int selectedCount = adapter.getSelectedCount();
                if (selectedCount == 0) {
                    actionMode.finish();
                } else {
                    actionMode.setTitle(String.valueOf(selectedCount));
                }
            } else {
                // Outside selection mode this handler hands back the single path directly instead
                // of opening it.
                dispatchSelection(path);
            }
        }

        @Override
        public boolean onItemLongClick(View view, int position) {
            if (position < 0) {
                return false;
            }

            Cursor cursor = adapter.getItem(position);
            if (cursor == null) {
                return false;
            }

            final long id = cursor.getLong(9);
            final String path = cursor.getString(1);

            // In multi-select mode a long click toggles the row and starts the action mode on the
            // first selection. Example: long click on a row gives count 1, starts the mode, title
            // "1"; a long click on another row gives title "2"; a long click on either again gives
            // "1".
            if (isMultiSelect()) {
                adapter.toggleSelection(id, path);
                if (view != null) {
                    boolean isSelected = adapter.isSelected(id);
                    view.findViewById(MediaPickerIds.ITEM_CHECK).setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
                }
                int selectedCount = adapter.getSelectedCount();
                if (selectedCount == 0) {
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                } else {
                    if (actionMode == null) {
                        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                    }
                    actionMode.setTitle(String.valueOf(selectedCount));
                }
                return true;
            } else {
                // In single-select mode any open selection is ended before opening, and
                // openMedia's result tells the view whether the long click was consumed.
                if (actionMode != null) {
                    actionMode.finish();
                }
                final String name = cursor.getString(0);
                return openMedia(1, path, name);
            }
        }
    };

    /**
     * Returns true when access is already granted. Otherwise it starts a request with code 10 and
     * returns false so loadMedia stops; loading resumes from onActivityResult once the request
     * comes back granted.
     */
    private boolean checkStoragePermission() {
        //  check storage permission
        String rationaleTitle = getString(Strings.PERMISSION_FORMAT, getString(Strings.APP_NAME));
        String rationaleText = getString(Strings.PERMISSION_TEXT, getString(Strings.APP_NAME));
        String[] rationale = new String[]{rationaleTitle, rationaleText};

        if (!PermissionsRequestActivity.hasStoragePermission(getActivity())) {
            PermissionsRequestActivity.requestStoragePermission(this, rationale, 10);
            return false;
        }
        return true;
    }

    /**
     * Two strategies. With a filter the cursor holds only matching rows, so comparing against it
     * would drop selected items that are merely hidden; instead each selected id is kept while its
     * file still exists. Without a filter an id is kept only if column 9 of some cursor row holds
     * it. Example: selected {4, 7}, cursor ids [4, 5]: 7 is removed, the count becomes 1 and the
     * title "1".
     */
    private void removeMissingSelections(Cursor cursor) {
        if (adapter == null || adapter.getSelectedCount() == 0) {
            return;
        }
        boolean selectionCleared = false;
        if (!TextUtils.isEmpty(filterText)) {
            Set<Long> selectedIDs = adapter.getSelectedIds();
            Iterator<Long> iterator = selectedIDs.iterator();
            while (iterator.hasNext()) {
                Long itemID = iterator.next();
                String filePath = adapter.getFilePath(itemID);
                if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                    iterator.remove();
                    selectionCleared = true;
                }
            }
        } else {
            // A null or empty cursor leaves nothing that can stay selected. Finishing the mode
            // clears the selection through onDestroyActionMode; without a mode it is cleared
            // directly.
            if (cursor == null || !cursor.moveToFirst()) {
                if (actionMode != null) {
                    actionMode.finish();
                } else {
                    adapter.clearSelection();
                }
                return;
            }
            List<Long> newList = new ArrayList<>();
            do {
                final long id = cursor.getLong(9);
                newList.add(id);
            } while (cursor.moveToNext());

            Set<Long> selectedIDs = adapter.getSelectedIds();
            Iterator<Long> iterator = selectedIDs.iterator();
            while (iterator.hasNext()) {
                Long itemID = iterator.next();
                if (!newList.contains(itemID)) {
                    iterator.remove();
                    selectionCleared = true;
                }
            }
        }

        // Title and redraw are touched only when something was actually removed.
        if (selectionCleared) {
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
                // Rows that were deselected here still show their check marks until the adapter
                // redraws the selection.
                adapter.refreshSelection();
            }
        }
    }

    /**
     * A single loader id 1 is shared by every load, so a new request replaces the previous query.
     */
    private void loadMedia() {
        if (!checkStoragePermission() || getActivity() == null) {
            return;
        }

        Bundle loaderArgs = new Bundle();
        loaderArgs.putString("ARG_FILTER", filterText);

        LoaderManager loaderManager = getActivity().getSupportLoaderManager();
        final int loaderID = 1;
        // initLoader reuses an existing loader and ignores the new args, so once a loader exists
        // restartLoader is needed for a changed filter to take effect.
        if (loaderManager.getLoader(loaderID) == null) {
            loaderManager.initLoader(loaderID, loaderArgs, loaderCallbacks);
        } else {
            loaderManager.restartLoader(loaderID, loaderArgs, loaderCallbacks);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10 is the request code used in checkStoragePermission.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                loadMedia();
            } else {
                if (getActivity() == null) {
                    return;
                }
                Toast msg = Toast.makeText(
                        getActivity().getApplicationContext(),
                        getString(Strings.STORAGE_DENIED_TOAST),
                        Toast.LENGTH_SHORT);
                msg.setGravity(Gravity.CENTER, 0, 0);
                msg.show();

                // Without storage access the list cannot be filled, so after the toast the host
                // activity is closed.
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(Layouts.FRAGMENT_MEDIA_PICK, container, false);

        recyclerView = rootView.findViewById(MediaPickerIds.RECYCLER_VIEW);
        fastScroller = rootView.findViewById(MediaPickerIds.FAST_SCROLLER);
        swipeRefresh = rootView.findViewById(MediaPickerIds.SWIPE_REFRESH);
        emptyView = rootView.findViewById(MediaPickerIds.EMPTY_VIEW);
        searchField = rootView.findViewById(MediaPickerIds.SEARCH_FIELD);

        if (getActivity() != null) {
            int accentColor = ContextCompat.getColor(getActivity(), Colors.COLOR_ACCENT);
            swipeRefresh.setColorSchemeColors(accentColor);
        }
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMedia();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManagerWithSmoothScroller(getActivity().getApplicationContext());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        divider.setDrawable(ContextCompat.getDrawable(getContext(), Drawables.DIVIDER));
        recyclerView.addItemDecoration(divider);

        // Placeholder image resource from the fragment arguments, 0 when absent.
        int placeholderImage = getArguments() != null ? getArguments().getInt("ARG_PLACE_HOLDER", 0) : 0;
        // The adapter starts without a cursor; rows appear once onLoadFinished swaps one in.
        adapter = new MediaAdapter(getActivity(), null, placeholderImage);
        adapter.setPlaceholderView(rootView.findViewById(MediaPickerIds.PLACEHOLDER_CONTAINER));
        adapter.setItemClickListener(itemListener);
        recyclerView.setAdapter(adapter);

        fastScroller.setOnHandleTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swipe refresh is disabled while the fast-scroll handle is held, so dragging it
                // does not start a refresh, and comes back on release only while no filter is
                // applied. Returning false leaves the event to the scroller.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    swipeRefresh.setRefreshing(false);
                    swipeRefresh.setEnabled(false);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    swipeRefresh.setEnabled(TextUtils.isEmpty(filterText));
                }
                return false;
            }
        });
        fastScroller.attachRecyclerView(recyclerView);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, including programmatic clears. Comparing trimmed text skips
                // reloads that only change surrounding spaces, e.g. "cat" to "cat " keeps
                // filterText "cat" and does not reload.
                if (filterText.equals(s.toString().trim())) {
                    return;
                }
                filterText = s.toString().trim();
                // Pull-to-refresh is only allowed while no filter is applied.
                swipeRefresh.setEnabled(TextUtils.isEmpty(filterText));
                loadMedia();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits until the activity exists, since loadMedia needs it for the
        // permission check and the loader manager.
        loadMedia();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Ends the selection and clears the search after a dispatch; clearing the text reloads
        // through the text watcher with an empty filter.
        if (pendingSearchReset) {
            if (actionMode != null) {
                actionMode.finish();
            }
            if (searchField != null) {
                if (!TextUtils.isEmpty(searchField.getText())) {
                    searchField.setText(null);
                }
            }
        }
    }

    @Override
    public void onSelectionChanged() {
        // The loader is created with getSelectedIndex, so a reload is needed for a changed index
        // to reach the query.
        loadMedia();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (pendingSearchReset) {
            if (actionMode != null) {
                actionMode.finish();
            }
            if (searchField != null) {
                if (!TextUtils.isEmpty(searchField.getText())) {
                    searchField.setText(null);
                }
            }
            // The flag is cleared here only, after the second reset pass.
            pendingSearchReset = false;
        }
    }

    @Override
    public int getFileType() {
        // The same type value 1 is passed to openMedia by the item handlers.
        return 1;
    }

    @Override
    public boolean isMenuEnabled() {
        return true;
    }

    @Override
    public void onSelectionStart() {
        // searchField is null until onCreateView has run.
        if (searchField == null) {
            return;
        }

        if (!TextUtils.isEmpty(searchField.getText())) {
            // Clearing the text fires onTextChanged, which resets filterText, re-enables refresh
            // and reloads.
            searchField.setText(null);
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onSelectionEnd() {
        // Views are null before onCreateView; the scroll to the top runs only when the list is
        // visible and has rows.
        if (recyclerView != null && adapter != null) {
            if (recyclerView.getVisibility() == View.VISIBLE) {
                if (adapter.getItemCount() > 0) {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        }
    }

    @Override
    public void dispatchSelection(String... selection) {
        // Arms the reset so the following onPause and onStop end the action mode and clear the
        // search field.
        pendingSearchReset = true;
        super.dispatchSelection(selection);
    }
}
