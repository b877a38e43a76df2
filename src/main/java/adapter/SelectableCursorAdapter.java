package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import res.MediaPickerIds;

/**
 * RecyclerView adapter over the rows of a cursor, with a selection of rows kept by media id
 * together with each row's file path, so that the selection outlives reloads of the cursor.
 */
public abstract class SelectableCursorAdapter extends RecyclerView.Adapter<SelectableCursorAdapter.ItemViewHolder> {

    /**
     * Item events; each gets the item's view (which holds the check mark) and its position.
     */
    public interface OnItemClickListener {
        /** The item's icon was tapped: open the media. */
        void onItemClick(View view, int position);

        /** The item itself was tapped: pick it, or toggle it while selecting. */
        void onItemTap(View view, int position);

        /** The item was long pressed. */
        boolean onItemLongClick(View view, int position);
    }

    protected final Context context;
    private Cursor cursor;
    private final Map<Long, String> selection = new LinkedHashMap<>();
    private OnItemClickListener itemClickListener;

    public SelectableCursorAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * @return the drawable every row shows as its icon.
     */
    protected abstract int getIconResource();

    /**
     * Shows the rows of the given cursor. The old cursor is not closed: its loader owns it.
     */
    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    /**
     * @return the cursor moved to the given row, or null when there is no such row.
     */
    public Cursor getCursorAt(int position) {
        if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(position))
            return null;
        return cursor;
    }

    @Override
    public int getItemCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    /**
     * Selects the media id with its path, or deselects it when it is selected already.
     */
    public void toggleSelection(long id, String path) {
        if (selection.containsKey(id)) {
            selection.remove(id);
        } else {
            selection.put(id, path);
        }
    }

    public boolean isSelected(long id) {
        return selection.containsKey(id);
    }

    public int getSelectedCount() {
        return selection.size();
    }

    /**
     * @return the selected ids; removing one through this set deselects it.
     */
    public Set<Long> getSelectedIds() {
        return selection.keySet();
    }

    public String getPathById(long id) {
        return selection.get(id);
    }

    /**
     * @return the paths of the selected media, in the order they were selected.
     */
    public String[] getSelectedPaths() {
        return selection.values().toArray(new String[0]);
    }

    public void clearSelection() {
        selection.clear();
        notifyDataSetChanged();
    }

    /**
     * Redraws the check marks after the selection was changed through getSelectedIds.
     */
    public void refreshSelection() {
        notifyDataSetChanged();
    }

    /**
     * One row: a tap on its icon opens the media, a tap elsewhere picks it, a long press selects it.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView details;
        final View checkMark;

        ItemViewHolder(final View itemView) {
            super(itemView);
            ImageView icon = itemView.findViewById(MediaPickerIds.ID_ICON);
            icon.setImageResource(getIconResource());
            title = itemView.findViewById(MediaPickerIds.ID_CAPTION);
            details = itemView.findViewById(MediaPickerIds.ID_DETAILS);
            checkMark = itemView.findViewById(MediaPickerIds.ID_CHECK_MARK);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(itemView, getAdapterPosition());
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemTap(itemView, getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return itemClickListener != null
                            && itemClickListener.onItemLongClick(itemView, getAdapterPosition());
                }
            });
        }
    }
}
