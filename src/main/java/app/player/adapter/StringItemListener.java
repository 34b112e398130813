package app.player.adapter;

/**
 * Callbacks of plain string rows: onItemSelected for a tap on the text, onItemClick for the row's
 * delete icon.
 */
public interface StringItemListener extends ItemClickListener<String> {
    void onItemClick(int position, String s);

    void onItemSelected(int position, String s);
}
