/* Stand-in for Google Play services' GoogleSignInOptions (stubs/): what a sign-in asks for. Only an
 * options object that asked for an id token lets a signed-in account carry one. */
package com.google.android.gms.auth.api.signin;

/**
 * Keeps only three request flags and one server client id, and a later requestIdToken or
 * requestServerAuthCode simply overwrites that id, where the real Builder rejects two different
 * server client ids.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false, false, null);

    final boolean idTokenRequested;
    final boolean serverAuthCodeRequested;
    final boolean emailRequested;
    final String serverClientId;

    private GoogleSignInOptions(boolean idTokenRequested, boolean serverAuthCodeRequested,
                                boolean emailRequested, String serverClientId) {
        this.idTokenRequested = idTokenRequested;
        this.serverAuthCodeRequested = serverAuthCodeRequested;
        this.emailRequested = emailRequested;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {

        private boolean idTokenRequested;
        private boolean serverAuthCodeRequested;
        private boolean emailRequested;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            idTokenRequested = options.idTokenRequested;
            serverAuthCodeRequested = options.serverAuthCodeRequested;
            emailRequested = options.emailRequested;
            serverClientId = options.serverClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenRequested = true;
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            serverAuthCodeRequested = true;
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            emailRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenRequested, serverAuthCodeRequested, emailRequested, serverClientId);
        }
    }
}
