// Stand-in for the app store's in-app billing service: a completed purchase.
package com.revosft.doctormole.util;

public class Purchase {
    private final String mDeveloperPayload;

    /**
     * Keeps only the payload; the real Purchase parses purchase JSON.
     */
    public Purchase(String developerPayload) {
        mDeveloperPayload = developerPayload;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
