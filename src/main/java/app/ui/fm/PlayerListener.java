/*
 * Callbacks a player view uses to report seek-bar releases and catalog selections.
 */
package app.ui.fm;

import app.model.Catalog;

public interface PlayerListener {

    void onSeek(int progress);

    void onItemSelected(Catalog catalog, Boolean isFirst);

}
