/*
 * A static front that builds one IAnalytics backend from the configured name, either "GA" or
 * "Ali", and forwards every call to it. setConfig must run first, then init, which creates the
 * backend on first use and initialises it. Every other method throws IllegalArgumentException
 * until init has created the backend. Once created, the backend is kept even if setConfig is
 * called again.
 */
package com.raldalix.analytics.sdk;

import android.app.Application;
import android.content.Context;

import com.raldalix.ad.SdkConfig;

import java.util.Map;

public class AnalyticsManager {
    private static IAnalytics instance;
    private static SdkConfig.AnalyticsConfig config;

    /**
     * Only stores the config; an existing backend is not replaced.
     */
    public static void setConfig(SdkConfig.AnalyticsConfig config) {
        AnalyticsManager.config = config;
    }

    public static void init(Application application, Context context, String appKey, String appSecret) {
        ensureInstance();
        instance.init2(application, context, appKey, appSecret);
    }

    public static void setAppVersion(String version) {
        if (null == instance) {
            // The message reads config.name, so with no config set this line throws
            // NullPointerException instead.
            throw new IllegalArgumentException("AnalyticsImpl instance is null " + config.name);
        }
        instance.setAppVersion2(version);
    }

    public static void setChannel(String channel) {
        if (null == instance) {
            throw new IllegalArgumentException("AnalyticsImpl instance is null " + config.name);
        }
        instance.setChannel2(channel);
    }

    public static void sendCustomEvent(String event, Map<String, String> params) {
        if (null == instance) {
            throw new IllegalArgumentException("AnalyticsImpl  instance is null " + config.name);
        }
        instance.sendCustomEvent(event, params);
    }

    /**
     * The three strings are passed through in order as category, action and label.
     */
    public static void sendCustomEvent(String category, String action, String label) {
        if (null == instance) {
            throw new IllegalArgumentException("AnalyticsImpl  instance is null " + config.name);
        }
        instance.sendCustomEvent(category, action, label);
    }

    public static void ad_show(String type, String source, String url) {
        if (null == instance) {
            throw new IllegalArgumentException("AnalyticsImpl  instance is null " + config.name);
        }
        instance.adShow(type, source, url);
    }

    public static void ad_click(String type, String source, String url) {
        if (null == instance) {
            throw new IllegalArgumentException("AnalyticsImpl  instance is null " + config.name);
        }
        instance.adClick(type, source, url);
    }

    /**
     * Throws when the configured name matches no known backend, because createInstance then
     * returns null.
     */
    private static void ensureInstance() {
        if (null == instance) {
            instance = createInstance();
        }

        if (null == instance) {
            throw new IllegalArgumentException("AnalyticsImpl create error from " + config.name);
        }
    }

    /**
     * Names are compared case-sensitively; "GA" and "Ali" are the only values that give a backend.
     */
    private static IAnalytics createInstance() {
        if (null == config) {
            throw new IllegalArgumentException("Analytics Config is null");
        }

        if ("GA".equals(config.name)) {
            return new GAnalyticsImpl();
        } else if ("Ali".equals(config.name)) {
            return new AliAnalyticsImpl();
        } else {
            return null;
        }
    }
}
