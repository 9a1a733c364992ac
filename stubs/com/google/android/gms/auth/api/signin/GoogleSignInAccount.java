/* Stand-in for Google Play services' GoogleSignInAccount (stubs/): the signed-in user, made from the
 * extras of the sign-in screen's result Intent (see GoogleSignIn). */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {

    private static final String ACCOUNT_TYPE = "com.google";

    private final String id;
    private final String email;
    private final String serverAuthCode;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String serverAuthCode, String idToken) {
        this.id = id;
        this.email = email;
        this.serverAuthCode = serverAuthCode;
        this.idToken = idToken;
    }

    /** The same account as handed out under the given options: no id token unless they asked. */
    GoogleSignInAccount forOptions(GoogleSignInOptions options) {
        if (options != null && options.idTokenRequested) {
            return this;
        }
        return new GoogleSignInAccount(id, email, serverAuthCode, null);
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    /** The Android account; its name is the e-mail address. Null when the result gave none. */
    public Account getAccount() {
        if (email == null || email.length() == 0) {
            return null;
        }
        return new Account(email, ACCOUNT_TYPE);
    }
}
