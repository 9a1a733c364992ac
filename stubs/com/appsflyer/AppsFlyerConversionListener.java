/* Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener (stubs/): the four callbacks that
   AppsFlyerLib calls with conversion data (after start) and app-open attribution (deep links). */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
	void onConversionDataSuccess(Map<String, Object> conversionData);

	void onConversionDataFail(String errorMessage);

	void onAppOpenAttribution(Map<String, String> attributionData);

	void onAttributionFailure(String errorMessage);
}
