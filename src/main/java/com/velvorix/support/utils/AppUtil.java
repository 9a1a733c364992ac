/*
 * Reads app-level data for the SDK: manifest meta-data, version info, screen metrics, a persistent
 * per-install id and a first-run flag. Meta-data lookups fall back to an empty Bundle, so missing
 * keys give defaults instead of null. Version info and the unique id use the GameSupport
 * application, so GameSupport must already hold one before they are called. The id and first-run
 * flag are kept as FileUtil shared-preference strings.
 */
package com.velvorix.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.velvorix.support.components.GameSupport;

import java.util.UUID;

/**
 * 应用信息工具类
 */
public class AppUtil {

	/** 本次启动是否为首次运行，由 setFirstRun 决定 */
	private static boolean isFirstRun = false;

	/**
	 * 获取应用的 meta-data，没有时返回空 Bundle
	 * 
	 * @param context
	 * @return
	 */
	public static Bundle getAppMeta(Context context) {
		Bundle metaData = context.getApplicationContext().getApplicationInfo().metaData;
		// The empty Bundle lets every caller read keys without a null check.
		return (null == metaData) ? new Bundle() : metaData;
	}

	/**
	 * 以文本读取 meta-data 的值，不论其存储类型；没有时返回 ""
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String findAppMeta(Context context, String key) {
		Object value = getAppMeta(context).get(key);
		// String.valueOf turns a stored integer 5 into "5" and a boolean into "true".
		return (null == value) ? "" : String.valueOf(value);
	}

	/**
	 * 发布地区（VELVORIX_PUBLISHMENT_AREA，默认0）
	 */
	public static int getPublishmentArea(Context context) {
		// Bundle.getInt returns the default 0 when the key is missing or stored as another type,
		// such as a string.
		return getAppMeta(context).getInt("VELVORIX_PUBLISHMENT_AREA", 0);
	}

	/**
	 * 平台服务器（VELVORIX_PLATFORM_SERVER，默认0）
	 */
	public static int getPlatformServer(Context context) {
		return getAppMeta(context).getInt("VELVORIX_PLATFORM_SERVER", 0);
	}

	public static int getVersionCode() {
		PackageInfo packageInfo = getPackageInfo();
		// Gives 0 when the package info cannot be read.
		return (null == packageInfo) ? 0 : packageInfo.versionCode;
	}

	public static String getVersionName() {
		PackageInfo packageInfo = getPackageInfo();
		// Gives an empty string when the info or its version name is missing.
		return (null == packageInfo || null == packageInfo.versionName) ? "" : packageInfo.versionName;
	}

	/**
	 * 屏幕物理宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		return getRealMetrics(context).widthPixels;
	}

	/**
	 * 屏幕物理高度（像素）
	 */
	public static int getScreenHeight(Context context) {
		return getRealMetrics(context).heightPixels;
	}

	/**
	 * 虚拟键宽度：物理宽度减去可用宽度（横屏时虚拟键在侧边）
	 */
	public static int getVirtualBarWidth(Context context) {
		// getRealMetrics includes the system bars while getMetrics leaves them out, so a real
		// width of 2400 with 2280 usable gives 120.
		return getRealMetrics(context).widthPixels - getMetrics(context).widthPixels;
	}

	/**
	 * 虚拟键高度：物理高度减去可用高度（竖屏时虚拟键在底部）
	 */
	public static int getVirtualBarHeight(Context context) {
		return getRealMetrics(context).heightPixels - getMetrics(context).heightPixels;
	}

	/**
	 * 设备唯一ID：首次生成后保存在SP中，同一安装每次得到同一值
	 */
	public static String getUniqueNumber() {
		Context context = GameSupport.getInstance().getApplication();
		String uniqueNumber = FileUtil.getSPString(context, "unique_number", "");
		// An empty stored value means no id exists yet, so a random UUID is created and saved for
		// every later call.
		if (FormatUtil.isEmpty(uniqueNumber)) {
			uniqueNumber = UUID.randomUUID().toString();
			FileUtil.setSPString(context, "unique_number", uniqueNumber);
		}
		return uniqueNumber;
	}

	public static String getModelName() {
		return Build.MODEL;
	}

	public static String getPlatformVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 记录运行：只有应用第一次启动时 isFirstRun 为 true，之后的调用都记为非首次
	 */
	public static void setFirstRun(Context context) {
		// An empty first_run value means it was never written, so this launch counts as first;
		// writing it makes every later read non-empty.
		isFirstRun = FormatUtil.isEmpty(FileUtil.getSPString(context, "first_run", ""));
		FileUtil.setSPString(context, "first_run", "false");
	}

	/**
	 * Returns false until setFirstRun has run in this process.
	 */
	public static boolean isFirstRun() {
		return isFirstRun;
	}

	/**
	 * 打开应用详情设置页
	 */
	public static void openAppDetailSetting(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		// NEW_TASK lets the settings screen start as its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * 应用的启动Intent，包管理器没有时以 MAIN/LAUNCHER 指向该包
	 */
	public static Intent getLaunchIntent(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// The fallback targets the package with MAIN and LAUNCHER without naming an activity.
		if (null == intent) {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setPackage(packageName);
		}
		return intent;
	}

	public static ApplicationInfo getAppInfo(Context context) {
		return context.getApplicationInfo();
	}

	private static PackageInfo getPackageInfo() {
		Context context = GameSupport.getInstance().getApplication();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package yields null, which the version getters turn into defaults.
			e.printStackTrace();
			return null;
		}
	}

	private static DisplayMetrics getRealMetrics(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
		return metrics;
	}

	private static DisplayMetrics getMetrics(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
