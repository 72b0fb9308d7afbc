// Stand-in for the app store's older billing service: the states and codes BillingActivity reads.
package com.priberia.doctormole.Billing;

public class Consts {
    /**
     * Only PURCHASED here; the real enum also has CANCELED and REFUNDED.
     */
    public enum PurchaseState { PURCHASED }

    public enum ResponseCode { RESULT_OK, RESULT_USER_CANCELED }
}
