/*
 * Wraps the AppsFlyer SDK in a lazily created singleton so the game can start attribution tracking
 * and report named events. initApplication must run first: it reads the appsflyer_enable meta-data
 * flag, sets isEnable and checkState from it, picks a dev key, configures and starts the SDK, and
 * reloads the stored one-time event flags. Each later method that calls the SDK checks isEnable,
 * then isReady(), before calling AppsFlyerLib, and attaches a request listener that only writes a
 * log line. The conversion and attribution callbacks update GameSettings.adFrom, and some of them
 * forward results to the SDKActionHandler registered on GameSupport, if there is one.
 */
package com.velvorix.support.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.velvorix.support.base.GameSettings;
import com.velvorix.support.components.GameSupport;
import com.velvorix.support.utils.AppUtil;
import com.velvorix.support.utils.FileUtil;
import com.velvorix.support.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * !!!AppsFlyer!!!
 *
 * @note
 * 0. config file
 * - appsflyer_enable
 * - appsflyer_dev_key（custom dev_key）
 *
 * 1. Application - onCreate:
 * AppsFlyerHelper.getInstance().initApplication(this);
 *
 * 2. for Google Purchase - onPurchaseSuccess:
 * AppsFlyerHelper.getInstance().handleGooglePlayPurchase(Context, developPayLoad, sku, revenue, signature, originalJson);
 *
 * 3. register handler:
 * GameSupport.getInstance().setSDKActionHandler(new SDKActionHandler() {
 *
 * @Override public void onHandleAppsFlyerData(int code, int eventId, Map<String, String> map) {
 * }
 * });
 */

public class AppsFlyerHelper {
	//-----------------------------------------------------const var-----------------------------------------------------
	// AppsFlyer Init - Result Code
	private final int RESULT_INIT_APPS_FLYER_SUCCESS = 0;
	/**
	 * These codes are passed as the first argument of onHandleAppsFlyerData and written by the
	 * init error log. A successful attribution reports 0, and a failed conversion or attribution
	 * callback reports 2.
	 */
	private final int RESULT_INIT_APPS_FLYER_WITHOUT_PARAM = 1;
	private final int RESULT_INIT_APPS_FLYER_WITHOUT_ENABLE = 2;
	private final int RESULT_INIT_APPS_FLYER_WITHOUT_APP = 3;
	private final int RESULT_INIT_APPS_FLYER_WRONG_AREA = 4;

	// whether is data from attribution or conversion.
	// same as result call from SDKActionHandler.onHandleAppsFlyerData - int eventId
	public static final int TYPE_DATA_CONVERSION = 0;
	/**
	 * Passed as eventId so the handler can tell the two sources apart: a conversion failure sends
	 * 0, and an attribution success or failure sends 1.
	 */
	public static final int TYPE_DATA_ATTRIBUTION = 1;

	// ---EVENT FOR AppsFlyer
	private final String EVENT_NAME_TERMS_AGREE = "event_terms_agree";
	private final String EVENT_NAME_ONE_CALL_LOGIN = "event_one_call_login";
	private final String EVENT_NAME_ONE_SPLASH_IMAGE = "event_one_splash_image";
	private final String EVENT_NAME_ONE_UPDATE_START = "event_one_update_start";
	private final String EVENT_NAME_ONE_UPDATE_COMPLETE = "event_one_update_complete";
	private final String EVENT_NAME_ONE_LOAD_START = "event_one_load_start";
	private final String EVENT_NAME_ONE_LOAD_COMPLETE = "event_one_load_complete";
	private final String EVENT_NAME_TUTORIAL_START = "event_tutorial_start";
	private final String EVENT_NAME_TUTORIAL_COMPLETE = "event_tutorial_complete";
	private final String EVENT_NAME_NEW_CHARACTER = "event_new_character";
	/**
	 * The level and VIP names are prefixes. trackEventLevel and trackEventVip append the int, so
	 * level 12 becomes event_level_12.
	 */
	private final String EVENT_NAME_LEVEL = "event_level_";
	private final String EVENT_NAME_VIP = "event_vip_";
	private final String EVENT_NAME_VISIT_SHOP = "event_visit_shop";
	private final String EVENT_NAME_VISIT_FANSITE = "event_visit_fansite";

	// ---AppsFlyer DEV KEY
	private final String APPSFLYER_DEV_KEY_GLOBAL = "YOUR_APPSFLYER_DEV_KEY_GLOBAL";//apps flyer dev_key
	/**
	 * initApplication picks between these two with isKRPublishment(), and either one is replaced
	 * when the manifest carries appsflyer_dev_key.
	 */
	private final String APPSFLYER_DEV_KEY_KR = "YOUR_APPSFLYER_DEV_KEY_KR";//for KR publishment

	//-----------------------------------------------------var-----------------------------------------------------
	private boolean isEnable = false;//enable from config file
	/**
	 * initApplication sets this to the same value as isEnable, and isReady() returns it. Both stay
	 * false until initApplication runs, so every tracking call made before then does nothing.
	 */
	private boolean checkState = false;//whether call init with right params.
	/**
	 * Each one-time flag is reloaded from stored preferences in initApplication and written back
	 * as the string "true" once its event is sent. The event is therefore logged at most once for
	 * as long as that stored value remains.
	 */
	private boolean isCalledTrackEventOneSplashImage = false;// Special events which only need to track one time among the whole lifetime of the user
	private boolean isCalledTrackEventOneUpdateStart = false;
	private boolean isCalledTrackEventOneUpdateComplete = false;
	private boolean isCalledTrackEventOneLoadStart = false;
	private boolean isCalledTrackEventOneLoadComplete = false;
	private boolean isCalledTrackEventOneCallLogin = false;
	private static AppsFlyerHelper instance = null;

	/**
	 * Built on the first enabled initApplication and then kept, so a repeated init hands the same
	 * listener to the SDK.
	 */
	private AppsFlyerConversionListener mAppsFlyerConversionListener;//AppsFlyer option listener
	// conversion data
	private Map<String, Object> mInstallConversionData;
	// attribution data
	private Map<String, String> mAppOpenAttributionData;

	/**
	 * Empty until initApplication runs. After that it holds the key passed to init() and start()
	 * and written to the success log.
	 */
	private String customDevKey = "";

	//--------------------------------------------------------method--------------------------------------------------------
	private AppsFlyerHelper() {
	}

	/**
	 * Synchronized so that two threads making the first call cannot each create their own
	 * instance.
	 */
	public static synchronized AppsFlyerHelper getInstance() {
		if (null == instance) {
			instance = new AppsFlyerHelper();
		}
		return instance;
	}

	/**
	 * !!!AppsFlyer!!!
	 * init AppsFlyer
	 *
	 * @param application
	 */
	public void initApplication(Application application) {
		// whether enable for AppsFlyer
		isEnable = AppUtil.getAppMeta(application).getBoolean(
				"appsflyer_enable", false);//default false
		// A missing meta-data key reads as false, so AppsFlyer stays off unless the manifest sets
		// appsflyer_enable to true.
		if (isEnable) {
			checkState = true;

			GameSettings.trackType = 1;

			// AppsFlyer option listener
			if (null == mAppsFlyerConversionListener) {
				mAppsFlyerConversionListener = new AppsFlyerConversionListener() {

					@Override
					public void onConversionDataSuccess(Map<String, Object> installConversionData) {
						// A null map is ignored and leaves any earlier data in place. Only
						// media_source changes shared state: its value is copied into
						// GameSettings.adFrom through String.valueOf, so a key that is present
						// with a null value yields the text "null". This success result is not
						// forwarded to the handler.
						if (null != installConversionData) {
							mInstallConversionData = installConversionData;

							for (String attrKey : mInstallConversionData.keySet()) {
								if (attrKey.equals("af_status")) {
									String status = String.valueOf(mInstallConversionData.get(attrKey));
									if (status.equals("Organic")) {
									}
								} else if (attrKey.equals("media_source")) {
									GameSettings.adFrom = String.valueOf(mInstallConversionData.get(attrKey));
								}
							}
						}
					}

					@Override
					public void onConversionDataFail(String errorMessage) {
						// Reports the failure with code 2 and a null map under
						// TYPE_DATA_CONVERSION, so the handler must accept a null map. The error
						// message is not passed on, and nothing happens when no handler is
						// registered.
						if (GameSupport.getInstance().isHaveSDKActionHandler()) {
							GameSupport.getInstance().getSDKActionHandler().onHandleAppsFlyerData(RESULT_INIT_APPS_FLYER_WITHOUT_ENABLE, TYPE_DATA_CONVERSION,
									null);
						}
					}

					@Override
					public void onAppOpenAttribution(Map<String, String> attributionData) {
						// Here adFrom takes the raw map value, so a null media_source value sets
						// adFrom to null rather than to the text "null" used in the conversion
						// path. The map is stored even when no handler is registered, and a
						// registered handler receives it with code 0.
						if (attributionData != null) {
							mAppOpenAttributionData = attributionData;

							for (String attrKey : attributionData.keySet()) {
								if (attrKey.equals("media_source")) {
									GameSettings.adFrom = attributionData.get(attrKey);
								}
							}

							if (GameSupport.getInstance().isHaveSDKActionHandler()) {
								GameSupport.getInstance().getSDKActionHandler().onHandleAppsFlyerData(RESULT_INIT_APPS_FLYER_SUCCESS, TYPE_DATA_ATTRIBUTION,
										mAppOpenAttributionData);
							}
						}
					}

					@Override
					public void onAttributionFailure(String errorMessage) {
						// Has the same shape as the conversion failure but is tagged
						// TYPE_DATA_ATTRIBUTION. Any attribution map stored earlier is kept.
						if (GameSupport.getInstance().isHaveSDKActionHandler()) {
							GameSupport.getInstance().getSDKActionHandler().onHandleAppsFlyerData(RESULT_INIT_APPS_FLYER_WITHOUT_ENABLE,
									TYPE_DATA_ATTRIBUTION, null);
						}
					}
				};
			}

			// to indentify which dev_key to use.（use default or custom）
			if (GameSupport.getInstance().isKRPublishment()) {
				// The region key is only a fallback. getString below returns the manifest's
				// appsflyer_dev_key when it is present, so a KR build that sets that key never
				// uses the KR constant.
				customDevKey = APPSFLYER_DEV_KEY_KR;
			} else {
				customDevKey = APPSFLYER_DEV_KEY_GLOBAL;
			}

			// if have custom key, use it.
			customDevKey = AppUtil.getAppMeta(application).getString(
					"appsflyer_dev_key", customDevKey);//default use this

			// The SDK options, the customer user id and the purchase validator listener are all
			// set before init() and start() are called. The customer id starts as
			// AppUtil.getUniqueNumber(), and setCustomerUserId can replace it later.
			AppsFlyerLib.getInstance().setDebugLog(true);// open debug log
			AppsFlyerLib.getInstance().setCollectIMEI(true);
			AppsFlyerLib.getInstance().setCollectAndroidID(true);
			AppsFlyerLib.getInstance().setMinTimeBetweenSessions(2);
			AppsFlyerLib.getInstance().setCustomerUserId(AppUtil.getUniqueNumber());

			// Validation results for purchases sent through handleGooglePlayPurchase arrive here
			// and are only logged. They are not forwarded to the SDKActionHandler.
			AppsFlyerLib.getInstance().registerValidatorListener(application, new AppsFlyerInAppPurchaseValidatorListener() {
				public void onValidateInApp() {
					ShowPurchaseValidateSuccessLog();
				}

				public void onValidateInAppFailure(String error) {
					ShowPurchaseValidateErrorLog(error);
				}
			});

			// init AppsFlyer
			AppsFlyerLib.getInstance().init(customDevKey,
					mAppsFlyerConversionListener, application);
			// start AppsFlyer
			AppsFlyerLib.getInstance()
					.start(application, customDevKey);

			// These flags are loaded only on the enabled path, after the SDK is started.
			// Boolean.parseBoolean treats anything other than "true" (ignoring case) as not yet
			// sent, including the "false" default used when the key is absent.
			isCalledTrackEventOneSplashImage = Boolean.parseBoolean(FileUtil.getSPString(application, "isCalledTrackEventOneSplashImage", "false"));
			isCalledTrackEventOneUpdateStart = Boolean.parseBoolean(FileUtil.getSPString(application, "isCalledTrackEventOneUpdateStart", "false"));
			isCalledTrackEventOneUpdateComplete = Boolean.parseBoolean(FileUtil.getSPString(application, "isCalledTrackEventOneUpdateComplete", "false"));
			isCalledTrackEventOneLoadStart = Boolean.parseBoolean(FileUtil.getSPString(application, "isCalledTrackEventOneLoadStart", "false"));
			isCalledTrackEventOneLoadComplete = Boolean.parseBoolean(FileUtil.getSPString(application, "isCalledTrackEventOneLoadComplete", "false"));
			isCalledTrackEventOneCallLogin = Boolean.parseBoolean(FileUtil.getSPString(application, "isCalledTrackEventOneCallLogin", "false"));

			// Logs the chosen dev key at debug level.
			ShowInitSuccessLog(customDevKey);
		} else {
			// Both flags are now false, so later calls return silently at their isEnable check.
			// The error log prints only the code, here "2".
			checkState = false;
			ShowInitErrorLog(RESULT_INIT_APPS_FLYER_WITHOUT_ENABLE);
		}
	}

	/**
	 * !!!AppsFlyer!!!
	 * DeepLink hook, only reports when AppsFlyer is not ready.
	 *
	 * @param activity
	 */
	public void sendDeepLinkData(Activity activity) {
		// When disabled, the method returns without logging anything, and when ready, it does
		// nothing.
		if (isEnable) {
			if (!isReady()) {
				ShowNotReadyLog();
			}
		}
	}

	/**
	 * check init result
	 *
	 * @return true - success; false - fail.
	 */
	public boolean isReady() {
		// Reflects only whether initApplication ran with appsflyer_enable set to true. It does not
		// wait for the SDK to confirm start or for any conversion data.
		return checkState;
	}

	/**
	 * !!!AppsFlyer!!!
	 * Google Play In-App Purchase Validation
	 * put it into onPurchaseSuccess.
	 *
	 * @param context        the application context of it is used.
	 * @param developPayLoad
	 * @param sku
	 * @param revenue
	 * @param signature
	 * @param originalJson
	 */
	public void handleGooglePlayPurchase(Context context, String developPayLoad,
	                                     String sku, String revenue, String signature,
	                                     String originalJson) {
		// GameSettings.googlePublicKey and payCurrency are read at call time, so they must be set
		// before a purchase is reported. revenue is passed through as text, only developPayLoad
		// and sku go into the extra parameters, and the outcome reaches the validator listener
		// registered in initApplication.
		if (isEnable) {
			if (!isReady()) {
				ShowNotReadyLog();
				return;
			}

			// google play purchase info.
			Map<String, String> additionalParameters = new HashMap<String, String>();
			additionalParameters.put("developPayLoad", developPayLoad);
			additionalParameters.put("sku", sku);

			AppsFlyerLib.getInstance().validateAndLogInAppPurchase(
					context.getApplicationContext(), GameSettings.googlePublicKey,
					signature,
					originalJson,
					revenue,
					GameSettings.payCurrency, additionalParameters);
		}
	}

	/**
	 * !!!AppsFlyer!!!
	 * send push notification data.
	 *
	 * @param activity
	 */
	public void sendPushNotificationData(Activity activity) {
		if (isEnable) {
			if (!isReady()) {
				ShowNotReadyLog();
				return;
			}
			// Passes the activity to the SDK unchanged.
			AppsFlyerLib.getInstance().sendPushNotificationData(activity);
		}
	}

	/**
	 * !!!AppsFlyer!!!
	 * set customer user id
	 *
	 * @param customerUserId
	 */
	public void setCustomerUserId(String customerUserId) {
		if (isEnable) {
			if (!isReady()) {
				ShowNotReadyLog();
				return;
			}
			// Replaces the id that initApplication set from AppUtil.getUniqueNumber().
			AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
		}
	}

	/**
	 * !!!AppsFlyerEvent!!!
	 * one-time event for the splash image
	 */
	public void trackEventOneSplashImage() {
		if (isEnable) {
			if (!isReady()) {
				ShowNotReadyLog();
				return;
			}
			// The flag is set in memory and in storage right after logEvent is called, not in
			// onSuccess. An event whose request later fails is therefore still treated as sent and
			// is not retried by this method.
			if (!isCalledTrackEventOneSplashImage) {
				AppsFlyerLib.getInstance().logEvent(
						GameSupport.getInstance().getApplication(),
						EVENT_NAME_ONE_SPLASH_IMAGE, null,
						new AppsFlyerRequestListener() {

							@Override
							public void onSuccess() {
								ShowTrackSuccessLog(EVENT_NAME_ONE_SPLASH_IMAGE);
							}

							@Override
							public void onError(int errorCode,
							                    @NonNull String errorDesc) {
								ShowTrackErrorLog(EVENT_NAME_ONE_SPLASH_IMAGE, errorCode
										, errorDesc);
							}
						});

				// Stored as the string "true", which initApplication parses back on the next
				// launch.
				isCalledTrackEventOneSplashImage = true;
				FileUtil.setSPString(GameSupport.getInstance().getApplication(), "isCalledTrackEventOneSplashImage", isCalledTrackEventOneSplashImage + "");
			}
		}
	}

	/**
	 * !!!AppsFlyerEvent!!!
	 * start tutorial, custom event.
	 */
	public void trackEventTutorialStart() {
		if (isEnable) {
			if (!isReady()) {
				ShowNotReadyLog();
				return;
			}
			// Unlike the one-time events, this event is sent on every call, with no event values.
			AppsFlyerLib.getInstance().logEvent(
					GameSupport.getInstance().getApplication(),
					EVENT_NAME_TUTORIAL_START, null,
					new AppsFlyerRequestListener() {
						@Override
						public void onSuccess() {
							ShowTrackSuccessLog(EVENT_NAME_TUTORIAL_START);
						}

						@Override
						public void onError(int errorCode, @NonNull String errorDesc) {
							ShowTrackErrorLog(EVENT_NAME_TUTORIAL_START, errorCode
									, errorDesc);
						}
					});
		}
	}

	/**
	 * !!!AppsFlyerEvent!!!
	 * complete tutorial, custom event.
	 */
	public void trackEventTutorialComplete() {
		if (isEnable) {
			if (!isReady()) {
				ShowNotReadyLog();
				return;
			}
			// Sent on every call, with no event values and no stored flag.
			AppsFlyerLib.getInstance().logEvent(
					GameSupport.getInstance().getApplication(),
					EVENT_NAME_TUTORIAL_COMPLETE, null,
					new AppsFlyerRequestListener() {
						@Override
						public void onSuccess() {
							ShowTrackSuccessLog(EVENT_NAME_TUTORIAL_COMPLETE);
						}

						@Override
						public void onError(int errorCode, @NonNull String errorDesc) {
							ShowTrackErrorLog(EVENT_NAME_TUTORIAL_COMPLETE, errorCode
									, errorDesc);
						}
					});
		}
	}

	/**
	 * !!!AppsFlyerEvent!!!
	 * create new character, custom event.
	 */
	public void trackEventNewCharacter() {
		if (isEnable) {
			if (!isReady()) {
				ShowNotReadyLog();
				return;
			}
			// Sent each time it is called, so calling it twice for one character records two
			// events.
			AppsFlyerLib.getInstance().logEvent(
					GameSupport.getInstance().getApplication(),
					EVENT_NAME_NEW_CHARACTER, null,
					new AppsFlyerRequestListener() {
						@Override
						public void onSuccess() {
							ShowTrackSuccessLog(EVENT_NAME_NEW_CHARACTER);
						}

						@Override
						public void onError(int errorCode, @NonNull String errorDesc) {
							ShowTrackErrorLog(EVENT_NAME_NEW_CHARACTER, errorCode
									, errorDesc);
						}
					});
		}
	}

	/**
	 * !!!AppsFlyerEvent!!!
	 * one-time event for update start
	 */
	public void trackEventOneUpdateStart() {
		if (isEnable) {
			if (!isReady()) {
				ShowNotReadyLog();
				return;
			}
			// Follows the same once-only rule as the splash event, keyed by
			// isCalledTrackEventOneUpdateStart both in memory and in storage.
			if (!isCalledTrackEventOneUpdateStart) {
				AppsFlyerLib.getInstance().logEvent(
						GameSupport.getInstance().getApplication(),
						EVENT_NAME_ONE_UPDATE_START, null,
						new AppsFlyerRequestListener() {

							@Override
							public void onSuccess() {
								ShowTrackSuccessLog(EVENT_NAME_ONE_UPDATE_START);
							}

							@Override
							public void onError(int errorCode,
							                    @NonNull String errorDesc) {
								ShowTrackErrorLog(EVENT_NAME_ONE_UPDATE_START, errorCode
										, errorDesc);
							}
						});

				isCalledTrackEventOneUpdateStart = true;
				FileUtil.setSPString(GameSupport.getInstance().getApplication(), "isCalledTrackEventOneUpdateStart", isCalledTrackEventOneUpdateStart + "");
			}
		}
	}

	/**
	 * !!!AppsFlyerEvent!!!
	 * one-time event for update complete
	 */
	public void trackEventOneUpdateComplete() {
		if (isEnable) {
			if (!isReady()) {
				ShowNotReadyLog();
				return;
			}
			// Once-only. The flag is saved whether or not the request later succeeds.
			if (!isCalledTrackEventOneUpdateComplete) {
				AppsFlyerLib.getInstance().logEvent(
						GameSupport.getInstance().getApplication(),
						EVENT_NAME_ONE_UPDATE_COMPLETE, null,
						new AppsFlyerRequestListener() {

							@Override
							public void onSuccess() {
								ShowTrackSuccessLog(EVENT_NAME_ONE_UPDATE_COMPLETE);
							}

							@Override
							public void onError(int errorCode,
							                    @NonNull String errorDesc) {
								ShowTrackErrorLog(EVENT_NAME_ONE_UPDATE_COMPLETE, errorCode
										, errorDesc);
							}
						});

				isCalledTrackEventOneUpdateComplete = true;
				FileUtil.setSPString(GameSupport.getInstance().getApplication(), "isCalledTrackEventOneUpdateComplete", isCalledTrackEventOneUpdateComplete + "");
			}
		}
	}

	/**
	 * !!!AppsFlyerEvent!!!
	 * one-time event for load start
	 */
	public void trackEventOneLoadStart() {
		if (isEnable) {
			if (!isReady()) {
				ShowNotReadyLog();
				return;
			}
			// Once-only, with its own stored key, so it is independent of the load-complete event.
			if (!isCalledTrackEventOneLoadStart) {
				AppsFlyerLib.getInstance().logEvent(
						GameSupport.getInstance().getApplication(),
						EVENT_NAME_ONE_LOAD_START, null,
						new AppsFlyerRequestListener() {

							@Override
							public void onSuccess() {
								ShowTrackSuccessLog(EVENT_NAME_ONE_LOAD_START);
							}

							@Override
							public void onError(int errorCode,
							                    @NonNull String errorDesc) {
								ShowTrackErrorLog(EVENT_NAME_ONE_LOAD_START, errorCode
										, errorDesc);
							}
						});

				isCalledTrackEventOneLoadStart = true;
				FileUtil.setSPString(GameSupport.getInstance().getApplication(), "isCalledTrackEventOneLoadStart", isCalledTrackEventOneLoadStart + "");
			}
		}
	}

	/**
	 * !!!AppsFlyerEvent!!!
	 * one-time event for load complete
	 */
	public void trackEventOneLoadComplete() {
		if (isEnable) {
			if (!isReady()) {
				ShowNotReadyLog();
				return;
			}
			// Once-only. Calling it before trackEventOneLoadStart does not block or change that
			// event.
			if (!isCalledTrackEventOneLoadComplete) {
				AppsFlyerLib.getInstance().logEvent(
						GameSupport.getInstance().getApplication(),
						EVENT_NAME_ONE_LOAD_COMPLETE, null,
						new AppsFlyerRequestListener() {

							@Override
							public void onSuccess() {
								ShowTrackSuccessLog(EVENT_NAME_ONE_LOAD_COMPLETE);
							}

							@Override
							public void onError(int errorCode,
							                    @NonNull String errorDesc) {
								ShowTrackErrorLog(EVENT_NAME_ONE_LOAD_COMPLETE, errorCode
										, errorDesc);
							}
						});

				isCalledTrackEventOneLoadComplete = true;
				FileUtil.setSPString(GameSupport.getInstance().getApplication(), "isCalledTrackEventOneLoadComplete", isCalledTrackEventOneLoadComplete + "");
			}
		}
	}

	/**
	 * !!!AppsFlyerEvent!!!
	 * one-time event for login
	 */
	public void trackEventOneCallLogin() {
		if (isEnable) {
			if (!isReady()) {
				ShowNotReadyLog();
				return;
			}
			// Once-only. Logins after the first are not reported here.
			if (!isCalledTrackEventOneCallLogin) {
				AppsFlyerLib.getInstance().logEvent(
						GameSupport.getInstance().getApplication(),
						EVENT_NAME_ONE_CALL_LOGIN, null,
						new AppsFlyerRequestListener() {

							@Override
							public void onSuccess() {
								ShowTrackSuccessLog(EVENT_NAME_ONE_CALL_LOGIN);
							}

							@Override
							public void onError(int errorCode,
							                    @NonNull String errorDesc) {
								ShowTrackErrorLog(EVENT_NAME_ONE_CALL_LOGIN, errorCode
										, errorDesc);
							}
						});

				isCalledTrackEventOneCallLogin = true;
				FileUtil.setSPString(GameSupport.getInstance().getApplication(), "isCalledTrackEventOneCallLogin", isCalledTrackEventOneCallLogin + "");
			}
		}
	}

	/**
	 * !!!AppsFlyerEvent!!!
	 * Purchase info
	 *
	 * @param revenue
	 * @param orderId
	 */
	public void trackEventPurchase(String revenue, String orderId) {
		if (isEnable) {
			if (!isReady()) {
				ShowNotReadyLog();
				return;
			}

			// Every value is put into the map as an object, and af_revenue keeps the caller's
			// string. For example, revenue "4.99" and order "A1" give af_revenue "4.99",
			// af_currency from GameSettings.payCurrency, af_content_type "iap" and af_content_id
			// "A1".
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_revenue", revenue);
			eventValue.put("af_currency", GameSettings.payCurrency);
			eventValue.put("af_content_type", "iap");
			eventValue.put("af_content_id", orderId);

			AppsFlyerLib.getInstance().logEvent(
					GameSupport.getInstance().getApplication(),
					"af_purchase", eventValue,
					new AppsFlyerRequestListener() {
						@Override
						public void onSuccess() {
							ShowTrackSuccessLog("af_purchase");
						}

						@Override
						public void onError(int errorCode, @NonNull String errorDesc) {
							ShowTrackErrorLog("af_purchase", errorCode
									, errorDesc);
						}
					});
		}
	}

	/**
	 * !!!AppsFlyerEvent!!!
	 * Agree to the Terms of Reference, custom event.
	 */
	public void trackEventTermsAgree() {
		if (isEnable) {
			if (!isReady()) {
				ShowNotReadyLog();
				return;
			}
			// Sent on every call. No flag prevents repeats.
			AppsFlyerLib.getInstance().logEvent(
					GameSupport.getInstance().getApplication(),
					EVENT_NAME_TERMS_AGREE, null,
					new AppsFlyerRequestListener() {
						@Override
						public void onSuccess() {
							ShowTrackSuccessLog(EVENT_NAME_TERMS_AGREE);
						}

						@Override
						public void onError(int errorCode, @NonNull String errorDesc) {
							ShowTrackErrorLog(EVENT_NAME_TERMS_AGREE, errorCode
									, errorDesc);
						}
					});
		}
	}

	/**
	 * @param level
	 */
	public void trackEventLevel(int level) {
		if (isEnable) {
			if (!isReady()) {
				ShowNotReadyLog();
				return;
			}
			// Level 0 gives event_level_0, and a negative level keeps its sign, as in
			// event_level_-3. The name is final so that the listener can log it.
			final String eventName = EVENT_NAME_LEVEL + level;
			AppsFlyerLib.getInstance().logEvent(
					GameSupport.getInstance().getApplication(), eventName, null,
					new AppsFlyerRequestListener() {
						@Override
						public void onSuccess() {
							ShowTrackSuccessLog(eventName);
						}

						@Override
						public void onError(int errorCode, @NonNull String errorDesc) {
							ShowTrackErrorLog(eventName, errorCode
									, errorDesc);
						}
					});
		}
	}

	/**
	 * @param level
	 */
	public void trackEventVip(int level) {
		if (isEnable) {
			if (!isReady()) {
				ShowNotReadyLog();
				return;
			}
			// Built the same way as the level name, so VIP 3 is sent as event_vip_3.
			final String eventName = EVENT_NAME_VIP + level;
			AppsFlyerLib.getInstance().logEvent(
					GameSupport.getInstance().getApplication(), eventName, null,
					new AppsFlyerRequestListener() {
						@Override
						public void onSuccess() {
							ShowTrackSuccessLog(eventName);
						}

						@Override
						public void onError(int errorCode, @NonNull String errorDesc) {
							ShowTrackErrorLog(eventName, errorCode
									, errorDesc);
						}
					});
		}
	}

	/**
	 * visit the shop, custom event.
	 */
	public void trackEventVisitShop() {
		if (isEnable) {
			if (!isReady()) {
				ShowNotReadyLog();
				return;
			}
			// Sent on every call, with no event values.
			AppsFlyerLib.getInstance().logEvent(
					GameSupport.getInstance().getApplication(),
					EVENT_NAME_VISIT_SHOP, null,
					new AppsFlyerRequestListener() {
						@Override
						public void onSuccess() {
							ShowTrackSuccessLog(EVENT_NAME_VISIT_SHOP);
						}

						@Override
						public void onError(int errorCode, @NonNull String errorDesc) {
							ShowTrackErrorLog(EVENT_NAME_VISIT_SHOP, errorCode
									, errorDesc);
						}
					});
		}
	}

	/**
	 * visit the fansite, custom event.
	 */
	public void trackEventVisitFansite() {
		if (isEnable) {
			if (!isReady()) {
				ShowNotReadyLog();
				return;
			}
			// Sent on every call, with no event values.
			AppsFlyerLib.getInstance().logEvent(
					GameSupport.getInstance().getApplication(),
					EVENT_NAME_VISIT_FANSITE, null,
					new AppsFlyerRequestListener() {
						@Override
						public void onSuccess() {
							ShowTrackSuccessLog(EVENT_NAME_VISIT_FANSITE);
						}

						@Override
						public void onError(int errorCode, @NonNull String errorDesc) {
							ShowTrackErrorLog(EVENT_NAME_VISIT_FANSITE, errorCode
									, errorDesc);
						}
					});
		}
	}

	/**
	 * @param eventName
	 * @param eventValues
	 */
	public void trackEventCustom(final String eventName, Map<String, Object> eventValues) {
		if (isEnable) {
			if (!isReady()) {
				ShowNotReadyLog();
				return;
			}
			// eventName and eventValues go to the SDK as given, and a null map is passed through.
			// eventName is final so that the listener callbacks can log it.
			AppsFlyerLib.getInstance().logEvent(
					GameSupport.getInstance().getApplication(), eventName, eventValues,
					new AppsFlyerRequestListener() {
						@Override
						public void onSuccess() {
							ShowTrackSuccessLog(eventName);
						}

						@Override
						public void onError(int errorCode, @NonNull String errorDesc) {
							ShowTrackErrorLog(eventName, errorCode
									, errorDesc);
						}
					});
		}
	}

	/**
	 * Debug-level log of the dev key that init used.
	 */
	private void ShowInitSuccessLog(String devKey) {
		LogUtil.d(devKey);
	}

	/**
	 * Prints only the numeric result code.
	 */
	private void ShowInitErrorLog(int result) {
		LogUtil.e(String.valueOf(result));
	}

	/**
	 * Written by every guarded method that finds isReady() false.
	 */
	private void ShowNotReadyLog() {
		LogUtil.e("Not ready");
	}

	/**
	 * Logs the event name at debug level once the SDK reports the request succeeded.
	 */
	private void ShowTrackSuccessLog(String eventName) {
		LogUtil.d(eventName);
	}

	/**
	 * Joins eventName, errorCode and errorDesc with commas, so a failed shop visit logs
	 * event_visit_shop followed by the code and the description.
	 */
	private void ShowTrackErrorLog(String eventName,
	                               int errorCode, String errorDesc) {
		LogUtil.e(eventName + "," + errorCode + "," + errorDesc);
	}

	/**
	 * Called from the validator listener when an in-app purchase validation succeeds.
	 */
	private void ShowPurchaseValidateSuccessLog() {
		LogUtil.d("Success");
	}

	/**
	 * Logs the validation error text as given by the SDK.
	 */
	private void ShowPurchaseValidateErrorLog(String error) {
		LogUtil.e(error);
	}
}
