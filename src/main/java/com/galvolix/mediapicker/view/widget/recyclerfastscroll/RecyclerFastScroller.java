package com.galvolix.mediapicker.view.widget.recyclerfastscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import res.Colors;

/**
 * A handle along the side of a RecyclerView: it follows the list's scrolling, and dragging it
 * scrolls the list to the same share of its rows. It shows only while the list can scroll.
 */
public class RecyclerFastScroller extends FrameLayout {

    private final View handle;
    private RecyclerView recyclerView;
    private OnTouchListener handleTouchListener;
    private float grabOffset;

    public RecyclerFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handle = new View(context);
        handle.setBackgroundColor(ContextCompat.getColor(context, Colors.COLOR_ACCENT));
        handle.setVisibility(INVISIBLE);
        addView(handle, new LayoutParams((int) (8 * density), (int) (48 * density), Gravity.END));
        handle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (handleTouchListener != null)
                    handleTouchListener.onTouch(v, event);
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    grabOffset = event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    dragTo(handle.getY() + event.getY() - grabOffset);
                }
                return true;
            }
        });
    }

    /**
     * Gets every touch event of the handle before the scroller handles it.
     */
    public void setOnHandleTouchListener(OnTouchListener listener) {
        handleTouchListener = listener;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                int scrollable = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                handle.setVisibility(scrollable > 0 ? VISIBLE : INVISIBLE);
                if (scrollable > 0)
                    handle.setY(track() * rv.computeVerticalScrollOffset() / (float) scrollable);
            }
        });
    }

    private int track() {
        return getHeight() - handle.getHeight();
    }

    // Moves the handle's top to y and shows the row at the same share of the list on top.
    private void dragTo(float y) {
        RecyclerView.Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0 || track() <= 0)
            return;
        float share = Math.max(0f, Math.min(1f, y / track()));
        int position = Math.round(share * (adapter.getItemCount() - 1));
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        handle.setY(share * track());
    }
}
