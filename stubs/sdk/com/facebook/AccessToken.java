// Stand-in for the Facebook SDK (AccessToken): none until a login the user starts makes one.
package com.facebook;

import java.util.Date;

/**
 * Expiry is fixed at sixty days from creation here, whereas the SDK takes it from the login
 * response.
 */
public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final Date expires = new Date(System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000);

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
