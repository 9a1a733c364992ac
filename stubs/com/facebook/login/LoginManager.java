/* Stand-in for the Facebook SDK's LoginManager (stubs/): logInWithReadPermissions starts the login
   screen for a result (action "com.facebook.stand_in.LOGIN", request code 0xFB01, the requested
   permissions in the String ArrayList extra "permissions"). Whoever plays the user answers with a
   result Intent: "error" -> onError; RESULT_CANCELED -> onCancel; otherwise "access_token",
   "user_id", "name" and "permissions" (String[] or String ArrayList, the granted ones) become the
   current AccessToken and Profile (no "name": no current profile) and a LoginResult. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class LoginManager {

    private static final String ACTION_LOGIN = "com.facebook.stand_in.LOGIN";
    private static final int REQUEST_CODE_LOGIN = 0xFB01;

    private static LoginManager instance = null;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE_LOGIN, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                onLoginResult(resultCode, data, callback);
            }
        });
    }

    private void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (data != null && data.hasExtra("error")) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        String token = data == null ? null : data.getStringExtra("access_token");
        if (token == null) {
            callback.onError(new FacebookException("login result without access_token"));
            return;
        }
        String userId = data.getStringExtra("user_id");
        String name = data.getStringExtra("name");

        List<String> granted = null;
        String[] grantedArray = data.getStringArrayExtra("permissions");
        if (grantedArray != null) {
            granted = Arrays.asList(grantedArray);
        } else {
            granted = data.getStringArrayListExtra("permissions");
        }

        AccessToken accessToken = new AccessToken(token, userId, granted);
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(name == null ? null : new Profile(userId, name));
        callback.onSuccess(new LoginResult(accessToken));
    }
}
