/*
 * Static front for ads: each lifecycle call is passed unchanged to the AdMobHelper singleton, and
 * showAd asks that same helper for a rewarded ad.
 */
package com.velvorix.support.components;

import android.app.Activity;
import android.app.Application;

import com.velvorix.support.google.admob.AdMobHelper;
import com.velvorix.support.utils.LogUtil;

public class GameAdvertiser {

    public static void initApplication(Application application){
        AdMobHelper.getInstance().checkState(application);
    }

    public static void onCreate(Activity activity){
        AdMobHelper.getInstance().onCreate(activity);
    }

    public static void onResume(Activity activity){
        AdMobHelper.getInstance().onResume(activity);
    }

    public static void onPause(Activity activity){
        AdMobHelper.getInstance().onPause(activity);
    }

    public static void onDestroy(Activity activity){
        AdMobHelper.getInstance().onDestroy(activity);
    }

    public static void showAd(Activity activity, String adType, String adData) {
        LogUtil.d("adType = " + adType );
        LogUtil.d("adData = " + adData );
        // Only adType "reward" shows anything, and only when the helper reports ready; other types
        // are logged and dropped, and adData is only logged. Because isReady() is checked first, a
        // null adType throws only when the helper is ready.
        if(AdMobHelper.getInstance().isReady() && adType.equals("reward")){
            AdMobHelper.getInstance().showRewardAd();
        }
    }
}
