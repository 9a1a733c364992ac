/* Stand-in for Google Play services' GoogleSignIn (stubs/). Keeps, process-wide, the last signed-in
 * account. The sign-in screen is an Intent of action ACTION_SIGN_IN, started for a result; the
 * result Intent's extras make the account:
 *   "id" (user id; required), "email" (account name), "server_auth_code", "id_token",
 *   or "status_code" (int, not 0) with "status_message" for a failure.
 * A null Intent, or one without "id", is a cancel: status 12501. The id token is kept only when
 * the options of the last sign-in Intent handed out asked for one. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    static final int STATUS_SIGN_IN_REQUIRED = 4;
    static final int STATUS_SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount lastAccount = null;
    private static GoogleSignInOptions pendingOptions = null;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInResult result = resultFromIntent(data);
        if (result.isSuccess()) {
            return Task.forResult(result.getSignInAccount());
        }
        return Task.forException(new ApiException(result.getStatus()));
    }

    /** The sign-in screen's Intent; its extras say what the options asked for. */
    static Intent signInIntent(GoogleSignInOptions options) {
        pendingOptions = options;
        Intent intent = new Intent(ACTION_SIGN_IN);
        if (options != null) {
            intent.putExtra("server_client_id", options.serverClientId);
            intent.putExtra("request_id_token", options.idTokenRequested);
            intent.putExtra("request_server_auth_code", options.serverAuthCodeRequested);
            intent.putExtra("request_email", options.emailRequested);
        }
        return intent;
    }

    /** Parses the sign-in screen's result Intent; a success becomes the last signed-in account. */
    static GoogleSignInResult resultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(new Status(STATUS_SIGN_IN_CANCELLED, "Sign in cancelled"), null);
        }
        int statusCode = data.getIntExtra("status_code", 0);
        if (statusCode != 0) {
            return new GoogleSignInResult(new Status(statusCode, data.getStringExtra("status_message")), null);
        }
        String id = data.getStringExtra("id");
        if (id == null || id.length() == 0) {
            return new GoogleSignInResult(new Status(STATUS_SIGN_IN_CANCELLED, "Sign in cancelled"), null);
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra("email"),
                data.getStringExtra("server_auth_code"), data.getStringExtra("id_token"));
        lastAccount = account.forOptions(pendingOptions);
        return new GoogleSignInResult(new Status(0, "Success"), lastAccount);
    }

    static void clearLastAccount() {
        lastAccount = null;
    }
}
