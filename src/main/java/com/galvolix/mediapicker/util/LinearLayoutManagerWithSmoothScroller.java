/*
 * Overrides only smooth scrolling: each call builds a scroller that pins the target row's top edge
 * to the list's top edge.
 */
package com.galvolix.mediapicker.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager whose smooth scroll brings the target item to the top.
 */
public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    /**
     * The one-argument super constructor gives a vertical layout that is not reversed.
     */
    public LinearLayoutManagerWithSmoothScroller(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        // The target may be off screen; startSmoothScroll stops any smooth scroll already running
        // before starting this one.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
