/*
 * Stand-in for the Alibaba MAN service: it holds the app's MANAnalytics.
 */
package com.alibaba.sdk.android.man;

public class MANService {
    private final MANAnalytics analytics = new MANAnalytics();

    MANService() {
    }

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }
}
