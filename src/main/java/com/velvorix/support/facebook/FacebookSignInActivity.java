/*
 * Runs a Facebook login and reports the access token string, the user id and the name through the
 * sign-in callback held by FacebookHelper, then finishes. init builds the permission list starting
 * with public_profile, sets the permission flags on FacebookHelper and registers the LoginManager
 * callback before onCreate looks at the cached profile and token. When both are cached, it does
 * one of three things. It logs out and logs in again if FacebookHelper asks for a logout. It
 * requests one missing permission that the flags enable. Otherwise it reports success at once.
 * Without cached data it logs in with the full permission list, and results come back through
 * onActivityResult into the callback manager.
 */
package com.velvorix.support.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.velvorix.support.base.GameSettings;
import com.velvorix.support.utils.LogUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FacebookSignInActivity extends Activity {

    /**
     * Read-permission names passed to LoginManager; public_profile is always requested, and the
     * other two are requested depending on FacebookHelper's flags.
     */
    private final String PERMISSION_PUBLIC_PROFILE = "public_profile";
    private final String PERMISSION_USER_FRIENDS = "user_friends";
    private final String PERMISSION_EMAIL = "email";

    /**
     * Facebook 登入回傳控制物件
     */
    private CallbackManager signInCallbackManager;

    /**
     * Facebook Profile
     */
    private Profile mProfile = null;
    /**
     * Facebook Access Token
     */
    private AccessToken mAccessToken = null;

    /**
     * Filled by init with public_profile; onCreate then appends user_friends and email according
     * to the flags before calling login.
     */
    private List<String> permissionList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();

        // Both values come from the SDK's cached login state, so a user who signed in earlier can
        // be reported without showing the login UI.
        mProfile = Profile.getCurrentProfile();
        mAccessToken = AccessToken.getCurrentAccessToken();

        // Both a token and a profile are needed, because the success report uses the token string
        // plus the profile's id and name.
        if (null != mAccessToken && null != mProfile) {
            // 判斷是否需要先登出

            if (FacebookHelper.getInstance().isNeedLogout()) {
                // reset flag
                FacebookHelper.getInstance().setNeedLogout(false);
                // logout first
                logout();
                //relogin
                try {
                    // Blocks the current thread for 500 ms between logging out and starting the
                    // new login.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // These flags were set by init just before, so the relogin asks for the same
                // permission set as a first-time login.
                if (FacebookHelper.getInstance().isSetUserFriendPermission()) {
                    permissionList.add(PERMISSION_USER_FRIENDS);
                }

                if (FacebookHelper.getInstance().isSetEmailPermission()) {
                    permissionList.add(PERMISSION_EMAIL);
                }

                login(permissionList);
            } else {
                // 確認該 app 是否有加入 permission 的編號,如果沒有需要送出 request 並重新登入導出結果.
                LogUtil.e(AccessToken.getCurrentAccessToken().getPermissions().toString());

                // Email is checked only when user_friends is already granted. At most one missing
                // permission is requested per launch, and the return leaves success reporting to
                // the login callback.
                if (!AccessToken.getCurrentAccessToken().getPermissions().contains(PERMISSION_USER_FRIENDS)) {
                    if (FacebookHelper.getInstance().isSetUserFriendPermission()) {
                        LogUtil.e("request user_friends permission");
                        // Only the missing permission is requested. The login callback then
                        // reports success with the refreshed token.
                        login(Arrays.asList(PERMISSION_USER_FRIENDS));
                        return;
                    }
                } else if (!AccessToken.getCurrentAccessToken().getPermissions().contains(PERMISSION_EMAIL)) {
                    if (FacebookHelper.getInstance().isSetEmailPermission()) {
                        LogUtil.e("request email permission");
                        login(Arrays.asList(PERMISSION_EMAIL));
                        return;
                    }
                }

                // The cached token is stored in FacebookHelper before success is reported.
                FacebookHelper.getInstance().setAccessToken(mAccessToken);

                final String accessToken = AccessToken.getCurrentAccessToken().getToken();
                // On this path the uid comes from the profile id, while the login callback takes
                // it from the access token's user id.
                final String uid = mProfile.getId();
                final String name = mProfile.getName();

                if (null != FacebookHelper.getInstance().getFacebookSignInCallback()) {
                    FacebookHelper.getInstance().getFacebookSignInCallback().onSuccess(accessToken, uid, name);
                }

                finish();
            }
        } else {
            if (FacebookHelper.getInstance().isNeedLogout()) {
                FacebookHelper.getInstance().setNeedLogout(false);
            }

            if (FacebookHelper.getInstance().isSetUserFriendPermission()) {
                permissionList.add(PERMISSION_USER_FRIENDS);
            }

            if (FacebookHelper.getInstance().isSetEmailPermission()) {
                permissionList.add(PERMISSION_EMAIL);
            }

            login(permissionList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        signInCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            // swallow the back key while signing in
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Starts the SDK login UI. Its result returns through onActivityResult to
     * signInCallbackManager and then to the callback registered in init.
     */
    private void login(Collection<String> permissions) {
        LoginManager.getInstance().logInWithReadPermissions(this, permissions);
    }

    /**
     * Clears both the SDK's login state and the token copy kept in FacebookHelper.
     */
    private void logout(){
        LoginManager.getInstance().logOut();
        FacebookHelper.getInstance().setAccessToken(null);
    }

    private void init(){
        permissionList = new ArrayList<>();

        //add default permission id
        permissionList.add(PERMISSION_PUBLIC_PROFILE);
        //set permission id flag
        FacebookHelper.getInstance().setUserFriendPermission(GameSettings.facebookUserFriendsEnable);
        // The email flag is forced on every time; the user_friends flag follows GameSettings.
        FacebookHelper.getInstance().setEmailPermission(true);


        signInCallbackManager = CallbackManager.Factory.create();

        // The callback is registered on the LoginManager singleton with this activity's callback
        // manager, so only results forwarded by onActivityResult reach it.
        LoginManager.getInstance().registerCallback(signInCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogUtil.d("Success");

                mProfile = Profile.getCurrentProfile();
                mAccessToken = AccessToken.getCurrentAccessToken();

                // Right after a fresh login the profile may not be loaded yet. In that case a
                // ProfileTracker waits for it instead of reporting partial data.
                if (null != loginResult && null != mProfile && null != mAccessToken) {
                    FacebookHelper.getInstance().setAccessToken(mAccessToken);

                    final String name = mProfile.getName();
                    final String uid = mAccessToken.getUserId();
                    final String token = mAccessToken.getToken();

                    if (null != FacebookHelper.getInstance().getFacebookSignInCallback()) {
                        FacebookHelper.getInstance().getFacebookSignInCallback().onSuccess(token, uid, name);
                    }

                    finish();

                } else {
                    // 如果profile還沒取得的話須透過ProfileTracker取得
                    profileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                            LogUtil.d("Current profile changed");
                            // Tracking stops at the first profile change, so this listener runs at
                            // most once per tracker.
                            profileTracker.stopTracking();

                            mProfile = Profile.getCurrentProfile();
                            mAccessToken = AccessToken.getCurrentAccessToken();

                            if (null != mProfile && null != mAccessToken) {
                                final String name = mProfile.getName();
                                FacebookHelper.getInstance().setAccessToken(mAccessToken);

                                final String uid = mAccessToken.getUserId();
                                final String token = mAccessToken.getToken();

                                if (null != FacebookHelper.getInstance().getFacebookSignInCallback()) {
                                    FacebookHelper.getInstance().getFacebookSignInCallback().onSuccess(token, uid, name);
                                }

                                finish();
                            }
                        }
                    };
                    profileTracker.startTracking();
                }
            }

            // Kept as a field of the anonymous callback so the tracker created in onSuccess can
            // stop itself from inside its own listener.
            private ProfileTracker profileTracker;

            @Override
            public void onCancel() {
                LogUtil.d("Cancel");

                // When no sign-in callback is set, only the notification is skipped.
                if (null != FacebookHelper.getInstance().getFacebookSignInCallback()) {
                    FacebookHelper.getInstance().getFacebookSignInCallback().onCancel();
                }
                finish();
            }

            @Override
            public void onError(FacebookException exception) {
                // The exception message is only logged; the caller's onError receives no details.
                LogUtil.e(exception.getMessage());

                if (null != FacebookHelper.getInstance().getFacebookSignInCallback()) {
                    FacebookHelper.getInstance().getFacebookSignInCallback().onError();
                }
                finish();
            }
        });
    }
}
