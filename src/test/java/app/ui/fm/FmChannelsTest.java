package app.ui.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.network.ApiServer;

import com.android.process.player.Music;
import com.free.musicfm.music.player.Host;
import com.free.musicfm.music.player.MainActivity;
import com.free.musicfm.music.player.R;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FmChannelsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** The pager's song ids, as the data file writes a channel's songs. */
    private static String ids(PlayerView view) {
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
        assertTrue(Host.waitFor(() -> strip.getChildCount() == channels.length() && ids(fm.presenter).equals(first)));
        for (int i = 0; i < channels.length(); i++) {
            assertEquals(channels.getJSONObject(i).getString("name"),
                    ((TextView) strip.getChildAt(i).findViewById(R.id.catalogItem)).getText().toString());
        }
        assertEquals("Midnight Rain", title.getText().toString());

        strip.getChildAt(1).findViewById(R.id.catalogItem).performClick();
        String second = channels.getJSONObject(1).getJSONArray("songs").toString();
        assertTrue(Host.waitFor(() -> ids(fm.presenter).equals(second)));
        assertTrue(strip.getChildAt(1).findViewById(R.id.catalogItem).isSelected());
        assertEquals("Neon Drive", title.getText().toString());
    }
}
