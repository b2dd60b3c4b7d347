package com.android.calendar.alerts;

/**
 * Customisation hooks of the reminder notifications. By default the snooze time cannot be
 * chosen.
 */
public class HwCustNotificationUtility {
    /**
     * Whether the user may choose the snooze time.
     *
     * @return false by default
     */
    public boolean isSnoozeTimeEnabled() {
        return false;
    }
}
