/*
 * Drives the settings screen as a user would: the text fields, the alarm switch, the date and time
 * pickers, the theme buttons and the language spinner. It then checks what the default
 * SharedPreferences hold and what MainActivity shows once it has restarted. openSettings follows
 * the intent that the menu item starts. back resumes the main screen, which finishes and starts
 * itself again after a theme or language change. The parsing, theme-index and date-sign rules that
 * the screen relies on are also called directly with fixed values.
 */
package com.allevel.stopcigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Locale;

/** Settings, theme, language, the date preference, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private static SmokingParamActivity openSettings(ActivityController<MainActivity> main) {
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        // The menu click only records the intent, so the test builds the settings activity from
        // it.
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        return Robolectric.buildActivity(SmokingParamActivity.class, open).setup().get();
    }

    /** Back on the main screen: returns the activity it restarts as, if it does. */
    private static MainActivity back(ActivityController<MainActivity> main) {
        // Resume sees the changed setting, finishes, and starts a new MainActivity, which the test
        // builds from that recorded intent.
        main.pause().resume();
        assertTrue(main.get().isFinishing());
        Intent restart = shadowOf(main.get()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, restart).setup().get();
    }

    /**
     * Setting the text runs the field's listeners, so each value is saved as it is typed.
     */
    private static void type(View settings, int id, String text) {
        ((TextView) settings.findViewById(id)).setText(text);
    }

    private static void press(android.app.Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idling runs the button's click handling on the main looper before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editsAreSavedAtOnceAndReloaded() {
        Calendar stop = StartTest.stopHoursAgo(77, 700);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View settings = openSettings(main).getWindow().getDecorView();
        // Stored settings already exist, so the welcome title stays hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.text_welcome_title).getVisibility());

        type(settings, R.id.cigs_per_day, "30");
        // An empty field keeps the last value, 30, as the reload below shows; a count of 0
        // likewise leaves 25 in place.
        type(settings, R.id.cigs_per_day, "");
        type(settings, R.id.cigs_per_pack, "25");
        type(settings, R.id.cigs_per_pack, "0");
        type(settings, R.id.pack_price, "8.5");
        // The alarm starts on, so one click turns it off.
        settings.findViewById(R.id.alarm_onoff_switch).performClick();

        settings.findViewById(R.id.stop_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens on the stored stop day.
        assertEquals(stop.get(Calendar.DAY_OF_MONTH), date.getDatePicker().getDayOfMonth());
        Calendar future = Calendar.getInstance();
        future.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow is refused with a toast, and the stored day stays unchanged.
        shadowOf(date).getOnDateSetListenerCallback().onDateSet(null, future.get(Calendar.YEAR), future.get(Calendar.MONTH), future.get(Calendar.DAY_OF_MONTH));
        assertEquals(app.getString(R.string.error_date_must_be_inpast), ShadowToast.getTextOfLatestToast());
        assertEquals(stop.get(Calendar.DAY_OF_MONTH), prefs.getInt(SmokingData.PREF_DAY, 0));
        // Month 1 is February, so 29 February 2024, a leap day, is accepted.
        shadowOf(date).getOnDateSetListenerCallback().onDateSet(null, 2024, 1, 29);

        settings.findViewById(R.id.stop_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(stop.get(Calendar.HOUR_OF_DAY), shadowOf(time).getHourOfDay());
        time.updateTime(6, 45);
        press(time, DialogInterface.BUTTON_POSITIVE);

        Calendar stored = new Calendar.Builder().setDate(2024, 1, 29).setTimeOfDay(6, 45, 0).build();
        // Both fields show the stored stop as a short date and a time.
        assertEquals(Calendrier.getShortDisplayDate(app, stored.getTimeInMillis()), ((TextView) settings.findViewById(R.id.stop_date)).getText());
        assertEquals(Calendrier.getDisplayTime(app, stored.getTimeInMillis()), ((TextView) settings.findViewById(R.id.stop_time)).getText());

        SmokingData reloaded = new SmokingData();
        // Reloading into a fresh SmokingData shows that the edits reached the preferences, not
        // just the screen.
        assertTrue(reloaded.LoadFromPreferences(app));
        assertEquals(30, reloaded.getCigPerDay());
        assertEquals(25, reloaded.getCigPerPack());
        assertEquals(8.5f, reloaded.getCigPrice(), 0.001f);
        assertFalse(reloaded.getAlarmOnOff());
        // Compared to the minute.
        assertEquals(stored.getTimeInMillis() / 60000, reloaded.getStopDate().getTimeInMillis() / 60000);
    }

    @Test
    public void chosenThemeColoursTheRestartedMainScreen() {
        StartTest.stopHoursAgo(77, 700);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        openSettings(main).findViewById(R.id.color_theme_3).performClick();
        // The third button stores index 2, because indexes count from 0.
        assertEquals(2, prefs.getInt(SmokingData.PREF_THEME, 0));

        MainActivity restarted = back(main);
        int primary = ContextCompat.getColor(app, R.color.theme3_primary);
        // The restarted screen takes theme 3's colours: the primary colour for
        // MainApplication.ColorPrimary and the toolbar, and the dark primary for the status bar.
        assertEquals(primary, MainApplication.ColorPrimary);
        assertEquals(primary, ((ColorDrawable) restarted.findViewById(R.id.main_toolbar).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(app, R.color.theme3_primary_dark), restarted.getWindow().getStatusBarColor());
    }

    private static String firstTabTitle(MainActivity activity) {
        return ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(0).getText().toString();
    }

    @Test
    public void chosenLanguageReloadsTheMainScreenUntilDefaultIsChosen() {
        StartTest.stopHoursAgo(77, 700);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Spinner languages = openSettings(main).findViewById(R.id.language_spinner);
        // Spinner position 2 is French, which is stored as the code fr-rFR.
        assertEquals("Français", languages.getItemAtPosition(2));
        languages.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fr-rFR", prefs.getString("LANG_PREF", ""));

        MainActivity french = back(main);
        // After the restart, tab titles, fact texts and money formats are French; 10 prints as
        // 10,00 with a no-break space before the euro sign.
        assertEquals("RÉSUMÉ", firstTabTitle(french));
        assertEquals("Le monoxyde de carbone de votre sang est revenu à un niveau normal.",
                MainApplication.smokingFacts.getFactList(SmokingFacts.FactType.factSmoking).get(0).getDescription());
        assertEquals("Vous avez économisé " + Helpers.MoneyToString(10),
                MainApplication.smokingFacts.getFactList(SmokingFacts.FactType.factMoney).get(0).getDescription());
        assertEquals("10,00\u00a0€", Helpers.MoneyToString(10));

        ActivityController<MainActivity> frenchController = Robolectric.buildActivity(MainActivity.class).setup();
        languages = openSettings(frenchController).findViewById(R.id.language_spinner);
        // The spinner opens on the stored language.
        assertEquals(2, languages.getSelectedItemPosition());
        // Position 0 is the default: English returns and the default locale goes back to en_US.
        languages.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SUMMARY", firstTabTitle(back(frenchController)));
        assertEquals(Locale.US, Locale.getDefault());
    }

    @Test
    public void datePreferencePersistsThePickedDateOnlyOnOk() {
        SmokingParamActivity activity = Robolectric.buildActivity(SmokingParamActivity.class).setup().get();
        // A bare PreferenceScreen gives the preference the manager it needs to persist its value
        // and show its dialog.
        PreferenceScreen screen = new PreferenceManager(activity, 0).createPreferenceScreen(activity);
        DatePreference pref = new DatePreference(activity, null);
        pref.setKey("date");
        screen.addPreference(pref);

        pref.performClick(screen);
        // The picker is read from the preference's private datePicker field.
        DatePicker picker = ReflectionHelpers.getField(pref, "datePicker");
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), picker.getYear());
        // The picker opens on today.
        assertEquals(today.get(Calendar.DAY_OF_YEAR), new Calendar.Builder().setDate(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()).build().get(Calendar.DAY_OF_YEAR));
        picker.updateDate(2020, 4, 1);
        press(pref.getDialog(), DialogInterface.BUTTON_POSITIVE);
        String picked = new Calendrier(2020, 4, 1).getShortDisplayDate(activity);
        // OK persists the date as its short display string and shows that string as the summary.
        assertEquals(picked, prefs.getString("date", null));
        assertEquals(picked, pref.getSummary());

        pref.performClick(screen);
        ((DatePicker) ReflectionHelpers.getField(pref, "datePicker")).updateDate(2021, 0, 1);
        // Cancel leaves the stored string as it was, even though the picker moved to 2021.
        press(pref.getDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(picked, prefs.getString("date", null));

        // A preference that keeps nothing in SharedPreferences gets its date back from saved state.
        DatePreference unsaved = new DatePreference(activity, null);
        unsaved.setKey("unsaved");
        unsaved.setPersistent(false);
        screen.addPreference(unsaved);
        unsaved.performClick(screen);
        // OK on a picker that was not moved keeps today, which goes only into the saved hierarchy
        // state because nothing is persisted.
        press(unsaved.getDialog(), DialogInterface.BUTTON_POSITIVE);
        Bundle state = new Bundle();
        unsaved.saveHierarchyState(state);
        DatePreference restored = new DatePreference(activity, null);
        restored.setKey("unsaved");
        restored.setPersistent(false);
        screen.addPreference(restored);
        // A new preference with the same key gets that date back and shows it as its summary.
        restored.restoreHierarchyState(state);
        assertEquals(new Calendrier(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).getShortDisplayDate(activity), restored.getSummary());
    }

    @Test
    public void numbersAndPricesParseWithinTheirLimits() {
        assertEquals(123, Helpers.StringToInteger("123", 3));
        // The second argument caps the number of digits: four digits against a limit of 3, an
        // empty string and a non-digit all give 0.
        assertEquals(0, Helpers.StringToInteger("1234", 3));
        assertEquals(0, Helpers.StringToInteger("", 3));
        assertEquals(0, Helpers.StringToInteger("1a", 3));
        assertEquals(7.5f, Helpers.StringToFloat("7.5", 6), 0f);
        assertEquals(0f, Helpers.StringToFloat("1234567", 6), 0f);
        // Only a dot is taken as the decimal mark, so a comma gives 0.
        assertEquals(0f, Helpers.StringToFloat("7,5", 6), 0f);

        SmokingData data = new SmokingData();
        data.setCigPrice(app, "6.999");
        // Prices are cut to cents, not rounded: 6.999 becomes 6.99.
        assertEquals(6.99f, data.getCigPrice(), 0.0001f);
        data.setCigPrice(app, "2.10");
        assertEquals(2.10f, data.getCigPrice(), 0.0001f);
        data.setCigPrice(app, "0.001");
        // 0.001 is refused, and the earlier 2.10 stays.
        assertEquals(2.10f, data.getCigPrice(), 0.0001f);
    }

    @Test
    public void themeIndexesMapToButtonsAndStyles() {
        int[] styles = {R.style.AppTheme1, R.style.AppTheme2, R.style.AppTheme3, R.style.AppTheme4, R.style.AppTheme5};
        SmokingData data = new SmokingData();
        for (int i = 0; i < styles.length; i++) {
            // Theme buttons and indexes map both ways for the five themes 0 to 4.
            assertEquals(i, SmokingParamFragment.ThemeControlIdToIndex(SmokingParamFragment.IndexToThemeControlId(i)));
            data.setThemeIndex(app, i);
            assertEquals(styles[i], data.getThemeResourceId());
        }
        // An index out of range falls back to the first button and the first style.
        assertEquals(R.id.color_theme_1, SmokingParamFragment.IndexToThemeControlId(7));
        data.setThemeIndex(app, 7);
        assertEquals(R.style.AppTheme1, data.getThemeResourceId());
    }

    @Test
    public void datePastSignComparesTheFirstDifferingField() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH), day = now.get(Calendar.DAY_OF_MONTH);
        // The result has the sign of the first field that differs from now, and a later year gives
        // exactly 1.
        assertEquals(1, Calendrier.IsDatePast(year + 1, 0, 1));
        assertTrue(Calendrier.IsDatePast(year - 1, 11, 31) < 0);
        assertEquals(0, Calendrier.IsDatePast(year, month, day));
        // With hour and minute given, one minute earlier is in the past and an hour later is in
        // the future.
        assertTrue(Calendrier.IsDatePast(year, month, day, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE) - 1) < 0);
        assertTrue(Calendrier.IsDatePast(year, month, day, now.get(Calendar.HOUR_OF_DAY) + 1, 0) > 0);
    }

    @Test
    public void languageCodesSelectTheirLocale() {
        // Both the resource form pt-rBR and pt-BR give pt_BR, and an empty code falls back to
        // en_US.
        String[][] codes = {{"pt-rBR", "pt_BR"}, {"pt-BR", "pt_BR"}, {"fr", "fr"}, {"", "en_US"}};
        for (String[] code : codes) {
            Langage.setNewLanguage(app, code[0]);
            Langage.updateContextLanguage(app);
            assertEquals(code[1], Locale.getDefault().toString());
            // Both the default Locale and the application's resource configuration must change.
            assertEquals(code[1], app.getResources().getConfiguration().locale.toString());
        }
    }
}
