/* Stand-in for the Facebook SDK's AppEventsLogger (stubs/): writes each event, with its value and
   parameters, and each app activation and deactivation to the log (tag "AppEventsLogger"). */
package com.facebook.appevents;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private final String appId;

    private AppEventsLogger(String appId) {
        this.appId = appId;
    }

    /**
     * The context is ignored here, and the logger keeps only the app id.
     */
    public static AppEventsLogger newLogger(Context context, String appId) {
        return new AppEventsLogger(appId);
    }

    public static void activateApp(Activity activity) {
        Log.i(TAG, "activateApp " + activity.getClass().getName());
    }

    public static void deactivateApp(Activity activity) {
        Log.i(TAG, "deactivateApp " + activity.getClass().getName());
    }

    /**
     * Events are only logged and never sent anywhere, unlike the SDK, which queues them and
     * uploads them to Facebook.
     */
    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "app " + appId + " event " + eventName + " parameters " + describe(parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, "app " + appId + " event " + eventName + " value " + valueToSum
                + " parameters " + describe(parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Log.i(TAG, "app " + appId + " purchase " + purchaseAmount + " " + currency.getCurrencyCode()
                + " parameters " + describe(parameters));
    }

    private static String describe(Bundle parameters) {
        if (parameters == null) {
            return "{}";
        }
        StringBuilder text = new StringBuilder("{");
        for (String key : parameters.keySet()) {
            if (text.length() > 1) {
                text.append(", ");
            }
            text.append(key).append('=').append(parameters.get(key));
        }
        return text.append('}').toString();
    }
}
