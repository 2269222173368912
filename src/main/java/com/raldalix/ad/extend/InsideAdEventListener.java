/*
 * Events that an ad implementation reports to its engine. Besides the app-facing events, it has
 * two hand-over calls that pass an ad it could not show, with its config and display type, on to
 * another engine.
 */
package com.raldalix.ad.extend;

import com.raldalix.ad.AdsConfig;

import java.util.HashMap;

/**
 * 内部广告事件监听
 */
public interface InsideAdEventListener {
    void onVideoPlayStart(String showType);

    void onVideoPlayEnd(String showType);

    /**
     * Carries only the show type; the onLoad that the app receives through AdEventLisener also
     * carries the platform type.
     */
    void onLoad(String showType);

    void onClick();

    void onHide();

    void onShow();

    void onError(int errorCode);

    void onShowToNext(int type, AdsConfig adsConfig);

    void onShowToNextEnginer(String type, AdsConfig adsConfig, int display_type, HashMap<String, Object> mapParam);
}
