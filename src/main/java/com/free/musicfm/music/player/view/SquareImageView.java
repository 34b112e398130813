/*
 * An ImageView measured as a square whose side comes from the width constraint.
 */
package com.free.musicfm.music.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice makes the height ignore its own spec and equal the measured
        // width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
