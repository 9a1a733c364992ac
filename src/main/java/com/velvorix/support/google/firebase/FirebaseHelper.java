/*
 * Singleton that checks the app manifest meta-data for a default FCM notification icon and color,
 * and then asks Firebase Instance ID for a token asynchronously. When the token request succeeds,
 * it stores the token in GameSettings.firebaseToken and marks the helper ready. The flag is only
 * updated inside the completion callback, so isReady called right after checkState returns still
 * reports the old value.
 */
package com.velvorix.support.google.firebase;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.velvorix.support.base.GameSettings;
import com.velvorix.support.utils.AppUtil;
import com.velvorix.support.utils.LogUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class FirebaseHelper {

    /**
     * 检查 FireBase 的结果
     */
    private static final int RESULT_INIT_FIREBASE_SUCCESS = 0; // 成功
    private static final int RESULT_INIT_FIREBASE_WITHOUT_SETTING = 1; // 缺少参数
    private static final int RESULT_INIT_FIREBASE_ERROR = 2; // 错误

    // 功能是否可用的标志位
    private boolean checkState = false;

    // 唯一实例
    private static FirebaseHelper instance = null;

    private FirebaseHelper() {

    }

    /**
     * 获取实例
     */
    public synchronized static FirebaseHelper getInstance() {
        // Lazy creation; the synchronized modifier keeps two threads making their first call at
        // once from building two instances.
        if (null == instance) {
            instance = new FirebaseHelper();
        }
        return instance;
    }

    /**
     * Starts false, turns true only after a successful token fetch, and goes back to false after a
     * failed fetch or missing meta-data.
     */
    public boolean isReady() {
        return checkState;
    }

    public void checkState(Activity activity) {
        int notifiIconId = AppUtil.getAppMeta(activity).getInt("com.google.firebase.messaging.default_notification_icon", 0);
        int colorId = AppUtil.getAppMeta(activity).getInt("com.google.firebase.messaging.default_notification_color", 0);
        // Both ids must be positive; a missing key yields the default 0, which takes the else
        // branch and skips the token request entirely.
        if (notifiIconId > 0
                && colorId > 0) {
            // Get token
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            // Runs later, when the task finishes; a failed task clears the flag
                            // but leaves any previously stored token in GameSettings as it was.
                            if (!task.isSuccessful()) {
                                checkState = false;
                                LogUtil.e("Error");
                                return;
                            }

                            // Get new Instance ID token
                            GameSettings.firebaseToken = task.getResult().getToken();
                            checkState = true;

                            LogUtil.d("Success");
                        }
                    });
        } else {
            checkState = false;
            LogUtil.d("Manifest error");
        }
    }
}
