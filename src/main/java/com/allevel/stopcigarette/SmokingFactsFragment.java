package com.allevel.stopcigarette;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Page showing one fact list, chosen by FactType.
 */
public class SmokingFactsFragment extends TabFragment {
    private SmokingFacts.SmokingFactArray mFactList;
    private SmokingFacts.FactType mFactType;

    private static final String TAG = "Allevel.SmokingFactsFrg";

    private RecyclerView mRecyclerView;
    private SmokingFactAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private static final String ARG_FACT_TYPE = "fact_type";

    /**
     * Fields set here are lost if the system recreates the fragment through the empty constructor.
     * The argument lets onCreate restore them.
     */
    public static SmokingFactsFragment newInstance(SmokingFacts.FactType factType) {
        SmokingFactsFragment fragment = new SmokingFactsFragment();
        fragment.mFactType = factType;
        fragment.mFactList = MainApplication.smokingFacts.getFactList(factType);
        Bundle args = new Bundle();
        args.putSerializable(ARG_FACT_TYPE, factType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Position to scroll to once the view exists. -1 means none. It is not cleared after use, so a
     * recreated view scrolls there again.
     */
    private int mGotoPosition = -1;

    public interface Callback {
        // Interface to communicate with activity
        void onItemSelected(final SmokingFacts.SmokingFact item);
    }

    public SmokingFactsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only fragments built by newInstance carry the fact type.
        if (getArguments() == null) {
            throw new IllegalArgumentException();
        }
        mFactType = (SmokingFacts.FactType) getArguments().getSerializable(ARG_FACT_TYPE);
        mFactList = MainApplication.smokingFacts.getFactList(mFactType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_itemfact, container, false);
        mRecyclerView = rootView.findViewById(R.id.fact_list);
        // this is data fixed size - increases performance
        mRecyclerView.setHasFixedSize(true);
        // the number of columns is stored in the view tag
        int nbColumns = Integer.parseInt((String)mRecyclerView.getTag());
        if (nbColumns == 1) {
            mLayoutManager = new LinearLayoutManager(getActivity());
        } else {
            mLayoutManager = new GridLayoutManager(getActivity(), nbColumns);
        }
        mRecyclerView.setLayoutManager(mLayoutManager);
        // create the adapter
        mAdapter = new SmokingFactAdapter(mFactList);
        // set up the RecyclerView
        mRecyclerView.setAdapter(mAdapter);

        if (mGotoPosition != -1) {
            Log.d(TAG, "CreateSmokingFactFragmentView Goto "+mGotoPosition);
            mAdapter.setActivePosition(mGotoPosition);
            // Not laid out yet: a smooth scroll would find no child and stop
            mRecyclerView.scrollToPosition(mGotoPosition);
        }
        return rootView;
    }
    // Refresh the displayed facts on timer update
    @Override
    public void OnTimerUpdate() {
        // The adapter is null until the view is created. Rebinding all items refreshes the
        // percentages shown.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public String getPageTitle(Context context) {
        return mFactList.getFactListTitle(context);
    }

    // return TRUE if the SmokingFactList contains the fact with the given id
    @Override
    public boolean ContainsFact(int factId) {
        SmokingFacts.SmokingFact fact = mFactList.getFactById(factId);
        return (fact != null);
    }

    // Move the SmokingFactList scrollview to given SmokingFact and highlight if fact is valid
    @Override
    public void SelectFact(int factId) {
        SmokingFacts.SmokingFact fact = mFactList.getFactById(factId);
        if (fact != null) {
            // The fact comes from this same list, so the index is found.
            int factIndex = mFactList.indexOf(fact);
            Log.d(TAG, "Select fact index "+factIndex);
            if (mAdapter != null) {
                if (factIndex >= 0) {
                    mAdapter.setActivePosition(factIndex);
                    // A list that the tab change has just created is not laid out yet
                    if (ViewCompat.isLaidOut(mRecyclerView))
                        mRecyclerView.smoothScrollToPosition(factIndex);
                    else
                        mRecyclerView.scrollToPosition(factIndex);
                } else {
                    mAdapter.setActivePosition(-1);
                }
            } else {
                // Fragment has not been created yet
                mGotoPosition = factIndex;
            }
        }
    }
}
