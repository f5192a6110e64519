// Stand-in for the Facebook SDK (CallbackManager): the stand-in login answers without an activity result, so there is nothing to route.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
