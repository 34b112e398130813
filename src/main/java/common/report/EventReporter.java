/*
 * report("ad", "shown") logs "ad: shown" at info level under the EventReporter tag.
 */
package common.report;

import android.util.Log;

/**
 * The project's crash and event reporter: each report is a log line.
 */
public final class EventReporter {

    public static void report(String category, String name) {
        Log.i("EventReporter", category + ": " + name);
    }
}
