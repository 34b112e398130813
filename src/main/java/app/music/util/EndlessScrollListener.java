/*
 * A scroll listener for a RecyclerView with a LinearLayoutManager. It calls onLoadMore on a
 * downward scroll once the last item is in view, depending on the loadMoreEnabled flag.
 */
package app.music.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public boolean loadMoreEnabled;

    public EndlessScrollListener() {
        this.loadMoreEnabled = true;
    }

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
        super.onScrolled(rv, dx, dy);

        int visibleItemCount = rv.getChildCount();
        int totalItemCount = rv.getLayoutManager().getItemCount();
        // The cast requires a LinearLayoutManager; any other layout manager throws
        // ClassCastException here.
        int pastVisibleItems = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();

        if (!loadMoreEnabled) {
            // The end counts as reached when the first visible position plus the visible count
            // covers every item. For example, 20 items with first visible position 15 and 5
            // visible gives 20 <= 20.
            if (totalItemCount <= (pastVisibleItems + visibleItemCount)) {
                if (dy > 0) {
                    onLoadMore();
                }
            }
        }
    }

    public abstract void onLoadMore();

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public boolean isLoadMoreEnabled() {
        return this.loadMoreEnabled;
    }

}
