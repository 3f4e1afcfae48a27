package com.allevel.stopcigarette;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/*
* This fragment is the main screen of the application (displayed by default when application starts)
* It displays the most important information of the application:
* - How many money, life, cigarettes saved
* - When you stopped smoking
* - The next event: the next fact to be reached, with its progress and date
*/

public class MainFragment extends TabFragment {
    final private static String TAG = "Allevel.MainFragment";

    private TextView mTxtNotSmokingSince;           // Information about date of quit smoking
    private TextView mTxtMoneySaved;                // Information about money
    private TextView mTxtCigarettesSaved;           // Information about count of cigarettes
    private TextView mTxtLifeSaved;                 // Information about life saved

    private CircularProgress mNextFactProgress;     // Percent progress of reaching next event,
    private TextView mNextFactDuration              // Duration of the next event
            , mNextFactPercent                      // Percent of reaching next event
            , mNextFactDescription                  // Description of the next event
            , mNextAchievementDate;                 // Date & time of the next event

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onResume(){
        super.onResume();

        // Views are looked up here rather than in onCreateView, so they are found again each time
        // the fragment resumes.
        View v = getView();
        if(v != null) {
            mTxtNotSmokingSince = v.findViewById(R.id.tx_not_smoking_since);
            mTxtMoneySaved = v.findViewById(R.id.tx_money_saved);
            mTxtCigarettesSaved = v.findViewById(R.id.tx_cigarettes_saved);
            mTxtLifeSaved = v.findViewById(R.id.tx_life_saved);

            mNextFactProgress = v.findViewById(R.id.next_fact_progress);
            mNextFactDuration = v.findViewById(R.id.next_fact_duration);
            mNextFactPercent = v.findViewById(R.id.next_fact_percent);
            mNextFactDescription = v.findViewById(R.id.next_fact_description);
            mNextAchievementDate = v.findViewById(R.id.tx_next_achievement_at);

            OnTimerUpdate(); // UI update
        }
    }

    @Override
    public void OnTimerUpdate()
    {
        // The views are null until the first onResume finds them, so timer ticks that come earlier
        // do nothing. All of them are set together, so this one check covers them all.
        if( mTxtNotSmokingSince != null ) {
            Context context = getActivity();
            SmokingData stopData = MainApplication.smokingData;

            CharSequence s;

            // Set the time not smoking anymore
            s = stopData.getNotSmokingSince(context);
            mTxtNotSmokingSince.setText(s);

            // Set the life saved
            s = stopData.getLifeSaved(context);
            mTxtLifeSaved.setText(s);


            s = String.valueOf( stopData.getCigarettesSaved() );
            mTxtCigarettesSaved.setText(s);

            Float money = stopData.getMoneySaved();
            s = Helpers.MoneyToString(money);
            mTxtMoneySaved.setText(s);


            SmokingFacts.SmokingFact fact;
            SmokingFacts facts = MainApplication.smokingFacts;

            fact = facts.getNextNearestFact();
            // With no next fact, the next-event views keep whatever they showed before.
            if(fact!=null) {
                // Set the next natural event
                double i = fact.getPercentElapsed();
                // The progress view takes a fraction while the label takes a whole percent: 42.7
                // gives 0.427 and "42".
                mNextFactProgress.setProgress( (float) i / 100);
                mNextFactDuration.setText(fact.getDurationDisplayString());
                mNextFactPercent.setText(Helpers.IntToString((int)i));
                mNextFactDescription.setText(fact.getDescription());

                // Display the date/time of the next fact
                String s1 = context.getResources().getString(R.string.label_next_achievement_at);
                // The label string takes two arguments, the short date then the time, both from
                // the same fact time.
                s = String.format(
                        s1,
                        Calendrier.getShortDisplayDate(context, fact.getFactTimeInMillis()),
                        Calendrier.getDisplayTime(context, fact.getFactTimeInMillis())
                );
                mNextAchievementDate.setText(s);
            }
        }
    }

    @Override
    public boolean ContainsFact(int factId)
    {
        // This page lists no facts, so a caller that checks ContainsFact first never reaches
        // SelectFact here.
        return false;
    }

    @Override
    public void SelectFact(int factId)
    {
        // Reached only when a caller skips the ContainsFact check.
        throw new UnsupportedOperationException();
    }

    @Override
    String getPageTitle(Context context)
    {
        return context.getResources().getString(R.string.title_main_fragment);
    }
}
