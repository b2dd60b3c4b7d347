/*
 * Base DialogFragment that makes show tolerant of repeat calls and saved state: it removes any
 * earlier addition of itself, then shows the dialog and logs an IllegalStateException instead of
 * throwing it. On destroy it dismisses itself with state loss allowed.
 */
package com.huawei.calendarsubscription.view.dialog;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.huawei.calendarsubscription.utils.HwLog;

/**
 * 避免 show 时抛出 IllegalStateException 导致的闪退
 *
 */
public class SafeDialogFragment extends DialogFragment {
    private static final String TAG = "SafeDialogFragment";

    /**
     * 先移除已添加的自身，再显示对话框，并忽略 IllegalStateException
     *
     * @param manager fragment manager
     * @param tag tag
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager == null) {
            HwLog.error(TAG, "manager is null");
            return;
        }
        // Removing this instance first keeps a second show of the same fragment from failing
        // because it is already added; commitAllowingStateLoss lets the removal go through even
        // after the state is saved.
        manager.beginTransaction().remove(this).commitAllowingStateLoss();
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            HwLog.error(TAG, "show exception");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // dismissAllowingStateLoss is used because destruction can happen after the state has been
        // saved, when a plain dismiss could throw.
        dismissAllowingStateLoss();
        super.onDestroy();
    }
}
