/*
 * Sets up analytics and the che ad engine in one activity, preloads every configured ad, and then
 * asks for the interstitial to be shown in the activity's own content frame. The activity is both
 * the app-level event listener and the load listener. Every ad callback therefore ends up in one
 * of its print methods, including the hand-over of an ad that could not be shown.
 */
package com.raldalix.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.raldalix.ad.AdEventLisener;
import com.raldalix.ad.AdsConfig;
import com.raldalix.ad.SdkConfig;
import com.raldalix.ad.extend.BaseAdEnginer;
import com.raldalix.ad.extend.che.CheAdEnginer;
import com.raldalix.analytics.sdk.AnalyticsManager;

import java.util.HashMap;

/**
 * The app's part: analytics, the che engine with its listeners, a preload, and the interstitial
 * shown in the content view.
 */
public class ExampleActivity extends Activity implements AdEventLisener, BaseAdEnginer.iLoadListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame is kept in a local so that the same view can be handed to the engine as the
        // interstitial's parent at the end of onCreate.
        FrameLayout content = new FrameLayout(this);
        setContentView(content);

        SdkConfig.AnalyticsConfig analytics = new SdkConfig.AnalyticsConfig();
        analytics.name = "GA";
        AnalyticsManager.setConfig(analytics);
        AnalyticsManager.init(getApplication(), this, "UA-EXAMPLE-1", null);
        AnalyticsManager.setAppVersion("1.0");

        SdkConfig.Platform platform = new SdkConfig.Platform();
        // The map key is the show type the interstitial asks for later, so "interest" here has to
        // match the value set on the AdsConfig below.
        platform.adUnitIds = new HashMap<String, String>();
        platform.adUnitIds.put("interest", "example-unit");
        CheAdEnginer engine = new CheAdEnginer();
        engine.Init(this, "example-app");
        engine.setPlatform(platform);
        // Both listeners are registered before preLoadAll, so load results and errors from the
        // preload reach this activity.
        engine.AdListener(this);
        engine.setLoadListener(this);
        engine.preLoadAll();

        AdsConfig interstitial = new AdsConfig();
        interstitial.setShowType("interest");
        engine.AdDisplayToView(interstitial, content);
    }

    public void onLoad(String platformType, String showType) {
        System.out.println("event: onLoad " + platformType + " " + showType);
    }

    public void onShow() {
        System.out.println("event: onShow");
        // Reports the show to analytics with the same show type, platform name and unit id that
        // were configured in onCreate.
        AnalyticsManager.ad_show("interest", "che", "example-unit");
    }

    public void onClick() {
        System.out.println("event: onClick");
    }

    public void onHide() {
        System.out.println("event: onHide");
    }

    public void onError(int code) {
        System.out.println("event: onError " + code);
    }

    public void onVideoPlayStart(String showType) {
        System.out.println("event: onVideoPlayStart " + showType);
    }

    public void onVideoPlayEnd(String showType) {
        System.out.println("event: onVideoPlayEnd " + showType);
    }

    /**
     * Reached when an ad could not be shown and is handed on. config is the AdsConfig that was
     * asked for, and type encodes where the ad was to be shown, in the way AdServiceHelper reads
     * it.
     */
    public void onError2Next(String showType, AdsConfig config, int type, HashMap<String, Object> mapParam) {
        System.out.println("event: onError2Next " + showType + " " + config.getShowType() + " " + type);
    }
}
