/*
 * Checks what MainActivity shows from the stored stop date and smoking parameters, and the date,
 * duration and money arithmetic behind it. StartTest sets the stop a given number of hours back
 * and launches the app. The helpers switch the ViewPager tab and scroll the fact list, idling the
 * main looper each time so that fragments and rows are created and bound before their text is
 * read. Arithmetic in Calendrier, SmokingFacts.Duration and SmokingData is also called directly
 * with fixed values.
 */
package com.allevel.stopcigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

/** The main page, the fact lists, the minute refresh, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static RecyclerView showList(MainActivity activity, int tab) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) activity.mPagerAdapter.getItem(tab).getView().findViewById(R.id.fact_list);
    }

    private static View item(RecyclerView list, int position) {
        // RecyclerView binds only rows near the visible ones, so the list scrolls to the row
        // before its holder is looked up.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void mainPageShowsSavingsAndNextFact() {
        // 20 a day, 20 a pack at 7.20 for 77 hours: 4620 minutes give 2310 cents whatever the
        // second the test runs at.
        Calendar stop = StartTest.stopHoursAgo(77, 720);
        View page = StartTest.launch().get().getWindow().getDecorView();

        // 77 hours make 3 days 5 hours. 77 × 20 / 24 = 64.2 cigarettes show as 64, and 4620 × 30 /
        // 160 = 866 minutes of life show as 14 hours 26 minutes.
        assertEquals("3 days 5 hours", text(page, R.id.tx_not_smoking_since));
        assertEquals("$23.10", text(page, R.id.tx_money_saved));
        assertEquals("64", text(page, R.id.tx_cigarettes_saved));
        assertEquals("14 hours 26 minutes", text(page, R.id.tx_life_saved));
        // Nearest fact: one day of life, won back after 16/3 days = 5 days 8 hours.
        assertEquals("5 days\n8 hours", text(page, R.id.next_fact_duration));
        // 77 of 128 hours is 60 percent, and the ring gets the same share as a fraction.
        assertEquals("60", text(page, R.id.next_fact_percent));
        assertEquals("You have won back 1 day of life", text(page, R.id.next_fact_description));
        assertEquals(0.60f, (float) ReflectionHelpers.getField(page.findViewById(R.id.next_fact_progress), "mProgress"), 0.01f);
        stop.add(Calendar.DAY_OF_MONTH, 5);
        stop.add(Calendar.HOUR_OF_DAY, 8);
        // The next achievement comes at the stop plus 128 hours, shown as a short date and a time.
        long at = stop.getTimeInMillis();
        assertEquals("Next at " + Calendrier.getShortDisplayDate(context, at) + " " + Calendrier.getDisplayTime(context, at),
                text(page, R.id.tx_next_achievement_at));
    }

    @Test
    public void factListsShowEveryRowReachedOrPending() {
        StartTest.stopHoursAgo(77, 700);
        MainActivity activity = StartTest.launch().get();
        String[] health = context.getResources().getStringArray(R.array.list_smoking_facts);
        // Row counts and first labels for tabs 1 to 4: health, dates, money and life.
        int[] rows = {11, 11, 9, 9};
        String[] firstLabels = {health[0], "1 day without a cigarette", "You have saved $10.00", "You have won back 1 hour of life"};
        for (int tab = 1; tab <= 4; tab++) {
            RecyclerView list = showList(activity, tab);
            assertEquals(rows[tab - 1], list.getAdapter().getItemCount());
            View reached = item(list, 0);
            assertEquals(firstLabels[tab - 1], text(reached, R.id.fact_list_item_description));
            // After 77 hours every tab's first fact is reached: 100 percent, the unlocked icon and
            // black text.
            assertEquals("100", text(reached, R.id.fact_list_item_percent));
            assertEquals(View.VISIBLE, reached.findViewById(R.id.icon_reward_unlocked).getVisibility());
            assertEquals(View.GONE, reached.findViewById(R.id.icon_reward_locked).getVisibility());
            assertEquals(Color.BLACK, ((TextView) reached.findViewById(R.id.fact_list_item_description)).getCurrentTextColor());
        }
        // Health, 2 weeks: 77 of 336 hours.
        View pending = item(showList(activity, 1), 4);
        assertEquals("2 weeks", text(pending, R.id.fact_list_item_time));
        // 77 / 336 = 22.9, cut down to 22 rather than rounded.
        assertEquals("22", text(pending, R.id.fact_list_item_percent));
        assertEquals(View.GONE, pending.findViewById(R.id.icon_reward_unlocked).getVisibility());
        assertEquals(View.VISIBLE, pending.findViewById(R.id.icon_reward_locked).getVisibility());
        // Pending rows swap the two icons and show their description in grey.
        assertEquals(Color.GRAY, ((TextView) pending.findViewById(R.id.fact_list_item_description)).getCurrentTextColor());
    }

    @Test
    public void everyTabRefreshesEachMinuteUntilPaused() {
        Calendar stop = StartTest.stopHoursAgo(77, 700);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView health = showList(activity, 1);
        assertEquals("22", text(item(health, 4), R.id.fact_list_item_percent));

        // Moving the stop date a day back plays a day passing, and the 61-second idle lets the
        // minute refresh run.
        stop.add(Calendar.DAY_OF_MONTH, -1);
        MainApplication.smokingData.setStopDate(activity, stop.get(Calendar.YEAR), stop.get(Calendar.MONTH), stop.get(Calendar.DAY_OF_MONTH));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("4 days 5 hours", text(activity.mPagerAdapter.getItem(0).getView(), R.id.tx_not_smoking_since));
        // The 2 weeks health fact now stands at 101 / 336 = 30 percent.
        assertEquals("30", text(item(health, 4), R.id.fact_list_item_percent));

        // Recreated, as on a rotation, the activity refreshes the tabs that the fragment manager
        // restored.
        activity = controller.recreate().get();
        stop.add(Calendar.DAY_OF_MONTH, -1);
        MainApplication.smokingData.setStopDate(activity, stop.get(Calendar.YEAR), stop.get(Calendar.MONTH), stop.get(Calendar.DAY_OF_MONTH));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("5 days 5 hours", text(activity.getWindow().getDecorView(), R.id.tx_not_smoking_since));

        // Once the activity is paused the refresh stops, so a further day back leaves the text at
        // 5 days 5 hours.
        controller.pause();
        stop.add(Calendar.DAY_OF_MONTH, -1);
        MainApplication.smokingData.setStopDate(activity, stop.get(Calendar.YEAR), stop.get(Calendar.MONTH), stop.get(Calendar.DAY_OF_MONTH));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("5 days 5 hours", text(activity.mPagerAdapter.getItem(0).getView(), R.id.tx_not_smoking_since));
    }

    private static Calendrier at(int year, int month, int day, int hour, int minute) {
        // Months are zero-based as in Calendar, so at(2025, 2, 10, …) is 10 March.
        Calendrier cal = new Calendrier(year, month, day);
        cal.setTime(hour, minute);
        return cal;
    }

    /**
     * From 15 January 10:00 to 10 March 8:00, the hours 8 − 10 borrow a day, 10 − 15 − 1 + 28
     * gives 22 days, and the 22 hours left stay hidden beside the month. From 20 December 23:30 to
     * 2 January 0:10, each unit borrows in turn down to 12 days, 0 hours and 40 minutes, and the
     * zero hour is left out.
     */
    @Test
    public void differenceStringBorrowsFromLargerUnits() {
        // Days borrowed from February of a common year, then an hour borrowed from the days.
        assertEquals("1 month 22 days", at(2025, 0, 15, 10, 0).getDifferenceString(context, at(2025, 2, 10, 8, 0)));
        // February of a leap year has 29 days.
        assertEquals("1 month", at(2024, 0, 30, 0, 0).getDifferenceString(context, at(2024, 2, 1, 0, 0)));
        // Across a year end, minutes borrow from hours, hours from days, days from December.
        assertEquals("12 days 40 minutes", at(2025, 11, 20, 23, 30).getDifferenceString(context, at(2026, 0, 2, 0, 10)));
    }

    @Test
    public void durationsShowWeeksAndHideMinorUnits() {
        // Fourteen days show as 2 weeks; passing true joins the units with a line break instead of
        // a space.
        assertEquals("2 weeks", Calendrier.durationToString(context, 0, 0, 14, 0, 0, false));
        assertEquals("1 week\n3 hours", Calendrier.durationToString(context, 0, 0, 7, 3, 0, true));
        // Once years or months appear, hours and minutes are left out.
        assertEquals("1 year 3 days", Calendrier.durationToString(context, 1, 0, 3, 5, 6, false));
        assertEquals("2 months 1 day", Calendrier.durationToString(context, 0, 2, 1, 5, 6, false));
        // All zero gives an empty string, not a zero unit.
        assertEquals("", Calendrier.durationToString(context, 0, 0, 0, 0, 0, false));
        // 100000 minutes: 2 months 9 days 10 hours 40 minutes, the last two hidden.
        assertEquals("2 months 9 days", Calendrier.getDisplayDuration(context, 100000));
        assertEquals("1 hour 1 minute", Calendrier.getDisplayDuration(context, 61));
    }

    @Test
    public void factDurationsConvertHoursBothWays() {
        // 2 months of 30 days, 3 days and 4 hours: 1440 + 72 + 4 = 1516 hours.
        assertEquals(1516, new SmokingFacts.Duration(0, 2, 3, 4).ToHours());
        // 8760 hours are 365 days, which is one year with nothing left over.
        SmokingFacts.Duration year = SmokingFacts.Duration.FromHours(8760);
        assertEquals(8760, year.ToHours());
        assertEquals("1 year", year.ToString(context));
        // ToString keeps the two largest non-zero units on two lines, so hours drop out here, and
        // days drop out beside months.
        assertEquals("1 year\n5 days", new SmokingFacts.Duration(1, 0, 5, 7).ToString(context));
        assertEquals("1 year\n2 months", new SmokingFacts.Duration(1, 2, 5, 7).ToString(context));
        // 1516 hours come back as 2 months 3 days, with the 4 hours dropped by the two-unit limit.
        assertEquals("2 months\n3 days", SmokingFacts.Duration.FromHours(1516).ToString(context));
    }

    @Test
    public void savingsConvertToWaitingTime() {
        SmokingData data = new SmokingData();
        // 7 of money at 20 a day, 20 a pack, 7.00 a pack: one day.
        assertEquals(24, data.SavedMoneyToDuration(7));
        assertEquals(7.0f, data.DurationToSavedMoney(24 * 60), 0.001f);
        // Every 160 minutes without smoking win back 30 minutes of life, and the conversion works
        // both ways.
        assertEquals(30, SmokingData.LifeDurationToSavedLifeDuration(160));
        assertEquals(160, SmokingData.SavedLifeDurationToLifeDuration(30));
    }

    @Test
    public void noNextFactOnceAllAreReached() {
        // Thirty years after stopping, every fact is reached.
        StartTest.stopHoursAgo(30 * 8760, 700);
        assertNull(MainApplication.smokingFacts.getNextNearestFact());
        // Nothing to arm either.
        MainApplication.smokingFacts.ActivateAlarmForNextAchievement(context);
        assertNull(shadowOf((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
