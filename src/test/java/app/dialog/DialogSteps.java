/*
 * Steps the dialog tests share for finding visible text by its string-resource value and clicking
 * it. Every step works on the dialog Robolectric recorded last. Steps idle the host before or
 * after acting, so queued main-thread work, such as showing or dismissing a dialog, has run before
 * the next lookup. The class also builds test songs and pulls the next VIEW intent an activity
 * started.
 */
package app.dialog;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.process.player.Music;
import com.free.musicfm.music.player.Host;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps the dialog tests share: find what a user sees by its text and tap it. */
final class DialogSteps {

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /**
     * Gives null when no dialog was ever shown or the latest one was dismissed. An older dialog
     * that is still showing is never returned.
     */
    static Dialog shown() {
        Host.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The shown TextView under root whose text is text, or null. */
    static View find(View view, String text) {
        // Hidden subtrees give null, so a hidden view with the same label is never matched.
        if (!view.isShown()) {
            return null;
        }
        // The search is depth-first in child order, and the first match wins. contentEquals
        // compares only characters, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View find(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    /** Taps the row or button labelled text in the dialog shown last. */
    static void tap(String text) {
        Dialog dialog = shown();
        assertNotNull("no dialog for " + text, dialog);
        View view = find(dialog, text);
        assertNotNull(text, view);
        // Idling after the click lets the dialog close or the next dialog open before the caller
        // looks again.
        view.performClick();
        Host.idle();
    }

    static void enterName(String name) {
        ((TextView) shown().findViewById(com.free.musicfm.music.player.R.id.dialog_input)).setText(name);
        tap(text(com.free.musicfm.music.player.R.string.dialog_ok));
    }

    static Intent nextView(Activity activity) {
        Intent intent;
        do {
            // Drains started intents until it finds a VIEW one or the queue is empty, in which
            // case it returns null. Skipped intents are consumed and cannot be checked later.
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && !Intent.ACTION_VIEW.equals(intent.getAction()));
        return intent;
    }

    static Music song(String id, String title) {
        Music music = new Music();
        music.id = id;
        music.title = title;
        music.artist = "Artist";
        music.url = "http://media.example/audio/" + id + ".wav";
        music.cover = "http://media.example/img/" + id + ".png";
        return music;
    }
}
