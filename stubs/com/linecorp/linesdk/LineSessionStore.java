/* Part of the LINE SDK stand-in (stubs/), no class of the real SDK: keeps the LINE session (access
   token, user id, display name) of one channel in the app's shared preferences
   "linesdk_session_<channelId>", as the real client keeps its session. LineLoginApi writes it after a
   successful login; LineApiClient reads it. */
package com.linecorp.linesdk;

import android.content.Context;
import android.content.SharedPreferences;

public class LineSessionStore {
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_DISPLAY_NAME = "display_name";

	private static SharedPreferences prefs(Context context, String channelId) {
		return context.getSharedPreferences("linesdk_session_" + channelId, Context.MODE_PRIVATE);
	}

	public static void save(Context context, String channelId, String token, String userId, String displayName) {
		prefs(context, channelId).edit()
				.putString(KEY_TOKEN, token)
				.putString(KEY_USER_ID, userId)
				.putString(KEY_DISPLAY_NAME, displayName)
				.commit();
	}

	/** The session's token, or null when there is no session. */
	public static LineAccessToken loadToken(Context context, String channelId) {
		String token = prefs(context, channelId).getString(KEY_TOKEN, null);
		return token == null ? null : new LineAccessToken(token);
	}

	/** The session's profile, or null when there is no session. */
	public static LineProfile loadProfile(Context context, String channelId) {
		SharedPreferences prefs = prefs(context, channelId);
		if (prefs.getString(KEY_TOKEN, null) == null) {
			return null;
		}
		return new LineProfile(prefs.getString(KEY_USER_ID, null), prefs.getString(KEY_DISPLAY_NAME, null));
	}
}
