package com.allevel.stopcigarette;

import static org.junit.Assert.assertEquals;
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

import java.util.Locale;

/** J1: the app started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void firstRunShowsTabsAndMenuAndOpensWelcomeSettings() {
        MainActivity activity = launch();

        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        int[] titles = {R.string.title_main_fragment, R.string.title_smoking_fact_list,
                R.string.title_date_fact_list, R.string.title_money_fact_list, R.string.title_life_fact_list};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(activity.getString(titles[i]).toUpperCase(Locale.getDefault()), tabs.getTabAt(i).getText().toString());
        Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmokingParamActivity.class.getName(), next.getComponent().getClassName());
        SmokingParamActivity settings = Robolectric.buildActivity(SmokingParamActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.text_welcome_title).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.text_welcome_text).getVisibility());
    }

    @Test
    public void savedStopDateOpensNoSettings() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(SmokingData.PREF_YEAR, 2020).commit();
        MainApplication.initializeApplication(app);

        assertNull(shadowOf(launch()).getNextStartedActivity());
    }
}
