/*
 * Tests PlayerActivity's controls against the player service, with no API server. Each test starts
 * a PlaybackRecorder with three songs; the assertions rely on their titles, artists and ids ("Song
 * 0", "Artist 0", "s0"). Views are tapped through click, which idles the looper so the service's
 * reply reaches the screen. rec.state() gives the playback state as a string, while
 * OfflineDatabase and SharedPrefs show what the screen stored. tearDown stops the recorder and
 * closes the shared database.
 */
package com.free.musicfm.music.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.data.OfflineDatabase;
import app.music.util.SharedPrefs;

import com.android.process.player.PlaybackRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The full player screen: song info, controls, play mode, heart, playlist, download. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final OfflineDatabase db = OfflineDatabase.getInstance();
    private final PlaybackRecorder rec = new PlaybackRecorder();
    private PlayerActivity player;

    @After
    public void tearDown() {
        rec.stop();
        db.close();
    }

    private PlayerActivity open() {
        // open can be called again within a test to rebuild the screen; later checks then read the
        // new instance, which is how stored settings are seen.
        player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        Host.idle();
        return player;
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        Host.idle();
    }

    private int modeIcon() {
        // The mode is identified by the resource its icon's drawable came from.
        return shadowOf(((ImageView) player.findViewById(R.id.playMode)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsSongAndControlsDriveService() {
        rec.start(3);
        open();
        assertEquals("Song 0", text(R.id.title));
        assertEquals("Artist 0", text(R.id.subtitle));
        click(R.id.next);
        assertEquals("Song 1", text(R.id.title));
        click(R.id.previous);
        assertEquals("Song 0", text(R.id.title));
        click(R.id.playState);
        assertEquals("_music_paused_", rec.state());
        // A selected playState means playing: false after pause, true after play.
        assertFalse(player.findViewById(R.id.playState).isSelected());
        click(R.id.playState);
        assertEquals("_music_playing_", rec.state());
        assertTrue(player.findViewById(R.id.playState).isSelected());

        // Lets two seconds of progress updates run so the total length is shown; 180000 ms
        // displays as 03:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("03:00", text(R.id.totalLength));
        SeekBar bar = player.findViewById(R.id.seekBar);
        bar.setProgress(90000);
        // Seeking to 90000 ms (1:30) and then letting one more second pass gives 01:30 or 01:31,
        // so only the 01:3 prefix is checked.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(R.id.currentProgress), text(R.id.currentProgress).startsWith("01:3"));
    }

    @Test
    public void playModeCyclesPersistsAndReachesService() {
        rec.start(3);
        open();
        assertEquals(R.mipmap.ic_cycle, modeIcon());
        // The mode cycles cycle → single → random → cycle, one step per tap.
        click(R.id.playMode);
        assertEquals(R.mipmap.ic_single, modeIcon());
        click(R.id.next);
        assertEquals("Song 0", text(R.id.title)); // single mode repeats the song
        // A rebuilt screen still shows single, so the mode is stored and not kept in the screen.
        open();
        assertEquals(R.mipmap.ic_single, modeIcon());
        click(R.id.playMode);
        assertEquals(R.mipmap.ic_random, modeIcon());
        // This is the stored value for random mode under _key_play_mode_.
        assertEquals("_play_mode_random_", SharedPrefs.getString(app, "_key_play_mode_", ""));
        click(R.id.playMode);
        assertEquals(R.mipmap.ic_cycle, modeIcon());
        click(R.id.next);
        // In cycle mode, next moves from Song 0 to Song 1, unlike single mode above.
        assertEquals("Song 1", text(R.id.title));
    }

    @Test
    public void heartAndAddToPlaylistWriteTheDatabase() {
        rec.start(3);
        open();
        // The heart adds s0 to the collection checked here and marks itself selected; a second tap
        // removes it.
        click(R.id.heart);
        assertTrue(db.isCollected(app, "0000000000000000", "s0"));
        assertTrue(player.findViewById(R.id.heart).isSelected());
        click(R.id.heart);
        assertFalse(db.isCollected(app, "0000000000000000", "s0"));

        db.addCollectMenu(app, "Mix");
        // Relies on the new "Mix" being the first playlist returned.
        String mixId = db.getCollectMenus(app).get(0).id;
        click(R.id.addCollect);
        androidx.recyclerview.widget.RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.playlist_list);
        Host.idle();
        // Picking the first row of the dialog's playlist list adds the current song, s0, to Mix.
        list.getChildAt(0).findViewById(R.id.item).performClick();
        Host.idle();
        assertEquals("s0", db.getCollectMusics(app, mixId).get(0).id);
    }

    @Test
    public void downloadButtonOnlyInDownloadMode() {
        rec.start(3);
        open();
        // Download is hidden until the _download_test_ pref is set, and the rebuilt screen then
        // shows it.
        assertEquals(View.GONE, player.findViewById(R.id.download).getVisibility());
        SharedPrefs.putValue(app, "_download_test_", true);
        open();
        assertEquals(View.VISIBLE, player.findViewById(R.id.download).getVisibility());
        click(R.id.download);
        assertEquals(app.getString(R.string.add_download), ShadowToast.getTextOfLatestToast());
        // The tap both shows the add_download toast and records s0 as downloaded.
        assertTrue(db.isDownloaded(app, "s0"));
    }
}
