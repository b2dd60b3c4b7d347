/*
 * Hooks an agenda screen can override to narrow its query, tag delete intents and open events. The
 * defaults pass input through unchanged or do nothing.
 */
package com.huawei.calendar.customaccount;

import android.content.Intent;

import com.android.calendar.CalendarController;

public interface AgendaStrategy {

    default String getQuerySelection(String selection) {
        return selection;
    }

    default Intent setExtraToDeleteIntent(Intent intent) {
        return intent;
    }

    default void showEventInfo(CalendarController.EventInfo eventInfo) {

    }
}
