/*
 * Runs a Google sign-in flow inside a short-lived activity using GoogleApiClient and reports the
 * outcome to the callback held by GoogleSignInHelper. onCreate builds the client only when a
 * client id is configured, and onStart then tries a silent sign-in. That result, or the picker's
 * result from onActivityResult, goes to handleSignInResult. It either signs out and opens the
 * picker when the helper's logout flag is set, or routes success, cancel and error to matching
 * handlers. Each handler notifies the callback if one is registered and finishes the activity.
 */
package com.velvorix.support.google.signin;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.velvorix.support.base.GameSettings;
import com.velvorix.support.components.GameSupport;
import com.velvorix.support.utils.FormatUtil;
import com.velvorix.support.utils.LogUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class GoogleApiClientActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener {

    // signin
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * Request code passed to startActivityForResult in signIn; onActivityResult only handles
     * results carrying it.
     */
    private final int RC_GET_AUTH_CODE = 9003;
    /**
     * Set once the picker has been opened, so a failure it reports is not answered with another.
     */
    private boolean isSignInShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a client id the flow ends at once with an error, and mGoogleApiClient stays
        // null, which the null checks in onStart and onDestroy rely on.
        if (FormatUtil.isEmpty(GameSettings.googleClientId)) {
            handleSignInError("Wrong params");
        } else {
            getSignInReady();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != mGoogleApiClient) {
            OptionalPendingResult<GoogleSignInResult> opr =
                    Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
            // silentSignIn may already hold a cached result; otherwise it arrives later through
            // the callback, and both paths end in handleSignInResult.
            if (opr.isDone()) {
                GoogleSignInResult result = opr.get();
                handleSignInResult(result);
            } else {
                opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(GoogleSignInResult googleSignInResult) {
                        handleSignInResult(googleSignInResult);
                    }
                });
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Any connection failure reported by the auto-managed client ends the whole flow with the
        // result's error message.
        handleSignInError(connectionResult.getErrorMessage());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate never built the client because the client
        // id was empty.
        if (null != mGoogleApiClient) {
            mGoogleApiClient.stopAutoManage(this); // 停止自动管理
            mGoogleApiClient.unregisterConnectionFailedListener(this); // 取消连接失败监听
            mGoogleApiClient = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GET_AUTH_CODE) {
            // handleSignInResult treats a null result here as a cancel.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press reports a cancel, so held-key repeats are ignored; returning true
        // swallows every key, so default back handling never runs and only handleSignInCancel
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleSignInCancel();
        }
        return true;
    }

    /**
     * Prefers the ID token: when it is non-empty the callback gets it through onGetIdToken,
     * otherwise the server auth code through onGetAuthCode; the activity finishes whether or not a
     * callback is set.
     */
    private void handleSignInSuccess(GoogleSignInAccount account) {
        String authCode = account.getServerAuthCode();
        String idToken = account.getIdToken();
        String uid = account.getId();
        String name = account.getAccount().name;
        LogUtil.d("uid = " + uid);
        LogUtil.d("name = " + name);
        if (null != GoogleSignInHelper.getInstance().getGoogleSignInCallback()) {
            if (!FormatUtil.isEmpty(idToken)) {
                GoogleSignInHelper.getInstance().getGoogleSignInCallback().onGetIdToken(idToken, uid, name);
            } else {
                GoogleSignInHelper.getInstance().getGoogleSignInCallback().onGetAuthCode(authCode, uid, name);
            }
        }
        finish();
    }

    private void handleSignInCancel() {
        if (null != GoogleSignInHelper.getInstance().getGoogleSignInCallback()) {
            GoogleSignInHelper.getInstance().getGoogleSignInCallback().onCancel();
        }
        finish();
    }

    private void handleSignInError(String message) {
        if (null != GoogleSignInHelper.getInstance().getGoogleSignInCallback()) {
            GoogleSignInHelper.getInstance().getGoogleSignInCallback().onError(message);
        }
        finish();
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // The flag is cleared before signing out so the picker's later result takes the else
        // branch instead of starting another sign-out.
        if (GoogleSignInHelper.getInstance().isNeedLogout()) {
            GoogleSignInHelper.getInstance().setNeedLogout(false);
            signOut(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    signIn();
                }
            });
        } else {
            if(null != result && result.isSuccess()) {
                handleSignInSuccess(result.getSignInAccount());
            } else if (null == result) {
                // The picker closed without an answer.
                handleSignInCancel();
            } else {
                int statusCode =  result.getStatus().getStatusCode();
                String statusString = result.getStatus().getStatusMessage();
                LogUtil.d("statusCode = " + statusCode);
                LogUtil.d("statusString = " + statusString);
                // Status 12501 is treated as a user cancel. Any other failure of the picker is
                // reported as an error; one of the silent sign-in signs out and opens the picker.
                if(statusCode == 12501) {
                    handleSignInCancel();
                } else if (isSignInShown) {
                    handleSignInError(statusString);
                } else {
                    signOut(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            signIn();
                        }
                    });
                }
            }
        }
    }

    private void signIn() {
        isSignInShown = true;
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_GET_AUTH_CODE);
    }

    private void signOut(ResultCallback<Status> callback) {
        // The callback runs once the sign-out completes; both callers use it to open the picker
        // afterwards.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(callback);
    }

    private void getSignInReady() {
        // Requests both an ID token and a server auth code for the same client id, plus email;
        // handleSignInSuccess later uses whichever token is present.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(GameSettings.googleClientId)
                .requestServerAuthCode(GameSettings.googleClientId)
                .requestEmail()
                .build();
        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // sends connection failures to onConnectionFailed with this activity as listener.
        mGoogleApiClient = new GoogleApiClient.Builder(GameSupport.getInstance().getApplication())
                .enableAutoManage(this,this)
                .addApi(Auth.GOOGLE_SIGN_IN_API,gso)
                .build();
    }
}
