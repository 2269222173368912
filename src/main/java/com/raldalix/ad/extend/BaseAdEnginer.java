/*
 * Base engine for one ad platform: subclasses supply create() and getType(), and this class keeps
 * a cache list of per-ad objects, picks one to show, and hands failures to another engine through
 * iLoadListener. Loading runs from preLoadAll or preLoad into AdLoad, which looks up the unit id
 * in the platform map, builds an object, wires it to the inner listener and starts its preload.
 * Display calls make the first matching cached object the current ad and attach it to a rectangle
 * or a container, or forward the request with its layout params. The inner listener relays ad
 * events upward. On a show failure it either retries inside this engine or forwards, using
 * per-show-type counters that are cleared five seconds after a forward.
 */
package com.raldalix.ad.extend;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.raldalix.ad.AdEventLisener;
import com.raldalix.ad.AdServiceHelper;
import com.raldalix.ad.AdsConfig;
import com.raldalix.ad.SdkConfig;
import com.raldalix.util.HandlEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 提供，广告逻辑请求给其它的api
 */
public abstract class BaseAdEnginer {

    /**
     * With a limit of 1, the first onShowToNext for a show type raises its counter to 1 and
     * retries inside this engine. The second raises it to 2, exceeds the limit, resets it to 0 and
     * forwards to the next engine.
     */
    public static final int AD_TRYVERTICAL_MAX = 1; //定义，垂直轮播追屏范围

    /**
     * Taken out of the cache list while shown; changeTo puts it back into the list when another
     * object replaces it.
     */
    protected AbsBaseAdRealize mCrrentDisplayAd; //当前正在显示的广告
    /**
     * Created lazily by AdLoad, AdCrrentDisplay or getShowNext; entries are objects built by
     * create(), and lookups match them on show type.
     */
    protected List<AbsBaseAdRealize> mAbsBaseAdRealizeList;    //缓存中的列表广告

    private String mAppId = "";
    private Context mContext;
    private SdkConfig.Platform mPlatform;
    /**
     * Counts retries per show type; cleared five seconds after the first forward of a quiet
     * period.
     */
    private HashMap<String, Integer> mTryVertical = new HashMap<String,Integer>();   //Map 对象 记录，垂直方向的轮循规划
    /**
     * Receives forwards through handler tasks; onShowToNextEnginer calls it without a null check,
     * so it must be set before any forward runs.
     */
    private iLoadListener mLoadListener;   //父类的监听接口
    private AdEventLisener mAdListener;  //提供给上一层的监听者
    /**
     * True while a delayed counter reset is pending, so a burst of forwards schedules only one
     * reset.
     */
    private boolean isResting =false;

    public interface iLoadListener {
         /**
          * Called with this engine's type, the request config, a display code (1 for a failed
          * explicit load, 12 for a container display, 13 for a rectangle display, or the code
          * given to onShowToNext) and the layout params needed to show elsewhere.
          */
         void onError2Next(String showType, AdsConfig config, int type, HashMap<String, Object> mapParam);
    }

    /**
     * 被子类重写
     */
    public abstract String getType();


    /**
     * 被子类重写
     */
    protected abstract AbsBaseAdRealize create(AdsConfig config);

    /**
     * 被子类重写
     */
    public int getVersion(){
        // Base engines report -1; dump prints this value.
        return -1;
    }

    /**
     * 缓存列表中是否有该类型、加载状态为4的广告
     * @param config
     */
    public boolean isLoadState(AdsConfig config) {
        // True as soon as one cached object of the requested show type reports isLoad() equal to
        // 4; a null list or null entries never match.
        if (mAbsBaseAdRealizeList!= null) {
            for (AbsBaseAdRealize ad  : mAbsBaseAdRealizeList) {
                if( ad != null ){
                    if (ad.getAdShowType().equals(config.getShowType()) && ad.isLoad() == 4) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Init
     * @param context
     * @param appId
     */
    public void Init(Context context,String appId){
        // The context is handed to every object AdLoad creates and to each attachToScreen call.
        mContext = context;
        mAppId = appId;
    }

    /**
     * 设置，自定义规则（异常转向的监听者）
     *
     * @param listener
     */
    public void setLoadListener(iLoadListener listener) {
        this.mLoadListener = listener;
    }

    /**
     * 设置，提供给上一层的监听者
     *
     * @param listener
     */
    public void AdListener(AdEventLisener listener) {
        // Every event from cached objects reaches this listener through mListener; with none set,
        // events are dropped.
        this.mAdListener = listener;
    }

    public void setPlatform(SdkConfig.Platform mPlatform) {
        this.mPlatform = mPlatform;
    }

    /**
     *  预加载全部
     */
    public void preLoadAll() {
        // Without a platform or a unit map, nothing is loaded and nothing is forwarded.
        if(mPlatform == null) return  ;
        if(mPlatform.adUnitIds == null) {
            return ;
        }

        Set<String> keys = mPlatform.adUnitIds.keySet();
        for (String key : keys) {
            // Auto-play is true here, so a failed create or preload for any key stays silent
            // instead of forwarding.
            preLoad(key, true);
        }
    }

    /**
     * 初次加载/失败的加载
     *
     * @param showtype 广告展示类型
     * @param isAutoDisplay
     */
    public void preLoad(String showtype, boolean isAutoDisplay) {
        // The fresh config carries only the show type; every other setting keeps its AdsConfig
        // default.
        AdsConfig adsConfig = new AdsConfig();
        adsConfig.setShowType(showtype);

        AdLoad(adsConfig, isAutoDisplay);
    }

    /**
     *  -----------------------------------------------------------------------
     *  ---------------------以下是接口方法
     */

    public void AdLoad(AdsConfig adsConfig, boolean isAutoPlay){
        String key = adsConfig.getShowType();
        // A show type with no entry in the unit map keeps this empty id and still goes on to load.
        String adID  = "";
        if (mPlatform != null  && mPlatform.adUnitIds != null
                && mPlatform.adUnitIds.containsKey(key)) {
            adID = mPlatform.adUnitIds.get(key);
        }

        AdLoad(adID, adsConfig, isAutoPlay);
    }

    /**
     * 创建广告对象，加入缓存列表并预加载
     * @param adID
     * @param adsConfig
     * @param isAutoPlay
     */
    public void AdLoad(String adID, AdsConfig adsConfig, boolean isAutoPlay){
         // The list exists after this even if create() then fails.
         if (mAbsBaseAdRealizeList == null) {
             mAbsBaseAdRealizeList = new ArrayList<AbsBaseAdRealize>();
         }

         AbsBaseAdRealize absBaseAdRealize = create(adsConfig);
         if (absBaseAdRealize != null) {
             try {
                 // Added before Init and preLoad, so an object whose preload throws stays cached
                 // and can still be picked by getShowNext or AdCrrentDisplay.
                 mAbsBaseAdRealizeList.add(absBaseAdRealize);
                 absBaseAdRealize.Init(mContext);
                 absBaseAdRealize.setAdEventListener(mListener);
                 absBaseAdRealize.preLoad(adID,isAutoPlay);
             } catch (Exception e) {
                 //加载失败，作转向
                 if(!isAutoPlay) {
                     // Only explicit (non-auto-play) loads forward failures, with code 1;
                     // auto-play loads fail quietly.
                     changeNextEnginer(1, adsConfig,
                             new HashMap<String, Object>());
                 }
             }
         } else {
             // A null from create() means this engine has nothing for the show type, handled like
             // a thrown preload.
             if(!isAutoPlay) {
                 //加载失败，作转向
                 changeNextEnginer(1, adsConfig,
                         new HashMap<String, Object>());
             }
         }
     }


    /**
     * 指定位置显示
     */
    public void AdDisplayToPoint(AdsConfig adsConfig, int x, int y, int w, int h) {
        //取
        AdCrrentDisplay(adsConfig);

        //1)显示
        if (mCrrentDisplayAd != null
                && mCrrentDisplayAd.getAdShowType().equals(adsConfig.getShowType())) {
            // The rectangle is kept on the object so changeTo can copy it to a replacement and
            // reattach it at the same place.
            mCrrentDisplayAd.Point_X = x;
            mCrrentDisplayAd.Point_Y = y;
            mCrrentDisplayAd.Point_W = w;
            mCrrentDisplayAd.Point_H = h;
            mCrrentDisplayAd.attachToScreen(mContext, x, y, w, h);
        } else {
            //2)没有缓存，转向下一个引擎
            HashMap<String, Object> mapParam = new HashMap<String, Object>();
            // Keys x, y, w and h carry the rectangle so the next engine can show at the same spot;
            // code 13 marks a rectangle display.
            mapParam.put("x", x);
            mapParam.put("y", y);
            mapParam.put("w", w);
            mapParam.put("h", h);
            changeNextEnginer(13, adsConfig, mapParam);
        }
    }

    /**
     * 指定容器内的显示
     */
    public void AdDisplayToView(AdsConfig adsConfig, ViewGroup view) {
        //取
        AdCrrentDisplay(adsConfig);

        //1)显示
        if (mCrrentDisplayAd != null &&
                mCrrentDisplayAd.getAdShowType().equals(adsConfig.getShowType())) {
            // Stored so changeTo can reattach a replacement object into the same container.
            mCrrentDisplayAd.mParentView = view;
            mCrrentDisplayAd.attachToScreen(mContext, view);
        } else {
            //2)没有缓存，转向下一个引擎
            HashMap<String, Object> mapParam = new HashMap<String, Object>();
            // Code 12 forwards a container display with the container under key "view".
            mapParam.put("view", view);
            changeNextEnginer(12, adsConfig, mapParam);
        }
    }

    /**
     * The base answer is always false; a subclass may override it, while isLoadState reads the
     * cache.
     */
    public boolean isLoad(AdsConfig adsConfig) {
        return false;
    }


    /**
     * 销毁驱动
     */
    public void AdDestroy() {
        // Only the shown object is detached; it stays referenced as current and the cache list is
        // untouched.
        if (mCrrentDisplayAd != null) {
            mCrrentDisplayAd.detachAd();
        }
    }

    /**
     *  从列表中，取出，这个名称的广告对象
     * @param adsConfig
     */
    private void AdCrrentDisplay(AdsConfig adsConfig){

        //列表未初始化时，先加载
        if ( mAbsBaseAdRealizeList == null ) {
            // Called with auto-play off, so if create() fails the request is forwarded with code 1
            // before the display path forwards again with 12 or 13.
            AdLoad(adsConfig,false);
        }

        //------显示时，判断，当前是否存在了已显示的对象？
        if (mCrrentDisplayAd != null) {
            // The earlier ad is detached before the search even when no replacement is found;
            // mCrrentDisplayAd then still points at it, and the caller's show-type check decides
            // whether it is attached again.
            mCrrentDisplayAd.detachAd();
        }

        if (mAbsBaseAdRealizeList.size() > 0) {
            int s   =   mAbsBaseAdRealizeList.size();
            for (int i = 0; i < s; i++) {
                AbsBaseAdRealize ad = mAbsBaseAdRealizeList.get(i);

                if ( ad != null ) {
                    //跳过加载状态为3、5的广告
                    if (ad.getAdShowType().equals(adsConfig.getShowType())
                            && (ad.getAdLoadstate() != 3
                                && ad.getAdLoadstate() != 5)) {
                        // The first object of the requested show type whose getAdLoadstate() is
                        // neither 3 nor 5 becomes current and leaves the cache. Example: a cache
                        // [A(state 3), B(state 1)] of that type picks B and leaves [A].
                        mCrrentDisplayAd = ad;
                        mAbsBaseAdRealizeList.remove(i);
                        i = i - 1;
                        s = s - 1;
                        break;
                    }
                }else{
                    // Null entries are skipped and only logged.
                    Log.v("liyh", "size:"+s+",i:"+i+"|||");
                }
            }
        }
    }

    /**
     * 转向下一个轮播的，请求其它的单元
     * @param type
     * @param adsConfig
     * @param mapParam
     */
    private void changeNextEnginer(int type, AdsConfig adsConfig, HashMap<String, Object> mapParam) {
       // mListener is set when the object is built, so the forward always goes out; it is
       // delivered later through handler.post.
       if (mListener!= null) {
            mListener.onShowToNextEnginer(getType(),adsConfig, type, mapParam);
           if(!isResting){
               isResting = true;
               // Counters for all show types are cleared five seconds after this first forward;
               // further forwards in that window do not push the reset back.
               handler.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       isResting = false;
                       mTryVertical.clear();
                   }
               }, 5 * 1000);
           }
        }
    }

    /**
     * 转向
     * @param type
     * @param baseAdRealize
     */
    private void changeTo(int type,AbsBaseAdRealize baseAdRealize){
        // The outgoing object goes back to the cache for later use, and the replacement takes its
        // container and rectangle so it shows in the same spot.
        if (mCrrentDisplayAd != null) {
            mAbsBaseAdRealizeList.add(mCrrentDisplayAd);
            baseAdRealize.mParentView = mCrrentDisplayAd.mParentView;
            baseAdRealize.Point_X = mCrrentDisplayAd.Point_X;
            baseAdRealize.Point_Y = mCrrentDisplayAd.Point_Y;
            baseAdRealize.Point_W = mCrrentDisplayAd.Point_W;
            baseAdRealize.Point_H = mCrrentDisplayAd.Point_H;
        }
        mCrrentDisplayAd = baseAdRealize;
        // Codes 3 and 2 attach at once. Codes 13 and 12 first restart preload with auto-play on,
        // using the object's current ad id, then attach. Any other code only preloads, with
        // auto-play off.
        if(type == 3){
            int x = mCrrentDisplayAd.Point_X;
            int y = mCrrentDisplayAd.Point_Y;
            int w = mCrrentDisplayAd.Point_W;
            int h = mCrrentDisplayAd.Point_H;
            mCrrentDisplayAd.attachToScreen(mContext,x,y,w,h);
        }else if(type == 2){
            ViewGroup parentView = mCrrentDisplayAd.mParentView;
            mCrrentDisplayAd.attachToScreen(mContext,parentView);
        }else if(type == 13){
            String mid = mCrrentDisplayAd.mCurrentAdID;
            mCrrentDisplayAd.preLoad(mid,true);//智能加载
            int x = mCrrentDisplayAd.Point_X;
            int y = mCrrentDisplayAd.Point_Y;
            int w = mCrrentDisplayAd.Point_W;
            int h = mCrrentDisplayAd.Point_H;
            mCrrentDisplayAd.attachToScreen(mContext,x,y,w,h);
        }else if(type == 12){
            String mid = mCrrentDisplayAd.mCurrentAdID;
            mCrrentDisplayAd.preLoad(mid,true);//智能加载
            ViewGroup parentView = mCrrentDisplayAd.mParentView;
            mCrrentDisplayAd.attachToScreen(mContext,parentView);
        }else{
            String mid = mCrrentDisplayAd.mCurrentAdID;
            mCrrentDisplayAd.preLoad(mid,false);
        }
    }


    /**
     *  在列表中中找到符合条件的
     * @param type
     */
    private AbsBaseAdRealize getShowNext(String type){
        // Unlike AdCrrentDisplay, any object with the show type qualifies whatever its load state;
        // it is removed from the cache when returned.
        if(mAbsBaseAdRealizeList == null)
            mAbsBaseAdRealizeList = new ArrayList<AbsBaseAdRealize>();

        AbsBaseAdRealize   ad   =   null;

        for (int i =0;i< mAbsBaseAdRealizeList.size();i++){
            ad = mAbsBaseAdRealizeList.get(i);

            if (ad != null && ad.getAdShowType().equals(type)) {
                //find it
                mAbsBaseAdRealizeList.remove(i);
                return ad;
            }
        }

        return null;
    }

    private int getShowTypeTryVerical(AdsConfig adsConfig){
        if(mTryVertical == null)
            mTryVertical = new HashMap<String, Integer>();

        // Show types that were never counted read as 0.
        if(mTryVertical.containsKey(adsConfig.getShowType())){
            return mTryVertical.get(adsConfig.getShowType());
        }

        return  0;
    }

    private void addShowTypeTryVerical(AdsConfig adsConfig){
        int verticalCount   =   0;

        if(mTryVertical == null)
            mTryVertical = new HashMap<String, Integer>();

        if(mTryVertical.containsKey(adsConfig.getShowType())){
            // Example: a stored 1 becomes 2.
            verticalCount = mTryVertical.get(adsConfig.getShowType());
            verticalCount ++;
        }else{
            verticalCount = 1;
        }
        mTryVertical.put(adsConfig.getShowType(),verticalCount);
    }

    private void restShowTypeTryVerical(AdsConfig adsConfig){
        if(mTryVertical == null)
            mTryVertical = new HashMap<String, Integer>();

        // Sets the count to 0 rather than removing the key; the five-second reset clears every
        // key.
        mTryVertical.put(adsConfig.getShowType(),0);
    }

    /**
     * Runs forwards and the delayed counter reset as posted tasks, not inline.
     */
    private HandlEx handler = new HandlEx("adenginer");
    /**
     * 内部广告事件监听
     */
    private InsideAdEventListener mListener         =   new InsideAdEventListener() {
        @Override
        public void onVideoPlayStart(String showType) {
            if (mAdListener != null)
                mAdListener.onVideoPlayStart(showType);
        }

        @Override
        public void onVideoPlayEnd(String showType) {
            if (mAdListener != null)
                mAdListener.onVideoPlayEnd(showType);
        }

        @Override
        public void onLoad(String showType) {
            if (mAdListener != null)
                mAdListener.onLoad(getType(),showType);
        }

        @Override
        public void onClick() {
            if (mAdListener != null)
                mAdListener.onClick();
        }

        @Override
        public void onHide() {
            if (mAdListener != null)
                mAdListener.onHide();
        }

        @Override
        public void onShow() {
            if (mAdListener != null)
                mAdListener.onShow();
        }

        @Override
        public void onError(int errorCode) {
            if (mAdListener != null)
                mAdListener.onError(errorCode);
        }

        @Override
        public void onShowToNext(int type, AdsConfig adsConfig) {
            // The counter rises before the check, so the first failure for a show type retries
            // here and the second forwards.
            addShowTypeTryVerical(adsConfig);//追屏
            if( AD_TRYVERTICAL_MAX < getShowTypeTryVerical(adsConfig)){
                restShowTypeTryVerical(adsConfig);

                // Layout params come from the current object for the given display code, so the
                // next engine can show in the same place.
                HashMap<String, Object> mapParam = AdServiceHelper
                        .getDisplayParams(type, mCrrentDisplayAd);
                changeNextEnginer(type, adsConfig, mapParam);

            }else{
                 AbsBaseAdRealize absBaseAdRealize = null;

                absBaseAdRealize = getShowNext(adsConfig.getShowType());
                //不存在，加载下一个
                if (absBaseAdRealize == null) {
                    // preLoad goes through AdLoad, which adds the new object to the cache before
                    // starting its load, so the second lookup finds it unless create() returned
                    // null.
                    preLoad(adsConfig.getShowType(),true);
                    absBaseAdRealize = getShowNext(adsConfig.getShowType());
                }

                if (absBaseAdRealize== null) {
                    HashMap<String, Object> mapParam = AdServiceHelper
                            .getDisplayParams(type, mCrrentDisplayAd);
                    changeNextEnginer(type, adsConfig, mapParam);
                }else{
                    //转向自己，finish
                    changeTo(type,absBaseAdRealize);
                }
            }
        }

        @Override
        public void onShowToNextEnginer(final String type,final AdsConfig adsConfig, final int display_type,final HashMap<String, Object> mapParam) {

            // Delivered through the handler, after the caller of changeNextEnginer has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mLoadListener.onError2Next(type,adsConfig,display_type,mapParam);
                }
            });
        }
    };

    /**
     * 输出错误信息，并通知上层监听者
     * @param detail1
     * @param detail2
     * @param detail3
     */
public void onError(String detail1,String detail2,String detail3){
    // Nothing is printed unless an upper listener is set; that listener always gets code -10000,
    // whatever the details.
    if (mAdListener != null) {
        System.out.println("chestnut_sdk_error:" + detail1);
        System.out.println("chestnut_sdk_error:" + detail2);
        System.out.println("chestnut_sdk_error:" + detail3);
        mAdListener.onError(-10000);
    }
}


    /**
     * Logs the engine type and version, the current object, the retry counters and each non-null
     * cached object.
     */
    public void dump(){
        Log.d("sdk_dump","当前sdk平台：" + getType() + ",ver:" + getVersion());

        if(mCrrentDisplayAd != null){
            Log.d("sdk_dump", getType() + "-平台当前广告：{" +
                    mCrrentDisplayAd.toDumpString() + "}");
        }

        if(mTryVertical != null){
            Log.d("sdk_dump", "重试计数器：" +
                    mTryVertical.toString());
        }

        if(mAbsBaseAdRealizeList != null){
            int index  = 0;
            for (AbsBaseAdRealize absBaseAdRealize:mAbsBaseAdRealizeList) {
                if(absBaseAdRealize != null) {
                    // Counts only non-null entries, so the total can be below the list size.
                    index ++;
                    Log.d("sdk_dump", getType() + "-缓存列表广告：{" +
                            absBaseAdRealize.toDumpString() + "}");
                }
            }

            Log.d("sdk_dump", getType() + "-平台，共缓存广告：{" +
                    index + "条");
        }
    }
}
