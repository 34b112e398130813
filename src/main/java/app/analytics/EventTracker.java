/*
 * Sends one analytics event per call, with a category and optionally an action. Each call builds a
 * new tracker for the same property id rather than keeping one. Any Exception from building or
 * sending is printed and does not reach the caller.
 */
package app.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

public final class EventTracker {
    public static void sendEvent(Context context, String category) {
        try {
            GoogleAnalytics.getInstance(context)
                    .newTracker("UA-000000000-0")
                    .send(new HitBuilders.EventBuilder().setCategory(category).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendEventWithAction(Context context, String category, String action) {
        try {
            GoogleAnalytics.getInstance(context)
                    .newTracker("UA-000000000-0")
                    .send(new HitBuilders.EventBuilder()
                            .setCategory(category)
                            .setAction(action)
                            .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
