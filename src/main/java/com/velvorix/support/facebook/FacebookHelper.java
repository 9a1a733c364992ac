/*
 * Keeps process-wide Facebook state in one lazily created instance: the ready flag set by
 * checkState, the access token, the permission and logout flags, and one pending callback per
 * feature. Sign-in, share and invitation calls store their callback and start a dedicated
 * activity, which reads the callback back through the getters. Friend lists and single-user
 * details come from asynchronous Graph requests. checkState must run first, because most methods
 * do nothing until isReady is true.
 */
package com.velvorix.support.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import com.velvorix.support.base.GameSettings;
import com.velvorix.support.components.GameSupport;
import com.velvorix.support.utils.FileUtil;
import com.velvorix.support.utils.FormatUtil;
import com.velvorix.support.utils.LogUtil;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookHelper {

	private final int RESULT_INIT_FACEBOOK_SUCCESS = 0;
	private final int RESULT_INIT_FACEBOOK_WITHOUT_APPID = 1;
	private final int RESULT_INIT_FACEBOOK_WITHOUT_SECRET = 2;
	private final int RESULT_INIT_FACEBOOK_WITHOUT_APP = 3;

	/**
	 * There is one slot per feature: a new request replaces the stored callback, and onDestroy
	 * clears all four.
	 */
	private FacebookSignInCallback mFacebookSignInCallback = null;
	private FacebookShareCallback mFacebookShareCallback = null;
	private FacebookGameInvitationCallback mFacebookGameInvitationCallback = null;
	private FacebookGetUserFriendsCallback mFacebookGetUserFriendsCallback = null;

	private boolean isSetUserFriend = false;
	private boolean isSetEmail = false;

	/**
	 * True only after checkState found a non-empty app id and initialized the SDK.
	 */
	private boolean checkState = false;
	private boolean isNeedLogout = false;

	/**
	 * Set from outside through setAccessToken. While it is null, getUserFriends does nothing and
	 * getSignInUser returns null.
	 */
	private AccessToken mAccessToken = null;
	private List<FacebookUserFriend> facebookUserFriends = null;

	private static FacebookHelper instance = null;

	private FacebookHelper() {

	}

	public static synchronized FacebookHelper getInstance() {
		if (null == instance) {
			instance = new FacebookHelper();
		}

		return instance;
	}

	/**
	 * With an empty app id the helper stays not ready, so every guarded method returns without
	 * effect. Otherwise the SDK is initialized with the application context.
	 */
	public void checkState(final Activity activity) {
		if (FormatUtil.isEmpty(GameSettings.facebookAppId)) {
			LogUtil.d("Without appid");
			checkState = false;
		}
		else {
			LogUtil.d(GameSettings.facebookAppId);
			checkState = true;
			FacebookSdk.sdkInitialize(GameSupport.getInstance().getApplication().getApplicationContext());
		}
	}

	public boolean isReady() {
		return checkState;
	}

	/**
	 * Clears only the callbacks and the cached friend list; the token, the flags and the ready
	 * state survive. A friends response that arrives afterwards finds no callback to call.
	 */
	public void onDestroy(Activity activity) {
		mFacebookSignInCallback = null;
		mFacebookShareCallback = null;
		mFacebookGameInvitationCallback = null;
		mFacebookGetUserFriendsCallback = null;

		facebookUserFriends = null;
	}

	public void activateApp(Activity activity) {
		if (isReady()) {
			AppEventsLogger.activateApp(activity);
		}
	}

	public void deactivateApp(Activity activity) {
		if (isReady()) {
			AppEventsLogger.deactivateApp(activity);
		}
	}

	public void requestLogin(Activity activity, FacebookSignInCallback signInCallback) {
		if (isReady()) {
			// The callback is stored before the null check, so a null activity leaves it in place
			// with no sign-in screen started.
			mFacebookSignInCallback = signInCallback;

			if (null != activity) {
				Intent intent = new Intent(activity, FacebookSignInActivity.class);
				activity.startActivity(intent);
			}
		}
	}

	public void shareImage(Activity activity, Bitmap resource, FacebookShareCallback shareCallback) {
		if (isReady()) {
			mFacebookShareCallback = shareCallback;

			// PNG is lossless, so the quality of 100 has no effect. The bytes are Base64-encoded
			// and saved under the key share_image, and the Intent carries only the content type,
			// not the image itself.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			resource.compress(Bitmap.CompressFormat.PNG, 100, baos);
			String imageBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
			FileUtil.setSPString(activity, "share_image", imageBase64);

			Intent intent = new Intent(activity, FacebookShareActivity.class);
			intent.putExtra("contentType", "imageBase64");
			intent.putExtra("contentImage", "");
			intent.putExtra("contentUrl", "");
			activity.startActivity(intent);
		}
	}

	public void shareImage(Activity activity, String contentImage, FacebookShareCallback shareCallback) {
		if (isReady()) {
			mFacebookShareCallback = shareCallback;

			Intent intent = new Intent(activity, FacebookShareActivity.class);
			intent.putExtra("contentType", "imageFilePath");
			intent.putExtra("contentImage", contentImage);
			intent.putExtra("contentUrl", "");
			activity.startActivity(intent);
		}
	}

	public void shareLink(Activity activity, String contentUrl, FacebookShareCallback shareCallback) {
		if (isReady()) {
			mFacebookShareCallback = shareCallback;

			Intent intent = new Intent(activity, FacebookShareActivity.class);
			intent.putExtra("contentType", "link");
			intent.putExtra("contentImage", "");
			intent.putExtra("contentUrl", contentUrl);
			activity.startActivity(intent);
		}
	}

    /**
     * FacebookGameInvitationActivity.onCreate reads these extras back and skips empty ones. The
     * result comes later, through the stored callback.
     */
    public void requestGameInvitation(Activity activity, String contentTitle, String contentText, FacebookGameInvitationCallback gameInvitationCallback) {
        if (isReady()) {
            mFacebookGameInvitationCallback = gameInvitationCallback;

            Intent intent = new Intent(activity, FacebookGameInvitationActivity.class);
            intent.putExtra("contentTitle", contentTitle);
            intent.putExtra("contentText", contentText);
            activity.startActivity(intent);
        }
    }

	public void getUserFriends(Activity activity, FacebookGetUserFriendsCallback getUserFriendsCallback) {
		if (isReady()) {
			if (null != mAccessToken) {
				mFacebookGetUserFriendsCallback = getUserFriendsCallback;

				GraphRequest request = new GraphRequest(
						mAccessToken,
						"/" + mAccessToken.getUserId() + "/friends",
						null,
						HttpMethod.GET,
						new GraphRequest.Callback() {
							@Override
							public void onCompleted(GraphResponse response) {
								try {
									JSONObject jsonObject = response.getJSONObject();
									FacebookUserFriend facebookUserFriend = null;

									if (null != jsonObject) {
										// getJSONArray throws when data is missing. The catch then
										// leaves the list as it was, and finally still calls the
										// callback.
										JSONArray jsonArray = jsonObject.getJSONArray("data");

										if (null != jsonArray && 0 != jsonArray.length()) {
											// A fresh list is filled for each response. If parsing
											// stops partway, the callback receives the entries
											// added so far.
											facebookUserFriends = new ArrayList<FacebookUserFriend>();

											for (int i = 0; i < jsonArray.length(); i++) {
												facebookUserFriend = new FacebookUserFriend();
												facebookUserFriend.setUid(jsonArray.getJSONObject(i).optString("id"));
												facebookUserFriend.setNickName(jsonArray.getJSONObject(i).optString("name"));
												// The picture URL is built locally from the uid,
												// with no request made for each friend.
												facebookUserFriend.setPicUrl(requestUserPicture(facebookUserFriend.getUid()));

												LogUtil.d("friend_uid = " + facebookUserFriend.getUid());
												LogUtil.d("friend_nick_name = " + facebookUserFriend.getNickName());
												LogUtil.d("friend_pic_url = " + facebookUserFriend.getPicUrl());

												facebookUserFriends.add(facebookUserFriend);
											}
										}
										else {
											// An empty data array gives the callback null rather
											// than an empty list.
											facebookUserFriends = null;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								finally {
									// The callback field is read when the response arrives, so it
									// gets whichever callback was stored last, or none after
									// onDestroy.
									if (null != mFacebookGetUserFriendsCallback) {
										mFacebookGetUserFriendsCallback.onResponse(facebookUserFriends);
									}
								}
							}
						});
				request.executeAsync();
			}
		}
	}

	public FacebookUser getSignInUser() {
		if (isReady()) {
			if (null != mAccessToken) {
				FacebookUser facebookUser = new FacebookUser();
				facebookUser.setUid(mAccessToken.getUserId());
				// This needs a current Profile from the SDK. The uid and the picture URL come from
				// the token.
				facebookUser.setNickName(Profile.getCurrentProfile().getName());
				facebookUser.setPicUrl(requestUserPicture(mAccessToken.getUserId()));
				return facebookUser;
			}
		}

		return null;
	}

	public void requestPermission(Activity activity, String permission) {
		if (isReady()) {
			// Starts a login flow that asks for this one read permission. Its result goes to the
			// login callbacks registered with the SDK, not back to this method.
			LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(permission));
		}
	}

	public boolean isGrantedPermission(LoginResult loginResult, String permission) {
		if (isReady()) {
			// Checks only the permissions granted in this particular login result.
			Set<String> grantedPermissionSet = loginResult.getRecentlyGrantedPermissions();

			return grantedPermissionSet.contains(permission);
		}

		return false;
	}

	public AccessToken getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	public boolean isSetUserFriendPermission() {
		return isSetUserFriend;
	}

	public void setUserFriendPermission(boolean isSetUserFriend) {
		this.isSetUserFriend = isSetUserFriend;
	}

	public boolean isSetEmailPermission() {
		return isSetEmail;
	}

	public void setEmailPermission(boolean isSetEmail) {
		this.isSetEmail = isSetEmail;
	}

	public void setNeedLogout(boolean isNeedLogout) {
		this.isNeedLogout = isNeedLogout;
	}

	public boolean isNeedLogout() {
		return isNeedLogout;
	}

	public FacebookSignInCallback getFacebookSignInCallback() {
		return mFacebookSignInCallback;
	}

	public FacebookShareCallback getFacebookShareCallback() {
		return mFacebookShareCallback;
	}

	public FacebookGameInvitationCallback getFacebookGameInvitationCallback() {
		return mFacebookGameInvitationCallback;
	}

	/**
	 * Fetches id, name and picture for one uid. The index is not sent in the request; it is passed
	 * back unchanged, so callers can walk a list one response at a time.
	 */
	public void requestFriendInfo(String uid, final int index, final OnRequestUserInfoCallback onRequestUserInfoCallback) {
		Bundle bundle = new Bundle();
		bundle.putString("fields", "id,name,picture");

		GraphRequest request = new GraphRequest(
				mAccessToken,
				"/" + uid,
				bundle,
				HttpMethod.GET,
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						// The object is created before parsing, so the callback always receives a
						// non-null object, even when there is no JSON or parsing fails.
						FacebookInvitedFriend facebookInvitedFriend = new FacebookInvitedFriend();

						try {
							JSONObject jsonObject = response.getJSONObject();

							if (null != jsonObject) {
								String id = jsonObject.optString("id", "");
								String name = jsonObject.optString("name", "");
								String picture = jsonObject.optString("picture", "");
								String url = "";

								if (null != picture) {
									// optString turns the nested picture object into JSON text,
									// which is parsed again to reach data and then url. For
									// picture {"data":{"url":"u"}} the url is "u". A missing
									// picture gives an empty string, which makes this constructor
									// throw, so none of the setters run.
									JSONObject pictureObject = new JSONObject(picture);

									String data = pictureObject.optString("data", "");
									JSONObject dataObject = new JSONObject(data);

									url = dataObject.optString("url", "");
								}

								facebookInvitedFriend.setUid(id);
								facebookInvitedFriend.setNickName(name);
								facebookInvitedFriend.setPicUrl(url);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						finally {
							if (null != onRequestUserInfoCallback) {
								onRequestUserInfoCallback.onResponse(facebookInvitedFriend, index);
							}
						}
					}
				});

		request.executeAsync();
	}

	public boolean checkInstallation() {
		try {
			// getPackageInfo throws NameNotFoundException when the package is not installed, and
			// that case returns false.
			PackageInfo packageInfo = GameSupport.getInstance().getApplication().getPackageManager().getPackageInfo("com.facebook.katana", 0);
			if (null != packageInfo) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

		return false;
	}

	private String requestUserPicture(String uid) {
		final String REQUSET_PICTURE_URL = "http://graph.facebook.com/";
		final String REQUSET_PICTURE_FORMAT = "/picture?type=large";

		// Joins the base address, the uid and the large-picture path into a URL string without any
		// network call.
		return REQUSET_PICTURE_URL + uid + REQUSET_PICTURE_FORMAT;
	}

	public interface FacebookSignInCallback {
		void onSuccess(String token, String uid, String name);
		void onCancel();
		void onError();
	}

	public interface FacebookShareCallback {
		void onSuccess();
		void onCancel();
		void onError(String errorMessage);
	}

	public interface FacebookGetUserFriendsCallback {
		void onResponse(List<FacebookUserFriend> facebookUserFriends);
	}

	public interface FacebookGameInvitationCallback {
		void onSuccess(List<FacebookInvitedFriend> invitedFriends);
		void onCancel();
		void onError(String errorMessage);
	}

	public interface OnRequestUserInfoCallback {
		void onResponse(FacebookUser facebookUser, int index);
	}
}
