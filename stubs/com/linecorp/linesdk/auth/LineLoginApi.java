/* Stand-in for the LINE SDK's LineLoginApi (stubs/): makes the login screen Intent (action
   "com.linecorp.linesdk.action.LOGIN", extras "channel_id" and "scopes") and reads the result Intent
   that the screen answers with: "access_token", "user_id", "display_name" -> SUCCESS (and the
   session is kept for the channel of the last login Intent); "error" -> SERVER_ERROR with that
   message; a token without user id or display name -> INTERNAL_ERROR; null or none of these ->
   CANCEL. */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.LineSessionStore;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

public class LineLoginApi {
	private static final String ACTION_LOGIN = "com.linecorp.linesdk.action.LOGIN";

	// The app and channel of the last login screen, where a successful result is kept.
	private static Context loginContext = null;
	private static String loginChannelId = null;

	public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
		loginContext = context.getApplicationContext();
		loginChannelId = channelId;

		ArrayList<String> scopes = new ArrayList<String>();
		for (Scope scope : params.getScopes()) {
			scopes.add(scope.name());
		}
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putExtra("channel_id", channelId);
		intent.putStringArrayListExtra("scopes", scopes);
		return intent;
	}

	public static LineLoginResult getLoginResultFromIntent(Intent data) {
		if (data == null) {
			return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("login cancelled"));
		}
		String error = data.getStringExtra("error");
		if (error != null) {
			return new LineLoginResult(LineApiResponseCode.SERVER_ERROR, null, null, new LineApiError(error));
		}
		String token = data.getStringExtra("access_token");
		if (token == null) {
			return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("login cancelled"));
		}
		String userId = data.getStringExtra("user_id");
		String displayName = data.getStringExtra("display_name");
		if (userId == null || displayName == null) {
			return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null,
					new LineApiError("login result without user id or display name"));
		}

		if (loginContext != null) {
			LineSessionStore.save(loginContext, loginChannelId, token, userId, displayName);
		}
		return new LineLoginResult(LineApiResponseCode.SUCCESS,
				new LineCredential(new LineAccessToken(token)), new LineProfile(userId, displayName), null);
	}
}
