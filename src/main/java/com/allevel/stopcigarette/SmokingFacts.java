package com.allevel.stopcigarette;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Vector;

// A SmokingFact represents a text like this :
// Après 3 mois, vous réduisez votre risque de décès d'lancement soudain par un attaque cérébrale.
// Selon le temps écoulé, certains textes contiennent des valeurs dynamiques comme le nombre d'années/mois:
// Après 2 ans, votre espérance de vie a grandi de 7 mois.
// En moins de 4 mois, vous avez économisé 1000 euros
// Le (01 mai) cela fera 18 mois que vous ne fumez plus
// But when user change some of its parameters (price, cig per day ...) The elapsed time value should be updated
// So each fact should recompute the elapsed time when it is retrieved,
// based on his fact type (smoking, life, money...) and user parameters
public class SmokingFacts {
    /**
     * Tag used to identify this class in log output.
     */
    public static final String TAG = "Allevel.SmokingFacts";
    // Each type of fact is in a different list
    // Add each SmokingFactArray in mFactArrayList to make them available in all the app
    private Vector<SmokingFactArray> mFactArrayList;

    private SysAlarm mAlarmReceiver = null;

    public enum FactType {
        factSmoking,
        factDate,
        factMoney,
        factLife
    }

    /**
     * Builds all four fact lists at once. SetLabel reads MainApplication.smokingData, so that must
     * exist before this constructor runs.
     */
    public SmokingFacts(Context context) {
        mFactArrayList = new Vector<SmokingFactArray>();
        // Each build numbers its facts from 100, so a stored alarm id names the same fact in any build
        SmokingFact.curId = 100;
        // Read the facts from the app data files and add them to the list
        mFactArrayList.add(new SmokingFactArray(context, FactType.factSmoking,R.string.title_smoking_fact_list,"Fumeur.csv", R.array.list_smoking_facts));
        // A label array id of 0 means the labels are built from format strings in SetInitialLabel.
        mFactArrayList.add(new SmokingFactArray(context, FactType.factDate,R.string.title_date_fact_list,"Date.csv", 0));
        mFactArrayList.add(new SmokingFactArray(context, FactType.factLife,R.string.title_life_fact_list,"Vie.csv", 0));
        mFactArrayList.add(new SmokingFactArray(context, FactType.factMoney,R.string.title_money_fact_list,"Pognon.csv", 0));
    }
    /**
     * Throws for a FactType with no array in mFactArrayList. Each FactType is added to
     * mFactArrayList once, so it only throws for a FactType added later without its own array.
     */
    public SmokingFactArray getFactList(FactType factType) {
        for (SmokingFactArray factArray : mFactArrayList) {
            if (factArray.getType() == factType) {
                return factArray;
            }
        }
        throw new IllegalArgumentException();
    }
    /**
     * Ids are unique across all lists because they come from one static counter, restarted for
     * each build. Returns null when no list holds the id.
     */
    public SmokingFact getFactById(int smokingFactId) {
        SmokingFact foundFact;
        for (SmokingFactArray factArray : mFactArrayList) {
            foundFact = factArray.getFactById(smokingFactId);
            if (foundFact != null) {
                return foundFact;
            }
        }
        return null;
    }
    public void UpdateFactDurationFromSmokingParameters(Context context) {
        for (SmokingFactArray factArray : mFactArrayList) {
            factArray.UpdateFactDurationFromSmokingParameters(context);
        }
    }
    /**
     * Only facts strictly later than the current elapsed time count. On a tie, the first one found
     * wins. The 999999-hour start value also excludes any fact further away than that.
     */
    public SmokingFact getNextNearestFact() {
        final double stopHours = MainApplication.smokingData.getStopHoursElapsed(true);
        SmokingFact nearestFact = null;
        double nearestFactDistance = 999999f;
        double factDistance;
        for (SmokingFactArray factArray : mFactArrayList) {
            for (SmokingFact fact : factArray) {
                if (fact.mHoursElapsed > stopHours) {
                    factDistance = fact.mHoursElapsed - stopHours;
                    if (factDistance < nearestFactDistance) {
                        nearestFactDistance = factDistance;
                        nearestFact = fact;
                    }
                }
            }
        }
        return nearestFact;
    }
    /**
     * No alarm is set when no future fact remains. The SysAlarm is created once and reused, so
     * CancelAlarmForNextAchievement reaches the same instance.
     */
    public void ActivateAlarmForNextAchievement(Context context) {
        SmokingFact nextFact = getNextNearestFact();
        if (nextFact != null) {
            if (mAlarmReceiver == null) {
                mAlarmReceiver = new SysAlarm();
            }
            mAlarmReceiver.setAlarm(context, nextFact.getId(), nextFact.getFactTimeInMillis());
        }
    }
    /**
     * Does nothing if this instance has never set an alarm.
     */
    public void CancelAlarmForNextAchievement(Context context) {
        if (mAlarmReceiver != null) {
            mAlarmReceiver.cancelAlarm(context);
        }
    }

    // A SmokingFactArray represents a list of all SmokingFact of the same type
    static class SmokingFactArray extends ArrayList<SmokingFact> {
        private final FactType mFactType;
        private int mTitleStringId;     // the title of the smoking fact list (its tab title)

        /**
         * The CSV is read first so size() gives the row count. A label array must have at least
         * that many entries, or get(factIndex) indexing throws.
         */
        SmokingFactArray(Context context, FactType factType ,int titleStringId, String dataFileName,int labelArrayId) {
            mFactType = factType;
            mTitleStringId = titleStringId;
            // The result is ignored. After an I/O error the list holds only the rows read so far,
            // possibly none.
            this.readCsv(context, dataFileName);
            int factCount = size();
            if (labelArrayId != 0) {
                // Defined String array, initialize label from it
                String[] factLabels = context.getResources().getStringArray(labelArrayId);
                for (int factIndex = 0; factIndex < factCount; factIndex++) {
                    get(factIndex).SetLabel(context, factLabels[factIndex]);
                }
            }
            else {
                for (int factIndex = 0; factIndex < factCount; factIndex++) {
                    get(factIndex).SetLabel(context, null);
                }
            }
        }

        public String getFactListTitle(Context context) {
            return context.getResources().getString(mTitleStringId);
        }

        public FactType getType() {
            return mFactType;
        }

        private boolean readCsv(Context context, String datafile) {
            AssetManager assetManager = context.getAssets();
            InputStream stream = null;
            BufferedReader reader;
            boolean ok = true;

            try {
                String inputLine;
                stream = assetManager.open(datafile);
                // Decodes with the platform default charset.
                reader = new BufferedReader(new InputStreamReader(stream));
                while ((inputLine = reader.readLine()) != null) {
                    // Each row needs at least four ';'-separated fields (year;month;day;hour). A
                    // shorter or empty line throws ArrayIndexOutOfBoundsException, which is not
                    // caught here.
                    String []RowData = inputLine.split(";");
                    Duration factDuration = new Duration(
                            Helpers.StringToInteger(RowData[0]),
                            Helpers.StringToInteger(RowData[1]),
                            Helpers.StringToInteger(RowData[2]),
                            Helpers.StringToInteger(RowData[3]));
                    SmokingFact fact = new SmokingFact(mFactType, factDuration);
                    add(fact);
                }
            } catch (IOException e) {
                // if filename does not exist, or some I/O error, will raise IOException here
                e.printStackTrace();
                ok = false;
            } finally {
                // stream must be closed before leaving function (no matter what Exception occurred)
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        ok = false;
                    }
                }
            }
            return ok;
        }
        public void UpdateFactDurationFromSmokingParameters(Context context) {
            for (SmokingFact fact : this) {
                fact.UpdateFactDurationFromSmokingParameters( context);
            }
        }
        @Nullable
        public SmokingFact getFactById(int smokingFactId) {
            for (SmokingFact fact : this) {
                if (fact.mId == smokingFactId) {
                    return fact;
                }
            }
            return null;
        }
    }

    /**
     * Calendar-free duration. Months and years use fixed hour counts.
     */
    static class Duration {
        public int mYear;
        public int mMonth;
        public int mDay;
        public int mHour;
        // Approximate durations: 30 days per month, 365 days per year
        final private static int HOURS_DAY = 24;
        final private static int HOURS_WEEK = 168;  // 7 days
        final private static int HOURS_MONTH = 720; // 30 days
        final private static int HOURS_YEAR = 8760;     // 365 days
        Duration() {
        }
        Duration(int Year, int Month, int Day, int Hour) {
            mYear = Year;
            mMonth = Month;
            mDay = Day;
            mHour = Hour;
        }
        /**
         * Longs avoid int overflow. Example: 2 months 3 days 4 hours = 1440 + 72 + 4 = 1516 hours.
         */
        public long ToHours() {
            return mHour + ((long) mDay*HOURS_DAY) + ((long) mMonth*HOURS_MONTH) + ((long) mYear*HOURS_YEAR);
        }
        /**
         * Example: 1516 hours gives 0 years, 2 months (1516 % 720 = 76), 3 days (76 / 24) and 4
         * hours (76 % 24). Days come from what is left after years and months, since a year is
         * not a whole number of 30-day months.
         */
        public static Duration FromHours(long savedHours) {
            Duration newDuration = new Duration();
            newDuration.mYear = (int)(savedHours / HOURS_YEAR);
            newDuration.mMonth = (int)(savedHours % HOURS_YEAR / HOURS_MONTH);
            newDuration.mDay = (int)(savedHours % HOURS_YEAR % HOURS_MONTH / HOURS_DAY);
            newDuration.mHour = (int)(savedHours % HOURS_DAY);
            return newDuration;
        }
        /**
         * With years and months shown, days and hours are hidden. With years but no months, days
         * are kept. Example: 1y 0m 5d 7h shows as 1 year 5 days.
         */
        public String ToString(Context context) {
            // Only the two most significant units are displayed
            int day = mDay;
            int hour = mHour;
            if (mYear > 0) {
                hour = 0;
                if (mMonth > 0) {
                    day = 0;
                }
            }
            else if (mMonth > 0) {
                hour = 0;
            }
            return Calendrier.durationToString(context, mYear, mMonth, day, hour, 0L, true);
        }
    }
    // A generic fact class, aims to host all different styles of facts showed inside the facts list view
    static class SmokingFact {
        private final FactType mFactType;   // type of this fact
        // Fact ids start at 100 in each build of SmokingFacts
        private static int curId = 100;
        private final int mId;              // the Fact id is increased for each created fact.
        private String mLabel;              // the full label/description of this fact (what to display into list view)
        // mHoursElapsed contains the real Hours to wait before reaching the date / duration contained by the fact
        private double mHoursElapsed;
        Duration mDuration;                 // contains all Date/Life/Time informations given by the fact
        private String mDurationDisplayString;
        private long mFactTimeInMillis;     // Display time date for the corresponding Duration based on StopDate

        /**
         * Label and times stay unset until SetLabel is called.
         */
        SmokingFact(FactType factType, Duration duration) {
            mFactType = factType;
            mId = curId++;
            mDuration = duration;
        }

        // Return fact description. SetLabel must be called first
        public CharSequence getDescription() {
            return mLabel;
        }
        // Return fact id
        public int getId() {
            return mId;
        }
        // Return fact achievement date. SetLabel must be called first
        public long getFactTimeInMillis() {
            return mFactTimeInMillis;
        }
        // Return duration display string. SetLabel must be called first
        public CharSequence getDurationDisplayString() {
            return mDurationDisplayString;
        }

        /**
         * The label must be set before the times are computed.
         */
        public void SetLabel(Context context, String Label) {
            SetInitialLabel(context, Label);
            UpdateFactDurationFromSmokingParameters(context);
        }

        /**
         * The label argument is used only for smoking facts. The other types build their text from
         * their duration.
         */
        private void SetInitialLabel(Context context, String label) {
            switch (mFactType) {
                case factSmoking:
                    // Label is already defined in item.label
                    mLabel = label;
                    break;
                // For other types , use parameterized string using placeholder for save units
                case factDate:
                    String label_date = context.getResources().getString(R.string.string_factDate);
                    mLabel = String.format(label_date, mDuration.ToString(context));
                    break;
                case factMoney:
                    String label_money = context.getResources().getString(R.string.string_factMoney);
                    // For money facts the hour field holds the amount saved, not a duration.
                    String moneyValueString = Helpers.MoneyToString(mDuration.mHour);
                    mLabel = String.format(label_money, moneyValueString);
                    break;
                case factLife:
                    String label_life = context.getResources().getString(R.string.string_factLife);
                    mLabel = String.format(label_life, mDuration.ToString(context));
                    break;
                default:
                    mLabel = label;
                    break;
            }
        }
        // We must reset all computed data based on saved data (ie: smoking parameters)
        public void UpdateFactDurationFromSmokingParameters(Context context) {
            switch(mFactType) {
                // Deliberate fall-through: smoking and date facts both wait for the CSV duration
                // itself.
                case factSmoking:
                    // Smoking facts use their duration as is
                case factDate:
                    ComputeRealFactTime(context, mDuration);
                    break;
                case factLife:
                    // The CSV holds life gained. It is converted into the time the user must wait
                    // to gain it.
                    Duration lifeDuration = Duration.FromHours(
                            SmokingData.SavedLifeDurationToLifeDuration(
                                    mDuration.ToHours()));
                    ComputeRealFactTime(context, lifeDuration);
                    break;
                case factMoney:
                    // The saved amount is converted into the hours needed to save it.
                    Duration moneyDuration = Duration.FromHours(
                            MainApplication.smokingData.SavedMoneyToDuration(mDuration.mHour));
                    ComputeRealFactTime(context, moneyDuration);
                    break;
            }
        }
        private void ComputeRealFactTime(Context context, Duration duration) {
            mDurationDisplayString = duration.ToString(context);
            Calendrier factTime = MainApplication.smokingData.getStopDate();
            // Read before the units are added, so the difference below is the wait measured from
            // the stop date.
            long stopDateMillis = factTime.getTimeInMillis();
            // Units are added from largest to smallest on a calendar. The real fact time therefore
            // uses true month and year lengths, not the 30/365-day approximation. Zero or negative
            // parts are skipped.
            if (duration.mYear > 0) {
                factTime.addYears(duration.mYear);
            }
            if (duration.mMonth > 0) {
                factTime.addMonths(duration.mMonth);
            }
            if (duration.mDay > 0) {
                factTime.addDays(duration.mDay);
            }
            if (duration.mHour > 0) {
                factTime.addHours(duration.mHour);
            }
            mFactTimeInMillis = factTime.getTimeInMillis();
            // Truncated to whole minutes, then turned into fractional hours. Example: 90 minutes
            // gives 1.5.
            long elapsedMinutes = (mFactTimeInMillis-stopDateMillis) / (60*1000);
            mHoursElapsed = elapsedMinutes/60f;
        }
        public double getPercentElapsed() {
            double stopHoursElapsed = MainApplication.smokingData.getStopHoursElapsed(false);
            // Capped at 100 once the fact time has passed.
            return (mHoursElapsed<stopHoursElapsed) ? 100.0 :  100.0 * (stopHoursElapsed/mHoursElapsed);
        }
    }
}
