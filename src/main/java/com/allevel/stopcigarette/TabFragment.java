package com.allevel.stopcigarette;

import android.content.Context;
import android.support.v4.app.Fragment;

public abstract class TabFragment extends Fragment {
    abstract String getPageTitle(Context context);

    abstract void OnTimerUpdate();
    
    /**
     * ContainsFact and SelectFact take the same fact ids.
     */
    public abstract boolean ContainsFact(int factId);
    
    public abstract void SelectFact(int factId);
}
