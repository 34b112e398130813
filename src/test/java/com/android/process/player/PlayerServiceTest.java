/*
 * Checks the player core through PlayerManager, with a PlaybackRecorder listening on the event
 * bus. It covers event order, progress, the next and previous rules, single and random modes, and
 * skipping a song the media player cannot prepare. Looper time only moves when a test calls
 * advance or idles, so progress and track ends happen only then.
 */
package com.android.process.player;

import static com.android.process.player.PlaybackRecorder.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.music.player.PlayerManager;

import com.free.musicfm.music.player.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    private final PlaybackRecorder rec = new PlaybackRecorder();
    private final PlayerManager pm = PlayerManager.getInstance();

    @After
    public void tearDown() {
        rec.stop();
    }

    private static void advance(int seconds) {
        // Runs the main looper forward by that many seconds of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void playlistPlaysAndTrackStateProgressReachListenersInOrder() {
        rec.start(3);
        // Starting emits exactly the song change followed by the playing state.
        assertEquals(list("Song 0", "_music_playing_"), rec.take());
        assertEquals("_music_playing_", rec.state());
        advance(3);
        // Listeners get (duration, position): the position within the 180 s track.
        assertEquals(180000, rec.duration);
        assertTrue(rec.position >= 2000 && rec.position <= 3000);
        // At the end of a track the next one plays.
        advance(178);
        assertEquals("Song 1", rec.current());
    }

    @Test
    public void nextPreviousPausePlayAndSeek() {
        rec.start(3);
        pm.playNext();
        Host.idle();
        assertEquals("Song 1", rec.current());
        // From Song 1, two more nexts go to Song 2 and then wrap to Song 0.
        pm.playNext();
        pm.playNext();
        Host.idle();
        assertEquals("Song 0", rec.current()); // cycle wraps
        pm.playPrevious();
        Host.idle();
        assertEquals("Song 0", rec.current()); // and stops at the first song going back
        rec.take();
        pm.pause();
        // Pause and play each emit one state event and nothing else.
        assertEquals(list("_music_paused_"), rec.take());
        pm.play();
        assertEquals(list("_music_playing_"), rec.take());
        pm.seekTo(90000); // the in-track seek
        advance(1);
        // One second after a seek to 90 s, the position is at least 90 s and under 92 s, still
        // within the same song.
        assertTrue(rec.position >= 90000 && rec.position < 92000);
        assertEquals("Song 0", rec.current());
    }

    @Test
    public void singleAndRandomModes() {
        rec.start(3);
        pm.setPlayMode("_play_mode_single_");
        // In single mode, next repeats the current song.
        pm.playNext();
        Host.idle();
        assertEquals("Song 0", rec.current());
        pm.setPlayMode("_play_mode_random_");
        rec.take();
        for (int i = 0; i < 5; i++) pm.playNext();
        Host.idle();
        assertTrue(rec.current().matches("Song [012]"));
        // Random mode may pick any of the three songs, but each next still emits exactly one song
        // change.
        assertEquals(5, rec.take().stream().filter(e -> e.startsWith("Song")).count());
        assertEquals("_music_playing_", rec.state());
    }

    @Test
    public void unplayableSongIsSkipped() {
        rec.start(1);
        DataSource bad = DataSource.toDataSource(PlaybackRecorder.song(0).url);
        // Song 0's URL gets no media info, so it cannot be prepared; every other source reports
        // 180 s.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> ds.equals(bad) ? null : new ShadowMediaPlayer.MediaInfo(180000, 0));
        pm.setPlaylist(Arrays.asList(PlaybackRecorder.song(0), PlaybackRecorder.song(1)), true);
        pm.playAt(0);
        Host.idle();
        // The player must move past the unpreparable first song to Song 1 and end up playing.
        assertEquals("Song 1", rec.current());
        assertEquals("_music_playing_", rec.state());
    }
}
