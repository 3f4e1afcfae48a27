/*
 * On a completed boot, asks SysAlarm to set the stored alarm again; any other broadcast action
 * that reaches this receiver is ignored.
 */
package com.allevel.stopcigarette;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the stored alarm again after a reboot. SysAlarm enables this receiver only while an alarm
 * is stored.
 */
public class SysAlarmBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            SysAlarm.RestartLastAlarm(context);
    }
}
