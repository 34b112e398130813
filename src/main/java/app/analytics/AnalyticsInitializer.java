/*
 * Starts the app's analytics, ads and Umeng services from the Application, then reports one event
 * through EventReporter. getTracker builds the analytics tracker on first use and keeps it in the
 * shared tracker field, so initAnalytics and later callers reuse one instance. Each setup method
 * catches and prints its own Exception, so one failing service does not stop the ones after it.
 */
package app.analytics;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.umeng.commonsdk.UMConfigure;

import common.report.EventReporter;

public final class AnalyticsInitializer {
    public Tracker tracker = null;

    /**
     * Synchronized so that concurrent first calls build only one tracker. A NullPointerException
     * during setup is printed, and whatever the field then holds, possibly null, is returned.
     */
    public final synchronized Tracker getTracker(Application app) {
        try {
            if (this.tracker == null) {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(app);
                analytics.enableAutoActivityReports(app);
                this.tracker = analytics.newTracker("UA-000000000-0");
                this.tracker.enableAdvertisingIdCollection(true);
                this.tracker.enableAutoActivityTracking(true);
                this.tracker.enableExceptionReporting(true);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return this.tracker;
    }

    // Sets up analytics, ads and Umeng in that order.
    public void initialize(Application app) {
        initAnalytics(app);
        initAds(app);
        initUmeng(app);
        EventReporter.report("Exception", "Crashlytics");
    }

    public final void initAds(Application app) {
        try {
            MobileAds.initialize(app,"ca-app-pub-0000000000000000~0000000000");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initAnalytics(Application app) {
        try {
            getTracker(app).enableAutoActivityTracking(true);
            getTracker(app).enableExceptionReporting(true);
            GoogleAnalytics.getInstance(app).enableAutoActivityReports(app);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initUmeng(Application app) {
        try {
            UMConfigure.init(app, 1, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
