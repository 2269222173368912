/*
 * Defines the operations each analytics backend provides. AnalyticsManager calls init2 first, then
 * forwards version, channel, custom events, and ad show and click events.
 */
package com.raldalix.analytics.sdk;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public interface IAnalytics {
    void init2(Application application, Context context, String appKey, String appSecret);

    void setAppVersion2(String appVersion);

    void setChannel2(String channel);

    void sendCustomEvent(String event, Map<String, String> params);

    void sendCustomEvent(String category, String action, String label);

    void adShow(String type, String source, String url);

    void adClick(String type, String source, String url);
}
