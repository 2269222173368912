/*
 * Stand-in for the Alibaba MAN hit builders: a custom hit is a map of its event name and properties.
 */
package com.alibaba.sdk.android.man;

import java.util.HashMap;
import java.util.Map;

public class MANHitBuilders {

    public static class MANCustomHitBuilder {
        private final Map<String, String> params = new HashMap<String, String>();

        public MANCustomHitBuilder(String eventName) {
            params.put("event", eventName);
        }

        public MANCustomHitBuilder setProperty(String key, String value) {
            params.put(key, value);
            return this;
        }

        public MANCustomHitBuilder setProperties(Map<String, String> properties) {
            params.putAll(properties);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }
}
