/*
 * Shows every calendar from the calendar provider as a checkable list, headed by a synthetic
 * all-calendars row with id 0, and sends the chosen ids back to a listener ability. onCreate reads
 * a form identity and a comma-separated id string from the launching intent, and it finishes at
 * once if either is missing. getDates builds mAccountDates and hands it to the adapter; the
 * adapter changes selection on each click and passes its list back through onDateItemClicked.
 * Confirm collects the selected ids. If some selected calendars are hidden, a dialog first makes
 * them visible; then the listener is started and the page closes.
 */
package com.huawei.calendar.fa;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.CalendarContract.Calendars;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.editaccount.EditAccountAdapter.CalendarRow;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.CalendarActivity;
import com.huawei.calendar.R;
import com.huawei.calendar.utils.CommonUtils;
import com.huawei.calendar.utils.HwDialogUtils;
import com.huawei.calendar.utils.IntentUtils;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import huawei.android.widget.HwToolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * account activity for select some accounts
 */
public class SelectAccountActivity extends CalendarActivity {
    private static final String TAG = "SelectAccountActivity";

    /**
     * Columns read for each calendar in getDates; they are looked up by name with
     * getColumnIndexOrThrow, so their order here does not matter.
     */
    private static final String[] CALENDARS_PROJECTIONS = new String[]{
            Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME,
            Calendars.ACCOUNT_TYPE, Calendars.ACCOUNT_NAME,
            Calendars.VISIBLE, Calendars.CALENDAR_COLOR
    };

    /**
     * Set in triggerFaUpdateEvent as the intent action, together with EXTRA_ACTION carrying
     * FA_USER_CHANGED_DISPLAY_ACCOUNT.
     */
    private static final String TRIGGER_ACTION = "fa.related.data.changed.event";

    private static final String EXTRA_ACTION = "extra_action";

    private static final String FA_USER_CHANGED_DISPLAY_ACCOUNT = "fa_user_changed_display_account";

    /**
     * Index 0 always holds the all row, followed by the phone, custom-type and remaining
     * calendars; each adapter click replaces the contents with the adapter's list, so confirm
     * reads the latest selection.
     */
    private List<CalendarRow> mAccountDates = new ArrayList<>();

    /**
     * Comma-separated selected calendar ids from the intent, where "0" stands for all calendars.
     */
    private String mAccountId;

    /**
     * Sent back unchanged on confirm; -1 means the extra was absent and ends onCreate.
     */
    private int mFaFormId;

    private HwButton mButton;

    private HwRecyclerView mRecyclerView;

    private SelectAccountAdapter mSelectAccountAdapter;

    /**
     * Explicit target, within this app's package, for the intent carrying the selection result.
     */
    private static final String FA_LISTENER_ELEMENT_CLASS_NAME = "com.huawei.ohos.calendar.FormInfoProviderServiceAbility";

    /**
     * Alpha of the confirm button while nothing is selected, versus its normal full opacity.
     */
    private static final float PERCENT_40 = 0.4f;

    private static final float MAX_FRACTION = 1.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Utils.isJumboTextSize(getResources())) {
            Utils.setActivityFeatureForJumboText(this, getWindow());
        } else {
            Utils.setActivityFeature(this, getWindow());
        }
        CardUtils.setActivityFullScreen(this);
        super.onCreate(savedInstanceState);
        changeOrientation();
        setContentView(R.layout.select_account_layout);
        Intent intent = getIntent();
        if (intent == null) {
            Log.warning(TAG, "onCreate -> intent null or unExpect action");
            finish();
            return;
        }
        // The form id defaults to -1 when the extra is missing, which the check below treats as
        // fatal.
        mFaFormId = IntentUtils.getIntExtra(intent, "ohos.extra.param.key.form_identity", -1);
        mAccountId = IntentUtils.getStringExtra(intent, "select_account_ids");
        if (mFaFormId == -1) {
            Log.warning(TAG, "onCreate -> error formId");
            finish();
            return;
        }
        // An empty or missing id string also finishes the page, so getDates never splits a null
        // string.
        if (TextUtils.isEmpty(mAccountId)) {
            Log.warning(TAG, "onCreate -> error mAccountId");
            finish();
            return;
        }
        // initView must run after both extras are read, because it loads rows using mAccountId.
        initView();
        initToolbar();
        CardUtils.setPaddingOnCurvedScreen(this, findViewById(android.R.id.content));
    }

    private void initToolbar() {
        HwToolbar toolbar = findViewById(R.id.hwtoolbar);
        toolbar.setTitle(R.string.calendar_account);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        setActionBar(toolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }
    }

    private void initView() {
        getWindow().getDecorView().setBackground(CardUtils.getBackgroundLargeLight(this));
        mRecyclerView = findViewById(R.id.list_view);
        // Every click in the adapter comes back through onDateItemClicked, which keeps
        // mAccountDates and the confirm button state in step.
        mSelectAccountAdapter = new SelectAccountAdapter(this::onDateItemClicked);
        mSelectAccountAdapter.setAccountList(getDates());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mSelectAccountAdapter);
        mButton = findViewById(R.id.confirm_btn);
        mButton.setOnClickListener(view -> setDisplayAccountChanged());
    }

    /**
     * Builds the all row with color -1 and id 0; it starts selected only when "0" is among the
     * incoming ids, and setFirstRowSelect may select it later.
     */
    private void setFirstRow(List<String> checkedAccountList) {
        boolean isFirstRowSelected = checkedAccountList.contains("0");
        CalendarRow r = new CalendarRow(-1, isFirstRowSelected,
                true, null, null);
        r.setDisplayName(getString(R.string.all_calendar_account));
        r.setId(0);
        mAccountDates.add(r);
    }

    /**
     * Rebuilds mAccountDates from the provider. A calendar is checked when the incoming list holds
     * "0" or its own id: "3,7" checks calendars 3 and 7 only, while "0" checks every calendar.
     * Calendars whose account is named "Phone" come first, then the custom account type, then all
     * others, each group keeping cursor order. A query error is only logged and leaves just the
     * all row.
     */
    private List<CalendarRow> getDates() {
        mAccountDates.clear();
        List<String> checkedAccountList = Arrays.asList(mAccountId.split(","));
        setFirstRow(checkedAccountList);
        List<CalendarRow> phoneList = new ArrayList<>();
        List<CalendarRow> huaweiList = new ArrayList<>();
        List<CalendarRow> sdkList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(Calendars.CONTENT_URI, CALENDARS_PROJECTIONS, null, null,
                    null);
            // A null cursor skips the loop, so the list ends with the all row alone.
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(Calendars._ID));
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(Calendars.CALENDAR_DISPLAY_NAME));
                String accountType = cursor.getString(cursor.getColumnIndexOrThrow(Calendars.ACCOUNT_TYPE));
                String accountName = cursor.getString(cursor.getColumnIndexOrThrow(Calendars.ACCOUNT_NAME));
                boolean visible = cursor.getInt(cursor.getColumnIndexOrThrow(Calendars.VISIBLE)) != 0;
                int color = cursor.getInt(cursor.getColumnIndexOrThrow(Calendars.CALENDAR_COLOR));
                CalendarRow r = new CalendarRow(color,
                        checkedAccountList.contains("0") ? true : checkedAccountList.contains(String.valueOf(id)),
                        visible, accountType, accountName);
                r.setId(id);
                r.setDisplayName(displayName);
                // Account name is tested before account type, so a "Phone" account of the custom
                // type still lands in the phone group.
                if (TextUtils.equals(accountName, "Phone")) {
                    phoneList.add(r);
                } else if (TextUtils.equals(accountType, "com.android.huawei.custom")) {
                    huaweiList.add(r);
                } else {
                    sdkList.add(r);
                }
            }
        } catch (SQLiteException | SecurityException | IllegalArgumentException e) {
            Log.error(TAG, "query SQL error");
        } finally {
            // The cursor is closed whether the query succeeded, threw, or returned nothing.
            CommonUtils.close(cursor, TAG, "getDates: cursor close fail");
        }
        mAccountDates.addAll(phoneList);
        mAccountDates.addAll(huaweiList);
        mAccountDates.addAll(sdkList);
        // Runs after the groups are merged, so the all row can reflect the final calendar
        // selection.
        setFirstRowSelect();
        return mAccountDates;
    }

    /**
     * Marks the all row selected when every row after it is selected; it returns at the first null
     * or unselected row and never clears the all row. With no calendars the loop is empty, so the
     * all row becomes selected.
     */
    private void setFirstRowSelect() {
        int mCount = mAccountDates.size();
        if (mCount == 0) {
            return;
        }
        for (int i = 1; i < mCount; i++) {
            CalendarRow c = mAccountDates.get(i);
            if (c == null || !c.isSelected()) {
                return;
            }
        }
        CalendarRow c = mAccountDates.get(0);
        if (c == null) {
            return;
        }
        c.setSelected(true);
    }

    /**
     * Copies the adapter's list, then dims the confirm button to 40% and blocks clicks while no
     * calendar is selected.
     */
    private void onDateItemClicked(List<CalendarRow> accountList, boolean isNoneSelected) {
        mAccountDates.clear();
        mAccountDates.addAll(accountList);
        float alpha = isNoneSelected ? PERCENT_40 : MAX_FRACTION;
        mButton.setAlpha(alpha);
        mButton.setClickable(!isNoneSelected);
    }

    /**
     * Collects every selected row, including the all row at index 0. When that count equals the
     * total row count, meaning the all row and every calendar are selected, the result is "0";
     * otherwise the ids are joined, so calendars 5 and 9 give "5,9". Selected rows that are not
     * enabled go to a second list, and that list decides whether the visibility dialog is shown
     * first.
     */
    private void setDisplayAccountChanged() {
        List<CalendarRow> checkedAccountList = new ArrayList<>();
        List<String> checkedDisableAccountList = new ArrayList<>();
        for (int i = 0; i < mAccountDates.size(); i++) {
            CalendarRow item = mAccountDates.get(i);
            if (item.isSelected()) {
                checkedAccountList.add(item);
                if (!item.isEnabled()) {
                    checkedDisableAccountList.add(String.valueOf(item.getId()));
                }
            }
        }

        int size = checkedAccountList.size();
        String[] accountIds  = new String[size];
        for (int i = 0; i < size; i++) {
            accountIds[i] = String.valueOf(checkedAccountList.get(i).getId());
        }

        // Comparing against the full size counts the all row too, so it only matches when row 0 is
        // also selected.
        boolean isAllSelected = (mAccountDates.size() == size);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ohos.extra.param.key.form_identity", mFaFormId);
        intent.putExtra("select_account_ids", isAllSelected ? "0" : String.join(",", accountIds));

        if (checkedDisableAccountList.size() > 0) {
            createAccountVisibleDialog(isAllSelected, checkedDisableAccountList, intent);
        } else {
            triggerFaUpdateEvent(isAllSelected, intent);
        }
    }

    /**
     * Aims the intent at the listener ability in this package, tags it with the action and extra,
     * starts it, reports whether all calendars were chosen, then finishes this activity along with
     * those below it in the task that share its affinity.
     */
    private void triggerFaUpdateEvent(boolean isAllSelected, Intent intent) {
        intent.setComponent(new ComponentName(getPackageName(), FA_LISTENER_ELEMENT_CLASS_NAME));
        intent.setAction(TRIGGER_ACTION);
        intent.putExtra(EXTRA_ACTION, FA_USER_CHANGED_DISPLAY_ACCOUNT);
        HwUtils.safeStartAbility(this, intent);
        CalendarReporter.reportIsUserSelectAllAccount(isAllSelected);
        finishAffinity();
    }

    /**
     * Asks before making the hidden selected calendars visible. Discard only dismisses the dialog;
     * nothing is sent and the page stays open. OK updates VISIBLE to 1 for those ids in a single
     * update, so ids 4 and 8 give the clause _id in (4,8). The result is sent and the page closed
     * only when at least one row changed; otherwise the failure is logged and the page stays.
     */
    private void createAccountVisibleDialog(boolean isAllSelected, List<String> checkedDisableAccountList, Intent intent) {
        String dialogMessage = getString(R.string.open_checked_account_dialog);
        AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(dialogMessage).setNegativeButton(
                R.string.discard_label, (dialog,
                        which) -> HwDialogUtils.safeDialogDismiss(this, dialog))
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String[] accountIds = new String[checkedDisableAccountList.size()];
                            checkedDisableAccountList.toArray(accountIds);
                            // Each id came from String.valueOf on a row id, so the clause holds a
                            // plain numeric list.
                            String where = Calendars._ID + " in (" + String.join(",", accountIds) + ")";
                            ContentValues values = new ContentValues();
                            values.put(Calendars.VISIBLE, 1);
                            int count = getContentResolver().update(Calendars.CONTENT_URI, values, where, null);
                            if (count > 0) {
                                triggerFaUpdateEvent(isAllSelected, intent);
                            } else {
                                Log.error(TAG, "createAccountVisibleDialog update failed");
                            }
                        } catch (SQLiteFullException | SecurityException | IllegalArgumentException e) {
                            Log.error(TAG, "createAccountVisibleDialog update SQL error");
                        }
                        // The dialog is dismissed after success, a zero count, or a caught error
                        // alike.
                        HwDialogUtils.safeDialogDismiss(SelectAccountActivity.this, dialog);
                    }
                }).create();
        alertDialog.show();
    }

    private void changeOrientation() {
        if (CalendarApplication.isPadDevice()) { // auto rotate on PAD
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else { // Portrait on Phone
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        // The up arrow closes the page without sending any selection.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
