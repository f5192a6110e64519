// Stand-in for the old WeChat SDK (IWXAPI, shrunk: a() is isWXAppInstalled, a(req) is sendReq): WeChat is not installed here.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean a();

    boolean a(g req);
}
