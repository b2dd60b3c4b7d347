/*
 * Receives launches that carry an FA action name and a JSON "params" extra, and redirects each to
 * the matching calendar screen before closing itself. onCreate reads the action through
 * FaJumpUtils, handleAction picks a builder lambda for it, and handleFaAction parses the JSON,
 * hands the builder a base intent, then either starts the built intent or, for birthday events,
 * opens the linked contact. A builder that returns null without finishing leaves the activity open
 * while a contacts permission request or dialog is pending. onRequestPermissionsResult or
 * mButtonHandler then replays the action or closes the activity.
 */
package com.huawei.calendar.fa;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.EventInfoActivity;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.editaccount.EditAccountActivity;
import com.android.calendar.event.EditEventActivity;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.CustomPermissionDialog;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.PermissionUtils;
import com.huawei.calendar.utils.IntentUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calendar FA跳转入口页面
 *
 */
public class SpringBoardActivity extends Activity {
    /**
     * Put on every target intent by buildBaseIntent, so each screen started from here carries this
     * flag set to true.
     */
    public static final String EXTRA_FROM_FA = "extra_from_fa";

    private static final String ACTION_OPEN_MAIN_ACTIVITY = "jump_agenda_event";

    private static final String ACTION_CLICK_AGENDA = "click_agenda_event";

    private static final String ACTION_ADD_AGENDA = "add_event";

    private static final String EXTRA_PARAMS = "params";

    private static final String ACTION_OPEN_MAIN_MORE_ACTIVITY = "jump_agenda_more_event";

    private static final String ACTION_DAY_CLICK_AGENDA = "click_month_view_event";

    /**
     * Extra key for the initial calendar view; its value must be one of the names in
     * VIEW_TYPE_LIST.
     */
    private static final String VIEW_TYPE = "VIEW";

    private static final List<String> VIEW_TYPE_LIST = new ArrayList<String>();

    private static final int INDEX_YEAR = 0;

    private static final int INDEX_MONTH = 1;

    private static final int INDEX_DAY = 2;

    private static final int DATE_SIZE = 3;

    private static final String SELECTION = "_id=?";

    private static final String TAG = "SpringBoardActivity";

    private static final long ONE_DAY = 86400000; // 1 Day

    private static final String ACTION_EVENT_INFO = "jump_agenda_event_info";
    // column holding the contact id of a birthday event
    private static final String[] PROJECTIONS = new String[] { "sync_data2" };

    private static final int PROJECTION_CONTACT_ID = 0;

    private static final String ID = "id";

    static {
        VIEW_TYPE_LIST.add("MONTH");
        VIEW_TYPE_LIST.add("AGENDA");
    }

    /**
     * All three dialog outcomes (positive, negative, cancel) close the activity, because it has
     * nothing to show once the custom contacts permission dialog is dismissed.
     */
    private Handler mButtonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CustomPermissionDialog.FLAG_POSITIVE_BUTTON:
                case CustomPermissionDialog.FLAG_NEGATIVE_BUTTON:
                case CustomPermissionDialog.FLAG_DIALOG_CANCEL:
                    Log.info(TAG, " mButtonHandler() click positive button.");
                    finishSelf();
                    break;
                default:
                    Log.warning(TAG, " mButtonHandler() unknown msg type.");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = FaJumpUtils.parseFaAction(intent);
        Log.info(TAG, "onCreate begin. fa action: " + action);
        // The null check on intent runs after parseFaAction has already been given the intent, so
        // FaJumpUtils must cope with a null intent itself.
        if (intent == null || action == null || action.isEmpty()) {
            finishSelf();
            return;
        }

        // True means the work is done or has failed, so close at once. False means a permission
        // request or dialog is still pending and will close the activity later.
        if (handleAction(intent, action)) {
            finishSelf();
        }
    }

    /**
     * Both "more" and plain main actions share one builder. An unknown action returns true so the
     * activity closes instead of hanging with no UI.
     */
    private boolean handleAction(Intent intent, String action) {
        Log.info(TAG, "handleAction get action: " + action);
        switch (action) {
            case ACTION_ADD_AGENDA:
                return handleFaAction(intent, action, (targetIntent, params) ->
                        buildAddEventIntent(targetIntent, params));
            case ACTION_CLICK_AGENDA:
                return handleFaAction(intent, action, (targetIntent, params) ->
                        buildAgendaClickIntent(targetIntent, params));
            case ACTION_OPEN_MAIN_MORE_ACTIVITY:
            case ACTION_OPEN_MAIN_ACTIVITY:
                return handleFaAction(intent, action, (targetIntent, params) ->
                        buildCalendarMainMoreTargetIntent(targetIntent, params));
            case ACTION_DAY_CLICK_AGENDA:
                return handleFaAction(intent, action, (targetIntent, params) ->
                        buildSelectedDayIntent(targetIntent, params));
            case ACTION_EVENT_INFO:
                return handleFaAction(intent, action, (targetIntent, params) ->
                        buildEventInfoIntent(targetIntent, params));
            default:
                Log.warning(TAG, "NO handle action: " + action);
                return true;
        }
    }

    /**
     * Looks up card data saved under the formId key in the "importantCardDateInfo" preferences and
     * checks the branches in order: a hidden birthday account opens account editing, a missing
     * READ_CONTACTS grant asks for it, a changed contact opens card editing, otherwise a birthday
     * or event view intent is returned.
     */
    private Intent buildEventInfoIntent(Intent targetIntent, JSONObject params)
            throws JSONException {
        int formId = params.getInt("formId");
        SharedPreferences prefs = getSharedPreferences("importantCardDateInfo",
                Context.MODE_PRIVATE);
        String dateInfoStr = prefs.getString(String.valueOf(formId), "");
        DateInfo info = CardUtils.getDateInfoFromString(dateInfoStr);
        if (info == null) {
            // A missing or unparsable stored entry closes the activity here. The null return then
            // only makes handleFaAction report false.
            Log.error(TAG, "info is null, formId is: " + formId
                    + ", dateInfoStr is: " + dateInfoStr);
            finishSelf();
            return null;
        }

        SharedPreferences preferences = GeneralPreferences.getSharedPreferences(this);
        long accountId = preferences.getLong("preferences_birthday_account_id",
                -1L);
        targetIntent.setAction(Intent.ACTION_VIEW);
        // -1 is passed to CardUtils.isShowAccount when no birthday account id has been stored.
        if (info.isBirthday() && !CardUtils.isShowAccount(getApplicationContext(),
                accountId)) {
            // This intent is started here and also returned non-null, so handleFaAction hands it
            // to HwUtils.safeStartActivity as well.
            targetIntent.setClass(this, EditAccountActivity.class);
            targetIntent.setFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            Utils.safeStartActivity(this, targetIntent, TAG);
            return targetIntent;
        } if (info.isBirthday() && !CompatUtils
                .hasPermission(this, Manifest.permission.READ_CONTACTS)) {

            // Returning null without finishing keeps the activity alive for the permission result,
            // which replays the whole action.
            judgingContactPermissions();
            return null;

        } if (info.isBirthday() && info.isContactChanged()) {
            info.setFormId(formId);
            return dealContactChanged(targetIntent, info);
        } if (info.isBirthday()) {
            // These two extras make handleFaAction call jumpToContact with the event id instead of
            // starting an activity. No class is set on this path.
            targetIntent.putExtra("is_birthday", true);
            targetIntent.putExtra("event_id", info.getEventId());
        } else {
            targetIntent.setClass(this, EventInfoActivity.class);
            targetIntent.putExtra("is_to_important", true);
            targetIntent.putExtra("com.android.calendar.widget", true);
            targetIntent.putExtra("widget_view_event", true);
            if (info.isHoliday()) {
                // Holidays are shown as id 0, so the data URI ends in /0 and the holiday name plus
                // its Julian day are passed instead of an event title.
                info.setEventId(0L);
            }
            targetIntent.setData(ContentUris.withAppendedId(Events.CONTENT_URI, info.getEventId()));
            if (info.getEventId() == 0L) {
                targetIntent.putExtra("key_holiday_name", info.getDateName());
                CustTime time = new CustTime();
                time.setTimeInMillis(info.getEventTime());
                targetIntent.putExtra("key_holiday_time", time.getJulianDay());
            } else {
                targetIntent.putExtra("importantEventTitle",
                    CardUtils.getImportantEventTitle(info));
            }
        }
        return targetIntent;
    }

    /**
     * Opens EditCardActivity for the card's form id under the ohos form identity key. Like the
     * account branch, it both starts the intent and returns it.
     */
    private Intent dealContactChanged(Intent intent, DateInfo info) {
        intent.setClass(this, EditCardActivity.class);
        intent.putExtra("ohos.extra.param.key.form_identity", info.getFormId());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Utils.safeStartActivity(SpringBoardActivity.this, intent, TAG);
        return intent;
    }

    /**
     * Returns true on every path, so the caller always closes the activity afterwards. Without
     * READ_CALENDAR it closes without opening anything.
     */
    private boolean jumpToContact(long id) {
        if (checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Looks up the event row by _id. The try-with-resources closes the cursor even when
        // parsing fails.
        try (Cursor c = getContentResolver().query(Events.CONTENT_URI, PROJECTIONS,
                SELECTION, new String[] { Long.toString(id) }, null)) {
            if (c != null && c.moveToFirst()) {
                // A blank or non-numeric sync_data2 value makes Long.parseLong throw
                // NumberFormatException, which is caught below. No contact is opened then.
                Utils.gotoContactsDetail(this, Long.parseLong(c.getString(PROJECTION_CONTACT_ID)));
            }
        } catch (SQLException e) {
            Log.error(TAG, "jumpToContact occur SQLException");
            return true;
        } catch (NumberFormatException e) {
            Log.error(TAG, "jumpToContact occur NumberFormatException");
            return true;
        }
        return true;
    }

    /**
     * Picks between the custom dialog and the system prompt. The custom dialog appears only after
     * a system request has already been recorded and the system reports no rationale to show, so
     * the system prompt is shown at most once before the flag is set.
     */
    private void judgingContactPermissions() {
        String[] contactPermissions = new String[]{Manifest.permission.READ_CONTACTS};
        boolean isHasShowContactPermissions =
                Utils.getSharedPreference(this, "isShowContactPermisionDefinedDialog", false);
        if (!CompatUtils.localShouldShowRequestPermissionRationale(this, contactPermissions[0])
                && isHasShowContactPermissions) {
            PermissionUtils.showContactPermissionDialog(getFragmentManager(),
                    mButtonHandler);
        } else {
            // Request code 5 must match the case in onRequestPermissionsResult, which replays the
            // pending action when access is granted.
            CompatUtils.getPermissionsBySystem(this, contactPermissions,
                    5);
            Utils.setSharedPreference(this, "isShowContactPermisionDefinedDialog",
                    true);
        }
    }

    /**
     * Year, month and day from params go straight into CustTime with no offset, unlike
     * buildCalendarMainMoreTargetIntent, which subtracts 1 from the formatted month.
     */
    private Intent buildSelectedDayIntent(Intent targetIntent, JSONObject params)
            throws JSONException {
        targetIntent.setAction(Intent.ACTION_VIEW);
        targetIntent.setClass(this, AllInOneActivity.class);

        int year = params.getInt("year");
        int month = params.getInt("month");
        int day = params.getInt("day");
        Log.info(TAG, "buildSelectedDayIntent: select time : " + "year: " + year + " ,month: "
            + month + " ,day: " + day);
        CustTime beginCustTime = new CustTime();
        beginCustTime.setYear(year);
        beginCustTime.setMonth(month);
        beginCustTime.setMonthDay(day);
        beginCustTime.setSecond(0);
        beginCustTime.setMillsecond(0);

        // Seconds and milliseconds are zeroed first so the result lands on a whole minute of the
        // chosen day.
        long beginTimeInMillis = beginCustTime.normalize(true);
        targetIntent.setDataAndType(CalendarContract.Calendars.CONTENT_URI, "time/epoch");
        targetIntent.putExtra("beginTime", beginTimeInMillis);
        targetIntent.putExtra("com.android.calendar.widget", true);
        targetIntent.putExtra("widget_view_event", false);
        targetIntent.putExtra(SpringBoardActivity.VIEW_TYPE, "MONTH");
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return targetIntent;
    }

    /**
     * params is not read; every add request opens the event editor the same way.
     */
    private Intent buildAddEventIntent(Intent targetIntent, JSONObject params)
            throws JSONException {
        targetIntent.setAction(Intent.ACTION_VIEW);
        targetIntent.setClass(this, EditEventActivity.class);
        targetIntent.putExtra("com.android.calendar.widget", true);
        targetIntent.putExtra("widget_view_event", true);
        targetIntent.putExtra("isForCalendar", true);
        return targetIntent;
    }

    /**
     * Restricting the package keeps the target inside this app even when a builder sets only an
     * action.
     */
    private Intent buildBaseIntent() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_FROM_FA, true);
        intent.setPackage(getPackageName());
        return intent;
    }

    /**
     * Converts beginTime in milliseconds to a date through parseDate. On a parse failure the
     * beginTime extra, widget extras and flags are all skipped, but the view type may still be
     * added.
     */
    private Intent buildCalendarMainMoreTargetIntent(Intent targetIntent, JSONObject params)
            throws JSONException {
        targetIntent.setAction(Intent.ACTION_VIEW);
        targetIntent.setClass(this, AllInOneActivity.class);
        String urlParams = params.getString("fragment");
        ArrayList<Integer> dateList = parseDate(params.getLong("beginTime"));
        if (dateList.size() == DATE_SIZE) {
            int year = dateList.get(INDEX_YEAR);
            // SimpleDateFormat's MM is 1-based while CustTime takes a 0-based month here. For
            // example, a March day formats as "03", parses to 3 and is stored as 2.
            int month = dateList.get(INDEX_MONTH) - 1;
            int day = dateList.get(INDEX_DAY);

            CustTime beginTime = new CustTime();
            beginTime.setYear(year);
            beginTime.setMonth(month);
            beginTime.setMonthDay(day);
            beginTime.setSecond(0);
            beginTime.setMillsecond(0);
            long beginTimeInMillis = beginTime.normalize(true);
            targetIntent.putExtra("beginTime", beginTimeInMillis);
            targetIntent.putExtra("com.android.calendar.widget", true);
            targetIntent.putExtra("widget_view_event", false);
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        } else {
            Log.warning(TAG, "parse beginTime error");
        }

        if (isValidViewType(urlParams)) {
            targetIntent.putExtra(VIEW_TYPE, urlParams);
        }
        return targetIntent;
    }

    /**
     * Formats in the default time zone and returns year, month and day as three integers. A null
     * input or any failure yields an empty or partial list, which the caller rejects through its
     * size check against DATE_SIZE.
     */
    private ArrayList<Integer> parseDate(Long beginTime) {
        ArrayList<Integer> dateList = new ArrayList<>();
        if (beginTime == null) {
            return dateList;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            String currentTime = simpleDateFormat.format(new Date(beginTime));
            String[] dateArray = currentTime.split("-");
            dateList.add(Integer.parseInt(dateArray[INDEX_YEAR]));
            dateList.add(Integer.parseInt(dateArray[INDEX_MONTH]));
            dateList.add(Integer.parseInt(dateArray[INDEX_DAY]));
        } catch (Exception e) {

        }
        return dateList;
    }

    /**
     * Only "MONTH" and "AGENDA" pass; any other fragment value leaves no view type extra.
     */
    private boolean isValidViewType(String viewType) {
        return VIEW_TYPE_LIST.contains(viewType);
    }

    /**
     * Returns true when the activity should close now and false when a builder left it waiting.
     * Empty params and malformed JSON, including missing required keys that make getInt, getLong
     * or getBoolean throw, both close it.
     */
    private boolean handleFaAction(Intent intent, String faAction, IBuildTargetIntent builder) {
        Log.info(TAG, "handleFaAction action: " + faAction);
        String params = IntentUtils.getStringExtra(intent, EXTRA_PARAMS);
        if (TextUtils.isEmpty(params)) {
            Log.warning(TAG, "handleFaAction get empty params.");
            return true;
        }

        try {
            JSONObject paramsObject = new JSONObject(params);
            Intent targetIntent = builder
                .buildTarget(buildBaseIntent(), paramsObject);
            if (targetIntent != null) {
                // The birthday marker is checked on the built intent rather than on params,
                // because only the builders decide whether a contact should be opened.
                if (IntentUtils.getBooleanExtra(targetIntent, "is_birthday", false)) {
                    return jumpToContact(IntentUtils.getLongExtra(targetIntent,
                        "event_id", 0L));
                } else {
                    HwUtils.safeStartActivity(this, targetIntent, faAction);
                    return true;
                }
            }
            return false;
        } catch (JSONException e) {
            Log.error(TAG, "handleFaAction get JSONException.");
            return true;
        }
    }

    /**
     * An id of zero or below closes the activity and returns null. Birthday events need
     * READ_CONTACTS before the contact can be opened.
     */
    private Intent buildAgendaClickIntent(Intent targetIntent, JSONObject params)
            throws JSONException {
        long id = params.getLong(ID);
        if (id <= 0) {
            Log.warning(TAG, "buildAgendaClickIntent get invalid event id.");
            finishSelf();
            return null;
        }
        boolean isBirthday = params.getBoolean("birthDay");
        if (isBirthday && !CompatUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {

            judgingContactPermissions();
            return null;
        } else if (isBirthday) {
            targetIntent.putExtra("is_birthday", true);
            targetIntent.putExtra("event_id", id);
            return targetIntent;
        } else {
            targetIntent.setAction(Intent.ACTION_VIEW);
            targetIntent.setClass(this, EventInfoActivity.class);
            long beginTime = params.getLong("beginTime");
            long endTime = params.getLong("endTime");
            boolean allDayDuration = params.getBoolean("allDayDuration");
            targetIntent.putExtra("beginTime", beginTime);
            targetIntent.putExtra("endTime", endTime);
            targetIntent.putExtra("allDay", allDayDuration);
            targetIntent.putExtra("com.android.calendar.widget", true);
            targetIntent.putExtra("widget_launch_2*3_event", true);
            targetIntent.putExtra("widget_view_event", true);
            targetIntent.putExtra("contactid", params.getLong("contactId"));
            // This branch runs only when birthDay is false, so this extra is always false.
            targetIntent.putExtra("widget_item_birthday",
                    params.getBoolean("birthDay"));
            Uri url = Uri.parse("content://com.android.calendar/events/" + id);
            if (url != null) {
                targetIntent.setData(url);
            }
            return targetIntent;
        }
    }

    /**
     * Passing 0 and 0 suppresses the exit animation, so the redirect does not flash a transition.
     */
    private void finishSelf() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The case has no break, so after the replay control falls through to default and
        // finishSelf runs whatever handleAction returned.
        switch (requestCode){
            case 5:
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utils.setSharedPreference(this,
                            "isShowContactPermisionDefinedDialog", true);
                    Intent oldIntent = getIntent();
                    String faAction = FaJumpUtils.parseFaAction(oldIntent);
                    // Replays the original launch now that contacts access is granted. The
                    // birthday branch then passes its permission check and opens the contact.
                    handleAction(oldIntent, faAction);
                } else {
                    Log.info(TAG, "PERMISSIONS_REQUEST_CONTACTS is rejected");
                }
            default:break;
        }
        finishSelf();
    }

    @Override
    protected void onDestroy() {
        // Drops queued dialog messages so none are handled after the activity is destroyed.
        if (mButtonHandler != null) {
            mButtonHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Each builder fills the base intent from params. Returning null means nothing should be
     * started by handleFaAction.
     */
    private interface IBuildTargetIntent {
        Intent buildTarget(Intent targetIntent, JSONObject params) throws JSONException;
    }
}
