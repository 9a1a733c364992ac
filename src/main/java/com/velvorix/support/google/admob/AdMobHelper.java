/*
 * Wraps one Google Mobile Ads rewarded video for the game. checkState reads the manifest meta-data
 * to decide whether ads are on, onCreate saves the Activity and starts a load, and showRewardAd
 * shows whatever ad is loaded. Full-screen callbacks report show, close, skip and error events to
 * the GameSupport SDK action handler. The loaded ad, the activity and the reward flag live in the
 * one shared instance, so calls must go checkState, then onCreate, then showRewardAd.
 */
package com.velvorix.support.google.admob;

import android.app.Activity;
import android.app.Application;

import com.velvorix.support.components.GameSupport;
import com.velvorix.support.utils.AppUtil;
import com.velvorix.support.utils.FormatUtil;
import com.velvorix.support.utils.LogUtil;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * 功能说明 </br>
 * Google 广告的帮助类。
 */
public class AdMobHelper {

    // 帮助类的唯一实例
    private static AdMobHelper instance;

    // 用于判断 AdMob 功能是否已设置
    private boolean isEnable = false;

    // 广告功能是否可用的标志位
    private boolean checkState = false;

    // 广告是否已显示完成的标志位
    private boolean isCompleted = false;

    /**
     * Manifest application id; here it is only checked for being non-empty and logged.
     */
    private String adsAppId = null;

    /**
     * Ad unit id passed to RewardedAd.load.
     */
    private String adsVideoId = null;

    /**
     * Holds at most one loaded ad; null means none is loaded or the last one was used up or
     * failed, and a non-null value blocks further loads.
     */
    private RewardedAd mRewardedVideoAd;

    // 加载广告时所在的 Activity，广告在它上面显示
    private Activity mActivity;

    private AdMobHelper() {

    }

    /**
     * 获取帮助类的实例
     */
    public static AdMobHelper getInstance() {
        // Lazy creation with no locking, so every caller shares the flags and the loaded ad.
        if (null == instance) {
            instance = new AdMobHelper();
        }
        return instance;
    }

    /**
     * 检查 AdMob 的功能是否可用
     */
    public void checkState(final Application application) {
        /**
         * 如果广告功能可用，那么检查下完整性
         */
        isEnable = AppUtil.getAppMeta(application).getBoolean("google_admob_enable", false);
        // If the meta flag is false or missing, adsAppId, adsVideoId and checkState keep their
        // earlier values.
        if (isEnable) {
            adsAppId = AppUtil.getAppMeta(application).getString("com.google.android.gms.ads.APPLICATION_ID", "");
            adsVideoId = AppUtil.getAppMeta(application).getString("google_admob_video_id", "");
            // Both ids must be non-empty. Missing keys fall back to the empty default and fail
            // this test.
            if (FormatUtil.isEmpty(adsAppId)
                    || FormatUtil.isEmpty(adsVideoId)) {
                checkState = false;
            } else {
                checkState = true;
            }
        }
    }

    /**
     * 判断功能是否可用
     */
    public boolean isReady() {
        return checkState;
    }

    public void showRewardAd() {
        // Every entry point returns early unless the meta flag was set and checkState found both
        // ids.
        if (!isEnable || !isReady()) {
            return;
        }

        // If nothing has loaded yet, or the last load failed, the call does nothing and the
        // handler gets no event.
        if (null != mRewardedVideoAd) {
            // Reset before each show; without it, a reward from an earlier ad would make an
            // unrewarded dismissal report onAdClose instead of onAdSkip.
            isCompleted = false;
            mRewardedVideoAd.show(mActivity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Set only when the SDK grants the reward, which the dismiss callback reads
                    // later.
                    isCompleted = true;
                }
            });
        }
    }


    private void loadRewardedAd() {
        if (!isEnable || !isReady()) {
            return;
        }

        // 已有加载好的广告时不重复加载
        if (null != mRewardedVideoAd) {
            return;
        }
        // Loads asynchronously with the activity saved by onCreate; mRewardedVideoAd stays null
        // until onAdLoaded runs.
        RewardedAd.load(mActivity, adsVideoId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                mRewardedVideoAd = rewardedAd;
                mRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The handler is optional, so each event is sent only when GameSupport has
                        // one.
                        if (GameSupport.getInstance().isHaveSDKActionHandler()) {
                            GameSupport.getInstance().getSDKActionHandler().onAdShow();
                        }
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // 看完广告得到奖励后关闭为 onAdClose，未看完就关闭为 onAdSkip；之后加载下一个
                        mRewardedVideoAd = null;
                        if (GameSupport.getInstance().isHaveSDKActionHandler()) {
                            if (isCompleted) {
                                GameSupport.getInstance().getSDKActionHandler().onAdClose();
                            } else {
                                GameSupport.getInstance().getSDKActionHandler().onAdSkip();
                            }
                        }
                        loadRewardedAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        LogUtil.e(adError.getMessage());
                        // The ad is dropped but no new load starts here; the next load only comes
                        // from another onCreate.
                        mRewardedVideoAd = null;
                        if (GameSupport.getInstance().isHaveSDKActionHandler()) {
                            GameSupport.getInstance().getSDKActionHandler().onAdError();
                        }
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                LogUtil.e(loadAdError.getMessage());
                // A failed load is not retried; showRewardAd stays a no-op until onCreate loads
                // again.
                mRewardedVideoAd = null;
                if (GameSupport.getInstance().isHaveSDKActionHandler()) {
                    GameSupport.getInstance().getSDKActionHandler().onAdError();
                }
            }
        });
    }

    /**
     * checkState must run before this. Until then both flags are false and nothing is loaded.
     */
    public void onCreate(Activity activity) {
        if (!isEnable || !isReady()) {
            return;
        }

        LogUtil.d("adsAppId = " + adsAppId);
        LogUtil.d("adsVideoId = " + adsVideoId);

        // Replaced on every onCreate, and used for this load, for reloads after dismissal and for
        // each show.
        mActivity = activity;
        loadRewardedAd();
    }

    /**
     * onResume, onPause and onDestroy only run the enable check and change no ad state.
     */
    public void onResume(Activity activity) {
        if (!isEnable || !isReady()) {
            return;
        }
    }

    public void onPause(Activity activity) {
        if (!isEnable || !isReady()) {
            return;
        }
    }

    public void onDestroy(Activity activity) {
        if (!isEnable || !isReady()) {
            return;
        }
    }
}
