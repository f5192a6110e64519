// Stand-in for the old WeChat SDK's SendMessageToWX.Req under its shrunk name g: a is transaction, b is message, c_4 is scene.
package com.tencent.mm.sdk.openapi;

public class g {
    public String a;
    public WXMediaMessage b;
    public int c_4;
}
