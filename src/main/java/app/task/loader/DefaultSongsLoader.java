/*
 * Mapper that ignores its input and returns the songs stored under the fixed menu id that
 * FmFragment's onAddToDefault also writes to.
 */
package app.task.loader;

import app.data.OfflineDatabase;

import io.reactivex.functions.Function;

import com.android.process.player.Music;
import com.free.musicfm.music.player.base.App;

import java.util.ArrayList;

public final class DefaultSongsLoader implements Function<String, ArrayList<Music>> {

    @Override
    public ArrayList<Music> apply(String s) throws Exception {
        return OfflineDatabase.getInstance().getCollectMusics(App.getInstance(), "0000000000000000");
    }
}
