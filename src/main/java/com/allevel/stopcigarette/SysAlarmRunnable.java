/*
 * Holds an alarm id so MainApplication.RunAlarmNotification can run later on another thread.
 */
package com.allevel.stopcigarette;

public class SysAlarmRunnable implements Runnable {
	private int m_AlarmId;

	public SysAlarmRunnable(int alarmId)
	{
		m_AlarmId = alarmId;
	}

	@Override
	public void run() {
		MainApplication.RunAlarmNotification(m_AlarmId);
	}

}
