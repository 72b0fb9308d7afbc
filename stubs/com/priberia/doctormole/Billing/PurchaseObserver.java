// Stand-in for the app store's older billing service: the callbacks an observer of it receives.
// Nothing registers an observer, so none of them is ever called.
package com.priberia.doctormole.Billing;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {

    /**
     * Drops both arguments; the real observer keeps them for posting callbacks.
     */
    public PurchaseObserver(Activity activity, Handler handler) {
    }

    public abstract void onBillingSupported(boolean supported, String type);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);
}
