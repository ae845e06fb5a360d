/*
 * Posts the app's rating notification when the alarm set by run.startNotifyService fires; tapping
 * it starts the Service_anim service and removes the notification.
 */
package com.belteno.blueneon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class NotifyService extends BroadcastReceiver { 

	@Override
	public void onReceive(Context context, Intent intent) {

		// The type extra that startNotifyService adds is not read, so every stage shows this same
		// title and text.
		String noti_second_half = context.getString(R.string.notRate_sec);
		String noti_title = context.getString(R.string.notRateTitle);

		Intent myIntent = new Intent(context, Service_anim.class);
		PendingIntent myPendingIntent = PendingIntent.getService(context, 0,
				myIntent, 0);
		Notification myNotification = new NotificationCompat.Builder(context)
				.setContentTitle(noti_title).setContentText(noti_second_half)
				.setSmallIcon(R.drawable.icon)
				.setContentIntent(myPendingIntent).setAutoCancel(true).build();

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// With the fixed id 0, a new post replaces any notification from this receiver that is
		// still shown instead of adding a second one.
		notificationManager.notify(0, myNotification);
	}
}
