// Stand-in for Google Play services auth (GoogleAuthUtil): a token made on the spot for the signed-in stand-in account.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        if (accountName == null || !accountName.equals(GoogleApiClient.signedInAccount)) {
            throw new GoogleAuthException();
        }
        return "token-" + System.currentTimeMillis();
    }
}
