package app.player.adapter;

/**
 * Row-click callback for plain string items.
 */
public interface StringItemListener extends ItemClickListener<String> {
    void onItemClick(int position, String s);
}
