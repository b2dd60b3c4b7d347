/*
 * Builds and reads the form on the create-calendar page: a name field, a color picker made of
 * radio boxes, and a reminder switch. The constructor wires the controls in a fixed order, and the
 * fragment later calls getAccountDisplayName, getAccountColor and getReminderStatus when it saves.
 * Each name edit, color change and switch toggle calls notifySaveStatusChange, which gets the
 * fragment's listener and reports isSaveEnable. mHasModified records whether the chosen color
 * differs from the default, and it feeds both the save state and shouldShowCancelDialog. Jumbo
 * text sizes get extra sizing, and some of it is deferred with post until the views exist in the
 * layout.
 */
package com.huawei.calendar.customaccount;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.calendar.ColorChipView;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.event.CustomAutoCompleteTextView;
import com.huawei.calendar.R;
import com.huawei.calendar.editevent.CalendarScrollView;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.phone.hwswitch.widget.HwSwitch;

/**
 * CreateAccountView class.<br>
 */
public class CreateAccountView {
    private static final String TAG = "CreateAccountView";

    protected CustomAutoCompleteTextView mAccountNameView;
    protected View mRootView;
    protected Activity mActivity;
    /**
     * True only while the checked color differs from the default; name edits and the switch never
     * set it.
     */
    protected boolean mHasModified = false;

    protected String mAccountDisplayName;
    /**
     * Default color from resources. mSelectAccountColor stays 0 until a radio box is checked, and
     * getAccountColor treats 0 as nothing picked.
     */
    protected int mAccountColor;
    private int mSelectAccountColor = 0;
    protected HwSwitch mAccountReminderSwitch;

    /**
     * Scale factors for the radio group height under jumbo text sizes.
     */
    private static final double ONE_PONIT_TWO = 1.2;
    private static final double ONE_PONIT_THREE = 1.3;

    private RadioGroup mRadioGroup;
    private ColorChipView mColorView;
    private ImageView mImageArrow;
    protected Resources mRes;
    private View mReminderHintsView;

    private CreateAccountFragment mCreateFragment;
    private TextView mColorNameView;
    private InputMethodManager mInputMethodManager;

    CreateAccountView(CreateAccountFragment createEditFragment, View rootView) {
        mCreateFragment = createEditFragment;
        // Activity and resources come from the fragment, so this class can only be built once the
        // fragment is attached.
        mActivity = createEditFragment.getActivity();
        mRes = createEditFragment.getResources();
        mRootView = rootView;
        initViews();
    }

    /**
     * Order matters: bindScrollView sets mInputMethodManager, which hideSoftInput needs, and
     * initColorView must set mRadioGroup before its click and check listeners can fire.
     */
    private void initViews() {
        initEditView();
        bindScrollView();
        initColorView();
        initSwitch();
        adapterEditHuge();
    }

    private void initEditView() {
        CustomUtils.setSubHeaderText(mRootView, R.id.sub_header_account_name);
        mAccountNameView = mRootView.findViewById(R.id.account_name_view);
        // Puts the cursor at the start and focuses the name field.
        mAccountNameView.setSelection(0);
        mAccountNameView.requestFocus();
        mAccountNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only afterTextChanged reports, so the save state is refreshed once per edit.
                notifySaveStatusChange();
            }
        });
    }

    /**
     * Whether to enable save button
     *
     * @return true the save button will be enable, otherwise false.
     */

    protected boolean isSaveEnable() {
        // Save is allowed when the color changed or the name has non-blank text; a name of only
        // spaces leaves save disabled unless the color changed.
        Editable name = mAccountNameView.getText();
        return mHasModified || (name != null && !TextUtils.isEmpty(name.toString().trim()));
    }

    private void initColorView() {
        CustomUtils.setSubHeaderText(mRootView, R.id.sub_header_account_color);
        mImageArrow = mRootView.findViewById(R.id.account_data_imageView);
        mColorView = mRootView.findViewById(R.id.account_color);
        mAccountColor = mRes.getColor(R.color.select_phone_default_chipColor);
        mColorView.setColor(mAccountColor);

        // Hides the keyboard first, then toggles the palette and swaps the arrow icon and its
        // accessibility text. mRadioGroup is assigned further down, but this runs only on click,
        // after setup.
        mRootView.findViewById(R.id.color_contain).setOnClickListener(v -> {
            hideSoftInput();
            if (mRadioGroup.getVisibility() == View.GONE) {
                mRadioGroup.setVisibility(View.VISIBLE);
                mImageArrow.setImageResource(R.drawable.ic_expand_less);
                mImageArrow.setContentDescription(mActivity.getString(R.string.calendar_collapse_less));
            } else {
                mRadioGroup.setVisibility(View.GONE);
                mImageArrow.setImageResource(R.drawable.ic_expand_more);
                mImageArrow.setContentDescription(mActivity.getString(R.string.calendar_collapse_more));
            }
        });
        mColorNameView = mRootView.findViewById(R.id.account_color_name);

        mRadioGroup = mRootView.findViewById(R.id.radio_group);
        adapterRadioHug();

        // Radio boxes are found by the id names "radio0", "radio1" and so on up to getColorSize,
        // and missing ids are skipped. A box whose color equals the default after
        // ColorUtils.changeColor starts checked, and its content description becomes the color
        // label.
        for (int i = 0; i < ColorUtils.getColorSize(); i++) {
            String resId = "radio" + i;
            int id = mRes.getIdentifier(resId, "id", mActivity.getPackageName());
            BulletRadioBox radioBtn = mRadioGroup.findViewById(id);
            if (radioBtn != null) {
                int color = ColorUtils.getAccountColor(mActivity, i);
                boolean beSelectd = (ColorUtils.changeColor(mActivity, mAccountColor) == color);
                radioBtn.initStatus(beSelectd, color);
                if (beSelectd) {
                    CharSequence contentDescription = radioBtn.getContentDescription();
                    mColorNameView.setText(contentDescription);
                }
            }
        }
        doCheckedChangeListener();
    }

    private void doCheckedChangeListener() {
        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            View radioButton = mRadioGroup.findViewById(checkedId);
            if (radioButton instanceof BulletRadioBox) {
                BulletRadioBox bulletRadioBox = (BulletRadioBox) radioButton;
                int color = bulletRadioBox.getColor();
                mSelectAccountColor = color;
                mColorView.setColor(color);
                // Both colors go through changeColor before comparing, so picking the default
                // again clears mHasModified.
                mHasModified = (ColorUtils.changeColor(mActivity, mAccountColor) != ColorUtils.changeColor(mActivity, mSelectAccountColor));
                mColorNameView.setText(bulletRadioBox.getContentDescription());
            }
            // Runs even when the checked id does not resolve to a BulletRadioBox, so the save
            // state is always refreshed.
            notifySaveStatusChange();
        });
    }

    private void notifySaveStatusChange() {
        // The listener may not be set yet, and in that case nothing is reported.
        ActionBarSelectView.OnSaveStatusChangeListener listener = mCreateFragment.getOnSaveStatusChangeListener();
        if (listener != null) {
            listener.onSaveStatusChanged(isSaveEnable());
        }
    }

    private void bindScrollView() {
        CalendarScrollView scrollView = mRootView.findViewById(R.id.scroll_view);
        HwScrollbarView scrollbarView = mRootView.findViewById(R.id.hw_scroll_bar);
        HwScrollbarHelper.bindScrollView(scrollView, scrollbarView, true);

        int paddingEnd = mRes.getDimensionPixelOffset(R.dimen.dimen_2dp);
        int marginStart = mRes.getDimensionPixelOffset(R.dimen.dimen_1dp);
        // Negative relative paddings shift the scroll view, its content container and the
        // scrollbar beyond their own bounds by the 1dp to 11dp dimensions.
        scrollView.setPaddingRelative(-marginStart, 0, -paddingEnd, 0);
        View container = mRootView.findViewById(R.id.linear_container);
        int padding = mRes.getDimensionPixelOffset(R.dimen.dimen_10dp);
        container.setPaddingRelative( -mRes.getDimensionPixelOffset(R.dimen.dimen_11dp), 0, -padding, 0);
        scrollbarView.setPadding(0, 0, -mRes.getDimensionPixelOffset(R.dimen.dimen_5dp), 0);
        // Until this runs, and again after onDestroy, hideSoftInput does nothing.
        mInputMethodManager = mActivity.getSystemService(InputMethodManager.class);

        scrollView.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                hideSoftInput();
            } else {
                Log.info(TAG, "mScrollView onTouch action else.");
            }
            // Returning false lets the scroll view still handle every touch; only a move gesture
            // hides the keyboard.
            return false;
        });
    }

    private void initSwitch() {
        CustomUtils.setSubHeaderText(mRootView, R.id.sub_header_account_notification);

        mReminderHintsView = mRootView.findViewById(R.id.calendar_notification_reminder_hints_view);
        TextView textView =mReminderHintsView.findViewById(R.id.calendar_notification_reminder_hints_text);
        textView.setText(R.string.calendar_notification_reminder_hints_account);
        // Also re-run in onResume, so the hint's visibility is checked again each time the page
        // resumes.
        CustomUtils.setReminderHintsViewVisibility(mActivity, mReminderHintsView);
        mAccountReminderSwitch = mRootView.findViewById(R.id.account_alert);
        // The switch starts on. Toggling only refreshes the save state and does not mark the form
        // as modified.
        mAccountReminderSwitch.setChecked(true);
        mAccountReminderSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> notifySaveStatusChange());
    }

    private void adapterEditHuge() {
        // Posted so the padding is applied after the field is attached. The third jumbo size gets
        // a 40dp top padding, and the other jumbo sizes get 16dp.
        mAccountNameView.post(() -> {
            if (Utils.isJumboTextSize(mRes)) {
                int padding = 0;
                if (Utils.isJumboThirdTextSize(mRes)) {
                    padding = (int) mRes.getDimension(R.dimen.dimen_40dp);
                } else {
                    padding = (int) mRes.getDimension(R.dimen.dimen_16dp);
                }
                mAccountNameView.setPaddingRelative(0, padding, 0, 0);
            }
        });

    }

    private void adapterRadioHug() {
        // Measuring with 0, 0 (unspecified) gives the natural height before layout. For example,
        // 100px becomes 130 for the first and second jumbo sizes and 120 otherwise; the group is
        // then centered vertically and its top and bottom padding is zeroed.
        mRadioGroup.measure(0, 0);
        int measuredHeight = mRadioGroup.getMeasuredHeight();
        mRadioGroup.post(() -> {
            ViewGroup.LayoutParams layoutParams = mRadioGroup.getLayoutParams();
            if (layoutParams != null && Utils.isJumboTextSize(mRes)) {
                if (Utils.isJumboSecondTextSize(mRes) || Utils.isJumboFirstTextSize(mRes)) {
                    layoutParams.height = (int) (measuredHeight * ONE_PONIT_THREE);
                } else {
                    layoutParams.height = (int) (measuredHeight * ONE_PONIT_TWO);
                }
                mRadioGroup.setGravity(Gravity.CENTER_VERTICAL);
                mRadioGroup.setLayoutParams(layoutParams);
                mRadioGroup.setPaddingRelative(mRadioGroup.getPaddingStart(), 0, mRadioGroup.getPaddingEnd(), 0);
            }
        });
    }

    void hideSoftInput() {
        if (mInputMethodManager != null && mAccountNameView != null) {
            mInputMethodManager.hideSoftInputFromWindow(mAccountNameView.getWindowToken(), 0);
        }
    }

    String getAccountDisplayName() {
        // The name is trimmed, and a blank name falls back to R.string.my_calendar. If mRes is
        // null, the result is "".
        String accountName = "";
        Editable editable = mAccountNameView.getText();
        if (editable == null || TextUtils.isEmpty(editable.toString().trim())) {
            if (mRes != null) {
                accountName = mRes.getString(R.string.my_calendar);
            }
        } else {
            accountName = editable.toString().trim();
        }
        return accountName;
    }

    int getAccountColor() {
        // 0 means no radio box has been checked, so the default color is used.
        if (mSelectAccountColor == 0) {
            return mAccountColor;
        }
        return mSelectAccountColor;
    }

    int getReminderStatus() {
        // Maps the switch to the CustomUtils constants; a missing switch counts as disabled.
        return mAccountReminderSwitch != null && mAccountReminderSwitch.isChecked()
                ? CustomUtils.CALENDER_REMINDER_ENABLE : CustomUtils.CALENDER_REMINDER_DISABLE;
    }

    boolean shouldShowCancelDialog() {
        // Unlike isSaveEnable, this does not trim, so a name of only spaces still prompts on
        // cancel.
        return mHasModified || (mAccountNameView != null && !TextUtils.isEmpty(mAccountNameView.getText()));
    }

    public void onDestroy() {
        // Drops the references, after which hideSoftInput does nothing.
        mActivity = null;
        mInputMethodManager = null;
    }

    public void onResume() {
        CustomUtils.setReminderHintsViewVisibility(mActivity, mReminderHintsView);
    }
}
