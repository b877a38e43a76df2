package adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import res.Drawables;
import res.Layouts;

/**
 * Audios of a loaders.MediaLoaderFactory cursor. Each row shows the placeholder image as its icon:
 * a tap on the icon opens the audio, a tap elsewhere picks it, a long press selects it.
 */
public class MediaAdapter extends SelectableCursorAdapter {

    /**
     * Item events; each gets the item's view (which holds the check mark) and its position.
     */
    public interface ItemClickListener {
        /** The item's icon was tapped: open the audio. */
        void onItemClick(View view, int position);

        /** The item itself was tapped: pick it, or toggle it while selecting. */
        void onItemSelect(View view, int position);

        /** The item was long pressed. */
        boolean onItemLongClick(View view, int position);
    }

    private final int placeholderImage;
    private View placeholderView;

    /**
     * @param placeholderImage drawable shown as each row's icon; 0 shows the play icon.
     */
    public MediaAdapter(Context context, Cursor cursor, int placeholderImage) {
        super(context, cursor);
        this.placeholderImage = placeholderImage != 0 ? placeholderImage : Drawables.ic_play;
    }

    /**
     * Sets the view shown when a load has finished without rows.
     */
    public void setPlaceholderView(View placeholderView) {
        this.placeholderView = placeholderView;
    }

    /**
     * Hands the rows' events to the listener, a tap on a row as onItemSelect.
     */
    public void setItemClickListener(final ItemClickListener listener) {
        setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                listener.onItemClick(view, position);
            }

            @Override
            public void onItemTap(View view, int position) {
                listener.onItemSelect(view, position);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return listener.onItemLongClick(view, position);
            }
        });
    }

    @Override
    protected int getIconResource() {
        return placeholderImage;
    }

    public void setLoading(boolean loading) {
        if (placeholderView != null) {
            placeholderView.setVisibility(!loading && getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public Cursor getItem(int position) {
        return getCursorAt(position);
    }

    public String getFilePath(long id) {
        return getPathById(id);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(Layouts.ITEM_AUDIO, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        Cursor cursor = getCursorAt(position);
        if (cursor == null)
            return;
        holder.title.setText(cursor.getString(0));
        String duration = DateUtils.formatElapsedTime(cursor.getLong(4) / 1000);
        holder.details.setText(cursor.isNull(2) ? duration : cursor.getString(2) + " · " + duration);
        holder.checkMark.setVisibility(isSelected(cursor.getLong(9)) ? View.VISIBLE : View.INVISIBLE);
    }
}
