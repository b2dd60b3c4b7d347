/*
 * Releases the India calendar service and the cricket calendar service held by the month view that
 * a ViewSwitcher currently shows. Each service is released only when HwCustCalendarUtils reports
 * its feature as installed and enabled for the application context.
 */
package com.android.calendar.month;

import android.content.Context;
import android.widget.ViewSwitcher;

import com.android.calendar.HwCustCalendarUtils;

public class HwCustMonthFragmentImpl extends HwCustMonthFragment {
    @Override
    public void getViewAndReleaseService(Context context, ViewSwitcher switcher) {
        // A null context returns without releasing anything.
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();

        if (appContext != null && HwCustCalendarUtils.getInstance().
                isIndiaCalendarInstalledAndEnabled(appContext) && switcher != null) {
            // The switcher's current view must be a MonthView for this cast to succeed.
            MonthView indiaView = (MonthView) switcher.getCurrentView();
            if (indiaView != null) {
                indiaView.releaseIndiaCalendarService();
            }
        }
        if (appContext != null && HwCustCalendarUtils.getInstance()
                .isIndiaSportsInstalledAndEnabled(appContext) && switcher != null) {
            // The current view is read again for this check, which runs independently of the India
            // calendar check above.
            MonthView cricketView = (MonthView) switcher.getCurrentView();
            if (cricketView != null) {
                cricketView.releaseCricketCalendarService();
            }
        }
    }
}
