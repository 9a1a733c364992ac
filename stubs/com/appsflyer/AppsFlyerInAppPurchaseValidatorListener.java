/* Stand-in for the AppsFlyer SDK's AppsFlyerInAppPurchaseValidatorListener (stubs/): the answer of
   AppsFlyerLib.validateAndLogInAppPurchase. */
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
	void onValidateInApp();

	void onValidateInAppFailure(String error);
}
