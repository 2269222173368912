/*
 * Stand-in for the Alibaba MAN analytics: with no server to reach, its tracker writes each hit,
 * with the app key, channel and version that it was given, to the log under the tag "AnalyticsStub".
 */
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

public class MANAnalytics {
    private final Tracker tracker = new Tracker();
    private boolean debug;
    private String appKey;
    private String channel;
    private String appVersion;

    public class Tracker {
        public void send(Map<String, String> params) {
            Log.i("AnalyticsStub", "MAN " + appKey + " channel=" + channel + " version=" + appVersion
                    + " " + new JSONObject(params));
        }
    }

    public void turnOnDebug() {
        debug = true;
    }

    public void init(Application application, Context context, String appKey, String appSecret) {
        this.appKey = appKey;
        if (debug) {
            Log.d("AnalyticsStub", "MAN init " + appKey);
        }
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public Tracker getDefaultTracker() {
        return tracker;
    }
}
