/*
 * Gives every RecyclerView item the same fixed left, top, right and bottom spacing, in pixels, as
 * RecyclerView applies offsets.
 */
package app.music.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    public int left = 0;
    public int top = 0;
    public int right = 0;
    public int bottom = 0;

    public SpaceItemDecoration(int left, int top, int right, int bottom) {
        super();
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The values set by super are overwritten, so each item gets exactly these offsets.
        // Neighbouring items are therefore separated by bottom plus top.
        outRect.left = this.left;
        outRect.top = this.top;
        outRect.right = this.right;
        outRect.bottom = this.bottom;
    }

}
