/*
 * The che platform engine. Its type string is the platform name reported with loads, and it builds
 * an ad object only for the interest show type.
 */
package com.raldalix.ad.extend.che;

import com.raldalix.ad.AdsConfig;
import com.raldalix.ad.extend.AbsBaseAdRealize;
import com.raldalix.ad.extend.BaseAdEnginer;

/**
 * che 广告平台
 */
public class CheAdEnginer extends BaseAdEnginer {

    @Override
    public String getType() {
        return "che";
    }

    /**
     * 只有插屏（interest）有视图，其它类型交给下一个引擎
     */
    @Override
    protected AbsBaseAdRealize create(AdsConfig config) {
        // Other show types get null; the tests expect a banner preload to be handed on with
        // onError2Next and no onError.
        if ("interest".equals(config.getShowType())) {
            return new CInterstitialAd(config);
        }
        return null;
    }
}
