package com.android.calendar.util;

import android.app.Fragment;
import android.content.Intent;

/**
 * Opens the time-zone picker.
 */
public class ZonePickerUtils {
    private ZonePickerUtils() {
    }

    /**
     * Opens {@link ZonePickerActivity} for a result: on a pick, the fragment's onActivityResult
     * gets {@link android.app.Activity#RESULT_OK} and the zone id in the extra
     * {@link ZonePickerActivity#EXTRA_ZONE_ID}.
     *
     * @param fragment the fragment that gets the result
     * @param title the picker's title
     * @param requestCode the request code of the result
     * @param time the moment whose offsets and names (summer or winter time) the list shows
     */
    public static void goToZonePickerActivity(Fragment fragment, String title, int requestCode, long time) {
        Intent intent = new Intent(fragment.getActivity(), ZonePickerActivity.class);
        intent.putExtra(ZonePickerActivity.EXTRA_TITLE, title);
        intent.putExtra(ZonePickerActivity.EXTRA_TIME, time);
        fragment.startActivityForResult(intent, requestCode);
    }
}
