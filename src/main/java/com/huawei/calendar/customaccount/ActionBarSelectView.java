package com.huawei.calendar.customaccount;

/**
 * Cancel and save actions on the action bar. The listener is told when the save status changes so
 * the view can refresh.
 */
public interface ActionBarSelectView {

    /**
     * OnSaveStatusChangeListener - status listener
     */
    interface OnSaveStatusChangeListener {

        /**
         * when save status has been modified, refresh view
         *
         * @param status status to be modified
         */
        void onSaveStatusChanged(boolean status);
    }

    /**
     * set OnSaveStatusChangeListener
     *
     * @param listener listener
     */
    void setOnSaveStatusChangeListener(OnSaveStatusChangeListener listener);

    /**
     * get OnSaveStatusChangeListener
     *
     * @return listener
     */
    OnSaveStatusChangeListener getOnSaveStatusChangeListener();

    /**
     * cancel button onclick action
     */
    void onCancelActionSelect();

    /**
     * save button onclick action
     */
    void onSaveActionSelect();
}
