/*
 * An ImageView measured as a square whose side is taken from the height constraint rather than the
 * width.
 */
package com.free.musicfm.music.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class SquareVerticalImageView extends ImageView {
    public SquareVerticalImageView(Context context) {
        super(context);
    }

    public SquareVerticalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareVerticalImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both axes get the height spec, so the width is set equal to the height whatever width
        // the parent offers.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
