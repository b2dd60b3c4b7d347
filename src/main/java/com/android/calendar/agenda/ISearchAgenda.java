package com.android.calendar.agenda;

/**
 * A screen whose agenda list can be searched and loaded again.
 */
public interface ISearchAgenda {
    /**
     * Shows the events that match the text; an empty text shows all events.
     *
     * @param text the search text
     */
    void search(String text);

    /**
     * Loads the list again around the current time.
     */
    void reQueryData();
}
