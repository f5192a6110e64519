// Stand-in for Google+ sign-in (Account): the signed-in stand-in account's name once connected, else null.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Account {
    public String getAccountName(GoogleApiClient client) {
        return client.isConnected() ? GoogleApiClient.signedInAccount : null;
    }
}
