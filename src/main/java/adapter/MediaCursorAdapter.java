package adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import res.Drawables;
import res.Layouts;

/**
 * Videos of a loader.MediaLoaderFactory cursor, as a list (mode 0) or a grid (mode 1). A tap on the
 * video icon opens the video, a tap elsewhere picks it, a long press selects it.
 */
public class MediaCursorAdapter extends SelectableCursorAdapter {

    private static final int GRID_SPAN_COUNT = 3;

    private int mode;
    private boolean loading;
    private View footerView;

    public MediaCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    /**
     * Sets the view shown when a load has finished without rows.
     */
    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (footerView != null) {
            footerView.setVisibility(!loading && getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the rows in the given recycler view as a list (mode 0) or a grid (mode 1).
     */
    public void applyLayout(RecyclerView recyclerView, int mode) {
        this.mode = mode;
        recyclerView.setLayoutManager(mode == 1
                ? new GridLayoutManager(context, GRID_SPAN_COUNT) : new LinearLayoutManager(context));
        recyclerView.setAdapter(this);
    }

    @Override
    protected int getIconResource() {
        return Drawables.DRAWABLE_VIDEO_CAMERA;
    }

    @Override
    public int getItemViewType(int position) {
        return mode;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 1 ? Layouts.ITEM_VIDEO_GRID : Layouts.ITEM_VIDEO_LIST, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        Cursor cursor = getCursorAt(position);
        if (cursor == null)
            return;
        holder.title.setText(cursor.getString(1));
        if (holder.details != null) {
            holder.details.setText(DateUtils.formatElapsedTime(cursor.getLong(2) / 1000) + " · "
                    + Formatter.formatShortFileSize(context, cursor.getLong(3)));
        }
        holder.checkMark.setVisibility(isSelected(cursor.getLong(9)) ? View.VISIBLE : View.INVISIBLE);
    }
}
