/*
 * Stand-in for the Alibaba MAN client, which no registry here serves: the one MAN service of the app.
 */
package com.alibaba.sdk.android.man;

public class MANServiceProvider {
    private static final MANService service = new MANService();

    public static MANService getService() {
        return service;
    }
}
