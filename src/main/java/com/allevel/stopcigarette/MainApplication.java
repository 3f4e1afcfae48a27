package com.allevel.stopcigarette;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.Window;

/**
 * Log switches are compile-time constants, so log calls guarded by a false flag are left out of
 * the build.
 */
public class MainApplication extends Application {
    final public static boolean ShowLog = false;
    final public static boolean ShowAlarmLog = true;
    final public static boolean ShowSetAlarmLog = false;
    final public static boolean ShowTimerLog = false;
    final public static boolean ShowLanguageLog = false;
    final public static boolean ShowAppLog = false;

    final private static String TAG = "Allevel.MainApplication";

    // Prefix of the application log tags
    final public static String APPTAG = "Allevel.";         // General
    public static boolean isFirstRun;                       // Is the application running after first install, or a re-install
    public static boolean languageHasChanged = false;       // Language has changed => must redraw views
    public static boolean themeHasChanged = false;          // Theme has changed => must redraw views

    public static int ColorPrimaryDark = 0;                    // Android 5.0: primary dark color of the theme
    public static int ColorPrimary = 0;                        // Android 5.0: primary color of the theme

    public static SmokingData smokingData = null;           // Data about current quitting smoking
    public static SmokingFacts  smokingFacts = null;        // Collection of facts/events we will display to the user

    private static Context mAppContext=null;

    public static Context getAppContext(){
        return mAppContext;
    }

    public static void initializeApplication(Context mainContext)
    {
        mAppContext = mainContext;

        // Some callbacks can be called before MainActivity.onCreate, so these objects must exists!
        Langage.init(mAppContext);
        smokingData = new SmokingData();
        // smokingData.LoadFromPreferences also returns if this is the first run after a fresh install.
        isFirstRun = !smokingData.LoadFromPreferences(mAppContext);
        // Elapsed minutes and hours start at zero, so they are computed here from the loaded stop
        // date before anything reads them.
        smokingData.OnTimerUpdate();
        smokingFacts = new SmokingFacts(mAppContext);
    }

    public static void onLanguageChange()
    {
        // Language has been change: reload all strings in this language

        // First refresh project language
        Langage.updateContextLanguage(mAppContext);

        // Recreate smokingFacts object to use the new resources language
        smokingFacts = null;
        smokingFacts = new SmokingFacts(mAppContext);

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The application context is kept statically because it lives as long as the process and
        // ties no activity to these static fields.
        initializeApplication(getApplicationContext());
    }

    // Run alarm notification for the selected alarm
    public static void RunAlarmNotification(int alarmId)
    {
        AlarmNotification notification = new AlarmNotification(mAppContext, alarmId);
        notification.Show(mAppContext);
        // Each shown notification arms the alarm for the following achievement.
        smokingFacts.ActivateAlarmForNextAchievement(mAppContext);
    }

    /********************************************************************************************
     * Activity themes
     */

    // Set the current theme (like dark blue, light blue, etc) associated with the application
    public static void setActivityTheme(Activity activity) {
        // The theme only applies if this runs before the activity builds its content views.
        activity.setTheme(smokingData.getThemeResourceId());
        // Window.setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStatusBarColor(activity);
        }
    }

    // Change the color of status bar (top of mobile screen) on Android 5.0 and more
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void setStatusBarColor(Activity activity) {
        Window win = activity.getWindow();
        // Colors are read from the selected theme style, not the activity's current theme; index 0
        // is colorPrimaryDark and 1 is colorPrimary, in array order.
        TypedArray a = activity.getTheme().obtainStyledAttributes( smokingData.getThemeResourceId(), new int[] {R.attr.colorPrimaryDark, R.attr.colorPrimary});
        // These static colors stay 0 below API 21, because only this method sets them.
        MainApplication.ColorPrimaryDark = activity.getResources().getColor(a.getResourceId(0, 0));
        MainApplication.ColorPrimary = activity.getResources().getColor(a.getResourceId(1, 0));
        // The TypedArray must be recycled once both colors are read.
        a.recycle();
        win.setStatusBarColor(ColorPrimaryDark);
    }


}
