/* Stand-in for the GuoPan SDK (sign-in and billing service), see README. */
package com.flamingo.sdk.access;

public class GPExitResult {
    public int mResultCode;

    GPExitResult(int code) {
        mResultCode = code;
    }
}
