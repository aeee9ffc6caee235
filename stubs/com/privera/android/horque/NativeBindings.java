/* Stand-in for the Horque engine's Java bridge, see README: the engine is not part of this
 * project, so what it would be sent is logged under the tag "NativeBindings". */
package com.privera.android.horque;

import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

public class NativeBindings {
    private static final String TAG = "NativeBindings";
    private static final String TEAM_ID = UUID.randomUUID().toString();

    public static String GetCurrentTeamID() {
        return TEAM_ID;
    }

    public static String GetUUID() {
        return UUID.randomUUID().toString();
    }

    public static String CreateOrderID() {
        return UUID.randomUUID().toString();
    }

    public static void PostNativeResult(String result) {
        Log.i(TAG, "result " + result);
    }

    public static void SendNativeMessage(String msg, Object... args) {
        Log.i(TAG, msg + " " + Arrays.toString(args));
    }
}
