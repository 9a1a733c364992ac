/*
 * Routes game analytics events from one static entry point to the AppsFlyer helper singleton.
 * trackEventCustom compares the event key against fixed keys, each tied to its own helper method.
 * Level and VIP keys carry a numeric suffix that is parsed into an int. Any other key falls
 * through to the helper's generic custom tracking, with optional JSON data converted to a map. Of
 * the readiness queries, only AppsFlyer delegates to the helper, while the Adjust and Igaworks
 * checks return a constant false.
 */
package com.velvorix.support.components;

import android.app.Application;

import com.velvorix.support.appsflyer.AppsFlyerHelper;
import com.velvorix.support.utils.FormatUtil;

/**
 * 跟踪统计实现
 */
public class GmaeTracker {

    /** 首次显示启动图片 */
    public static final String EVENT_ONE_SPLASH_IMAGE = "event_one_splash_image";
    /** 开始检查更新 */
    public static final String EVENT_ONE_UPDATE_START = "event_one_update_start";
    /** 完成检查更新 */
    public static final String EVENT_ONE_UPDATE_COMPLETE = "event_one_update_complete";
    /** 开始检查资源加载 */
    public static final String EVENT_ONE_LOAD_START = "event_one_load_start";
    /** 完成检查资源加载 */
    public static final String EVENT_ONE_LOAD_COMPLETE = "event_one_load_complete";
    /** 首次调用登录 */
    public static final String EVENT_ONE_CALL_LOGIN = "event_one_call_login";
    /** 创建角色 */
    public static final String EVENT_NEW_CHARACTER = "event_new_character";
    /** 开始新手引导 */
    public static final String EVENT_TUTORIAL_START = "event_tutorial_start";
    /** 完成新手引导 */
    public static final String EVENT_TUTORIAL_COMPLETE = "event_tutorial_complete";
    /** 同意条款 */
    public static final String EVENT_TERMS_AGREE = "event_terms_agree";
    /** 等级事件前缀，后接等级数值 */
    public static final String EVENT_LEVEL = "event_level_";
    /** VIP等级事件前缀，后接VIP等级数值 */
    public static final String EVENT_VIP = "event_vip_";
    /** 访问商店 */
    public static final String EVENT_VISIT_SHOP = "event_visit_shop";
    /** 访问论坛 */
    public static final String EVENT_VISIT_FANSITE = "event_visit_fansite";


    /**
     * 初始化跟踪服务
     */
    public static void initApplication(Application application) {
        // Passes the application to the helper singleton, which does all the setup.
        AppsFlyerHelper.getInstance().initApplication(application);
    }

    /**
     * 通用上报方法
     *
     * @param trackEvent 采集事件Key值
     * @param trackData  事件需要采集的数据json格式，为空时不附带数据
     */
    public static void trackEventCustom(String trackEvent,String trackData) {
        // trackEvent must not be null, since calling equals on it would throw a
        // NullPointerException. The exact keys are tested before the prefix patterns, but none of
        // them could match those patterns anyway.
        if (trackEvent.equals(EVENT_ONE_SPLASH_IMAGE)) {
            AppsFlyerHelper.getInstance().trackEventOneSplashImage();
        } else if (trackEvent.equals(EVENT_ONE_UPDATE_START)) {
            AppsFlyerHelper.getInstance().trackEventOneUpdateStart();
        } else if (trackEvent.equals(EVENT_ONE_UPDATE_COMPLETE)) {
            AppsFlyerHelper.getInstance().trackEventOneUpdateComplete();
        } else if (trackEvent.equals(EVENT_ONE_LOAD_START)) {
            AppsFlyerHelper.getInstance().trackEventOneLoadStart();
        } else if (trackEvent.equals(EVENT_ONE_LOAD_COMPLETE)) {
            AppsFlyerHelper.getInstance().trackEventOneLoadComplete();
        } else if (trackEvent.equals(EVENT_ONE_CALL_LOGIN)) {
            AppsFlyerHelper.getInstance().trackEventOneCallLogin();
        } else if (trackEvent.equals(EVENT_NEW_CHARACTER)) {
            AppsFlyerHelper.getInstance().trackEventNewCharacter();
        } else if (trackEvent.equals(EVENT_TUTORIAL_START)) {
            AppsFlyerHelper.getInstance().trackEventTutorialStart();
        } else if (trackEvent.equals(EVENT_TUTORIAL_COMPLETE)) {
            AppsFlyerHelper.getInstance().trackEventTutorialComplete();
        } else if (trackEvent.equals(EVENT_TERMS_AGREE)) {
            AppsFlyerHelper.getInstance().trackEventTermsAgree();
        } else if (trackEvent.matches(EVENT_LEVEL + "\\d+")) {
            int level = Integer.parseInt(
                    trackEvent.substring(EVENT_LEVEL.length(), trackEvent.length())
            );
            AppsFlyerHelper.getInstance().trackEventLevel(level);
        } else if (trackEvent.matches(EVENT_VIP + "\\d+")) {
            int level = Integer.parseInt(
                    trackEvent.substring(EVENT_VIP.length(), trackEvent.length())
            );
            AppsFlyerHelper.getInstance().trackEventVip(level);
        }else if (trackEvent.equals(EVENT_VISIT_SHOP)) {
            AppsFlyerHelper.getInstance().trackEventVisitShop();
        }else if (trackEvent.equals(EVENT_VISIT_FANSITE)) {
            AppsFlyerHelper.getInstance().trackEventVisitFansite();
        }else {
            // A null or empty trackData sends the event with null attributes. Otherwise FormatUtil
            // parses the JSON into a map.
            if (FormatUtil.isEmpty(trackData)) {
                AppsFlyerHelper.getInstance().trackEventCustom(trackEvent, null);
            } else {
                AppsFlyerHelper.getInstance().trackEventCustom(trackEvent, FormatUtil.jsonToMap(trackData));
            }
        }
    }

    /***
     * 上报支付事件
     *
     * @param revenue 交易金额
     * @param eglsOrderId EG订单编号
     * @param productId 商品ID（未上报）
     * @param productName 商品名称（未上报）
     */
    public static void trackEventPurchase(String revenue, String eglsOrderId, String productId, String productName) {
        // Only the revenue string and the order id reach the helper; productId and productName are
        // accepted but not forwarded.
        AppsFlyerHelper.getInstance().trackEventPurchase(revenue, eglsOrderId);
    }

    /**
     * 判断Adjust SDK是否已经启用.
     *
     * @return 始终为false，未集成Adjust.
     */
    public static boolean isAdjustReady() {
       // Returns a constant, with no SDK call behind it.
       return false;
    }

    /**
     * 判断AppsFlyer SDK是否已经启用.
     *
     * @return 启用状态；true表示已经启用，false表示尚未启用.
     */
    public static boolean isAppsFlyerReady() {
      // Readiness is decided entirely by the helper singleton.
      return AppsFlyerHelper.getInstance().isReady();
    }

    /**
     * 判断Igaworks SDK是否已经启用.
     *
     * @return 始终为false，未集成Igaworks.
     */
    public static boolean isIgawReady() {
        // Returns a constant false, the same as the Adjust check.
        return false;
    }

}
