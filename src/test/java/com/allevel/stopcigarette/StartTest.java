/*
 * Robolectric tests that start MainActivity from the app's own launcher intent and check what the
 * user sees first. launch builds and resumes the activity. stopHoursAgo saves a stop date and
 * price and starts the app's data, and must run before launch for the activity to see them.
 * Without a saved stop date, the activity opens SmokingParamActivity with its welcome texts shown;
 * with one, nothing else is started.
 */
package com.allevel.stopcigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Locale;

/** The app started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static ActivityController<MainActivity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        // Resolving the package's launch intent gives MainActivity the same intent the launcher
        // would send, not a bare one.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Idling the main looper runs work posted during setup, such as starting another activity,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Saves a stop date that many hours before now and a pack price, then starts the app's data as MainApplication does. */
    static Calendar stopHoursAgo(int hours, int priceCents) {
        Context app = RuntimeEnvironment.getApplication();
        Calendar stop = Calendar.getInstance();
        // For hours=1 at 00:30 this gives 23:30 on the day before, because add rolls the day,
        // month and year back as needed.
        stop.add(Calendar.HOUR_OF_DAY, -hours);
        // commit writes synchronously, so the values are already stored when initializeApplication
        // reads them next.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(SmokingData.PREF_YEAR, stop.get(Calendar.YEAR))
                .putInt(SmokingData.PREF_MONTH, stop.get(Calendar.MONTH))
                .putInt(SmokingData.PREF_DAY, stop.get(Calendar.DAY_OF_MONTH))
                .putInt(SmokingData.PREF_HOUR, stop.get(Calendar.HOUR_OF_DAY))
                .putInt(SmokingData.PREF_MINUTE, stop.get(Calendar.MINUTE))
                .putInt(SmokingData.PREF_CIGPRICE, priceCents).commit();
        MainApplication.initializeApplication(app);
        return stop;
    }

    @Test
    public void firstRunShowsTabsAndMenuAndOpensWelcomeSettingsThenArmsWhatWasEntered() {
        ActivityController<MainActivity> main = launch();
        MainActivity activity = main.get();

        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        int[] titles = {R.string.title_main_fragment, R.string.title_smoking_fact_list,
                R.string.title_date_fact_list, R.string.title_money_fact_list, R.string.title_life_fact_list};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(activity.getString(titles[i]).toUpperCase(Locale.getDefault()), tabs.getTabAt(i).getText().toString());
        Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));

        // getNextStartedActivity consumes the recorded intent, so each started activity can be
        // checked only once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmokingParamActivity.class.getName(), next.getComponent().getClassName());
        SmokingParamActivity settings = Robolectric.buildActivity(SmokingParamActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.text_welcome_title).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.text_welcome_text).getVisibility());

        settings.findViewById(R.id.alarm_onoff_switch).performClick();
        // Pausing and resuming MainActivity stands in for returning from settings; after that the
        // alarm is expected to be off.
        main.pause().resume();
        assertFalse(SysAlarm.isAlarmOn(activity));
    }

    @Test
    public void savedStopDateOpensNoSettings() {
        stopHoursAgo(1, 700);
        // A null result means launching started no other activity.
        assertNull(shadowOf(launch().get()).getNextStartedActivity());
    }
}
