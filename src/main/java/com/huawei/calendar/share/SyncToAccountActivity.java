/*
 * Shows a single-choice list of phone and custom calendar accounts, read from the Calendars
 * provider, and returns the chosen one to the caller. Start-up reads a preselected calendar id
 * from the intent, builds the two lists, then starts the calendar permission flow; its callback
 * doSomeThing starts an async query whose cursor comes back through parseCursor. The cursor is
 * split into two bean lists that back the two adapters. Row taps come back to onClick, which moves
 * the selection so only the tapped bean is marked across both lists. Back or Up saves the choice
 * to default SharedPreferences, sets it as the activity result and finishes.
 */
package com.huawei.calendar.share;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CalendarContract.Calendars;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.calendar.CalendarNotchUtils;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.hap.account.HwIdManager;
import com.android.calendar.util.CurvedScreenInternal;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.CalendarActivity;
import com.huawei.calendar.R;
import com.huawei.calendar.customaccount.CustomAccountActivity;
import com.huawei.calendar.customaccount.CustomUtils;
import com.huawei.calendar.share.bean.AccountBean;
import com.huawei.calendar.share.util.QueryAccountUtil;
import com.huawei.calendar.share.util.RequestCalendarPermissionUtil;
import com.huawei.calendar.share.view.VerticalDisableRecyclerView;
import com.huawei.calendar.utils.FastClickUtil;
import com.huawei.calendar.utils.UiUtils;
import com.huawei.uikit.hwtextview.widget.HwTextView;
import com.huawei.uikit.phone.hwcolumnlayout.widget.HwColumnRelativeLayout;

import huawei.android.widget.HwToolbar;

import java.util.ArrayList;

public class SyncToAccountActivity extends CalendarActivity
        implements View.OnClickListener, RequestCalendarPermissionUtil.InterfaceDoSomething,
        QueryAccountUtil.IParseCursor {
    private static final String TAG = "SyncToAccountActivity";

    private static final int DEFAULT_INVALID_VALUE = -1;

    /**
     * View type stamped on every bean built from the cursor; the adapter reports it from
     * getItemViewType.
     */
    private static final int TYPE_ACCOUNT = 0;

    /**
     * Query filter handed to QueryAccountUtil so only the phone and custom account types come
     * back; analyseCursorData sorts rows by these same two strings.
     */
    private static final String SELECTION =
            "account_type= 'com.android.huawei.phone' OR account_type= 'com.android.huawei.custom'";

    private Context mContext;

    private VerticalDisableRecyclerView mHwAccountListView;

    private VerticalDisableRecyclerView mCustomAccountListView;

    private SyncToAccountListAdapter mHwAccountListAdapter;

    private SyncToAccountListAdapter mCustomAccountListAdapter;

    /**
     * Backing lists for the two adapters; setData keeps these same list objects, so selection
     * flags changed here show on the adapters' next bind. They are cleared and refilled on every
     * query.
     */
    private ArrayList<AccountBean> mShowHwAccountBeans = new ArrayList<>();

    private ArrayList<AccountBean> mShowCustomAccountBeans = new ArrayList<>();

    private View mCustomAccountTitle;

    private View mBaseView;

    private ScrollView mScrollView;

    private LinearLayout mLoading;

    /**
     * Id of the selected calendar; 0 means none was passed in, which lets the first phone-account
     * row become the default.
     */
    private long mCheckedAccountId;

    private HwColumnRelativeLayout mHwColumnRelativeLayout;

    /**
     * Bean currently marked selected; setResult saves and returns nothing until this is set.
     */
    private AccountBean mCheckedAccount;

    /**
     * Async query handler built with this activity as its cursor receiver; its pending messages
     * are dropped in onDestroy.
     */
    private QueryAccountUtil.MyQueryHandler mQueryHandler =
            new QueryAccountUtil.MyQueryHandler(this);

    private final Handler mShowCalPerDiahandler =
            new RequestCalendarPermissionUtil.MyRequestPermissionHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setActivityFeature(this, getWindow());
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.sync_to_account_activity_layout);

        // The preselected id must be read before any query, because analyseCursorData compares
        // each row against mCheckedAccountId.
        parseIntent();
        initView();
        // Starts the permission flow; the first data load begins from doSomeThing, so both lists
        // stay empty until then.
        RequestCalendarPermissionUtil.checkPermission(this);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            Log.warning(TAG, "parseIntent get null intent");
            return;
        }
        // A missing extra gives 0, which lets analyseCursorData pick the first phone account as
        // the default.
        mCheckedAccountId = intent.getLongExtra("sync_selct_id", 0);
    }

    private void initView() {
        HwToolbar hwToolbar = findViewById(R.id.hwtoolbar);
        hwToolbar.setTitle(getResources().getString(R.string.synchronize_to_account));
        hwToolbar.setBackgroundColor(getColor(R.color.colorWindowsBg));
        setActionBar(hwToolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE);
        }
        CalendarNotchUtils.setNotchEnable(this);
        UiUtils.updateStatusBar(this);
        mBaseView = findViewById(R.id.sync_to_account_layout);
        mHwColumnRelativeLayout = findViewById(R.id.column_container);
        adaptNotch();
        adaptCurved();
        mScrollView = findViewById(R.id.show_account_layout);
        setSubHeaderText(R.id.sub_header_hw_accounts);
        setSubHeaderText(R.id.sub_header_custom_accounts);
        mCustomAccountTitle = findViewById(R.id.sub_header_custom_accounts);

        mLoading = findViewById(R.id.account_loading_parent);
        mHwAccountListView = findViewById(R.id.hw_account_info_list);
        mCustomAccountListView = findViewById(R.id.custom_account_info_list);
        // Both adapters get this activity as their row click listener, so taps in either list
        // arrive at onClick.
        mHwAccountListAdapter = new SyncToAccountListAdapter(mContext, this);
        mHwAccountListView.setAdapter(mHwAccountListAdapter);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mHwAccountListView.setLayoutManager(mLinearLayoutManager);
        mCustomAccountListAdapter = new SyncToAccountListAdapter(mContext, this);
        mCustomAccountListView.setAdapter(mCustomAccountListAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mCustomAccountListView.setLayoutManager(layoutManager);

        View layout = findViewById(R.id.create_new_account_layout);
        // The create-account entry is hidden when custom accounts are not supported.
        if (null != layout && !CustomUtils.getInstance(this).isSupportCustomAccount()) {
            layout.setVisibility(View.GONE);
        }
    }

    private void adaptNotch() {
        // Recomputes curved-screen padding and the notch layout each time window insets are
        // applied, then passes the insets on unchanged.
        mBaseView.setOnApplyWindowInsetsListener((view, insets) -> {
            CurvedScreenInternal.initCurvedPadding(insets);
            CalendarNotchUtils.setCardViewOnNotch(this, mHwColumnRelativeLayout);
            return insets;
        });
    }

    private void adaptCurved() {
        CurvedScreenInternal.setCurvedScreenWindowFlags(this, getWindow());
        CurvedScreenInternal.setSinglePaddingOnCurved(this, mBaseView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through setResult just like back, so the selection is saved and returned either
        // way.
        if (item.getItemId() == android.R.id.home) {
            Log.info(TAG, "onOptionsItemSelected home");
            setResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setResult() {
        // With no checked account, nothing is saved and this method does not finish the activity.
        if (mCheckedAccount == null) {
            Log.warning(TAG, "setResult, default checked account is null");
            return;
        }
        saveDataToSharePreference();
        // The intent carries name, color, account type and id, while the preferences store name,
        // color, id and account name, so account type goes only to the caller and account name
        // only to preferences.
        Intent intent = new Intent();
        intent.putExtra("sync_display_name", mCheckedAccount.getDisplayName());
        intent.putExtra("sync_display_color", mCheckedAccount.getColor());
        intent.putExtra("sync_display_type", mCheckedAccount.getAccountType());
        intent.putExtra("sync_selct_id", mCheckedAccountId);
        setResult(1, intent);
        HwUtils.safeFinishActivity(this, TAG);
    }

    private void saveDataToSharePreference() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("sync_display_name", mCheckedAccount.getDisplayName());
        editor.putInt("sync_display_color", mCheckedAccount.getColor());
        editor.putLong("sync_selct_id", mCheckedAccount.getId());
        editor.putString("sync_selct_account_name", mCheckedAccount.getAccountName());
        // apply() writes in the background, so finishing right after does not wait on storage.
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        Log.info(TAG, "onBackPressed ");
        // Back skips super and goes through setResult, which saves the choice and finishes.
        setResult();
    }

    private void setSubHeaderText(int resId) {
        View categoryHeader = findViewById(resId);
        // Needs mContext, so it must run after onCreate assigns it.
        if (categoryHeader == null || mContext == null) {
            return;
        }
        // Use the default start dimension as the sub-header's start padding
        categoryHeader.setPaddingRelative((int) getResources()
                        .getDimension(R.dimen.emui_dimens_default_start),
                categoryHeader.getPaddingTop(),
                categoryHeader.getPaddingEnd(),
                categoryHeader.getPaddingBottom());
        categoryHeader.setBackground(null);
        HwTextView titleText = categoryHeader.findViewById(R.id.hwsubheader_title_left);
        if (titleText == null) {
            Log.warning(TAG, "setSubHeaderText titleText is null");
            return;
        }
        HwUtils.removeContentDescription(categoryHeader);
        String text;
        switch (resId) {
            case R.id.sub_header_hw_accounts:
                // The phone-account header shows the brand account string when signed in and the
                // local-calendar label otherwise.
                if (HwIdManager.getInstance(mContext).isHasLoginHwId()) {
                    text = HwUtils.getGeneralBrandString(mContext, R.string.account_HwId_brand,
                            R.string.account_HwId);
                } else {
                    text = mContext.getResources().getString(R.string.local_calendar);
                }
                break;
            case R.id.sub_header_custom_accounts:
                text = mContext.getResources().getString(R.string.account_add_custom);
                break;
            default:
                text = "";
                break;
        }
        // The default branch leaves text empty, so an unknown header keeps its existing title.
        if (!TextUtils.isEmpty(text)) {
            titleText.setText(text);
            titleText.setContentDescription(text);
        }
    }

    private void queryCalendarTableData() {
        // Hides the list behind the loading view until initData receives a cursor.
        showLoading();
        if (mQueryHandler != null) {
            // Runs asynchronously with no selection arguments; the cursor arrives later in
            // parseCursor.
            QueryAccountUtil.queryCalendarTableData(mQueryHandler, SELECTION, null);
        }
    }

    private void hideLoading() {
        if (mScrollView != null) {
            mScrollView.setVisibility(View.VISIBLE);
        }
        if (mLoading != null) {
            mLoading.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (mScrollView != null) {
            mScrollView.setVisibility(View.GONE);
        }
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
        }
    }

    private void changeCursor(Cursor cursor) {
        initData(cursor);
        // false marks a fresh load, so the custom section's visibility is recomputed from the new
        // data.
        notifyDataSetChanged(false);
    }

    private void notifyDataSetChanged(boolean isFromSelection) {
        if (mHwAccountListView != null) {
            // Posted to the view's UI queue instead of running inline.
            mHwAccountListView.post(() -> mHwAccountListAdapter.setData(mShowHwAccountBeans));
        }
        if (mCustomAccountListView == null) {
            return;
        }
        // An empty custom list hides both the list and its title; for example, a query returning
        // only phone calendars leaves the custom section GONE.
        if (mShowCustomAccountBeans != null && mShowCustomAccountBeans.size() > 0) {
            // After a click the custom section is already showing, so only its data is rebound.
            if (!isFromSelection) {
                mCustomAccountListView.setVisibility(View.VISIBLE);
                mCustomAccountTitle.setVisibility(View.VISIBLE);
            }
            mCustomAccountListView.post(
                    () -> mCustomAccountListAdapter.setData(mShowCustomAccountBeans));
        } else {
            mCustomAccountListView.setVisibility(View.GONE);
            mCustomAccountTitle.setVisibility(View.GONE);
        }
    }

    private void initData(Cursor cursor) {
        // Lists are cleared before the null check, so a null cursor leaves both lists empty while
        // the loading view stays up.
        mShowHwAccountBeans.clear();
        mShowCustomAccountBeans.clear();
        if (cursor == null) {
            Log.warning(TAG, "initData cursor is null");
            return;
        }
        hideLoading();
        boolean isHasAccount = false;
        // getCount and moveToFirst together decide whether any row exists.
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            isHasAccount = true;
        }
        Log.info(TAG, "initData isHasAccount :" + isHasAccount);
        if (isHasAccount) {
            analyseCursorData(cursor);
        }
    }

    private void analyseCursorData(Cursor cursor) {
        if (cursor == null) {
            Log.warning(TAG, "analyseCursorData get null cursor");
            return;
        }
        // Rewinds to before the first row because initData already moved onto it; without this,
        // moveToNext would skip the first row.
        cursor.moveToPosition(-1);
        Log.info(TAG, "analyseCursorData cursor.getCount :" + cursor.getCount());
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(Calendars._ID));
            String displayName = cursor.getString(
                    cursor.getColumnIndexOrThrow(Calendars.CALENDAR_DISPLAY_NAME));
            // getColumnIndex returns -1 for a missing column instead of throwing, unlike the other
            // lookups here.
            String accountType = cursor.getString(
                    cursor.getColumnIndex(Calendars.ACCOUNT_TYPE)
            );
            String accountName = cursor.getString(
                    cursor.getColumnIndexOrThrow(Calendars.ACCOUNT_NAME)
            );
            int color = cursor.getInt(cursor.getColumnIndexOrThrow(Calendars.CALENDAR_COLOR));

            // The phone account's display name is replaced with the localized my-calendar label.
            if ("com.android.huawei.phone".equals(accountType)) {
                displayName = getResources().getString(R.string.my_calendar);
            }
            // Rows lacking account type or account name are dropped before any selection is made.
            if (accountType == null || accountName == null) {
                continue;
            }
            AccountBean bean = new AccountBean(id, color, false, accountType, accountName);
            bean.setType(TYPE_ACCOUNT);
            // A row matching the preselected id is selected; mCheckedAccount is not reset between
            // queries, so if no row matches it keeps its earlier bean.
            if (mCheckedAccountId == id) {
                bean.setSelected(true);
                mCheckedAccount = bean;
            }
            bean.setDisplayName(displayName);
            bean.setOwnerAccount(cursor
                    .getString(cursor.getColumnIndexOrThrow(Calendars.OWNER_ACCOUNT)));
            switch (accountType) {
                case "com.android.huawei.phone":
                    // With no preselection, the first phone row becomes the default and its id is
                    // stored, so later phone rows skip this branch. Example: phone rows 5 and 7
                    // with id 0 give row 5 selected and mCheckedAccountId 5, and row 7 stays
                    // unselected.
                    if (mCheckedAccountId == 0) {
                        bean.setSelected(true);
                        mCheckedAccount = bean;
                        mCheckedAccountId = id;
                    }
                    mShowHwAccountBeans.add(bean);
                    break;
                case "com.android.huawei.custom":
                    mShowCustomAccountBeans.add(bean);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 20, hands control back to the permission helper together with this
        // activity's handler.
        if (requestCode == 20) {
            RequestCalendarPermissionUtil.requestPermission(this, mShowCalPerDiahandler);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mQueryHandler != null) {
            // Drops pending query callbacks so a late cursor is not delivered to a destroyed
            // activity.
            mQueryHandler.removeCallbacksAndMessages(null);
        }
    }

    public void toCreateNewAccount(View view) {
        // The create screen opens only when FastClickUtil.isNotFastClick allows it; a newly
        // created account is handled in onActivityResult under REQUEST_CREATE.
        if (FastClickUtil.isNotFastClick(TAG)) {
            CustomAccountActivity.startMeForCreate(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Rows carry their AccountBean as the view tag, set in the adapter's bind; taps on views
        // without one are ignored.
        Object object = view.getTag();
        if (object instanceof AccountBean) {
            mCheckedAccount = (AccountBean) view.getTag();
            mCheckedAccountId = mCheckedAccount.getId();
            // State before the click: true means the user tapped the row that was already
            // selected.
            boolean isSelected = mCheckedAccount.isSelected();
            Log.info(TAG, "click account isSelected :" + isSelected);
            switch (mCheckedAccount.getAccountType()) {
                case "com.android.huawei.phone":
                    // Selects the tapped phone row and deselects its siblings, then clears every
                    // custom row so one selection remains across both lists; the custom case
                    // mirrors this with the lists swapped.
                    if (isDataRemainsNnchanged(isSelected, mShowHwAccountBeans)) {
                        return;
                    }
                    for (AccountBean bean : mShowCustomAccountBeans) {
                        bean.setSelected(false);
                    }
                    break;
                case "com.android.huawei.custom":
                    if (isDataRemainsNnchanged(isSelected, mShowCustomAccountBeans)) {
                        return;
                    }
                    for (AccountBean bean : mShowHwAccountBeans) {
                        bean.setSelected(false);
                    }
                    break;
                default:
                    break;
            }
            // true leaves section visibility as is and only rebinds both lists.
            notifyDataSetChanged(true);
        }
    }

    /**
     * Returns true only when the tapped bean was already selected, so the caller skips the rebind.
     * Otherwise it marks the bean whose id matches selected and every other bean in this list
     * unselected. Example: ids 3 and 4 with 3 selected, tapping 4 sets 3 false and 4 true and
     * returns false.
     */
    private boolean isDataRemainsNnchanged(
            boolean selected, ArrayList<AccountBean> beans) {
        // With no checked account there is nothing to match, so the caller goes on to rebind.
        if (mCheckedAccount == null) {
            Log.warning(TAG, "isDataRemainsNnchanged, default account is null");
            return false;
        }
        for (AccountBean bean : beans) {
            if (bean.getId() == mCheckedAccount.getId()) {
                if (selected) {
                    return true;
                }
                bean.setSelected(true);
            } else {
                bean.setSelected(false);
            }
        }
        return false;
    }

    @Override
    public void doSomeThing() {
        // Permission-flow callback that starts the account query.
        queryCalendarTableData();
    }

    @Override
    public void parseCursor(Cursor cursor) {
        // Query callback carrying the result cursor; a null cursor is handled in initData.
        changeCursor(cursor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            Log.info(TAG, "onActivityResult data is null");
            return;
        }
        switch (requestCode) {
            case CustomAccountActivity.REQUEST_CREATE:
                // Takes the new calendar's id, keeping the current one if the extra is absent, and
                // re-queries so analyseCursorData marks the new account selected when its row
                // appears.
                mCheckedAccountId = data
                        .getLongExtra(Calendars._ID, mCheckedAccountId);
                queryCalendarTableData();
                break;
            default:
                break;
        }
    }
}
