/*
 * Builds the settings screen that shows and edits the values kept in MainApplication.smokingData.
 * onCreateView fills each widget from the stored value, then attaches a listener that writes user
 * edits back through the matching smokingData setter, with the activity as context. The language
 * spinner is filled by LoadLocales, which also builds the parallel mLocaleArray of language codes
 * and picks the initial selection. The stop date and time buttons open pickers whose results are
 * stored and then shown again through UpdateDateTime. Theme radio buttons are converted to a
 * stored index by the two static mapping functions.
 */
package com.allevel.stopcigarette;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

public class SmokingParamFragment extends Fragment {
    private static final String TAG = "Allevel.SmokingParamFragment";

    private TextView mTxtCigPerDay;
    private TextView mTxtCigPerPack;
    private TextView mTxtCigPrice;
    private Button mBtnDate;
    private Button mBtnTime;            // same button, not the same function
    private Switch mOnOffAlarm;         // not the same function neither

    private RadioGroup mThemeGroup;

    public SmokingParamFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_param, container, false);

        // The welcome title and text stay visible only while isFirstRun is set; the flag is
        // cleared here, so views of this fragment built later hide both.
        if (MainApplication.isFirstRun) {
            MainApplication.isFirstRun = false;
        }
        else {
            View TextTitle = v.findViewById(R.id.text_welcome_title);
            TextTitle.setVisibility(View.GONE);
            View TextData = v.findViewById(R.id.text_welcome_text);
            TextData.setVisibility(View.GONE);
        }

        Spinner spinnerctrl = v.findViewById(R.id.language_spinner);
        // LoadLocales must run before setSelection, because it sets mCurrentLocaleSelection and
        // fills mLocaleArray, which the listener below indexes.
        String[] LanguageList = LoadLocales(getActivity());
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, LanguageList);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerctrl.setAdapter(dataAdapter);
        spinnerctrl.setSelection(mCurrentLocaleSelection); // must be set AFTER spinner adapter declaration
        // The spinner may report the preselected position once it is laid out; the position check
        // ignores that report, so only a real change calls setLocale.
        spinnerctrl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != mCurrentLocaleSelection) {
                    mCurrentLocaleSelection = position;
                    // mLocaleArray[position] is the language code for the chosen row; row 0 holds
                    // the empty code of the default language entry.
                    setLocale(mLocaleArray[position]);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mOnOffAlarm = v.findViewById(R.id.alarm_onoff_switch);
        mOnOffAlarm.setChecked(MainApplication.smokingData.getAlarmOnOff());

        // A click listener reacts only to user taps, so the setChecked call above does not write
        // the same value back.
        mOnOffAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.smokingData.setAlarmOnOff(getActivity(), ((Switch)v).isChecked());
            }
        });

        mTxtCigPerDay = v.findViewById(R.id.cigs_per_day);
        // The stored value is shown before the watcher is added, so filling the field does not
        // trigger a save.
        mTxtCigPerDay.setText(Helpers.IntToString(MainApplication.smokingData.getCigPerDay()));
        mTxtCigPerDay.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                MainApplication.smokingData.setCigPerDay(getActivity(), s.toString());
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        mTxtCigPerPack = v.findViewById(R.id.cigs_per_pack);
        mTxtCigPerPack.setText(Helpers.IntToString(MainApplication.smokingData.getCigPerPack()));
        mTxtCigPerPack.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                MainApplication.smokingData.setCigPerPack(getActivity(), s.toString());
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        mTxtCigPrice = v.findViewById(R.id.pack_price);
        mTxtCigPrice.setText(Helpers.FloatToString(MainApplication.smokingData.getCigPrice()));
        mTxtCigPrice.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The price is saved on every text change and is passed as the raw text, not as a
                // number.
                MainApplication.smokingData.setCigPrice(getActivity(), s);
            }
        });

        mBtnDate = v.findViewById(R.id.stop_date);
        mBtnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmokingData stopData = MainApplication.smokingData;
                // The picker opens at the stored stop date. Its month argument is zero-based, as
                // in the Android API, and is handed to setStopDate unchanged.
                DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), R.style.DialogPickerTheme,new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        MainApplication.smokingData.setStopDate(getActivity(), year, monthOfYear, dayOfMonth);
                        // The setter only stores the date; the button labels are refreshed here so
                        // they show the new value.
                        UpdateDateTime(getActivity());
                    }
                }, stopData.getStopDateYear(), stopData.getStopDateMonth(), stopData.getStopDateDay());
                datePickerDialog.show();
            }
        });
        mBtnTime = v.findViewById(R.id.stop_time);
        mBtnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmokingData stopData = MainApplication.smokingData;
                TimePickerDialog timePickerDialog = new TimePickerDialog(v.getContext(), R.style.DialogPickerTheme, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        MainApplication.smokingData.setStopHour(getActivity(), hourOfDay, minute);
                        UpdateDateTime(getActivity());
                    }
                }, stopData.getStopDateHour(), stopData.getStopDateMinute(), DateFormat.is24HourFormat(v.getContext()));
                timePickerDialog.show();
            }
        });
        // Fills both button labels with the stored stop date and time before the user changes
        // anything.
        UpdateDateTime(getActivity());

        mThemeGroup = v.findViewById(R.id.group_theme_color);
        // The stored theme is checked before the listener is set, so this initial check does not
        // raise themeHasChanged.
        mThemeGroup.check(IndexToThemeControlId(MainApplication.smokingData.getThemeIndex()));
        mThemeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The shared flag is raised before the new index is stored, so other parts of the
                // app can tell that the theme was changed here.
                MainApplication.themeHasChanged = true;
                MainApplication.smokingData.setThemeIndex(getActivity(), ThemeControlIdToIndex(checkedId));
            }
        });
        return v;
    }
    //
    //  Functions used to convert theme numerical value (0 to 4) to theme Radio button ID (R.id.color_theme_1 to _5)
    //
    public static int ThemeControlIdToIndex(int controlId) {
        // Any id that is not theme 2 to 5 gives index 0, including color_theme_1 and -1 for a
        // cleared group. Example: color_theme_3 gives 2.
        int colorThemeIndex;
        switch(controlId) {
            case R.id.color_theme_2 : colorThemeIndex=1; break;
            case R.id.color_theme_3 : colorThemeIndex=2; break;
            case R.id.color_theme_4 : colorThemeIndex=3; break;
            case R.id.color_theme_5 : colorThemeIndex=4; break;
            default : colorThemeIndex=0; break;
        }
        return colorThemeIndex;
    }
    /**
     * Inverse of ThemeControlIdToIndex: indexes 1 to 4 map to color_theme_2 to _5, and any other
     * value falls back to color_theme_1. The two functions therefore round-trip for indexes 0 to
     * 4.
     */
    public static int IndexToThemeControlId(int themeIndex) {
        int controlId;
        switch(themeIndex) {
            case 1 : controlId = R.id.color_theme_2; break;
            case 2 : controlId = R.id.color_theme_3; break;
            case 3 : controlId = R.id.color_theme_4; break;
            case 4 : controlId = R.id.color_theme_5; break;
            default : controlId = R.id.color_theme_1; break;
        }
        return controlId;
    }
    //
    // Language management
    //
    int mCurrentLocaleSelection;
    String[] mLocaleArray;

    /**
     * Reads the current stop date from smokingData each time. It needs the buttons assigned in
     * onCreateView, so it must not run before the view is built.
     */
    void UpdateDateTime(Context context) {
        // Display stopping date and time buttons
        Calendrier stopDate = MainApplication.smokingData.getStopDate();
        mBtnDate.setText(stopDate.getShortDisplayDate(context));
        mBtnTime.setText(stopDate.getDisplayTime(context));
    }

    private String[] LoadLocales(Context context) {
        // Load saved language list and add the "default language" to the top of this list
        // Languages are stored as x;y
        // x : name of language ex: français ; English; Japanese...
        // y : language code ex: fr for french; en for English; jp for Japanise
        String currentLanguage = Langage.getCurrentLanguageName();
        String[] langArray = context.getResources().getStringArray(R.array.list_languages);
        int nbLang = langArray.length;
        // +1 because of the "default language" added at index zero
        String[] listLoaded = new String[nbLang+1];
        mLocaleArray = new String[nbLang+1];
        listLoaded[0] = context.getResources().getString(R.string.label_default_language);
        mLocaleArray[0] = "";
        // Only entries that split into exactly two fields fill their slot in both arrays, always
        // at i+1 because of the default entry.
        for (int i = 0; i< nbLang; i++) {
            String[] LanguageData = langArray[i].split(";");
            if (LanguageData.length == 2) {
                listLoaded[i+1] = LanguageData[0];
                mLocaleArray[i+1] = LanguageData[1];
                // The match is by prefix, so a current language "fr" selects a code such as "fr"
                // or "fr_CA". The loop does not stop, so the last matching entry wins. An empty
                // current language selects nothing.
                if ((currentLanguage.length()>0) && (LanguageData[1].startsWith(currentLanguage))) {
                    // mCurrentLocaleSelection must be set in both onSelectedItemClick and initial setup
                    mCurrentLocaleSelection = i+1;
                }
            }
        }
        return listLoaded;
    }

    private void setLocale(String lang) {
        // The new language is applied through the application context. languageHasChanged is
        // raised so the rest of the app can tell that the language was changed.
        Langage.setNewLanguage(MainApplication.getAppContext(), lang);

        MainApplication.languageHasChanged = true;
    }


}
