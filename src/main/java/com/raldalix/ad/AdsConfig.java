/*
 * Carries the show type that selects which kind of ad a display request is for.
 */
package com.raldalix.ad;

/**
 * 广告展示配置
 */
public class AdsConfig {
    private String showType;

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }
}
