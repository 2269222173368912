package com.raldalix.ad;

import java.util.Map;

public class SdkConfig {

    /**
     * 广告平台：展示类型 -> 广告单元 id
     */
    public static class Platform {
        /**
         * Keyed by show type, e.g. "interest" -> its unit id.
         */
        public Map<String, String> adUnitIds;
    }

    /**
     * 统计平台："GA" 或 "Ali"
     */
    public static class AnalyticsConfig {
        public String name;
    }
}
