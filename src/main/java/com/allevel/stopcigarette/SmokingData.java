package com.allevel.stopcigarette;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

// This class is mainly a struct to store data about:
// - when user has stop smoking
// - daily number of cigarettes smoked previously
// - how much money a pack of cigarettes costs
// - how many cigarettes there is in 1 pack

public class SmokingData {

    // User preferences are saved with this labels:
    final public static String PREF_THEME  = "PREF_THEME";
    final public static String PREF_CIGDAY = "PREF_CIGDAY";
    final public static String PREF_CIGPACK = "PREF_CIGPACK";
    final public static String PREF_CIGPRICE = "PREF_CIGPRICE";
    final public static String PREF_ALARM = "PREF_ALARM";

    // Stop date, saved field by field
    final public static String PREF_YEAR  = "PREF_YEAR";
    final public static String PREF_MONTH = "PREF_MONTH";
    final public static String PREF_DAY   = "PREF_DAY";
    final public static String PREF_HOUR  = "PREF_HOUR";
    final public static String PREF_MINUTE= "PREF_MINUTE";

    private boolean mIsAlarmOnOff = true;
    private int mTheme = 0;
    private int mCigPerDay = 20;
    private int mCigPerPack = 20;
    /**
     * The price is stored in cents: 700 is 7.00 per pack.
     */
    private int mCigPrice = 700;

    // Time elapsed since quitting smoking
    private float mHoursElapsed;
    private long mMinutesElapsed;

    private Calendrier mStopDate;

    public SmokingData() {
        // Set default date to Now
        mStopDate = Calendrier.getTimeNow();
    }

    public Calendrier getStopDate() {
        return mStopDate.Clone();
    }

    // Sets the date the user has quit smoking, only up to the day
    public void setStopDate(Context context, int pYear, int pMonthOfYear, int pDayOfMonth) {
        // The new day is checked together with the current hour and minute. Only a non-positive
        // result is stored and saved; otherwise the error toast shows and nothing changes.
        if( Calendrier.IsDatePast(pYear, pMonthOfYear, pDayOfMonth, mStopDate.getHour(), mStopDate.getMinute()) <= 0 ) {
            mStopDate.setDate(pYear, pMonthOfYear, pDayOfMonth);
            SavePreferences(context);
        }
        else
            Toast.makeText(context, R.string.error_date_must_be_inpast, Toast.LENGTH_LONG).show();
    }

    // Sets the hour & minute the user has quit smoking, not the date day/month/year
    public void setStopHour(Context context, int pHourOfDay, int pMinute) {
        // The new time is checked against the current day, month and year, with the same rule as
        // setStopDate.
        if( Calendrier.IsDatePast(mStopDate.getYear(), mStopDate.getMonth(), mStopDate.getDay(), pHourOfDay, pMinute) <= 0 ) {
            mStopDate.setTime(pHourOfDay, pMinute);
            SavePreferences(context);
        }
        else
            Toast.makeText(context, R.string.error_date_must_be_inpast, Toast.LENGTH_LONG).show();
    }

    public int getStopDateYear() {
        return mStopDate.getYear();
    }

    public int getStopDateMonth() {
        return mStopDate.getMonth();
    }

    public int getStopDateDay() {
        return mStopDate.getDay();
    }

    public int getStopDateHour() {
        return mStopDate.getHour();
    }

    public int getStopDateMinute() {
        return mStopDate.getMinute();
    }



    public int getCigPerPack() {
        return mCigPerPack;
    }

    public void setCigPerPack(Context context, String pCigPerPack) {
        int value = Helpers.StringToInteger(pCigPerPack,3);
        // Zero or below is ignored, so mCigPerPack and mCigPerDay stay positive for the divisions
        // in the money and cigarette sums.
        if(value>0) {
            mCigPerPack = value;
            SavePreferences(context);
        }
    }

    public int getCigPerDay() {
        return mCigPerDay;
    }

    public void setCigPerDay(Context context,String pCigPerDay) {
        int value = Helpers.StringToInteger(pCigPerDay,3);
        if(value>0) {
            mCigPerDay = value;
            SavePreferences(context);
        }
    }

    public float getCigPrice() {
        return mCigPrice/100.0f;
    }

    public void setCigPrice(Context context,CharSequence pCigPrice) {
        // Fractions of a cent are cut off: "6.999" gives 699. Anything under 0.01 becomes 0 and is
        // ignored. Rounding to a hundredth of a cent first keeps a float such as 2.0999999 for
        // "2.10" from losing a cent.
        int value = (int)(Math.round(Helpers.StringToFloat(pCigPrice,6)*10000.0)/100);
        if(value>0) {
            mCigPrice = value;
            SavePreferences(context);
        }
    }

    /**********************************************************************************************
     * Alarm setting
     */


    public void setAlarmOnOff(Context context,boolean onOff) {
        mIsAlarmOnOff = onOff;
        SavePreferences(context);
    }
    public boolean getAlarmOnOff() {
        return mIsAlarmOnOff;
    }


    /***********************************************************************************************
     * Theme setting
     */


    public void setThemeIndex(Context context,int theme) {
        mTheme = theme;
        SavePreferences(context);
    }

    public int getThemeIndex() {
        return mTheme;
    }

    public int getThemeResourceId() {
        int value;
        // Index 0 to 4 maps to AppTheme1 to AppTheme5; any other value falls back to AppTheme1.
        switch(mTheme) {
            case 1:
                value = R.style.AppTheme2;
                break;
            case 2:
                value = R.style.AppTheme3;
                break;
            case 3:
                value = R.style.AppTheme4;
                break;
            case 4:
                value = R.style.AppTheme5;
                break;
            default: // 0
                value=R.style.AppTheme1;
                break;
        }
        return value;
    }



    /*********************************************************************************************
     * Timer
     */

    public float getStopHoursElapsed( boolean bUpdateTimer ) {
        if( bUpdateTimer )
            OnTimerUpdate();
        return mHoursElapsed;
    }

    public void OnTimerUpdate() {
        Calendrier cal = Calendrier.getTimeNow();

        // The time passed between quit smoking and now. We are using milliseconds for better precision.
        long difference = cal.getTimeInMillis() - mStopDate.getTimeInMillis();
        // Integer division keeps whole minutes, and hours come from those minutes so both agree:
        // 5,430,000 ms gives 90 minutes and 1.5 hours.
        mMinutesElapsed = difference / 60000L;
        mHoursElapsed = mMinutesElapsed / 60.0f;
    }


    /*********************************************************************************************
     * Loading default or last saved data from Shared Preferences
     * This does not save timezone: only the year, month, day, hour and minute of the stop date are saved.
     */

    // LoadFromPreferences returns true if preferences exist already (which is not the case for the very first app run after install)
    public boolean LoadFromPreferences(Context context) {
        boolean retValue = false;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        mCigPerDay = preferences.getInt(PREF_CIGDAY, mCigPerDay);

        mIsAlarmOnOff = preferences.getBoolean(PREF_ALARM,mIsAlarmOnOff);

        mTheme = preferences.getInt(PREF_THEME, mTheme);
        mCigPerPack = preferences.getInt(PREF_CIGPACK, mCigPerPack);
        mCigPrice = preferences.getInt(PREF_CIGPRICE, mCigPrice);

        // Year 0 means no stop date was ever saved. SavePreferences always writes the year, so it
        // is present after the first save. The other settings above load either way and keep their
        // current values when absent.
        int year = preferences.getInt(PREF_YEAR,0);
        if(year!=0) {
            int month= preferences.getInt(PREF_MONTH,0);
            int day  = preferences.getInt(PREF_DAY,0);

            mStopDate.setDate(year,month,day);

            int hour = preferences.getInt(PREF_HOUR,0);
            int minute = preferences.getInt(PREF_MINUTE,0);

            mStopDate.setTime(hour, minute);

            retValue = true;
        }
        return retValue;
    }

    // Save Shared Preferences
    private void SavePreferences( Context context ){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt(PREF_THEME, mTheme);
        editor.putBoolean(PREF_ALARM, mIsAlarmOnOff);

        editor.putInt(PREF_CIGDAY, mCigPerDay);
        editor.putInt(PREF_CIGPACK, mCigPerPack);
        editor.putInt(PREF_CIGPRICE, mCigPrice);

        editor.putInt(PREF_YEAR, mStopDate.getYear());
        editor.putInt(PREF_MONTH, mStopDate.getMonth());
        editor.putInt(PREF_DAY, mStopDate.getDay());
        editor.putInt(PREF_HOUR, mStopDate.getHour());
        editor.putInt(PREF_MINUTE, mStopDate.getMinute());

        // Every setter writes all fields at once; apply stores them without waiting for the write
        // to finish.
        editor.apply();
    }


    /*****************************************************************************************
     * Time format
     */

    // Get the string of days, hours & minutes not smoking anymore
    public CharSequence getNotSmokingSince(Context context){
        return mStopDate.getDifferenceString(context, Calendrier.getTimeNow() );
    }
    // Convert not smoking (= clear) life to harmful smoking (= black) life
    static public long LifeDurationToSavedLifeDuration(long value){
        // Multiplying before dividing keeps precision: 160 minutes gives 30.
        return ( 3L * value /16L );
    }
    // Convert harmful (= black) smoking life to clear (= not smoking) life
    static public long SavedLifeDurationToLifeDuration(long value){
        // Inverse of the above: 30 gives 160. A round trip can lose the remainder cut off by the
        // division.
        return ( 16L * value / 3L );
    }
    // Get how long your life has been saving by not smoking
    public CharSequence getLifeSaved(Context context){
        return Calendrier.getDisplayDuration(context, LifeDurationToSavedLifeDuration( mMinutesElapsed ));
    }


    /****************************************************************************************
     * Financial
     */

    // If your savings are '$money', how many hours of not smoking would that take?
    public long SavedMoneyToDuration(long money){
        // Example: 7 of money, 20 per pack, 20 per day, 7.00 a pack gives 24 × 7 × 20 / 20 / 7.0 =
        // 24 hours.
        double hours = 24L * money * mCigPerPack / mCigPerDay / getCigPrice();
        return Math.round(hours);
    }

    // If you are not smoking anymore for 'duration' minutes, then how much you have saved?
    public Float DurationToSavedMoney(long duration) {
        // Multiplying first keeps precision: 20 a day for 1440 minutes at 700 cents and 20 per
        // pack gives 700 cents, or 7.00.
        long value = mCigPerDay * duration * mCigPrice / (24L*60L) / mCigPerPack; // Amount in cents, truncated
        return value/100.0f;
    }

    // Get the total of money saved since quitting smoking
    public Float getMoneySaved(){
        return DurationToSavedMoney(mMinutesElapsed);
    }

    // Get the number of cigarettes not smoked since quitting smoking
    public long getCigarettesSaved() {
        // Example: 720 minutes at 20 a day gives 10 cigarettes, truncated.
        return mMinutesElapsed*mCigPerDay/(24L*60L);
    }
}
