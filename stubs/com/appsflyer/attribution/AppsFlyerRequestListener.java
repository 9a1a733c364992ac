/* Stand-in for the AppsFlyer SDK's AppsFlyerRequestListener (stubs/): the answer of
   AppsFlyerLib.logEvent. */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
	void onSuccess();

	void onError(int errorCode, String errorDesc);
}
