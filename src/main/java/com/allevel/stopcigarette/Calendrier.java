/*
 * Wraps a java.util.Calendar to build, shift and read a local date and time, to compare dates with
 * the present moment, and to turn time spans into localized text. Setters and add methods mutate
 * the instance in place, so call Clone before shifting a value that must be kept.
 * getDifferenceString and getDisplayDuration split a span into units and both hand off to
 * durationToString, which decides which units appear. Months are 0-based throughout, as in
 * Calendar.
 */
package com.allevel.stopcigarette;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

public class Calendrier {
    Calendar mCalendar;

    /**
     * Leaves mCalendar null; only the factories that assign it immediately afterwards use this.
     */
    private Calendrier() {
    }

    public Calendrier(int year,int month,int day) {
        mCalendar = Calendar.getInstance();
        // Calendar.set with three fields keeps the hour, minute and second from getInstance, so
        // the result is that date at the present time of day.
        mCalendar.set(year,month,day);
    }

    // Retourne le temps actuel
    public static Calendrier getTimeNow() {
        Calendrier cal = new Calendrier();
        cal.mCalendar = Calendar.getInstance();
        return cal;
    }

    // Clone the time
    public Calendrier Clone() {
        Calendrier cal = new Calendrier();
        cal.mCalendar = (Calendar)mCalendar.clone();
        return cal;
    }

    // Getter
    public long getTimeInMillis() { return mCalendar.getTimeInMillis(); }

    // Setters
    public void setDate(int year,int month,int day) { mCalendar.set(year, month, day); }
    public void setTime(int hour,int minute) {
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
        mCalendar.set(Calendar.SECOND, 0); // Seconds are always zero
    }

    public int getYear() { return mCalendar.get(Calendar.YEAR); }
    public int getMonth() { return mCalendar.get(Calendar.MONTH); }
    public int getDay() { return mCalendar.get(Calendar.DAY_OF_MONTH); }
    public int getHour() { return mCalendar.get(Calendar.HOUR_OF_DAY); }
    public int getMinute() { return mCalendar.get(Calendar.MINUTE); }
    public int getSecond() { return mCalendar.get(Calendar.SECOND); }

    public void addYears(int years){mCalendar.add(Calendar.YEAR,years);}
    public void addMonths(int months) { mCalendar.add(Calendar.MONTH,months); }
    public void addDays(int days) { mCalendar.add(Calendar.DAY_OF_MONTH,days); }
    public void addHours(int hours) { mCalendar.add(Calendar.HOUR_OF_DAY,hours); }
    public void addMinutes(int minutes) { mCalendar.add(Calendar.MINUTE,minutes); }

    /**
     * Compares with today field by field and returns the first nonzero difference: positive for a
     * future date, negative for a past one, zero for today. Only the sign is meaningful; for
     * example, the next year's January 1 seen on December 31 gives 1 from the year field, not a
     * day count.
     */
    public static int IsDatePast(int year,int month,int day) {
        int date = 0;
        Calendar cal = Calendar.getInstance();
        date = year - cal.get(Calendar.YEAR);
        if (date==0) {
            date = month - cal.get(Calendar.MONTH);
            if (date==0)
                date = day - cal.get(Calendar.DAY_OF_MONTH);
        }
        return date;
    }

    /**
     * Same sign rule, refined to the hour and then the minute when the day matches; zero means the
     * current minute.
     */
    public static int IsDatePast(int year,int month,int day,int hour,int minute) {
        int date = IsDatePast(year, month, day);
        if (date==0) {
            Calendar cal = Calendar.getInstance();
            date = hour - cal.get(Calendar.HOUR_OF_DAY);
            if (date==0)
                date = minute - cal.get(Calendar.MINUTE);
        }
        return date;
    }

    // Returns a string expressing the difference with plural and singular in year, month, week, day, hour, minute
    public CharSequence getDifferenceString(Context context,Calendrier otherTime) {
        // Subtracts field by field, borrowing from the next larger unit whenever a field goes
        // negative. Example: from 15 March 2020 22:10 to 10 February 2021 08:05, months -1 becomes
        // 11 with years 0; days -5 becomes 26 with months 10 (January has 31); hours -14 becomes
        // 10 with days 25; minutes -5 becomes 55 with hours 9.
        int years = otherTime.getYear() - getYear();

        int months = otherTime.getMonth() - getMonth();
        if (months < 0) {
            years--;
            months += 12;
        }
        int days = otherTime.getDay() - getDay();
        if (days < 0) {
            months--;
            if (months < 0) {
                years--;
                months += 12;
            }
            // Borrowed days come from the month before otherTime's month, with January wrapping to
            // December.
            days += getDaysPerMonth((otherTime.getMonth() > Calendar.JANUARY) ? (otherTime.getMonth()-1) : Calendar.DECEMBER, otherTime.getYear());
        }

        int hours = otherTime.getHour() - getHour();
        if (hours < 0) {
            days--;
            if (days < 0) {
                months--;
                if (months < 0) {
                    years--;
                    months += 12;
                }
                days += getDaysPerMonth((otherTime.getMonth() > Calendar.JANUARY) ? (otherTime.getMonth()-1) : Calendar.DECEMBER, otherTime.getYear());
            }
            // A borrowed day adds 24 hours, keeping hours within 0..23 for in-range fields.
            hours += 24;
        }

        int minutes = otherTime.getMinute() - getMinute();
        if (minutes < 0) {
            hours--;
            if (hours < 0) {
                days--;
                if (days < 0) {
                    months--;
                    if (months < 0) {
                        years--;
                        months += 12;
                    }
                    days += getDaysPerMonth((otherTime.getMonth() > Calendar.JANUARY) ? (otherTime.getMonth()-1) : Calendar.DECEMBER, otherTime.getYear());
                }
                hours += 24;
            }
            minutes += 60;
        }

        return durationToString(context, years,months,days,hours,minutes,false);
    }

    /**
     * Return number of days for the month (0-based, as in Calendar.MONTH)
     */
    private static int getDaysPerMonth(int month, int year) {
        // Any value outside the listed cases, including an out-of-range one, yields 31.
        switch (month) {
            case Calendar.APRIL:
            case Calendar.JUNE:
            case Calendar.SEPTEMBER:
            case Calendar.NOVEMBER:
                return 30;
            case Calendar.FEBRUARY:
                return isLeapYear(year) ? 29 : 28;
        }
        return 31;
    }

    /**
     * Return whether the year is a leap year.
     */
    private static boolean isLeapYear(int year) {
        // Gregorian rule using bit tests: year & 0x03 checks divisibility by 4. For such years,
        // divisibility by 25 means divisibility by 100, and year & 0x0f == 0 then adds 16, making
        // 400. Example: 1900 mod 16 is 12, so false; 2000 mod 16 is 0, so true.
        return ((year & 0x03) == 0) && ((year % 25) != 0 || ((year & 0x0f) == 0));
    }

    /**
     * Return a string expressing the number of minutes in years, months, weeks, days, hours, minutes
     */
    public static String getDisplayDuration(Context context,long minutes)
    {
        // Uses fixed 365-day years and 30-day months. Example: 100000 minutes gives 1666 hours and
        // 69 days, so 0 years, 2 months, 9 days, 10 hours and 40 minutes; durationToString then
        // prints only the months and days.
        long hours = minutes / 60;
        long days = hours / 24;
        long years = days / 365;
        long month = (days - (years * 365)) / 30;
        days -= (years * 365) + (month * 30);
        hours %= 24;
        minutes %= 60;

        return durationToString(context,years,month,days,hours,minutes,false);
    }

    /**
     * Return a string expressing the duration in years, months, weeks, days, hours, minutes
     */
    public static String durationToString(Context context,long pYears,long pMonths,long pDays,long pHours,long pMinutes,boolean separatorIsNewline)
    {
        char separator;
        if (separatorIsNewline)
            separator = '\n';
        else
            separator = ' ';
        StringBuilder builder = new StringBuilder();
        Resources res = context.getResources();
        // Each nonzero unit is written as its count, its singular or plural resource string, and a
        // separator. Zero units are skipped, so all zeros give an empty string.
        if (pYears != 0) {
            if (pYears == 1) {
                builder.append('1');
                builder.append(res.getString(R.string.string_year));
            } else {
                builder.append(pYears);
                builder.append(res.getString(R.string.string_years));
            }
            builder.append(separator);
        }
        if (pMonths != 0) {
            if (pMonths == 1) {
                builder.append('1');
                builder.append(res.getString(R.string.string_month));
            } else {
                builder.append(pMonths);
                builder.append(res.getString(R.string.string_months));
            }
            builder.append(separator);
        }
        // Days
        if (pDays != 0) {
            // Whole multiples of 7 print as weeks: 7 gives one week and 14 gives 2 weeks, while 10
            // stays 10 days.
            if (pDays == 1){
                builder.append('1');
                builder.append(res.getString(R.string.string_day));
            } else if (pDays == 7) {
                builder.append('1');
                builder.append(res.getString(R.string.string_week));
            } else if ((pDays % 7) == 0) {
                builder.append(pDays/7);
                builder.append(res.getString(R.string.string_weeks));
            } else {
                builder.append(pDays);
                builder.append(res.getString(R.string.string_days));
            }
            builder.append(separator);
        }
        // Hours
        if ((pYears == 0) && ((pMonths == 0) || (pDays == 0)) && (pHours != 0)) {
            // Hours are reached only when there are no years and months or days is zero; for
            // example, 2 months and 9 days hide 10 hours.
            if (pHours == 1) {
                builder.append('1');
                builder.append(res.getString(R.string.string_hour));
            } else {
                builder.append(pHours);
                builder.append(res.getString(R.string.string_hours));
            }
            builder.append(separator);
        }

        // Minutes
        if ((pYears == 0) && (pMonths == 0) && ((pDays == 0) || (pHours == 0)) && (pMinutes != 0)) {
            if (pMinutes == 1) {
                builder.append('1');
                builder.append(res.getString(R.string.string_minute));
            } else {
                builder.append(pMinutes);
                builder.append(res.getString(R.string.string_minutes));
            }
            builder.append(separator);
        }

        int length = builder.length();
        // Drops the separator left after the last unit.
        if ((length > 0) && (builder.charAt(length-1) == separator))
            return builder.substring(0, length-1);
        else
            return builder.toString();
    }

    /**
     * Return date like mm/dd/yy (automatic locale)
     */
    public String getShortDisplayDate(Context context) { return getShortDisplayDate(context,mCalendar.getTimeInMillis()); }

    /**
     * Return date like mm/dd/yy (automatic locale)
     */
    public static String getShortDisplayDate(Context context,long timeInMillis) {
        Date date = new Date(timeInMillis);
        // Uses the short date pattern that android.text.format.DateFormat chooses for this
        // context.
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        return dateFormat.format(date);
    }

    /**
     * Return date like January 11, 2011 (automatic locale)
     */
    public String getLongDisplayDate(Context context) { return getLongDisplayDate(context,mCalendar.getTimeInMillis());  }

    /**
     * Return date like January 11, 2011 (automatic locale)
     */
    public static String getLongDisplayDate(Context context,long timeInMillis) {
        Date date = new Date(timeInMillis);
        java.text.DateFormat dateFormat = DateFormat.getLongDateFormat(context);
        return dateFormat.format(date);
    }

    /**
     * Return time like 4:20 PM (automatic locale)
     */
    public String getDisplayTime(Context context) {
        return getDisplayTime(context,mCalendar.getTimeInMillis());
    }

    /**
     * Return time like 4:20 PM (automatic locale)
     */
    public static String getDisplayTime(Context context,long timeInMillis) {
        Date date = new Date(timeInMillis);
        // Follows the device's 12- or 24-hour setting through android.text.format.DateFormat.
        java.text.DateFormat dateFormat = DateFormat.getTimeFormat(context);
        return dateFormat.format(date);
    }
}
