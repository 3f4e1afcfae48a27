package com.allevel.stopcigarette;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Locale;
import java.util.Vector;

public class MainActivity extends AppCompatActivity
        implements SmokingFactsFragment.Callback {

    public static final String TAG = "Allevel.MainActivity";

    private boolean mIsAlarmStarted = false;

    SmokingPagerAdapter mPagerAdapter;
    ViewPager mViewPager;

    Handler mTimerHandler = new Handler();
    /**
     * Refreshes the data and every tab, then schedules itself for the next minute boundary.
     */
    Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            MainApplication.smokingData.OnTimerUpdate();

            for (TabFragment frag : mPagerAdapter.mFragmentList)
                frag.OnTimerUpdate();

            // Calculer le delai résiduel jusqu'à la prochaine minute
            Calendrier cal = Calendrier.getTimeNow();
            // At 45 seconds past the minute this gives 15, so later ticks land close to the start
            // of each minute.
            int delaySeconds = 60 - cal.getSecond();
            if ((delaySeconds < 1) || (delaySeconds > 60))
                delaySeconds = 60;
            // Planifier la prochaine utilisation à la prochaine minute
            mTimerHandler.postDelayed(this, delaySeconds*1000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the views inflated below use the chosen language.
        Langage.updateContextLanguage(this);
        super.onCreate(savedInstanceState);
        MainApplication.setActivityTheme(this);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        // The settings screen opens on top, but this activity is still fully built behind it.
        if (MainApplication.isFirstRun)
            StartSettingsActivity();

        // look up the pager
        mViewPager = findViewById(R.id.viewpager);
        if (mViewPager != null) {
            mPagerAdapter = new SmokingPagerAdapter(this,getSupportFragmentManager());
            mViewPager.setAdapter(mPagerAdapter);
        }

        // Give the TabLayout the ViewPager
        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(mViewPager);

        HandleActivityParameter(getIntent());
    }

    @Override
    public void onItemSelected(SmokingFacts.SmokingFact fact) {
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "OnNewIntent");
        HandleActivityParameter(intent);
    }

    private void HandleActivityParameter(Intent intent) {
        // Get parameters from Bundle
        Bundle extras = intent.getExtras();
        if ((extras != null) && extras.containsKey(AlarmNotification.EXTRA_PARAM)) {
            // The extra is a String holding the fact id; text that is not a number makes parseInt
            // throw.
            int displayFactId = Integer.parseInt(extras.getString(AlarmNotification.EXTRA_PARAM));
            Log.d(TAG, "App activated on ID " + displayFactId);
            if ((mPagerAdapter != null) && (mViewPager != null)) {
                // Trouver le tabItem contenant la page
                int tabItem = mPagerAdapter.getFactPage(displayFactId);
                if (tabItem != -1) {
                    // Sélectionner le tabItem
                    mViewPager.setCurrentItem(tabItem);
                    Log.d(TAG, "tabItem activated " + tabItem);
                    // Sélectionner la page
                    mPagerAdapter.activateFact(tabItem, displayFactId);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();

        // After a language or theme change the activity restarts instead of starting the timer and
        // alarm; the new instance does that in its own onResume. If both flags are set, the theme
        // flag triggers a second restart.
        if (MainApplication.languageHasChanged) {
            MainApplication.languageHasChanged = false;
            MainApplication.onLanguageChange();
            RestartActivity();
        } else if (MainApplication.themeHasChanged) {
            MainApplication.themeHasChanged = false;
            RestartActivity();
        } else {
            StartTimer();
            // Forcer le recalcul
            MainApplication.smokingFacts.UpdateFactDurationFromSmokingParameters(this);
            StartAlarm();
        }
    }

    private void RestartActivity() {
        Intent intent = getIntent();
        // The same intent is reused, so a notification extra is handled again by the new instance.
        finish();
        startActivity(intent);
    }

    private void StartAlarm() {
        // The flag stops a re-arm on every resume. The alarm is re-armed only after StopAlarm, or
        // in a new activity instance. On a first run none is armed until the settings have opened.
        if (!mIsAlarmStarted && !MainApplication.isFirstRun && MainApplication.smokingData.getAlarmOnOff()) {
            mIsAlarmStarted = true;
            MainApplication.smokingFacts.ActivateAlarmForNextAchievement(MainApplication.getAppContext());
        }
    }

    private void StopAlarm() {
        if (mIsAlarmStarted) {
            mIsAlarmStarted = false;
            MainApplication.smokingFacts.CancelAlarmForNextAchievement(MainApplication.getAppContext());
        }
    }

    public void StartTimer() {
        // Démarrer le timer presque immédiatement
        mTimerHandler.postDelayed(mTimerRunnable,10);
    }

    public void StopTimer() {
        mTimerHandler.removeCallbacks(mTimerRunnable);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_settings:
                // Cancelled before opening settings so that onResume re-arms it from the updated
                // parameters.
                StopAlarm();
                StartSettingsActivity();
                result =  true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void StartSettingsActivity() {
        Intent i = new Intent(this, SmokingParamActivity.class);
        startActivity(i);
    }

    /**
     * Five fixed tabs, created eagerly or restored, and kept in the list so the timer can update
     * them all; their order defines the tab indexes used by getFactPage and activateFact.
     */
    public class SmokingPagerAdapter extends FragmentPagerAdapter {
        private Context mContext;
        public Vector<TabFragment> mFragmentList;

        public SmokingPagerAdapter(MainActivity activity,FragmentManager fm) {
            super(fm);
            mContext = activity;
            mFragmentList = new Vector<>(5);
            // Create new fragments for each tab
            mFragmentList.add(new MainFragment());
            mFragmentList.add(SmokingFactsFragment.newInstance(SmokingFacts.FactType.factSmoking));
            mFragmentList.add(SmokingFactsFragment.newInstance(SmokingFacts.FactType.factDate));
            mFragmentList.add(SmokingFactsFragment.newInstance(SmokingFacts.FactType.factMoney));
            mFragmentList.add(SmokingFactsFragment.newInstance(SmokingFacts.FactType.factLife));
            // After a recreation the pager shows the tabs that the fragment manager restored, found
            // under the tag that FragmentPagerAdapter gives them, so the list holds those instead
            for (int i = 0; i < mFragmentList.size(); i++) {
                Fragment restored = fm.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
                if (restored != null)
                    mFragmentList.set(i, (TabFragment) restored);
            }
        }

        @Override
        public Fragment getItem(int i) {
            return mFragmentList.elementAt(i);
        }

        @Override
        public int getCount() {
            return (mFragmentList != null) ? mFragmentList.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            // Upper-cased with the current default locale, which Langage may have changed.
            return mFragmentList.elementAt(position).getPageTitle(mContext).toUpperCase(l);
        }

        /**
         * Returns the first tab whose fragment holds the fact, or -1 if none does.
         */
        public int getFactPage(int factId) {
            int tabIndex = 0;
            for (TabFragment fragment : mFragmentList) {
                if (fragment.ContainsFact(factId))
                    return tabIndex;
                tabIndex++;
            }
            return -1;
        }

        public void activateFact(int tabIndex,int factId) {
            mFragmentList.get(tabIndex).SelectFact(factId);
        }

    }

}
