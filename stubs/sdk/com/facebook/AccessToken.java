// Stand-in for the Facebook SDK (AccessToken, with its shrunk getters j/f/b/h): none until a login the user starts makes one.
package com.facebook;

import java.util.Date;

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

    public static AccessToken j() {
        return current;
    }

    /**
     * Kept only in memory, unlike the SDK's cached token.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String f() {
        return token;
    }

    public Date b() {
        return expires;
    }

    public boolean h() {
        return new Date().after(expires);
    }
}
