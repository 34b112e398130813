package app.ui.callback;

import android.view.View;

/**
 * A view holder of a fragment: binds its views to the fragment's click listener and releases them.
 */
public interface FragmentContract {
    void bindViews(View rootView, View.OnClickListener listener);

    void release();
}
