/* Stand-in for the AppsFlyer SDK's AppsFlyerLib (stubs/): a singleton that keeps the dev key, the
   listeners and the settings; after start it posts conversion data to the main thread, turns the
   deep link of each resumed activity into app-open attribution, writes events and push data to the
   log (tag "AppsFlyer") and checks purchase signatures with the given RSA public key. */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";

	private static final int ERROR_NOT_STARTED = 10;
	private static final int ERROR_NO_DEV_KEY = 11;

	private static AppsFlyerLib instance = null;

	private String devKey = null;
	private AppsFlyerConversionListener conversionListener = null;
	private AppsFlyerInAppPurchaseValidatorListener validatorListener = null;
	private boolean started = false;

	private boolean debugLog = false;
	private boolean collectIMEI = false;
	private boolean collectAndroidID = false;
	private int minTimeBetweenSessions = 0;
	private String customerUserId = null;

	private Application trackedApplication = null;
	private Intent lastDeepLinkIntent = null;

	private AppsFlyerLib() {
	}

	public static synchronized AppsFlyerLib getInstance() {
		if (instance == null) {
			instance = new AppsFlyerLib();
		}
		return instance;
	}

	public void setDebugLog(boolean debugLog) {
		this.debugLog = debugLog;
	}

	public void setCollectIMEI(boolean collectIMEI) {
		this.collectIMEI = collectIMEI;
	}

	public void setCollectAndroidID(boolean collectAndroidID) {
		this.collectAndroidID = collectAndroidID;
	}

	public void setMinTimeBetweenSessions(int seconds) {
		this.minTimeBetweenSessions = seconds;
	}

	public void setCustomerUserId(String customerUserId) {
		this.customerUserId = customerUserId;
		debug("customer user id = " + customerUserId);
	}

	public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
		this.validatorListener = listener;
	}

	public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
		this.devKey = devKey;
		this.conversionListener = listener;
		debug("init, dev key = " + devKey);
	}

	public void start(Application application, String devKey) {
		if (devKey != null) {
			this.devKey = devKey;
		}
		started = true;
		debug("start, dev key = " + this.devKey + ", collectIMEI = " + collectIMEI
				+ ", collectAndroidID = " + collectAndroidID
				+ ", minTimeBetweenSessions = " + minTimeBetweenSessions
				+ ", customerUserId = " + customerUserId);

		if (application != null && application != trackedApplication) {
			trackedApplication = application;
			application.registerActivityLifecycleCallbacks(new DeepLinkWatcher());
		}

		final AppsFlyerConversionListener listener = conversionListener;
		final boolean haveKey = !isEmpty(this.devKey);
		if (listener != null) {
			// The callback is posted to the main looper and always answers "Organic", or fails
			// when the dev key is empty; the real SDK gets conversion data from AppsFlyer's
			// servers.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (haveKey) {
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("af_status", "Organic");
						listener.onConversionDataSuccess(data);
					} else {
						listener.onConversionDataFail("dev key is empty");
					}
				}
			});
		}
	}

	public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
	                     AppsFlyerRequestListener listener) {
		if (!started) {
			Log.w(TAG, "event " + eventName + " not sent: not started");
			if (listener != null) {
				listener.onError(ERROR_NOT_STARTED, "not started");
			}
		} else if (isEmpty(devKey)) {
			Log.w(TAG, "event " + eventName + " not sent: dev key is empty");
			if (listener != null) {
				listener.onError(ERROR_NO_DEV_KEY, "dev key is empty");
			}
		} else {
			// In this stub an event is only written to the log and reported as a success, where
			// the real SDK sends it to AppsFlyer's servers.
			Log.i(TAG, "event " + eventName + " " + eventValues + " customerUserId=" + customerUserId);
			if (listener != null) {
				listener.onSuccess();
			}
		}
	}

	public void validateAndLogInAppPurchase(Context context, String publicKey, String signature,
	                                        String purchaseData, String price, String currency,
	                                        Map<String, String> additionalParameters) {
		String error = null;
		if (isEmpty(publicKey)) {
			error = "public key is empty";
		} else if (isEmpty(signature)) {
			error = "signature is empty";
		} else if (purchaseData == null) {
			error = "purchase data is empty";
		} else {
			try {
				byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
				PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
				Signature verifier = Signature.getInstance("SHA1withRSA");
				verifier.initVerify(key);
				verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
				if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
					error = "signature does not match the purchase data";
				}
			} catch (Exception e) {
				error = "signature check failed: " + e;
			}
		}

		if (error == null) {
			Log.i(TAG, "purchase validated: " + purchaseData + " price=" + price + " currency=" + currency
					+ " " + additionalParameters + " customerUserId=" + customerUserId);
		} else {
			Log.w(TAG, "purchase not validated: " + error);
		}

		if (validatorListener != null) {
			if (error == null) {
				validatorListener.onValidateInApp();
			} else {
				validatorListener.onValidateInAppFailure(error);
			}
		}
	}

	public void sendPushNotificationData(Activity activity) {
		Intent intent = activity == null ? null : activity.getIntent();
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras == null || extras.isEmpty()) {
			Log.i(TAG, "push data: none");
			return;
		}
		StringBuilder text = new StringBuilder();
		for (String key : extras.keySet()) {
			if (text.length() > 0) {
				text.append(", ");
			}
			text.append(key).append('=').append(extras.get(key));
		}
		// Push extras are only logged here, not sent on as in the real SDK.
		Log.i(TAG, "push data: " + text + " customerUserId=" + customerUserId);
	}

	// Called on the main thread when an activity resumes: its Intent's data Uri is the deep link.
	private void onActivityResumed(Activity activity) {
		AppsFlyerConversionListener listener = conversionListener;
		Intent intent = activity.getIntent();
		if (listener == null || intent == null || intent.getData() == null || intent == lastDeepLinkIntent) {
			return;
		}
		lastDeepLinkIntent = intent;
		Uri uri = intent.getData();

		Map<String, String> params = new HashMap<String, String>();
		if (uri.isHierarchical()) {
			for (String name : uri.getQueryParameterNames()) {
				params.put(name, uri.getQueryParameter(name));
			}
		}
		debug("deep link " + uri + " -> " + params);
		if (params.isEmpty()) {
			listener.onAttributionFailure("deep link without parameters: " + uri);
		} else {
			listener.onAppOpenAttribution(params);
		}
	}

	private void debug(String message) {
		if (debugLog) {
			Log.d(TAG, message);
		}
	}

	private static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	private class DeepLinkWatcher implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
			AppsFlyerLib.this.onActivityResumed(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
