/*
 * Bridges Java to the native library loaded as "velvorix", which holds the SDK's account, payment
 * and configuration state. Java pushes app, device and user values into it through the set
 * methods, starts server work through the request and pay methods, and reads results back through
 * the get and is methods. Answers come back through handleNativeMessage, which turns four values
 * into a broadcast that only the application's own package receives. Every native method depends
 * on the library having been loaded, which the static initializer does the first time the class is
 * used.
 */
package com.velvorix.nat;

import android.app.Application;
import android.content.Intent;

import com.velvorix.support.components.GameSupport;
import com.velvorix.support.utils.LogUtil;

public class GameNative {

    static {
        // Runs once, when the class is first initialized, so every native declaration below is
        // bound before it can be called. If the library cannot be found, loadLibrary throws
        // UnsatisfiedLinkError and the class fails to initialize.
        System.loadLibrary("velvorix");
    }

    /**
     * Only forwards to the native initialize, so the library's setup happens on this call.
     */
    public static void initApplication(Application application) {
        initialize();
    }

    private static native void initialize();

    /**
     * Logs the four values joined by commas, so state 1, requestCode 3, responseCode 0 and message
     * "ok" log as "1,3,0,ok". It then copies them into Intent extras under the same four key
     * names, which receivers must read with exactly these keys.
     */
    public static void handleNativeMessage(int state, int requestCode, int responseCode, String message) {
        LogUtil.d(state + "," + requestCode + "," + responseCode + "," + message);
        Intent intent = new Intent("com.egls.support.RECEIVER");
        intent.putExtra("state", state);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("responseCode", responseCode);
        intent.putExtra("message", message);
        // Account and payment answers reach the game's own receivers only.
        intent.setPackage(GameSupport.getInstance().getApplication().getPackageName());
        // Needs GameSupport to already hold a non-null Application. sendBroadcast returns without
        // waiting for receivers, so this method never sees how the answer is handled.
        GameSupport.getInstance().getApplication().sendBroadcast(intent);
    }

    public static native void release();

    /**
     * Plain native calls with no Java logic. Request methods only take their inputs, so any
     * outcome has to be read back later through handleNativeMessage or the getters.
     */
    public static native boolean isHaveUserRecord();

    public static native void requestSdkProfile(String game, String channel);

    public static native void requestMobileVerifyForRegister(String mobile);

    public static native void requestMobileRegister(String mobile, String password, String verifyCode);

    public static native void requestMobileVerifyForBind(String mobile);

    public static native void requestMobileBind(String mobile, String password, String verifyCode, String mobileToken);

    public static native void requestMobileRebind(String mobile, String verifyCode);

    public static native void requestMailVerifyForRegister(String mail);

    public static native void requestMailRegister(String mail, String password, String verifyCode);

    public static native void requestMailVerifyForBind(String mail);

    public static native void requestMailBind(String mail, String password, String verifyCode, String mailToken);

    public static native void requestMailRebind(String mail, String verifyCode);

    public static native void requestAccountLogin(String account, String password);

    public static native void requestGuestLogin(String guestDevice);

    public static native void requestChannelAuth(String channelType, String channelId, String channelName, String channelToken);

    public static native void requestChannelBind(String channelType, String channelId, String channelName, String channelToken);

    public static native void requestCaptchaSend(String type, String value, String lang);

    public static native void requestCaptchaValidate(String verifyCode);

    public static native void requestPasswordReset(String passport, String password);

    public static native void requestPasswordModify(String oldPassword, String newPassword);

    public static native void requestAccountQuery();

    public static native void requestIdentityCardVerify(String realname, String identityCard);

    public static native void requestSdkActivity(String category);

    public static native void requestKeepAlive();

    /**
     * Every payment argument, including prices, amounts and the subscribe flag, is passed as a
     * String. Callers format numbers and flags themselves before calling.
     */
    public static native void googlePay(String itemId, String orderNum, String subscribe);

    public static native void myCardPay(String productItem, String money, String paymentType, String bankCode, String productName, String orderNum);

    public static native void ebPay(String productId, String itemName, String itemPrice);

    public static native void ecPay(String productName, String itemName, String itemPrice);

    public static native void queryPay();

    /**
     * Each setter hands one string value to the native library. Yes/no values such as root status,
     * Wi‑Fi and the log flag also travel as strings.
     */
    public static native void setPackage(String info);

    public static native void setGame(String info);

    public static native void setChannel(String info);

    public static native void setClientVersion(String info);

    public static native void setSdkVersion(String info);

    public static native void setMac(String info);

    public static native void setUdid(String info);

    public static native void setDevice(String info);

    public static native void setBrand(String info);

    public static native void setChip(String info);

    public static native void setImei(String info);

    public static native void setAndroidId(String info);

    public static native void setSerialNo(String info);

    public static native void setPlatform(String info);

    public static native void setPlatformVersion(String info);

    public static native void setPlatformIsRoot(String info);

    public static native void setWifi(String info);

    public static native void setLocale(String info);

    public static native void setAdid(String info);

    public static native void setFrom(String info);

    public static native void setAppId(String info);

    public static native void setGoogleClientId(String info);

    public static native void setFacebookApplicationId(String info);

    public static native void setUserIdentityNumber(String info);

    public static native void setUserSubgame(String info);

    public static native void setUserRoleId(String info);

    public static native void setUserLevel(String info);

    public static native void setUserVipLevel(String info);

    public static native void setEnableLog(String flag);

    public static native void setPassportUrl(String passport);

    /**
     * JNI can return null for any String or array result, so callers check the value before using
     * it.
     */
    public static native String getPublicParamFromServer();

    public static native String getUnPublicParamFromServer();

    public static native String getPassportUrl();

    public static native String getClientVersionStatus();

    public static native String getPortalURL();

    public static native String getPolicyURI();

    public static native String getAgreementURI();

    /**
     * Returns an array built by native code. Its length and element format are decided there, not
     * here.
     */
    public static native String[] getAreaCodeInfos();

    public static native String getUserPassport();

    public static native String getUserToken();

    public static native String getUserNewSign();

    public static native String getUserId();

    public static native String getChannelOpenId();

    public static native String getChannelAccessToken();

    public static native String getUserMobile();

    public static native String getUserMail();

    public static native String getUserIdentityNumber();

    public static native String getTradeResult();

    public static native String getChargeDetail();

    /**
     * One yes/no query per binding type, each answered by the native library.
     */
    public static native boolean isMultiBindMail();

    public static native boolean isMultiBindMobile();

    public static native boolean isMultiBindWechat();

    public static native boolean isMultiBindQQ();

    public static native boolean isMultiBindGoogle();

    public static native boolean isMultiBindFacebook();

    public static native boolean isMultiBindLINE();

    public static native boolean isMultiBindCR();

    /**
     * The activity getters take the same category string that requestSdkActivity takes.
     */
    public static native String getActivityTitle(String category);

    public static native String getActivityDescription(String category);

    public static native String getActivityLink(String category);

    public static native String[] getActivityImages(String category);

    /**
     * Returns a count from native code separately from getActivityImages. Nothing here ties it to
     * that array's length.
     */
    public static native int getActivityImageNum(String category);
}
