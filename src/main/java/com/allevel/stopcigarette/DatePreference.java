/*
 * Date setting edited in a dialog with a spinner-style picker, stored as the locale's short date
 * text and echoed as the summary. Picker changes only record a pending string. The positive button
 * commits it through onDialogClosed, which persists it and clears it. When the preference is not
 * persisted, the string survives recreation inside a SavedDateState parcel.
 */
package com.allevel.stopcigarette;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

public class DatePreference extends DialogPreference implements DatePicker.OnDateChangedListener {
    /**
     * Pending short date text from the picker; null means nothing is waiting to be saved.
     */
    private String changedValueCanBeNull;
    private String mDateString;
    private DatePicker datePicker;

    public DatePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        datePicker = new DatePicker(getContext());
        Calendrier time = Calendrier.getTimeNow();
        // Always opens on today's date rather than the stored one; init registers this object as
        // the change listener.
        datePicker.init(time.getYear(), time.getMonth(), time.getDay(), this);
        datePicker.setCalendarViewShown(false);

        return datePicker;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        Calendrier cal = new Calendrier(year,month,day);
        changedValueCanBeNull = cal.getShortDisplayDate(getContext());
    }

    @Override
    protected void onDialogClosed(boolean shouldSave) {
        // Commits only on the positive button with a pending value; clearing it afterwards turns
        // any later close call into a no-op.
        if(shouldSave && changedValueCanBeNull != null) {
            mDateString = changedValueCanBeNull;
            persistDate();
            changedValueCanBeNull = null;
        }
    }

    private void persistDate() {
        persistString(mDateString);

        setSummary(mDateString);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // clearFocus makes the picker accept text still being typed. The explicit onDateChanged
        // records a value even when the user left the initial date untouched, since init does not
        // fire the listener.
        datePicker.clearFocus();
        onDateChanged(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        onDialogClosed(which == DialogInterface.BUTTON_POSITIVE);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray attributes, int index) {
        return attributes.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object def) {
        // On restore, the persisted text (or an empty string) is written back and shown as the
        // summary. Otherwise the default is taken, and it is persisted only if a value was already
        // held.
        if(restoreValue) {
            mDateString = getPersistedString("");
            persistDate();
        }
        else {
            boolean wasNull = mDateString == null;
            mDateString = (String) def;
            if(!wasNull) {
                persistDate();
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only a non-persistent preference needs its value in the saved state; a persistent one
        // reloads it from storage.
        if (!isPersistent()) {
            SavedDateState myState = new SavedDateState(super.onSaveInstanceState());
            myState.dateValue = mDateString;
            return myState;
        } else {
            return super.onSaveInstanceState();
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state == null || !state.getClass().equals(SavedDateState.class)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedDateState myState = (SavedDateState) state;
            super.onRestoreInstanceState(myState.getSuperState());
            mDateString = myState.dateValue;
        }
        persistDate();
    }

    private static class SavedDateState extends Preference.BaseSavedState {
        String dateValue;

        public SavedDateState(Parcel p) {
            super(p);
            dateValue = p.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Written after the superclass fields and read back in the same order by the Parcel
            // constructor.
            super.writeToParcel(out, flags);
            out.writeString(dateValue);
        }

        public SavedDateState(Parcelable p) { super(p); }

        public static final Parcelable.Creator<SavedDateState> CREATOR = new Parcelable.Creator<SavedDateState>() {
            @Override
            public SavedDateState createFromParcel(Parcel in) { return new SavedDateState(in); }
            @Override
            public SavedDateState[] newArray(int size) { return new SavedDateState[size]; }
        };

    }
}
