/* Stand-in for Google Play services' Api (stubs/): names an API that a GoogleApiClient is built
 * with, and says whether connecting to it needs a signed-in Google account. */
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;
    private final boolean signInRequired;

    public Api(String name, boolean signInRequired) {
        this.name = name;
        this.signInRequired = signInRequired;
    }

    @Override
    public String toString() {
        return name;
    }

    public boolean isSignInRequired() {
        return signInRequired;
    }
}
