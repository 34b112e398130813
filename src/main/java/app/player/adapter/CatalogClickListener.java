/*
 * Adds a second callback that receives a name string to the slide click callback.
 */
package app.player.adapter;

import app.model.Slide;

public interface CatalogClickListener extends ItemClickListener<Slide> {
    void onNameClick(String name);
}
