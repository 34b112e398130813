/*
 * Tests the feedback form. The two text fields are filled, then onSend is called directly. Results
 * are read from the latest toast and from ApiServer.feedback, the file where the server writes the
 * feedback it receives. A complete form is sent as JSON with title and artist and closes the
 * screen; an empty field only shows its message.
 */
package com.free.musicfm.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import app.network.ApiServer;

import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @ClassRule public static final ApiServer SERVER = new ApiServer();

    private static FeedBackActivity fill(String song, String singer) {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.songName)).setText(song);
        ((EditText) activity.findViewById(R.id.singerName)).setText(singer);
        // onSend is called with a null view, so the form is submitted without a button tap.
        activity.onSend(null);
        return activity;
    }

    @Test
    public void bothFieldsAreSentAndTheScreenCloses() throws Exception {
        FeedBackActivity activity = fill("Midnight Rain", "Aria Lane");
        assertTrue(Host.waitFor(activity::isFinishing));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        // The first line of the file holds the sent body as JSON.
        JSONObject sent = new JSONObject(Files.readAllLines(ApiServer.feedback.toPath()).get(0));
        assertEquals("Midnight Rain", sent.getString("title"));
        assertEquals("Aria Lane", sent.getString("artist"));
    }

    @Test
    public void anEmptyFieldShowsItsMessageAndSendsNothing() throws Exception {
        // The file length is taken before both attempts; it must stay the same, which shows that
        // neither incomplete form reached the server.
        long sentBefore = ApiServer.feedback.length();
        FeedBackActivity activity = fill("Midnight Rain", "");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.singer_not_null), ShadowToast.getTextOfLatestToast());
        fill("", "Aria Lane");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.song_not_null), ShadowToast.getTextOfLatestToast());
        // Waits and idles so that a send still in flight would have time to land and close the
        // screen before the checks.
        Thread.sleep(300);
        Host.idle();
        assertFalse(activity.isFinishing());
        assertEquals(sentBefore, ApiServer.feedback.length());
    }
}
