/*
 * Checks the app's HTTP client against a stub server started once for the class, and checks the
 * response decoder on its own. fetch turns the client's asynchronous callbacks into a blocking
 * call with a latch.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.network.codec.ResponseDecoder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkApiTest {
    @ClassRule public static final ApiServer SERVER = new ApiServer();

    /** Sends through the app's HttpClient; returns the decoded body, or null when onError ran. */
    private static String fetch(String url) throws Exception {
        // An array holder lets the anonymous callback store the body; it stays null when only
        // onError runs.
        final String[] result = {null};
        final CountDownLatch done = new CountDownLatch(1);
        HttpClient.getInstance().get(url, CommonParams.addCommonParams(null), "test", new ResultCallback() {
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
        // Fails if neither callback fires within ten seconds; otherwise the result reflects
        // whichever callback counted the latch down.
        assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void unknownEndpointReachesOnError() throws Exception {
        // A path the stub does not know must reach onError, which fetch reports as null.
        assertEquals(null, fetch("http://api.example/Publicapi/noSuchThing"));
    }

    @Test
    public void decoderShiftsByTheKeyByteAndRejectsTruncatedBodies() throws Exception {
        // key 7, then every byte of {"media_type":"1"} plus 7
        assertEquals("{\"media_type\":\"1\"}", ResponseDecoder.decode("B4IpdGxrcGhme4B3bClBKTgphA=="));
        // An empty body and a one-character body must both throw; any exception type passes.
        for (String body : new String[]{"", "A"}) {
            try {
                ResponseDecoder.decode(body);
                fail("decoded \"" + body + "\"");
            } catch (Exception expected) {
            }
        }
    }
}
