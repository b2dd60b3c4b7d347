/*
 * Fills the inherited create-account form with an existing calendar's values and decides when the
 * user has unsaved changes. setCalendarData stores the color, name, type and reminder flag, then
 * reInitViews checks the matching preset color button or shows an extra "other" button. It also
 * makes the name read-only for non-custom types, sets the reminder switch and sends taps on the
 * all-events row to the fragment. setReminderStatus lets the fragment refresh the stored reminder
 * value later, and isSaveEnable compares the switch against that value.
 */
package com.huawei.calendar.customaccount;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.android.calendar.Utils;
import com.huawei.calendar.R;

public class ModifyAccountView extends CreateAccountView {

    private String mAccountType;

    /**
     * This is the baseline reminder value. A switch state that differs from it counts as an
     * unsaved change.
     */
    private int mCanReminderStatus;

    private ModifyAccountFragment mModifyFragment;

    ModifyAccountView(ModifyAccountFragment fragment, View rootView) {
        super(fragment, rootView);
        mModifyFragment = fragment;
    }

    void setCalendarData(int color, String name, String type, int canReminderStatus) {
        mAccountColor = color;
        mAccountDisplayName = name;
        mAccountType = type;
        mCanReminderStatus = canReminderStatus;
        reInitViews();
    }

    private void reInitViews() {
        int colorSize = ColorUtils.getColorSize();
        boolean isCheck = false;
        // Buttons are looked up by the id names "radio0", "radio1" and so on, and missing ones are
        // skipped. The loop stops at the first preset whose color matches.
        for (int i = 0; i < colorSize; i++) {
            int radiId = mRes.getIdentifier("radio" + i, "id",
                mActivity.getPackageName());
            BulletRadioBox box = mRootView.findViewById(radiId);
            if (box == null) {
                continue;
            }

            // The account color is converted with changeColor so it can be compared with the
            // preset values from getAccountColor.
            int colorNumber = ColorUtils.changeColor(mActivity, mAccountColor);
            if (colorNumber == ColorUtils.getAccountColor(mActivity, i)) {
                isCheck = true;
            } else {
                isCheck = false;
            }

            if (isCheck) {
                box.setChecked(true);
                break;
            }
        }
        // The account color is not one of the preset colors
        if (!isCheck) {
            showColorSpecial();
        }
        // The flag is cleared after the initial selection, so the form starts with no pending
        // modification.
        mHasModified = false;
        if (mAccountNameView != null) {
            mAccountNameView.setText(mAccountDisplayName);
            mAccountNameView.clearFocus();
            // Only the custom type may be renamed, which matches the check in
            // ModifyAccountFragment.updateAccount. Other types get a non-focusable name field in
            // the tertiary text color.
            if (!TextUtils.equals(mAccountType, "com.android.huawei.custom")) {
                mAccountNameView.setFocusable(false);
                int color =
                    Utils.setSystemColor(mActivity, android.R.attr.textColorTertiary);
                mAccountNameView.setTextColor(color);
            }
        }
        if (mAccountReminderSwitch != null) {
            mAccountReminderSwitch.setChecked(mCanReminderStatus == CustomUtils.CALENDER_REMINDER_ENABLE);
        }
        CustomUtils.setSubHeaderText(mRootView, R.id.sub_header_event_view);
        LinearLayout linearLayout = mRootView.findViewById(R.id.liner_edit);
        linearLayout.setVisibility(View.VISIBLE);
        View container = mRootView.findViewById(R.id.row_all_events);
        container.setOnClickListener(view -> toShowAllEvents());
    }

    @Override
    protected boolean isSaveEnable() {
        // The name is compared with the initial name. Color changes are seen only through
        // mHasModified.
        return !TextUtils.equals(mAccountDisplayName, getAccountDisplayName()) || mHasModified
            || getReminderStatus() != mCanReminderStatus;
    }

    @Override
    boolean shouldShowCancelDialog() {
        return isSaveEnable();
    }

    private void toShowAllEvents() {
        mModifyFragment.toShowAllEvents();
    }

    private void showColorSpecial() {
        View view = mRootView.findViewById(R.id.space_other);
        view.setVisibility(View.VISIBLE);
        final BulletRadioBox box = mRootView.findViewById(R.id.radio_other);
        // The "other" button is shown checked and in the account's own converted color.
        box.initStatus(true, ColorUtils.changeColor(mActivity, mAccountColor));
        box.setVisibility(View.VISIBLE);
    }

    public void setReminderStatus(int canReminderStatus) {
        // The baseline is updated along with the switch, so a freshly loaded stored value does not
        // count as a user change.
        mCanReminderStatus = canReminderStatus;
        if (mAccountReminderSwitch != null) {
            mAccountReminderSwitch.setChecked(mCanReminderStatus == CustomUtils.CALENDER_REMINDER_ENABLE);
        }
    }
}
