// Stand-in for the Facebook SDK (LoginResult): the token of a finished login.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Unlike the SDK's, it carries no permission sets.
 */
public final class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
