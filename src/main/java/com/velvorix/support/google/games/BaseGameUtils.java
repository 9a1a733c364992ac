/*
 * Recovers from a failed Google Play services connection by launching the resolution the result
 * carries. A true return means the activity later gets the outcome through onActivityResult under
 * requestCode.
 */
package com.velvorix.support.google.games;

import android.app.Activity;
import android.content.IntentSender;

import com.velvorix.support.utils.LogUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Play Games 连接辅助
 */
public class BaseGameUtils {

    /**
     * 连接失败时，结果带有解决方案则以 requestCode 启动它并返回 true；否则返回 false，
     * 由调用方处理（fallbackErrorMessage 为调用方的提示文字资源id，0 表示没有）。
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
                                                   int requestCode, int fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // A resolution that cannot be sent is only logged, and the caller sees false as if
                // none existed.
                LogUtil.e(e.getMessage());
                return false;
            }
        }
        return false;
    }
}
