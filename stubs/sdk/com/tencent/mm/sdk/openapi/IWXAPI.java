// Stand-in for the old WeChat SDK (IWXAPI): WeChat is not installed here.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean sendReq(SendMessageToWX.Req req);
}
