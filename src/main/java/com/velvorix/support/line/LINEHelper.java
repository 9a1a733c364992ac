package com.velvorix.support.line;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.velvorix.support.R;
import com.velvorix.support.base.GameSettings;
import com.velvorix.support.utils.FormatUtil;
import com.velvorix.support.utils.LogUtil;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;

public class LINEHelper {
	private static final int RESULT_INIT_LINE_SUCCESS = 0;
	private static final int RESULT_INIT_LINE_WITHOUT_CHANNEL_ID = 1;
	private static final int RESULT_INIT_LINE_WITHOUT_SECRET = 2;
	private static final int RESULT_INIT_LINE_WITHOUT_APP = 3;

	/**
	 * Set by each requestLogin and read both by the cached-session path and by onActivityResult;
	 * nothing here clears it.
	 */
	private LINESignInCallback	mLINESignInCallback = null;
	/**
	 * Replaced by every share call and cleared in onDestroy, so results go only to the latest
	 * caller.
	 */
	private LINEShareCallback 	mLINEShareCallback = null;

	private LineApiClient 		mLineApiClient = null;

	/**
	 * True only after checkState saw a non-empty channel id; gates requestLogin and
	 * onActivityResult.
	 */
	private boolean checkState = false;
	/**
	 * When true, requestLogin skips the cached session and always shows the login screen;
	 * handleLoginSuccess resets it to false.
	 */
	private boolean isNeedLogout = false;

	private static LINEHelper instance = null;
	/**
	 * Creates the single instance lazily; synchronized so concurrent first calls share one object.
	 */
	public static synchronized LINEHelper getInstance(){
		if(null == instance){
			instance = new LINEHelper();
		}
		return instance;
	}

	private LINEHelper(){
	}

	/**
	 * Must run before any login. With an empty channel id the helper is marked not ready.
	 * Otherwise a new client is built on the application context, replacing any earlier one.
	 */
	public void checkState(Activity activity){
		if(FormatUtil.isEmpty(GameSettings.lineChannelId)){
			LogUtil.d("Without channel id");
			checkState = false;
		}else{
			LogUtil.d(GameSettings.lineChannelId);
			mLineApiClient = new LineApiClientBuilder(activity.getApplicationContext(), GameSettings.lineChannelId).build();
			checkState = true;
		}
	}

	public boolean isReady(){
		return checkState;
	}

	public void onDestroy(Activity activity){
		mLINEShareCallback = null;
	}

	/**
	 * Only results for request code 99699, the code handleLoginRequest uses, are handled. Any
	 * response code other than SUCCESS or CANCEL goes to onError with the SDK's error data as
	 * text.
	 */
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		if(isReady()){
			if (requestCode == 99699) {
				LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
				switch (result.getResponseCode()) {
				case SUCCESS:
					String accessToken = result.getLineCredential().getAccessToken().getTokenString();
					String uid = result.getLineProfile().getUserId();
					String displayName = result.getLineProfile().getDisplayName();
					handleLoginSuccess(accessToken, uid, displayName);
					break;

				case CANCEL:
					if(null != mLINESignInCallback){
						mLINESignInCallback.onCancel();
					}
					break;

				default:
					if(null != mLINESignInCallback){
						mLINESignInCallback.onError(result.getErrorData().toString());
					}
					break;
				}
			}
		}
	}

	/**
	 * Does nothing when the helper isn't ready or activity is null. The callback is stored before
	 * the background work so that both the cached-session path and the later activity result reach
	 * it.
	 */
	public void requestLogin(final Activity activity, LINESignInCallback linCallback){
		if(isReady() && null != activity){
			mLINESignInCallback = linCallback;
			// The LINE API client performs network calls, so check the cached session off the main thread
			AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					try{
						if(isNeedLogout){
							handleLoginRequest(activity);
						}else if(!(null != mLineApiClient && mLineApiClient.getProfile() != null && mLineApiClient.getCurrentAccessToken() != null)){
							LogUtil.e("No data");
							handleLoginRequest(activity);
						}else{
							String accessToken = mLineApiClient.getCurrentAccessToken().getResponseData().getTokenString();
							String uid = mLineApiClient.getProfile().getResponseData().getUserId();
							LogUtil.d("uid = " + uid);
							String displayName = mLineApiClient.getProfile().getResponseData().getDisplayName();
							LogUtil.d("displayName = " + displayName);

							// On this path the callback runs on the pool thread, not the main
							// thread.
							handleLoginSuccess(accessToken, uid, displayName);
						}
					}catch(Exception e){
						handleLoginRequest(activity);
					}
				}
			});
		}
	}

	/**
	 * Asks only for the PROFILE scope; the request code must match the one onActivityResult
	 * checks.
	 */
	private void handleLoginRequest(Activity activity){
		Intent loginIntent = LineLoginApi.getLoginIntent(
				activity,
				GameSettings.lineChannelId,
				new LineAuthenticationParams.Builder()
						.scopes(Arrays.asList(Scope.PROFILE))
						.build());

		activity.startActivityForResult(loginIntent, 99699);
	}

	private void handleLoginSuccess(String accessToken, String uid, String displayName){
		// Clearing the flag lets the next requestLogin reuse the cached session again.
		isNeedLogout = false;
		if(null != mLINESignInCallback){
			mLINESignInCallback.onSuccess(accessToken, uid, displayName);
		}
	}


	public void setNeedLogout(boolean isNeedLogout){
		this.isNeedLogout = isNeedLogout;
	}

	public boolean isNeedLogout(){
		return this.isNeedLogout;
	}

	public void shareText(final Activity activity, final String text, LINEShareCallback callback){
		LogUtil.d(text);
		mLINEShareCallback = callback;

		if(FormatUtil.isEmpty(text)){
			if(null != mLINEShareCallback){
				mLINEShareCallback.onError("no text");
			}
		}else{
			try{
				if(checkInstallation(activity)){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + URLEncoder.encode(text, "utf-8")));
					activity.startActivity(intent);

					if(null != mLINEShareCallback){
						mLINEShareCallback.onSuccess();
					}
				}else{
					if(null != mLINEShareCallback){
						mLINEShareCallback.onError(activity.getString(R.string.egls_share_ln_uninstalled));
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				if(null != mLINEShareCallback){
					mLINEShareCallback.onError("error");
				}
			}
		}
	}

	/**
	 * Follows the same flow as shareText, but the path must name an existing regular file. An
	 * empty path, a missing file or a directory all report "no picture".
	 */
	public void shareImage(final Activity activity, final String imageFilePath, LINEShareCallback callback){
		LogUtil.d(imageFilePath);
		mLINEShareCallback = callback;
		if(FormatUtil.isEmpty(imageFilePath)){
			if(null != mLINEShareCallback){
				mLINEShareCallback.onError("no picture");
			}
		}else{
			File imageFile = new File(imageFilePath);
			if(imageFile.exists() && imageFile.isFile()){
				try{
					if(checkInstallation(activity)){
						// The path is encoded with its slashes kept, so spaces and reserved
						// characters stay inside the path.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/image/" + Uri.encode(imageFilePath, "/")));

						activity.startActivity(intent);

						if(null != mLINEShareCallback){
							mLINEShareCallback.onSuccess();
						}
					}else{
						if(null != mLINEShareCallback){
							mLINEShareCallback.onError(activity.getString(R.string.egls_share_ln_uninstalled));
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					if(null != mLINEShareCallback){
						mLINEShareCallback.onError("error");
					}
				}
			}else{
				if(null != mLINEShareCallback){
					mLINEShareCallback.onError("no picture");
				}
			}
		}
	}

	public void shareLink(final Activity activity, final String link, LINEShareCallback callback){
		LogUtil.d(link);
		mLINEShareCallback = callback;

		if(FormatUtil.isEmpty(link)){
			if(null != mLINEShareCallback){
				mLINEShareCallback.onError("no link");
			}
		}else{
			try{
				if(checkInstallation(activity)){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + URLEncoder.encode(link, "utf-8")));
					activity.startActivity(intent);

					if(null != mLINEShareCallback){
						mLINEShareCallback.onSuccess();
					}
				}else{
					if(null != mLINEShareCallback){
						mLINEShareCallback.onError(activity.getString(R.string.egls_share_ln_uninstalled));
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				if(null != mLINEShareCallback){
					mLINEShareCallback.onError("error");
				}
			}
		}
	}

	/**
	 * LINE counts as installed when the package manager knows the jp.naver.line.android package;
	 * an unknown package throws NameNotFoundException, which maps to false.
	 */
	private boolean checkInstallation(Activity activity){
		try{
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo("jp.naver.line.android", 0);
			if(null != packageInfo){
				return true;
			}else{
				return false;
			}
		}catch(PackageManager.NameNotFoundException e){
			return false;
		}

	}

	/**
	 * onSuccess receives the token string, user id and display name, whether they came from the
	 * cached session or from the login screen.
	 */
	public interface LINESignInCallback{
		public void onSuccess(String accessToken, String uid, String displayName);
		public void onCancel();
		public void onError(String err);
	}

	public interface LINEShareCallback{
		public void onSuccess();
		public void onCancel();
		public void onError(String err);
	}
}
