// Stand-in for the vendor framework's PreferenceEx: a plain Preference keeps its own view ids.
package com.huawei.android.preference;

import android.preference.Preference;

/**
 * Preference helpers.
 */
public class PreferenceEx {
    private PreferenceEx() {
    }

    /**
     * Asks for an id on the preference's view; a plain Preference has no such setting, so its
     * view keeps its own id.
     */
    public static void setPreferenceId(Preference preference, int id) {
    }
}
