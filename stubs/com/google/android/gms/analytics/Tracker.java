/*
 * Stand-in for the Google Analytics tracker: with no server to reach, send() writes
 * each hit and the tracking id that it was made with to the log, under the tag "AnalyticsStub".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private double sampleRate = 100d;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * A no-op here; Google Analytics would report uncaught exceptions.
     */
    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void setSampleRate(double sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void send(Map<String, String> params) {
        if (Math.random() * 100d < sampleRate) {
            Log.i("AnalyticsStub", "GA " + trackingId + " " + new JSONObject(params));
        }
    }
}
