/*
 * Exercises the main screen's search tab against the stub server: hot tags, keyword results,
 * search history and the promotion card. Each test builds a new MainActivity and keeps the
 * SearchFragment's view in root. Helpers read what the lists show and work out expected titles
 * from the server's data file. Results arrive asynchronously, so checks poll through Host.waitFor
 * instead of asserting once.
 */
package app.search.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.music.player.PlayerManager;
import app.network.ApiServer;
import app.player.adapter.SelectableAdapter;

import com.android.process.player.Music;
import com.free.musicfm.music.player.Host;
import com.free.musicfm.music.player.MainActivity;
import com.free.musicfm.music.player.R;
import com.free.musicfm.music.player.view.flowLayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Stays null if no SearchFragment is among the main screen's fragments.
     */
    private View root;

    @ClassRule public static final ApiServer SERVER = new ApiServer();

    @Before
    public void openSearchTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // When several fragments match, the last one wins.
            if (fragment instanceof SearchFragment) root = fragment.getView();
        }
    }

    /**
     * Reads only rows the RecyclerView has laid out as children, not every adapter item, so rows
     * off screen are missing.
     */
    private List<String> texts(int listId, int textId) {
        RecyclerView list = root.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private List<String> results() {
        List<String> titles = new ArrayList<>();
        RecyclerView list = root.findViewById(R.id.resultList);
        // A hidden list or one with no adapter yields an empty list, so a polling check keeps
        // waiting instead of failing early.
        if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null) return titles;
        // Reads the adapter's items, so off-screen results are included, unlike texts().
        for (Object music : ((SelectableAdapter) list.getAdapter()).getItems()) titles.add(((Music) music).title);
        return titles;
    }

    /**
     * Expected results are the data file's songs whose title or author contains word, ignoring
     * case, in file order. The newline join stops a match from spanning both fields: title "Rain"
     * and author "Box" give "rain\nbox", which does not contain "nbo".
     */
    private static List<String> matching(String word) throws Exception {
        List<String> titles = new ArrayList<>();
        JSONArray songs = ApiServer.data().getJSONArray("songs");
        for (int i = 0; i < songs.length(); i++) {
            JSONObject song = songs.getJSONObject(i);
            if ((song.getString("title") + "\n" + song.getString("author")).toLowerCase().contains(word.toLowerCase())) {
                titles.add(song.getString("title"));
            }
        }
        return titles;
    }

    private void submit(String keyword) {
        EditText input = root.findViewById(R.id.editText);
        input.setText(keyword);
        // Simulates the keyboard's search key on the typed text; idling then runs the search
        // handlers.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.idle();
    }

    @Test
    public void hotTagsFromTheDataAndATagTapSearchesIt() throws Exception {
        JSONArray tags = ApiServer.data().getJSONArray("hot_tags");
        TagFlowLayout flow = root.findViewById(R.id.flowLayout);
        assertTrue(Host.waitFor(() -> flow.getChildCount() == tags.length()));
        for (int i = 0; i < tags.length(); i++) {
            assertEquals(tags.getString(i), ((TextView) flow.getChildAt(i)).getText().toString());
        }
        int widths = 0;
        for (int i = 0; i < tags.length(); i++) {
            assertTrue(flow.getChildAt(i).getRight() <= flow.getWidth());
            widths += flow.getChildAt(i).getWidth();
        }
        // Either all tags fit on one row, or the last tag sits lower than the first, which shows
        // the layout wrapped.
        assertTrue("tags wrap into rows", widths <= flow.getWidth()
                || flow.getChildAt(tags.length() - 1).getTop() > flow.getChildAt(0).getTop());

        // Tapping the second tag must search for its text and copy it into the input field.
        flow.getChildAt(1).performClick();
        List<String> expected = matching(tags.getString(1));
        assertTrue(expected.size() > 0);
        assertTrue(Host.waitFor(() -> results().equals(expected)));
        assertEquals(tags.getString(1), ((EditText) root.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void keywordSearchShowsTheMatchingSongsWhichPlayOrOpenTheirMenu() throws Exception {
        Host.startServices();
        submit("rain");
        List<String> expected = matching("rain");
        // At least two results are needed, because the second row is tapped below.
        assertTrue(expected.size() > 1);
        assertTrue(Host.waitFor(() -> results().equals(expected)));
        RecyclerView list = root.findViewById(R.id.resultList);
        // Tapping a result plays it and makes the whole result list the playlist.
        list.getChildAt(1).findViewById(R.id.rootView).performClick();
        Host.idle();
        assertEquals(expected.get(1), PlayerManager.getInstance().getCurrentMusic().title);
        assertEquals(expected.size(), PlayerManager.getInstance().getPlaylist().size());
        list.getChildAt(0).findViewById(R.id.overFlow).performClick();
        // The share entry in the first row's menu must start an ACTION_SEND intent, which
        // Robolectric records on the application.
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_share).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void historyKeepsTheLastNineNewestFirstAndRemovesOneOrAll() throws Exception {
        // Ten searches, k0 to k9. Only nine are kept, newest first, so k0 drops out.
        for (int i = 0; i < 10; i++) submit("k" + i);
        assertTrue(Host.waitFor(() -> texts(R.id.historyRecyclerView, R.id.history)
                .equals(Arrays.asList("k9", "k8", "k7", "k6", "k5", "k4", "k3", "k2", "k1"))));

        RecyclerView history = root.findViewById(R.id.historyRecyclerView);
        // Row 1 holds k8, so deleting it leaves k9, k7, k6 and so on.
        history.getChildAt(1).findViewById(R.id.delete).performClick();
        assertTrue(Host.waitFor(() -> texts(R.id.historyRecyclerView, R.id.history)
                .equals(Arrays.asList("k9", "k7", "k6", "k5", "k4", "k3", "k2", "k1"))));

        // Row 2 is now k6. Tapping it fills the input and moves k6 to the front.
        history.getChildAt(2).findViewById(R.id.history).performClick();
        assertEquals("k6", ((EditText) root.findViewById(R.id.editText)).getText().toString());
        assertTrue(Host.waitFor(() -> texts(R.id.historyRecyclerView, R.id.history)
                .equals(Arrays.asList("k6", "k9", "k7", "k5", "k4", "k3", "k2", "k1"))));

        // The clear-all button must empty the history list.
        root.findViewById(R.id.historyDelete).performClick();
        assertTrue(Host.waitFor(() -> history.getChildCount() == 0));
    }

    @Test
    public void promotionCardShowsWhenTheDataSaysSo() throws Exception {
        // The card shows the first crossData entry of the data file's promotion object.
        JSONObject promo = ApiServer.data().getJSONObject("promotion").getJSONArray("crossData").getJSONObject(0);
        assertTrue(Host.waitFor(() -> root.findViewById(R.id.crossLayout).getVisibility() == View.VISIBLE));
        assertEquals(promo.getString("title"), ((TextView) root.findViewById(R.id.crossTitle)).getText().toString());
        assertEquals(promo.getString("action"), ((TextView) root.findViewById(R.id.crossAction)).getText().toString());
    }
}
