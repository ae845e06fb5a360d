/*
 * Main screen activity whose four buttons apply a launcher theme, start Service_anim, open a store
 * search, or open the wallpaper chooser. It also runs a notification schedule kept in default
 * shared preferences: checkDoNotif compares stored date strings with the current time and, when a
 * stage is due, startNotifyService sets an immediate alarm that NotifyService turns into a
 * notification. The check runs from a Timer loop while the activity is in front, from the
 * time-change receiver registered in onCreate, and once on pause. The stages go in order first,
 * second, third, and each records its done date; the loop and the receiver stop once the second
 * and third dates exist.
 */
package com.belteno.blueneon;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class run extends Activity implements OnClickListener { 
	
	/**
	 * Preference keys for the schedule; checkDoNotif treats any non-null string under a done-date
	 * key as a finished stage.
	 */
	public static final String FIRST_RUN_DATE = "app.prefs.FIRST_RUN_DATE";
	public static final String SECOND_NOTIF_DONE_DATE = "app.prefs.notifs.SECOND_NOTIF_DONE_DATE";
	public static final String THIRD_NOTIF_RESCHEDULED = "app.prefs.notifs.THIRD_NOTIF.RESCHEDULED";
	public static final String THIRD_NOTIF_DONE_DATE = "app.prefs.notifs.THIRD_NOTIF_DONE_DATE";
	public static final String FIRST_NOTIF_DONE_DATE = "app.prefs.notifs.FIRST_NOTIF_DONE_DATE";
	/**
	 * The second stage is due at 3 counted days, for example first run Mon 10:00 and now Thu 11:00
	 * gives daysBetween 4, minus 1 is 3. The first stage needs 1 minute as reported by
	 * minsBetween.
	 */
	public static final int SECOND_NOTIF_DAYS_TO_WAIT = 3; 
	public static final int FIRST_NOTIF_MINUTES_TO_WAIT = 1; 
	/**
	 * Every stored date uses this pattern. The third-notification check compares two such strings
	 * for exact equality, down to the second. SimpleDateFormat is not thread-safe, so it is used
	 * only while holding the run.class lock, as checkDoNotif does.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
	/**
	 * When true, checkDoNotif measures every stage in minutes instead of days and skips the
	 * equality-based write of the third done date.
	 */
	public static final Boolean NOTIF_DEMO = false;
	/**
	 * The third stage needs this many counted days, plus THIRD_NOTIF_DAYS_TO_RESCHEDULE more when
	 * the THIRD_NOTIF_RESCHEDULED flag is set.
	 */
	public static final int THIRD_NOTIF_DAYS_TO_WAIT = 5;
	public static final int THIRD_NOTIF_DAYS_TO_RESCHEDULE = 1;
	
	public String capture = "1";
	public String release = "2";
	public String todo = "";
	/**
	 * Set in onResume and cleared in onPause; the Timer loop in check reads it from its own thread
	 * to decide whether to schedule another round.
	 */
	boolean forefront = false;

	
	static IntentFilter s_intentFilter;
	/**
	 * Holds the last dialog built by showDownloadDialog; each call replaces it with a new one.
	 */
	private CustomAlertDialog mDialog;

	static 
	{
		/*
		 * Sets up listener for change of date/time while app is in foreground,
		 * specifically for day changes.
		 */
		s_intentFilter = new IntentFilter();
		// ACTION_TIME_TICK arrives once a minute and reaches only receivers registered at run
		// time, as onCreate does with this filter.
		s_intentFilter.addAction(Intent.ACTION_TIME_TICK);
		s_intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		s_intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
	}
	
    /**
     * createPackageContext succeeds only for an installed package; a missing one raises
     * NameNotFoundException, which gives false.
     */
    public boolean isPackageInstalled(String packagename) {
    	boolean found;
    	try {
       		 createPackageContext(packagename, Context.CONTEXT_IGNORE_SECURITY);
       		 found = true;
    	} catch (NameNotFoundException e) {
    		 found = false;
    	}

    	return found;
   	}
    
    /**
     * True only when an active network exists and reports both available and connected; the null
     * test comes first so the later calls never run on null.
     */
    public boolean checkForInternetConnection() {
		final ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) { return true; }
		return false;
	}
    
	  public void onClick(View v) {
		  
		  switch (v.getId()){
		  
		  case R.id.set_theme_go:
	    	 // Either of the two launcher packages is enough; with neither installed the user gets
	    	 // the download dialog instead.
	    	 if (isPackageInstalled("ginlemon.flowerfree") || isPackageInstalled("ginlemon.flowerpro")){
	            	applyTheme();
	            } else {
	    			showDownloadDialog();        	
	            }
		  break;
		  
		  case R.id.rateBtn:
	             // Starts the same service that the notification opens when tapped.
	             startService(new Intent(this, Service_anim.class));	  
		  break;
		  
		  case R.id.more:
			  
	            Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse("market://search?q=pub:ThemeStudio6")); 
	            // Goes through safeStartActivity, so a device with no handler for the market
	            // scheme logs the error instead of crashing.
	            safeStartActivity(this, intent);
	            
		  break;
		  
		  case R.id.bWallpapers:
			  
			   startActivity(new Intent(this, wallpaper.class));
			  
		  break;
		  
		  }
	  }
	  
  	/**
  	 * Does nothing for a null context; a missing handler or a denied launch is printed and
  	 * dropped, so callers get no signal of failure.
  	 */
  	public static void safeStartActivity(Context context, Intent intent) {
		if (context != null) {
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace(); 
			} catch (SecurityException e) {
				e.printStackTrace(); 
			}
		}
	}

     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

         setContentView(R.layout.main);
         // Unregistered either by the receiver itself once both later stages are done or in
         // onDestroy, where the try absorbs a second unregister.
         registerReceiver(m_timeChangedReceiver, s_intentFilter);
         
         // Loaded once here and shared by all four buttons.
         Typeface type = Typeface.createFromAsset(getAssets(),
                 "Montserrat-Regular.ttf");
         
         Button button = findViewById(R.id.set_theme_go);
         button.setTypeface(type);
         button.setOnClickListener(this);
         
         
         button = findViewById(R.id.rateBtn);
         button.setTypeface(type);
         button.setOnClickListener(this);
         
         button = findViewById(R.id.bWallpapers);
         button.setTypeface(type);
         button.setOnClickListener(this);
         
         button = findViewById(R.id.more);
         button.setTypeface(type);
         button.setOnClickListener(this);
     

    
     }

	  /**
	   * Sends an implicit intent with the theme action and this app's package name for the
	   * launcher to load; if no activity answers that action, it falls back to the download
	   * dialog.
	   */
	  private void applyTheme(){
		  try {
		      startActivity(
		    		
		    		  new Intent()
			    		.setAction("ginlemon.smartlauncher.setGSLTHEME")
			    			.putExtra("package", getPackageName())
			    			
			      );
		  } catch (ActivityNotFoundException e) {
			  showDownloadDialog();
		  }
		  }
		   
		  private void showDownloadDialog(){
			  mDialog = new CustomAlertDialog(this);
			  mDialog.setTitle(R.string.checktitle);
		      mDialog.setMessage(this.getResources().getString(R.string.checktext));
			  mDialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getResources().getString(R.string.okbutton), new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int which) {
					  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ginlemon.flowerfree"));
					    // setPackage limits the intent to the store app; if that app is absent,
					    // startActivity throws and the catch below only prints it.
					    intent.setPackage("com.android.vending");
					    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					    
					    try {
					   	 startActivity(intent);
					   } catch (Exception e)

					   { 
					       e.printStackTrace();
					    }
				  }
			  });
			  mDialog.show();
		  }
	  
	  
		/**
		 * The subclass gives access to AlertDialog's protected Context constructor; onKeyDown
		 * passes every key straight to the parent.
		 */
		class CustomAlertDialog extends AlertDialog {
			public CustomAlertDialog(Context context) {
	    		super(context);
			}

			public boolean onKeyDown(int keyCode, KeyEvent event) {
				return super.onKeyDown(keyCode, event);
			}
		}
		
	  
	  	@Override
		protected void onDestroy() {
			super.onDestroy();
			try {
				unregisterReceiver(m_timeChangedReceiver);
			} catch (IllegalArgumentException e) {
				// already unregistered once all notifications were done
			}
		}
	  	
		/**
		 * Runs checkDoNotif without falling back to the observer, then reads the done dates after
		 * that call, so a stage completed on this same tick already counts toward unregistering.
		 */
		private final BroadcastReceiver m_timeChangedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(Intent.ACTION_TIME_TICK)
						|| action.equals(Intent.ACTION_TIME_CHANGED)
						|| action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
					Log.i(DayChangeObserver.class.getName(), "Time Changed!");
					checkDoNotif(context, false);
				}
				boolean secNotifDone = PreferenceManager.getDefaultSharedPreferences(context).getString(SECOND_NOTIF_DONE_DATE, null) != null;
				boolean thirdNotifDone = PreferenceManager.getDefaultSharedPreferences(context).getString(THIRD_NOTIF_DONE_DATE, null) != null;
				
				if (secNotifDone && thirdNotifDone)
					run.this.unregisterReceiver(m_timeChangedReceiver);
			}
		};

		@Override
		protected void onResume() {
			super.onResume();
			forefront = true;
			// Starts the polling loop; onPause clears forefront, which ends the loop at its next
			// round.
			check();
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			forefront = false;
			// One last check on leaving the screen, with observerOnFail true so that
			// DayChangeObserver is started when checkDoNotif reaches one of its fallback branches.
			checkDoNotif(getApplicationContext(), true);
		}
		
		/**
		 * While the activity is in the foreground, this repeats roughly every 4 s on a new Timer
		 * thread: a 2 s delay, the check, then a 2 s sleep. Each Timer is cancelled after its one
		 * run, so its thread ends. It stops once both later notifications are done or the activity
		 * is paused.
		 */
		private void check() {
			boolean secNotifDone = PreferenceManager.getDefaultSharedPreferences(run.this).getString(SECOND_NOTIF_DONE_DATE, null) != null;
			boolean thirdNotifDone = PreferenceManager.getDefaultSharedPreferences(run.this).getString(THIRD_NOTIF_DONE_DATE, null) != null;
			if (secNotifDone && thirdNotifDone)
				return;
			if (!forefront)
				return;
			// Each round calls check again from the Timer thread, so the preference reads and the
			// forefront test for the next round run off the main thread.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() { public void run() { 
				checkDoNotif(getApplicationContext(), true);
				try { TimeUnit.SECONDS.sleep(2); } 
				catch (InterruptedException e) {e.printStackTrace();}
				timer.cancel();
				check();} }, 2000);
		}

		/**
		 * Static counterpart of the instance method, callable from checkDoNotif without an
		 * activity; it asks the application context for the service.
		 */
		public static boolean checkForInternetConnection(Context c) {
			final ConnectivityManager conMgr = (ConnectivityManager) c.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

			if (conMgr.getActiveNetworkInfo() != null
					&& conMgr.getActiveNetworkInfo().isAvailable()
					&& conMgr.getActiveNetworkInfo().isConnected()) { return true; }
			return false;
		}

		/**
		 * Checks for internet connection before attempting to start notification service
		 * @param type: notification type; type 1 is started without the connection check
		 * @return true if intent started, false otherwise
		 */
		public static boolean startNotifyService(Context context, int type) {
			// Type 1 skips the network test, so the first stage never waits for connectivity;
			// types 2 and 3 return false while offline, their done dates stay unset, and the next
			// check tries again.
			boolean startIntent = type == 1 || checkForInternetConnection(context);
			if (startIntent) {
				Intent intent = new Intent(context, NotifyService.class);
				intent.putExtra("type", type);
				// The fixed request code with FLAG_UPDATE_CURRENT makes every call reuse one
				// PendingIntent and replace its type extra; the alarm time of now makes it fire at
				// once and wake the device if needed.
				PendingIntent sender = PendingIntent.getBroadcast(context, 192837, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
				AlarmManager am=(AlarmManager)context.getSystemService(Activity.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), sender);
				return true;
			} else {
				Log.i("TAG", "No internet connection. Skipping Notif " + type);
				return false;
			}
		}
		
		/**
		 * Counts one-day steps from startDate until reaching or passing endDate, so any part day
		 * rounds up: Mon 10:00 to Thu 11:00 gives 4, Mon 10:00 to Thu 09:00 gives 3, and a start
		 * at or after the end gives 0. The loop takes one pass per day of the span.
		 */
		public static long daysBetween(Calendar startDate, Calendar endDate) {
		    Calendar date = (Calendar) startDate.clone();
		    long daysBetween = 0;
		    while (date.before(endDate)) {
		        date.add(Calendar.DAY_OF_MONTH, 1);
		        daysBetween++;
		    }
		    return daysBetween;
		}
		
		/**
		 * Returns only the minutes part of the gap and drops whole hours: a 90-minute gap is 5400
		 * s, 5400 % 3600 = 1800, and 1800 / 60 = 30. A negative gap, such as -90 s, gives -1.
		 */
		public static long minsBetween(Date date1, Date date2) {
			TimeUnit timeUnit = TimeUnit.SECONDS;
			long diffInMilli = date2.getTime() - date1.getTime();
			long s = timeUnit.convert(diffInMilli, TimeUnit.MILLISECONDS);
			return ((s % 3600) / 60);
		}

		
		/**
		 * Synchronized on run.class so the Timer thread, the receiver and onPause never interleave
		 * their use of DATE_FORMAT or the read-then-write of the done dates.
		 */
		public static synchronized void checkDoNotif(Context ctx, boolean observerOnFail) {
			Calendar today = Calendar.getInstance();
			String todayString = DATE_FORMAT.format(today.getTime());
			String FIRST_RUN_DATE_STRING = PreferenceManager.getDefaultSharedPreferences(ctx).getString(FIRST_RUN_DATE, null);
			String FIRST_NOTIF_DONE_DATE_STRING = PreferenceManager.getDefaultSharedPreferences(ctx).getString(FIRST_NOTIF_DONE_DATE, null);
			String SECOND_NOTIF_DONE_DATE_STRING = PreferenceManager.getDefaultSharedPreferences(ctx).getString(SECOND_NOTIF_DONE_DATE, null);
			String THIRD_NOTIF_DONE_DATE_STRING = PreferenceManager.getDefaultSharedPreferences(ctx).getString(THIRD_NOTIF_DONE_DATE, null);
			boolean THIRD_NOTIF_RESCHEDULED_BOOL = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(THIRD_NOTIF_RESCHEDULED, false);
			
			
			// Without a first-run date nothing can be measured, so the only action is to start
			// DayChangeObserver.
			if (FIRST_RUN_DATE_STRING == null) {
				Log.i(run.class.getName(), "Started observing time");
				ctx.startService(new Intent(ctx, DayChangeObserver.class));
				return;
			}
			

			try {
				Date d = DATE_FORMAT.parse(FIRST_RUN_DATE_STRING);
				Calendar firstDay = Calendar.getInstance();
				firstDay.setTime(d);
				// Before the first notification the gap is in minutes; after it, the gap is
				// counted days since the first run minus one, as in the example at
				// SECOND_NOTIF_DAYS_TO_WAIT.
				long daysSinceFirstLaunch = !NOTIF_DEMO && FIRST_NOTIF_DONE_DATE_STRING != null ? daysBetween(firstDay, today) : minsBetween(firstDay.getTime(), today.getTime());
				if (!NOTIF_DEMO && FIRST_NOTIF_DONE_DATE_STRING != null)
					daysSinceFirstLaunch-=1;
				

				Log.v(run.class.getName(), "First Day: " + FIRST_RUN_DATE_STRING);
				Log.v(run.class.getName(), "Today: " + DATE_FORMAT.format(today.getTime()));
				Log.v(run.class.getName(), "Difference: " + daysSinceFirstLaunch);
				Log.v(run.class.getName(), "1st Notif done: " + FIRST_NOTIF_DONE_DATE_STRING);
				Log.v(run.class.getName(), "2nd Notif done: " + SECOND_NOTIF_DONE_DATE_STRING);
				Log.v(run.class.getName(), "3rd Notif done: " + THIRD_NOTIF_DONE_DATE_STRING);
				
				// Stages are tried strictly in order, and each branch writes only its own stage's
				// done-date key.
				if (FIRST_NOTIF_DONE_DATE_STRING == null) {
					// Due once minsBetween reports at least 1; for example, first run at 10:00:00
					// and now 10:01:30 gives 90 s, which is 1 minute.
					if (daysSinceFirstLaunch >= FIRST_NOTIF_MINUTES_TO_WAIT) {
						if (startNotifyService(ctx, 1)) {
							PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(FIRST_NOTIF_DONE_DATE, DATE_FORMAT.format(new Date())).commit();
						} else if (observerOnFail) {
							Log.i(run.class.getName(), "Started observing time");
							ctx.startService(new Intent(ctx, DayChangeObserver.class));
						}
					}
				} else if (SECOND_NOTIF_DONE_DATE_STRING != null) {
					if (THIRD_NOTIF_DONE_DATE_STRING == null) {
						// With the waits of 5 and 1, this stage is due at 5 counted days, or at 6
						// when THIRD_NOTIF_RESCHEDULED is true.
						if (daysSinceFirstLaunch >= THIRD_NOTIF_DAYS_TO_WAIT + (THIRD_NOTIF_RESCHEDULED_BOOL ? THIRD_NOTIF_DAYS_TO_RESCHEDULE : 0)) {
							boolean timeForThirdNotif = todayString.equals(SECOND_NOTIF_DONE_DATE_STRING);
							if (timeForThirdNotif && !NOTIF_DEMO) 
								PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(THIRD_NOTIF_DONE_DATE, DATE_FORMAT.format(new Date())).commit();

							// The done date is written here only when the alarm was set, which for
							// type 3 needs a connection.
							if (startNotifyService(ctx, 3)) 
							PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(THIRD_NOTIF_DONE_DATE, DATE_FORMAT.format(new Date())).commit();
						} else if (observerOnFail) {
							Log.i(run.class.getName(), "Started observing time");
							ctx.startService(new Intent(ctx, DayChangeObserver.class));
						}
					}
				} else if (daysSinceFirstLaunch >= SECOND_NOTIF_DAYS_TO_WAIT) {
					if (startNotifyService(ctx, 2)) {
						PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(SECOND_NOTIF_DONE_DATE, DATE_FORMAT.format(new Date())).commit();
					}
				} else if (observerOnFail) {
					Log.i(run.class.getName(), "Started observing time");
					ctx.startService(new Intent(ctx, DayChangeObserver.class));
				}

			} catch (ParseException e) {
				e.printStackTrace();
				Log.i(run.class.getName(), "Started observing time");
				ctx.startService(new Intent(ctx, DayChangeObserver.class));
			}
		}

	  }
