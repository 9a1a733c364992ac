/* Stand-in for Google Play services' ConnectionResult (stubs/): why a GoogleApiClient could not
 * connect, with the Intent of a screen that can resolve it (the sign-in screen for
 * SIGN_IN_REQUIRED), started for a result by startResolutionForResult. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {

    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;
    private final Intent resolution;
    private final String errorMessage;

    public ConnectionResult(int errorCode, Intent resolution, String errorMessage) {
        this.errorCode = errorCode;
        this.resolution = resolution;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution == null) {
            throw new IntentSender.SendIntentException("No resolution");
        }
        activity.startActivityForResult(resolution, requestCode);
    }
}
