/*
 * Stand-in for Google Mobile Ads' RewardedAd (stubs/), an ad service that can't be had here. An ad
 * loads when its unit id is set; shown on a live activity, it reports shown, the reward and
 * dismissed, in that order. Callbacks come on the main thread.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    private static final String TAG = "RewardedAd";

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, final String adUnitId, AdRequest adRequest, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (null == adUnitId || adUnitId.length() == 0) {
                    callback.onAdFailedToLoad(new LoadAdError(1, "Missing ad unit id"));
                } else {
                    Log.d(TAG, "loaded " + adUnitId);
                    callback.onAdLoaded(new RewardedAd(adUnitId));
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (null == activity || activity.isFinishing() || activity.isDestroyed()) {
            if (null != fullScreenContentCallback) {
                fullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError(3, "The activity is gone"));
            }
            return;
        }
        Log.d(TAG, "shown " + adUnitId);
        if (null != fullScreenContentCallback) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
        }
        listener.onUserEarnedReward(new RewardItem("reward", 1));
        if (null != fullScreenContentCallback) {
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }
}
