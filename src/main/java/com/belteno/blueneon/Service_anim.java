package com.belteno.blueneon;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

/**
 * Started by the rate button in run and by the tap on NotifyService's notification. It opens this
 * app's own store page, then stops itself.
 */
public class Service_anim extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
		rate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		run.safeStartActivity(this, rate);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
