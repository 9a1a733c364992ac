/* Stand-in for the Facebook SDK's FacebookBroadcastReceiver (stubs/): turns an app-call result
   broadcast into onSuccessfulAppCall or, when it carries an error, onFailedAppCall. The broadcast
   names the call in "com.facebook.platform.protocol.CALL_ID" and its action in
   "com.facebook.platform.protocol.PROTOCOL_ACTION"; an "com.facebook.platform.status.ERROR" extra
   means the call failed. A broadcast without a call id or action is ignored. */
package com.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FacebookBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTRA_CALL_ID = "com.facebook.platform.protocol.CALL_ID";
    private static final String EXTRA_ACTION = "com.facebook.platform.protocol.PROTOCOL_ACTION";
    private static final String EXTRA_ERROR = "com.facebook.platform.status.ERROR";

    @Override
    public void onReceive(Context context, Intent intent) {
        String appCallId = intent.getStringExtra(EXTRA_CALL_ID);
        String action = intent.getStringExtra(EXTRA_ACTION);
        if (appCallId == null || action == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (intent.hasExtra(EXTRA_ERROR)) {
            onFailedAppCall(appCallId, action, extras);
        } else {
            onSuccessfulAppCall(appCallId, action, extras);
        }
    }

    protected void onSuccessfulAppCall(String appCallId, String action, Bundle extras) {
    }

    protected void onFailedAppCall(String appCallId, String action, Bundle extras) {
    }
}
