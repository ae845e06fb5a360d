package com.belteno.blueneon;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.Date;

/**
 * Started by run.checkDoNotif when nothing can be measured yet or nothing is due. It stores the
 * first-run date when there is none, then checks for a due notification on every time change until
 * the second and third notifications are both done.
 */
public class DayChangeObserver extends Service {

	private final BroadcastReceiver m_timeChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			run.checkDoNotif(context, false);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs.getString(run.SECOND_NOTIF_DONE_DATE, null) != null
					&& prefs.getString(run.THIRD_NOTIF_DONE_DATE, null) != null)
				stopSelf();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The same time actions that run listens for while it is in the foreground.
		registerReceiver(m_timeChangedReceiver, run.s_intentFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		synchronized (run.class) {
			if (prefs.getString(run.FIRST_RUN_DATE, null) == null)
				prefs.edit().putString(run.FIRST_RUN_DATE, run.DATE_FORMAT.format(new Date())).commit();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(m_timeChangedReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
