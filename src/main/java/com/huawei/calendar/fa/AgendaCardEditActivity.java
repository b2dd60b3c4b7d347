/*
 * Shows the settings screen for one agenda card. It reads the card's form id, a comma-separated
 * list of calendar ids and a number-visibility flag from the launching intent, turns the ids into
 * a display label and wires up the views. onCreate and onNewIntent both check the extras and then
 * call setAccountName before initView, because initView shows the label that setAccountName
 * computes. setAccountName queries the calendars provider, queryAccountNameById builds an ordered
 * label and collects the ids that really exist, and resetAccountIds rewrites mAccountId from those
 * ids. Toggling the switch sends an event through FaController, and tapping the account row opens
 * SelectAccountActivity with the current form id and ids.
 */
package com.huawei.calendar.fa;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.huawei.calendar.CalendarActivity;
import com.huawei.calendar.R;
import com.huawei.calendar.utils.CommonUtils;
import com.huawei.calendar.utils.IntentUtils;
import com.huawei.uikit.phone.hwswitch.widget.HwSwitch;

import huawei.android.widget.ActionBarEx;
import huawei.android.widget.HwToolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 日程卡片编辑 activity
 */
public class AgendaCardEditActivity extends CalendarActivity implements View.OnClickListener {
    private static final String TAG = "AgendaCardEditActivity";

    /**
     * Serves as the incoming intent extra for the flag, read as a boolean, and also as the event
     * name and extra key sent when the switch changes, written there as 1 or 0.
     */
    private static final String FA_AGENDA_NUMBER_VISIBLE = "fa_agenda_number_visible";

    /**
     * Columns read for each calendar row by queryAccountNameById; they are looked up by name, so
     * their order here does not matter.
     */
    private static final String[] CALENDARS_PROJECTIONS = new String[]{
        CalendarContract.Calendars._ID,
        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
        CalendarContract.Calendars.ACCOUNT_TYPE,
        CalendarContract.Calendars.ACCOUNT_NAME
    };

    /**
     * Card identity from the intent; -1 means it is absent and makes onCreate and onNewIntent
     * finish.
     */
    private int mFaFormId;

    /**
     * Comma-separated calendar ids such as "3,5". setAccountName replaces it with the ids the
     * provider actually returned, and keeps a listed "0", which also switches the label to all
     * calendars.
     */
    private String mAccountId;

    /**
     * Label shown in account_name; it falls back to the all-calendars string when nothing
     * resolves.
     */
    private String mAccountName = "";

    // 默认展示日程数字
    private boolean mIsNumVisible = true;

    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The jumbo-text check selects both the window feature call here and the larger layout
        // below.
        if (Utils.isJumboTextSize(getResources())) {
            Utils.setActivityFeatureForJumboText(this, getWindow());
        } else {
            Utils.setActivityFeature(this, getWindow());
        }
        CardUtils.setActivityFullScreen(this);
        super.onCreate(savedInstanceState);
        changeOrientation();
        if (Utils.isJumboTextSize(getResources())) {
            mView = View.inflate(this, R.layout.agenda_card_edit_large, null);
        } else {
            mView = View.inflate(this, R.layout.agenda_card_edit, null);
        }
        setContentView(mView);
        Intent intent = getIntent();
        // Without an intent there are no card parameters, so the screen closes.
        if (intent == null) {
            Log.warning(TAG, "onCreate -> intent null or unExpect action");
            finish();
            return;
        }
        // A missing form id falls back to -1 and a missing number flag to true; the ids have no
        // default, so a null or empty value ends the activity below.
        mFaFormId = IntentUtils.getIntExtra(intent,
            "ohos.extra.param.key.form_identity", -1);
        mAccountId =
            IntentUtils.getStringExtra(intent, "select_account_ids");
        mIsNumVisible = IntentUtils.getBooleanExtra(intent,
            FA_AGENDA_NUMBER_VISIBLE, true);
        Log.info(TAG, "onCreate formId =>  " + mFaFormId + ",accountId = " + mAccountId);
        if (mFaFormId == -1) {
            Log.warning(TAG, "onCreate -> error formId");
            finish();
            return;
        }
        if (TextUtils.isEmpty(mAccountId)) {
            Log.warning(TAG, "onCreate -> error mAccountId");
            finish();
            return;
        }
        // Order matters: setAccountName fills mAccountName and normalises mAccountId before
        // initView shows the label and onClick forwards the ids.
        setAccountName();
        setActionBar();
        initView();

        CardUtils.setPaddingOnCurvedScreen(this, findViewById(android.R.id.content));
    }

    /**
     * Example: for "3,0,9" where only calendar 3 exists, one row comes back, accountIds becomes
     * ["3"], and resetAccountIds appends "0" and sets the all-calendars label, leaving mAccountId
     * as "3,0". If no row matches, mAccountId becomes "0" and the early return skips
     * resetAccountIds.
     */
    private void setAccountName() {
        mAccountName = "";
        Cursor cursor = null;
        List<String> accountIds = new ArrayList<>();
        // The ids go straight into the where clause, which reaches the provider only after the
        // pattern check below passes.
        String where = "_id in (" + mAccountId + ")";
        try {
            // 账号 id 只允许数字和逗号，防止拼接进查询条件
            if (!mAccountId.matches("[\\d\\s,]+")) {
                // This is caught below like a query failure. accountIds stays empty, so mAccountId
                // becomes empty, or "0" if the input listed 0, and the label falls back to all
                // calendars.
                throw new IllegalArgumentException("invalid account ids");
            }
            cursor = getContentResolver().query(
                CalendarContract.Calendars.CONTENT_URI,
                CALENDARS_PROJECTIONS,
                where,
                null, null);
            // A null cursor skips this branch and reaches queryAccountNameById, whose loop guard
            // handles null.
            if (cursor != null && cursor.getCount() == 0) {
                // None of the listed calendars exists, so the card is reset to all calendars.
                mAccountId = "0";
                mAccountName = getString(R.string.all_calendar_account);
                return;
            } else {
                queryAccountNameById(accountIds, cursor);
            }
        } catch (SQLiteException | SecurityException | IllegalArgumentException e) {
            Log.error(TAG, "query SQL error");
        } finally {
            // Runs on the early return above as well.
            CommonUtils.close(cursor, TAG, "setAccountName: cursor close fail");
        }
        resetAccountIds(accountIds);
        if (TextUtils.isEmpty(mAccountName)) {
            mAccountName = getString(R.string.all_calendar_account);
        }
    }

    /**
     * Each row adds its id to accountIds and its display name to one of three groups, each kept in
     * cursor order: account name "Phone" first, then the custom account type, then the rest. A
     * Phone row of a type ending in "phone" is shown under the localised my-calendar name. A Phone
     * row named "Birthday calendar" gets the localised birthday name. Names are joined with "/",
     * so two rows give "A/B".
     */
    private void queryAccountNameById(List<String> accountIds, Cursor cursor) {
        List<String> systemAccountList = new ArrayList<>();
        List<String> customAccountList = new ArrayList<>();
        List<String> accountList = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            accountIds.add(String.valueOf(cursor.getLong(cursor
                .getColumnIndexOrThrow(CalendarContract.Calendars._ID))));
            String accountDisplayName = cursor.getString(
                cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
            String accountType = cursor.getString(
                cursor.getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_TYPE));
            String accountName = cursor.getString(
                cursor.getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_NAME));
            if (TextUtils.equals(accountName,
                "Phone") && accountType != null
                && accountType.endsWith("phone")) {
                accountDisplayName = getString(R.string.my_calendar);
            } else if (TextUtils.equals(accountName,
                "Phone")
                && TextUtils.equals(accountDisplayName, "Birthday calendar")) {
                accountDisplayName = getString(R.string.account_birthday);
            }
            if (TextUtils.equals(accountName, "Phone")) {
                systemAccountList.add(accountDisplayName);
            } else if (TextUtils.equals(accountType, "com.android.huawei.custom")) {
                customAccountList.add(accountDisplayName);
            } else {
                accountList.add(accountDisplayName);
            }
        }
        List<String> allList = new ArrayList<>();
        allList.addAll(systemAccountList);
        allList.addAll(customAccountList);
        allList.addAll(accountList);
        mAccountName = String.join("/", allList);
    }

    /**
     * Ids come from result rows, so duplicates in the input collapse to one. A literal "0" from
     * the old list is carried over even though no row returns it.
     */
    private void resetAccountIds(List<String> accountIds) {
        if (Arrays.asList(mAccountId.split(",")).contains("0")) {
            accountIds.add("0");
            mAccountName = getString(R.string.all_calendar_account);
        }
        int size = accountIds.size();
        String[] array = new String[size];
        for (int index = 0; index < size; ++index) {
            array[index] = String.valueOf(accountIds.get(index));
        }
        mAccountId = String.join(",", array);
    }

    /**
     * Pads may rotate freely; other devices are locked to portrait.
     */
    private void changeOrientation() {
        if (CalendarApplication.isPadDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Handles a new card request in the running instance with the same checks as onCreate. The
     * action bar is not set up again; only the label and views are refreshed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            mFaFormId = IntentUtils.getIntExtra(intent,
                "ohos.extra.param.key.form_identity", -1);
            mAccountId = IntentUtils.getStringExtra(intent,
                "select_account_ids");
            mIsNumVisible = IntentUtils.getBooleanExtra(intent,
                FA_AGENDA_NUMBER_VISIBLE, true);
            if (mFaFormId == -1) {
                Log.warning(TAG, "onNewIntent -> error formId");
                finish();
                return;
            }
            if (TextUtils.isEmpty(mAccountId)) {
                Log.warning(TAG, "onNewIntent -> error mAccountId");
                finish();
                return;
            }
            setAccountName();
            initView();
        }
    }

    /**
     * Runs from both onCreate and onNewIntent. It only sets backgrounds, listeners and texts on
     * existing views, so running it again replaces them rather than stacking them.
     */
    private void initView() {
        getWindow().getDecorView().setBackground(CardUtils.getBackgroundLargeLight(this));
        View selectAccountClickView = findViewById(R.id.select_tag_card_view);
        View selectAccountTagView = findViewById(R.id.select_tag_layout);
        View numberSwitchView = findViewById(R.id.card_agenda_number_layout);
        selectAccountTagView.setBackgroundResource(R.drawable.list_item_has_padding_selector);
        numberSwitchView.setBackgroundResource(R.drawable.list_item_has_padding_selector);

        // 选择日历账号
        selectAccountClickView.setOnClickListener(this);
        // 日历账号卡边框
        selectAccountClickView.setBackgroundResource(R.drawable.shape_corner);
        findViewById(R.id.card_agenda_number_display).setBackgroundResource(R.drawable.shape_corner);
        HwSwitch agendaNumberSwitch = findViewById(R.id.account_alert);
        // Any earlier listener is detached first, so restoring the saved state sends no
        // change event.
        agendaNumberSwitch.setOnCheckedChangeListener(null);
        agendaNumberSwitch.setChecked(mIsNumVisible);
        agendaNumberSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onCheckedChanged(isChecked));

        TextView accountTextView = findViewById(R.id.account_name);
        accountTextView.setText(mAccountName);
    }

    /**
     * Sends the new flag as an int extra, 1 for shown and 0 for hidden, under the
     * FA_AGENDA_NUMBER_VISIBLE key and event type, then reports the click.
     */
    private void onCheckedChanged(boolean isChecked) {
        Log.info(TAG, "putAgendaNumVisible isAgendaNumVisible: " + (isChecked ? 1 : 0));
        Intent intent = new Intent();
        intent.putExtra(FA_AGENDA_NUMBER_VISIBLE, isChecked ? 1 : 0);
        FaController controller = new FaController(getApplicationContext());
        controller.triggerFaEvent(FA_AGENDA_NUMBER_VISIBLE, intent,
            "AGENDA_NUMBER_VISIBLE_CHANGE");
        CalendarReporter.reportIsUserClickAgendaNumber(isChecked);
    }

    /**
     * Uses the layout's toolbar as the action bar, with no title and no up arrow. The start icon
     * calls finishAffinity, which finishes this activity and those below it with the same
     * affinity, the same as the back key does.
     */
    private void setActionBar() {
        HwToolbar hwToolbar = findViewById(R.id.hwtoolbar);
        setActionBar(hwToolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        hwToolbar.setBackgroundColor(Color.TRANSPARENT);
        ActionBarEx.setStartIcon(actionBar, hwToolbar, true,
            null, (view) -> finishAffinity());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        // The home item finishes only this activity, unlike the start icon and the back key.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    /**
     * Only the account row registers this listener, so every click opens the account picker,
     * passing the normalised ids rather than the raw intent value.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this,
            SelectAccountActivity.class);
        intent.putExtra("ohos.extra.param.key.form_identity", mFaFormId);
        intent.putExtra("select_account_ids", mAccountId);
        startActivity(intent);
    }
}
