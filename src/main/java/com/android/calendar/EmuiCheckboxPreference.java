package com.android.calendar;

import android.content.Context;
import android.preference.CheckBoxPreference;

/**
 * A check box row of the weekend settings.
 */
public class EmuiCheckboxPreference extends CheckBoxPreference {
    public EmuiCheckboxPreference(Context context) {
        super(context);
    }
}
