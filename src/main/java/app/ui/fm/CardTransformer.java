/*
 * Maps page position to scale and alpha: at -0.5 a page has 0.925 scale and 0.75 alpha, and at 1
 * or beyond it has 0.85 and 0.5.
 */
package app.ui.fm;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Shrinks and fades the side cards of the cover pager.
 */
public class CardTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(Math.abs(position), 1f);
        float scale = 1f - 0.15f * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - 0.5f * offset);
    }
}
