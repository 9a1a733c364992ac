/* Stand-in for Google Play services' GoogleApiClient (stubs/): keeps the APIs, scopes and listeners
 * it was built with. connect() succeeds at once, unless an API that needs a signed-in Google account
 * was added and no account is signed in (no last signed-in account kept by GoogleSignIn): then each
 * OnConnectionFailedListener gets SIGN_IN_REQUIRED with the sign-in screen Intent as resolution.
 * enableAutoManage ties the client to a FragmentActivity: it connects when built, and
 * stopAutoManage unties it (disconnects and drops its failure listener). */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers every connection outcome synchronously inside connect(), on the calling thread, where
 * the real client connects in the background and calls back later; an auto-managed client connects
 * just once, at build time, instead of following the activity's start and stop.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final Map<Api<?>, Object> apis;
    private final List<Scope> scopes;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private FragmentActivity autoManageActivity;
    private OnConnectionFailedListener autoManageListener;
    private boolean connected = false;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = new LinkedHashMap<Api<?>, Object>(builder.apis);
        scopes = new ArrayList<Scope>(builder.scopes);
        connectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.connectionCallbacks);
        failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
        autoManageActivity = builder.autoManageActivity;
        autoManageListener = builder.autoManageListener;
        if (autoManageListener != null) {
            failedListeners.add(autoManageListener);
        }
    }

    public void connect() {
        if (connected) {
            return;
        }
        if (needsSignIn() && GoogleSignIn.getLastSignedInAccount(context) == null) {
            Intent signIn = Auth.GoogleSignInApi.getSignInIntent(this);
            ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn,
                    "Sign in required");
            for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
                listener.onConnectionFailed(result);
            }
            return;
        }
        connected = true;
        for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(connectionCallbacks)) {
            callbacks.onConnected(null);
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void stopAutoManage(FragmentActivity activity) {
        if (activity != null && activity == autoManageActivity) {
            disconnect();
            failedListeners.remove(autoManageListener);
            autoManageActivity = null;
            autoManageListener = null;
        }
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.remove(listener);
    }

    /** Used by the stand-in itself: the context the client was built with. */
    public Context getContext() {
        return context;
    }

    /** Used by the stand-in itself: the options given with an API, or null. */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) apis.get(api);
    }

    private boolean needsSignIn() {
        for (Api<?> api : apis.keySet()) {
            if (api.isSignInRequired()) {
                return true;
            }
        }
        return false;
    }

    public static final class Builder {

        private final Context context;
        private final Map<Api<?>, Object> apis = new LinkedHashMap<Api<?>, Object>();
        private final List<Scope> scopes = new ArrayList<Scope>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
        private FragmentActivity autoManageActivity;
        private OnConnectionFailedListener autoManageListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManageActivity = activity;
            autoManageListener = listener;
            return this;
        }

        public Builder addApi(Api<?> api) {
            apis.put(api, null);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * Accepts a builder with no API added, where the real build() throws
         * IllegalArgumentException.
         */
        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(this);
            if (client.autoManageActivity != null) {
                client.connect();
            }
            return client;
        }
    }
}
