/*
 * A vertical, centered cell showing an icon above a label, built by bind from a MenuItemConfig;
 * its selected state is applied to both children together so selector resources can restyle them.
 */
package com.free.musicfm.music.player.view.bottom_menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MenuItem extends LinearLayout {

    public MenuItem(Context context) {
        super(context);
        init();
    }

    public MenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Appends children each time it is called, so it should run once per item; the icon and label
     * are neither focusable nor clickable, leaving clicks to this layout.
     */
    public void bind(BottomMenu.MenuItemConfig entry) {
        /** Create and place image to display **/
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(entry.getImageResource());
        imageView.setFocusable(false);
        imageView.setClickable(false);
        addView(imageView);

        /** Create and place text to display **/
        TextView textView = new TextView(getContext());
        textView.setText(entry.getText());
        // The config's color id is resolved as a ColorStateList, so a selector resource can give
        // the label a different color when selected.
        textView.setTextColor(getResources().getColorStateList(entry.getTextColor()));
        textView.setTextSize(entry.getTextSize());
        textView.setClickable(false);
        textView.setFocusable(false);

        // The 2 px top margin separates the text from the icon.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = 2;

        // The label starts selected while the icon does not, until setSelectedState sets both.
        textView.setSelected(true);
        addView(textView, params);
    }

    public void setSelectedState(boolean selected) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setSelected(selected);
        }
    }

    public final void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }
}
