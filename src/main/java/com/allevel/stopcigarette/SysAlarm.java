/*
 * Schedules one wake-up alarm through AlarmManager whose broadcast comes back to this receiver,
 * which passes the alarm id to SysAlarmService while holding a wake lock. setAlarm also saves the
 * id and trigger time in the default shared preferences and enables SysAlarmBootReceiver, so
 * RestartLastAlarm can set the alarm again after a reboot; cancelAlarm undoes all three steps.
 * Every PendingIntent here uses request code 0 and the same component, so a new setAlarm replaces
 * the previous alarm rather than adding one.
 */
package com.allevel.stopcigarette;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class SysAlarm extends WakefulBroadcastReceiver {
	private final static String TAG = "Allevel.SysAlarmReceive";
	
	public final static String EXTRA_ALARM_ID = "alarmid";

	// Persistence preferences
	private static final String PREF_ALARM_ID = "AlarmId";
	private static final String PREF_ALARM_TIME = "AlarmTime";

    private AlarmManager mAlarmMgr;
	private PendingIntent mPendingAlarmIntent;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra gives 0, the same value the stored preferences use to mean no alarm.
		int alarmId = intent.getIntExtra(EXTRA_ALARM_ID, 0);
        Log.d(TAG, "Alarm received ! id=" + alarmId);
	      
		// Start the service, keeping the device awake while it is launching.
		Intent service = new Intent(context, SysAlarmService.class);
		service.putExtra(EXTRA_ALARM_ID, alarmId);
		startWakefulService(context, service);
	}

	public static boolean isAlarmOn(Context context) {
		Intent alarmIntent = new Intent(context, SysAlarm.class);
		// FLAG_NO_CREATE returns null instead of creating an intent, and the match ignores extras,
		// so this finds the alarm whatever its id.
		return PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_NO_CREATE) != null;
	}

	public void setAlarm(Context context, int alarmId, long calenderInMillisec) { 
        Intent alarmIntent = new Intent(context, SysAlarm.class); 
        alarmIntent.putExtra(EXTRA_ALARM_ID, alarmId);
        // FLAG_UPDATE_CURRENT puts the new alarm id into any existing matching intent instead of
        // keeping the old extras.
        mPendingAlarmIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, set() may be delayed and batched by the system, so setExact is used to
        // keep the exact trigger time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        	SetAlarmKitKat(calenderInMillisec, mPendingAlarmIntent);
        else
        	SetAlarmBeforeKitKat(calenderInMillisec, mPendingAlarmIntent);
        
        // Keep the alarm parameters for re-set in case of reboot
        PersistAlarm(context, alarmId, calenderInMillisec);
        
        // The boot receiver is enabled only while an alarm is set, so a reboot does nothing once
        // the alarm is cancelled.
        EnableBootBroadcast(context, true);
	}
	
	private void SetAlarmBeforeKitKat(long calenderInMillisec, PendingIntent pendingAlarmIntent) {
		mAlarmMgr.set(AlarmManager.RTC_WAKEUP, calenderInMillisec, pendingAlarmIntent);
	}

    @TargetApi(Build.VERSION_CODES.KITKAT)
	private void SetAlarmKitKat(long calenderInMillisec, PendingIntent pendingAlarmIntent) {
		mAlarmMgr.setExact(AlarmManager.RTC_WAKEUP, calenderInMillisec, pendingAlarmIntent);
	}
	
	public void cancelAlarm(Context context) {
		// An instance that did not set the alarm, e.g. in a new process, looks up the pending one;
		// with none pending, only the boot receiver and stored values are cleared.
		if (mAlarmMgr == null) {
			// The fields are filled here only when this instance never called setAlarm.
			mAlarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			mPendingAlarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, SysAlarm.class), PendingIntent.FLAG_NO_CREATE);
		}
		if (mPendingAlarmIntent != null) {
			mAlarmMgr.cancel(mPendingAlarmIntent);
			// Cancelling the PendingIntent as well makes isAlarmOn return false afterwards.
			mPendingAlarmIntent.cancel();
		}
		
		EnableBootBroadcast(context, false);
		
		// Storing 0 and 0 makes RestartLastAlarm skip re-arming.
		PersistAlarm(context, 0, 0);
	}

	private void EnableBootBroadcast(Context context, boolean enable) {
		ComponentName receiver = new ComponentName(context, SysAlarmBootReceiver.class);
	    PackageManager pm = context.getPackageManager();
	    
	    int state = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

	    // DONT_KILL_APP keeps the running app process alive while the component state changes.
	    pm.setComponentEnabledSetting(receiver, state, PackageManager.DONT_KILL_APP);
	}
	
	public static void RestartLastAlarm(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		int alarmId = sp.getInt(PREF_ALARM_ID, 0);
		long triggerAtTime = sp.getLong(PREF_ALARM_TIME, 0);
		Log.d(TAG, "Restart last alarm id=" + alarmId);
		
		// For example, id 3 with a past trigger time still re-arms; an RTC_WAKEUP alarm set in the
		// past fires at once.
		if (alarmId != 0 && triggerAtTime != 0) {
			SysAlarm alarm = new SysAlarm();
			alarm.setAlarm(context, alarmId, triggerAtTime);
		}
	}

	private static void PersistAlarm(Context context, int alarmId, long triggerAtTime) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
        ed.putLong(PREF_ALARM_TIME, triggerAtTime);
        ed.putInt(PREF_ALARM_ID, alarmId);
        // commit writes synchronously, so the values are stored before setAlarm or cancelAlarm
        // returns.
        ed.commit();
	}
}
