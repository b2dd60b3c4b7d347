package com.android.calendar.month;

/**
 * Lets an event holder of the month's event list ask its adapter to drop an item.
 */
public interface AdapterInterface {
    /**
     * @param position the adapter position of the item to remove
     */
    void removeItem(int position);
}
