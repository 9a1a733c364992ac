/*
 * Gates Google sign-in on a configured client id and passes the caller's callback to the sign-in
 * screen through one shared instance. checkState has to run first: until it finds a non-empty
 * GameSettings.googleClientId, isReady stays false and requestLogin does nothing. requestLogin
 * keeps the callback and starts GoogleSignInClientActivity.
 */
package com.velvorix.support.google.signin;

import android.app.Activity;
import android.content.Intent;

import com.velvorix.support.base.GameSettings;
import com.velvorix.support.utils.FormatUtil;
import com.velvorix.support.utils.LogUtil;

/**
 * Process-wide singleton holding the Google sign-in callback and the logout flag. The sign-in
 * screens read the callback back from here.
 */
public class GoogleSignInHelper {

	private GoogleSignInCallback mGoogleSignInCallback = null;

	/**
	 * False until checkState finds a client id.
	 */
	private boolean checkState = false;
	private boolean isNeedLogout = false;

	private static GoogleSignInHelper instance = null;

	private GoogleSignInHelper() {

	}

	public static synchronized GoogleSignInHelper getInstance() {
		if (null == instance) {
			instance = new GoogleSignInHelper();
		}

		return instance;
	}

	/**
	 * Each call re-reads the client id, so if the id is later emptied, the next call sets isReady
	 * back to false.
	 */
	public void checkState(Activity activity) {
		if (FormatUtil.isEmpty(GameSettings.googleClientId)) {
			LogUtil.d("Without client id");
			checkState = false;
		} else {
			LogUtil.d(GameSettings.googleClientId);
			checkState = true;
		}
	}

	public boolean isReady() {
		return checkState;
	}

	/**
	 * When not ready, the callback is neither kept nor called, so the caller hears nothing back.
	 * With a null activity, the new callback still replaces the old one, but no screen starts.
	 */
	public void requestLogin(Activity activity, GoogleSignInCallback signInCallback) {
		if (isReady()) {
			mGoogleSignInCallback = signInCallback;

			if (null != activity) {
				Intent intent = new Intent(activity, GoogleSignInClientActivity.class);
				activity.startActivity(intent);
			}
		}
	}

	public GoogleSignInCallback getGoogleSignInCallback() {
		return mGoogleSignInCallback;
	}

	public void setNeedLogout(boolean isNeedLogout) {
		this.isNeedLogout = isNeedLogout;
	}

	public boolean isNeedLogout() {
		return isNeedLogout;
	}

	public interface GoogleSignInCallback {
		void onGetIdToken(String idToken, String uid, String name);
		void onGetAuthCode(String authCode, String uid, String name);
		void onCancel();
		void onError(String message);
	}
}
