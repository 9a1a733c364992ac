/* Stand-in for the LINE SDK's LineApiClient (stubs/): answers from the kept LINE session of its
   channel (LineSessionStore); both calls return null when there is no session. */
package com.linecorp.linesdk.api;

import android.content.Context;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.LineSessionStore;

public class LineApiClient {
	private final Context context;
	private final String channelId;

	LineApiClient(Context context, String channelId) {
		this.context = context;
		this.channelId = channelId;
	}

	public LineApiResponse<LineProfile> getProfile() {
		LineProfile profile = LineSessionStore.loadProfile(context, channelId);
		return profile == null ? null : new LineApiResponse<LineProfile>(profile);
	}

	public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
		LineAccessToken token = LineSessionStore.loadToken(context, channelId);
		return token == null ? null : new LineApiResponse<LineAccessToken>(token);
	}
}
