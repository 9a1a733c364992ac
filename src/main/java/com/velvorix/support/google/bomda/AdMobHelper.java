package com.velvorix.support.google.bomda;

import android.app.Activity;
import android.app.Application;

import com.velvorix.support.utils.AppUtil;
import com.velvorix.support.utils.FormatUtil;
import com.velvorix.support.utils.LogUtil;
import com.google.android.gms.ads.rewarded.RewardedAd;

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

    private String adsAppId = null;

    private String adsVideoId = null;

    private RewardedAd mRewardedVideoAd;

    private AdMobHelper() {

    }

    /**
     * 获取帮助类的实例
     */
    public static AdMobHelper getInstance() {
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

        if (null != mRewardedVideoAd) {
        }
    }


    private void loadRewardedAd() {
        if (!isEnable || !isReady()) {
            return;
        }

        if (null != mRewardedVideoAd) {
        }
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

        loadRewardedAd();
    }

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
