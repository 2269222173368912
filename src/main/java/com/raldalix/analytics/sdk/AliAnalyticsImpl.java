/*
 * Implements IAnalytics on Alibaba's MAN analytics SDK. No tracker is kept here; every call
 * fetches the MANAnalytics object from the service provider, so init2 must run before events are
 * sent. Ad shows and clicks are sent as the custom events "showed" and "ad_ck" with type, source
 * and url properties.
 */
package com.raldalix.analytics.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.man.MANAnalytics;
import com.alibaba.sdk.android.man.MANHitBuilders;
import com.alibaba.sdk.android.man.MANPageHitBuilder;
import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.raldalix.ad.AdService;

import java.util.HashMap;
import java.util.Map;

public class AliAnalyticsImpl implements IAnalytics {
    private String pageTag = "-Start-";
    private MANPageHitBuilder pageHitBuilder = null;
    private long pageStartTime = -1;

    @Override
    public void setChannel2(String channel) {
        getTracker().setChannel(channel);
    }

    @Override
    public void init2(Application application, Context context, String appKey, String appSecret) {
        MANService manService = MANServiceProvider.getService();
        // Debug mode is switched on before init, so it applies to initialisation as well.
        if (AdService.debug) {
            manService.getMANAnalytics().turnOnDebug();
        }
        manService.getMANAnalytics().init(application, context, appKey, appSecret);
        Log.e("devlog", "AnalyticsManager,Ali====" + manService.toString() + ",appkey=" + appKey);
    }

    @Override
    public void setAppVersion2(String appVersion) {
        getTracker().setAppVersion(appVersion);
    }

    @Override
    public void sendCustomEvent(String eventName, Map<String, String> maps) {
        MANHitBuilders.MANCustomHitBuilder customHitBuilder = new MANHitBuilders.MANCustomHitBuilder(eventName);
        // A null or empty map sends the event with no properties.
        if (maps != null && !maps.isEmpty()) {
            customHitBuilder.setProperties(maps);
        }
        getTracker().getDefaultTracker().send(customHitBuilder.build());
    }

    @Override
    public void sendCustomEvent(String eventName, String key, String value) {
        MANHitBuilders.MANCustomHitBuilder customHitBuilder = new MANHitBuilders.MANCustomHitBuilder(eventName);
        // Only a non-empty key adds a property; the value is passed through as given, even if it
        // is null. Through AnalyticsManager, the category becomes the event name, the action the
        // key and the label the value.
        if (key != null && !TextUtils.isEmpty(key)) {
            customHitBuilder.setProperty(key, value);
        }
        getTracker().getDefaultTracker().send(customHitBuilder.build());
    }

    @Override
    public void adShow(String type, String source, String url) {
        Map<String, String> params = new HashMap<String, String>(3);
        // Concatenating with "" turns a null type into the text "null"; source and url are stored
        // as given.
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

    //-- private method --
    private MANAnalytics getTracker() {
        // The service is looked up again on each call instead of being cached in a field.
        MANService manService = MANServiceProvider.getService();
        return manService.getMANAnalytics();
    }
}
