/* Stand-in for the GuoPan SDK (sign-in and billing service), see README. */
package com.flamingo.sdk.access;

public class GPPayResult {
    public int mErrCode;

    GPPayResult(int code) {
        mErrCode = code;
    }
}
