/*
 * Runs the runtime permission flow for one permission at a time. request stores the callback in a
 * static field, asks the system only when isNeedCheck allows it and the permission is not yet
 * held, and otherwise calls onActive at once. The activity must pass its permission results to
 * onRequestPermissionsResult: a grant calls onActive, and a denial calls onClosed, or shows one of
 * two dialogs when setNecessary(true) was called earlier. Because the callback and the necessary
 * flag are static, a new request before the last result arrives replaces the earlier callback, and
 * the flag stays in force for every later request until it is set again.
 */
package com.velvorix.support.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import com.velvorix.support.R;
import com.velvorix.support.base.GameSettings;
import com.velvorix.support.components.GameDialog;
import com.velvorix.support.interfaces.OnPermissionCallback;

/**
 * 功能描述 ：	 Android 6.0权限处理器
 * 
 */
public class PermissionUtil {
	
	/** 权限管理监听器 */
	private static OnPermissionCallback mOnPermissionCallback = null;
	
	/** 授权权限是否是必须 */
	private static boolean isNecessary = false;

	/**
	 * 功能描述 ：	检查权限
	 * 
	 * @param activity
	 * @param permissionName
	 * @return
	 */
	public static int check(Activity activity, String permissionName) {
		
		// checkSelfPermission exists only from API 23; request calls check only after isNeedCheck
		// has confirmed the device is at M or later.
		return activity.checkSelfPermission(permissionName);
	}
	
	/**
	 * 功能描述 ：	申请权限
	 * 
	 * @param activity					
	 * @param requestCode					
	 * @param permissionName				
	 * @param callback
	 */
	public static void request(Activity activity, int requestCode, String permissionName, OnPermissionCallback callback) {
		
		LogUtil.d("permissionName = " + permissionName);
		// The callback is stored before any branch so that both the immediate path and the later
		// result handler can reach it.
		mOnPermissionCallback = callback;
		if (isNeedCheck(permissionName)) {
			int resultCode = check(activity, permissionName);
			if (resultCode != PackageManager.PERMISSION_GRANTED) {
				// No callback is called here; the answer comes later through
				// onRequestPermissionsResult.
				activity.requestPermissions(new String[] { permissionName }, requestCode);
				return;
			}
		}
		// Reached when no check is needed or the permission is already held.
		if (null != mOnPermissionCallback) {
			mOnPermissionCallback.onActive(activity, permissionName);
		}
	}
	
	/**
	 * 功能描述 ：	授权回调处理
	 * 
	 * @param activity			
	 * @param requestCode		
	 * @param permissions		
	 * @param grantResults		
	 */
	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		
		// Only these three request codes are handled; a result with any other code returns with no
		// callback, so request must be called with one of them.
		if (requestCode == 86868 || requestCode == 66866 || requestCode == 68686) {
			// An empty permissions array ends handling without any callback.
			if (permissions.length <= 0) {
				return;
			}
			// Only the first permission and result are looked at, matching request, which asks for
			// one permission at a time.
			String permissionName = permissions[0];
			LogUtil.d("permissionName = " + permissionName);
			// 已获得权限
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (null != mOnPermissionCallback) {
					mOnPermissionCallback.onActive(activity, permissionName);
				}
				return;
			}
			
			if (isNecessary) {// 必须授权 
				// shouldShowRequestPermissionRationale is true when the system may still show its
				// prompt and false once the user has chosen not to be asked again, which decides
				// which dialog appears.
				if (activity.shouldShowRequestPermissionRationale(permissionName)) {
					// 用户选择拒绝
					showConfirmDialog(activity, permissionName);
				} else {
					// 不再提示
					showSelectDialog(activity, permissionName);
				}
			} else {
				// 非必须权限，拒绝授权
				if (null != mOnPermissionCallback) {
					// The third argument tells the callback whether the system would still show
					// its prompt for this permission.
					mOnPermissionCallback.onClosed(activity, permissionName, activity.shouldShowRequestPermissionRationale(permissionName));
				}
			}
		}
	}
	
	/**
	 * 功能描述 ：	判断权限是否要检查
	 * 
	 * @param permissionName
	 * 
	 * @return
	 */
	public static boolean isNeedCheck(String permissionName) {
		
		// An empty name returns false, so request then calls onActive without asking the system.
		if (FormatUtil.isEmpty(permissionName)) {
			return false;
		}
		// Both the device API and the target API must be at least M; below that, request treats
		// the permission as available.
		if (GameSettings.deviceApi >= Build.VERSION_CODES.M && GameSettings.targetApi >= Build.VERSION_CODES.M) {
			return true;
		}
		return false;
	}
	
	/**
	 * 功能描述 ：	设置权限是否必须
	 * 
	 * @param isNecessary
	 */
	public static void setNecessary(boolean isNecessary) {
		
		// The flag holds for every later denial until it is set again.
		PermissionUtil.isNecessary = isNecessary;
	}
	
	/**
	 * 功能描述 ：	判断权限是否必须
	 * 
	 * @return
	 */
	public static boolean isNecessary() {
		
		return isNecessary;
	}
	
	/**
	 * 功能描述 ：	从属性文件读取是否拒绝过悬浮窗权限
	 * 
	 * @return
	 */
	private static boolean isRefusedDrawOverlays() {
		
		boolean isRefused = false;
		// Each call reloads the prop file into the shared GameSettings.gamePropData map; keys in
		// the file overwrite existing entries and other entries stay.
		FileUtil.loadPropFile(GameSettings.gamePropFile, GameSettings.gamePropData);
		if (null != GameSettings.gamePropData && GameSettings.gamePropData.size() > 0) {
			String value = GameSettings.gamePropData.get("isRefusedDrawOverlays");
			if (FormatUtil.isEmpty(value)) {
				isRefused = false;
			} else {
				// parseBoolean is true only for "true" in any letter case; any other text counts
				// as not refused.
				isRefused = Boolean.parseBoolean(value);
			}
		}
		return isRefused;
	}
	
	/**
	 * 功能描述 ：	拒绝授权后，提示权限必要性，继续申请权限操作
	 * 
	 * @param activity			
	 * @param permissionName		
	 */
	private static void showConfirmDialog(final Activity activity, final String permissionName) {
		
		String title = activity.getString(R.string.egls_support_dialog_text_1);
		String message = activity.getString(R.string.egls_support_permission_confirm_normal_message);
		
		String okString = activity.getResources().getString(R.string.egls_support_dialog_text_2);
		GameDialog.Builder builder = new GameDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		// The dialog cannot be cancelled, so the only way out is its single button, which calls
		// onContinue.
		builder.setCancelable(false);
		builder.setPositiveButton(okString, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				if (null != mOnPermissionCallback) {
					// Passes false where the select dialog passes true, so the callback can tell
					// which dialog sent it.
					mOnPermissionCallback.onContinue(activity, permissionName, false);
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 *  用户选择了禁止，并且选择"不再提示"，则弹窗提示关闭或继续申请
	 * 
	 * @param activity			
	 * @param permissionName	
	 * 
	 */
	private static void showSelectDialog(final Activity activity, final String permissionName) {
		
		String title = activity.getString(R.string.egls_support_dialog_text_1);
		String message = activity.getString(R.string.egls_support_permission_select_normal_message);
		// Storage permission gets extra text appended to the normal message.
		if (permissionName.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
			message += activity.getString(R.string.egls_support_permission_select_externalstorage_message);
		}
		String okString = activity.getString(R.string.egls_support_permission_dialog_close);
		String cancelString = activity.getString(R.string.egls_support_permission_dialog_request);
		
		GameDialog.Builder builder = new GameDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(okString, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				if (null != mOnPermissionCallback) {
					// The close button reports onClosed with true.
					mOnPermissionCallback.onClosed(activity, permissionName, true);
				}
			}
		});
		builder.setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				if (null != mOnPermissionCallback) {
					// The request button reports onContinue with true.
					mOnPermissionCallback.onContinue(activity, permissionName, true);
				}
			}
		});
		builder.create().show();
	}

}
