package com.velvorix.support.interfaces;

import com.velvorix.support.beans.TradeInfo;

import java.util.Map;

/**
 * Callbacks from the SDK to the game. Most results carry an int code, but this interface does not
 * define which values mean success. Implementations should not assume a given code value.
 */
public interface SDKActionHandler {
    /**
     * SDK 初始化
     * @param code 错误码
     * @param msg 错误信息
     */
    void onHandleInit(int code, String msg);

    /**
     * SDK 获取配置
     * @param code 错误码
     * @param msg 错误信息
     */
    void onHandleProfile(int code, String msg);

    /**
     * 游戏协议
     * @param isShow 是否需要显示
     */
    void onHandleAgreement(boolean isShow);

    /**
     * SDK 登录
     * @param code 错误码
     * @param tokenID tokenID
     * @param tokenInfo tokenInfo
     * @param loginType 登录方式
     * @param labelInfo labelInfo
     * @param extras extras
     */
    void onHandleLogin(int code, String tokenID, String tokenInfo, String loginType, String labelInfo, String extras);

    /**
     * SDK 登出
     */
    void onHandleLogout();

    /**
     * SDK 渠道绑定
     * @param code 错误码
     * @param msg 错误信息
     * @param channelID 渠道id
     * @param userID 用户id
     */
    void onHandleChannelBind(int code, String msg, String channelID, String userID);

    /**
     * SDK Token 失败
     */
    void onHandleTokenFailure();

    /**
     * 购买
     * @param code 购买code
     * @param tradeInfo 购买信息
     * @param extra extra
     */
    void onHandlePurchase(int code, TradeInfo tradeInfo, String extra);

    /**
     * 分享
     * @param code 分享code
     * @param payChannelId 渠道id
     * @param extra extra
     */
    void onHandleShare(int code, int payChannelId, String extra);

    /**
     * 弹出退出游戏窗口
     * @param show 是否弹出
     */
    void onHandleExit(boolean show);

    /**
     * AF 数据
     * @param code 错误码
     * @param eventId AF eventId
     * @param map 数据
     */
    void onHandleAppsFlyerData(int code, int eventId, Map<String, String> map);

    /**
     * Ad lifecycle notifications. They take no arguments, so the handler learns nothing about
     * which ad fired or why an error happened.
     */
    void onAdShow();
    void onAdSkip();
    void onAdClose();
    void onAdError();
}
