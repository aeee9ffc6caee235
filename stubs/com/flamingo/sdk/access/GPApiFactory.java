/* Stand-in for the GuoPan SDK (sign-in and billing service), see README. Nothing is sent anywhere:
 * each call is answered at once, as the SDK's codes say, and logged under the tag "GPApi". */
package com.flamingo.sdk.access;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public class GPApiFactory {
    /** What buy answers: unpaid (1, a failure) unless a test sets another code. */
    public static int sPayResult = 1;
    /** What exit answers: 1, leave the game, unless a test sets another code. */
    public static int sExitResult = 1;

    public static void getGPApiForMarshmellow(Activity activity, Callback<IGPApi> callback) {
        callback.onCallBack(new Api());
    }

    private static class Api implements IGPApi {
        private String mToken = "";

        private static int answer(String call, int code) {
            Log.i("GPApi", call + " -> " + code);
            return code;
        }

        @Override
        public void initSdk(Activity activity, String appId, String appKey, IGPSDKInitObsv obsv) {
            boolean configured = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
            obsv.onInitFinish(new GPSDKInitResult(answer("initSdk " + appId + " " + appKey, configured ? 0 : 2)));
        }

        @Override
        public void login(Context context, IGPUserObsv obsv) {
            mToken = "guest-" + UUID.randomUUID();
            obsv.onFinish(new GPUserResult(answer("login " + mToken, 0)));
        }

        @Override
        public String getLoginToken() {
            return mToken;
        }

        @Override
        public void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv obsv) {
            String call = "uploadPlayerInfo " + info.mPlayerId + " " + info.mServerId;
            obsv.onUploadFinish(new GPUploadPlayerInfoResult(answer(call, TextUtils.isEmpty(info.mPlayerId) ? 1 : 0)));
        }

        @Override
        public void buy(GPSDKGamePayment payment, IGPPayObsv obsv) {
            String call = "buy " + payment.mItemId + " " + payment.mItemPrice + " " + payment.mSerialNumber;
            obsv.onPayFinish(new GPPayResult(answer(call, sPayResult)));
        }

        @Override
        public void exit(IGPExitObsv obsv) {
            obsv.onExitFinish(new GPExitResult(answer("exit", sExitResult)));
        }
    }
}
