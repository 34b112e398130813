package app.dialog;

import static app.dialog.DialogSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.data.OfflineDatabase;
import app.music.util.DataCache;
import app.music.util.SharedPrefs;

import com.android.process.player.Music;
import com.free.musicfm.music.player.DailyMusicActivity;
import com.free.musicfm.music.player.Host;
import com.free.musicfm.music.player.MainActivity;
import com.free.musicfm.music.player.PlayerActivity;
import com.free.musicfm.music.player.PrivacyActivity;
import com.free.musicfm.music.player.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The song menus of the list screens, the player's overflow menu and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class DialogScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final OfflineDatabase db = OfflineDatabase.getInstance();

    @After
    public void close() {
        OfflineDatabase.getInstance().close();
    }

    private static void openMenu(RecyclerView list) {
        Host.idle();
        list.getChildAt(0).findViewById(R.id.overFlow).performClick();
    }

    @Test
    public void dailySongMenuAddsToFavourites() {
        ArrayList<Music> songs = new ArrayList<>();
        songs.add(song("d1", "Daily one"));
        DataCache.getInstance().setItems(songs);
        DailyMusicActivity activity = Robolectric.buildActivity(DailyMusicActivity.class).setup().get();
        openMenu(activity.recyclerView);
        assertNotNull(find(shown(), text(R.string.dialog_share)));
        assertNotNull(find(shown(), text(R.string.dialog_download)));
        assertNull(find(shown(), text(R.string.dialog_delete)));
        tap(text(R.string.dialog_add_to_playlist));
        tap(text(R.string.dialog_favourites));
        assertEquals("d1", db.getCollectMusics(app, "0000000000000000").get(0).id);
    }

    @Test
    public void playerOverflowOpensPrivacyPage() {
        Host.startServices();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        player.findViewById(R.id.overFlow).performClick();
        tap(text(R.string.dialog_privacy));
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
        assertNotNull(find(privacy.getWindow().getDecorView(), text(R.string.privacy_text)));
        find(privacy.getWindow().getDecorView(), text(R.string.lbl_back)).performClick();
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void ratingPromptOpensStorePage() {
        SharedPrefs.putValue(app, "parse_star", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(find(shown(), text(R.string.dialog_rate_message)));
        tap(text(R.string.dialog_rate_now));
        assertTrue(nextView(main).getDataString().endsWith("id=" + app.getPackageName()));
        assertNull(shown());
    }
}
