// Stand-in for the app store's older billing service: it sends no request; BillingActivity only
// names its request types.
package com.priberia.doctormole.Billing;

/**
 * A plain class here; the real billing service is an Android Service.
 */
public class BillingService {
    public class RequestPurchase {
    }

    public class RestoreTransactions {
    }
}
