/*
 * Reports device hardware details: build fields, RAM and storage sizes in megabytes, CPU model,
 * core count and CPU and GPU maximum frequencies. Sizes come from ActivityManager and StatFs. CPU
 * and GPU details are read from /proc and /sys text files, and each read falls back to a build
 * value, the processor count or an empty string when the file cannot be used.
 */
package com.velvorix.support.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 设备信息工具类，容量单位为MB
 */
public class DeviceUtil {

	/**
	 * Dividing bytes by 1048576 gives MB, so 3221225472 available bytes become 3072.0.
	 */
	private static final float MB = 1024f * 1024f;

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String[] getABIS() {
		return Build.SUPPORTED_ABIS;
	}

	public static float getAvailableRAM(Context context) {
		return getMemoryInfo(context).availMem / MB;
	}

	public static float getTotalRAM(Context context) {
		return getMemoryInfo(context).totalMem / MB;
	}

	public static float getAvailableROM() {
		// Internal storage is measured on the data partition.
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		return statFs.getAvailableBytes() / MB;
	}

	public static float getTotalROM() {
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		return statFs.getTotalBytes() / MB;
	}

	/**
	 * 外部存储未挂载时为0
	 */
	public static float getAvailableSD() {
		// Without mounted external storage the size is 0 and no path is queried.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return statFs.getAvailableBytes() / MB;
	}

	public static float getTotalSD() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return statFs.getTotalBytes() / MB;
	}

	/**
	 * /proc/cpuinfo 中的 Hardware 或 model name，读不到时为 Build.HARDWARE
	 */
	public static String getCoreModel() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			String model = "";
			while (null != (line = reader.readLine())) {
				// The first line starting with Hardware or model name and holding a colon wins;
				// "Hardware\t: X1" gives "X1".
				if ((line.startsWith("Hardware") || line.startsWith("model name")) && line.contains(":")) {
					model = line.substring(line.indexOf(':') + 1).trim();
					break;
				}
			}
			reader.close();
			// An empty model, when no line matched, falls through to Build.HARDWARE.
			if (!FormatUtil.isEmpty(model)) {
				return model;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Build.HARDWARE;
	}

	/**
	 * /sys/devices/system/cpu 下 cpu0、cpu1…… 的个数，读不到时为可用处理器数
	 */
	public static int getCoreNum() {
		File[] files = new File("/sys/devices/system/cpu/").listFiles();
		int num = 0;
		if (null != files) {
			for (File file : files) {
				// The full-match pattern counts cpu0 and cpu12 but skips entries such as cpufreq
				// and cpuidle.
				if (file.getName().matches("cpu[0-9]+")) {
					num++;
				}
			}
		}
		// If the directory cannot be listed or has no cpuN entries, the runtime processor count is
		// used.
		return (num > 0) ? num : Runtime.getRuntime().availableProcessors();
	}

	/**
	 * CPU最大频率（kHz），文件不存在时为 ""
	 */
	public static String getCPUMaxFreq() {
		return readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
	}

	/**
	 * GPU最大频率（Hz），文件不存在时为 ""
	 */
	public static String getGPUMaxFreq() {
		return readLine("/sys/class/kgsl/kgsl-3d0/max_gpuclk");
	}

	private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
		return memoryInfo;
	}

	private static String readLine(String path) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			String line = reader.readLine();
			reader.close();
			// Only the first line is read and trimmed; an empty file or any read error, including
			// a missing file, gives "".
			return (null == line) ? "" : line.trim();
		} catch (IOException e) {
			return "";
		}
	}
}
