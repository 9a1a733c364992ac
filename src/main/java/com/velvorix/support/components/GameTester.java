package com.velvorix.support.components;

import com.velvorix.support.utils.LogUtil;

/**
 * 這個類用在測試debug或提供測試模式使用
 */
public class GameTester {
    /**
     * Each print method only forwards to the matching LogUtil level. setPrint switches LogUtil
     * through its enable flag.
     */
    public static void printDebug(String msg) {
        LogUtil.d(msg);
    }

    public static void printInfo(String msg) {
        LogUtil.i(msg);
    }

    public static void printWarn(String msg) {
        LogUtil.w(msg);
    }

    public static void printError(String msg) {
        LogUtil.e(msg);
    }

    /**
     * 設置是否使用打印LOG
     *
     * @param isPrint true:日志輸出、false:日志不輸出
     */
    public static void setPrint(boolean isPrint) {
        LogUtil.enable = isPrint;
    }

}
