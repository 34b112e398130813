/*
 * Mapper that ignores its input string and returns the menus from getCollectMenus of the shared
 * offline database.
 */
package app.task.loader;

import app.data.OfflineDatabase;
import app.model.Slide;

import io.reactivex.functions.Function;

import com.free.musicfm.music.player.base.App;

import java.util.ArrayList;

public final class CatalogLoader implements Function<String, ArrayList<Slide>> {

    public CatalogLoader() {

    }

    @Override
    public ArrayList<Slide> apply(String s) {
        return OfflineDatabase.getInstance().getCollectMenus(App.getInstance());
    }
}
