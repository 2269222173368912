/*
 * Callbacks that the ad code delivers to the host app for load, show, click, hide, error and video
 * playback events.
 */
package com.raldalix.ad;

/**
 * 广告事件，提供给接入的应用
 */
public interface AdEventLisener {
    void onVideoPlayStart(String showType);

    void onVideoPlayEnd(String showType);

    void onLoad(String platformType, String showType);

    void onClick();

    void onHide();

    void onShow();

    void onError(int code);
}
