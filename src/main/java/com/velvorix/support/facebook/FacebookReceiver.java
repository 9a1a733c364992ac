/*
 * Receives Facebook SDK broadcast results for app calls and only writes a debug log line with the
 * call id for each success or failure; the action and extras are not read.
 */
package com.velvorix.support.facebook;

import android.os.Bundle;

import com.velvorix.support.utils.LogUtil;
import com.facebook.FacebookBroadcastReceiver;

public class FacebookReceiver extends FacebookBroadcastReceiver {

    @Override
    protected void onSuccessfulAppCall(String appCallId, String action, Bundle extras) {
        LogUtil.d(String.format("Photo uploaded by call " + appCallId + " succeeded."));
    }

    @Override
    protected void onFailedAppCall(String appCallId, String action, Bundle extras) {
        LogUtil.d(String.format("Photo uploaded by call " + appCallId + " failed."));
    }
}
