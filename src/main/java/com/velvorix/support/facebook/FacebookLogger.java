package com.velvorix.support.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.velvorix.support.base.GameSettings;
import com.velvorix.support.components.GameSupport;
import com.velvorix.support.utils.AppUtil;
import com.velvorix.support.utils.FormatUtil;
import com.velvorix.support.utils.LogUtil;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Make calls to the Facebook application event logging API.
 * </p>
 * This class encapsulates many common types of events. The methods provided here let you log events such as
 * completing a purchase, achieving a level, completing a tutorial, etc.
 */
public class FacebookLogger {

    /**
     * 初始化結果回傳代碼
     */
    /** 成功 */
    private final static int RESULT_INIT_FACEBOOK_LOGGER_SUCCESS = 0;
    /** 沒有設定 facebook appid */
    private final static int RESULT_INIT_FACEBOOK_LOGGER_WITHOUT_APPID = 1;
    /** 沒有開啟 facebook logger 選項 */
    private final static int RESULT_INIT_FACEBOOK_LOGGER_NOT_ENABLE = 2;

    /**
     * Set only by checkState(Activity). It stays false until that call finds logging enabled with
     * an app id. Every log method drops its event while it is false.
     */
    private boolean checkState;

    /** FacebookLogger sdk 是否開啟(需要在 main manifest 設定) */
    private boolean isEnable;
    /** Logger 主程式 */
    private AppEventsLogger mLogger;

    private static FacebookLogger instance = null;

    /**
     * Private, so the only instance comes from getInstance().
     */
    private FacebookLogger() {
        checkState = false;
        isEnable = false;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. Later calls return the
     * same object.
     */
    public static synchronized FacebookLogger getInstance() {
        if (null == instance) {
            instance = new FacebookLogger();
        }
        return instance;
    }

    /**
     * 初始化狀態
     */
    public boolean isReady() {
        // True only after checkState(Activity) found the manifest flag on, Google Pay mode active
        // and a non-empty app id. The log methods test this before using mLogger, which is null
        // until then.
        return checkState;
    }

    /**
     * 初始化Facebook logger engine
     * @param activity
     */
    public void checkState(Activity activity) {
        //1. check is enable
        isEnable = AppUtil.getAppMeta(activity).getBoolean("facebook_logger_enable", false);
        // The manifest meta-data flag and Google Pay mode must both be true. The flag defaults to
        // false when the meta-data key is absent, so the logger then stays disabled.
        if (isEnable && GameSupport.getInstance().isGooglePay()) {
            if (FormatUtil.isEmpty(GameSettings.facebookAppId)) {
                //2. check app id
                LogUtil.d("Without appid");
                checkState = false;
            } else {
                //3. init
                LogUtil.d(GameSettings.facebookAppId);
                // Calling checkState again replaces mLogger with a new logger bound to the given
                // activity.
                checkState = true;
                mLogger = AppEventsLogger.newLogger(activity, GameSettings.facebookAppId);
            }
        } else {
            LogUtil.d("Disable");
            checkState = false;
        }
    }

    /**
     * Use this method when a user account has been successfully registered. This
     * helps you track new users onboarded to your app.
     *
     * <br>Parameter key = fb_registration_method(String)
     * @param registrationMethod the method used to register the user. For
     *                           example, Facebook, email, etc.
     */
    public void logCompletedRegistrationEvent(String registrationMethod) {
        // Google Pay mode is checked again on each call, so an event is dropped when it is off
        // even after a successful checkState. Every log method below opens with this same guard
        // and logs nothing otherwise.
        if (isReady() && GameSupport.getInstance().isGooglePay()) {
            Bundle parameters = new Bundle();
            parameters.putString("fb_registration_method", registrationMethod);
            mLogger.logEvent("fb_mobile_complete_registration", parameters);
            LogUtil.d(registrationMethod);
        }
    }

    /**
     * Use this method when a credit is spent for a specific item. This helps you understand what items
     * in your game are most valuable to the player.
     *
     * <p>Parameter key = fb_content_id(String)
     * <p>Parameter key = fb_content_type(String)
     * @param contentId   ID of the item itemId. For example, “ABC123”.
     * @param contentType Type of the item. For example, “clothing”.
     * @param totalValue 購買代幣點數(總數)
     */
    public void logSpentCreditsEvent(String contentId, String contentType, double totalValue) {
        if (isReady() && GameSupport.getInstance().isGooglePay()) {
            Bundle parameters = new Bundle();
            parameters.putString("fb_content_id", contentId);
            parameters.putString("fb_content_type", contentType);
            // totalValue goes to the event as its value to be summed, separate from the parameters
            // bundle.
            mLogger.logEvent("fb_mobile_spent_credits", totalValue, parameters);
            LogUtil.d("contentId = " + contentId);
            LogUtil.d("contentType = " + contentType);
            LogUtil.d("totalValue = " + totalValue);
        }
    }

    /**
     * Use this method when a user reaches a new game level.
     * This helps you understand level distribution in your users.
     *
     * <p>Parameter key = fb_level(String)
     * @param level Achieved level. For example, 5.
     */
    public void logAchievedLevelEvent(String level) {
        if (isReady() && GameSupport.getInstance().isGooglePay()) {
            Bundle parameters = new Bundle();
            parameters.putString("fb_level", level);
            mLogger.logEvent("fb_mobile_level_achieved", parameters);
            LogUtil.d("level = " + level);
        }
    }

    /**
     * Use this method when an achievement (badge, point reward, discount coupon, etc.)
     * has been unlocked.
     *
     * <br>Parameter key = fb_description(String)
     * @param description A description of the unlocked achievement, such as “I defeated the dragon.”
     */
    public void logUnlockedAchievementEvent(String description) {
        if (isReady() && GameSupport.getInstance().isGooglePay()) {
            Bundle parameters = new Bundle();
            parameters.putString("fb_description", description);
            mLogger.logEvent("fb_mobile_achievement_unlocked", parameters);
            LogUtil.d("description = " + description);
        }
    }

    /**
     * Use this method when an in-game tutorial has been completed.
     * This helps you understand percentage of complete versus incomplete tutorials.
     *
     * <br>Parameter key = fb_content_id(String)
     * <br>Parameter key = true[1]/false[0] fb_success(int)
     * @param contentId  An tutorial ID.
     * @param success The completion status of the tutorial (true for success, false for failure)
     */
    public void logCompletedTutorialEvent(String contentId, boolean success) {
        if (isReady() && GameSupport.getInstance().isGooglePay()) {
            Bundle parameters = new Bundle();
            parameters.putString("fb_content_id", contentId);
            // The flag is sent as an int rather than a boolean: true becomes 1 and false becomes
            // 0.
            parameters.putInt(
                    "fb_success",
                    success ? 1 : 0);
            mLogger.logEvent("fb_mobile_tutorial_completion", parameters);
            LogUtil.d("contentId = " + contentId);
            LogUtil.d("success = " + success);
        }
    }

    /**
     * Use this method when a checkout has been initiated
     * to determine how effective your user acquisition campaigns are,
     * especially when relevant to specific items in your app.
     *
     * <br>Parameter key = fb_content_id(String)
     * <br>Parameter key = fb_content_type(String)
     * <br>Parameter key = fb_num_items(int)
     * <br>Parameter key = fb_payment_info_available(int)
     * <br>Parameter key = fb_currency(String)
     * @param contentId   accounting for most cases—contentIds should be strings such as “ABC123”.
     * @param contentType Type of the item. For example, “clothing”.
     * @param numItems           Number of items in the order.
     * @param paymentInfoAvailable Was the payment info available at the time of the order.
     * @param currency       the ISO-4217 currency code for purchase currency
     * @param totalPrice           the total price.
     */
    public void logInitiatedCheckoutEvent(String contentId, String contentType, int numItems, boolean paymentInfoAvailable, String currency, double totalPrice) {
        if (isReady() && GameSupport.getInstance().isGooglePay()) {
            Bundle parameters = new Bundle();
            parameters.putString("fb_content_id", contentId);
            parameters.putString("fb_content_type", contentType);
            parameters.putInt("fb_num_items", numItems);
            // Sent as an int: 1 when payment info was available, 0 otherwise.
            parameters.putInt("fb_payment_info_available", paymentInfoAvailable
                    ? 1
                    : 0);
            parameters.putString("fb_currency", currency);
            // totalPrice is the event's value to be summed. The currency travels only inside the
            // bundle as fb_currency.
            mLogger.logEvent("fb_mobile_initiated_checkout", totalPrice, parameters);
            LogUtil.d("contentId = " + contentId);
            LogUtil.d("contentType = " + contentType);
            LogUtil.d("numItems = " + numItems);
            LogUtil.d("paymentInfoAvailable = " + paymentInfoAvailable);
            LogUtil.d("currency = " + currency);
            LogUtil.d("totalPrice = " + totalPrice);
        }
    }

    /**
     * Use this method when a purchase has successfully completed.<br/>
     * Fires a purchase event.
     *
     * <br>Parameter key = fb_num_items(int)
     * <br>Parameter key = fb_content_type(String)
     * <br>Parameter key = fb_content_id(String)
     * <br>Parameter key = fb_currency(String)
     * @param numItems the number of items purchased
     * @param contentType     the type of product
     * @param contentId       the productId
     * @param currency       currency for purchase
     * @param price      Event's value to be summed. Should rarely be negative.
     */
    public void logPurchasedEvent(int numItems, String contentType, String contentId, String currency, BigDecimal price) {
        if (isReady() && GameSupport.getInstance().isGooglePay()) {
            Bundle parameters = new Bundle();
            parameters.putInt("fb_num_items", numItems);
            parameters.putString("fb_content_type", contentType);
            parameters.putString("fb_content_id", contentId);
            parameters.putString("fb_currency", currency);

            // Currency.getInstance throws IllegalArgumentException for a string that is not an ISO
            // 4217 code, such as "USD", and NullPointerException for null. The same code is also
            // put in the bundle above.
            mLogger.logPurchase(price, Currency.getInstance(currency), parameters);

            LogUtil.d("numItems = " + numItems);
            LogUtil.d("contentType = " + contentType);
            LogUtil.d("contentId = " + contentId);
            LogUtil.d("currency = " + currency);
            LogUtil.d("price = " + price);
        }
    }

    /**
     * To report a cancelled purchase
     *
     * Fires a custom event.
     *
     * <br>Parameter key = fb_num_items(int)
     * <br>Parameter key = fb_content_type(String)
     * <br>Parameter key = fb_content_id(String)
     * <br>Parameter key = fb_currency(String)
     * @param numItems the number of items purchased
     * @param contentType     the type of product
     * @param contentId       the productId
     * @param currency       currency for purchase
     */
    public void logPurchaseCancelledEvent(int numItems, String contentType, String contentId, String currency) {
        if (isReady() && GameSupport.getInstance().isGooglePay()) {
            Bundle parameters = new Bundle();
            parameters.putInt("fb_num_items", numItems);
            parameters.putString("fb_content_type", contentType);
            parameters.putString("fb_content_id", contentId);
            parameters.putString("fb_currency", currency);

            // This is a custom event name rather than a standard one. It carries no value to be
            // summed, only the parameters.
            mLogger.logEvent("custom_purchase_cancelled_event", parameters);

            LogUtil.d("numItems = " + numItems);
            LogUtil.d("ontentType = " + contentType);
            LogUtil.d("contentId = " + contentId);
            LogUtil.d("currency = " + currency);
        }
    }

}
