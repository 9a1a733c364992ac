/*
 * Singleton wrapper around a GoogleApiClient for Google Play Games achievements. checkState reads
 * the games APP_ID from meta-data; a usable id sets the ready flag and builds the client at once
 * through initAchievement. Building does not connect: that happens in signInAchievement, after a
 * suspension, or in onActivityResult after a resolved failure. Achievement calls need three
 * things: ready, client built, and a live connection; if any is missing they return silently.
 * Connection failures go to BaseGameUtils.resolveConnectionFailure with request code 9001, the
 * same code onActivityResult watches to reconnect.
 */
package com.velvorix.support.google.games;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velvorix.support.utils.AppUtil;
import com.velvorix.support.utils.FormatUtil;
import com.velvorix.support.utils.LogUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

public class GoogleGamesHelper {

    /**
     * 检查成就主键的结果
     */
    private static final int RESULT_INIT_GOOOGLE_GAMES_SUCCESS = 0; // 成功
    private static final int RESULT_INIT_GOOOGLE_GAMES_WITHOUT_APPID = 1; // 缺少 AppId
    private static final int RESULT_INIT_GOOOGLE_GAMES_WITHOUT_SECRET = 2; // 缺少 Secret
    private static final int RESULT_INIT_GOOOGLE_GAMES_WITHOUT_APP = 3; // 未安装 Google Play Games 或者是未安装谷歌账号

    // 谷歌游戏的 AppId
    private String mGoogleGamesAppId = null;

    // 构建和管理 Google Play 服务连接的主要启动点
    private GoogleApiClient mGoogleApiClient;

    // 是否已初始化成功的标志
    private boolean isInitAchievementOK = false;

    // 功能是否可用的标志位
    private boolean checkState = false;

    // 唯一实例
    private static GoogleGamesHelper instance = null;

    private GoogleGamesHelper() {

    }

    /**
     * 获取实例
     */
    public synchronized static GoogleGamesHelper getInstance() {
        // Lazy creation guarded by the synchronized static method so concurrent first calls share
        // one instance.
        if (null == instance) {
            instance = new GoogleGamesHelper();
        }
        return instance;
    }

    /**
     * Must be forwarded from the hosting activity; only request code 9001, the resolution code
     * passed to resolveConnectionFailure, with RESULT_OK triggers a new connect. Other codes, such
     * as 5001 from the achievements screen, are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isReady()
                || !isInitAchievementOK) {
            return;
        }

        if (requestCode == 9001 && resultCode == Activity.RESULT_OK) {
            mGoogleApiClient.connect();
        }
    }

    public void checkState(Activity activity) {
        mGoogleGamesAppId = AppUtil.getAppMeta(activity).getString("com.google.android.gms.games.APP_ID", null);
        // An id of "0" is treated like a missing id, so the ready flag stays false and no client
        // is built.
        if (FormatUtil.isEmpty(mGoogleGamesAppId)
                || mGoogleGamesAppId.equals("0")) {
            LogUtil.d("Widthout app id");
            checkState = false;
        } else {
            LogUtil.d(mGoogleGamesAppId);
            checkState = true;

            // Called after checkState is set true, because initAchievement returns early while the
            // helper is not ready.
            this.initAchievement(activity);
        }
    }

    public boolean isReady() {
        return checkState;
    }

    public void openAchievement(Activity activity) {
        if (!isReady() || !isInitAchievementOK || !isSignInAchievement()) {
            return;
        }
        if (null != activity) {
            // Request code 5001 is used for the achievements screen; its result is not acted on in
            // onActivityResult.
            activity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), 5001);
        }
    }

    public void unlockAchievement(String achievementId) {
        if (!isReady() || !isInitAchievementOK || !isSignInAchievement()) {
            return;
        }
        // Calls made while disconnected are dropped rather than queued, so an unlock attempted
        // before sign-in is lost.
        Games.Achievements.unlock(mGoogleApiClient, achievementId);
    }

    public void incrementAchievement(String achievementId, int diff) {
        if (!isReady() || !isInitAchievementOK || !isSignInAchievement()) {
            return;
        }
        // diff is passed to the Games API unchanged.
        Games.Achievements.increment(mGoogleApiClient, achievementId, diff);
    }

    public void signInAchievement() {
        if (!isReady() || !isInitAchievementOK) {
            return;
        }

        // Connecting is asynchronous; the outcome arrives later in onConnected or
        // onConnectionFailed, not as a return value here.
        if (null != mGoogleApiClient && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    public void disconnectAchievement() {
        if (!isReady() || !isInitAchievementOK || !isSignInAchievement()) {
            return;
        }

        mGoogleApiClient.disconnect();
    }

    public void signOutAchievement() {
        if (!isReady() || !isInitAchievementOK || !isSignInAchievement()) {
            return;
        }

        // Sign-out needs the connected client, so it runs before disconnect.
        Games.signOut(mGoogleApiClient);
        mGoogleApiClient.disconnect();
    }

    public void initAchievement(final Activity activity) {
        if (!isReady()) {
            return;
        }

        // The client is built once per singleton; later calls, even with another activity, reuse
        // the client and the activity captured by its failure listener at first build.
        if (null == mGoogleApiClient) {
            mGoogleApiClient = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            Player p = Games.Players.getCurrentPlayer(mGoogleApiClient);
                            String displayName;
                            if (p == null) {
                                displayName = "null";
                            } else {
                                displayName = p.getDisplayName();
                            }
                            LogUtil.d("displayName = " + displayName);
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            LogUtil.d(String.valueOf(cause));
                            // A suspended connection is retried right away from the callback.
                            mGoogleApiClient.connect();
                        }
                    }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            int errCode = connectionResult.getErrorCode();
                            LogUtil.d("errCode = " + errCode);
                            LogUtil.d("errMessage = " + connectionResult.getErrorMessage());
                            // Passes 9001 as the request code so that onActivityResult can match
                            // the resolution result and reconnect.
                            boolean resolved = BaseGameUtils.resolveConnectionFailure(activity, mGoogleApiClient,
                                    connectionResult, 9001, 0);

                            if (!resolved) {
                            }
                        }
                    }).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();

            // Set only on the first build; it means the client exists, not that it is connected.
            isInitAchievementOK = true;
        }
    }

    public boolean isInitAchievement() {
        return isInitAchievementOK;
    }

    /**
     * Reports the live connection state, which is the extra condition the achievement methods
     * check before touching the API.
     */
    public boolean isSignInAchievement() {
        return null != mGoogleApiClient &&
                mGoogleApiClient.isConnected();
    }
}
