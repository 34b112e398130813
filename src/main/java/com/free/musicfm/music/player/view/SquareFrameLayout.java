/*
 * A FrameLayout measured as a square whose side comes from the height constraint.
 */
package com.free.musicfm.music.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is passed for both axes, so the width ignores its own spec and matches
        // the height.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
