/*
 * Mapper that ignores its input string and returns the song list that getPlayerMenus of the shared
 * offline database gives for the app context.
 */
package app.task.loader;

import app.data.OfflineDatabase;

import io.reactivex.functions.Function;

import com.android.process.player.Music;
import com.free.musicfm.music.player.base.App;

import java.util.ArrayList;

public final class FavoriteSongsLoader  implements Function<String, ArrayList<Music>> {

    public FavoriteSongsLoader() {

    }

    @Override
    public ArrayList<Music> apply(String s) throws Exception {
        return OfflineDatabase.getInstance().getPlayerMenus(App.getInstance());
    }

}
