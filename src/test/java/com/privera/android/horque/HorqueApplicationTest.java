/*
 * Robolectric tests of the application class that the manifest starts. They check that
 * HorqueApplication.INSTANCE is set, how Umeng meta-data is read, and how a process name is looked
 * up by pid. They also check that Umeng starts only in the main process, either after agreement or
 * from a stored agreement at onCreate, and that the one-hour play limit is enforced.
 */
package com.privera.android.horque;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.os.SystemClock;

import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HorqueApplicationTest {

    private final HorqueApplication app = (HorqueApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startsFromTheManifest() {
        assertSame(app, HorqueApplication.INSTANCE);
    }

    @Test
    public void readsTheManifestsUmengMetaData() {
        assertEquals("YOUR_UMENG_APPKEY", HorqueApplication.getUMENG_APPKEY(app));
        assertEquals("youguopan", HorqueApplication.getUMENG_CHANNEL(app));
        // Removes UMENG_CHANNEL from the live package info, so the getter must fall back to an
        // empty string rather than fail.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("UMENG_CHANNEL");
        assertEquals("", HorqueApplication.getUMENG_CHANNEL(app));
    }

    @Test
    public void getProcessNameFindsThePid() {
        assertEquals(app.getPackageName(), HorqueApplication.getProcessName(app, Process.myPid()));
        // A pid with no running process yields null.
        assertNull(HorqueApplication.getProcessName(app, Process.myPid() + 1));
    }

    @Test
    public void afterAgreeProInitialisesUmengInTheMainProcessOnly() {
        UMConfigure.isInit = false;
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.pid = Process.myPid();
        // A process whose name differs from the package name, such as the ":push" one, must not
        // initialise Umeng.
        other.processName = app.getPackageName() + ":push";
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(other));
        app.afterAgreePro();
        // Renaming the same process entry to the package name is the only change, and it is enough
        // to let the second call initialise Umeng.
        assertFalse(UMConfigure.isInit);

        other.processName = app.getPackageName();
        app.afterAgreePro();
        assertTrue(UMConfigure.isInit);
    }

    @Test
    public void exitAppAfterAnHourOfPlay() {
        assertFalse(app.getExitApp());
        SystemClock.sleep(Duration.ofMinutes(59).toMillis());
        assertFalse(app.getExitApp());
        // 59 minutes stays under the limit; the extra minute reaches exactly 60 minutes, which the
        // >= comparison counts as expired.
        SystemClock.sleep(Duration.ofMinutes(1).toMillis());
        assertTrue(app.getExitApp());
    }

    @Test
    public void aStoredAgreementInitialisesUmengAtStart() {
        UMConfigure.isInit = false;
        app.getSharedPreferences(BaseApplication.AGREED_PRO, Context.MODE_PRIVATE).edit()
                .putBoolean(BaseApplication.AGREED_PRO, true).commit();
        // Calling onCreate again re-reads the committed flag; commit writes synchronously, so the
        // flag is already stored when onCreate runs.
        app.onCreate();
        assertTrue(UMConfigure.isInit);
    }
}
