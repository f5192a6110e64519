// Stand-in for the Facebook SDK's LoginManager under its shrunk name f: b() is getInstance(), a() is logOut().
package com.facebook.login;

import com.facebook.AccessToken;

public final class f {
    private static final f INSTANCE = new f();

    public static f b() {
        return INSTANCE;
    }

    public void a() {
        AccessToken.setCurrentAccessToken(null);
    }
}
