// Stand-in for the old WeChat SDK (WXAPIFactory): an API object that finds WeChat not installed and sends nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            // This always reports WeChat missing, whereas the SDK checks the device.
            public boolean isWXAppInstalled() {
                return false;
            }

            public boolean sendReq(SendMessageToWX.Req req) {
                return false;
            }
        };
    }
}
