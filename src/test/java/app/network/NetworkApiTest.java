package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.model.Catalog;
import app.network.codec.ResponseDecoder;

import com.android.process.player.Music;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkApiTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** Sends through the app's HttpClient; returns the decoded body, or null when onError ran. */
    private static String fetch(String url, Map<String, String> params) throws Exception {
        final String[] result = {null};
        final CountDownLatch done = new CountDownLatch(1);
        HttpClient.getInstance().get(url, CommonParams.addCommonParams(params), "test", new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                result[0] = response;
                done.countDown();
            }

            @Override
            public void onError() {
                done.countDown();
            }
        });
        assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void channelsAndTheirSongsComeFromTheData() throws Exception {
        String json = fetch("http://api.example/Publicapi/getAppContent", null);
        JSONObject first = (JSONObject) new JSONArray(json).get(0);
        List<Catalog> channels = MusicParser.parsePlaylistList(first.optString("data"));
        JSONArray expected = ApiServer.data().getJSONArray("channels");
        assertEquals(expected.length(), channels.size());
        assertEquals(expected.getJSONObject(1).getString("name"), channels.get(1).name);

        Map<String, String> params = new HashMap<>();
        params.put("id", channels.get(1).id);
        List<Music> songs = MusicParser.parseMusicList(fetch("http://api.example/Publicapi/getSongSheetData", params));
        JSONArray ids = expected.getJSONObject(1).getJSONArray("songs");
        assertEquals(ids.length(), songs.size());
        for (int i = 0; i < ids.length(); i++) assertEquals(ids.getString(i), songs.get(i).id);
        assertTrue(songs.get(0).url.startsWith("http://media.example/audio/"));
    }

    @Test
    public void searchReturnsTheSongsMatchingTheKeyword() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("search", "night");
        ArrayList<Music> found = MusicParser.parseMusicArray(new JSONArray(
                fetch("http://api.tunebox.example/Publicapi/search", params)));
        List<String> expected = new ArrayList<>();
        JSONArray songs = ApiServer.data().getJSONArray("songs");
        for (int i = 0; i < songs.length(); i++) {
            JSONObject s = songs.getJSONObject(i);
            if ((s.getString("title") + " " + s.getString("author")).toLowerCase().contains("night")) {
                expected.add(s.getString("id"));
            }
        }
        assertTrue(expected.size() > 1);
        List<String> ids = new ArrayList<>();
        for (Music m : found) ids.add(m.id);
        assertEquals(expected, ids);
    }

    @Test
    public void unknownEndpointReachesOnError() throws Exception {
        assertEquals(null, fetch("http://api.example/Publicapi/noSuchThing", null));
    }

    @Test
    public void decoderShiftsByTheKeyByteAndRejectsTruncatedBodies() throws Exception {
        // key 7, then every byte of {"media_type":"1"} plus 7
        assertEquals("{\"media_type\":\"1\"}", ResponseDecoder.decode("B4IpdGxrcGhme4B3bClBKTgphA=="));
        for (String body : new String[]{"", "A"}) {
            try {
                ResponseDecoder.decode(body);
                fail("decoded \"" + body + "\"");
            } catch (Exception expected) {
            }
        }
    }
}
