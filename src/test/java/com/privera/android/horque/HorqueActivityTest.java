package com.privera.android.horque;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HorqueActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private HorqueActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HorqueActivity.class.getName(), launcher.getComponent().getClassName());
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
        assertEquals("initSdk YOUR_GP_APP_ID YOUR_GP_APP_KEY -> 0", gp.get(0));
        assertTrue(gp.get(1), gp.get(1).matches("login guest-\\S+ -> 0"));

        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS};
        assertArrayEquals(asked, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(activity.HasPermission(Manifest.permission.READ_PHONE_STATE));
        assertFalse(activity.HasPermission(Manifest.permission.GET_ACCOUNTS));
    }

    @Test
    public void agreeingInitialisesUmengOnce() {
        UMConfigure.isInit = false;
        launch();
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(agreement).isCancelable());
        agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UMConfigure.isInit);

        launch();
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(0, logged("NativeBindings").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("COMMERCE_CHECK_AVAILABLE_COMPLETED [true]", logged("NativeBindings").get(0));
    }
}
