/* Stand-in for the GuoPan SDK (sign-in and billing service), see README. */
package com.flamingo.sdk.access;

public class GPSDKInitResult {
    public int mInitErrCode;

    GPSDKInitResult(int code) {
        mInitErrCode = code;
    }
}
