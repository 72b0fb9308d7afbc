// Stand-in for the app store's in-app billing service: no store is reached here. Every purchase
// answers unpaid; only a test's own call to grantNextPurchase makes the next one succeed.
package com.revosft.doctormole.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private static boolean sGrantNextPurchase = false;

    /**
     * The context and key are ignored here; the real helper keeps them.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the next purchase flow succeeds. */
    public static void grantNextPurchase() {
        sGrantNextPurchase = true;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Reports success at once and synchronously; the real helper first binds to the billing
        // service.
        listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        if (sGrantNextPurchase) {
            sGrantNextPurchase = false;
            listener.onIabPurchaseFinished(new IabResult(true, "Purchase of " + sku + " successful."), new Purchase(extraData));
        } else {
            listener.onIabPurchaseFinished(new IabResult(false, "Billing service unavailable, " + sku + " not purchased."), null);
        }
    }

    /** No purchase screen is ever launched, so no activity result belongs to the helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
