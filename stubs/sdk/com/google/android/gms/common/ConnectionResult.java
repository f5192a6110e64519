// Stand-in for Google Play services (ConnectionResult): "sign-in required"; resolving it signs in the one stand-in account.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionResult {
    private final GoogleApiClient client;

    public ConnectionResult(GoogleApiClient client) {
        this.client = client;
    }

    public boolean hasResolution() {
        return true;
    }

    public int getErrorCode() {
        return 4;
    }

    /**
     * No activity result follows; it reconnects straight away.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        GoogleApiClient.signedInAccount = "demo@example.com";
        client.connect();
    }
}
