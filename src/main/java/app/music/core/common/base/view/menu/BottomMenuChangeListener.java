/*
 * A single callback that reports the position of a clicked item as an int.
 */
package app.music.core.common.base.view.menu;

public interface BottomMenuChangeListener {
    void onItemClick(int position);
}
