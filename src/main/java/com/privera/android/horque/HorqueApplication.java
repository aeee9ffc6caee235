/*
 * Loads four native libraries when the class is initialized, installs MultiDex in
 * attachBaseContext, and stores the running instance in INSTANCE for static access. Bugly crash
 * reporting starts in afterAgreePro, and only in the process whose name equals the package name;
 * getProcessName finds that name by matching the pid against the running processes. Two helpers
 * read the UMENG_APPKEY and UMENG_CHANNEL manifest meta-data and return an empty string when the
 * value is absent or cannot be read.
 */
package com.privera.android.horque;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.multidex.MultiDex;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

import java.util.List;

public class HorqueApplication extends BaseApplication
{
	public static final String UPDATE_STATUS_ACTION = "com.privera.android.horque.action.UPDATE_STATUS";
	/**
	 * Null until onCreate runs; HorqueSKUActivity reads it through this field to call getExitApp.
	 */
	public static HorqueApplication INSTANCE;
	static {
		// The static block runs once when the class is first initialized, so every library is
		// loaded before any instance code runs; a library that cannot be found throws
		// UnsatisfiedLinkError here.
		System.loadLibrary("ImSDK");
		System.loadLibrary("fmodex");
		System.loadLibrary("fmodevent");
		System.loadLibrary("horque");
	}

	public HorqueApplication()
	{

	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed here, before onCreate, so classes from secondary dex files can be loaded
		// during application startup.
		MultiDex.install(this);
	}



	@Override
	public void onCreate()
	{
		super.onCreate();
		INSTANCE = this;
		UMConfigure.setLogEnabled(false);
	}

	@Override
	public void afterAgreePro() {
		// Any process whose name differs from the package name, or whose name cannot be found
		// (null), returns before the base setup and crash reporting.
		String processName = getProcessName(this, Process.myPid());
		if (!getPackageName().equals(processName)) {
			return;
		}
		super.afterAgreePro();
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
	}

	/**
	 * Returns null when the system gives no process list or no entry has the given pid.
	 */
	public static String getProcessName(Context cxt, int pid) {
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}

	public static String getUMENG_APPKEY(Context context){
		// If the app has no meta-data bundle, getString throws a NullPointerException; the catch
		// turns that into the "" result as well.
		String UMENG_APPKEY = ""; //注意此处应该是""而不应该是null
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			String appkey = appInfo.metaData.getString("UMENG_APPKEY");
			if(appkey!=null&&!appkey.equals("")){
				UMENG_APPKEY = appkey;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return UMENG_APPKEY;
	}

	public static String getUMENG_CHANNEL(Context context){
		String UMENG_CHANNEL = ""; //注意此处应该是""而不应该是null
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			String channel = appInfo.metaData.getString("UMENG_CHANNEL");
			if(channel!=null&&!channel.equals("")){
				UMENG_CHANNEL = channel;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return UMENG_CHANNEL;
	}
}
