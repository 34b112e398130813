/*
 * Steps for library and download-screen tests: open the Library tab, find visible views by their
 * text, tap rows and their menus by adapter position, and follow a started activity. Every click
 * is followed by Host.idle, so the next lookup sees its outcome.
 */
package app.ui.library;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.process.player.Music;
import com.free.musicfm.music.player.*;
import com.free.musicfm.music.player.view.bottom_menu.BottomMenu;

import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** What a user of the library and download screens does. */
public final class LibrarySteps {

    public static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** Opens the main screen's Library tab. */
    public static LibraryFragment library(MainActivity main) throws Exception {
        ((BottomMenu) main.findViewById(R.id.bottomMenu)).getChildAt(1).performClick();
        // The Library tab is the bottom menu's second child. The fragment's view and adapter
        // appear after the click, so the code polls until all three exist.
        LibraryFragment[] lib = new LibraryFragment[1];
        assertTrue(Host.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof LibraryFragment) lib[0] = (LibraryFragment) f;
            }
            return lib[0] != null && lib[0].homeView != null && lib[0].homeView.adapter != null;
        }));
        return lib[0];
    }

    /**
     * Depth-first search of shown views only. click(Activity, String) and tapDialog pass its
     * result straight to click, so the text must be visible.
     */
    public static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    public static void click(View view) {
        view.performClick();
        Host.idle();
    }

    public static void click(Activity activity, String text) {
        click(find(activity.getWindow().getDecorView(), text));
    }

    /** Taps the entry labelled text in the dialog shown last. */
    public static void tapDialog(String text) {
        Host.idle();
        // Uses the latest recorded dialog whether or not it is still showing.
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    public static View row(RecyclerView list, int i) {
        Host.idle();
        // Positions are adapter positions. A position that is not laid out gives null, so idling
        // first lets the layout settle.
        return list.getLayoutManager().findViewByPosition(i);
    }

    public static void tapRow(RecyclerView list, int i) {
        click(row(list, i).findViewById(R.id.rootView));
    }

    public static void tapMenu(RecyclerView list, int i) {
        click(row(list, i).findViewById(R.id.overFlow));
    }

    public static String title(RecyclerView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Pops the next started intent, checks its target class, then builds and sets up that
     * activity.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Sets only id, title and url. Artist and cover stay unset.
     */
    public static Music song(String id, String title) {
        Music music = new Music();
        music.id = id;
        music.title = title;
        music.url = "http://media.example/audio/" + id + ".wav";
        return music;
    }
}
