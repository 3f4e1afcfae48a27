/*
 * Runs each alarm on the IntentService worker thread: reads the id, posts SysAlarmRunnable to the
 * main looper, then releases the wake lock taken by SysAlarm.
 */
package com.allevel.stopcigarette;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class SysAlarmService extends IntentService {
	public static final String TAG = "Allevel.SysAlarmService";

	public SysAlarmService() {
		super("SchedulingService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		int alarmId = intent.getIntExtra(SysAlarm.EXTRA_ALARM_ID, 0);
		Log.i(TAG, "Alarm service started id=" + alarmId);
		
		// The runnable runs later on the main thread, so the wake lock is released without waiting
		// for it.
		new Handler(getMainLooper()).post(new SysAlarmRunnable(alarmId));

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		SysAlarm.completeWakefulIntent(intent);
	}
}
