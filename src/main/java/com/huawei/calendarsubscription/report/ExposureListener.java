package com.huawei.calendarsubscription.report;

import android.view.View;

import com.huawei.calendarsubscription.utils.HwLog;

/**
 * ExposureReportHelper implements this. calculateRealVisible must run after layout, so views have
 * measured and on-screen sizes.
 */
public interface ExposureListener {
    /**
     * clear view position cache
     */
    void clearRealVisiblePosition();

    /**
     * calculate really exposure which can cross view
     */
    void calculateRealVisible();

    /**
     * register parent view
     *
     * @param parentView
     * @param listener
     */
    void registerParentView(View parentView, OnRealVisibleListener listener);

    /**
     * real visible listener，send realVisible event
     *
     */
    class OnRealVisibleListener {
        /**
         * really visiable item on screen
         *
         * @param position position
         * @param view     item view
         */
        public void onRealVisible(int position, View view) {
            // The default only logs, so override it to act on exposure.
            HwLog.info("ExposureListener", "onRealVisible...");
        }
    }

    /**
     * itemView change listener which register to live data to monitor state
     */
    class OnItemViewVisibleListener {
        /**
         * item visible change
         *
         * @param position position
         * @param view     view
         */
        public void onItemViewVisible(int position, View view) {
            // The default only logs. The helper overrides it to filter and report items.
            HwLog.info("ExposureListener", "onItemViewVisible...");
        }
    }
}
