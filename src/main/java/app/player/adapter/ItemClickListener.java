/*
 * Generic callback that receives a tapped row's position and its item.
 */
package app.player.adapter;

public interface ItemClickListener<T> {
    void onItemClick(int position, T item);
}
