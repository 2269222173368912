/*
 * A che interstitial that fetches one offer through NetAdHelper and, once loaded, shows it as a
 * CInterstitialAdView. The view goes either over the activity at a given rectangle or into a given
 * container, filling it. The data callbacks set the load state that show checks. A show before a
 * successful load, after a failed one, or a second show after the first is handed on with
 * onShowToNext and draws nothing. Install opens the offer's click URL, and close removes the view
 * again.
 */
package com.raldalix.ad.extend.che;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.raldalix.ad.AdsConfig;
import com.raldalix.ad.extend.AbsBaseAdRealize;
import com.raldalix.ad.extend.che.data.AdOffer;
import com.raldalix.ad.extend.che.data.NetAdHelper;
import com.raldalix.ad.extend.che.views.CInterstitialAdView;

/**
 * che 插屏广告
 */
public class CInterstitialAd extends AbsBaseAdRealize implements NetAdHelper.DataNotify {
    private AdOffer mOffer;
    private CInterstitialAdView mAdView;

    public CInterstitialAd(AdsConfig config) {
        super(config);
    }

    @Override
    public void preLoad(String adId, boolean isAutoPlay) {
        // Kept for toDumpString; the ad id is passed to loadAd as both of its arguments.
        mCurrentAdID = adId;
        // A new helper is created on each call, and it reports back to this object through onOffer
        // or onError.
        NetAdHelper helper = new NetAdHelper(mContext, getAdShowType());
        helper.setDataNotify(this);
        helper.loadAd(adId, adId);
    }

    @Override
    public void onOffer(String adId, AdOffer offer, int source) {
        mOffer = offer;
        // State 4 is the only one that show accepts.
        mLoadState = 4;
        mListener.onLoad(getAdShowType());
    }

    @Override
    public void onError(String adId, int errorCode, String message) {
        // State 3 makes any later show hand the ad on; the listener receives the error code
        // unchanged.
        mLoadState = 3;
        mListener.onError(errorCode);
    }

    @Override
    public void attachToScreen(Context context, int x, int y, int w, int h) {
        // Width and height go into the layout params, and x and y into the margins. For example, x
        // 10, y 20, w 300, h 400 give a 300 by 400 view placed 10 px from the left and 20 px from
        // the top.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.leftMargin = x;
        params.topMargin = y;
        // The context must be an Activity. The view is added to the activity's content frame, on
        // top of its existing children, with display type 3.
        show(context, (ViewGroup) ((Activity) context).findViewById(android.R.id.content), params, 3);
    }

    @Override
    public void attachToScreen(Context context, ViewGroup parentView) {
        // Fills the given container, with display type 2.
        show(context, parentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), 2);
    }

    private void show(final Context context, ViewGroup parentView, ViewGroup.LayoutParams params, int type) {
        // Any state other than 4, including 5 after an earlier show, hands the request on with the
        // same type and config and returns without touching the parent.
        if (mLoadState != 4) {
            mListener.onShowToNext(type, mAdsConfig);
            return;
        }
        mAdView = new CInterstitialAdView(context);
        mAdView.setOffer(mOffer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The offer and the context are read when the click happens, not when the view
                    // is built.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mOffer.clickUrl)));
                } catch (ActivityNotFoundException e) {
                    // 没有能打开这个地址的应用
                }
                // Reported whether or not an activity could open the URL.
                mListener.onClick();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close goes through detachAd, so it removes the view and reports onHide just like
                // an external detach.
                detachAd();
            }
        });
        parentView.addView(mAdView, params);
        // Set after the view is in the parent and before onShow, so a listener reacting to onShow
        // already sees state 5.
        mLoadState = 5;
        mListener.onShow();
    }

    @Override
    public void detachAd() {
        // With nothing shown, or on a second call, this does nothing and sends no onHide.
        if (mAdView == null) {
            return;
        }
        ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        // The load state stays 5, so this instance cannot be shown again.
        mAdView = null;
        mListener.onHide();
    }
}
