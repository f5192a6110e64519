package com.loopj.android.http;

import android.os.Message;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * loopj 1.4.4 hands each reply to its callback through a weak reference, so a garbage collection between
 * the reply and the main looper's turn drops the callback. A device's looper runs at once and this is
 * rare; tests idle the looper in steps, so this shadow (registered in robolectric.properties) holds the
 * callback strongly while its messages wait.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
public class StrongResponder {
    /**
     * Held strongly for as long as this responder lives, so a collection cannot drop the callback
     * while its messages wait.
     */
    private AsyncHttpResponseHandler responder;

    @Implementation
    protected void __constructor__(AsyncHttpResponseHandler service) {
        responder = service;
    }

    @Implementation
    public void handleMessage(Message msg) {
        // Each message goes straight to the handler kept at construction.
        responder.handleMessage(msg);
    }
}
