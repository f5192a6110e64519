// Stand-in for Google Play services (GoogleApiClient): connects at once, except that sign-in clients fail with "sign-in required" until the stand-in account is signed in.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.Set;

public class GoogleApiClient {
    public static String signedInAccount;

    private final Context context;
    private final boolean signIn;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        signIn = builder.signIn;
        callbacks = builder.callbacks;
        failedListener = builder.failedListener;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) {
                return;
            }
            connecting = false;
            if (signIn && signedInAccount == null) {
                if (failedListener != null) {
                    failedListener.onConnectionFailed(new ConnectionResult(this));
                }
            } else {
                connected = true;
                if (callbacks != null) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public interface ServerAuthCodeCallbacks {
        CheckResult onCheckServerAuthorization(String idToken, Set<Scope> scopeSet);

        boolean onUploadServerAuthCode(String idToken, String serverAuthCode);

        final class CheckResult {
            public static CheckResult newAuthRequiredResult(Set<Scope> requiredScopes) {
                return new CheckResult();
            }
        }
    }

    public static final class Builder {
        private final Context context;
        private boolean signIn;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        /**
         * The API is ignored, and build() accepts a builder with none, whereas the Play services
         * builder throws if no API was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addApi(Api api, Object options) {
            return this;
        }

        /**
         * Only marks that sign-in is wanted; the scope itself is dropped, unlike Play services,
         * which requests each scope added.
         */
        public Builder addScope(Scope scope) {
            signIn = true;
            return this;
        }

        /**
         * Both arguments are ignored, so the server auth code callbacks are never called here.
         */
        public Builder requestServerAuthCode(String serverClientId, ServerAuthCodeCallbacks callbacks) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
