package com.android.calendar.huawei.fabsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.android.calendar.featureayersdk.IFeature;

/**
 * The floating-button feature: makes the button view that HwFloatingButton shows.
 */
public interface IHwFloatingButton extends IFeature {
    /**
     * @param activity the hosting activity
     * @param container the parent the button goes into, or null
     * @return the button
     */
    View getFloatingActionbutton(Activity activity, ViewGroup container);
}
