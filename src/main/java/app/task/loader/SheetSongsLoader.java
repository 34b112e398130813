/*
 * Mapper whose input is a menu id, returning the songs the offline database stores under that id.
 */
package app.task.loader;

import app.data.OfflineDatabase;

import io.reactivex.functions.Function;

import com.android.process.player.Music;
import com.free.musicfm.music.player.base.App;

import java.util.ArrayList;

public final class SheetSongsLoader implements Function<String, ArrayList<Music>> {

    @Override
    public ArrayList<Music> apply(String menuId) throws Exception {
        return OfflineDatabase.getInstance().getCollectMusics(App.getInstance(), menuId);
    }
}
