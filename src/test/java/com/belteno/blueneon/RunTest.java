/*
 * Checks the buttons of run under Robolectric. Each test clicks one view by id and idles the main
 * looper so that posted work runs. It then reads the next started activity or service, or the
 * latest dialog. The polling test counts the timer threads that are still alive.
 */
package com.belteno.blueneon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the launcher activity run, as the app's host does, and drives its four buttons. */
@RunWith(RobolectricTestRunner.class)
public class RunTest {

	private ActivityController<run> controller;
	private run activity;

	@Before
	public void setUp() {
		// A first run just now leaves no reminder due, so the polling started by onResume stays
		// quiet.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(run.FIRST_RUN_DATE, run.DATE_FORMAT.format(new Date())).commit();
		// setup() takes the activity through create, start and resume, so the onResume polling is
		// already scheduled.
		controller = Robolectric.buildActivity(run.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() throws InterruptedException {
		controller.pause();
		// The poll that onResume scheduled runs once within 2 s. Waiting lets it find this test's
		// first-run date, with nothing due, rather than start a service in the next test.
		Thread.sleep(2500);
	}

	/**
	 * Returns null when the click started no activity, as the fallback tests expect.
	 */
	private Intent click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Marks the launcher as installed, but declares no activity for it.
	 */
	private void installLauncher() {
		PackageInfo launcher = new PackageInfo();
		launcher.packageName = "ginlemon.flowerpro";
		shadowOf(activity.getPackageManager()).installPackage(launcher);
	}

	@Test
	public void applyThemeWithLauncherInstalledSendsThePackage() {
		installLauncher();
		Intent intent = click(R.id.set_theme_go);
		assertEquals("ginlemon.smartlauncher.setGSLTHEME", intent.getAction());
		assertEquals("com.belteno.blueneon", intent.getStringExtra("package"));
	}

	@Test
	public void applyThemeFallsBackToTheDialogWhenTheLauncherTakesNoTheme() {
		installLauncher();
		// With activity checks on, starting an intent that nothing resolves throws, so run shows
		// its dialog instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(R.id.set_theme_go);
		assertEquals(activity.getString(R.string.checktext), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void applyThemeWithoutLauncherOffersItsDownload() {
		assertNull(click(R.id.set_theme_go));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.checktext), shadowOf(dialog).getMessage().toString());

		// The positive button opens the launcher's store listing, pinned to the store app's
		// package.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=ginlemon.flowerfree", intent.getDataString());
		assertEquals("com.android.vending", intent.getPackage());
	}

	@Test
	public void rateOpensThisAppsStorePage() {
		click(R.id.rateBtn);
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(Service_anim.class.getName(), started.getComponent().getClassName());

		// Runs the started intent through a real service, which must open the store page and then
		// stop itself.
		Service_anim service = Robolectric.buildService(Service_anim.class, started).create().startCommand(0, 1).get();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.belteno.blueneon", store.getDataString());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void moreOpensThePublisherSearch() {
		assertEquals("market://search?q=pub:ThemeStudio6", click(R.id.more).getDataString());
	}

	@Test
	public void moreWithoutAStoreAppKeepsTheScreen() {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With activity checks on, the search intent cannot resolve, so nothing starts.
		assertNull(click(R.id.more));
	}

	@Test
	public void pollingInTheForegroundKeepsOneTimerThreadAlive() throws InterruptedException {
		// Polls start 2 s and 6 s after onResume; by 5 s the first poll's thread has ended.
		Thread.sleep(5000);
		// java.util.Timer names its threads "Timer-" and a number by default, so this counts live
		// polling timers.
		int timers = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().startsWith("Timer-"))
				timers++;
		assertEquals(1, timers);
	}

	@Test
	public void wallpapersOpensThePicker() {
		assertEquals(wallpaper.class.getName(), click(R.id.bWallpapers).getComponent().getClassName());
	}
}
