/*
 * Runs the alarm cycle under Robolectric. MainActivity arms an RTC_WAKEUP alarm for the nearest
 * unreached fact and records its id and time in the default SharedPreferences. Firing it goes
 * through SysAlarm to SysAlarmService, which posts a notification under the fact's id, and tapping
 * that notification reopens MainActivity on the fact's tab. Robolectric shadows of AlarmManager,
 * NotificationManager and the package manager let the tests read scheduled alarms, posted
 * notifications and the boot receiver's enabled state. Moving the stored stop date by hand plays
 * the passing of time.
 */
package com.allevel.stopcigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;

/** The achievement alarm, the alarm firing, the notification tap, the reboot, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The shadow keeps alarms in a list that the tests can peek at, fire or remove, instead of
     * handing them to the system.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * The receiver is enabled only while an alarm is stored, so this state shows whether a reboot
     * would restore one.
     */
    private int bootReceiverState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, SysAlarmBootReceiver.class));
    }

    private SmokingFacts.SmokingFact fact(SmokingFacts.FactType type, int index) {
        return MainApplication.smokingFacts.getFactList(type).get(index);
    }

    private void assertArmedFor(SmokingFacts.SmokingFact fact) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Exactly one alarm: arming again must replace the earlier alarm, not add a second one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(fact.getFactTimeInMillis(), alarm.getTriggerAtMs());
        assertEquals(fact.getId(), prefs.getInt("AlarmId", 0));
        assertEquals(fact.getFactTimeInMillis(), prefs.getLong("AlarmTime", 0));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
        assertTrue(SysAlarm.isAlarmOn(app));
    }

    private void assertNoAlarm() {
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // The default -1 would show if the key were missing; reading 0 means cancelling writes 0
        // rather than removing the key.
        assertEquals(0, prefs.getInt("AlarmId", -1));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
        assertFalse(SysAlarm.isAlarmOn(app));
    }

    @Test
    public void resumeArmsNextFactSettingsCancelsAndReturnRearms() {
        // The stop is 77 hours ago, so the one-day life fact at 128 hours is the nearest fact
        // still ahead.
        Calendar stop = StartTest.stopHoursAgo(77, 700);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // One day of life, won back after 5 days 8 hours.
        SmokingFacts.SmokingFact next = fact(SmokingFacts.FactType.factLife, 2);
        stop.add(Calendar.HOUR_OF_DAY, 128);
        // Compared in whole minutes, so seconds and milliseconds in the two values do not matter.
        assertEquals(stop.getTimeInMillis() / 60000, next.getFactTimeInMillis() / 60000);
        assertArmedFor(next);

        // Opening settings cancels the alarm, and coming back through pause and resume arms it
        // again.
        shadowOf(controller.get()).clickMenuItem(R.id.action_settings);
        assertNoAlarm();
        controller.pause().resume();
        assertArmedFor(next);

        shadowOf(controller.get()).clickMenuItem(R.id.action_settings);
        // With the alarm switch off in the stored data, resume arms nothing.
        MainApplication.smokingData.setAlarmOnOff(app, false);
        controller.pause().resume();
        assertNoAlarm();
    }

    /** The stop date moves back past the armed fact, as the clock would by the time it fires. */
    private void reach(int hoursAgo) {
        Calendar stop = Calendar.getInstance();
        stop.add(Calendar.HOUR_OF_DAY, -hoursAgo);
        MainApplication.smokingData.setStopDate(app, stop.get(Calendar.YEAR), stop.get(Calendar.MONTH), stop.get(Calendar.DAY_OF_MONTH));
        MainApplication.smokingData.setStopHour(app, stop.get(Calendar.HOUR_OF_DAY), stop.get(Calendar.MINUTE));
        // Recomputes every fact's time from the new stop date; without this step the facts would
        // keep the times worked out from the earlier stop date.
        MainApplication.smokingFacts.UpdateFactDurationFromSmokingParameters(app);
    }

    /** Fires the pending alarm through SysAlarm and SysAlarmService; returns the notification of the given fact. */
    private Notification fire(SmokingFacts.SmokingFact reached) {
        // Firing hands the alarm's PendingIntent to the looper, and idling delivers it to
        // SysAlarm, which starts SysAlarmService.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SysAlarmService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the test builds the service and calls
        // onHandleIntent itself, then idles to let posted work finish.
        Robolectric.buildService(SysAlarmService.class, service).create().get().onHandleIntent(service);
        shadowOf(Looper.getMainLooper()).idle();
        // Notifications are posted under the fact's id, so that id finds the notification for this
        // fact.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(reached.getId());
    }

    @Test
    public void firedAlarmNotifiesAndArmsTheFollowingFact() {
        StartTest.stopHoursAgo(77, 700);
        StartTest.launch();
        SmokingFacts.SmokingFact reached = fact(SmokingFacts.FactType.factLife, 2);
        reach(130);

        // 130 hours are more than the 128 needed, so the one-day life fact counts as reached.
        Notification notification = fire(reached);
        assertEquals(app.getString(R.string.alarm_achievement), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You have won back 1 day of life", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_cigarette, notification.getSmallIcon().getResId());
        // One week without a cigarette is the fact after 130 hours.
        assertArmedFor(fact(SmokingFacts.FactType.factDate, 1));
    }

    @Test
    public void alarmArmedAfterALanguageChangeFiresInANewProcess() {
        StartTest.stopHoursAgo(77, 700);
        // French is stored before launch, so the alarm and its fact texts are set up in that
        // language.
        Langage.setNewLanguage(app, "fr-rFR");
        MainApplication.onLanguageChange();
        StartTest.launch();
        // Initialising again plays the new process that the alarm would wake; the text must still
        // come out in the stored language.
        MainApplication.initializeApplication(app);
        reach(130);

        Notification notification = fire(fact(SmokingFacts.FactType.factLife, 2));
        assertEquals("Vous avez regagné 1 jour de vie", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private static boolean highlighted(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // A background colour of 0 counts as not highlighted.
        return ((ColorDrawable) row.getBackground()).getColor() != 0;
    }

    private Intent tap(SmokingFacts.SmokingFact fact) {
        // Posts the fact's notification as the alarm path would, then reads what the notification
        // opens.
        MainApplication.RunAlarmNotification(fact.getId());
        return opened(fact);
    }

    /** What tapping the fact's notification, as it stands now, opens. */
    private Intent opened(SmokingFacts.SmokingFact fact) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow of the PendingIntent gives back the Intent it was created with.
        return shadowOf(shadowOf(nm).getNotification(fact.getId()).contentIntent).getSavedIntent();
    }

    private static RecyclerView shownList(ActivityController<MainActivity> controller, int tab) {
        // Advances the main looper by two seconds so posted and delayed work runs before the tab
        // and list are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(tab, ((ViewPager) controller.get().findViewById(R.id.viewpager)).getCurrentItem());
        return controller.get().mPagerAdapter.getItem(tab).getView().findViewById(R.id.fact_list);
    }

    @Test
    public void notificationTapShowsAndHighlightsTheFact() {
        StartTest.stopHoursAgo(77, 700);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                tap(fact(SmokingFacts.FactType.factLife, 8))).setup();
        // Tab 4 holds the life facts, and the row at the fact's index is the highlighted one.
        RecyclerView list = shownList(controller, 4);
        assertTrue(highlighted(list, 8));

        controller.newIntent(tap(fact(SmokingFacts.FactType.factLife, 6)));
        assertTrue(highlighted(shownList(controller, 4), 6));
        // Scrolling row 8 back into view binds it again, and it must no longer be highlighted now
        // that fact 6 is the chosen one.
        list.scrollToPosition(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(highlighted(list, 8));
        // The older notification, still shown beside the newer one, opens its own fact.
        controller.newIntent(opened(fact(SmokingFacts.FactType.factLife, 8)));
        assertTrue(highlighted(shownList(controller, 4), 8));

        // From the main page, to a list that the tab change has only just created.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent on a running activity must still switch the tab and highlight the row once the
        // list exists.
        controller.newIntent(tap(fact(SmokingFacts.FactType.factLife, 7)));
        assertTrue(highlighted(shownList(controller, 4), 7));
    }

    @Test
    public void bootRestoresTheStoredAlarm() {
        StartTest.stopHoursAgo(77, 700);
        StartTest.launch();
        SmokingFacts.SmokingFact next = fact(SmokingFacts.FactType.factLife, 2);
        alarms.getNextScheduledAlarm(); // the reboot drops it
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // The broadcast is limited to this package; idling delivers it to SysAlarmBootReceiver,
        // which arms the same fact again from the stored id and time.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertArmedFor(next);
        // An instance that did not set it, as in a new process, still cancels it.
        new SysAlarm().cancelAlarm(app);
        assertNoAlarm();
    }

    @Test
    public void clearedOrUnknownAlarmsDoNothing() {
        // Cancel on an instance that never set an alarm clears the store and the boot receiver.
        new SysAlarm().cancelAlarm(app);
        assertNoAlarm();
        // With nothing stored, restarting the last alarm arms nothing and leaves the receiver
        // disabled.
        SysAlarm.RestartLastAlarm(app);
        assertNoAlarm();

        // A notification extra that no tab holds leaves the main page shown.
        StartTest.stopHoursAgo(77, 700);
        Intent intent = new Intent(app, MainActivity.class).putExtra(AlarmNotification.EXTRA_PARAM, "1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        // The first page's fragment still gets its view created.
        assertNotEquals(null, activity.mPagerAdapter.getItem(0).getView());
    }
}
