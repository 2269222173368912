/*
 * Implements IAnalytics on Google Analytics. The tracker, context and cache are static, so every
 * instance shares them. init2 keeps the tracking ID in ACache under "UAID" and stores it only when
 * none is saved yet, so the first ID saved is kept. ensureTracker uses the saved ID to retry
 * tracker creation when the tracker is still null. The app version and channel are sent as
 * "BASE_INFO" events, and map-based events are flattened into a single label string.
 */
package com.raldalix.analytics.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.raldalix.util.ACache;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class GAnalyticsImpl implements IAnalytics {
    private static GoogleAnalytics googleAnalytics;
    private static Tracker tracker;
    private static Context context;
    private static ACache cache;

    @Override
    public void init2(Application application, Context context, String appKey, String appSecret) {
        // A null context or empty key returns without doing anything; application and appSecret
        // are never read.
        if (context == null || TextUtils.isEmpty(appKey)) {
            return;
        }
        GAnalyticsImpl.context = context;

        if (cache == null) {
            cache = ACache.get(context);
        }

        if (TextUtils.isEmpty(cache.getAsString("UAID"))) {
            cache.put("UAID", appKey);
        }

        // The tracker is built only once. If building it throws, the error is printed and tracker
        // stays null, so ensureTracker will try again later.
        if (tracker == null) {
            try {
                googleAnalytics = GoogleAnalytics.getInstance(context);
                tracker = googleAnalytics.newTracker(appKey);
                tracker.enableExceptionReporting(true);
                tracker.enableAdvertisingIdCollection(true);
                tracker.enableAutoActivityTracking(true);
                // Samples 100 percent of users.
                tracker.setSampleRate(100d);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setAppVersion2(String appVersion) {
        sendCustomEvent("BASE_INFO", "ver", appVersion);
    }

    @Override
    public void setChannel2(String channel) {
        sendCustomEvent("BASE_INFO", "Channel", channel);
    }

    @Override
    public void sendCustomEvent(String event, Map<String, String> params) {
        ensureTracker();
        if (tracker != null) {
            // The event name is used as both category and action, and the map becomes the label
            // through its toString, such as "{type=x, source=y, url=z}", or "null" for a null map.
            // The order of the entries is whatever the map iterates in.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(event).setAction(event).setLabel(String.valueOf(params)).build());
        }
    }

    @Override
    public void sendCustomEvent(String category, String action, String label) {
        ensureTracker();
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category).setAction(action).setLabel(label).build());
        }
    }

    @Override
    public void adShow(String type, String source, String url) {
        Map<String, String> params = new HashMap<String, String>(3);
        params.put("type", "" + type);
        params.put("source", source);
        params.put("url", url);
        sendCustomEvent("showed", params);
    }

    @Override
    public void adClick(String type, String source, String url) {
        Map<String, String> params = new HashMap<String, String>(3);
        params.put("type", "" + type);
        params.put("source", source);
        params.put("url", url);
        sendCustomEvent("ad_ck", params);
    }

    /**
     * Does nothing until some init2 call has stored a context. It then re-runs init2 with the
     * cached ID and null application and secret.
     */
    private void ensureTracker() {
        if (tracker == null && context != null) {
            if (cache == null) {
                cache = ACache.get(context);
            }
            String uaid = cache.getAsString("UAID");
            if (!TextUtils.isEmpty(uaid)) {
                init2(null, context, uaid, null);
            }
        }
    }
}
