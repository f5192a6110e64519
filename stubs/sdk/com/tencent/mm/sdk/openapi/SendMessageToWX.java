// Stand-in for the old WeChat SDK (SendMessageToWX.Req): the request that shares a message.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
    public static class Req {
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
