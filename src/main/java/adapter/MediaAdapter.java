package adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import res.Drawables;
import res.Layouts;
import res.MediaPickerIds;

/**
 * Audios of a loaders.MediaLoaderFactory cursor. Each row shows the placeholder image as its icon:
 * a tap on the icon opens the audio, a tap elsewhere picks it, a long press selects it.
 */
public class MediaAdapter extends SelectableCursorAdapter<MediaAdapter.ViewHolder> {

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
    private ItemClickListener itemClickListener;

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

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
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
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(Layouts.ITEM_AUDIO, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Cursor cursor = getCursorAt(position);
        if (cursor == null)
            return;
        holder.title.setText(cursor.getString(0));
        String duration = DateUtils.formatElapsedTime(cursor.getLong(4) / 1000);
        holder.details.setText(cursor.isNull(2) ? duration : cursor.getString(2) + " · " + duration);
        holder.checkMark.setVisibility(isSelected(cursor.getLong(9)) ? View.VISIBLE : View.INVISIBLE);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView details;
        final View checkMark;

        ViewHolder(final View itemView) {
            super(itemView);
            ImageView icon = itemView.findViewById(MediaPickerIds.ID_ICON);
            title = itemView.findViewById(MediaPickerIds.ID_CAPTION);
            details = itemView.findViewById(MediaPickerIds.ID_DETAILS);
            checkMark = itemView.findViewById(MediaPickerIds.ITEM_CHECK);
            icon.setImageResource(placeholderImage);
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
                        itemClickListener.onItemSelect(itemView, getAdapterPosition());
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
