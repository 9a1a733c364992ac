/* Stand-in for Google Play services' GoogleSignInClient (stubs/): hands out the sign-in screen
 * Intent for its options and signs out (forgets the last signed-in account). */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return GoogleSignIn.signInIntent(options);
    }

    public Task<Void> signOut() {
        GoogleSignIn.clearLastAccount();
        return Task.forResult(null);
    }
}
