/*
 * Stand-in for the Alibaba MAN page hit builder: AliAnalyticsImpl only names the type.
 */
package com.alibaba.sdk.android.man;

public class MANPageHitBuilder {
}
