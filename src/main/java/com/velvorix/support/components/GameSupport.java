/*
 * Sets up a process-wide game support singleton: it reads manifest metadata and device facts into
 * the static GameSettings fields, then runs a one-time base-init sequence for the host activity.
 * initApplication must run first, because every later method reads mApplication and the settings
 * it fills. On the first onCreate, devices and targets at API 23 or above go through a permission
 * chain driven by mOnPermissionCallback, either directly or by opening GamePermissionActivity;
 * older ones go straight on. Both paths end in handleAllNecessaryPermissionsActived and then
 * handleBaseInitProcessCallback, which reports ACTION_INIT_SUCCESS to up to three registered
 * listeners. onResume/onPause toggle a layout listener, and release resets the flags so a later
 * onCreate repeats the full sequence.
 */
package com.velvorix.support.components;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.view.ViewTreeObserver;

import com.velvorix.support.activities.GamePermissionActivity;
import com.velvorix.support.appsflyer.AppsFlyerHelper;
import com.velvorix.support.base.Constants;
import com.velvorix.support.base.GameSettings;
import com.velvorix.support.facebook.FacebookHelper;
import com.velvorix.support.facebook.FacebookLogger;
import com.velvorix.support.google.firebase.FirebaseHelper;
import com.velvorix.support.google.games.GoogleGamesHelper;
import com.velvorix.support.google.signin.GoogleSignInHelper;
import com.velvorix.support.interfaces.BaseInitProcessListener;
import com.velvorix.support.interfaces.OnPermissionCallback;
import com.velvorix.support.interfaces.SDKActionHandler;
import com.velvorix.support.interfaces.SDKPurchaseHandler;
import com.velvorix.support.line.LINEHelper;
import com.velvorix.support.utils.AppUtil;
import com.velvorix.support.utils.DESUtil;
import com.velvorix.support.utils.DeviceUtil;
import com.velvorix.support.utils.FileUtil;
import com.velvorix.support.utils.FormatUtil;
import com.velvorix.support.utils.LogUtil;
import com.velvorix.support.utils.PermissionUtil;
import com.velvorix.support.utils.ResUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/*
 * 游戏支持
 */
public class GameSupport {
	/**
	 * Set only by initApplication. Until then it is null, and initLocale, initDir, loadProperty,
	 * release and the sensor and layout broadcasts cannot work.
	 */
	private Application mApplication = null;
	/**
	 * Up to three independent init listeners. Each one receives ACTION_INIT_SUCCESS or
	 * ACTION_INIT_WITHOUT_NECESSARY_PERMISSION, and null entries are skipped.
	 */
	private BaseInitProcessListener platformBaseInitProcessListener = null;
	private BaseInitProcessListener speedSharkBaseInitProcessListener = null;
	private BaseInitProcessListener unityBaseInitProcessListener = null;
	/**
	 * Guards so that each listener gets ACTION_INIT_SUCCESS only once; release sets them back to
	 * false.
	 */
	private boolean isCalledPlatformBaseInitProcessListener = false;
	private boolean isCalledSpeedSharkBaseInitProcessListener = false;
	private boolean isCalledUnityBaseInitProcessListener = false;
	/**
	 * Kept so that onPause removes the same instance onResume added. A listener built fresh in
	 * onPause would not match, and the old one would stay attached.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = null;
	private SDKActionHandler mSDKActionHandler = null;
	private SDKPurchaseHandler mSDKPurchaseHandler = null;
	private SensorEventListener mSensorEventListener = null;
	private SensorManager mSensorManager = null;
	private Sensor mSensor = null;
	/**
	 * Permissions requested in order during the first onCreate. Only initApplication adds to it,
	 * and only when permission mode is 0.
	 */
	private List<String> mNecessaryPermissions = new ArrayList<String>();
	/**
	 * Position of the next permission for onActive to request. requestNecessaryPermissions resets
	 * it to 0.
	 */
	private int mNecessaryPermissionIndex = 0;
	private int mNecessaryPermissionRequestCode = 0;
	private boolean isOnCreateExecuted = false;
	/**
	 * The resume and pause locks start as false and true. A pause before any resume is therefore
	 * ignored, and repeated resumes add only one layout listener until a pause unlocks them.
	 */
	private boolean isOnResumeLocked = false;
	private boolean isOnPauseLocked = true;
	private boolean isOnDestroyExecuted = false;
	/**
	 * Codes passed as the second argument of BaseInitProcessListener.onInitProcess.
	 */
	public static final int ACTION_INIT_SUCCESS = 0; // 初始化成功动作
	public static final int ACTION_INIT_WITHOUT_PARAMS = 1; // 初始化缺少参数动作
	public static final int ACTION_INIT_WITHOUT_NECESSARY_PERMISSION = 2; // 初始化缺少必要权限动作
	private static GameSupport instance = null;

	private GameSupport() {

	}

	/**
	 * Lazily creates the single instance under the class lock. The instance methods are not
	 * synchronized, so the state they share has no lock of its own.
	 */
	public static synchronized GameSupport getInstance() {
		if (null == instance) {
			instance = new GameSupport();
		}
		return instance;
	}

	/**
	 * 初始化应用
	 * @param application
	 * @param sdkType
	 * @param sdkVersion
	 * @param requestCode
	 */
	public void initApplication(Application application, int sdkType, String sdkVersion, int requestCode) {
		// The request code is reused by every permission request in the chain, including the
		// re-requests made from mOnPermissionCallback.
		mApplication = application;
		mNecessaryPermissionRequestCode = requestCode;
		AppUtil.setFirstRun(mApplication);
		// A missing key gives mode 1, which leaves the necessary list empty. Only mode 0 adds
		// storage access, and each call appends it again without clearing the list.
		GameSettings.permissionMode = AppUtil.getAppMeta(mApplication).getInt("VELVORIX_PERMISSION_MODE", 1);
		if (GameSettings.permissionMode == 0) {
			mNecessaryPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		GameSettings.versionCode = AppUtil.getVersionCode();
		GameSettings.versionName = AppUtil.getVersionName();
		GameSettings.appId = AppUtil.getAppMeta(mApplication).getString("VELVORIX_APP_ID", "");
		// The string lookup comes first, and an empty result falls back to the integer lookup. If
		// the key is absent both ways, appId becomes "0".
		if (FormatUtil.isEmpty(GameSettings.appId)) {
			GameSettings.appId = String.valueOf(AppUtil.getAppMeta(mApplication).getInt("VELVORIX_APP_ID", 0));
		}
		GameSettings.domain = AppUtil.getAppMeta(mApplication).getString("VELVORIX_DOMAIN", "");
		GameSettings.trackKey = AppUtil.getAppMeta(mApplication).getString("VELVORIX_TRACK_KEY", "");
		GameSettings.publishmentArea = AppUtil.getPublishmentArea(mApplication);
		GameSettings.platformServer = AppUtil.getPlatformServer(mApplication);
		GameSettings.payChannel = AppUtil.getAppMeta(mApplication).getInt("VELVORIX_PAY_CHANNEL", -1);
		GameSettings.wxAppId = AppUtil.getAppMeta(mApplication).getString("wx_app_id", "");
		GameSettings.wxSecret = AppUtil.getAppMeta(mApplication).getString("wx_secret", "");
		GameSettings.qqAppId = AppUtil.getAppMeta(mApplication).getString("qq_app_id", "");
		if (FormatUtil.isEmpty(GameSettings.qqAppId)) {
			GameSettings.qqAppId = AppUtil.getAppMeta(mApplication).getInt("qq_app_id", 0) + "";
		}
		// Default null instead of "": if the string lookup finds nothing, the integer lookup runs,
		// and its int is turned into text, for example 0 becomes "0".
		GameSettings.wbAppKey = AppUtil.getAppMeta(mApplication).getString("wb_app_key", null);
		if (FormatUtil.isEmpty(GameSettings.wbAppKey)) {
			GameSettings.wbAppKey = AppUtil.getAppMeta(mApplication).getInt("wb_app_key", 0) + "";
		}
		// Three lookups in a row: each later key, if present, replaces the value from the earlier
		// ones, so google_client_id wins over the other two. The same layering is used for the
		// friends flag, the public key and the store app id below.
		GameSettings.googleClientId = AppUtil.getAppMeta(mApplication).getString("CHANNEL_SERVER_CLIENT_ID", "");
		GameSettings.googleClientId = AppUtil.getAppMeta(mApplication).getString("CHANNEL_GOOGLE_CLIENT_ID", GameSettings.googleClientId);
		GameSettings.googleClientId = AppUtil.getAppMeta(mApplication).getString("google_client_id", GameSettings.googleClientId);
		GameSettings.facebookAppId = AppUtil.getAppMeta(mApplication).getString("com.facebook.sdk.ApplicationId", "");
		GameSettings.facebookUserFriendsEnable = AppUtil.getAppMeta(mApplication).getBoolean("CNANNEL_PERMISSION_USER_FRIEND", false);
		GameSettings.facebookUserFriendsEnable = AppUtil.getAppMeta(mApplication).getBoolean("facebook_user_friends_enable", GameSettings.facebookUserFriendsEnable);
		GameSettings.lineChannelId = AppUtil.findAppMeta(mApplication, "line_channel_id");
		GameSettings.alipayAppId = AppUtil.getAppMeta(mApplication).getString("alipay_app_id", "");
		GameSettings.googlePublicKey = AppUtil.getAppMeta(mApplication).getString("CHANNEL_GOOGLE_PUBLIC_KEY", "");
		GameSettings.googlePublicKey = AppUtil.getAppMeta(mApplication).getString("google_public_key", GameSettings.googlePublicKey);
		GameSettings.oneStoreAppId = AppUtil.getAppMeta(mApplication).getString("CHANNEL_ONESTORE_APP_ID", "");
		GameSettings.oneStoreAppId = AppUtil.getAppMeta(mApplication).getString("onestore_app_id", GameSettings.oneStoreAppId);
		GameSettings.targetApi = mApplication.getApplicationInfo().targetSdkVersion;
		GameSettings.deviceApi = Build.VERSION.SDK_INT;
		GameSettings.packageName = mApplication.getPackageName();
		GameSettings.labelName = mApplication.getPackageManager().getApplicationLabel(mApplication.getApplicationInfo()).toString();
		GameSettings.appIconDrawable = mApplication.getPackageManager().getApplicationIcon(mApplication.getApplicationInfo());
		GameSettings.sysPropData = new HashMap<String, String>();
		GameSettings.gamePropData = new HashMap<String, String>();
		try {
			// If the resource id cannot be found or read, the exception is caught and the fixed
			// display name is used.
			GameSettings.sdkName = mApplication.getString(ResUtil.getStringId(mApplication, "channel_sdk_name"));
		} catch (Exception e) {
			GameSettings.sdkName = "VelvoRix Android Platform SDK";
		}
		GameSettings.sdkType = sdkType;
		// Zero or negative sdk types are replaced by the ordinal of a Constants.SdkType entry.
		if (GameSettings.sdkType <= 0) {
			GameSettings.sdkType = Constants.SdkType.EGLS.ordinal();
		}
		GameSettings.sdkInitMode = AppUtil.getAppMeta(mApplication).getInt("VELVORIX_INIT_MODE", 1);
		GameSettings.sdkVersion = sdkVersion;
		if (FormatUtil.isEmpty(GameSettings.sdkVersion)) {
			GameSettings.sdkVersion = "4.8.945";
		}
		GameSettings.useSdkVersion = AppUtil.getAppMeta(mApplication).getString("VELVORIX_USE_SDK_VERSION", "4.8.945");
		if (FormatUtil.isEmpty(GameSettings.useSdkVersion)) {
			GameSettings.useSdkVersion = "4.8.945";
		}
		// versionName was read from AppUtil a few lines above, so the fallback asks AppUtil again
		// for the same value.
		GameSettings.clientVersion = GameSettings.versionName;
		if (FormatUtil.isEmpty(GameSettings.clientVersion)) {
			GameSettings.clientVersion = AppUtil.getVersionName();
		}
		GameSettings.deviceOrientation = mApplication.getResources().getConfiguration().orientation;
		GameSettings.devicePhysicalWidth = AppUtil.getScreenWidth(mApplication);
		GameSettings.devicePhysicalHeight = AppUtil.getScreenHeight(mApplication);
		GameSettings.deviceDensityDpi = mApplication.getResources().getDisplayMetrics().densityDpi;
		GameSettings.deviceScaledDensity = mApplication.getResources().getDisplayMetrics().scaledDensity;
		GameSettings.deviceDensity = mApplication.getResources().getDisplayMetrics().density;
		GameSettings.deviceXdpi = mApplication.getResources().getDisplayMetrics().xdpi;
		GameSettings.deviceYdpi = mApplication.getResources().getDisplayMetrics().ydpi;
		// The bar size is only set for landscape or portrait. Any other orientation value leaves
		// deviceVirtualBarSize as it was.
		if (GameSettings.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			GameSettings.deviceVirtualBarSize = AppUtil.getVirtualBarWidth(mApplication);
		} else if (GameSettings.deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
			GameSettings.deviceVirtualBarSize = AppUtil.getVirtualBarHeight(mApplication);
		}
		GameSettings.deviceModel = DeviceUtil.getModel();
		LogUtil.d("deviceModel = " + GameSettings.deviceModel);
		GameSettings.deviceVersion = DeviceUtil.getVersion();
		LogUtil.d("deviceVersion = " + GameSettings.deviceVersion);
		GameSettings.deviceBrand = DeviceUtil.getBrand();
		LogUtil.d("deviceBrand = " + GameSettings.deviceBrand);
		GameSettings.deviceABIS = DeviceUtil.getABIS();
		for (int i = 0; i < GameSettings.deviceABIS.length; ++i) {
			LogUtil.d("deviceABIS[" + i + "] = " + GameSettings.deviceABIS[i]);
		}
		GameSettings.deviceAvailableRAM = DeviceUtil.getAvailableRAM(mApplication);
		LogUtil.d("deviceAvailableRAM = " + GameSettings.deviceAvailableRAM);
		GameSettings.deviceTotalRAM = DeviceUtil.getTotalRAM(mApplication);
		LogUtil.d("deviceTotalRAM = " + GameSettings.deviceTotalRAM);
		GameSettings.deviceAvailableROM = DeviceUtil.getAvailableROM();
		LogUtil.d("deviceAvailableROM = " + GameSettings.deviceAvailableROM);
		GameSettings.deviceTotalROM = DeviceUtil.getTotalROM();
		LogUtil.d("deviceTotalROM = " + GameSettings.deviceTotalROM);
		GameSettings.deviceAvailableSD = DeviceUtil.getAvailableSD();
		LogUtil.d("deviceAvailableSD = " + GameSettings.deviceAvailableSD);
		GameSettings.deviceTotalSD = DeviceUtil.getTotalSD();
		LogUtil.d("deviceTotalSD = " + GameSettings.deviceTotalSD);
		GameSettings.deviceCoreModel = DeviceUtil.getCoreModel();
		LogUtil.d("deviceCoreModel = " + GameSettings.deviceCoreModel);
		GameSettings.deviceCoreNum = DeviceUtil.getCoreNum();
		LogUtil.d("deviceCoreNum = " + GameSettings.deviceCoreNum);
		GameSettings.deviceCPUMaxFreq = DeviceUtil.getCPUMaxFreq();
		LogUtil.d("deviceCPUMaxFreq = " + GameSettings.deviceCPUMaxFreq);
		GameSettings.deviceGPUMaxFreq = DeviceUtil.getGPUMaxFreq();
		LogUtil.d("deviceGPUMaxFreq = " + GameSettings.deviceGPUMaxFreq);
		GameSettings.deviceIPv4 = "";
		// Must run after publishmentArea is set above, because initCurrency picks the currency
		// from it. initLocale likewise depends on platformServer.
		initCurrency();
		initLocale(application);
		mSensorManager = (SensorManager) mApplication.getSystemService(Context.SENSOR_SERVICE);
		// SensorManager.getDefaultSensor returns null when the device has no gyroscope.
		// startSensorEvent checks for that, so no listener is registered then.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		// Built here but not registered: readings flow only between startSensorEvent and
		// stopSensorEvent.
		mSensorEventListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				// 获得x轴方向的角速度
				float dataX = event.values[0];
				// 获得y轴方向的角速度
				float dataY = event.values[1];
				// 获得z轴方向的角速度
				float dataZ = event.values[2];
				Intent intent = new Intent("com.egls.support.ACTION_RECEIVER_SENSOR_GYROSCOPE");
				// Axes are remapped by the orientation recorded at init. Landscape sends x and y
				// as read, portrait swaps them; for example values (0.1, 0.4, 0.0) in portrait
				// give X=0.4 and Y=0.1. Other orientations send only Z.
				if (GameSettings.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					intent.putExtra("angularVelocityX", dataX);
					intent.putExtra("angularVelocityY", dataY);
				} else if (GameSettings.deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
					intent.putExtra("angularVelocityX", dataY);
					intent.putExtra("angularVelocityY", dataX);
				}
				intent.putExtra("angularVelocityZ", dataZ);
				// Readings leave this class only as application broadcasts with the action string
				// above, at SENSOR_DELAY_GAME rate.
				mApplication.sendBroadcast(intent);
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		};
	}

	/**
	 * Activity生命周期OnCreate
	 * @param activity
	 * @param isNeedOpenPermissionActivity
	 */
	public void onCreate(final Activity activity, boolean isNeedOpenPermissionActivity) {
		// Only the first call after initApplication or release runs the permission path. Later
		// calls just deliver any pending ACTION_INIT_SUCCESS, for example to a listener registered
		// after the first call.
		LogUtil.d(activity.getClass().getSimpleName());
		if (!isOnCreateExecuted) {
			isOnCreateExecuted = true;
			// Runtime permissions apply only when both the target and the device are at API 23 or
			// above. Otherwise init proceeds at once without asking.
			if (GameSettings.targetApi >= Build.VERSION_CODES.M && GameSettings.deviceApi >= Build.VERSION_CODES.M) {
				// When the permission activity is opened, it drives the request itself. That
				// activity is then finished by handleBaseInitProcessCallback once init succeeds.
				if (isNeedOpenPermissionActivity) {
					Intent intent = new Intent(activity, GamePermissionActivity.class);
					activity.startActivity(intent);
				} else {
					// getInstance() returns this same object, so this requests the list with the
					// code stored by initApplication.
					requestNecessaryPermissions(activity, getInstance().getNecessaryPermissionRequestCode());
				}
			} else {
				handleAllNecessaryPermissionsActived(activity);
				handleBaseInitProcessCallback(activity);
			}
		} else {
			handleBaseInitProcessCallback(activity);
		}
	}

	/**
	 * Activity生命周期OnResume
	 * @param activity
	 */
	public void onResume(final Activity activity) {
		LogUtil.d(activity.getClass().getSimpleName());
		// The first resume after a pause attaches a layout listener that broadcasts the window
		// size after every global layout pass.
		if (!isOnResumeLocked) {
			isOnResumeLocked = true;
			isOnPauseLocked = false;
			mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					//获取可视部分
					Rect rect = new Rect();
					activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
					//获取可视部分的宽高
					int displayWidth = rect.right - rect.left;
					int displayHight = rect.bottom - rect.top;
					int rootWidth = activity.getWindow().getDecorView().getWidth();
					int rootHight = activity.getWindow().getDecorView().getHeight();
					Intent intent = new Intent("com.egls.support.ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED");
					intent.putExtra("windowRootWidth", rootWidth);
					intent.putExtra("windowRootHeight", rootHight);
					intent.putExtra("windowDisplayWidth", displayWidth);
					intent.putExtra("windowDisplayHeight", displayHight);
					// The latest visible size is also kept in GameSettings, so other code can read
					// it without listening for the broadcast.
					GameSettings.deviceDisplayWidth = displayWidth;
					GameSettings.deviceDisplayHeight = displayHight;
					activity.sendBroadcast(intent);
				}
			};
			activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
		}
	}

	/**
	 * Activity生命周期OnPause
	 * @param activity
	 */
	public void onPause(final Activity activity) {
		LogUtil.d(activity.getClass().getSimpleName());
		// Runs only after a matching onResume. It unlocks onResume and detaches the layout
		// listener so no broadcasts come from a paused activity.
		if (!isOnPauseLocked) {
			isOnResumeLocked = false;
			isOnPauseLocked = true;
			if (null != mOnGlobalLayoutListener) {
				activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
				mOnGlobalLayoutListener = null;
			}
		}
	}

	/**
	 * The isOnDestroyExecuted flag is only set here and cleared in release. The helper teardown
	 * calls below run on every call regardless of it.
	 */
	public void onDestroy(final Activity activity) {
		LogUtil.d(activity.getClass().getSimpleName());
		if (!isOnDestroyExecuted) {
			isOnDestroyExecuted = true;
		}
		FacebookHelper.getInstance().onDestroy(activity);
		LINEHelper.getInstance().onDestroy(activity);
	}

	public void release(final Activity activity) {
		LogUtil.d(activity.getClass().getSimpleName());
		// Undoes the per-session state so that a later onCreate repeats the full permission and
		// success path. Listeners and handlers must be registered again afterwards.
		AppUtil.setFirstRun(GameSupport.getInstance().getApplication());
		platformBaseInitProcessListener = null;
		speedSharkBaseInitProcessListener = null;
		unityBaseInitProcessListener = null;
		mSDKActionHandler = null;
		mSDKPurchaseHandler = null;
		// The sensor listener is unregistered before the references are nulled. startSensorEvent
		// then does nothing until initApplication rebuilds them.
		stopSensorEvent();
		mSensorEventListener = null;
		mSensorManager = null;
		mSensor = null;
		isOnCreateExecuted = false;
		isOnDestroyExecuted = false;
		isCalledPlatformBaseInitProcessListener = false;
		isCalledSpeedSharkBaseInitProcessListener = false;
		isCalledUnityBaseInitProcessListener = false;
		GameSettings.passportUrl = "";
		if (GoogleGamesHelper.getInstance().isInitAchievement() && GoogleGamesHelper.getInstance().isSignInAchievement()) {
			GoogleGamesHelper.getInstance().disconnectAchievement();
		}
	}

	/**
	 * Returns the live list, so callers that change it also change what the permission chain
	 * requests.
	 */
	public List<String> getNecessaryPermissions() {
		return mNecessaryPermissions;
	}

	/**
	 * 获取必要权限申请码
	 * @return
	 */
	public int getNecessaryPermissionRequestCode() {
		return mNecessaryPermissionRequestCode;
	}

	/**
	 * 申请必要权限
	 * @param activity
	 * @param requestCode
	 */
	public void requestNecessaryPermissions(final Activity activity, int requestCode) {
		// Marks the chain as necessary, which is what makes every callback in
		// mOnPermissionCallback act. setNecessary(false) in onActive ends it.
		PermissionUtil.setNecessary(true);
		mNecessaryPermissionIndex = 0;
		// Asks for the first entry, or passes null when the list is empty; what happens for null
		// is left to PermissionUtil.
		PermissionUtil.request(activity, requestCode, mNecessaryPermissions.size() > 0 ? mNecessaryPermissions.get(0) : null, mOnPermissionCallback);
	}

	/**
	 * 开始陀螺仪传感器事件
	 */
	public void startSensorEvent() {
		// Does nothing before initApplication, after release, or on a device without a gyroscope.
		if (null != mSensorManager && null != mSensorEventListener && null != mSensor) {
			mSensorManager.registerListener(mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * 停止陀螺仪传感器事件
	 */
	public void stopSensorEvent() {
		if (null != mSensorManager && null != mSensorEventListener) {
			mSensorManager.unregisterListener(mSensorEventListener);
		}
	}

	/**
	 * 获取AppsFlyer助手
	 * @return
	 */
	public static AppsFlyerHelper getAppsFlyerHelper() {
		return AppsFlyerHelper.getInstance();
	}

	/**
	 * 设置SDK动作处理器
	 * @param handler
	 */
	public void setSDKActionHandler(SDKActionHandler handler) {
		mSDKActionHandler = handler;
	}

	/**
	 * 获取SDK动作处理器
	 * @return
	 */
	public SDKActionHandler getSDKActionHandler() {
		return mSDKActionHandler;
	}

	/**
	 * 是否存在SDK动作处理器
	 * @return
	 */
	public boolean isHaveSDKActionHandler() {
		return (null != mSDKActionHandler);
	}

	/**
	 * 设置SDK支付处理器
	 * @param handler
	 */
	public void setSDKPurchaseHandler(SDKPurchaseHandler handler) {
		mSDKPurchaseHandler = handler;
	}

	/**
	 * 获取SDK支付处理器
	 * @return
	 */
	public SDKPurchaseHandler getSDKPurchaseHandler() {
		return mSDKPurchaseHandler;
	}

	/**
	 * 是否存在SDK支付处理器
	 * @return
	 */
	public boolean isHaveSDKPurchaseHandler() {
		return (null != mSDKPurchaseHandler);
	}

	/**
	 * 获取应用
	 * @return
	 */
	public Application getApplication() {
		return mApplication;
	}

	/**
	 * Drives the necessary-permission chain. A grant advances the chain, a plain denial asks
	 * again, and a permanent denial or a closed dialog reports
	 * ACTION_INIT_WITHOUT_NECESSARY_PERMISSION to each registered listener. No callback does
	 * anything once the necessary flag is cleared.
	 */
	private OnPermissionCallback mOnPermissionCallback = new OnPermissionCallback() {
		@Override
		public void onContinue(final Activity activity, String permissionName, boolean isRationaleClosed) {
			// A closed rationale sends the user to the app's settings screen and reports the
			// missing permission. Init does not continue here, and onCreate will not restart the
			// chain because isOnCreateExecuted is already true.
			if (isRationaleClosed) {
				if (PermissionUtil.isNecessary()) {
					AppUtil.openAppDetailSetting(activity);
					if (null != platformBaseInitProcessListener) {
						platformBaseInitProcessListener.onInitProcess(activity, ACTION_INIT_WITHOUT_NECESSARY_PERMISSION);
					}
					if (null != speedSharkBaseInitProcessListener) {
						speedSharkBaseInitProcessListener.onInitProcess(activity, ACTION_INIT_WITHOUT_NECESSARY_PERMISSION);
					}
					if (null != unityBaseInitProcessListener) {
						unityBaseInitProcessListener.onInitProcess(activity, ACTION_INIT_WITHOUT_NECESSARY_PERMISSION);
					}
				}
			} else {
				if (PermissionUtil.isNecessary()) {
					// Without a closed rationale, the same permission is requested again with the
					// stored request code, so the chain stays on this entry.
					PermissionUtil.request(activity, mNecessaryPermissionRequestCode, permissionName, mOnPermissionCallback);
				}
			}
		}

		@Override
		public void onClosed(final Activity activity, String permissionName, boolean isRationaleClosed) {
			if (PermissionUtil.isNecessary()) {
				if (null != platformBaseInitProcessListener) {
					platformBaseInitProcessListener.onInitProcess(activity, ACTION_INIT_WITHOUT_NECESSARY_PERMISSION);
				}
				if (null != speedSharkBaseInitProcessListener) {
					speedSharkBaseInitProcessListener.onInitProcess(activity, ACTION_INIT_WITHOUT_NECESSARY_PERMISSION);
				}
				if (null != unityBaseInitProcessListener) {
					unityBaseInitProcessListener.onInitProcess(activity, ACTION_INIT_WITHOUT_NECESSARY_PERMISSION);
				}
			}
		}

		@Override
		public void onActive(final Activity activity, String permissionName) {
			if (PermissionUtil.isNecessary()) {
				if (null != mNecessaryPermissions && mNecessaryPermissionIndex < mNecessaryPermissions.size()) {
					// Each grant moves on to the next entry. requestNecessaryPermissions starts the
					// chain from the first entry again; once the index reaches the list size, the
					// necessary flag is cleared and base init continues.
					PermissionUtil.request(activity, mNecessaryPermissionRequestCode, mNecessaryPermissions.get(mNecessaryPermissionIndex++), mOnPermissionCallback);
				} else {
					// The flag is cleared before init continues, so any callbacks arriving later
					// are ignored and cannot run init a second time.
					PermissionUtil.setNecessary(false);
					handleAllNecessaryPermissionsActived(activity);
					handleBaseInitProcessCallback(activity);
				}
			}
		}
	};

	/**
	 * Creates a shared folder under the storage root holding a system property file, plus a
	 * per-package subfolder holding a player property file, and loads both into the maps.
	 * GameSettings.isLoadedProperty makes it run once per process.
	 */
	private void loadProperty() {
		LogUtil.d("EXCUTED");
		if (!GameSettings.isLoadedProperty) {
			initDir();
			// sdRootDir comes from initDir. When storage is not mounted it is "", and the folder
			// path becomes a root-relative path starting with the separator.
			String sysPropFileDirString = GameSettings.sdRootDir + File.separator + "EGLS";
			File sysPropFileDir = new File(sysPropFileDirString);
			if (null != sysPropFileDir && !sysPropFileDir.exists()) {
				sysPropFileDir.mkdirs();
			}
			String sysPropFilePathString = sysPropFileDir.getAbsolutePath() + File.separator + "egls.prop";
			GameSettings.sysPropFile = new File(sysPropFilePathString);
			if (null != GameSettings.sysPropFile && !GameSettings.sysPropFile.exists()) {
				try {
					GameSettings.sysPropFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The file is only read if it exists and is a regular file, so a failed createNewFile
			// or a folder with that name leaves sysPropData as it was.
			if (GameSettings.sysPropFile.exists() && GameSettings.sysPropFile.isFile()) {
				FileUtil.loadPropFile(GameSettings.sysPropFile, GameSettings.sysPropData);
				try {
					// A missing key gives null, which parseBoolean turns into false. The property
					// can only switch logging on, never off.
					boolean enable = Boolean.parseBoolean(GameSettings.sysPropData.get("OpenGodModeForWarrior"));
					if (!LogUtil.enable) {
						LogUtil.enable = enable;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The per-package folder name is the package name passed through DESUtil.enCode, so
			// each game on the device gets its own player file.
			String gamePropFileDirString = sysPropFileDir.getAbsolutePath() + File.separator + DESUtil.enCode(GameSettings.packageName);
			File gamePropFileDir = new File(gamePropFileDirString);
			if (null != gamePropFileDir && !gamePropFileDir.exists()) {
				gamePropFileDir.mkdirs();
			}
			String gamePropFilePathString = gamePropFileDir.getAbsolutePath() + File.separator + "player.prop";
			GameSettings.gamePropFile = new File(gamePropFilePathString);
			if (null != GameSettings.gamePropFile && !GameSettings.gamePropFile.exists()) {
				try {
					GameSettings.gamePropFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (GameSettings.gamePropFile.exists() && GameSettings.gamePropFile.isFile()) {
				FileUtil.loadPropFile(GameSettings.gamePropFile, GameSettings.gamePropData);
			}
			GameSettings.isLoadedProperty = true;
		}
	}

	/**
	 * 当前为默认发布地区
	 * @return
	 */
	public boolean isDefaultPublishment() {
		// publishmentArea codes run from 0 to 10, one per check below. Any other value makes every
		// check false.
		return (GameSettings.publishmentArea == 0);
	}

	/**
	 * 当前为中国大陆发布地区
	 * @return
	 */
	public boolean isCNPublishment() {
		return (GameSettings.publishmentArea == 1);
	}

	/**
	 * 当前为中国台湾发布地区
	 * @return
	 */
	public boolean isTWPublishment() {
		return (GameSettings.publishmentArea == 2);
	}

	/**
	 * 当前为韩国发布地区
	 * @return
	 */
	public boolean isKRPublishment() {
		return (GameSettings.publishmentArea == 3);
	}

	/**
	 * 当前为日本发布地区
	 * @return
	 */
	public boolean isJPPublishment() {
		return (GameSettings.publishmentArea == 4);
	}

	/**
	 * 当前为美国发布地区
	 * @return
	 */
	public boolean isUSPublishment() {
		return (GameSettings.publishmentArea == 5);
	}

	/**
	 * 当前为俄罗斯发布地区
	 * @return
	 */
	public boolean isRUPublishment() {
		return (GameSettings.publishmentArea == 6);
	}

	/**
	 * 当前为泰国发布地区
	 * @return
	 */
	public boolean isTHPublishment() {
		return (GameSettings.publishmentArea == 7);
	}

	/**
	 * 当前为越南发布地区
	 * @return
	 */
	public boolean isVNPublishment() {
		return (GameSettings.publishmentArea == 8);
	}

	/**
	 * 当前为印尼发布地区
	 * @return
	 */
	public boolean isIDPublishment() {
		return (GameSettings.publishmentArea == 9);
	}

	/**
	 * 当前为新加坡发布地区
	 * @return
	 */
	public boolean isSGPublishment() {
		return (GameSettings.publishmentArea == 10);
	}

	/**
	 * 当前为无支付模式
	 * @return
	 */
	public boolean isNonePay() {
		// payChannel comes from metadata with default -1, which matches none of these checks. Code
		// 99 is the only gap in the sequence.
		return (GameSettings.payChannel == 0);
	}

	/**
	 * 当前为EGLS支付模式
	 * @return
	 */
	public boolean isEglsPay() {
		return (GameSettings.payChannel == 1);
	}

	/**
	 * 当前为Google支付模式
	 * @return
	 */
	public boolean isGooglePay() {
		return (GameSettings.payChannel == 2);
	}

	/**
	 * 当前为Mycard支付模式
	 * @return
	 */
	public boolean isMycardPay() {
		return (GameSettings.payChannel == 3);
	}

	/**
	 * 当前为ONESTORE支付模式
	 * @return
	 */
	public boolean isOneStorePay() {
		return (GameSettings.payChannel == 4);
	}

	/**
	 * 当前为Gash支付模式
	 * @return
	 */
	public boolean isGashPay() {
		return (GameSettings.payChannel == 5);
	}

	/**
	 * 当前为Adyen支付模式
	 * @return
	 */
	public boolean isAdyenPay() {
		return (GameSettings.payChannel == 99);
	}

	/**
	 * 当前为自己的游戏
	 * @return
	 */
	public boolean isSelfGame() {
		// vendorType is not set in this class; both checks compare it by exact string.
		return GameSettings.vendorType.equals("SELF");
	}

	/**
	 * 当前为CP的游戏
	 * @return
	 */
	public boolean isCPGame() {
		return GameSettings.vendorType.equals("CP");
	}

	/**
	 * 设置Platform基本初始化处理监听器
	 * @param listener
	 */
	public void setPlatformBaseInitProcessListener(BaseInitProcessListener listener) {
		this.platformBaseInitProcessListener = listener;
	}

	/**
	 * 设置SpeedShark基本初始化处理监听器
	 * @param listener
	 */
	public void setSpeedSharkBaseInitProcessListener(BaseInitProcessListener listener) {
		this.speedSharkBaseInitProcessListener = listener;
	}

	/**
	 * 设置Unity基本初始化处理监听器
	 * @param listener
	 */
	public void setUnityBaseInitProcessListener(BaseInitProcessListener listener) {
		this.unityBaseInitProcessListener = listener;
	}

	/**
	 * 设置游戏多语言
	 * @param context
	 * @param locale
	 */
	public void setGameLocale(Context context, String locale) {
		// Only values with an underscore are stored. For example "zh_TW" saves the whole string
		// plus "zh" and "TW", while "en" saves nothing. Extra parts, as in "a_b_c", are stored
		// whole under the locale key but dropped from the language and country keys. initLocale
		// reads these values only during initApplication.
		String[] strs = locale.split("_");
		if (null != strs && strs.length > 1) {
			FileUtil.setSPString(context, "game_locale", locale);
			FileUtil.setSPString(context, "game_language", strs[0]);
			FileUtil.setSPString(context, "game_country", strs[1]);
		}
	}

	private void initLocale(Context context) {
		// Picks language and country from the values saved by setGameLocale, or from the system
		// locale when they are empty. It maps them to a supported pair and applies it to the
		// application resources.
		Resources res = mApplication.getResources();
		Configuration config = res.getConfiguration();
		String gameLanguage = FileUtil.getSPString(context, "game_language", null);
		String gameCountry = FileUtil.getSPString(context, "game_country", null);
		LogUtil.d("game_language = " + gameLanguage);
		LogUtil.d("game_country = " + gameCountry);
		// Language is stored in lower case and country in upper case before matching, so a saved
		// "ZH"/"tw" becomes "zh"/"TW".
		GameSettings.language = FormatUtil.isEmpty(gameLanguage) ? config.locale.getLanguage().toLowerCase() : gameLanguage.toLowerCase();
		GameSettings.country = FormatUtil.isEmpty(gameCountry) ? config.locale.getCountry().toUpperCase() : gameCountry.toUpperCase();
		LogUtil.d("temp_language = " + GameSettings.language);
		LogUtil.d("temp_country = " + GameSettings.country);
		// The checks use contains, not equals, and they are tried in the order below, so the first
		// match decides.
		if (GameSettings.language.contains("zh")) {
			// With an empty country, platformServer 1 gives CN and 2 gives TW. Any other server
			// leaves country empty, so locale becomes "zh_".
			if (FormatUtil.isEmpty(GameSettings.country)) {
				if (GameSettings.platformServer == 1) {
					GameSettings.country = "CN";
				} else if (GameSettings.platformServer == 2) {
					GameSettings.country = "TW";
				}
			} else {
				// HK and MO are folded into TW. For example, a system locale of zh_HK ends as
				// "zh_TW", while zh_CN is kept.
				if (GameSettings.country.contains("TW")) {
					GameSettings.country = "TW";
				} else if (GameSettings.country.contains("HK")) {
					GameSettings.country = "TW";
				} else if (GameSettings.country.contains("MO")) {
					GameSettings.country = "TW";
				}
			}
		} else if (GameSettings.language.contains("ko")) {
			GameSettings.country = "KR";
		} else if (GameSettings.language.contains("ja")) {
			GameSettings.country = "JP";
		} else if (GameSettings.language.contains("en")) {
			// English in SG is switched to zh_CN; any other English country, such as en_GB,
			// becomes en_US.
			if (GameSettings.country.contains("SG")) {
				GameSettings.language = "zh";
				GameSettings.country = "CN";
			} else {
				GameSettings.country = "US";
			}
		} else if (GameSettings.language.contains("ru")) {
			GameSettings.country = "RU";
		} else if (GameSettings.language.contains("th")) {
			GameSettings.country = "TH";
		} else if (GameSettings.language.contains("vi")) {
			GameSettings.country = "VN";
		} else if (GameSettings.language.contains("id")) {
			GameSettings.country = "ID";
		} else if (GameSettings.language.contains("de")) {
			GameSettings.country = "DE";
		} else if (GameSettings.language.contains("fr")) {
			GameSettings.country = "FR";
		} else {
			// 不支持的语言按平台服务器决定
			if (GameSettings.platformServer == 1) {
				GameSettings.language = "zh";
				GameSettings.country = "CN";
			} else if (GameSettings.platformServer == 2) {
				GameSettings.language = "zh";
				GameSettings.country = "TW";
			} else if (GameSettings.platformServer == 3) {
				GameSettings.language = "ko";
				GameSettings.country = "KR";
			} else if (GameSettings.platformServer == 4) {
				GameSettings.language = "ja";
				GameSettings.country = "JP";
			} else if (GameSettings.platformServer == 5) {
				GameSettings.language = "en";
				GameSettings.country = "US";
			} else if (GameSettings.platformServer == 6) {
				GameSettings.language = "ru";
				GameSettings.country = "RU";
			} else if (GameSettings.platformServer == 7) {
				GameSettings.language = "th";
				GameSettings.country = "TH";
			} else if (GameSettings.platformServer == 8) {
				GameSettings.language = "vi";
				GameSettings.country = "VN";
			} else if (GameSettings.platformServer == 9) {
				GameSettings.language = "id";
				GameSettings.country = "ID";
			} else {
				GameSettings.language = "en";
				GameSettings.country = "US";
			}
		}
		// Example: a system locale of pt_BR matches no language above. With platformServer 3 the
		// result is "ko_KR", and with an unlisted server it is "en_US".
		GameSettings.locale = GameSettings.language + "_" + GameSettings.country;
		LogUtil.d("sdk_language = " + GameSettings.language);
		LogUtil.d("sdk_country = " + GameSettings.country);
		LogUtil.d("sdk_locale = " + GameSettings.locale);
		// Updates the application resources, so the chosen locale replaces the system one for
		// resource lookups through mApplication.
		config.locale = new Locale(GameSettings.language, GameSettings.country);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	private void initDir() {
		// Fills the storage paths in GameSettings. Any directory call that returns null leaves the
		// earlier value of that field untouched.
		String sdCardState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdCardState)) {
			File sdFileDir = Environment.getExternalStorageDirectory();
			GameSettings.sdRootDir = sdFileDir.getAbsolutePath();
		} else {
			GameSettings.sdRootDir = "";
		}
		File tempFileDir = mApplication.getExternalFilesDir(null);
		if (null != tempFileDir) {
			GameSettings.externalFileDir = tempFileDir.getAbsolutePath();
		}
		if (FormatUtil.isEmpty(GameSettings.externalFileDir)) {
			// When the app-specific external folder is unavailable, its usual path is built under
			// the storage root from the package name. If storage is unmounted too, the root part
			// is "".
			GameSettings.externalFileDir = GameSettings.sdRootDir + File.separator + "Android" + File.separator + "data" + File.separator + GameSettings.packageName + File.separator + "files";
		}
		tempFileDir = mApplication.getExternalCacheDir();
		if (null != tempFileDir) {
			GameSettings.externalCacheDir = tempFileDir.getAbsolutePath();
		}
		tempFileDir = mApplication.getFilesDir();
		if (null != tempFileDir) {
			GameSettings.internalFileDir = tempFileDir.getAbsolutePath();
		}
		tempFileDir = mApplication.getCacheDir();
		if (null != tempFileDir) {
			GameSettings.internalCacheDir = tempFileDir.getAbsolutePath();
		}
		LogUtil.d("sdRootDir = " + GameSettings.sdRootDir);
		LogUtil.d("externalFileDir = " + GameSettings.externalFileDir);
		LogUtil.d("externalCacheDir = " + GameSettings.externalCacheDir);
		LogUtil.d("internalFileDir = " + GameSettings.internalFileDir);
		LogUtil.d("internalCacheDir = " + GameSettings.internalCacheDir);
	}

	private void initCurrency() {
		// A currency already set elsewhere is kept. Only areas 1 to 5 and 10 get a default here,
		// so other areas leave it empty.
		if (FormatUtil.isEmpty(GameSettings.payCurrency)) {
			if (isCNPublishment()) {
				GameSettings.payCurrency = "CNY";
			} else if (isTWPublishment()) {
				GameSettings.payCurrency = "TWD";
			} else if (isKRPublishment()) {
				GameSettings.payCurrency = "KRW";
			} else if (isJPPublishment()) {
				GameSettings.payCurrency = "JPY";
			} else if (isUSPublishment()) {
				GameSettings.payCurrency = "USD";
			} else if (isSGPublishment()) {
				GameSettings.payCurrency = "SGD";
			}
		}
	}

	/**
	 * Runs only once permissions are settled or not needed, since loadProperty writes to shared
	 * external storage.
	 */
	private void handleAllNecessaryPermissionsActived(Activity activity) {
		loadProperty();
		GameSettings.deviceSerialNumber = "";
		GameSettings.deviceUniqueNumber = AppUtil.getUniqueNumber();
		LogUtil.d("deviceUniqueNumber = " + GameSettings.deviceUniqueNumber);
		try {
			// For every publishment area except 1, the helper singletons check their state. One
			// try covers all of them, so an exception from any one skips the remaining ones but
			// init still goes on.
			if (!isCNPublishment()) {
				AppsFlyerHelper.getInstance().sendDeepLinkData(activity);
				GoogleGamesHelper.getInstance().checkState(activity);
				GoogleSignInHelper.getInstance().checkState(activity);
				FirebaseHelper.getInstance().checkState(activity);
				FacebookHelper.getInstance().checkState(activity);
				FacebookLogger.getInstance().checkState(activity);
				LINEHelper.getInstance().checkState(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also called on each later onCreate, which is how a listener registered after the first
	 * success still gets its single ACTION_INIT_SUCCESS.
	 */
	private void handleBaseInitProcessCallback(Activity activity) {
		// The isCalled flags make each listener receive ACTION_INIT_SUCCESS at most once until
		// release clears them.
		if (null != platformBaseInitProcessListener && !isCalledPlatformBaseInitProcessListener) {
			isCalledPlatformBaseInitProcessListener = true;
			platformBaseInitProcessListener.onInitProcess(activity, ACTION_INIT_SUCCESS);
		}
		if (null != speedSharkBaseInitProcessListener && !isCalledSpeedSharkBaseInitProcessListener) {
			isCalledSpeedSharkBaseInitProcessListener = true;
			speedSharkBaseInitProcessListener.onInitProcess(activity, ACTION_INIT_SUCCESS);
		}
		if (null != unityBaseInitProcessListener && !isCalledUnityBaseInitProcessListener) {
			isCalledUnityBaseInitProcessListener = true;
			unityBaseInitProcessListener.onInitProcess(activity, ACTION_INIT_SUCCESS);
		}
		// When init finished inside the permission activity, that activity is closed to return to
		// the game activity beneath it.
		if (null != activity && activity instanceof GamePermissionActivity) {
			activity.finish();
		}
	}
}
