/*
 * Runs Google sign-in through GoogleSignInClient in a short-lived activity and reports the outcome
 * to the callback held by GoogleSignInHelper. onCreate builds the client only when a client id is
 * configured; otherwise it reports an error and finishes. onStart either signs out and reopens the
 * picker when the helper's logout flag is set, reuses a cached account, or opens the picker. The
 * picker's result returns through onActivityResult to handleSignInResult. Success, cancel and
 * error each notify the callback when one is set and finish the activity; only success clears the
 * logout flag.
 */
package com.velvorix.support.google.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.velvorix.support.base.GameSettings;
import com.velvorix.support.utils.FormatUtil;
import com.velvorix.support.utils.LogUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClientActivity extends Activity {

    // signin
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code linking the picker launched in signIn to the branch in onActivityResult.
     */
    private final int RC_SIGN_IN = 9001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return keeps getSignInReady from running, so mGoogleSignInClient stays null and
        // onStart does nothing.
        if (FormatUtil.isEmpty(GameSettings.googleClientId)) {
            if(null != GoogleSignInHelper.getInstance().getGoogleSignInCallback()){
                GoogleSignInHelper.getInstance().getGoogleSignInCallback().onError("wrong params");
            }
            finish();
            return;
        }

        getSignInReady();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != mGoogleSignInClient) {
            // The flag is not cleared here but only in handleAccountSuccess, so a cancel or error
            // leaves it set and the next start signs out again.
            if (GoogleSignInHelper.getInstance().isNeedLogout()) {
                signOut(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        signIn();
                    }
                });
            } else {
                // A cached account that still holds a server auth code finishes the flow at once,
                // without showing any UI; without one the picker gets a new code.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
                if (null != account && !FormatUtil.isEmpty(account.getServerAuthCode())) {
                    handleAccountSuccess(account);
                } else {
                    signIn();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press reports a cancel; returning true swallows every key, so default
        // back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleAccountCancel();
        }
        return true;
    }

    /**
     * Sends the ID token when the account has a non-empty one, otherwise the server auth code;
     * clearing the logout flag afterwards lets a later start reuse this cached account.
     */
    private void handleAccountSuccess(GoogleSignInAccount account) {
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
        GoogleSignInHelper.getInstance().setNeedLogout(false);
        finish();
    }

    private void handleAccountCancel() {
        if (null != GoogleSignInHelper.getInstance().getGoogleSignInCallback()) {
            GoogleSignInHelper.getInstance().getGoogleSignInCallback().onCancel();
        }
        finish();
    }

    private void handleAccountError(String message) {
        if (null != GoogleSignInHelper.getInstance().getGoogleSignInCallback()) {
            GoogleSignInHelper.getInstance().getGoogleSignInCallback().onError(message);
        }
        finish();
    }

    /**
     * A failed result raises ApiException from getResult, and its message goes to onError; this
     * path has no separate cancel case, so cancels only come from the back key.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully.
            handleAccountSuccess(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            e.printStackTrace();
            handleAccountError(e.getMessage());
        }
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void signOut(OnCompleteListener listener) {
        // Before getSignInReady the client is null, so the listener never runs and no picker
        // opens.
        if (null != mGoogleSignInClient) {
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(listener);
        }
    }

    private void getSignInReady() {
        // Only a server auth code and email are requested, matching onStart, which reuses a cached
        // account only when it carries an auth code.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(GameSettings.googleClientId)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

}
