// Stand-in for the app store's in-app billing service: the outcome of a billing call.
package com.revosft.doctormole.util;

public class IabResult {
    private final boolean mSuccess;
    private final String mMessage;

    /**
     * Takes a success flag, not the real class's response code.
     */
    public IabResult(boolean success, String message) {
        mSuccess = success;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public boolean isFailure() {
        return !mSuccess;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }
}
