package com.android.calendar;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

/**
 * A settings row used for headers and dividers. A row set not to support accessibility is
 * skipped, with its children, by accessibility services.
 */
public class EmuiPreferenceScreen extends Preference {
    private boolean mIsViewSupportAccessibility = true;

    public EmuiPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param isSupport false to hide the row from accessibility services
     */
    public void setViewSupportAccessibility(boolean isSupport) {
        if (mIsViewSupportAccessibility != isSupport) {
            mIsViewSupportAccessibility = isSupport;
            notifyChanged();
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        view.setImportantForAccessibility(mIsViewSupportAccessibility
                ? View.IMPORTANT_FOR_ACCESSIBILITY_AUTO : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }
}
