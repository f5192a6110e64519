// Stand-in for Google Play in-app billing, which can't be had here: every purchase answers unpaid.
// Only a test's own call to answerPaidForTests makes it answer paid; no start, setting or date does.
package com.android.vending.billing;

import android.app.Activity;

public final class PlayBilling {
    private static boolean paid;

    private PlayBilling() {
    }

    /** Buys the Google Play product from the screen; true only when it is paid. */
    public static boolean purchase(Activity activity, String productId) {
        return paid;
    }

    /** For tests only: whether the purchases that follow answer paid. */
    public static void answerPaidForTests(boolean answerPaid) {
        paid = answerPaid;
    }
}
