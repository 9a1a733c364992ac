/*
 * Holds process-wide configuration and device data as public static fields with no methods, so any
 * class can read or overwrite a value and every reader sees the latest write. Strings start empty,
 * numbers start at zero, and arrays, files, maps, the drawable and the listener start null until
 * other code assigns them. Nothing here fills or checks the values, so readers get the defaults
 * when no other code has assigned them.
 */
package com.velvorix.support.base;

import android.graphics.drawable.Drawable;

import com.velvorix.support.beans.AreaCodeInfo;
import com.velvorix.support.interfaces.BaseInitProcessListener;

import java.io.File;
import java.util.HashMap;

public class GameSettings {

    public static String passportUrl = "";
    public static String clientVersion = "";    //游戏版本号
    public static String portalURL = ""; //通信接口的服务器地址
    public static String useSdkVersion = "";
    public static String clientVersionStatus = "";
    public static int gamePublisher = 0; //0：正式游戏，1：精准版，2：审核版，3：DEMO，4:test
    public static String agreementUri = ""; //用户协议地址
    public static String policyUri = "";    //隐私政策地址
    public static String agreementText = "";    //协议文字
    public static String policyText = "";   //隐私政策文字
    /**
     * Held as a String, so the codes in the note appear as text such as "2", not as int values.
     */
    public static String vendorType = "";    //1=支持注册切换账号；2=Google登入方式；3=不支援Google登入;4=本土化，支持Facebook账号
    public static AreaCodeInfo[] areaCodeInfos = null;
    /**
     * Starts at -1, which matches no index of areaCodeInfos, so it can't be taken for the first
     * entry before a selection is stored; readers should check the range before indexing.
     */
    public static int selectedAreaCodeIndex = -1;

    /**
     * Has no initializer, so it is null rather than an empty array until assigned; reading its
     * length first throws NullPointerException.
     */
    public static File[] externalSoFiles; //外部so文件
    public static int versionCode = 0;
    public static String versionName = "";
    public static int permissionMode = 0; // 权限模式
    public static String domain = ""; // 上报接口的服务器地址
    public static int publishmentArea = 0; // 地区
    public static int platformServer = 0; // 0正式服务器 1海外日本服务器
    public static int payChannel = 0; // 0不使用付款通道 1使用付款通道
    public static String payCurrency = "";  // 支付结算币种
    public static String appId = "";    //appid
    public static String trackKey = ""; // 上报数据加密公钥
    public static int trackType = 0; // 跟踪统计类型 1：AppsFlyer
    public static String channelAppId = "";
    public static String channelAppKey = "";
    public static String firebaseToken = "";
    public static String wxAppId = "";
    public static String wxSecret = "";
    public static String qqAppId = "";
    public static String wbAppKey = "";
    public static String googleClientId = "";
    public static String googlePublicKey = "";
    public static String facebookAppId = "";
    public static boolean facebookUserFriendsEnable = false;
    public static String lineChannelId = "";
    public static String alipayAppId = "";
    public static String oneStoreAppId = "";
    public static String adFrom = ""; // 广告来源
    public static String adid = ""; // 广告信息
    public static int targetApi = 0; // 目标运行设备的系统API版本号
    /**
     * Both API fields start at 0, which is below any API level Android reports, so a zero means
     * the value was never filled in.
     */
    public static int deviceApi = 0; // 当前运行设备的系统API版本号
    public static int devicePhysicalWidth = 0; // 物理分辨率 宽度
    public static int devicePhysicalHeight = 0; // 物理分辨率 高度
    public static int deviceDisplayWidth = 0; // 显示分辨率 宽度
    public static int deviceDisplayHeight = 0; // 显示分辨率 高度
    public static int deviceOrientation = 0; // 屏幕方向
    public static int deviceVirtualBarSize = 0; // 虚拟键大小
    public static int deviceDensityDpi = 0; // 屏幕像素 dpi
    public static float deviceScaledDensity = 0; // 字体缩放比例
    public static float deviceDensity = 0; // 屏幕缩放比例
    public static float deviceXdpi = 0; // 屏幕像素 水平 dpi
    public static float deviceYdpi = 0; // 屏幕像素 垂直 dpi
    public static String packageName = ""; // 包名
    public static String labelName = ""; // AP名称
    public static Drawable appIconDrawable; // AP图标
    public static String locale = ""; // 本地语言
    public static String language = "";
    public static String country = "";
    public static String deviceModel = ""; // 设备型号
    public static String deviceVersion = ""; // 设备系统版本
    public static String deviceBrand = ""; // 设备生产商
    public static String deviceSerialNumber = ""; // 设备序列号
    public static String deviceUniqueNumber = ""; // 设备唯一ID
    public static String[] deviceABIS = null; // 设备支持的架构
    public static float deviceAvailableRAM = 0; // 设备内存容量
    public static float deviceTotalRAM = 0; // 设备内存总容量
    public static float deviceAvailableROM = 0; // 设备存储容量
    public static float deviceTotalROM = 0; // 设备存储总容量
    public static float deviceAvailableSD = 0; // 设备外部存储容量
    public static float deviceTotalSD = 0; // 设备外部存储总容量
    public static String deviceCoreModel = ""; // cpu型号
    public static int deviceCoreNum = 0; // cpu个数
    public static String deviceCPUMaxFreq = ""; // cpu最大频率
    public static String deviceGPUMaxFreq = ""; // gpu最大频率
    public static String deviceIPv4 = ""; // ipv4
    public static String sdkName = ""; // sdk名称
    public static int sdkType = 0; // sdk分类 0：游戏 1：支付 2：分析 3 ：其他
    public static String sdkVersion = ""; // sdk版本
    public static int sdkInitMode = 0; // 初始化模式 0 单独初始化 1 全部初始化
    /**
     * Starts false, and nothing in this class sets it, so it stays false until other code does.
     */
    public static boolean isLoadedProperty = false; // 是否单例载入系统属性

    public static String sdRootDir = ""; // SDカードのパス
    public static String externalFileDir = ""; // 外部ストレージのfilesパス
    public static String externalCacheDir = ""; // 外部ストレージのcacheパス
    public static String internalFileDir = ""; // 内部ストレージのfilesパス
    public static String internalCacheDir = ""; // 内部ストレージのcacheパス

    /**
     * The default empty string already stands for the last case in its note, so a reader can't
     * tell an unset value from that case.
     */
    public static String soType = ""; // exoライブラリタイプ(「armv5」……armv5対応、「armv7」……armv7対応、「」……存在しない)

    public static File sysPropFile; // 系统属性文件
    public static File gamePropFile; // 游戏属性文件
    /**
     * Only declared here; no map is created, so both stay null until assigned and must be checked
     * before get or put.
     */
    public static HashMap<String, String> sysPropData; // 系统属性数据
    public static HashMap<String, String> gamePropData; // 游戏属性数据

    /**
     * Null until assigned, so a caller must check it before invoking; the field holds one listener
     * for the whole process, and each new assignment replaces the previous one.
     */
    public static BaseInitProcessListener onEglsBaseListener;

    public static String permissionContent = "";

}
