// Stand-in for the app store's in-app billing service: a completed purchase.
package com.revosft.doctormole.util;

public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;

    public Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "Purchase: " + mSku;
    }
}
