/*
 * Turns intents launched from an FA into intents that the calendar's own screens understand.
 * dealFaClickIntent takes the passed intent, or the current one if none is passed, and only goes
 * on if the target component is one of four known activities. parseFaIntent then resolves an
 * action string, chooses one builder for that action and fills a base intent from the JSON in the
 * "params" extra. It installs the result with setIntent, so subclasses read it back through
 * getIntent. Birthday events either open the contact page or start a contact permission request,
 * and the answer to a custom permission dialog arrives through a handler that finishes the
 * activity.
 */
package com.huawei.calendar.fa.targetpage;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import com.android.calendar.GeneralPreferences;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.editaccount.EditAccountActivity;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.CustomPermissionDialog;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.PermissionUtils;
import com.huawei.calendar.CalendarActivity;
import com.huawei.calendar.fa.CardUtils;
import com.huawei.calendar.fa.DateInfo;
import com.huawei.calendar.fa.EditCardActivity;
import com.huawei.calendar.fa.FaJumpUtils;
import com.huawei.calendar.fa.provider.EventProvider;
import com.huawei.calendar.utils.IntentUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * dealFaClickIntent sets fa intent and common method.
 *
 */
public abstract class BaseFaTargetActivity extends CalendarActivity {
    private static final String TAG = "BaseFaTargetActivity";

    /**
     * Column index of Events.SYNC_DATA2 in PROJECTIONS, which jumpToContact parses as a contact
     * id.
     */
    private static final int PROJECTION_CONTACT_ID = 0;

    private static final String ID = "id";

    /**
     * dealFaClickIntent only acts on these four component class names and ignores intents aimed at
     * any other class.
     */
    private static final String TARGET_ALL_IN_ONE_ACTIVITY = "com.android.calendar.AllInOneActivity";

    private static final String TARGET_EDIT_EVENT_ACTIVITY =
            "com.huawei.calendar.fa.targetpage.FaEditEventActivity";

    private static final String TARGET_EDIT_ACCOUNT_ACTIVITY =
            "com.android.calendar.editaccount.EditAccountActivity";

    private static final String TARGET_EVENT_INFO_ACTIVITY =
            "com.huawei.calendar.fa.targetpage.FaEventInfoActivity";

    /**
     * Action strings resolved in parseFaIntent; rebuildFaIntent maps each one to a builder, and
     * the two main-activity actions share a builder.
     */
    private static final String ACTION_EVENT_INFO = "jump_agenda_event_info";

    private static final String ACTION_CLICK_AGENDA = "click_agenda_event";

    private static final String ACTION_ADD_AGENDA = "add_event";

    private static final String ACTION_DAY_CLICK_AGENDA = "click_month_view_event";

    private static final String ACTION_OPEN_MAIN_ACTIVITY = "jump_agenda_event";

    private static final String ACTION_OPEN_MAIN_MORE_ACTIVITY = "jump_agenda_more_event";

    /**
     * Extra key that carries the view name; buildCalendarMainMoreTargetIntent copies the JSON
     * "fragment" into it only when VIEW_TYPE_LIST contains that value.
     */
    private static final String VIEW_TYPE = "VIEW";

    private static final String[] PROJECTIONS = new String[] {
            Events.SYNC_DATA2
    };

    private static final String SELECTION = Events._ID + "=?";

    private static final String EVENT_UUID_SELECTION = "event_uuid=?";

    /**
     * Filled once in the static block with "MONTH" and "AGENDA".
     */
    private static final List<String> VIEW_TYPE_LIST = new ArrayList<>();

    /**
     * Fragment tag used to remove a contact permission dialog that is still showing before a new
     * intent for the event-info target is parsed.
     */
    private static final String SETTINGS_CONTACT_PERMISSION_DIALOG_TAG =
            "settings_contact_permission_dialog_tag";

    /**
     * Reset to "" on every dealFaClickIntent call, so an intent with no component falls to the
     * default case and is ignored.
     */
    private String mClassName = "";

    /**
     * Receives the button results of the custom contact permission dialog; set to null in
     * onDestroy.
     */
    private Handler mButtonHandler;

    static {
        VIEW_TYPE_LIST.add("MONTH");
        VIEW_TYPE_LIST.add("AGENDA");
    }

    public BaseFaTargetActivity() {
        // Created in the constructor so the handler already exists before
        // judgingContactPermissions can pass it to a dialog.
        mButtonHandler = new ContactDialogButtonHandler(this);
    }

    /**
     * deal the intent from fa
     *
     * @param intent intent
     */
    @Override
    protected void dealFaClickIntent(Intent intent) {
        Intent nowIntent = getIntent();
        if (intent == null) {
            intent = nowIntent;
        }

        if (intent == null) {
            return;
        }
        mClassName = "";
        if (intent.getComponent() != null) {
            mClassName = intent.getComponent().getClassName();
        }
        Log.info(TAG, TAG + " className:" + mClassName);
        switch (mClassName) {
            case TARGET_ALL_IN_ONE_ACTIVITY:
                // fall-through
            case TARGET_EDIT_EVENT_ACTIVITY:
                // fall-through
            case TARGET_EDIT_ACCOUNT_ACTIVITY:
                // fall-through
            case TARGET_EVENT_INFO_ACTIVITY:
                // Only the event-info target drops the old dialog. The handler check skips this
                // once onDestroy has cleared the handler.
                if (TARGET_EVENT_INFO_ACTIVITY.equals(mClassName) && mButtonHandler != null) {
                    PermissionUtils.removeDialog(
                            SETTINGS_CONTACT_PERMISSION_DIALOG_TAG, getFragmentManager());
                }
                parseFaIntent(intent, mClassName);
                break;
            default:
                break;
        }
    }

    /**
     * 解析获取到的intent，并将其重新构造，触发相关的逻辑
     *
     * @param intent intent
     * @param className 触发逻辑的fa页面
     */
    protected void parseFaIntent(Intent intent, String className) {
        Log.info(TAG, "parseFaIntent className：" + className);
        // The action comes from FaJumpUtils first and from the intent's own action second. If both
        // are empty, parsing stops and the intent stays as it is.
        String faIntentAction = FaJumpUtils.parseFaAction(intent);
        if (TextUtils.isEmpty(faIntentAction)) {
            Log.warning(TAG, "parseFaIntent. fa getIntent is null or get empty params.");
            if (TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            faIntentAction = intent.getAction();
        }
        Intent finalIntent = rebuildFaIntent(intent, faIntentAction);
        // The builders return their input when it is null, so a null here means the base intent
        // could not be built.
        if (finalIntent == null) {
            Log.warning(TAG, "parseFaIntent. get null finalIntent.");
            handleInvalidIntent(className);
            return;
        }

        // Replaces the activity intent so that later getIntent calls in subclasses see the rebuilt
        // extras.
        setIntent(finalIntent);
        Log.info(TAG, "parseFaIntent finalIntent is not null");
        // 触发跳寻人主页逻辑
        boolean isContact = IntentUtils.getBooleanExtra(finalIntent, "is_birthday", false);
        if (isContact) {
            // 跳寻人主页
            long eventId = IntentUtils.getLongExtra(finalIntent, "event_id", 0);
            jumpToContact(eventId);
            // After the contact page is opened, targets other than the main activity and the
            // account editor finish, because they have nothing left to show.
            handleInvalidIntent(className);
        }
    }

    /**
     * The main activity and the account editor stay open on a bad or consumed intent. Every other
     * target finishes.
     */
    private void handleInvalidIntent(String className) {
        if (!TARGET_ALL_IN_ONE_ACTIVITY.equals(className)
                && !TARGET_EDIT_ACCOUNT_ACTIVITY.equals(className)) {
            finish();
        }
    }

    private Intent rebuildFaIntent(Intent intent, String faIntentAction) {
        Log.info(TAG, TAG + " rebuildFaIntent action:" + faIntentAction);
        // An unknown action returns the intent unchanged, so the subclass handles it as a normal
        // launch.
        switch (faIntentAction) {
            case ACTION_CLICK_AGENDA:
                return rebuildFaIntent(intent, this::buildAgendaClickIntent);
            case ACTION_ADD_AGENDA:
                // fh fa点击加号新建日程
                return rebuildFaIntent(intent, this::buildAddEventIntent);
            case ACTION_OPEN_MAIN_ACTIVITY:
                // fall-through
            case ACTION_OPEN_MAIN_MORE_ACTIVITY:
                return rebuildFaIntent(intent, this::buildCalendarMainMoreTargetIntent);
            case ACTION_DAY_CLICK_AGENDA:
                return rebuildFaIntent(intent, this::buildSelectedDayIntent);
            case ACTION_EVENT_INFO:
                // 重要日卡片
                return rebuildFaIntent(intent, this::buildEventInfoIntent);
            default:
                return intent;
        }
    }

    /**
     * Reads the JSON string in the "params" extra. An empty string, malformed JSON, or a
     * JSONException from a builder (for example a missing key) all return the original intent, and
     * any partly filled base intent is discarded.
     */
    private Intent rebuildFaIntent(Intent intent, FaJumpUtils.IBuildTargetIntent buildTargetIntent) {
        String jsonString = IntentUtils.getStringExtra(intent, "params");
        if (TextUtils.isEmpty(jsonString)) {
            Log.warning(TAG, "rebuildFaIntent get empty params.");
            return intent;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            return buildTargetIntent.buildTarget(
                    FaJumpUtils.buildBaseIntent(intent, BaseFaTargetActivity.this), jsonObject);
        } catch (JSONException e) {
            Log.error(TAG, "rebuildFaIntent get JSONException.");
        }
        return intent;
    }

    /**
     * Has three outcomes. A birthday without READ_CONTACTS requests the permission and marks
     * "is_fa_birthday". A birthday with the permission marks "is_birthday" and the event id, so
     * parseFaIntent opens the contact page. Any other event becomes a VIEW intent. A missing "id"
     * or "birthDay" key throws, which returns the original intent.
     */
    private Intent buildAgendaClickIntent(Intent intent, JSONObject jsonObject)
            throws JSONException {
        if (intent == null || jsonObject == null || jsonObject.getLong(ID) <= 0) {
            Log.warning(TAG, "buildAgendaClickIntent get invalid event id.");
            return intent;
        }
        long eventId = jsonObject.getLong(ID);
        boolean isContact = jsonObject.getBoolean("birthDay");
        Log.info(TAG, "buildAgendaClickIntent isBirthday:" + isContact);
        if (isContact
                && !CompatUtils.hasPermission(
                        BaseFaTargetActivity.this, Manifest.permission.READ_CONTACTS)) {
            judgingContactPermissions();
            intent.putExtra("is_fa_birthday", true);
            return intent;
        }
        // 寻人逻辑
        if (isContact) {
            intent.putExtra("is_birthday", true);
            intent.putExtra("event_id", eventId);
            return intent;
        }
        intent.setAction(Intent.ACTION_VIEW);

        // The keys "beginTime", "endTime", "allDayDuration" and "contactId" are all required; if
        // any one is missing the whole rebuild falls back to the original intent.
        long beginTime = jsonObject.getLong("beginTime");
        long endTime = jsonObject.getLong("endTime");
        boolean allDay = jsonObject.getBoolean("allDayDuration");
        intent.putExtra("beginTime", beginTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("allDay", allDay);
        // FaEventInfoActivity.onNewIntent checks "widget_launch_2*3_event" on VIEW intents to
        // decide whether to call doWigetEventInfo.
        intent.putExtra("com.android.calendar.widget", true);
        intent.putExtra("widget_launch_2*3_event", true);
        intent.putExtra("widget_view_event", true);
        intent.putExtra("contactid", jsonObject.getLong("contactId"));
        intent.putExtra(
                "widget_item_birthday", jsonObject.getBoolean("birthDay"));

        // Appends the id as a path segment, so id 42 gives Events.CONTENT_URI followed by "/42".
        Uri uri = Uri.parse(Events.CONTENT_URI + "/" + eventId);
        if (uri != null) {
            intent.setData(uri);
        }
        return intent;
    }

    /**
     * Returns true on every path, and parseFaIntent ignores the result. Without READ_CALENDAR it
     * does nothing. Otherwise it reads SYNC_DATA2 of the event row and opens that contact. No row
     * means no jump, and a null or non-numeric value throws NumberFormatException, which is caught
     * and logged.
     */
    private boolean jumpToContact(long eventId) {
        if (checkSelfPermission(Manifest.permission.READ_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            Log.warning(TAG, "jumpToContact have no permission");
            return true;
        }
        Log.info(TAG, "jumpToContact eventId:" + eventId);
        try (Cursor cursor =
                getContentResolver()
                        .query(
                                Events.CONTENT_URI,
                                PROJECTIONS,
                                SELECTION,
                                new String[] {Long.toString(eventId)},
                                null)) {
            if (cursor != null && cursor.moveToFirst()) {
                long contactId = Long.parseLong(cursor.getString(PROJECTION_CONTACT_ID));
                Log.info(TAG, "jumpToContact go");
                Utils.gotoContactsDetail(BaseFaTargetActivity.this, contactId);
            }
        } catch (SQLException e) {
            Log.error(TAG, "jumpToContact occur SQLException");
        } catch (NumberFormatException e1) {
            Log.error(TAG, "jumpToContact occur NumberFormatException");
        }
        return true;
    }

    /**
     * Uses the system request with request code 5, which FaEventInfoActivity handles, when the
     * rationale check is true or the preference flag is not yet set; it then sets the flag. When
     * the flag is set and the rationale check is false, it shows the custom dialog, whose buttons
     * are reported to mButtonHandler.
     */
    private void judgingContactPermissions() {
        String[] permissionArray = new String[] {Manifest.permission.READ_CONTACTS};
        boolean show =
                Utils.getSharedPreference(
                        BaseFaTargetActivity.this, "isShowContactPermisionDefinedDialog", false);
        boolean shouldShowButton =
                CompatUtils.localShouldShowRequestPermissionRationale(
                        BaseFaTargetActivity.this, permissionArray[0]);
        if (shouldShowButton || !show) {
            Log.info(TAG, "judgingContactPermissions 11");
            CompatUtils.getPermissionsBySystem(
                    BaseFaTargetActivity.this, permissionArray, 5);
            Utils.setSharedPreference(
                    BaseFaTargetActivity.this, "isShowContactPermisionDefinedDialog", true);
        } else {
            Log.info(TAG, "judgingContactPermissions 00");
            PermissionUtils.showContactPermissionDialog(getFragmentManager(), mButtonHandler);
        }
    }

    /**
     * Holds the activity only through a WeakReference, so a message still queued after the
     * activity is gone is dropped instead of keeping the activity alive.
     */
    private static class ContactDialogButtonHandler extends Handler {
        private WeakReference<BaseFaTargetActivity> mWeakReference;

        ContactDialogButtonHandler(BaseFaTargetActivity baseFaTargetActivity) {
            mWeakReference = new WeakReference<>(baseFaTargetActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.info(TAG, "ContactDialogButtonHandler.mWeakReference：" + mWeakReference);
            if (mWeakReference == null || mWeakReference.get() == null) {
                Log.info(TAG, "ContactDialogButtonHandler.baseFaTargetActivity is null");
                return;
            }
            BaseFaTargetActivity baseFaTargetActivity = mWeakReference.get();
            Log.info(TAG, "ContactDialogButtonHandler.baseFaTargetActivity：" + baseFaTargetActivity);
            // The positive button, the negative button and a cancel all end the same way: the
            // activity finishes.
            if (msg.what == CustomPermissionDialog.FLAG_POSITIVE_BUTTON
                    || msg.what == CustomPermissionDialog.FLAG_NEGATIVE_BUTTON
                    || msg.what == CustomPermissionDialog.FLAG_DIALOG_CANCEL) {
                Log.info(TAG, " ContactDialogButtonHandler click positive button.");
                baseFaTargetActivity.finish();
            } else {
                Log.warning(TAG, " ContactDialogButtonHandler unknown msg type.");
            }
        }
    }

    /**
     * Reads "formId" from the JSON and loads the DateInfo string stored under that id in
     * "importantCardDateInfo". If that string does not give a DateInfo, the original intent is
     * returned. Birthday cases are settled in getIntentWithBirthday; other dates become a VIEW
     * intent on the event URI.
     */
    private Intent buildEventInfoIntent(Intent intent, JSONObject jsonObject) throws JSONException {
        if (intent == null || jsonObject == null) {
            Log.warning(TAG, "buildEventInfoIntent get invalid event id.");
            return intent;
        }
        int formId = jsonObject.getInt("formId");
        SharedPreferences preferences =
                getSharedPreferences("importantCardDateInfo", Context.MODE_PRIVATE);
        String mInfoString = preferences.getString(String.valueOf(formId), "");
        DateInfo info = CardUtils.getDateInfoFromString(mInfoString);
        if (info == null) {
            Log.error(TAG, "info is null, formId is: " + formId + ", dateInfoStr is: " + mInfoString);
            return intent;
        }
        // Runs before the id is used, so the URI and the "event_id" extra carry the id that
        // currently matches the stored UUID.
        updateEventId(formId, preferences, info);
        intent.setAction(Intent.ACTION_VIEW);

        // A present value means a birthday branch already chose the result, so the extras below
        // are not added.
        Optional<Intent> optionalIntent = getIntentWithBirthday(intent, formId, info);
        if (optionalIntent.isPresent()) {
            return optionalIntent.get();
        }
        intent.putExtra("is_to_important", true);
        intent.putExtra("com.android.calendar.widget", true);
        intent.putExtra("widget_view_event", true);
        // Holidays are forced to id 0, which sends them into the holiday-name branch below.
        if (info.isHoliday()) {
            info.setEventId(0L);
        }
        intent.setData(ContentUris.withAppendedId(Events.CONTENT_URI, info.getEventId()));
        // With id 0 the screen gets the date name and the Julian day of the event time; any other
        // id gets a title from CardUtils.
        if (info.getEventId() == 0) {
            intent.putExtra("key_holiday_name", info.getDateName());
            CustTime time = new CustTime();
            time.setTimeInMillis(info.getEventTime());
            intent.putExtra("key_holiday_time", time.getJulianDay());
        } else {
            intent.putExtra("importantEventTitle", CardUtils.getImportantEventTitle(info));
        }
        return intent;
    }

    /**
     * Looks up the current _ID for the event UUID. A result of -1 keeps the stored id. A different
     * id is written into info and saved back under the same formId with apply, which writes
     * asynchronously.
     */
    private void updateEventId(int formId, SharedPreferences preferences, DateInfo info) {
        long eventId = info.getEventId();
        long eventIdRefresh =
                EventProvider.getLongByEventUuId(
                        Utils.getAppContext(), info.getEventUuid(), Events._ID);
        if (eventIdRefresh != -1 && eventId != eventIdRefresh) {
            info.setEventId(eventIdRefresh);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(String.valueOf(formId), info.dataInfoString());
            editor.apply();
        }
    }

    /**
     * The checks run in order: birthday account not shown, then missing contact permission, then a
     * changed contact, then a plain birthday. The first and third branches start their own
     * activity and finish this one, while still returning the intent. A date that is not a
     * birthday gives an empty result.
     */
    private Optional<Intent> getIntentWithBirthday(Intent intent, int formId, DateInfo info) {
        SharedPreferences prefs =
                GeneralPreferences.getSharedPreferences(getApplicationContext());
        // -1 is used when no birthday account id has been stored.
        long mAccountId = prefs.getLong("preferences_birthday_account_id", -1);
        if (info.isBirthday() && !CardUtils.isShowAccount(getApplicationContext(), mAccountId)) {
            intent.setClass(this, EditAccountActivity.class);
            intent.putExtra("ohos.extra.param.key.form_identity", formId);
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            Utils.safeStartActivity(this, intent, TAG);
            HwUtils.safeFinishActivity(this, TAG);
            return Optional.of(intent);
        } else if (info.isBirthday()
                && !CompatUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            judgingContactPermissions();
            intent.putExtra("is_fa_birthday", true);
            return Optional.of(intent);
        } else if (info.isBirthday() && info.isContactChanged()) {
            // The form id is stored on info first, because the extra below reads it back from
            // info.
            info.setFormId(formId);

            intent.setClass(this, EditCardActivity.class);
            intent.putExtra("ohos.extra.param.key.form_identity", info.getFormId());
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            Utils.safeStartActivity(this, intent, TAG);
            HwUtils.safeFinishActivity(this, TAG);
            return Optional.of(intent);
        } else if (info.isBirthday()) {
            intent.putExtra("is_birthday", true);
            intent.putExtra("event_id", info.getEventId());
            return Optional.of(intent);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Requires the string key "accountId"; if it is missing, the JSONException returns the
     * original intent.
     */
    private Intent buildAddEventIntent(Intent intent, JSONObject jsonObject) throws JSONException {
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("accountId", jsonObject.getString("accountId"));
        intent.putExtra("com.android.calendar.widget", true);
        intent.putExtra("widget_view_event", true);
        intent.putExtra("isForCalendar", true);
        return intent;
    }

    private Intent buildSelectedDayIntent(Intent intent, JSONObject jsonObject)
            throws JSONException {
        intent.setAction(Intent.ACTION_VIEW);

        // 外部点击月视图日程
        int year = jsonObject.getInt("year");
        int month = jsonObject.getInt("month");
        int day = jsonObject.getInt("day");
        Log.info(
                TAG,
                "buildSelectedDayIntent: select time : year: "
                        + year
                        + ", month: "
                        + month
                        + ", day: "
                        + day);
        // "year", "month" and "day" from the JSON are placed into a CustTime as they are, with
        // seconds and milliseconds zeroed. normalize(true) then gives the millisecond value sent
        // as "beginTime".
        CustTime time = new CustTime();
        time.setYear(year);
        time.setMonth(month);
        time.setMonthDay(day);
        time.setSecond(0);
        time.setMillsecond(0);
        long startMillis = time.normalize(true);
        // Opens the month view at that day. CLEAR_TOP and EXCLUDE_FROM_RECENTS are added to
        // whatever flags the base intent already has.
        intent.setDataAndType(Calendars.CONTENT_URI, "time/epoch");
        intent.putExtra("beginTime", startMillis);
        intent.putExtra(VIEW_TYPE, "MONTH");
        intent.putExtra("com.android.calendar.widget", true);
        intent.putExtra("widget_view_event", false);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    /**
     * "fragment" and "beginTime" are both required. A fragment outside VIEW_TYPE_LIST, such as
     * "WEEK", leaves the view type unset while still passing the time.
     */
    private Intent buildCalendarMainMoreTargetIntent(Intent intent, JSONObject jsonObject)
            throws JSONException {
        intent.setAction(Intent.ACTION_VIEW);
        String fragmentTarget = jsonObject.getString("fragment");
        // getLong returns a primitive that is boxed before the call, so parseDate never receives
        // null here and the time branch is always taken.
        Optional<CustTime> optional = parseDate(jsonObject.getLong("beginTime"));
        CustTime time = null;
        if (optional.isPresent()) {
            time = optional.get();
        }
        if (time != null) {
            Log.info(TAG, "parse time getMonth:" + time.getMonth());
            intent.putExtra("beginTime", time.normalize(true));
            intent.putExtra("com.android.calendar.widget", true);
            intent.putExtra("widget_view_event", false);
        } else {
            Log.warning(TAG, "parse beginTime error");
        }
        if (isValidViewType(fragmentTarget)) {
            intent.putExtra(VIEW_TYPE, fragmentTarget);
        }
        return intent;
    }

    /**
     * Sets the CustTime from the millisecond value and zeroes seconds and milliseconds, so
     * 12:34:56.789 becomes 12:34:00.000 before normalizing.
     */
    private Optional<CustTime> parseDate(Long longDate) {
        if (longDate == null) {
            return Optional.empty();
        }
        CustTime custTime = new CustTime();
        custTime.set(longDate);
        custTime.setSecond(0);
        custTime.setMillsecond(0);
        return Optional.of(custTime);
    }

    private boolean isValidViewType(String fragmentTarget) {
        return VIEW_TYPE_LIST.contains(fragmentTarget);
    }

    /**
     * Clears queued dialog messages and drops the handler, so a late button result cannot finish
     * an activity that has already been destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mButtonHandler != null) {
            mButtonHandler.removeCallbacksAndMessages(null);
            mButtonHandler = null;
        }
    }
}
