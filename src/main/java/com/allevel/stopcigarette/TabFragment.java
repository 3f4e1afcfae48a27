package com.allevel.stopcigarette;

import android.content.Context;
import android.support.v4.app.Fragment;

public abstract class TabFragment extends Fragment {
    abstract String getPageTitle(Context context);

    abstract void OnTimerUpdate();
    
    /**
     * ContainsFact and SelectFact take the same factType values.
     */
    public abstract boolean ContainsFact(int factType);
    
    public abstract void SelectFact(int factType);
}
