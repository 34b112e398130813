package app.ui.library;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.process.player.Music;
import com.free.musicfm.music.player.Host;
import com.free.musicfm.music.player.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** What a user of the library and downloads screens does: find by text, tap, open the next screen. */
public final class LibrarySteps {

    public static String text(int resId, Object... args) {
        return RuntimeEnvironment.getApplication().getString(resId, args);
    }

    /** The shown view under root whose text is text, or null. */
    public static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void click(View view) {
        assertNotNull(view);
        view.performClick();
        Host.idle();
    }

    public static void click(Activity activity, String text) {
        click(find(activity.getWindow().getDecorView(), text));
    }

    /** Taps the entry labelled text in the dialog shown last. */
    public static void tapDialog(String text) {
        Host.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog for " + text, dialog);
        click(find(dialog.getWindow().getDecorView(), text));
    }

    /** Row i of a list as laid out on screen. */
    public static View row(RecyclerView list, int i) {
        Host.idle();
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

    /** Builds the screen the activity asked for last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Music song(String id, String title) {
        Music music = new Music();
        music.id = id;
        music.title = title;
        music.artist = "Artist";
        music.url = "http://media.example/audio/" + id + ".wav";
        music.cover = "http://media.example/img/" + id + ".png";
        return music;
    }
}
