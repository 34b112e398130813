/*
 * Mapper that ignores its input string and returns the songs found by MusicScanner.scanMusic with
 * the app context.
 */
package app.task.loader;

import app.music.util.MusicScanner;

import io.reactivex.functions.Function;

import com.android.process.player.Music;
import com.free.musicfm.music.player.base.App;

import java.util.ArrayList;

public final class LocalSongsLoader implements Function<String, ArrayList<Music>> {

    public LocalSongsLoader() {

    }

    @Override
    public ArrayList<Music> apply(String s) throws Exception {
        return MusicScanner.scanMusic(App.getInstance());
    }
}
