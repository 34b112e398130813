/*
 * Tests lyrics on the player screen against the test API server. play copies one song's fields
 * from the server's JSON into a Music, makes it a one-song playlist and starts it. It then opens
 * PlayerActivity and taps its container to swap the cover view for the lyrics view. The first test
 * deletes the cached .lrc file to force a fetch and steps playback through two lyric lines. It
 * then stops the server to show that the lyrics now come from the cache.
 */
package com.free.musicfm.music.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.music.player.PlayerManager;
import app.network.ApiServer;

import com.android.process.player.Music;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** Lyrics on the player screen: fetched from the song's LRC URL once, then cached. */
@RunWith(RobolectricTestRunner.class)
public class LyricsTest {
    private PlayerActivity player;

    @ClassRule public static final ApiServer SERVER = new ApiServer();

    @After
    public void tearDown() {
        // Pauses the shared player so that playback from one test does not run on into the next.
        PlayerManager.getInstance().pause();
    }

    /** Plays the server's song with this id and opens the player with the lyrics shown. */
    private TextView play(String id) throws Exception {
        Host.startServices();
        Music music = new Music();
        org.json.JSONArray songs = ApiServer.data().getJSONArray("songs");
        // If no song has the id, the Music keeps its default fields.
        for (int i = 0; i < songs.length(); i++) {
            JSONObject s = songs.getJSONObject(i);
            if (s.getString("id").equals(id)) {
                music.id = id;
                music.title = s.getString("title");
                // The JSON names differ from Music's fields: author fills artist and pic fills
                // cover.
                music.artist = s.getString("author");
                music.cover = s.getString("pic");
                music.url = s.getString("url");
                music.lrc = s.getString("lrc");
            }
        }
        PlayerManager.getInstance().setPlaylist(Collections.singletonList(music), true);
        PlayerManager.getInstance().playAt(0);
        Host.idle();
        return showLyrics();
    }

    private TextView showLyrics() {
        player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        // Tapping the container switches from the cover to the lyrics view; the first test checks
        // that playView is hidden afterwards.
        player.findViewById(R.id.playerContainer).performClick();
        Host.idle();
        return player.findViewById(R.id.lrcView);
    }

    @Test
    public void lyricsFetchedOnceFollowProgressThenComeFromCache() throws Exception {
        File cached = new File(Environment.getExternalStorageDirectory(), "offline/lrc/s1.lrc");
        // Deleting the cached file makes the screen fetch from the lrc URL instead of reading the
        // cache.
        cached.delete();
        TextView lrc = play("s1");
        assertEquals(View.VISIBLE, lrc.getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.playView).getVisibility());
        String loading = RuntimeEnvironment.getApplication().getString(R.string.lrc_label_loading);
        // Waits until the loading label is replaced, which means the fetch has finished.
        assertTrue(Host.waitFor(() -> !loading.contentEquals(lrc.getText())));
        assertTrue(cached.exists());
        // the server's lines are 5 s apart: seek to 1 s, then let playback move on
        SeekBar bar = player.findViewById(R.id.seekBar);
        bar.setProgress(1000);
        // setProgress alone does not seek; calling the listener's onStopTrackingTouch does, as a
        // finished drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("Midnight Rain", lrc.getText().toString());
        // At 1 s the line starting at 0 s is shown; 5 s later, at 6 s, the line due at 5 s has
        // replaced it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("by Aria Lane", lrc.getText().toString());
        // the cover came from the server too
        ImageView cover = player.findViewById(R.id.cover);
        // Waits for a cover other than the ic_place placeholder.
        assertTrue(Host.waitFor(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.mipmap.ic_place));

        ApiServer.stop();
        TextView again = showLyrics();
        // With the server stopped, the lyrics can only come from the cache; any of the song's
        // lines is accepted because the playback position is not pinned here.
        assertTrue(again.getText().toString(), Arrays.asList("Midnight Rain", "by Aria Lane", "la la la",
                "Midnight again").contains(again.getText().toString()));
        // Restarted so that later tests find the server running.
        ApiServer.start();
    }

    @Test
    public void songWithoutLrcUrlShowsNoLyricsLabel() throws Exception {
        TextView lrc = play("s4");
        // s4 has no lrc URL, so the plain lrc_label shows instead of the loading label.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lrc_label), lrc.getText().toString());
    }
}
