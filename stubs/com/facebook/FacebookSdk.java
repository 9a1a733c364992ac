/* Stand-in for the Facebook SDK's FacebookSdk (stubs/): keeps the application context it is
   initialised with, for the other stand-in classes to use. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext = null;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** Null until sdkInitialize has run. */
    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }
}
