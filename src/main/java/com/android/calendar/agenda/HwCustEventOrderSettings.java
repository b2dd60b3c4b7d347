package com.android.calendar.agenda;

/**
 * Customisation hooks of the order of the events in the selection list. By default the list
 * keeps its own order.
 */
public class HwCustEventOrderSettings {
    /**
     * Whether a custom order applies.
     *
     * @return false by default
     */
    public boolean isEventOrderEnabled() {
        return false;
    }

    /**
     * Gets the custom order, an SQL ORDER BY clause.
     *
     * @return null by default: no custom order
     */
    public String getEventSortOrder() {
        return null;
    }
}
