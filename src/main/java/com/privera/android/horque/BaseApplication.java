package com.privera.android.horque;

import android.app.Application;
import android.os.SystemClock;

import com.umeng.commonsdk.UMConfigure;

public class BaseApplication extends Application
{
	/** SharedPreferences file and key: the player agreed to the privacy terms. */
	public static final String AGREED_PRO = "agreed_pro";
	/** 防沉迷: play time allowed to an unverified player since the app started. */
	private static final long EXIT_APP_MILLIS = 60 * 60 * 1000;
	private long mStartTime;

	@Override
	public void onCreate()
	{
		super.onCreate();
		mStartTime = SystemClock.elapsedRealtime();
		if (getSharedPreferences(AGREED_PRO, MODE_PRIVATE).getBoolean(AGREED_PRO, false)) {
			afterAgreePro();
		}
	}

	public void afterAgreePro() {
		UMConfigure.init(this, HorqueApplication.getUMENG_APPKEY(this), HorqueApplication.getUMENG_CHANNEL(this),
				UMConfigure.DEVICE_TYPE_PHONE, "");
	}

	public boolean getExitApp() {
		return SystemClock.elapsedRealtime() - mStartTime >= EXIT_APP_MILLIS;
	}
}
