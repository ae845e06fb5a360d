/*
 * Drives the reminder flow of run.checkDoNotif under Robolectric. Each test writes backdated dates
 * into the default shared preferences, calls checkDoNotif or sends a time broadcast, and then
 * reads back the done dates, the scheduled alarm, the started service or the posted notification.
 * A key that a test leaves unset means that step has not happened yet. The last two tests check
 * the day and minute arithmetic that decides when a reminder is due.
 */
package com.belteno.blueneon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * Formats the moment this many minutes before now with run's own format, so run can parse it
	 * back; ago(TimeUnit.DAYS.toMinutes(4)), 5760 minutes, is four days back.
	 */
	private static String ago(long minutes) {
		return run.DATE_FORMAT.format(new Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutes)));
	}

	/**
	 * Returns null when no alarm was set, which is how a skipped reminder shows.
	 */
	private PendingIntent nextAlarm() {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		return alarm == null ? null : alarm.operation;
	}

	private String nextStartedService() {
		return shadowOf(app).getNextStartedService().getComponent().getClassName();
	}

	@Test
	public void observerStoresTheFirstRunDateAndChecksOnEachTick() throws Exception {
		// Fresh preferences hold no FIRST_RUN_DATE, so the check starts DayChangeObserver.
		run.checkDoNotif(app, false);
		Intent observe = shadowOf(app).getNextStartedService();
		assertEquals(DayChangeObserver.class.getName(), observe.getComponent().getClassName());

		// create() registers the time receiver, and startCommand(0, 1) stores the first-run date,
		// which must be within 5 s of now.
		ServiceController<DayChangeObserver> observer = Robolectric.buildService(DayChangeObserver.class, observe).create().startCommand(0, 1);
		Date firstRun = run.DATE_FORMAT.parse(prefs.getString(run.FIRST_RUN_DATE, null));
		assertTrue(Math.abs(System.currentTimeMillis() - firstRun.getTime()) < 5000);

		// A first run two minutes back makes the first reminder due, and idling the main looper
		// delivers the tick to the receiver that records it.
		prefs.edit().putString(run.FIRST_RUN_DATE, ago(2)).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(prefs.getString(run.FIRST_NOTIF_DONE_DATE, null));

		// With both later reminders marked done, the next time broadcast makes the receiver stop
		// the service.
		prefs.edit().putString(run.SECOND_NOTIF_DONE_DATE, ago(0)).putString(run.THIRD_NOTIF_DONE_DATE, ago(0)).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(observer.get()).isStoppedBySelf());
	}

	@Test
	public void firstReminderAfterTheMinutesPostsANotificationThatOpensTheStore() throws Exception {
		prefs.edit().putString(run.FIRST_RUN_DATE, ago(2)).commit();
		run.checkDoNotif(app, false);
		assertNotNull(prefs.getString(run.FIRST_NOTIF_DONE_DATE, null));

		// Firing the alarm's PendingIntent posts notification 0, and its tap intent must start
		// Service_anim.
		nextAlarm().send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(0);
		assertEquals(app.getString(R.string.notRateTitle), shadowOf(notification).getContentTitle().toString());

		notification.contentIntent.send();
		assertEquals(Service_anim.class.getName(), nextStartedService());
	}

	@Test
	public void secondAndThirdRemindersComeAfterTheirDays() {
		// Four days in, with the first reminder done, the second is due and its alarm carries type
		// 2.
		prefs.edit().putString(run.FIRST_RUN_DATE, ago(TimeUnit.DAYS.toMinutes(4))).putString(run.FIRST_NOTIF_DONE_DATE, ago(0)).commit();
		run.checkDoNotif(app, false);
		assertNotNull(prefs.getString(run.SECOND_NOTIF_DONE_DATE, null));
		assertEquals(2, shadowOf(nextAlarm()).getSavedIntent().getIntExtra("type", 0));

		// Rescheduled, the third waits six days: at five nothing is due and the observer starts.
		prefs.edit().putString(run.FIRST_RUN_DATE, ago(TimeUnit.DAYS.toMinutes(5))).putBoolean(run.THIRD_NOTIF_RESCHEDULED, true).commit();
		run.checkDoNotif(app, true);
		assertNull(prefs.getString(run.THIRD_NOTIF_DONE_DATE, null));
		assertEquals(DayChangeObserver.class.getName(), nextStartedService());

		prefs.edit().putString(run.FIRST_RUN_DATE, ago(TimeUnit.DAYS.toMinutes(6))).commit();
		run.checkDoNotif(app, false);
		assertNotNull(prefs.getString(run.THIRD_NOTIF_DONE_DATE, null));
		assertEquals(3, shadowOf(nextAlarm()).getSavedIntent().getIntExtra("type", 0));
	}

	@Test
	public void secondReminderIsSkippedWithoutAConnection() {
		// With no active network the second reminder waits, leaving no done date and no alarm even
		// after four days.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		prefs.edit().putString(run.FIRST_RUN_DATE, ago(TimeUnit.DAYS.toMinutes(4))).putString(run.FIRST_NOTIF_DONE_DATE, ago(0)).commit();
		run.checkDoNotif(app, true);
		assertNull(prefs.getString(run.SECOND_NOTIF_DONE_DATE, null));
		assertNull(nextAlarm());
	}

	@Test
	public void unreadableFirstRunDateStartsTheObserver() {
		// A date that run.DATE_FORMAT cannot parse must still end in starting the observer.
		prefs.edit().putString(run.FIRST_RUN_DATE, "not a date").commit();
		run.checkDoNotif(app, false);
		assertEquals(DayChangeObserver.class.getName(), nextStartedService());
	}

	@Test
	public void daysBetweenCountsPartDaysAsWholeOnes() {
		// From 10:00, 9:00 the next day is 23 hours and counts as 1, 11:00 is 25 hours and counts
		// as 2, and the same instant is 0.
		Calendar start = new GregorianCalendar(2024, Calendar.MARCH, 1, 10, 0);
		assertEquals(1, run.daysBetween(start, new GregorianCalendar(2024, Calendar.MARCH, 2, 9, 0)));
		assertEquals(2, run.daysBetween(start, new GregorianCalendar(2024, Calendar.MARCH, 2, 11, 0)));
		assertEquals(0, run.daysBetween(start, start));
	}

	@Test
	public void minsBetweenKeepsOnlyTheMinutesWithinTheHour() {
		// 3700 s is 1 h 1 min 40 s, and only the 1 minute past the hour is returned.
		assertEquals(1, run.minsBetween(new Date(0), new Date(3700 * 1000L)));
	}
}
