/*
 * Covers the FM tab: the channel strip built from the data file's channels, the cover pager's
 * songs for the chosen channel, the player buttons, seeking and the favourites heart. One stub
 * server serves the class. The empty-channel test restarts it with an override, then starts a
 * default one again so later tests see normal data. Song lists are compared as JSON id arrays, the
 * text form the data file uses.
 */
package app.ui.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.OfflineDatabase;
import app.music.player.PlayerManager;
import app.network.ApiServer;

import com.android.process.player.Music;
import com.free.musicfm.music.player.Host;
import com.free.musicfm.music.player.MainActivity;
import com.free.musicfm.music.player.R;

import org.json.JSONArray;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FmChannelsTest {
    @ClassRule public static final ApiServer SERVER = new ApiServer();

    /** The pager's song ids, as the data file writes a channel's songs. */
    private static String ids(PlayerView view) {
        // Equals a channel's "songs" text only when the file lists plain id strings in pager
        // order, e.g. ["a","b"].
        JSONArray ids = new JSONArray();
        for (Music music : view.getSongs()) ids.put(music.id);
        return ids.toString();
    }

    @Test
    public void channelsFromTheDataAndTheSongsOfTheTappedOne() throws Exception {
        JSONArray channels = ApiServer.data().getJSONArray("channels");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FmFragment fm = (FmFragment) main.discoveryFragment;
        RecyclerView strip = fm.rootView.findViewById(R.id.catalogContainer);
        TextView title = fm.rootView.findViewById(R.id.title);
        String first = channels.getJSONObject(0).getJSONArray("songs").toString();
        // Waits for both the full strip and the first channel's songs, since the first channel
        // loads without a tap.
        assertTrue(Host.waitFor(() -> strip.getChildCount() == channels.length() && ids(fm.presenter).equals(first)));
        for (int i = 0; i < channels.length(); i++) {
            assertEquals(channels.getJSONObject(i).getString("name"),
                    ((TextView) strip.getChildAt(i).findViewById(R.id.catalogItem)).getText().toString());
        }
        // The title shows the first song of the first channel as written in the data file.
        assertEquals("Midnight Rain", title.getText().toString());

        // Tapping the second channel must swap the pager's songs, mark that item selected and
        // change the title.
        strip.getChildAt(1).findViewById(R.id.catalogItem).performClick();
        String second = channels.getJSONObject(1).getJSONArray("songs").toString();
        assertTrue(Host.waitFor(() -> ids(fm.presenter).equals(second)));
        assertTrue(strip.getChildAt(1).findViewById(R.id.catalogItem).isSelected());
        assertEquals("Neon Drive", title.getText().toString());
    }

    @Test
    public void loadingEndsWhenTheServerHasNoChannels() throws Exception {
        // Restarts the server with no channels. The finally block brings back a default server
        // even if the assertion fails.
        ApiServer.stop();
        ApiServer.start("--set", "channels=[]");
        try {
            FmFragment fm = (FmFragment) Robolectric.buildActivity(MainActivity.class).setup().get().discoveryFragment;
            // The loading view must still hide when the server returns no channels.
            assertTrue(Host.waitFor(() -> fm.presenter.loadingLayout.getVisibility() == View.GONE));
        } finally {
            ApiServer.stop();
            ApiServer.start();
        }
    }

    @Test
    public void fmButtonsSwipeAndSeekDriveThePlayerAndTheHeartAddsToFavourites() throws Exception {
        JSONArray songs = ApiServer.data().getJSONArray("channels").getJSONObject(0).getJSONArray("songs");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.startServices();
        FmFragment fm = (FmFragment) main.discoveryFragment;
        assertTrue(Host.waitFor(() -> ids(fm.presenter).equals(songs.toString())));
        PlayerManager pm = PlayerManager.getInstance();
        // The first play tap starts the channel's first song; each later tap toggles between the
        // paused and playing states.
        tap(fm, R.id.fmPlayState);
        assertEquals(songs.getString(0), pm.getCurrentMusic().id);
        tap(fm, R.id.fmNext);
        assertEquals(songs.getString(1), pm.getCurrentMusic().id);
        assertEquals(pm.getCurrentMusic().title, fm.presenter.titleView.getText().toString());
        tap(fm, R.id.fmPrevious);
        assertEquals(songs.getString(0), pm.getCurrentMusic().id);
        tap(fm, R.id.fmPlayState);
        assertEquals("_music_paused_", pm.getPlayState());
        tap(fm, R.id.fmPlayState);
        assertEquals("_music_playing_", pm.getPlayState());
        // Moving the pager to item 2 must also switch the player to that song.
        fm.presenter.coverPager.setCurrentItem(2);
        Host.idle();
        assertEquals(songs.getString(2), pm.getCurrentMusic().id);

        SeekBar bar = fm.presenter.progressBar;
        // One second of playback runs first. setProgress alone does not fire the touch callbacks,
        // so onStopTrackingTouch is called by hand to seek. After another second, the bar must
        // read from 90000 up to just under 92000, which allows for progress made while idling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        bar.setProgress(90000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(bar.getProgress() >= 90000 && bar.getProgress() < 92000);

        // The heart toggles: the first tap collects song 2, and the second removes it.
        tap(fm, R.id.fmHeart);
        assertTrue(OfflineDatabase.getInstance().isCollected(main, "0000000000000000", songs.getString(2)));
        tap(fm, R.id.fmHeart);
        assertFalse(OfflineDatabase.getInstance().isCollected(main, "0000000000000000", songs.getString(2)));
        OfflineDatabase.getInstance().close();
    }

    private static void tap(FmFragment fm, int id) {
        fm.rootView.findViewById(id).performClick();
        Host.idle();
    }
}
