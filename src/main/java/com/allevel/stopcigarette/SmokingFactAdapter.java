package com.allevel.stopcigarette;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/*
 * Displays the list of smoking facts: each fact shows its duration, its progress
 * and a reward icon which is unlocked once the fact is reached.
 */

public class SmokingFactAdapter extends
        RecyclerView.Adapter<SmokingFactAdapter.ViewHolder> {

    SmokingFacts.SmokingFactArray mFacts;
    private int mActivePosition;

    public SmokingFactAdapter(SmokingFacts.SmokingFactArray facts) {
        mFacts = facts;
        // -1 means no active position.
        mActivePosition = -1;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.list_item_fact, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // Get element from your dataset at this position
        // Replace the contents of the view with that element
        SmokingFacts.SmokingFact fact = mFacts.get(position);
        double i = fact.getPercentElapsed();

        // Holders are recycled, so the highlight is cleared before it is set on the active fact.
        viewHolder.parentView.setBackgroundColor(Color.TRANSPARENT);
        if( position == mActivePosition ){
            viewHolder.parentView.setBackgroundColor((MainApplication.ColorPrimary & 0x00FFFFFF) | 0x40000000);
        }
        viewHolder.timeView.setText(fact.getDurationDisplayString());
        viewHolder.percentView.setText(Helpers.IntToString( (int)i ));
        // The progress view takes a fraction while the label takes a whole percent: 42.7 gives
        // 0.427 and "42".
        viewHolder.progressView.setProgress(  (float) i / 100 );
        viewHolder.descriptionView.setText(fact.getDescription());

        // Only exactly 100 counts as reached. Both branches set icon visibility and text color
        // because recycled holders carry over the last fact's state.
        if(i==100.0)
        {
            // Fact reached: show the unlocked reward
            viewHolder.lockedRewardIcon.setVisibility(View.GONE);
            viewHolder.rewardIcon.setVisibility(View.VISIBLE);
            viewHolder.descriptionView.setTextColor(Color.BLACK);
        }
        else{
            viewHolder.lockedRewardIcon.setVisibility(View.VISIBLE);
            viewHolder.rewardIcon.setVisibility(View.GONE);
            viewHolder.descriptionView.setTextColor(Color.GRAY);
        }
    }

    // Return the size of the dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mFacts.size();
    }

    public void setActivePosition(int activePosition) {
        // The whole list is redrawn only when the active position actually changes.
        if(activePosition!=mActivePosition) {
            mActivePosition = activePosition;
            notifyDataSetChanged();
        }
    }

    // Provide a reference to the views for each data item.
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View         parentView;
        public final ImageView    rewardIcon, lockedRewardIcon;
        public final TextView     timeView, percentView, descriptionView;
        public final CircularProgress progressView;

        public ViewHolder(View view) {
            super(view);
            parentView = view;

            rewardIcon = view.findViewById(R.id.icon_reward_unlocked);
            // Uses the primary color cached by MainApplication.setActivityTheme; it is 0 until
            // that has run on API 21 or later.
            rewardIcon.setColorFilter(MainApplication.ColorPrimary);

            lockedRewardIcon = view.findViewById(R.id.icon_reward_locked);
            // Opaque light gray for the locked icon, whatever the theme.
            lockedRewardIcon.setColorFilter(Color.argb(255,220,220,220));

            timeView = view.findViewById(R.id.fact_list_item_time);
            percentView = view.findViewById(R.id.fact_list_item_percent);
            progressView = view.findViewById(R.id.fact_list_item_circular);
            descriptionView = view.findViewById(R.id.fact_list_item_description);
        }
    }
}
