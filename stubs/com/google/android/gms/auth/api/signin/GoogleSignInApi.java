/* Stand-in for Google Play services' GoogleSignInApi (stubs/), reached as Auth.GoogleSignInApi:
 * sign-in through a GoogleApiClient, using the GoogleSignInOptions the client was built with
 * (addApi(Auth.GOOGLE_SIGN_IN_API, options)). Results are ready at once. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public GoogleSignInApi() {
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return GoogleSignIn.signInIntent(client.getApiOptions(Auth.GOOGLE_SIGN_IN_API));
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return GoogleSignIn.resultFromIntent(data);
    }

    /** From the last signed-in account, or status 4 (sign-in required) when there is none. */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(client.getContext());
        GoogleSignInResult result;
        if (account != null) {
            account = account.forOptions(client.getApiOptions(Auth.GOOGLE_SIGN_IN_API));
            result = new GoogleSignInResult(new Status(0, "Success"), account);
        } else {
            result = new GoogleSignInResult(new Status(GoogleSignIn.STATUS_SIGN_IN_REQUIRED, "Sign in required"), null);
        }
        return new OptionalPendingResult<GoogleSignInResult>(result);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        GoogleSignIn.clearLastAccount();
        return new PendingResult<Status>(new Status(0, "Success"));
    }
}
