/*
 * Builds and drives the list behind an account-visibility screen: initData turns a calendars
 * cursor, or a cached row list when the cursor is null, into one flat list of CalendarRow objects.
 * The rows come out as a phone group, then one titled group per account-map key, then trailing
 * action rows. getView picks a layout and view holder by row type. The adapter is the listener for
 * every switch it binds. A change updates the row, posts that row's callback to the activity,
 * writes Calendars.VISIBLE through the activity's async service, and keeps title switches and
 * child switches in step. mAllRowInfos, mIsOtherSourcesEnable and several shared-preference keys
 * are shared between the build pass and the click handlers. changeCategoriesCursor has to run
 * before changeCursor for the notepad and intelligent rows to be built.
 */
package com.android.calendar.editaccount;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.calendar.CalendarReporter;
import com.android.calendar.ColorChipView;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.account.HwIdManager;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.util.CacheDataHelper;
import com.android.calendar.util.HSVUtils;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.customaccount.BulletCheckBox;
import com.huawei.calendar.customaccount.ColorUtils;
import com.huawei.calendar.customaccount.CustomUtils;
import com.huawei.calendar.fa.CardUtils;
import com.huawei.calendar.fa.FaController;
import com.huawei.uikit.phone.hwswitch.widget.HwSwitch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Serves as the checked-change and click listener for every switch it binds. Each bound switch
 * carries its row position as an Integer tag, which onCheckedChanged and onClick use to find the
 * row in mAllRowInfos.
 */
public class EditAccountAdapter extends BaseAdapter implements ListAdapter, CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    public static final String WELINK_LAST_STATE = "welink_last_state"; // to storage the welink last state

    /**
     * Preference key read by isSelected with a default of true. It is cleared once a matching row
     * has been hidden and set back to true when the row is shown again.
     */
    public static final String FIRST_INIT_WELINK_STATE = "first_init_welink_state";

    /**
     * Preference key with a default of false. onCheckedChanged sets it to true the first time the
     * user toggles a row that isWelinkAccount accepts. From then on isSelected no longer forces
     * such a row back to visible.
     */
    public static final String WELINK_CHECKBOX_STATE_FOR_CLICK = "welink_checkbox_state_for_click";

    /**
     * Each row type code is also the view type returned by getItemViewType, so every code has to
     * stay below VIEW_TYPE_COUNT.
     */
    public static final int TYPE_ACCOUNT = 0;

    public static final int TYPE_ADD_ACCOUNT_PERSONAL = 1;

    public static final int TYPE_BIRTHDAY = 2;

    public static final int TYPE_SUBSCRIPTION_CHINESE_RECESS = 3;

    public static final int TYPE_NOTEPAD = 4;

    public static final int TYPE_INTELLIGENT = 5;

    public static final int TYPE_ACCOUNT_NAME_TITLE = 6;

    public static final int TYPE_LOGIN_HWID = 7;

    public static final int TYPE_ADD_ACCOUNT_EMAIL = 8;

    /**
     * Values written into Calendars.VISIBLE by updateAccountStatus: 0 hides a calendar and 1 shows
     * it.
     */
    public static final int ACCOUNT_INVISIBLE_STATUS = 0;

    public static final int ACCOUNT_VISIBLE_STATUS = 1;

    public static final String LOCAL = "LOCAL";

    private static final String TAG = "EditAccountAdapter";

    private static final String GET_NOTEPAD_SWITCH = "isNotepadVisible";

    /**
     * Used as a separator with String.split, so a name is cut at every occurrence of the substring
     * "com", not only at its end.
     */
    public static final String COM = "com";

    public static final String HW_COM_END = "huawei.com";

    /**
     * An account name ending with this suffix is matched by isSelected and isWelinkAccount
     * whatever its account type.
     */
    public static final String COM_ANYMAIL_END = "com_ANYMAIL";

    private static final String QQ_END = "qq.com";

    public static final String EXCHANGE = "exchange";

    private static final String FORE_EMAIL = "@";

    private static final String DOT = ".";

    private static final String POINT_REGEX = "\\.";

    private static final String FORE_EMAIL_REGEX = "\\@";

    private static final String QQ = "QQ";

    private static final int SUBSCRIP_ADDRESS = 1;

    private static final int DEFAULT_INVALID_VALUE = -1;

    /**
     * Quantity passed to getQuantityString to choose the plural form of the event_from template.
     */
    private static final int EVENTS_FROM = 2;

    /**
     * Must be greater than the largest TYPE_ code, which is 8, because ListView indexes its
     * recycler by view type.
     */
    private static final int VIEW_TYPE_COUNT = 9;  // 9 is the numbers of view type

    public static final int INITIAL_CAPACITY = 10; // 10 is Initial array size

    EditAccountActivity mActivity;

    /**
     * Flat list of every row the list shows, in display order. A row's index here is the adapter
     * position that switch tags and the activity callbacks hold.
     */
    private ArrayList<CalendarRow> mAllRowInfos;

    /**
     * Groups of non-phone rows keyed by account name, or by the custom account type string. It is
     * rebuilt on every initData that gets a cursor.
     */
    private TreeMap<String, List<CalendarRow>> mAccountMaps;

    private LayoutInflater mInflater;

    private Cursor mCursor;

    private Cursor mCategoriesCursor;

    /**
     * Value returned by getCount. initData keeps it equal to the size of mAllRowInfos, and it is 0
     * while no rows are available.
     */
    private int mRowCount = 0;

    /**
     * Shared no-op listener set on row bodies so a tap on the row is consumed without doing
     * anything.
     */
    private NullClickListener mNullClickListener = new NullClickListener();

    private Context mContext;

    /**
     * Follows the visibility of the local phone calendar. While it is false, the notepad and
     * intelligent switches are disabled and forced off.
     */
    private boolean mIsOtherSourcesEnable = true;

    /**
     * Set when onCheckedChanged has already reported a phone title switch, so that addPoint in the
     * click that follows does not report it a second time.
     */
    private boolean mIsClickPhoneAccount = false;

    /**
     * Plays the same role as mIsClickPhoneAccount, but for the generic account title switches.
     */
    private boolean mIsClickEmailAccount = false;

    private Resources mRes;

    /**
     * new Handler() binds to the looper of the thread that builds the adapter, so the posted
     * switch callbacks and the subscription refresh run on that thread.
     */
    private Handler mHandler;

    public EditAccountAdapter(Context context, Cursor cursor) {
        mContext = context;
        // mActivity is assigned only when the context is an EditAccountActivity; in any other case
        // it stays null.
        if (context instanceof EditAccountActivity) {
            mActivity = (EditAccountActivity) context;
        }
        // mRes has to be set before initData runs, because the group comparator and the
        // display-name lookups read it.
        mRes = context.getResources();
        initData(cursor);
        mInflater = context.getSystemService(LayoutInflater.class);
        mHandler = new Handler();
    }

    /**
     * init Data
     *
     * @param cursor calendars cursor, may be null to use the cached account info
     */
    private void initData(Cursor cursor) {
        int cursorCount;
        boolean mIsFirst;
        // The old cursor is closed only when a different one arrives. Passing the same cursor
        // again keeps it open and simply re-reads it.
        if (mCursor != null && cursor != mCursor) {
            mCursor.close();
        }
        // With no cursor, the rows cached by an earlier initData are reused. With no cache either,
        // a loading indicator is shown and the count stays 0 until a real cursor arrives.
        // mAccountMaps is not rebuilt on this path.
        if (cursor == null) {
            mCursor = null;
            mAllRowInfos = CacheDataHelper.getInstance().getAccountInfo();
            if (mAllRowInfos == null) {
                mActivity.runOnUiThread(() -> mActivity.showLoading());
                mRowCount = 0;
            } else {
                mRowCount = mAllRowInfos.size();
            }
            return;
        } else {
            cursorCount = cursor.getCount();
        }

        // An empty cursor leaves mIsFirst false, so analyseCursorData is skipped and only the
        // action rows from integrateAllItems are produced.
        if (cursorCount != 0) {
            mIsFirst = cursor.moveToFirst();
        } else {
            mIsFirst = false;
        }
        ArrayList<CalendarRow> allRows = new ArrayList<>(INITIAL_CAPACITY);
        // A key equal to the localized account_add_custom string sorts ahead of every other key.
        // All remaining keys sort in natural String order, so the groups appear in that order. The
        // string is fetched again on each comparison.
        mAccountMaps = new TreeMap<>((lhs, rhs) -> {
            String title = mRes.getString(R.string.account_add_custom);
            if (TextUtils.equals(title, lhs)) {
                return -1;
            } else if (TextUtils.equals(title, rhs)) {
                return 1;
            } else {
                return lhs.compareTo(rhs);
            }
        });
        ArrayList<CalendarRow> phoneRows = new ArrayList<>(INITIAL_CAPACITY);
        // Stored before parsing. Later binds test mCursor != null to tell live data apart from
        // cached rows, for example when deciding whether switches can be clicked.
        mCursor = cursor;
        if (mIsFirst) {
            analyseCursorData(cursor, phoneRows);
        }
        // The final order is the phone title and phone rows, then each map group with its title,
        // then the action rows.
        integrateAllItems(allRows, mAccountMaps, phoneRows);
        mRowCount = allRows.size();
        mAllRowInfos = allRows;
        // The cache receives a new ArrayList, so later changes to mAllRowInfos itself leave the
        // cached list alone. The CalendarRow objects are shared by both lists.
        CacheDataHelper.getInstance().setCacheAccountInfo(
                new ArrayList<>(mAllRowInfos));
        // add account num point
        addAccountNumPoint();
    }

    // record user set total account numbers
    // (this time include reminder num, birthday, intelligent num)
    private void addAccountNumPoint() {
        // Counts the rows that have an account type, plus the notepad and intelligent rows. Title
        // rows and action rows have a null type and are not counted. For example, three calendars
        // plus a notepad row give 4. The count is reported only when it differs from the last one.
        if (mAllRowInfos == null) {
            return;
        }
        int accountNumStatic = 0;
        int accountInfoSize = mAllRowInfos.size();
        for (int i = 0; i < accountInfoSize; i++) {
            if (mAllRowInfos.get(i) == null) {
                continue;
            }
            String accountType = mAllRowInfos.get(i).getAccountType();
            int itemType = mAllRowInfos.get(i).getType();
            if (accountType != null || itemType == TYPE_NOTEPAD ||
                    itemType == TYPE_INTELLIGENT) {
                accountNumStatic++;
            }
        }
        if (mAccountNum != accountNumStatic) {
            CalendarReporter.reportAllAccountNumber(accountNumStatic);
            mAccountNum = accountNumStatic;
        }
    }

    /**
     * Last reported total. Because it starts at 0, a first count of 0 is never reported.
     */
    private int mAccountNum = 0;

    private void analyseCursorData(Cursor cursor, ArrayList<CalendarRow> phoneRows) {
        if (cursor == null) {
            return;
        }
        // Rewinds to before the first row so that each while pass visits every row, wherever
        // moveToFirst left the cursor.
        cursor.moveToPosition(-1);
        // The first pass collects a name prefix for each exchange account whose name ends with
        // HW_COM_END. The second pass hands these prefixes to isSelected to decide whether that
        // row's visibility must be forced.
        HashSet<String> accountNameSet = new HashSet<String>(INITIAL_CAPACITY);
        while (cursor.moveToNext()) {
            String welinkAccountName = cursor.getString(cursor
                    .getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_NAME));
            String accountType = cursor.getString(cursor
                    .getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE));
            if (welinkAccountName.endsWith(HW_COM_END) && accountType.endsWith(EXCHANGE)) {
                String[] accountSplits = welinkAccountName.split(COM);
                accountNameSet.add(accountSplits[0]);
            }
        }
        // The second pass builds one CalendarRow for each calendar that has both an account type
        // and an account name.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor
                    .getColumnIndexOrThrow(CalendarContract.Calendars._ID));
            String displayName = cursor.getString(cursor
                    .getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
            String accountType = cursor.getString(cursor
                    .getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE));
            String accountName = cursor.getString(cursor
                    .getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_NAME));

            boolean isSelected = cursor.getInt(cursor
                    .getColumnIndexOrThrow(CalendarContract.Calendars.VISIBLE)) != 0;

            // This fixed account name is replaced by a branded wallet label from resources before
            // it is used for grouping.
            if ("HUAWEI Wallet".equals(accountName)) {
                accountName = HwUtils.getGeneralBrandString(mContext,
                        R.string.Wallet_name_brand, R.string.Wallet_name);
            }

            // Built-in account types get localized display names. Exchange calendars may have
            // their name shortened by getDisplayName, and all other types keep the provider's
            // display name.
            if (TextUtils.equals(accountType, "com.android.huawei.birthday")) {
                displayName = mRes.getString(R.string.account_birthday);
            } else if (TextUtils.equals(accountType, "com.android.huawei.phone")) {
                displayName = mRes.getString(R.string.my_calendar);
                // mIsOtherSourcesEnable is updated here, before the same row reaches
                // judgeAccountNameType. createNotepadAndIntelligentRow therefore sees the phone
                // calendar's own visibility when it sets the initial state of its rows.
                mIsOtherSourcesEnable = isSelected;
            } else if (TextUtils.equals(accountType, "com.android.email.exchange")) {
                displayName = getDisplayName(displayName, accountName);
            } else {
                Log.info(TAG, "analyseCursorData accountType else.");
            }
            int color = cursor.getInt(cursor
                    .getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_COLOR));
            // A new iterator is made for each row because isSelected runs it to the end.
            Iterator iterator = accountNameSet.iterator();

            // Rows with a null account type or a null account name are skipped and never appear in
            // the list.
            if (accountType != null && accountName != null) {
                // The VISIBLE flag from the provider may be overridden here for the rows that
                // isSelected manages, and that method may also write the override back.
                isSelected = isSelected(id, accountType, accountName, isSelected, iterator);

                CalendarRow newRow = new CalendarRow(color, isSelected, true, accountType,
                        accountName);
                newRow.setType(TYPE_ACCOUNT);
                newRow.setId(id);
                newRow.setDisplayName(displayName);
                newRow.setOwnerAccount(
                        cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.OWNER_ACCOUNT)));
                // The reminder capability comes from an optional column; see getReminderStatus.
                newRow.setReminderStatus(getReminderStatus(cursor));
                judgeAccountNameType(accountName, newRow, phoneRows, accountType);
            }
        }
    }

    /**
     * Reads the optional "canReminder" column. When the cursor has no such column the result is 1,
     * the same value as ACCOUNT_VISIBLE_STATUS.
     */
    private int getReminderStatus(Cursor cursor) {
        int reminderStatus = 1;
        int index = cursor.getColumnIndex("canReminder");
        if (index != -1) {
            reminderStatus = cursor.getInt(index);
        }

        return reminderStatus;
    }

    private String getDisplayName(String displayName, String accountName) {
        String dispName = displayName;
        String[] split;
        if (displayName.contains(FORE_EMAIL)) {
            split = displayName.split(FORE_EMAIL_REGEX);
            if (split.length > 1) {
                dispName = displayName.equals(accountName) ? split[0] : displayName;
            }
        }
        return dispName;
    }

    /**
     * Decides the shown state of a row whose name ends with HW_COM_END and whose type is LOCAL, or
     * whose name ends with COM_ANYMAIL_END. The decision uses the collected exchange prefixes and
     * three stored preferences; every other row keeps the provider value. When the state changes,
     * the new VISIBLE value is also written back.
     */
    private boolean isSelected(long id, String accountType, String accountName,
            boolean isSelected, Iterator iterator) {
        boolean result = isSelected;
        boolean isWelinkAccount = accountName.endsWith(HW_COM_END) && accountType.equals(LOCAL);
        boolean isOthreEmail = accountName.endsWith(COM_ANYMAIL_END);
        boolean lastState = Utils.getSharedPreference(mContext, WELINK_LAST_STATE, true);
        boolean firstInitState = Utils.getSharedPreference(mContext, FIRST_INIT_WELINK_STATE, true);
        boolean checkboxStateForClick = Utils
                .getSharedPreference(mContext, WELINK_CHECKBOX_STATE_FOR_CLICK, false);
        if (isWelinkAccount || isOthreEmail) {
            boolean isFindAccount = false;
            while (iterator.hasNext()) {
                String email = (String) iterator.next();
                String[] splitWithOugtMail = accountName.split(COM);
                if (splitWithOugtMail[0].equals(email)) {
                    isFindAccount = true;
                }
            }
            // Hide the row if this is the first run and a matching exchange account exists, or if
            // the last stored state is off while the row is shown. Both flags are then cleared.
            if ((firstInitState && isFindAccount) || (!lastState && result)) {
                updateAccountStatus(id, ACCOUNT_INVISIBLE_STATUS);
                Utils.setSharedPreference(mContext, FIRST_INIT_WELINK_STATE, false);
                Utils.setSharedPreference(mContext, WELINK_LAST_STATE, false);
                result = false;
            }
            // Show the row again when no matching exchange account exists, the user has never
            // toggled such a row, and it is currently hidden. Trace with no match, lastState
            // false, result true and no click recorded: the first branch hides the row, this one
            // shows it again, and the result is true.
            if (!isFindAccount && !checkboxStateForClick && !result) {
                updateAccountStatus(id, ACCOUNT_VISIBLE_STATUS);
                Utils.setSharedPreference(mContext, WELINK_LAST_STATE, true);
                Utils.setSharedPreference(mContext, FIRST_INIT_WELINK_STATE, true);
                result = true;
            }
        }
        return result;
    }

    /**
     * Queues an async write of VISIBLE for one calendar id through the activity's service. The
     * row's in-memory state is left to the caller.
     */
    private void updateAccountStatus(long id, int status) {
        Uri uri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, id);
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.VISIBLE, status);
        mActivity.mService.startUpdate(mActivity.mService.getNextToken(),
                null, uri, values, null, null, 0);
    }

    /**
     * Rows of the account named "Phone" go into the phone group. Every other row is placed into
     * mAccountMaps by handleNonPhoneAccountNameData.
     */
    private void judgeAccountNameType(String accountName, CalendarRow newRow,
            ArrayList<CalendarRow> phoneRows, String accountType) {
        if (accountName.equals("Phone")) {
            phoneRows.add(newRow);
            // create notepad item and intelligent buffer
            if (TextUtils.equals(accountType, "com.android.huawei.phone")) {
                // The notepad and intelligent rows are added right after the phone calendar row,
                // and only when the categories cursor is set and has at least one row.
                if (mCategoriesCursor != null && mCategoriesCursor.getCount() > 0) {
                    if (mCategoriesCursor.moveToFirst()) {
                        createNotepadAndIntelligentRow(phoneRows);
                    }
                }
            }
        } else {
            handleNonPhoneAccountNameData(accountName, newRow);
        }
    }

    private void handleNonPhoneAccountNameData(String accountName, CalendarRow newRow) {
        String[] accountSplit = null;
        if (accountName.contains(FORE_EMAIL)) {
            accountSplit = accountName.split(FORE_EMAIL_REGEX);
            if (accountSplit.length > 1) {
                accountSplit = accountSplit[1].split(POINT_REGEX);
            }
        }
        // True when the part after "@" has at least two dot-separated labels. A bare name, or a
        // domain without a dot, is grouped by its full account name.
        boolean isExchangeAccount = (accountSplit != null && accountSplit.length > 1);

        String maybeExchangeAccountKey = null;
        if (isExchangeAccount && accountSplit[0] != null && accountSplit[1] != null) {
            maybeExchangeAccountKey = accountMapsContainsKey(mAccountMaps,
                    accountSplit[0], accountSplit[1], newRow);
        }
        // overwrite accountName for unique id
        if (!TextUtils.isEmpty(maybeExchangeAccountKey)) { // exchanged account
            // The key comes from iterating the same map, so get returns a non-null list here.
            mAccountMaps.get(maybeExchangeAccountKey).add(newRow);
        } else {
            String accountType = newRow.getAccountType();
            if ("SmartisanBirthdayAccount".equals(accountName)) {
                accountName += "@" + accountName + DOT + COM;
                newRow.setAccountName(accountName);
            } else if ("SmartisanLocalAccount".equals(accountName)) {
                accountName += "@" + accountName + DOT + COM;
                newRow.setAccountName(accountName);
            } else if (TextUtils.equals(accountType, "com.android.huawei.custom")) {
                // All rows of the custom type share one key whatever their names.
                // analyseCalendarRowTreeMap later shows a localized title for this key.
                accountName = "com.android.huawei.custom";
            }
            // Gets the existing group for this key or starts a new one, then stores it back under
            // the key.
            List<CalendarRow> accountRows = mAccountMaps.get(accountName);
            if (accountRows == null) {
                accountRows = new ArrayList<>(INITIAL_CAPACITY);
            }
            accountRows.add(newRow);
            mAccountMaps.put(accountName, accountRows);
        }
    }

    private String accountMapsContainsKey(Map map, String domainName, String domainSuffix, CalendarRow row) {
        String result = null;
        Iterator iterator = map.entrySet().iterator();

        String ownerAccount = row.getOwnerAccount();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String[] keySplits = key.split(FORE_EMAIL_REGEX);
            int length = keySplits.length;
            if (length > 1) {
                String[] split1 = keySplits[1].split(POINT_REGEX);
                boolean isSame = (split1.length > 1) && split1[0].equals(domainName)
                        && split1[1].equals(domainSuffix);
                if (isSame && key.equals(ownerAccount)) {
                    result = (String) entry.getKey();
                    break;
                }
                Log.debug(TAG, "accountMapsContainsKey, accountMapEmail is empty.");
            }
        }
        return result;
    }

    /**
     * Appends the phone group, then the map groups and action rows, into allRows. Each child row
     * receives check callbacks that hold the position it is about to take.
     */
    private void integrateAllItems(ArrayList<CalendarRow> allRows,
            TreeMap<String, List<CalendarRow>> accountMaps, ArrayList<CalendarRow> phoneRows) {
        int pAccountSize = phoneRows.size();
        if (pAccountSize > 0) {
            // The phone title row starts unselected. Its real state is set once all of its
            // children have been counted.
            CalendarRow newRow = new CalendarRow(-1, false, true,
                    null, "Phone");
            newRow.setType(TYPE_ACCOUNT_NAME_TITLE);
            newRow.setId(-1);
            newRow.setDisplayName("Phone");
            allRows.add(newRow);
        }
        int numVisiblePhoneAccounts = 0;
        for (int i = 0; i < pAccountSize; i++) {
            CalendarRow calendarRow = phoneRows.get(i);
            // Every phone-group row, including notepad and intelligent rows that were built with a
            // null name, is renamed "Phone". Title-to-child matching by account name then treats
            // them as one group under the phone title.
            calendarRow.setAccountName("Phone");
            if (calendarRow.getType() == TYPE_ACCOUNT) {
                // At this point allRows.size() is the index this row gets from the add below. With
                // the title at 0, the first phone row's callbacks carry position 1.
                calendarRow.setCheckOnCallback(
                        getAccountSwitchChangeRunnable(allRows.size()));
                calendarRow.setCheckOffCallback(
                        getAccountSwitchChangeRunnable(allRows.size()));
            }
            if (i == pAccountSize - 1) {
                calendarRow.setDividerLineVisible(false);
            } else {
                calendarRow.setDividerLineVisible(true);
            }
            if (calendarRow.isSelected) {
                numVisiblePhoneAccounts++;
            }
            cardViewMarkLocation(calendarRow, pAccountSize, i);
            allRows.add(calendarRow);
        }
        // the phone title row is checked only when all its rows are visible
        int index = allRows.size() - pAccountSize - 1;
        // Index of the phone title, which is set only when every phone row is selected. With no
        // phone rows allRows is still empty, so the index is -1 and the step is skipped.
        if (index >= 0) {
            boolean smartCheckState = (numVisiblePhoneAccounts == pAccountSize);
            allRows.get(index).setSelected(smartCheckState);
        }
        analyseCalendarRowTreeMap(allRows, accountMaps);
    }

    /**
     * Marks the row's place in its card so that serCardViewBackGround can pick rounded corners.
     * With three rows the marks are head, centre and bottom, and the bottom row hides its divider.
     */
    private void cardViewMarkLocation(CalendarRow calendarRow, int pAccountSize, int i) {
        if (calendarRow == null) {
            return;
        }
        if (i == 0) {
            calendarRow.setCardViewType(CalendarRow.ACCOUNT_HEAD_ITEM);
        } else if (i == pAccountSize - 1) {
            calendarRow.setDividerLineVisible(false);
            calendarRow.setCardViewType(CalendarRow.ACCOUNT_BOTTOM_ITEM);
        } else {
            calendarRow.setCardViewType(CalendarRow.ACCOUNT_CENTRE_ITEM);
        }
        // A group of one row is a full card with no divider. This overrides the head mark set for
        // index 0.
        if (pAccountSize == 1) {
            calendarRow.setCardViewType(CalendarRow.ACCOUNT_FULL_ITEM);
            calendarRow.setDividerLineVisible(false);
        }
    }

    /**
     * Adds a title row for each non-empty group, then that group's children with check callbacks
     * that hold their future positions. The title is selected only when every child is selected.
     */
    private void analyseCalendarRowTreeMap(ArrayList<CalendarRow> allRows,
            TreeMap<String, List<CalendarRow>> accountMaps) {
        for (Map.Entry<String, List<CalendarRow>> entry : accountMaps
                .entrySet()) {
            int size = entry.getValue().size();
            if (size <= 0) {
                continue;
            }
            String key = entry.getKey();
            CalendarRow rowEntity = new CalendarRow(-1, true, true,
                    null, key);
            rowEntity.setType(TYPE_ACCOUNT_NAME_TITLE);
            rowEntity.setId(-1);
            String mapKey = key;
            // The custom-type key is shown under the localized account_add_custom string. Any
            // other key is shown as is.
            if (TextUtils.equals(mapKey, "com.android.huawei.custom")) {
                mapKey = mRes.getString(R.string.account_add_custom);
            }
            rowEntity.setDisplayName(mapKey);
            allRows.add(rowEntity);
            int numVisibleAccounts = 0;
            for (int i = 0; i < size; i++) {

                CalendarRow calendarRow = entry.getValue().get(i);
                // As in the phone group, allRows.size() equals the index this child is about to
                // receive.
                calendarRow.setCheckOnCallback(
                        getAccountSwitchChangeRunnable(allRows.size()));
                calendarRow.setCheckOffCallback(
                        getAccountSwitchChangeRunnable(allRows.size()));
                if (i == size - 1) {
                    calendarRow.setDividerLineVisible(false);
                } else {
                    calendarRow.setDividerLineVisible(true);
                }
                if (calendarRow.isSelected) {
                    numVisibleAccounts++;
                }
                cardViewMarkLocation(calendarRow, size, i);
                allRows.add(calendarRow);
            }
            // allRows.size() - size - 1 is this group's title. For example, a title added at 5
            // followed by two children gives 8 - 2 - 1 = 5.
            if (numVisibleAccounts == size) {
                allRows.get(allRows.size() - size - 1).setSelected(true);
            } else {
                allRows.get(allRows.size() - size - 1).setSelected(false);
            }
        }
        // The action rows always come after the last group.
        addAccountItem(allRows);
    }

    /**
     * Appends the action rows in a fixed order. The personal-account row is added only when custom
     * accounts are supported. The email row is always added. The account-login row is added only
     * while logged in, and it has no divider.
     */
    private void addAccountItem(ArrayList<CalendarRow> allRows) {

        if (mContext != null
                && CustomUtils.getInstance(mContext).isSupportCustomAccount()) {
            CalendarRow addItemPersonalRow = new CalendarRow(-1, true,
                    true, null, null);
            addItemPersonalRow.setType(TYPE_ADD_ACCOUNT_PERSONAL);
            addItemPersonalRow.setId(-1);
            allRows.add(addItemPersonalRow);
        }

        CalendarRow addItemEmailRow = new CalendarRow(-1, true, true,
                null, null);
        addItemEmailRow.setType(TYPE_ADD_ACCOUNT_EMAIL);
        addItemEmailRow.setId(-1);
        allRows.add(addItemEmailRow);

        if (HwIdManager.getInstance(mContext).isHwIdLogin()) {
            CalendarRow hwId = new CalendarRow(-1, true, true,
                    null, null);
            hwId.setType(TYPE_LOGIN_HWID);
            hwId.setId(-1);
            hwId.setDividerLineVisible(false);
            allRows.add(hwId);
        }
    }

    /**
     * Adds at most one intelligent row and one notepad row to the phone group, based on the
     * package names in the categories cursor's "value" column. Each is labelled through the
     * event_from template.
     */
    private void createNotepadAndIntelligentRow(ArrayList<CalendarRow> phoneRows) {
        if (mContext == null) {
            return;
        }
        PackageManager pm = mContext.getPackageManager();
        String template = mRes.getQuantityString(R.plurals.event_from, EVENTS_FROM);
        // A row starts checked only when the phone calendar is visible and its stored preference,
        // which defaults to true, is on.
        boolean isIntelligentVisible = mIsOtherSourcesEnable
                && Utils.getSharedPreference(mContext, "IntelligentVisiable", true);
        boolean isNotepadVisible = mIsOtherSourcesEnable
                && Utils.getSharedPreference(mContext, "NotepadVisiable", true);

        // getColumnIndexOrThrow fails if the categories cursor has no "value" column.
        int index = mCategoriesCursor.getColumnIndexOrThrow("value");
        mCategoriesCursor.moveToPosition(-1);
        CalendarRow intelligentRow = null;
        CalendarRow notepadRow = null;
        String data;
        while (mCategoriesCursor.moveToNext()) {
            data = mCategoriesCursor.getString(index);
            try {
                // each of the intelligent and notepad rows is created only once
                if (intelligentRow == null && !TextUtils.isEmpty(data)
                        && data.contains("com.huawei.intelligent")) {
                    // The label comes from the installed package. If that package is missing,
                    // NameNotFoundException is caught below, this category row is skipped and the
                    // loop goes on.
                    String appName =
                            pm.getApplicationLabel(pm.getApplicationInfo(
                                    "com.huawei.intelligent", 0)).toString();
                    intelligentRow = new CalendarRow(-1, isIntelligentVisible, true,
                            null, null);
                    intelligentRow.setType(TYPE_INTELLIGENT);
                    intelligentRow.setId(-1);
                    intelligentRow.setDisplayName(String.format(template, appName));
                    phoneRows.add(intelligentRow);
                    // continue skips the notepad test for a category row that has already produced
                    // the intelligent row.
                    continue;
                }
                if (notepadRow == null && !TextUtils.isEmpty(data)
                        && HwUtils.isNotepadPackage(data)) {
                    String pkgNameNotepad = mRes.getString(R.string.App_Name_NotePad);
                    notepadRow = new CalendarRow(-1, isNotepadVisible, true,
                            null, null);
                    notepadRow.setType(TYPE_NOTEPAD);
                    notepadRow.setId(-1);
                    notepadRow.setDisplayName(String.format(template, pkgNameNotepad));
                    phoneRows.add(notepadRow);
                    continue;
                }
                // Logged for each category row that creates nothing, including repeats seen after
                // both rows already exist.
                Log.warning(TAG, "CategoriesCursor is error ");
            } catch (PackageManager.NameNotFoundException e) {
                Log.error(TAG, "createNotepadAndIntelligentRow occur NameNotFoundException");
            }
        }
    }

    /**
     * refresh account list update
     */
    public void changeCursor(Cursor cursor) {
        // Rows are rebuilt on the calling thread. The change notification is posted to the UI
        // thread, because ListView expects adapter notifications on the main thread.
        initData(cursor);
        mActivity.runOnUiThread(() -> notifyDataSetChanged());
    }

    /**
     * when the Activity destroy,call this method to release data.
     */
    public void releaseData(Cursor cursor) {
        // The adapter's cursor is closed only when the caller passes a non-null cursor. The cache
        // is cleared, so a later initData with a null cursor shows the loading state.
        if (mCursor != null && cursor != null) {
            mCursor.close();
        }
        CacheDataHelper.getInstance().setCacheAccountInfo(null);
    }

    /**
     * Dispatches on the row type to the matching builder. An out-of-range position, or a missing
     * row list, returns null. Any type without its own case is drawn as a switch item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        if (mAllRowInfos == null) {
            return rowView;
        }
        if (position < 0 || mAllRowInfos.size() <= position) {
            return rowView;
        }
        CalendarRow row = mAllRowInfos.get(position);
        switch (row.type) {
            case TYPE_ACCOUNT:
                rowView = getAccountTypeView(position, convertView, parent, row);
                break;

            case TYPE_ACCOUNT_NAME_TITLE:
                rowView = getAccountNameTypeView(position, convertView, parent, row);
                break;

            case TYPE_ADD_ACCOUNT_PERSONAL:
                rowView = getAddAccountTypeView(convertView, parent, row, TYPE_ADD_ACCOUNT_PERSONAL);
                if (rowView != null) {
                    hidePaddingBottom(position, rowView);
                }
                break;
            case TYPE_LOGIN_HWID:
                rowView = getHwIdLoginView(convertView, parent, row);
                break;

            case TYPE_ADD_ACCOUNT_EMAIL:
                rowView = getAddAccountTypeView(convertView, parent, row, TYPE_ADD_ACCOUNT_EMAIL);
                if (rowView != null) {
                    hidePaddingBottom(position, rowView);
                }
                break;
            case TYPE_BIRTHDAY: // see TYPE_INTELLIGENT
            case TYPE_SUBSCRIPTION_CHINESE_RECESS:
            case TYPE_NOTEPAD:
            case TYPE_INTELLIGENT:
            default:
                rowView = getItemTypeView(position, convertView, parent, row);
                break;
        }

        return rowView;
    }

    /**
     * Shows the fixed bottom padding only when this action row is the last row in the list, and
     * hides it on every other position.
     */
    private void hidePaddingBottom(int position, View rowView) {
        // bottom padding view
        final View viewBottom = rowView.findViewById(R.id.padding_bottom_fixed);
        if (viewBottom == null) {
            Log.error(TAG, "bottom view is null");
            return;
        }
        if (position == mAllRowInfos.size() - 1) {
            viewBottom.setVisibility(View.VISIBLE);
        } else {
            viewBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the card background and vertical margins from the row's card mark. With g = dimen_4dp
     * the margins are: head g top, 0 bottom; centre 0 and 0; bottom 0 top, g bottom; full g and g.
     * Title rows are never marked, so they keep their background and get 0 margins.
     */
    private void serCardViewBackGround(View convertView, CalendarRow rowEntity) {
        if (convertView == null || rowEntity == null || mContext == null) {
            return;
        }
        int topGap = 0;
        int bottomGap = 0;
        topGap = mContext.getResources()
                .getDimensionPixelOffset(R.dimen.dimen_4dp);// top gap and bottom gap is 4dp
        if (rowEntity.cardViewType == CalendarRow.ACCOUNT_HEAD_ITEM) {
            convertView.setBackground(
                    mContext.getDrawable(R.drawable.top_left_right_bg_shape));
            bottomGap = 0;
        } else if (rowEntity.cardViewType == CalendarRow.ACCOUNT_CENTRE_ITEM) {
            convertView.setBackground(
                    mContext.getDrawable(R.drawable.centre_bg_shape));
            topGap = 0;
            bottomGap = 0;
        } else if (rowEntity.cardViewType == CalendarRow.ACCOUNT_BOTTOM_ITEM) {
            convertView.setBackground(
                    mContext.getDrawable(R.drawable.bottom_left_right_bg_shape));
            bottomGap = topGap;
            topGap = 0;
        } else if (rowEntity.cardViewType == CalendarRow.ACCOUNT_FULL_ITEM) {
            convertView.setBackground(
                    mContext.getDrawable(R.drawable.top_bottom_bg_shape));
            bottomGap = topGap;
        } else {
            Log.warning(TAG, "don't do anything.");
            topGap = 0;
        }
        View backgroundLayout = convertView.findViewById(R.id.background_contain);
        if (backgroundLayout != null) {
            ViewGroup.LayoutParams layoutParams = backgroundLayout.getLayoutParams();
            // The container's margins are set for either of the two parent layout types it may
            // have. Any other LayoutParams type keeps its margins.
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).topMargin = topGap;
                ((RelativeLayout.LayoutParams) layoutParams).bottomMargin = bottomGap;
                backgroundLayout.setLayoutParams(layoutParams);
            }
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).topMargin = topGap;
                ((LinearLayout.LayoutParams) layoutParams).bottomMargin = bottomGap;
                backgroundLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Reuses the view holder kept in the view's tag when a view is recycled. A recycled view
     * without that holder is returned unbound, apart from its background.
     */
    private View getItemTypeView(int position, View convertView, ViewGroup parent,
            CalendarRow row) {
        ItemViewHolder itemViewHolder = null;
        View rowView = null;
        if (convertView == null) {
            rowView = mInflater.inflate(R.layout.editaccount_other_item, parent, false);
            itemViewHolder = new ItemViewHolder(rowView);
            rowView.setTag(itemViewHolder);
        } else {
            rowView = convertView;
            Object obj = rowView.getTag();
            if (obj instanceof ItemViewHolder) {
                itemViewHolder = (ItemViewHolder) obj;
            }
        }
        if (itemViewHolder == null) {
            Log.warning(TAG, "add item view holder is null");
        } else {
            getItemView(row, position, itemViewHolder);
            rowView.setOnClickListener(mNullClickListener);
        }

        serCardViewBackGround(rowView, row);
        return rowView;
    }

    /**
     * The login row's container reports the tap and then asks the activity to add the account.
     */
    private View getHwIdLoginView(View convertView, ViewGroup parent, CalendarRow row) {
        AddAccountViewHolder viewHolder = null;
        View rowView;
        if (convertView == null) {
            rowView = mInflater.inflate(R.layout.editaccoutnt_login_hwid_item, parent, false);
            viewHolder = new AddAccountViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            Object obj = rowView.getTag();
            if (obj instanceof AddAccountViewHolder) {
                viewHolder = (AddAccountViewHolder) obj;
            }
        }
        if (viewHolder == null || viewHolder.mContainer == null) {
            Log.warning(TAG, "add hw account view holder is null");
        } else {
            viewHolder.mContainer.setOnClickListener((view1) -> {
                CalendarReporter.reportUserClickHwIdLogin(true);
                mActivity.addHwAccount();
            });
        }
        return rowView;
    }

    /**
     * The title text is set only when the view is inflated. The personal and email rows report
     * different view types, so ListView hands a recycled view back only to a row of the same type,
     * and the title stays correct.
     */
    private View getAddAccountTypeView(View convertView, ViewGroup parent, CalendarRow row,
                                       int todoType) {
        View rowView;
        AddAccountViewHolder viewHolder = null;
        if (convertView == null) {
            rowView =  mInflater.inflate(R.layout.editaccoutnt_addaccount_item, parent, false);
            TextView title = (TextView) rowView.findViewById(R.id.primary_title);
            if (todoType == TYPE_ADD_ACCOUNT_PERSONAL) {
                title.setText(R.string.add_account_custom);
            } else if (todoType == TYPE_ADD_ACCOUNT_EMAIL) {
                title.setText(R.string.add_account_email);
            } else {
                Log.warning(TAG, "getAddAccountTypeView the type is not personal or email");
            }
            viewHolder = new AddAccountViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            Object obj = rowView.getTag();
            if (obj instanceof AddAccountViewHolder) {
                viewHolder = (AddAccountViewHolder) obj;
            }
        }
        if (viewHolder == null || viewHolder.mContainer == null) {
            Log.warning(TAG, "add account view holder is null");
        } else {
            // The click listener is set on every bind, so the container always leads to the action
            // of the row now shown.
            if (todoType == TYPE_ADD_ACCOUNT_PERSONAL) {
                viewHolder.mContainer.setOnClickListener((view1) -> mActivity.toCreateAccount());
            } else if (todoType == TYPE_ADD_ACCOUNT_EMAIL) {
                viewHolder.mContainer.setOnClickListener((view1) -> mActivity.toAddEmailAccount());
            } else {
                Log.warning(TAG, "getAddAccountTypeView the type is not personal or email");
            }
        }
        return rowView;
    }

    /**
     * Binds a group title row. Its switch, if the layout has one, is not wired here, so title
     * check state flows only through row state and switch views saved elsewhere.
     */
    private View getAccountNameTypeView(int position, View convertView, ViewGroup parent,
            CalendarRow row) {
        View rowView;
        AccountTitleViewHolder viewHolder = null;
        if (convertView == null) {
            rowView = mInflater.inflate(R.layout.editaccount_account_title_item, parent, false);
            viewHolder = new AccountTitleViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            Object obj = rowView.getTag();
            if (obj instanceof AccountTitleViewHolder) {
                viewHolder = (AccountTitleViewHolder) obj;
            }
        }

        if (viewHolder == null) {
            Log.warning(TAG, "account tile view holder is null");
        } else {
            getAccountTitleView(row, viewHolder);
            rowView.setOnClickListener(mNullClickListener);
        }

        serCardViewBackGround(rowView, row);
        return rowView;
    }

    /**
     * Binds a calendar row through newAccountView after getting or reusing its holder, then
     * applies its card background.
     */
    private View getAccountTypeView(int position, View convertView, ViewGroup parent,
            CalendarRow row) {
        View rowView;
        AccountViewHolder viewHolder = null;
        if (convertView == null) {
            rowView = mInflater.inflate(R.layout.editaccount_item, parent, false);
            viewHolder = new AccountViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            Object obj = rowView.getTag();
            if (obj instanceof AccountViewHolder) {
                viewHolder = (AccountViewHolder) obj;
            }
        }

        if (viewHolder == null) {
            Log.warning(TAG, "account view holder is null");
        } else {
            newAccountView(row, parent, position, viewHolder, rowView);
        }

        serCardViewBackGround(rowView, row);
        return rowView;
    }

    /**
     * Titles containing "@" get domain-specific labels. Any other title shows its display name,
     * with special text for the phone group.
     */
    private void getAccountTitleView(CalendarRow row, AccountTitleViewHolder viewHolder) {
        TextView accountName = viewHolder.mAccountTitle;
        String localcalendar =
                mActivity.getResources().getString(R.string.title_account);
        if (row.displayName != null && row.displayName.contains(FORE_EMAIL)) {
            setAccountTitleText(row, accountName, localcalendar);
        } else {
            setPhoneAccountName(row, accountName);
        }
    }

    /**
     * The display name is set first, so any non-phone title always gets text. The phone group then
     * shows a brand account label while logged in, and the local calendar label otherwise.
     */
    private void setPhoneAccountName(CalendarRow row, TextView accountName) {
        if (accountName == null) {
            return;
        }
        accountName.setText(row.displayName);
        if ("Phone".equals(row.accountName)) {
            accountName.setText(HwIdManager.getInstance(mContext).isHasLoginHwId() ? HwUtils
                    .getGeneralBrandString(mContext,
                            R.string.account_HwId_brand, R.string.account_HwId)
                    : mContext.getResources().getString(R.string.local_calendar));
        }
    }

    /**
     * Picks a title by the domain after "@": HW_COM_END, HW_COM_END + "_ANYMAIL" and QQ_END each
     * get a fixed label. Any other domain whose first label is non-empty shows the full display
     * name. A title without a domain part returns early and leaves the TextView text unchanged.
     */
    private void setAccountTitleText(CalendarRow row, TextView accountName, String localcalendar) {
        String[] accountSplits = row.displayName.split(FORE_EMAIL_REGEX);
        if (accountSplits.length <= 1) {
            return;
        }
        if (accountSplits[1] != null) {
            if (HW_COM_END.equals(accountSplits[1])) {
                if (accountName != null) {
                    accountName.setText(HwUtils
                            .getGeneralBrandString(mActivity,
                                    R.string.account_HwId_new_brand, R.string.account_HwId_new));
                }
            } else if ((HW_COM_END + "_ANYMAIL").equals(accountSplits[1])) {
                if (accountName != null) {
                    accountName.setText("Welink " + localcalendar);
                }
            } else if (QQ_END.equals(accountSplits[1])) {
                if (accountName != null) {
                    accountName.setText(QQ + " " + localcalendar);
                }
            } else {
                String[] split = accountSplits[1].split(POINT_REGEX);// domain with symbol "."
                if (split.length > 0 && split[0].length() > 0) {
                    if (accountName == null) {
                        return;
                    }
                    accountName.setText(row.displayName);
                }
            }
        }
    }

    /**
     * The listener is detached before setChecked, so that binding a recycled view does not fire
     * onCheckedChanged and post callbacks. The position tag is what the listeners use to find the
     * row.
     */
    private void updateSwitchs(CalendarRow row, int position, TextView item,
            HwSwitch chooseBox, boolean isShow) {
        chooseBox.setEnabled(mIsOtherSourcesEnable);
        chooseBox.setVisibility(View.VISIBLE);
        item.setTextColor(
                mContext.getResources().getColor(R.color.color_foreground,
                        mContext.getTheme()));
        chooseBox.setOnCheckedChangeListener(null);
        chooseBox.setChecked(isShow);
        chooseBox.setOnCheckedChangeListener(this);
        chooseBox.setTag(position);
    }

    /**
     * Binds a switch item and records its switch on the row, so that later title and other-source
     * updates can reach the live view.
     */
    private void getItemView(CalendarRow row, int position, ItemViewHolder viewHolder) {
        TextView item = viewHolder.mDisplayTitle;
        HwSwitch chooseBox = viewHolder.mItemViewSwitch;
        row.setSwitchView(chooseBox);
        View divider = viewHolder.mLine;
        item.setText(row.displayName);
        if (row.isDividerLineVisible()) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
        boolean isShow = row.isSelected;
        // Only the birthday, notepad and intelligent rows get their state bound here. The
        // subscription row's switch is set by refreshChineseRecessRow.
        if (row.type == TYPE_BIRTHDAY || row.type == TYPE_NOTEPAD ||
                row.type == TYPE_INTELLIGENT) {
            updateSwitchs(row, position, item, chooseBox, isShow);
        }
        // Clicks reach onClick. On a CompoundButton the toggle, and with it onCheckedChanged, runs
        // before the click listener.
        chooseBox.setOnClickListener(this);
    }

    /**
     * Returns null for positions at or beyond mRowCount.
     */
    @Override
    public Object getItem(int position) {
        if (position >= mRowCount) {
            return null;
        }
        return mAllRowInfos.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public int getCount() {
        return mRowCount;
    }

    /**
     * Returns the first row of the given type, or null when there are no rows or no row has that
     * type.
     */
    public CalendarRow getItemByType(int type) {
        if (mAllRowInfos == null || mAllRowInfos.isEmpty()) {
            return null;
        }
        int size = mAllRowInfos.size();
        for (int i = 0; i < size; i++) {
            CalendarRow row = mAllRowInfos.get(i);
            if (type == row.getType()) {
                return row;
            }
        }
        return null;
    }

    /**
     * The row's type code is its view type. An out-of-range position is logged and left to the
     * default BaseAdapter answer.
     */
    @Override
    public int getItemViewType(int position) {
        if (mAllRowInfos == null || position < 0 || position >= mAllRowInfos.size()) {
            Log.warning(TAG, " item view type is error");
            return super.getItemViewType(position);
        }
        return mAllRowInfos.get(position).type;
    }

    /**
     * Index of the first row of the given type, or DEFAULT_INVALID_VALUE (-1) when there is none.
     */
    public int getPositionByType(int type) {
        if (mAllRowInfos == null || mAllRowInfos.isEmpty()) {
            return DEFAULT_INVALID_VALUE;
        }
        int size = mAllRowInfos.size();
        for (int i = 0; i < size; i++) {
            if (type == mAllRowInfos.get(i).getType()) {
                return i;
            }
        }
        return DEFAULT_INVALID_VALUE;
    }

    /**
     * Calendar rows return their provider _ID and built rows return -1. A position past the end
     * returns 0.
     */
    @Override
    public long getItemId(int position) {
        if (position >= mRowCount) {
            return 0;
        }
        return mAllRowInfos.get(position).getId();
    }

    /**
     * Maps the row's selected flag to 1 or 0. Out-of-range positions give 0.
     */
    public int getVisible(int position) {
        boolean value = true;
        if (position < 0 || mAllRowInfos.size() <= position) {
            return 0;
        }
        value = mAllRowInfos.get(position).isSelected();
        return value ? 1 : 0;
    }

    /**
     * Out-of-range positions return -1.
     */
    public int getColor(int position) {
        if (position < 0 || mAllRowInfos.size() <= position) {
            return -1;
        }

        return mAllRowInfos.get(position).getColor();
    }

    /**
     * Changes only the row model. The color chip shows the new value at the next bind.
     */
    public void setColor(int position, int color) {
        if (position < 0 || mAllRowInfos.size() <= position) {
            return;
        }
        CalendarRow calendarRow = mAllRowInfos.get(position);
        calendarRow.setColor(color);
    }

    /**
     * Binds title, divider, content description, color chip and switch for one calendar row.
     */
    private void newAccountView(CalendarRow row, final ViewGroup parent, final int position,
            AccountViewHolder viewHolder, final View convertView) {
        // A row with both an empty display name and an empty account type is left unbound.
        if (TextUtils.isEmpty(row.displayName) && TextUtils.isEmpty(row.accountType)) {
            Log.warning(TAG, "the display Name or accountType must not be empty: ");
            return;
        }

        TextView person = viewHolder.mDisplayTitle;

        View divider = viewHolder.mDivision;
        if (row.isDividerLineVisible()) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
        person.setText(row.getDisplayName());
        viewHolder.setViewContentDescription(row.getDisplayName());

        final View changecolor = viewHolder.mChangeColorContain;
        // Keeps the parent from taking over touches that start on the color area.
        changecolor.getParent().requestDisallowInterceptTouchEvent(true);
        // Without custom-account support, the color chip is shown and tapping it opens the
        // activity's color editor. A flag marks whether the account type is "com.google". With
        // support, both chips are hidden, the tap is swallowed and the row itself opens the
        // account editor.
        if (!CustomUtils.getInstance(mContext).isSupportCustomAccount()) {
            changecolor.setOnClickListener((v) -> {
                boolean isGoogle = "com.google".equals(row.getAccountType());
                mActivity.editAccountColor(parent, convertView, position, isGoogle);
            });
            // On Nova devices the round ColorChipView is used; elsewhere the CardView tint shows
            // the color. Both go through HSVUtils.changeColor.
            if (Utils.isNova()) {
                ColorChipView changeColorNova = viewHolder.mColorChipView;
                changeColorNova.setColor(HSVUtils.changeColor(mContext, row.color));
                changeColorNova.setVisibility(View.VISIBLE);
            } else {
                CardView changeColor = viewHolder.mChangeColor;
                changeColor.setBackgroundTintList(ColorStateList.valueOf(
                        HSVUtils.changeColor(mContext, row.getColor())));
                changeColor.setVisibility(View.VISIBLE);
            }
        } else {
            changecolor.setOnClickListener(mNullClickListener);
            viewHolder.mColorChipView.setVisibility(View.GONE);
            viewHolder.mChangeColor.setVisibility(View.GONE);
        }
        person.setTextColor(mContext.getResources().getColor(R.color.color_foreground,
                mContext.getTheme()));
        // Color editing is possible only while a live cursor backs the list, not while rows come
        // from the cache.
        changecolor.setClickable(mCursor != null);
        showSwitchIfNecessary(row, position, viewHolder, convertView);
    }

    /**
     * Two modes. With custom accounts, a colored bullet checkbox and an arrow are shown and the
     * row opens the account editor. Without them, a plain switch is shown and the row body does
     * nothing. The active control is stored on the row through setSwitchView.
     */
    private void showSwitchIfNecessary(CalendarRow row, final int position,
            AccountViewHolder viewHolder, final View convertView) {
        HwSwitch accountView = viewHolder.mAccountSwitch;
        final View backgroud = viewHolder.mBackgroundContain;
        View arrow = viewHolder.mIconArrow;
        BulletCheckBox bulletBox = viewHolder.mBulletBox;
        if (CustomUtils.getInstance(mContext).isSupportCustomAccount()) {
            row.setSwitchView(bulletBox);
            backgroud.setBackgroundResource(R.drawable.agenda_list_item_selector);
            convertView.setOnClickListener((v) -> mActivity.toModifyAccount(row));
            arrow.setVisibility(View.VISIBLE);
            accountView.setVisibility(View.GONE);
            bulletBox.setVisibility(View.VISIBLE);
            // The listener is removed before initStatus, so binding cannot trigger
            // onCheckedChanged.
            bulletBox.setOnCheckedChangeListener(null);
            int colorStyle = row.getColor();
            // A color that is not in normalized form is replaced by the color HSVUtils derives
            // from the account name and type.
            if (!HSVUtils.colorIsNormalized(mContext, colorStyle)) {
                colorStyle = HSVUtils.getAccountColor(mContext, row.getAccountName(),
                        row.getAccountType(), colorStyle);
            }
            bulletBox.initStatus(row.isSelected, ColorUtils.changeColor(mContext, colorStyle));
            bulletBox.setTag(position);
            bulletBox.setOnCheckedChangeListener(this);
            // Other clicks on the bullet box are sent to onClick, the same path a plain switch
            // click takes.
            bulletBox.setOnOtherClickListener(this);
        } else {
            row.setSwitchView(accountView);
            accountView.setVisibility(View.VISIBLE);
            backgroud.setBackground(null);
            convertView.setOnClickListener(mNullClickListener);
            arrow.setVisibility(View.GONE);
            accountView.setOnCheckedChangeListener(null);
            accountView.setChecked(row.isSelected);
            accountView.setOnCheckedChangeListener(this);
            accountView.setTag(position);
            accountView.setOnClickListener(this);
            // As with the color area, the switch is clickable only while a live cursor backs the
            // list.
            accountView.setClickable(mCursor != null);
            bulletBox.setVisibility(View.GONE);
        }
    }

    /**
     * refresh CategoriesCursor
     */
    public void changeCategoriesCursor(Cursor cursor) {
        // Nothing is rebuilt here; the new cursor takes effect at the next initData. A different
        // previous cursor is closed.
        if (mCategoriesCursor != null && cursor != mCategoriesCursor) {
            mCategoriesCursor.close();
        }
        mCategoriesCursor = cursor;
    }

    public void refreshChineseRecessRow() {

        // Nothing happens when the list has no subscription row.
        final int position = getPositionByType(TYPE_SUBSCRIPTION_CHINESE_RECESS);
        if (position != DEFAULT_INVALID_VALUE) {
            final CalendarRow row = mAllRowInfos.get(position);
            row.setEnabled(true);
            // The switch is set later on the handler thread from the stored subscription
            // preference, which defaults to false. It relies on the row having been bound so that
            // getSwitchView returns a view.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    row.getSwitchView().setChecked(SubscriptionUtils
                            .getBoolean(mContext, "subscription_chinese_recess_display", false));
                }
            });
        }
    }

    /**
     * Stores visible != 0 as the row's selected flag. Out-of-range positions are ignored.
     */
    public void setVisible(int position, int visible) {
        if (position < 0 || mAllRowInfos.size() <= position) {
            return;
        }
        mAllRowInfos.get(position).setSelected(visible != 0);
    }

    /**
     * The position is fixed when the rows are built. A rebuild creates new runnables with the new
     * positions.
     */
    private Runnable getAccountSwitchChangeRunnable(int position) {
        return new Runnable() {
            @Override
            public void run() {
                    mActivity.responseAccountSwitchChanged(position);
            }
        };
    }

    /**
     * Reports one analytics event per kind of row, and the first matching branch wins. The
     * phone-title test must stay ahead of the generic null-type title test. Title reports already
     * made by onCheckedChanged for the same click are skipped through the two click flags.
     */
    private void addPoint(CalendarRow row, CompoundButton swich) {
        if (swich == null) {
            Log.debug(TAG, "swich is null");
            return;
        }
        if (row.getAccountType() == null && row.getType() == TYPE_ACCOUNT_NAME_TITLE &&
                "Phone".equals(row.getAccountName())) {
            if (!mIsClickPhoneAccount) {
                CalendarReporter.reportCalendarAccountPhoneSwitch(swich.isChecked());
            }
        } else if (row.getAccountType() != null && row.getAccountType().endsWith("phone")
                && row.getType() == TYPE_ACCOUNT) {
            CalendarReporter.reportEditAccountLocalProgrameSwitch(swich.isChecked());
        } else if (row.getAccountType() != null
                && row.getAccountType().endsWith("birthday")
                && row.getType() == TYPE_ACCOUNT) {
            CalendarReporter.reportEditAccountContectBirthdaySwitch(swich.isChecked());
        } else if (row.getAccountType() == null && row.getType() == TYPE_NOTEPAD) {
            CalendarReporter.reportEditAccountMemorandumSwitch(swich.isChecked());
        } else if (row.getAccountType() == null && row.getType() == TYPE_INTELLIGENT) {
            CalendarReporter.reportEditAccountWiseHelperSwitch(swich.isChecked());
        } else if (row.getAccountType() == null && row.getType() == TYPE_ACCOUNT_NAME_TITLE) {
            if (!mIsClickEmailAccount) {
                CalendarReporter.reportEditAccountEmailParentSwitch(swich.isChecked());
            }
        } else if (row.getAccountType() != null
                && row.getAccountType().endsWith(EXCHANGE)
                && row.getType() == TYPE_ACCOUNT) {
            CalendarReporter.reportEditAccountEmailChildSwitch(swich.isChecked());
        } else {
            Log.info(TAG, "do not need to be add point");
        }
    }

    /**
     * add point to HAP
     */
    @Override
    public void onCheckedChanged(CompoundButton swich, boolean isChecked) {
        // Checked changes are dropped when the list is empty or the tag position is out of range.
        if (mAllRowInfos == null || mAllRowInfos.isEmpty()) {
            return;
        }
        int position = -1;
        if (swich.getTag() instanceof Integer) {
            position = (Integer) swich.getTag();
        }
        if (position >= mAllRowInfos.size() || position < 0) {
            return;
        }
        CalendarRow row = mAllRowInfos.get(position);
        // Records that the user has toggled such a row and stores its new state. isSelected reads
        // both values at the next rebuild.
        if (isWelinkAccount(row)) {
            Utils.setSharedPreference(mContext, WELINK_CHECKBOX_STATE_FOR_CLICK, true);
            Utils.setSharedPreference(mContext, WELINK_LAST_STATE, isChecked);
        }
        if (isChecked) {
            // The row is disabled and its model updated before the activity hears of it. The
            // callback is posted with no delay, so it runs after the current touch handling ends.
            row.isEnabled = false;
            row.isSelected = true;
            mHandler.postDelayed(row.getCheckOnCallback(), 0);
        } else {
            row.isEnabled = false;
            row.isSelected = false;
            mHandler.postDelayed(row.getCheckOffCallback(), 0);
        }
        if (row.type == TYPE_NOTEPAD) {
            CalendarReporter.reportMenuShowNotepadCalendarSwitch(isChecked);
        }
        if (row.type == TYPE_INTELLIGENT) {
            CalendarReporter.reportMenuShowIntelligentCalendarSwitch(isChecked);
        }
        // Both flags are reset on each change and set again only for the title kinds reported
        // below, ready for the onClick that follows.
        mIsClickPhoneAccount = false;
        mIsClickEmailAccount = false;
        if (row.getType() == TYPE_ACCOUNT_NAME_TITLE) {
            if (row.getAccountType() == null &&
                    "Phone".equals(row.getAccountName())) {
                CalendarReporter.reportCalendarAccountPhoneSwitch(isChecked);
                mIsClickPhoneAccount = true;
            } else if (row.getAccountType() == null && row.getAccountName().endsWith(HW_COM_END)) {
                CalendarReporter.reportMenuShowOtherCalendarSwitch(isChecked);
            } else if (row.getAccountType() == null) {
                CalendarReporter.reportEditAccountEmailParentSwitch(isChecked);
                mIsClickEmailAccount = true;
            } else {
                Log.info(TAG, "onCheckedChanged else.");
            }
        }

        // Toggling the birthday account refreshes the card with the new state.
        if ("com.android.huawei.birthday".equals(row.getAccountType())) {
            CardUtils.refreshCard(mContext, isChecked);
        }
    }

    /**
     * Applies the same name and type test as isSelected, and also requires both the name and the
     * type to be non-null.
     */
    private boolean isWelinkAccount(CalendarRow row) {
        if (row == null) {
            return false;
        }
        String accountName = row.getAccountName();
        String accountType = row.getAccountType();
        boolean isWelinkAccount = false;
        if (accountType != null && accountName != null &&
                (accountName.endsWith(HW_COM_END) && accountType.equals(LOCAL)
                        || accountName.endsWith(COM_ANYMAIL_END))) {
            isWelinkAccount = true;
        }
        return isWelinkAccount;
    }

    /**
     * Only CompoundButtons with a valid position tag are handled. The row's registered switch is
     * passed on rather than the clicked view.
     */
    @Override
    public void onClick(View view) {
        if (mAllRowInfos == null || mAllRowInfos.isEmpty()) {
            return;
        }
        if (!(view instanceof CompoundButton)) {
            return;
        }
        int position = -1;
        if (view.getTag() instanceof Integer) {
            position = (int) view.getTag();
        }
        if (position >= mAllRowInfos.size() || position < 0) {
            return;
        }
        responseOnItemClick(position, mAllRowInfos.get(position).getSwitchView());
    }

    /**
     * Title rows write VISIBLE for their whole account and push the state to their children. Child
     * rows update their stored preferences and recompute their title. Notepad toggles also send an
     * event with the new value.
     */
    private void responseOnItemClick(int position, CompoundButton swich) {
        CalendarRow tempRow = getItem(position) instanceof CalendarRow
                ? (CalendarRow) getItem(position) : null;
        if (tempRow == null || mAllRowInfos == null) {
            return;
        }
        addPoint(tempRow, swich);
        String[] emailSplits = null;
        if (tempRow.getType() == TYPE_ACCOUNT_NAME_TITLE) {
            String accountName = tempRow.getAccountName();
            String[] domainSplits = null;
            if (accountName.contains(FORE_EMAIL)) {
                emailSplits = accountName.split(FORE_EMAIL_REGEX);
                domainSplits = emailSplits[1].split(POINT_REGEX);
            }
            int updateToken = mActivity.mService.getNextToken();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Calendars.VISIBLE, tempRow.isSelected ? 1 : 0);
            // The phone title updates every calendar whose account name is "Phone". It also copies
            // the state into the current and Last_ notepad and intelligent preferences, so those
            // rows follow it.
            if ("Phone".equals(tempRow.getAccountName())
                    && tempRow.getAccountType() == null) {
                // local calendar check box status
                mIsOtherSourcesEnable = tempRow.isSelected;
                String whereOne = CalendarContract.Calendars.ACCOUNT_NAME + "=?";
                String[] whereArgsOne = new String[] { tempRow.getAccountName() };
                mActivity.mService
                        .startUpdate(updateToken, null, CalendarContract.Calendars.CONTENT_URI,
                                values, whereOne, whereArgsOne, 0);
                // save intelligent and notepad visibility together with their last values
                Utils.setSharedPreference(mContext, "IntelligentVisiable", tempRow.isSelected);
                Utils.setSharedPreference(mContext, "Last_IntelligentVisiable", tempRow.isSelected);
                Utils.setSharedPreference(mContext, "NotepadVisiable", tempRow.isSelected);
                Utils.setSharedPreference(mContext, "Last_NotepadVisiable", tempRow.isSelected);
            } else if (domainSplits != null) {
                String where = CalendarContract.Calendars.ACCOUNT_NAME + "=?";
                String[] whereArgs = new String[] { accountName };
                mActivity.mService
                        .startUpdate(updateToken, null, CalendarContract.Calendars.CONTENT_URI,
                                values, where, whereArgs, 0);
            }
            // Runs for every title row, whichever provider branch above was taken.
            updateChildItemDisplay(tempRow, emailSplits);
        } else {
            refreshViewByChildItemChange(tempRow);
        }
        // The notepad event is sent after the row's preference has been stored.
        if (tempRow.getType() == TYPE_NOTEPAD) {
            putNotepadVisible();
        }
    }

    /**
     * Sends the stored notepad visibility, which defaults to true, as an event through
     * FaController.
     */
    private void putNotepadVisible() {
        boolean isNotepadVisible = Utils.getSharedPreference(mContext, "NotepadVisiable", true);
        Log.info(TAG, "putNotepadVisible isNotepadVisible: " + isNotepadVisible);
        Intent intent = new Intent();
        intent.putExtra("isNotepad", isNotepadVisible);
        FaController faController = new FaController(mActivity.getApplicationContext());
        faController.triggerFaEvent(GET_NOTEPAD_SWITCH, intent, "FROM_NOTEPAD_CHANGE");
    }

    /**
     * Copies the title's state to one row when that row belongs to the title. Rows without a bound
     * switch are skipped.
     */
    private void updateChildRowStatus(CalendarRow tempRow, CalendarRow fatherRow,
            String[] emailSplit) {
        if (tempRow == null || tempRow.getAccountName() == null || tempRow.getSwitchView() == null) {
            return;
        }
        String tempRowAccountName = tempRow.getAccountName();
        // When either name lacks "@", names must be equal. A null-typed title matches any row
        // type, so the notepad and intelligent rows, renamed "Phone", follow the phone title.
        if (!tempRowAccountName.contains(FORE_EMAIL)
                || !fatherRow.getAccountName().contains(FORE_EMAIL)) {
            // A row matches the title when the account names are equal and the title has no type
            // or the types are equal, with types compared null-safely.
            if (fatherRow.getAccountName().equals(tempRow.getAccountName())
                    && (fatherRow.getAccountType() == null
                    || TextUtils.equals(fatherRow.getAccountType(), tempRow.getAccountType()))) {
                setOtherSourceEnable(tempRow);
                tempRow.setSelected(fatherRow.isSelected);
                tempRow.getSwitchView().setChecked(fatherRow.isSelected);
            }
        } else {
            String[] split = tempRowAccountName.split(FORE_EMAIL_REGEX);
            if (split.length <= 1) {
                return;
            }
            if (split[1] != null && emailSplit != null && split[1].equals(emailSplit[1])) {
                tempRow.setSelected(fatherRow.isSelected);
                tempRow.getSwitchView().setChecked(fatherRow.isSelected);
            }
        }
    }

    /**
     * Only the notepad and intelligent switches are enabled or disabled, following the phone
     * calendar's state.
     */
    private void setOtherSourceEnable(CalendarRow tempRow) {
        if (tempRow == null) {
            return;
        }
        if (tempRow.getType() == TYPE_NOTEPAD || tempRow.getType() == TYPE_INTELLIGENT) {
            tempRow.getSwitchView().setEnabled(mIsOtherSourcesEnable);
        }
    }

    /**
     * Walks every row up to getCount and lets updateChildRowStatus decide which rows belong to the
     * title.
     */
    private void updateChildItemDisplay(CalendarRow varRow, String[] emailSplit) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            Object item = getItem(i);
            if (item instanceof CalendarRow) {
                updateChildRowStatus((CalendarRow) item, varRow, emailSplit);
            }
        }
    }

    /**
     * The phone calendar is recognized by the localized my_calendar display name together with the
     * phone account type. Its state then gates the other-source rows.
     */
    private void refreshViewByChildItemChange(CalendarRow tempRow) {
        if (tempRow == null) {
            return;
        }
        // Both checks are needed, since display names alone can repeat across account types.
        if (TextUtils.equals(mRes.getString(R.string.my_calendar), tempRow.getDisplayName())
                && TextUtils.equals(tempRow.getAccountType(), "com.android.huawei.phone")) {
            mIsOtherSourcesEnable = tempRow.isSelected;
        }
        // For the notepad and intelligent rows, the Last_ keys are written alongside the current
        // ones so the choice survives the phone calendar being turned off.
        if (tempRow.getType() == TYPE_NOTEPAD) {
            Utils.setSharedPreference(mContext, "NotepadVisiable", tempRow.isSelected);
            Utils.setSharedPreference(mContext, "Last_NotepadVisiable", tempRow.isSelected);
        } else if (tempRow.getType() == TYPE_INTELLIGENT) {
            Utils.setSharedPreference(mContext, "IntelligentVisiable", tempRow.isSelected);
            Utils.setSharedPreference(mContext, "Last_IntelligentVisiable", tempRow.isSelected);
        } else {

            Log.info(TAG, "refreshViewByChildItemChange, row type is unknown.");
        }
        handlItemsRelationship(tempRow);
    }

    private void handlItemsRelationship(CalendarRow tempRow) {
        String[] siblingAccountSplit;
        String[] emailSplit = null;
        // refresh all item relation
        String accountName = tempRow.getAccountName();
        if (accountName.contains(FORE_EMAIL)) {
            siblingAccountSplit = accountName.split(FORE_EMAIL_REGEX);
            emailSplit = siblingAccountSplit[1].split(POINT_REGEX);
        }
        int allItemSize = getCount();
        int unSelectedItem = 0;
        CalendarRow titleRow = null;
        for (int i = 0; i < allItemSize; i++) {
            if (!(getItem(i) instanceof CalendarRow)) {
                Log.debug(TAG, "refreshViewByChildItemChange, row type is unknown.");
                continue;
            }

            CalendarRow siblingRow = (CalendarRow) getItem(i);
            String siblingAccountName = siblingRow.getAccountName();

            // Every row passes through here, so the notepad and intelligent rows resync with
            // mIsOtherSourcesEnable after any child change.
            handleDisplayFromOtherSources(siblingRow);
            String[] fatherAccountSplit = null;
            // Rows with a null account name, such as action rows, take part in neither grouping
            // test.
            if (siblingAccountName != null && siblingAccountName.contains(FORE_EMAIL)) {
                fatherAccountSplit = siblingAccountName.split(FORE_EMAIL_REGEX);
                fatherAccountSplit = fatherAccountSplit[1].split(POINT_REGEX);
            }
            CompoundButton switchView = siblingRow.getSwitchView();
            boolean isAbstractAccount = emailSplit != null && accountName.contains(FORE_EMAIL);
            if (isAbstractAccount && fatherAccountSplit != null
                    && emailSplit[0].equals(fatherAccountSplit[0])) {
                if (siblingRow.getType() == TYPE_ACCOUNT_NAME_TITLE) {
                    titleRow = siblingRow;
                }
                // Only bound, unchecked child switches count. Rows that have never been bound are
                // treated as checked.
                if (siblingRow.getType() != TYPE_ACCOUNT_NAME_TITLE && switchView != null
                        && !switchView.isChecked()) {
                    unSelectedItem++;
                }
            }

            // This branch is reached only when the changed row's name has no "@".
            if (!isAbstractAccount
                    && tempRow.getAccountName().equals(siblingRow.getAccountName())) {
                if (siblingRow.getType() == TYPE_ACCOUNT_NAME_TITLE) {
                    titleRow = siblingRow;
                }
                if (siblingRow.getType() != TYPE_ACCOUNT_NAME_TITLE && switchView != null
                        && !switchView.isChecked()) {
                    unSelectedItem++;
                }
            }
        }
        refreshTitleRow(titleRow, unSelectedItem);
    }

    /**
     * Drives the notepad and intelligent rows from the phone calendar. While it is off, the
     * current key is forced false and the Last_ key is kept. When it is back on, the current key
     * is restored from the Last_ key, which defaults to true.
     */
    private void handleDisplayFromOtherSources(CalendarRow tempRow) {
        if (tempRow == null) {
            Log.error(TAG, "handleDisplayFromOtherSources tempRow is null!");
            return;
        }
        if (tempRow.getType() == TYPE_NOTEPAD) {
            if (!mIsOtherSourcesEnable) {
                Utils.setSharedPreference(mContext, "NotepadVisiable", mIsOtherSourcesEnable);
                tempRow.isSelected = mIsOtherSourcesEnable;
            } else {
                Utils.setSharedPreference(mContext, "NotepadVisiable", Utils.
                        getSharedPreference(mContext, "Last_NotepadVisiable", true));
                tempRow.isSelected = Utils
                        .getSharedPreference(mContext, "Last_NotepadVisiable", true);
            }
            if (tempRow.getSwitchView() != null) {
                tempRow.getSwitchView().setEnabled(mIsOtherSourcesEnable);
                tempRow.getSwitchView().setChecked(tempRow.isSelected);
            }
        } else if (tempRow.getType() == TYPE_INTELLIGENT) {
            if (!mIsOtherSourcesEnable) {
                Utils.setSharedPreference(mContext, "IntelligentVisiable",
                        mIsOtherSourcesEnable);
                tempRow.isSelected = mIsOtherSourcesEnable;
            } else {
                Utils.setSharedPreference(mContext, "IntelligentVisiable",
                        Utils.getSharedPreference(mContext, "Last_IntelligentVisiable", true));
                tempRow.isSelected =
                        Utils.getSharedPreference(mContext, "Last_IntelligentVisiable", true);
            }
            if (tempRow.getSwitchView() != null) {
                tempRow.getSwitchView().setEnabled(mIsOtherSourcesEnable);
                tempRow.getSwitchView().setChecked(tempRow.isSelected);
            }
        } else {
            Log.info(TAG, "handleDisplayFromOtherSources else.");
        }
    }

    /**
     * The title is checked only when no unchecked child was counted. Nothing happens when no title
     * was found.
     */
    private void refreshTitleRow(CalendarRow titleRow, int unSelectedItem) {
        if (titleRow != null) {
            boolean isTitleRowChecked = unSelectedItem == 0;
            if (titleRow.getSwitchView() != null) {
                titleRow.getSwitchView().setChecked(isTitleRowChecked);
            }
            titleRow.setSelected(isTitleRowChecked);
        }
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Calendar rows return their provider ids from getItemId, while every row the adapter creates
     * itself returns -1.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Holds the title, switch and divider views of the notepad, intelligent, birthday and
     * subscription rows.
     */
    private static class ItemViewHolder {
        private TextView mDisplayTitle;

        private View mLine;

        private HwSwitch mItemViewSwitch;

        ItemViewHolder(View view) {
            mDisplayTitle = (TextView) view.findViewById(R.id.other_name);
            mItemViewSwitch = (HwSwitch) view.findViewById(R.id.switch_view);
            mLine = view.findViewById(R.id.list_division);
        }
    }

    /**
     * Holds the title text view used by group title rows.
     */
    private static class AccountTitleViewHolder {
        private final View mAccountLayout;

        private TextView mAccountTitle;

        AccountTitleViewHolder(View view) {
            mAccountTitle = (TextView) view.findViewById(R.id.account_name);
            mAccountLayout = view.findViewById(R.id.account_layout);
        }
    }

    /**
     * Holds every view of a calendar row, covering both the plain-switch and the custom-account
     * bullet modes.
     */
    private static class AccountViewHolder {
        private HwSwitch mAccountSwitch;

        private TextView mDisplayTitle;

        private View mDivision;

        private View mChangeColorContain;

        private CardView mChangeColor;

        private ColorChipView mColorChipView;

        private View mBackgroundContain;

        private View mIconArrow;

        private BulletCheckBox mBulletBox;

        private View mContentView;

        AccountViewHolder(View view) {
            mAccountSwitch = (HwSwitch) view.findViewById(R.id.switch_view);
            mDisplayTitle = (TextView) view.findViewById(R.id.account_name);
            mColorChipView = (ColorChipView) view.findViewById(R.id.change_color_nova);
            mChangeColor = (CardView) view.findViewById(R.id.change_color);
            mChangeColorContain = view.findViewById(R.id.change_color_contain);
            mDivision = view.findViewById(R.id.list_division);
            // backgroud contain
            mBackgroundContain = view.findViewById(R.id.background_contain);
            mIconArrow = view.findViewById(R.id.icon_arrow);
            mBulletBox = (BulletCheckBox) view.findViewById(R.id.checkbox_account);
            mContentView = view;
        }

        /**
         * Sets the whole row's content description to the display name, for accessibility
         * services.
         */
        public void setViewContentDescription(String contentDescription) {
            mContentView.setContentDescription(contentDescription);
        }
    }

    /**
     * Holds the clickable container of the add-account and login rows.
     */
    private static class AddAccountViewHolder {
        private View mContainer;

        AddAccountViewHolder(View view) {
            mContainer = view.findViewById(R.id.container);
        }
    }

    /**
     * Consumes a click without any action. It is set on row bodies that must not react to taps.
     */
    private static class NullClickListener implements View.OnClickListener {
        NullClickListener() {

        }

        @Override
        public void onClick(View view) {
            // Dummy
        }
    }

    /**
     * Model for one list row, covering calendar, group title, other-source and action rows. It
     * also keeps the switch view last bound to it, so handlers can change the screen without a
     * rebind.
     */
    public static class CalendarRow {
        /**
         * Card position marks set by cardViewMarkLocation. The default 0 matches none of them,
         * which is how title rows are drawn.
         */
        public static final int ACCOUNT_HEAD_ITEM = 10;
        public static final int ACCOUNT_CENTRE_ITEM = 11;
        public static final int ACCOUNT_BOTTOM_ITEM = 12;
        public static final int ACCOUNT_FULL_ITEM = 13;
        /**
         * Provider calendar _ID for calendar rows, and -1 for rows the adapter builds itself.
         */
        private long id;
        /**
         * One of the adapter's TYPE_ codes; it selects both the layout and the click handling.
         */
        private int type;
        private String displayName;
        private int color;
        /**
         * Current checked state. The click handlers change it directly before any provider write
         * finishes.
         */
        private boolean isSelected;
        /**
         * Set to false when the switch changes; refreshChineseRecessRow sets it back to true.
         */
        private boolean isEnabled;
        private boolean isDividerLineVisible;
        private String accountName;
        private String accountType;
        private String ownerAccount;
        /**
         * Posted by onCheckedChanged on a change. Both callbacks report the row's position to the
         * activity, and rows that never had them set keep them null.
         */
        private Runnable checkOnCallback;
        private Runnable checkOffCallback;
        /**
         * Taken from the optional "canReminder" column; it defaults to ACCOUNT_VISIBLE_STATUS (1).
         */
        private int reminderStatus = ACCOUNT_VISIBLE_STATUS;
        /**
         * The control last bound to this row: an HwSwitch or a BulletCheckBox. It is null until
         * the row has been shown.
         */
        private CompoundButton switchView;
        private int cardViewType;

        /**
         * The id, type, display name and card mark are set separately after construction.
         */
        public CalendarRow(int color, boolean isSelected, boolean isEnabled, String accountType,
                            String accountName) {
            this.color = color;
            this.isSelected = isSelected;
            this.isEnabled = isEnabled;
            this.accountType = accountType;
            this.accountName = accountName;
        }

        public boolean isDividerLineVisible() {
            return isDividerLineVisible;
        }

        public void setDividerLineVisible(boolean isDividerLineVisible) {
            this.isDividerLineVisible = isDividerLineVisible;
        }

        public CompoundButton getSwitchView() {
            return switchView;
        }

        public void setSwitchView(CompoundButton switchView) {
            this.switchView = switchView;
        }

        public void setOwnerAccount(String ownerAccount) {
            this.ownerAccount = ownerAccount;
        }

        public String getOwnerAccount() {
            return ownerAccount;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setCardViewType(int type) {
            this.cardViewType = type;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getAccountType() {
            return accountType;
        }

        public void setAccountType(String accountType) {
            this.accountType = accountType;
        }

        public String getAccountName() {
            return accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        public boolean isEnabled() {
            return isEnabled;
        }

        public void setEnabled(boolean isEnabled) {
            this.isEnabled = isEnabled;
        }

        public Runnable getCheckOnCallback() {
            return checkOnCallback;
        }

        public void setCheckOnCallback(Runnable checkOnCallback) {
            this.checkOnCallback = checkOnCallback;
        }

        public Runnable getCheckOffCallback() {
            return checkOffCallback;
        }

        public void setCheckOffCallback(Runnable checkOffCallback) {
            this.checkOffCallback = checkOffCallback;
        }

        public int getReminderStatus() {
            return reminderStatus;
        }

        public void setReminderStatus(int status) {
            reminderStatus = status;
        }
    }
}
