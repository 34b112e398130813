/*
 * An ImageView whose height is always 0.45 of the width offered by its parent, whatever the height
 * spec says.
 */
package com.free.musicfm.music.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CrossImageView extends ImageView {
    public CrossImageView(Context context) {
        super(context);
    }

    public CrossImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrossImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 333 gives 149.85, cut to 149 by the int cast.
        setMeasuredDimension(size, (int) (size * 0.45f));
    }
}
