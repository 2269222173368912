/*
 * Stand-in for the Google Analytics client, which no registry here serves.
 * Written from the calls of GAnalyticsImpl; its trackers write each hit to the log.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    /**
     * A new instance per call, unlike Google Analytics' singleton.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
