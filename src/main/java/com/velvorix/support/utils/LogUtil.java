/*
 * Wraps android.util.Log with one tag and a switch for each level: a level method logs only when
 * the master enable flag and that level's flag are both true, and it prefixes the message with the
 * calling class, method and line. toast shows a short Toast through the activity's UI thread and
 * does nothing for a null activity. The flags and the tag are public static fields, so a change
 * made anywhere applies to every later call.
 */
package com.velvorix.support.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/**
 * 调试打印
 * 
 */
public class LogUtil {
	
	/** true 为输入log日志，如果release版本不让看的话true改false ,关闭所有调试信息 */
	public static boolean enable = true;
	
	/** 各显示级别开关 */
	public static boolean showV = true;
	public static boolean showD = true;
	public static boolean showI = true;
	public static boolean showW = true;
	public static boolean showE = true;
	public static boolean showWTF = true;
	
	/** 打印Tag */
	public static String tag = "libsnsgame_sdk";
	
	/**
	 * 以Toast的形式显示提示信息
	 * 
	 * @param activity
	 * @param message
	 */
	public static void toast(final Activity activity, final String message) {
		
		if (null != activity) {
			// runOnUiThread lets toast be called from any thread; when already on the UI thread it
			// runs at once.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * 生成Log信息<br>
	 * 
	 *         生成规则："["+调用该方类名（去掉包名）+"."+"调用该方法名"+"(L:"+"调用时的在文件中的行数"+")]["+"输入信息"+"]" <br>
	 * 
	 * @param message
	 * @return
	 */
	private static String generateMessage(String message) {
		
		// Frame 4 lies above the stack-trace calls, generateMessage and the one public log method
		// that called it, so it names the code that called LogUtil; a call reaching here through a
		// different number of frames would name the wrong place.
		StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
		String callerClazzName = stackTraceElement.getClassName();
		// Only the text after the last '.' is kept, so "com.x.Foo$1" becomes "Foo$1"; the result
		// looks like "[Foo.onCreate(L:42)][message]".
		callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
		String format = "[%s.%s(L:%d)][%s]";
		return String.format(format, callerClazzName, stackTraceElement.getMethodName(), stackTraceElement.getLineNumber(), message);
	}
	
	/**
	 * 输出VERBOSE级别日志
	 * 
	 * @param message
	 */
	public static void v(String message) {
		
		// Both flags are checked before generateMessage runs, so no stack trace is taken while
		// logging is off.
		if (enable && showV) {
			Log.v(tag, generateMessage(message));
		}
	}
	
	/**
	 * 输出VERBOSE级别日志
	 * 
	 * @param message
	 * @param tr
	 */
	public static void v(String message, Throwable tr) {
		
		if (enable && showV) {
			// Log also prints the stack trace of tr after the message.
			Log.v(tag, generateMessage(message), tr);
		}
	}
	
	/**
	 * 输出DEBUG级别日志
	 * 
	 * @param message
	 */
	public static void d(String message) {
		
		if (enable && showD) {
			Log.d(tag, generateMessage(message));
		}
	}
	
	/**
	 * 输出DEBUG级别日志
	 * 
	 * @param message
	 * @param tr
	 */
	public static void d(String message, Throwable tr) {

		if (enable && showD) {
			Log.d(tag, generateMessage(message), tr);
		}
	}
	
	/**
	 * 输出INFO级别日志
	 * 
	 * @param message
	 */
	public static void i(String message) {
		
		if (enable && showI) {
			Log.i(tag, generateMessage(message));
		}
	}
	
	/**
	 * 输出INFO级别日志
	 * 
	 * @param message
	 * @param tr
	 */
	public static void i(String message, Throwable tr) {

		if (enable && showI) {
			Log.i(tag, generateMessage(message), tr);
		}
	}
	
	/**
	 * 输出WARN级别日志
	 * 
	 * @param message
	 */
	public static void w(String message) {
		
		if (enable && showW) {
			Log.w(tag, generateMessage(message));
		}
	}
	
	/**
	 * 输出WARN级别日志
	 * 
	 * @param message
	 * @param tr
	 */
	public static void w(String message, Throwable tr) {
		
		if (enable && showW) {
			Log.w(tag, generateMessage(message), tr);
		}
	}
	
	/**
	 * 输出ERROR级别日志
	 * 
	 * @param message
	 */
	public static void e(String message) {
		
		if (enable && showE) {
			Log.e(tag, generateMessage(message));
		}
	}
	
	/**
	 * 输出ERROR级别日志
	 * 
	 * @param message
	 * @param tr
	 */
	public static void e(String message, Throwable tr) {

		if (enable && showE) {
			Log.e(tag, generateMessage(message), tr);
		}
	}
	
	/**
	 * 输出WTF级别日志
	 * 
	 * @param message
	 */
	public static void wtf(String message) {
		
		if (enable && showWTF) {
			// WTF is the highest level and has its own switch, so it can stay on while the other
			// levels are off.
			Log.wtf(tag, generateMessage(message));
		}
	}
	
	/**
	 * 输出WTF级别日志
	 * 
	 * @param message
	 * @param tr
	 */
	public static void wtf(String message, Throwable tr) {

		if (enable && showWTF) {
			Log.wtf(tag, generateMessage(message), tr);
		}
	}
}
