/*
 * Base for a single ad of one show type. Callers give it a context with Init and a listener with
 * setAdEventListener, then call preLoad, and later attach it to the screen and detach it. Its load
 * state starts at 0 and becomes 3 on failure, 4 once loaded and 5 once shown.
 */
package com.raldalix.ad.extend;

import android.content.Context;
import android.view.ViewGroup;

import com.raldalix.ad.AdsConfig;

/**
 * 一个展示类型的一条广告
 */
public abstract class AbsBaseAdRealize {

    /**
     * The placement and parent fields are public so that AdServiceHelper can copy them into
     * hand-over parameters; nothing in this class assigns them.
     */
    public int Point_X;
    public int Point_Y;
    public int Point_W;
    public int Point_H;
    public ViewGroup mParentView;
    public String mCurrentAdID;

    protected AdsConfig mAdsConfig;
    protected Context mContext;
    /**
     * Subclasses call this listener without a null check, so it must be set before preLoad.
     */
    protected InsideAdEventListener mListener;
    protected int mLoadState = 0; //加载状态：3 失败，4 已加载，5 已显示

    public AbsBaseAdRealize(AdsConfig config) {
        mAdsConfig = config;
    }

    public String getAdShowType() {
        // Needs a non-null config. The show type is read on each call, so later changes to the
        // config show through.
        return mAdsConfig.getShowType();
    }

    /**
     * Returns the raw state code rather than a boolean, the same value as getAdLoadstate.
     */
    public int isLoad() {
        return mLoadState;
    }

    public int getAdLoadstate() {
        return mLoadState;
    }

    public void Init(Context context) {
        mContext = context;
    }

    public void setAdEventListener(InsideAdEventListener listener) {
        mListener = listener;
    }

    public abstract void preLoad(String adId, boolean isAutoPlay);

    public abstract void attachToScreen(Context context, int x, int y, int w, int h);

    public abstract void attachToScreen(Context context, ViewGroup parentView);

    public abstract void detachAd();

    public String toDumpString() {
        // Example: an interstitial loaded for unit-1 dumps as
        // showType:interest,adId:unit-1,state:4.
        return "showType:" + getAdShowType() + ",adId:" + mCurrentAdID + ",state:" + mLoadState;
    }
}
