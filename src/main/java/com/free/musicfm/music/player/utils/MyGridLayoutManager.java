/*
 * A GridLayoutManager that prints any exception from its layout pass instead of letting it
 * propagate out of the RecyclerView's layout.
 */
package com.free.musicfm.music.player.utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyGridLayoutManager extends GridLayoutManager {
    /**
     * GridLayoutManager's two-argument constructor lays the spans out vertically and not reversed.
     */
    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Any exception thrown by the layout pass is caught and printed, as in MyLinearLayoutManager.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
