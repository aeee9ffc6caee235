/*
 * Robolectric tests that launch HorqueActivity from the manifest's launcher intent and check its
 * outward effects by reading log entries. Calls into the GuoPan API are logged under "GPApi", and
 * messages to the engine are logged under "NativeBindings". Messages are posted through
 * PostMessage and run by idling the main looper. Static answers in GPApiFactory steer the purchase
 * and exit outcomes and are reset after each test. The tests cover the privacy dialog,
 * permissions, delayed and posted messages, the back key, the play-time limit and which bundles
 * the handler accepts.
 */
package com.privera.android.horque;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.flamingo.sdk.access.GPApiFactory;
import com.umeng.commonsdk.UMConfigure;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HorqueActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private HorqueActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Makes each test exercise the activity the manifest really launches.
        assertEquals(HorqueActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start and resume, so the agreement dialog and the permission
        // request already exist when this returns.
        return Robolectric.buildActivity(HorqueActivity.class, launcher).setup().get();
    }

    /** What a stand-in logged under the tag. */
    static List<String> logged(String tag) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    @Test
    public void startsFullscreenAndLogsIntoGuoPan() {
        HorqueActivity activity = launch();
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        List<String> gp = logged("GPApi");
        // The GuoPan calls arrive in a fixed order, init first and then login; the login token
        // holds a random UUID, so only its shape is matched.
        assertEquals("initSdk YOUR_GP_APP_ID YOUR_GP_APP_KEY -> 0", gp.get(0));
        assertTrue(gp.get(1), gp.get(1).matches("login guest-\\S+ -> 0"));

        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS};
        // All three permissions go out in one request in this order; granting only
        // READ_PHONE_STATE then shows that HasPermission answers for each permission separately.
        assertArrayEquals(asked, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(activity.HasPermission(Manifest.permission.READ_PHONE_STATE));
        assertFalse(activity.HasPermission(Manifest.permission.GET_ACCOUNTS));
    }

    @Test
    public void agreeingInitialisesUmengOnce() {
        // isInit is static, so it is cleared first to keep an earlier test from leaving it true.
        UMConfigure.isInit = false;
        launch();
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(agreement).isCancelable());
        agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UMConfigure.isInit);

        launch();
        // The second launch finds the stored agreement and shows no new dialog, so the count stays
        // at the first one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void refusingClosesTheGame() {
        HorqueActivity activity = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void postedMessageReachesTheSkuLayerAfterItsDelay() {
        HorqueActivity activity = launch();
        activity.PostMessage("COMMERCE_CHECK_AVAILABLE", 500);
        // At 499 ms the 500 ms delay has not elapsed and nothing has reached the engine; one more
        // millisecond delivers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(0, logged("NativeBindings").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("COMMERCE_CHECK_AVAILABLE_COMPLETED [true]", logged("NativeBindings").get(0));
    }

    /** The engine posts msg to the activity and its main looper runs it. */
    private static void post(HorqueActivity activity, String msg, Object... args) {
        activity.PostMessage(msg, 0, args);
        // A zero delay still queues the message on the looper, so idle() is needed before anything
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void resetGuoPanAnswers() {
        // These statics outlive a test, so they go back to their default of 1 to keep later tests
        // independent.
        GPApiFactory.sPayResult = 1;
        GPApiFactory.sExitResult = 1;
    }

    /** Buys with the GuoPan stand-in answering payResult; returns what the engine was sent for it, the UUID result first. */
    private static List<String> buy(HorqueActivity activity, int payResult) {
        GPApiFactory.sPayResult = payResult;
        // Counts the existing lines so that only this purchase's lines are returned.
        int before = logged("NativeBindings").size();
        post(activity, "COMMERCE_PURCHASE", "gem_6", "6", "6 gems");
        List<String> engine = logged("NativeBindings");
        return engine.subList(before, engine.size());
    }

    @Test
    public void purchaseReportsEachPayResult() {
        HorqueActivity activity = launch();
        List<String> engine = buy(activity, 1);
        // The first line is "result <uuid>"; stripping the prefix gives the UUID, which must
        // reappear in the purchase outcome.
        String uuid = engine.get(0).substring("result ".length());
        assertEquals("COMMERCE_PURCHASE_CANCELED [" + uuid + ", true, false]", engine.get(1));
        assertEquals("ANALYTIC_EVENT [iab_error, type, billing_purchasing_error]", engine.get(2));

        engine = buy(activity, 0);
        uuid = engine.get(0).substring("result ".length());
        List<String> gp = logged("GPApi");
        String bought = gp.get(gp.size() - 1);
        // With "buy gem_6 6.0 <serial> -> 0", splitting on spaces puts the serial at index 3; the
        // price "6" shows as the float 6.0, and the same serial is the order id reported as
        // completed.
        String orderId = bought.split(" ")[3];
        assertEquals("buy gem_6 6.0 " + orderId + " -> 0", bought);
        assertEquals("COMMERCE_PURCHASE_COMPLETED [gem_6, " + uuid + ", " + orderId + "]", engine.get(1));

        engine = buy(activity, 4);
        uuid = engine.get(0).substring("result ".length());
        // Code 4 cancels with both flags false and a purchasing_cancelled event, whereas code 1
        // sends true for the first flag and billing_purchasing_error.
        assertEquals("COMMERCE_PURCHASE_CANCELED [" + uuid + ", false, false]", engine.get(1));
        assertEquals("ANALYTIC_EVENT [iab_error, type, purchasing_cancelled, response, ]", engine.get(2));
    }

    @Test
    public void backEmptiesAndHidesTheShownContainer() {
        HorqueActivity activity = launch();
        // The content view's first child is the FrameLayout that onCreate passed to
        // setContentView.
        ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.INVISIBLE, container.getVisibility());
        post(activity, "SHOW_KUAISHOUADS_CONTENT");
        assertEquals(View.VISIBLE, container.getVisibility());
        container.addView(new View(activity));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While the container is shown, back is consumed: it hides the container and removes the
        // child added above.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // With the container already hidden, a second back sends UNITYADS_AD_ERROR, and that is
        // the only engine message in this test.
        assertEquals(List.of("UNITYADS_AD_ERROR []"), logged("NativeBindings"));
    }

    @Test
    public void exitDialogClosedGoesOn() {
        HorqueActivity activity = launch();
        // With exit answering 7 instead of the default 1, the activity must keep running.
        GPApiFactory.sExitResult = 7;
        post(activity, "SHOWEXITDIALOG");
        assertTrue(logged("GPApi").contains("exit -> 7"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void gameTagUploadsThePlayerOnceAndEnforcesTheLimit() {
        HorqueActivity activity = launch();
        post(activity, "SHOW_GAME_TAG", "Loading");
        post(activity, "SHOW_GAME_TAG", "FrontEnd_start");
        post(activity, "SHOW_GAME_TAG", "OverlayStack_pop");
        // The team ID is one random UUID per class load, so the expected line is built from it;
        // the server id is "1".
        String upload = "uploadPlayerInfo " + NativeBindings.GetCurrentTeamID() + " 1 -> 0";
        List<String> gp = logged("GPApi");
        assertEquals(upload, gp.get(2));
        assertEquals(3, gp.size());
        // The upload is the third GuoPan call and happens only once across the three tags, and
        // only the agreement dialog has been shown so far.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Moves the clock on by exactly the hour that getExitApp compares with >=, so the next tag
        // triggers the limit dialog.
        SystemClock.sleep(Duration.ofHours(1).toMillis());
        post(activity, "SHOW_GAME_TAG", "OverlayStack_pop");
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(limit).getTitle());
        assertFalse(shadowOf(limit).isCancelable());
        limit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the limit dialog's positive button kills this process rather than just
        // finishing the activity.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static Bundle what(String msg) {
        Bundle b = new Bundle();
        b.putString("what", msg);
        return b;
    }

    @Test
    public void answersTheMessagesItHandles() {
        HorqueSKUActivity.SKUMessageHandler handler = launch().mHandler;
        assertTrue(handler.SKUProcessBundle(what("VERIFY_GOOGLE_IABHELPER")));
        assertTrue(handler.SKUProcessBundle(what("COMMERCE_PRODUCT_INFO_REQUEST")));
        assertFalse(handler.SKUProcessBundle(what("GET_CROSS_CLIENT_TOKEN")));
        assertFalse(handler.SKUProcessBundle(what("NO_SUCH_MESSAGE")));
        // Known "what" values are accepted; an unhandled name, an unknown name and a bundle with
        // no "what" key are all refused.
        assertFalse(handler.SKUProcessBundle(new Bundle()));
    }
}
