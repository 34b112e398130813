/*
 * Builds its children from a TagAdapter and rebuilds all of them whenever the adapter reports a
 * change. Each tag's click handler captures its index at build time, so positions stay correct
 * only because every change rebuilds every view.
 */
package com.free.musicfm.music.player.view.flowLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.view.flowlayout.TagAdapter;

/**
 * A FlowLayout whose children are the tag views of a TagAdapter. A tap on a tag reports its
 * position.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    public TagAdapter adapter = null;
    public OnTagClickListener onTagClickListener = null;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The adapter must not be null. The layout registers itself and then builds at once, so the
     * tags appear without waiting for a change.
     */
    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.setOnDataChangedListener(this);
        onChanged();
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    /**
     * Detaches from the adapter before dropping it, so later changes on that adapter no longer
     * rebuild this view.
     */
    public void clearTags() {
        if (adapter != null) {
            adapter.setOnDataChangedListener(null);
            adapter = null;
        }
        removeAllViews();
    }

    @Override
    public void onChanged() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View tag = adapter.getView(this, i, adapter.getItem(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so a listener set after the tags were
                    // built still receives taps.
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tag, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tag);
        }
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
