/*
 * Builds a horizontal bar of equally wide menu items, each made from a MenuItemConfig, and keeps
 * the highlighted item in step with a ViewPager. Clicking an item reports its index to the
 * BottomMenuChangeListener, and selecting a page highlights the item at the same index through
 * pageListener. Items are indexed in the order addItem adds them, and both paths use that index;
 * reset detaches from the pager and clears the items and both listeners.
 */
package com.free.musicfm.music.player.view.bottom_menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.music.core.common.base.view.menu.BottomMenuChangeListener;

public class BottomMenu extends LinearLayout {

    public BottomMenu(Context context) {
        super(context);
        init();
    }

    public BottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Fluent holder for one item's icon drawable id, text and color resource ids and text size; -1
     * marks an unset id, and build returns the same object.
     */
    public static class MenuItemConfig {

        public int imageResource = -1;
        public int text = -1;
        /**
         * Passed to TextView.setTextSize(float), which reads it in scaled pixels (sp).
         */
        public float textSize = 16;
        public int textColor = -1;

        public MenuItemConfig setImageResource(int imageResource) {
            this.imageResource = imageResource;
            return this;
        }

        public int getImageResource() {
            return this.imageResource;
        }

        public MenuItemConfig setText(int text) {
            this.text = text;
            return this;
        }

        public int getText() {
            return this.text;
        }

        public float getTextSize() {
            return textSize;
        }

        public MenuItemConfig setTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public MenuItemConfig setTextColor(int colorResId) {
            this.textColor = colorResId;
            return this;
        }

        public int getTextColor() {
            return this.textColor;
        }

        public MenuItemConfig build() {
            return this;
        }
    }

    public ViewPager viewPager = null;

    public BottomMenuChangeListener listener = null;

    public void setBottomMenuChangeListener(final BottomMenuChangeListener listener) {
        this.listener = listener;
    }

    public final void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(pageListener);
    }

    public void addItem(MenuItemConfig menuItemConfig) {
        MenuItem item = new MenuItem(getContext());
        item.bind(menuItemConfig);
        // Read before addView, so it equals the zero-based position the new item takes; for
        // example, the third item added gets 2.
        final int index = getChildCount();
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(index);
                }
            }
        });
        // Zero width with weight 1 makes every item share the bar's width equally.
        LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        addView(item, params);
    }

    /**
     * Every child is cast to MenuItem, so only addItem should add children; a position outside
     * 0..count-1 leaves all items unselected.
     */
    public final void selectItem(int position) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            MenuItem item = (MenuItem) getChildAt(i);
            boolean selected = (position == i);
            item.setSelectedState(selected);
        }
    }

    /**
     * Only page selection matters; scrolling and scroll-state changes are ignored.
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    /**
     * Removes the pager listener before nulling pageListener, because the pager otherwise keeps
     * calling it.
     */
    public void reset() {
        if (viewPager != null) viewPager.removeOnPageChangeListener(pageListener);
        removeAllViews();
        listener = null;
        pageListener = null;
    }
}
