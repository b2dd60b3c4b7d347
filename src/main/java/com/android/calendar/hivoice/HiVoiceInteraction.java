/*
 * Handles schedule requests from a voice client. parseBundleGetJson reads the request bundle's
 * call parameters into mSlotInfoMap, either as comma-separated key:value pairs or as a JSON
 * object. scheduleTask then dispatches on the command to create an event, change an existing
 * event's alert type, or list events in a time window. Queries read the CalendarContract Instances
 * table, and creations insert into Events and Reminders on an AsyncTask. Replies go out as a
 * Message whose bundle carries a JSON serviceReply, sent through mReplyMessenger with mMessageId,
 * so setReplyMessenger and setMessageId need to run before parseBundleGetJson. The reply builders
 * share per-request state (slots, caller response texts, formatted event rows) that
 * parseBundleGetJson clears at its start.
 */
package com.android.calendar.hivoice;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.calendar.CalendarReporter;
import com.android.calendar.Event;
import com.android.calendar.EventRecurrenceFormatter;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.util.CustTime;
import com.android.calendarcommon2.EventRecurrence;
import com.huawei.calendar.compatible.DataCompatHandler;
import com.huawei.calendar.onelink.ExtendCalendarEvent;
import com.huawei.calendar.utils.BundleUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiVoiceInteraction {
    /**
     * Columns read from each Instances row. The EVENT_INDEX_* constants below are positions in
     * this array, so reordering it means updating them; the alert-type column is also looked up by
     * name in getEventsList.
     */
    private static final String[] EVENT_PROJECTION = new String[]{"event_id", "begin", "end", "title", "allDay",
            "sync_data7", "hwext_alert_type"};

    private static final int EVENT_INDEX_ID = 0;
    private static final int EVENT_INDEX_START = 1;
    private static final int EVENT_INDEX_END = 2;
    private static final int EVENT_INDEX_TITLE = 3;
    private static final int EVENT_INDEX_ALLDAY = 4;
    private static final String TAG = "HiVoiceInteraction";
    private static final String SELECTION_DTSTART = "begin";
    private static final String SELECTION_DTEND = "end";
    private static final String SORT_EVENTS_BY_BEGIN = "begin ASC";
    private static final String CONNECTOR = " - ";
    private static final String SEPRATE_SPACE = " ";
    /**
     * Day labels indexed by Calendar.DAY_OF_WEEK minus one, so index 0 belongs to Calendar.SUNDAY
     * (value 1); read only through getWeeklyString.
     */
    private static final String[] WEEK_DAY = new String[]{"日", "一", "二", "三", "四", "五", "六"};
    /**
     * Compared with 24-hour formatted end times: an end exactly at 00:00 is displayed as
     * TIME_STRING on the preceding day rather than as 00:00 on the next.
     */
    private static final String ZERO_TIME_STRING = "00:00";
    private static final String TIME_STRING = "24:00";
    private static final String DEEPLINK_URI = "hwcalendar://calendar-app.com/calendar/";
    /**
     * getEventItems appends the event id, then the start and end query parts, to form each item's
     * finalLink.
     */
    private static final String DEEPLINK_URI_SEARCH_ID = "hwcalendar://calendar-app.com/calendar/search?id=";
    private static final String DEEPLINK_URI_START_TIME = "&startTime=";
    private static final String DEEPLINK_URI_END_TIME = "&endTime=";
    /**
     * 7 × 24 × 3600 × 1000 ms, the default query window length when the request gives no usable
     * start time.
     */
    private static final long WEEK_MILLI_SECONDS = 604800000L;
    private static final long DEFAULT_EVENT_ID = -1L;
    /**
     * Spoken read-out text stops growing once it passes this many characters; see
     * putTtstextEventInfo for how far it can overshoot.
     */
    private static final int MAX_READ_WORD = 500;
    /**
     * The card lists at most this many events; getCardParams adds a look-more button only when the
     * result has more.
     */
    private static final int MAX_ITEM_COUNT = 15;
    private static final String SCHEDULE_UPDATE = "schedule.update";
    private static final String SCHEDULE_CREATE = "schedule.create";
    private static final String SCHEDULE_READ = "schedule.read";
    private static final String SCHEDULE_VIEW = "schedule.view";
    private static final int TIME_TWO = 2;
    /**
     * isAllDay treats a start slot of exactly this many characters, with no end and no rrule, as a
     * whole-day request.
     */
    private static final int TIME_SHORT_LENGHT = 10;
    /**
     * rrulesFormatTime only rewrites start or end slots of exactly this length, putting a
     * yyyy-MM-dd date in front of them.
     */
    private static final int TIME_HOUR_LENGHT = 9;
    private static final int DAY_OF_WEEK = 7;
    private static final int SEARCH_FIRST_KEY_SIZE = 2;
    private static final int FAILED_VALUE = -1;
    private static final int MILLION_SECOND = 1000;
    private static final String KEY_COMMAND = "command";
    private static final String KEY_CALL_PARAMS_TYPE = "callParamsType";
    private static final String KEY_JSON_FORMAT = "json";
    private static final String KEY_EVENT_ID = "eventId";
    private static final String KEY_RESPONSE = "response";
    private static final String KEY_RESULT_CODE = "resultCode";
    private static final String KEY_ERROR_CODE = "errorCode";
    private static final String KEY_RESPONSE_TEXT = "responseText";
    private static final String KEY_TTS_TEXT = "ttsText";
    private static final String KEY_IS_FINISH = "isFinish";
    private static final String KEY_SERVICE_REPLY = "serviceReply";
    private static final String KEY_START_TIME = "startTime";
    private static final String KEY_END_TIME = "endTime";
    private static final String KEY_REPEAT_STRING = "repeatString";
    private static final String KEY_CARDURL = "cardURL";
    private static final boolean IS_HW_DEBUG = false;
    private static final String KEY_CALL_PARAM = "callParams";
    private static final String KEY_CARD_PARAMS = "cardParams";
    private static final String KEY_ITEMS = "items";
    private static final String KEY_PICURL = "picUrl";
    private static final String KEY_CARD_URL = "cardUrl";
    private static final String KEY_CARDID = "cardId";
    private static final String KEY_FINAL_LINK = "finalLink";
    private static final String KEY_DATE = "date";
    private static final String KEY_TIME = "time";
    private static final String KEY_NAME = "name";
    private static final String KEY_BUTTON_LINK_ARRAY = "buttonLinkArray";
    private static final String KEY_BUTTON_TEXT = "buttonText";
    private static final String KEY_APP_LINK = "appLink";
    private static final String KEY_LOGOTEXT = "logoText";
    private static final String KEY_PACKAGENAME = "packageName";
    private static final String KEY_IS_ENHANCE_REMINDER = "isEnhanceReminder";
    private static final String KEY_REPEAT = "repeat";
    private static final String KEY_EVENT = "event";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_RRULE = "rrule";
    private static final String KEY_REMINDER = "reminder";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_DISPLAY = "displayText";
    private static final String KEY_INTENT = "intent";
    /**
     * Request slots keyed by slot name. The JSON path stores every known key, with empty strings
     * for absent ones, while the comma path stores only keys present in the input, so get can
     * return null there; callers test with TextUtils.isEmpty to cover both.
     */
    private HashMap<String, String> mSlotInfoMap;
    private Context mContext;
    private Messenger mReplyMessenger;
    /**
     * Copied from the incoming Message and used as the what value of every reply.
     */
    private int mMessageId;
    private String mBotIntent;
    /**
     * Assigned only for update commands; create, read and view requests leave whatever value an
     * earlier request set.
     */
    private long mEventId;
    /**
     * Filled by getRepeatEventCount from the rrule: a Calendar-style weekday for weekly rules, the
     * BYMONTHDAY day, and for yearly rules the BYMONTH month in mEventYearOfMonth. -1 means the
     * rule gave no such part.
     */
    private int mEventWeekOfDay = -1;
    private int mEventMonthOfDay = -1;
    private int mEventYearOfMonth = -1;
    private String mCardId;
    private String mCardURL;
    /**
     * True for the comma-separated request format. It also selects the reply style: local string
     * resources on this path, caller-supplied response texts on the JSON path.
     */
    private boolean mIsUseString;
    private Locale mCurLocale;
    /**
     * Requested enhanced-alert flag. It drives hwext_alert_type on create and update, but
     * getEventItems overwrites it with each listed event's alert type while building a card.
     */
    private boolean mEnhanceReminder;
    /**
     * Caller-supplied response texts from the JSON response array, keyed by their resultCode; a
     * later element with the same code replaces an earlier one.
     */
    private Map<Integer, JSONObject> mResponseInfoMap;
    /**
     * Display rows added while the card is built and read afterwards when composing the spoken
     * text, so the card must be built first.
     */
    private ArrayList<HiVoiceResponseInfo> mResponseInfos;
    private int[] mDefaultMinuteValues;
    private int[] mDefaultDayValues;

    public HiVoiceInteraction(Context context) {
        mResponseInfoMap = new HashMap<>();
        mSlotInfoMap = new HashMap<>();
        mResponseInfos = new ArrayList<>();
        // Both tables must stay ascending because getReminderInCalendar returns the first entry
        // not below the requested value. -1 is the smallest entry, and 10080 minutes is one week.
        mDefaultMinuteValues = new int[]{-1, 0, 5, 10, 15, 30, 60, 120, 1440, 2880, 10080};
        mDefaultDayValues = new int[]{-1, 0, 1440, 2880, 4320, 10080};
        mContext = context;
    }

    /**
     * Entry point for each request. The shared state is reset before anything else so nothing
     * leaks from the previous request, and the current locale is captured for upper-casing card
     * text. A null bundle or empty callParams ends the request without any reply.
     */
    public void parseBundleGetJson(Bundle comparedIntent) {
        mCurLocale = mContext.getResources().getConfiguration().locale;
        mSlotInfoMap.clear();
        mResponseInfoMap.clear();
        mResponseInfos.clear();
        if (comparedIntent == null) {
            return;
        }
        String callParams = BundleUtils.getString(comparedIntent, KEY_CALL_PARAM);
        String callParamType = BundleUtils.getString(comparedIntent, KEY_CALL_PARAMS_TYPE);
        // The comma format is chosen only on the China build and only when callParamsType is not
        // json; every other combination is parsed as JSON.
        mIsUseString = isUseString(callParamType);
        if (TextUtils.isEmpty(callParams)) {
            return;
        }
        try {
            if (mIsUseString) {
                analysisCallParamsChina(callParams);
            } else {
                analysisCallParamsOverSea(callParams);
            }
            // On the JSON path the rrule key is always present, possibly empty, so this block
            // always runs there. With an empty rrule getRepeatEventCount returns null, yet
            // rrulesFormatTime still puts today's date before a nine-character time. The
            // callParams variable is reused to hold the rewritten start time.
            if (mSlotInfoMap.get(KEY_RRULE) != null) {
                String repeatString = getRepeatEventCount(mSlotInfoMap.get(KEY_RRULE));
                callParams = rrulesFormatTime(mSlotInfoMap.get(KEY_START_TIME), repeatString, true);
                String endTime = rrulesFormatTime(mSlotInfoMap.get(KEY_END_TIME), repeatString, false);
                mSlotInfoMap.put(KEY_START_TIME, callParams);
                mSlotInfoMap.put(KEY_END_TIME, endTime);
            }
        } catch (IndexOutOfBoundsException outOfBound) {
            mSlotInfoMap.clear();
            Log.error(TAG, "IndexOutOfBoundsException: the Input is error ");
            return;
        } catch (JSONException e) {
            Log.error(TAG, "JSONException: the Input is error ");
            return ;
        }
        scheduleTask();
    }

    private boolean isUseString(String type) {
        return !KEY_JSON_FORMAT.equals(type) && Utils.getIsChinaVersion();
    }

    /**
     * Copies the known slots with optString, so absent keys become empty strings. Command, card id
     * and card URL go to fields; the event id is read only for updates and defaults to -1, which
     * isValidEventId rejects. A missing response array leaves mResponseInfoMap empty, so later
     * reply lookups find nothing.
     */
    private void analysisCallParamsOverSea(String callParams) throws JSONException {
        try {
            JSONObject jsonObj = new JSONObject(callParams);
            mSlotInfoMap.put(KEY_START_TIME, jsonObj.optString(KEY_START_TIME));
            mSlotInfoMap.put(KEY_END_TIME, jsonObj.optString(KEY_END_TIME));
            mSlotInfoMap.put(KEY_REPEAT, jsonObj.optString(KEY_REPEAT));
            mSlotInfoMap.put(KEY_EVENT, jsonObj.optString(KEY_EVENT));
            mSlotInfoMap.put(KEY_LANGUAGE, jsonObj.optString(KEY_LANGUAGE));
            mSlotInfoMap.put(KEY_PICURL, jsonObj.optString(KEY_PICURL));
            mSlotInfoMap.put(KEY_REMINDER, jsonObj.optString(KEY_REMINDER));
            mSlotInfoMap.put(KEY_RRULE, jsonObj.optString(KEY_RRULE));
            Log.info(TAG, "analysisCallParamsOverSea rrule is: " + jsonObj.optString(KEY_RRULE));
            mBotIntent = jsonObj.optString(KEY_COMMAND);
            mCardId = jsonObj.optString(KEY_CARDID);
            mCardURL = jsonObj.optString(KEY_CARDURL);
            if (mBotIntent.equals(SCHEDULE_UPDATE)) {
                mEventId = jsonObj.optLong(KEY_EVENT_ID, -1L);
            }
            JSONArray jsonArray = jsonObj.optJSONArray(KEY_RESPONSE);
            mEnhanceReminder = jsonObj.optBoolean(KEY_IS_ENHANCE_REMINDER, false);
            if (jsonArray == null) {
                return;
            }
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                // optInt gives 0 when an element has no resultCode, so such an element lands under
                // code 0.
                mResponseInfoMap.put(jsonArray.optJSONObject(i).optInt(KEY_RESULT_CODE), jsonArray.optJSONObject(i));
            }
        } catch (JSONException jsonException) {
            Log.error(TAG, "the key is not exist");
            throw jsonException;
        }
    }

    /**
     * Splits on commas, then each piece on its first colon: "a:b:c" gives key a and value b:c.
     * Pieces without a colon or with an empty key are dropped, and a repeated key keeps its last
     * value. Since commas always separate pairs, no value can contain a comma.
     */
    private void analysisCallParamsChina(String callParams) {
        String[] inputStrs = callParams.split(",");
        try {
            for (String inputStr : inputStrs) {
                int index = inputStr.indexOf(":");
                if (index != -1) {
                    String key = inputStr.substring(0, index);
                    String value = inputStr.substring(index + 1, inputStr.length());
                    if (!TextUtils.isEmpty(key)) {
                        mSlotInfoMap.put(key, value);
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Log.error(TAG, "index maybe -1, substring OutOfBound!");
        }
        // On this path the command comes from the intent slot, not from a command key.
        mBotIntent = mSlotInfoMap.get(KEY_INTENT);
        mCardId = mSlotInfoMap.get(KEY_CARDID);
        mCardURL = mSlotInfoMap.get(KEY_CARDURL);
        if (SCHEDULE_UPDATE.equals(mBotIntent)) {
            // As on the JSON path, a missing or unreadable id gives -1, which isValidEventId
            // rejects.
            try {
                mEventId = Long.parseLong(mSlotInfoMap.get(KEY_EVENT_ID));
            } catch (NumberFormatException e) {
                mEventId = DEFAULT_EVENT_ID;
            }
        }
        String isEnhanceReminder = mSlotInfoMap.get(KEY_IS_ENHANCE_REMINDER);
        // A false or absent value clears the flag.
        if (isEnhanceReminder != null && Boolean.valueOf(isEnhanceReminder)) {
            mEnhanceReminder = true;
        } else {
            mEnhanceReminder = false;
        }
    }

    /**
     * Dispatches on the command string; a null or unrecognized command sends no reply. Create
     * reads its times and title from the slots, update uses mEventId, and read and view differ
     * only in whether event details are appended to the spoken text.
     */
    private void scheduleTask() {
        if (mBotIntent == null) {
            Log.error(TAG, "The input mBotIntent is error");
            return;
        }
        switch (mBotIntent) {
            case SCHEDULE_CREATE:
                createEventAndSave(getCreateStartTime(), getCreateEndTime(),
                        getCreateEventTitle());
                CalendarReporter.reportCreateCalendarFromHiVoice();
                break;
            case SCHEDULE_UPDATE:
                updateEvent(mEventId);
                break;
            case SCHEDULE_READ:
                viewOrReadEvent(true);
                CalendarReporter.reportReadCalendarFromHiVoice();
                break;
            case SCHEDULE_VIEW:
                viewOrReadEvent(false);
                CalendarReporter.reportQueryCalendarFromHiVoice();
                break;
            default:
                break;
        }
    }

    /**
     * Lists the events overlapping the requested window and replies with a card. If either bound
     * is -1 it answers with a failure instead: the repeat time-error string on the comma path,
     * sendFailMessageToHiVoice(3) on the JSON path.
     */
    private void viewOrReadEvent(boolean isRead) {
        long startTime = getQueryStartTime();
        long endTime = getQueryEndTime();
        if (startTime != -1 && endTime != -1) {
            ArrayList<Event> eventList = queryEventByTime(startTime, endTime);
            if (isRead) {
                sentMessageToHwVoice(eventList, true, false);
            } else {
                sentMessageToHwVoice(eventList, false, false);
            }
        } else {
            Log.error(TAG, "viewOrReadEvent there is not specific time");
            if (mIsUseString) {
                sendMessageToHiVoice(-1);
            } else {
                sendFailMessageToHiVoice(3);
            }
        }
    }

    private String getCreateEventTitle() {
        String eventName = mSlotInfoMap.get("event");
        if (TextUtils.isEmpty(eventName)) {
            return "";
        } else {
            return eventName;
        }
    }

    /**
     * -1 marks a missing start; handleErrorTime later turns it into an error reply.
     */
    private long getCreateStartTime() {
        String startTime = mSlotInfoMap.get("startTime");
        if (!TextUtils.isEmpty(startTime)) {
            return HiVoiceTimeUtils.formatStartTimeToMilliseconds(startTime);
        }
        return -1;
    }

    /**
     * With a start but no end, the end is derived from the start. With no start the result is -1
     * even when an end is given, so creation is rejected.
     */
    private long getCreateEndTime() {
        String startTime = mSlotInfoMap.get("startTime");
        String endTime = mSlotInfoMap.get("endTime");
        if (TextUtils.isEmpty(endTime) && !TextUtils.isEmpty(startTime)) {
            return HiVoiceTimeUtils.generateEndTimeFromStartTime(startTime);
        } else if (!TextUtils.isEmpty(endTime) && !TextUtils.isEmpty(startTime)) {
            return HiVoiceTimeUtils.formatEndTimeToMilliseconds(endTime);
        }
        return -1;
    }

    /**
     * A value beginning with $ is treated the same as an empty slot, and the window then starts
     * now.
     */
    private long getQueryStartTime() {
        String startTime = mSlotInfoMap.get("startTime");
        if (TextUtils.isEmpty(startTime) || startTime.startsWith("$")) {
            return System.currentTimeMillis();
        } else {
            return HiVoiceTimeUtils.formatStartTimeToMilliseconds(startTime);
        }
    }

    /**
     * With no usable start the window covers the next seven days from now; with a start but no
     * usable end, the end is derived from the start.
     */
    private long getQueryEndTime() {
        String startTime = mSlotInfoMap.get("startTime");
        String endTime = mSlotInfoMap.get("endTime");
        if (TextUtils.isEmpty(startTime) || startTime.startsWith("$")) {
            return System.currentTimeMillis() + WEEK_MILLI_SECONDS;
        } else if (TextUtils.isEmpty(endTime) || endTime.startsWith("$")) {
            return HiVoiceTimeUtils.generateEndTimeFromStartTime(startTime);
        } else {
            return HiVoiceTimeUtils.formatEndTimeToMilliseconds(endTime);
        }
    }

    /**
     * An instance overlaps the window when its end is after the window start and its begin is
     * before the window end; for a 10:00–12:00 window, an event ending exactly at 10:00 is
     * excluded. When the repeat slot holds a real value (non-empty, not $-prefixed), no query runs
     * and an empty list is returned.
     */
    private ArrayList<Event> queryEventByTime(long startTime, long endTime) {
        String[] whereArgs;
        String eventName = mSlotInfoMap.get(KEY_REPEAT);
        String whereEvent = SELECTION_DTEND + " > ?" + " AND " + SELECTION_DTSTART + " < ?";
        whereArgs = new String[]{String.valueOf(startTime), String.valueOf(endTime)};
        ArrayList<Event> eventList = new ArrayList<>();
        if (TextUtils.isEmpty(eventName) || eventName.startsWith("$")) {
            eventList = getEventsList(startTime, endTime, whereArgs, whereEvent);
        }
        return eventList;
    }

    /**
     * Appends both bounds to the Instances URI, so the provider expands recurring events into that
     * range, then applies the overlap selection sorted by begin. No rows gives an empty list.
     */
    private ArrayList<Event> getEventsList(long startTime, long endTime, String[] whereArgs,
                                           String where) {
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, startTime);
        ContentUris.appendId(builder, endTime);
        long time1UTC = HiVoiceTimeUtils.adjustTimeToUTC(startTime);
        long time2UTC = HiVoiceTimeUtils.adjustTimeToUTC(endTime);
        ArrayList<Event> eventList = new ArrayList<>();
        ContentResolver cr = Utils.getAppContext().getContentResolver();
        try (Cursor cursor = cr.query(builder.build(), EVENT_PROJECTION, where, whereArgs,
                (SORT_EVENTS_BY_BEGIN))) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Event event = new Event();
                    event.id = cursor.getLong(EVENT_INDEX_ID);
                    event.parseCompatibleFromCursor(cursor);
                    if (!DataCompatHandler.canShow(event)) {
                        Log.info(TAG, "getEventsList can't show from compatible:" + event.id
                                + ", json=" + event.compatibleToJson());
                        // In a do-while, continue jumps to the moveToNext condition, so a hidden
                        // row is skipped without stalling the cursor.
                        continue;
                    }
                    event.startMillis = cursor.getLong(EVENT_INDEX_START);
                    event.endMillis = cursor.getLong(EVENT_INDEX_END);
                    event.title = cursor.getString(EVENT_INDEX_TITLE);
                    event.allDay = cursor.getInt(EVENT_INDEX_ALLDAY) == 1;
                    if (cursor.getColumnIndex("hwext_alert_type") > 0) {
                        event.setHwextAlertType(
                                cursor.getInt(cursor.getColumnIndex("hwext_alert_type")));
                    }
                    // All-day instances are stored at UTC midnight, so they are checked again
                    // against the window bounds converted by adjustTimeToUTC, at whole-second
                    // precision. Timed events are kept as the provider returned them.
                    if (event.allDay) {
                        if ((event.endMillis / MILLION_SECOND) > (time1UTC / MILLION_SECOND)
                                && (event.startMillis / MILLION_SECOND)
                                < (time2UTC / MILLION_SECOND)) {
                            eventList.add(event);
                        } else {
                            Log.info(TAG, "ignored  because of UTC timezone");
                        }
                    } else {
                        eventList.add(event);
                    }
                } while (cursor.moveToNext());
            } else {
                Log.info(TAG, "NO DATA");
                return eventList;
            }
        } catch (SecurityException exception) {
            Log.error(TAG, "Some permission error may happened!");
        }
        return eventList;
    }

    /**
     * Reply target taken from the incoming Message; when it is null every reply is still built but
     * dropped without error. Replies are sent during parseBundleGetJson or from the create task,
     * so this must be set before that call.
     */
    void setReplyMessenger(Message comparedIntent) {
        mReplyMessenger = comparedIntent.replyTo;
    }

    /**
     * The incoming what value is echoed as the what of each reply.
     */
    void setMessageId(Message msg) {
        mMessageId = msg.what;
    }

    /**
     * The card is built first because getCallParams fills mResponseInfos through getTimeAndDate,
     * and putEventToJson then reads those rows for the spoken text; swapping the two calls would
     * leave the read-out empty. serviceReply is sent even if the builders left it empty.
     */
    private void sentMessageToHwVoice(ArrayList<Event> eventList, boolean isRead,
                                      boolean isCreate) {
        try {
            JSONObject getCallParams = getCallParams(eventList);
            final Message msg = Message.obtain(null, mMessageId);
            JSONObject serviceReply = new JSONObject();
            putEventToJson(eventList, isRead, isCreate, getCallParams, serviceReply);
            Bundle bundle = new Bundle();
            bundle.putString(KEY_SERVICE_REPLY, serviceReply.toString());
            msg.setData(bundle);
            if (mReplyMessenger != null) {
                mReplyMessenger.send(msg);
            }
        } catch (JSONException e) {
            Log.error(TAG, "JSONException");
        } catch (RemoteException ex) {
            Log.error(TAG, "RemoteException");
        }
    }

    private void putEventToJson(ArrayList<Event> eventList, boolean isRead, boolean isCreate,
                                JSONObject getCallParams, JSONObject serviceReply)
            throws JSONException {
        if (mIsUseString) {
            putEventToJsonChina(eventList, isRead, isCreate, getCallParams, serviceReply);
        } else {
            putEventToJsonOversea(eventList, isRead, isCreate, getCallParams, serviceReply);
        }
    }

    /**
     * Create replies use caller result codes 0 or 2; view and read use 0, 1 or 2 according to how
     * many events were found. Without a context nothing is added, and the empty serviceReply is
     * still sent.
     */
    private void putEventToJsonOversea(ArrayList<Event> eventList, boolean isRead,
                                       boolean isCreate, JSONObject callParams,
                                       JSONObject serviceReply) throws JSONException {
        if (mContext == null) {
            return;
        }
        JSONArray items = callParams.getJSONObject(KEY_CARD_PARAMS).getJSONArray(KEY_ITEMS);
        if (isCreate) {
            setCreateResponse(eventList, callParams, serviceReply);
        } else {
            setViewReadResponse(eventList, isRead, callParams, serviceReply, items);
        }
    }

    /**
     * Picks the caller's response text by event count: none uses entry 0, one uses entry 1 with
     * its display and tts texts, several use entry 2 with the count filled in by formatResponse.
     * If the required entry is absent the method returns and serviceReply stays empty. Otherwise
     * the card id, URL and whole card go back too.
     */
    private void setViewReadResponse(ArrayList<Event> eventList, boolean isRead,
                                     JSONObject callParams, JSONObject serviceReply,
                                     JSONArray items) throws JSONException {
        StringBuilder erroCodeText = new StringBuilder();
        if (eventList.size() <= 0) {
            setNoResultRely(serviceReply);
            return;
        } else if (eventList.size() == 1) {
            JSONObject viewRespStrings = getViewRespStringIdOversea(1);
            if (viewRespStrings == null) {
                Log.error(TAG, "can not find the response jsonObject to Hivoice" +
                        " in setViewReadResponse");
                return;
            }
            serviceReply.put(KEY_ERROR_CODE, 1);
            serviceReply.put(KEY_RESPONSE_TEXT, viewRespStrings.optString(KEY_DISPLAY));
            erroCodeText.append(viewRespStrings.optString(KEY_TTS_TEXT));
        } else {
            JSONObject viewRespStrings = getViewRespStringIdOversea(2);
            if (viewRespStrings == null) {
                Log.error(TAG, "can not find the response jsonObject to Hivoice" +
                        " in setViewReadResponse");
                return;
            }
            String result;
            result = HiVoiceTimeUtils.formatResponse(viewRespStrings.optString(KEY_TTS_TEXT),
                    eventList.size());
            serviceReply.put(KEY_ERROR_CODE, 2);
            serviceReply.put(KEY_RESPONSE_TEXT, result);
            erroCodeText.append(result);
        }
        putTtstextEventInfo(isRead, items, erroCodeText);
        serviceReply.put(KEY_TTS_TEXT, erroCodeText.toString());
        serviceReply.put(KEY_IS_FINISH, true);
        serviceReply.put(KEY_CARDID, mCardId);
        serviceReply.put(KEY_CARD_URL, mCardURL);
        serviceReply.put(KEY_CARD_PARAMS, callParams.toString());
    }

    /**
     * Only for read requests. It appends one phrase per row: same-day events as date, weekday,
     * start - end, title; multi-day events as start date, start time - end date, end time, title.
     * Rows come from mResponseInfos, so at most the 15 card events are read out.
     */
    private void putTtstextEventInfo(boolean isRead, JSONArray items, StringBuilder erroCodeText)
            throws JSONException {
        if (isRead && items != null && mResponseInfos != null) {
            int ttsCount = mResponseInfos.size();
            for (int i = 0; i < ttsCount; i++) {
                HiVoiceResponseInfo item = mResponseInfos.get(i);
                if (item.getIsSameDay()) {
                    erroCodeText.append(item.getStartDate()).append(SEPRATE_SPACE)
                            .append(item.getWeekend()).append(SEPRATE_SPACE)
                            .append(item.getStartTime()).append(CONNECTOR)
                            .append(item.getEndTime()).append(SEPRATE_SPACE).append(item.getTitle())
                            .append(SEPRATE_SPACE);
                } else {
                    erroCodeText.append(item.getStartDate()).append(SEPRATE_SPACE)
                            .append(item.getStartTime()).append(CONNECTOR)
                            .append(item.getEndDate()).append(SEPRATE_SPACE).append(item.getEndTime())
                            .append(SEPRATE_SPACE).append(item.getTitle()).append(SEPRATE_SPACE);
                }
                // The check runs after each append. If the text is at 480 characters and a
                // 40-character phrase brings it to 520, the loop stops there, so the limit is
                // exceeded by at most one phrase.
                if (erroCodeText.toString().length() > MAX_READ_WORD) {
                    break;
                }
            }
        }
    }

    /**
     * Uses the caller's entry 0; without it the reply stays empty.
     */
    private void setNoResultRely(JSONObject serviceReply) throws JSONException {
        JSONObject noResult = getViewRespStringIdOversea(0);
        if (noResult == null) {
            return;
        }
        serviceReply.put(KEY_ERROR_CODE, 0);
        serviceReply.put(KEY_RESPONSE_TEXT, noResult.optString(KEY_DISPLAY));
        serviceReply.put(KEY_TTS_TEXT, noResult.optString(KEY_TTS_TEXT));
        serviceReply.put(KEY_IS_FINISH, true);
    }

    /**
     * A non-empty list, meaning the event was created, answers with entry 0 and the card; an empty
     * list answers with entry 2 and no card.
     */
    private void setCreateResponse(ArrayList<Event> eventList, JSONObject callParams,
                                   JSONObject serviceReply) throws JSONException {
        if (eventList.size() > 0) {
            JSONObject singleEvent = getCreateRespStringIdOversea(0);
            if (singleEvent == null) {
                Log.error(TAG, "can not find the response jsonObject to Hivoice in " +
                        "setCreateResponse");
                return;
            }
            serviceReply.put(KEY_ERROR_CODE, 0);
            serviceReply.put(KEY_RESPONSE_TEXT, singleEvent.optString(KEY_DISPLAY));
            serviceReply.put(KEY_TTS_TEXT, singleEvent.optString(KEY_TTS_TEXT));
            serviceReply.put(KEY_IS_FINISH, true);
            serviceReply.put(KEY_CARDID, mCardId);
            serviceReply.put(KEY_CARD_URL, mCardURL);
            serviceReply.put(KEY_CARD_PARAMS, callParams.toString());
        } else {
            JSONObject noTime = getCreateRespStringIdOversea(2);
            if (noTime == null) {
                Log.error(TAG, "can not find the response jsonObject to Hivoice" +
                        " in setCreateResponse");
                return;
            }
            serviceReply.put(KEY_ERROR_CODE, 2);
            serviceReply.put(KEY_RESPONSE_TEXT, noTime.optString(KEY_DISPLAY));
            serviceReply.put(KEY_TTS_TEXT, noTime.optString(KEY_TTS_TEXT));
            serviceReply.put(KEY_IS_FINISH, true);
        }
    }

    /**
     * Uses local string resources instead of caller texts, and every branch sets errorCode 0. View
     * and read get the plural form for the event count, create gets a fixed success text, and an
     * empty list gets the no_suggest_location string.
     */
    private void putEventToJsonChina(ArrayList<Event> eventList, boolean isRead, boolean isCreate,
                                     JSONObject callParams, JSONObject serviceReply)
            throws JSONException {
        if (eventList == null || mContext == null) {
            return;
        }
        if (eventList.size() > 0) {
            serviceReply.put(KEY_ERROR_CODE, 0);
            StringBuilder ttsSpeakText = new StringBuilder();
            JSONArray items = callParams.getJSONObject(KEY_CARD_PARAMS).getJSONArray(KEY_ITEMS);
            if (isCreate) {
                serviceReply.put(KEY_RESPONSE_TEXT, mContext.getString(
                        R.string.hivoice_create_success_type1));
                ttsSpeakText.append(mContext.getString(R.string.hivoice_create_success_type1));
            } else {
                serviceReply.put(KEY_RESPONSE_TEXT, mContext.getResources().getQuantityString(
                        R.plurals.hivoice_search_result_view_type3, eventList.size(),
                        eventList.size()));
                ttsSpeakText.append(mContext.getResources().getQuantityString(
                        R.plurals.hivoice_search_result_view_type3, eventList.size(),
                        eventList.size()));
            }
            putTtstextEventInfo(isRead, items, ttsSpeakText);
            serviceReply.put(KEY_TTS_TEXT, ttsSpeakText.toString());
            serviceReply.put(KEY_IS_FINISH, true);
            serviceReply.put(KEY_CARDID, mCardId);
            serviceReply.put(KEY_CARD_URL, mCardURL);
            serviceReply.put(KEY_CARD_PARAMS, callParams.toString());
        } else {
            serviceReply.put(KEY_ERROR_CODE, 0);
            serviceReply.put(KEY_RESPONSE_TEXT, mContext.getString(R.string.no_suggest_location));
            serviceReply.put(KEY_TTS_TEXT, mContext.getString(R.string.no_suggest_location));
            serviceReply.put(KEY_IS_FINISH, true);
        }
    }

    /**
     * Envelope for the card: card id, card URL and the cardParams object holding the item list; it
     * is returned to the caller inside serviceReply.
     */
    private JSONObject getCallParams(ArrayList<Event> eventList) throws JSONException {
        JSONObject callParams = new JSONObject();
        callParams.put(KEY_CARDID, mCardId);
        callParams.put(KEY_CARD_URL, mCardURL);
        callParams.put(KEY_CARD_PARAMS, getCardParams(eventList));
        return callParams;
    }

    /**
     * Logo text, picture URL, package name and app link are added only for JSON-format requests.
     * The look-more button needs more than 15 events: 15 fill the card with no button, 16 show 15
     * items plus the button.
     */
    private JSONObject getCardParams(ArrayList<Event> eventList) throws JSONException {
        JSONObject cardParams = new JSONObject();
        cardParams.put(KEY_ITEMS, getEventItems(eventList));
        if (!mIsUseString && mContext != null) {
            cardParams.put(KEY_LOGOTEXT, mContext.getResources()
                    .getString(R.string.app_label).toUpperCase(mCurLocale));
            cardParams.put(KEY_PICURL, mSlotInfoMap.get(KEY_PICURL));
            cardParams.put(KEY_PACKAGENAME, mContext.getPackageName());
            cardParams.put(KEY_APP_LINK, DEEPLINK_URI);
        }
        if (eventList.size() > MAX_ITEM_COUNT) {
            cardParams.put(KEY_BUTTON_LINK_ARRAY, getButtonLookMore());
        }
        return cardParams;
    }

    /**
     * Each item carries title, id, alert flag, the repeat label stored by rrulesFormatTime,
     * formatted date and time, and a deep link of the form
     * search?id=<id>&startTime=<ms>&endTime=<ms>. A null list gives null, which JSONObject.put
     * treats as removing the items key.
     */
    private JSONArray getEventItems(ArrayList<Event> eventList) throws JSONException {
        if (eventList == null) {
            return null;
        }
        JSONArray items = new JSONArray();
        // Capping here also limits mResponseInfos, and so the read-out, to 15 rows.
        int eventCount = eventList.size() >= MAX_ITEM_COUNT ? MAX_ITEM_COUNT : eventList.size();
        for (int i = 0; i < eventCount; i++) {
            Event event = eventList.get(i);
            JSONObject origin = new JSONObject();
            origin.put(KEY_NAME, event.getTitle());
            origin.put(KEY_EVENT_ID, event.id);
            // Overwrites the request-level flag, so after the loop it reflects the last listed
            // event.
            mEnhanceReminder = (event.getHwextAlertType() == 1);
            origin.put(KEY_IS_ENHANCE_REMINDER, mEnhanceReminder);
            origin.put(KEY_REPEAT_STRING, mSlotInfoMap.get(KEY_REPEAT_STRING));
            Map<String, String> dateMap = getTimeAndDate(event);
            origin.put(KEY_DATE, dateMap.get(KEY_DATE));
            origin.put(KEY_TIME, dateMap.get(KEY_TIME));
            StringBuilder finalAddress = new StringBuilder();
            finalAddress.append(DEEPLINK_URI_SEARCH_ID).append(String.valueOf(event.getId()))
                    .append(DEEPLINK_URI_START_TIME).append(event.getStartMillis())
                    .append(DEEPLINK_URI_END_TIME).append(event.getEndMillis());
            origin.put(KEY_FINAL_LINK, finalAddress.toString());
            items.put(origin);
        }
        return items;
    }

    /**
     * The comma path uses the app's string as is; the JSON path picks the string for the requested
     * language slot and upper-cases it in the device locale.
     */
    private JSONArray getButtonLookMore() throws JSONException {
        JSONArray buttonLinks = new JSONArray();
        JSONObject buttonInfo = new JSONObject();
        buttonInfo.put(KEY_BUTTON_TEXT, mIsUseString ? Utils.getAppContext().getString(
                R.string.hivoice_look_more)
                : HiVoiceTimeUtils.getStringByCountry(mContext, R.string.hivoice_look_more,
                mSlotInfoMap.get(KEY_LANGUAGE), mCurLocale).toUpperCase(mCurLocale));
        buttonInfo.put(KEY_FINAL_LINK, DEEPLINK_URI);
        buttonLinks.put(buttonInfo);
        return buttonLinks;
    }

    /**
     * Also records the formatted row in mResponseInfos for the spoken text. time is "start - end";
     * date is a formatted range with weekday for same-day events, otherwise "startDate - endDate".
     */
    private Map<String, String> getTimeAndDate(Event event) {
        HiVoiceResponseInfo hiVoiceResponseInfo = getTimeAndDateInfo(event);
        addToResponseInfoList(hiVoiceResponseInfo, event);
        Map<String, String> dateMap = new HashMap<>();
        dateMap.clear();
        StringBuilder time = new StringBuilder();
        time.append(hiVoiceResponseInfo.getStartTime()).append(CONNECTOR)
                .append(hiVoiceResponseInfo.getEndTime());
        dateMap.put(KEY_TIME, time.toString());
        StringBuilder date = new StringBuilder();
        if (hiVoiceResponseInfo.getIsSameDay()) {
            date.append(Utils.formatDateRange(mContext, event.startMillis, event.endMillis,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY));
        } else {
            date.append(hiVoiceResponseInfo.getStartDate()).append(CONNECTOR)
                    .append(hiVoiceResponseInfo.getEndDate());
        }
        dateMap.put(KEY_DATE, date.toString());
        return dateMap;
    }

    /**
     * The title is attached here so putTtstextEventInfo can speak it with the times.
     */
    private void addToResponseInfoList(HiVoiceResponseInfo hiVoiceResponseInfo, Event event) {
        if (mResponseInfos != null) {
            hiVoiceResponseInfo.setTitle(event.getTitle());
            mResponseInfos.add(hiVoiceResponseInfo);
        }
    }

    /**
     * All-day events show 00:00 - 24:00 with their start date and weekday. For timed events the
     * end is formatted in 24-hour form first, because an end of exactly 00:00 changes both the
     * same-day test and the displayed end.
     */
    private HiVoiceResponseInfo getTimeAndDateInfo(Event event) {
        HiVoiceResponseInfo hiVoiceResponseInfo = new HiVoiceResponseInfo(true);
        if (event.allDay) {
            hiVoiceResponseInfo.setStartTime(ZERO_TIME_STRING);
            hiVoiceResponseInfo.setEndTime(TIME_STRING);
            hiVoiceResponseInfo.setWeekend(
                    DateUtils.formatDateTime(mContext, event.getStartMillis(),
                            DateUtils.FORMAT_SHOW_WEEKDAY));
            hiVoiceResponseInfo.setStartDate(
                    DateUtils.formatDateTime(mContext, event.getStartMillis(),
                            DateUtils.FORMAT_SHOW_DATE));
        } else {
            hiVoiceResponseInfo.setStartTime(DateUtils.formatDateTime(mContext,
                    event.getStartMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR));
            String formatTime = DateUtils.formatDateTime(mContext, event.getEndMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR);
            // Example: 22:00 to 00:00 the next day counts as same-day and shows 22:00 - 24:00 on
            // the start date; 22:00 to 01:00 the next day is multi-day, with end date the next day
            // and end time 01:00.
            hiVoiceResponseInfo.setIsSameDay(isStartDayEqualEndDay(event, formatTime));
            if (!hiVoiceResponseInfo.getIsSameDay()) {
                hiVoiceResponseInfo.setStartDate(
                        DateUtils.formatDateTime(mContext, event.getStartMillis(),
                                DateUtils.FORMAT_SHOW_DATE));
                // Multi-day event ending at midnight: the end date is moved back one day so the
                // range reads up to 24:00 of the last day the event covers.
                if (ZERO_TIME_STRING.equals(formatTime)) {
                    hiVoiceResponseInfo.setEndTime(TIME_STRING);
                    hiVoiceResponseInfo.setEndDate(
                            DateUtils.formatDateTime(mContext, event.getEndMillis() - DateUtils.DAY_IN_MILLIS,
                                    DateUtils.FORMAT_SHOW_DATE));
                } else {
                    hiVoiceResponseInfo.setEndTime(DateUtils.formatDateTime(mContext,
                            event.getEndMillis(), DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_24HOUR));
                    hiVoiceResponseInfo.setEndDate(
                            DateUtils.formatDateTime(mContext, event.getEndMillis(),
                                    DateUtils.FORMAT_SHOW_DATE));
                }
            } else {
                if (ZERO_TIME_STRING.equals(formatTime)) {
                    hiVoiceResponseInfo.setEndTime(TIME_STRING);
                } else {
                    hiVoiceResponseInfo.setEndTime(DateUtils.formatDateTime(mContext,
                            event.getEndMillis(), DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_24HOUR));
                }
                hiVoiceResponseInfo.setStartDate(DateUtils.formatDateTime(mContext,
                        event.getStartMillis(), DateUtils.FORMAT_SHOW_DATE));
                hiVoiceResponseInfo.setWeekend(DateUtils.formatDateTime(mContext,
                        event.getStartMillis(), DateUtils.FORMAT_SHOW_WEEKDAY));
            }
        }
        return hiVoiceResponseInfo;
    }

    /**
     * For a midnight end the start is compared with the end minus 24 hours, so an event stopping
     * exactly at 00:00 stays on the day it started; any other end is compared as is.
     */
    private boolean isStartDayEqualEndDay(Event event, String formatTime) {
        return ZERO_TIME_STRING.equals(formatTime) ? HiVoiceTimeUtils.isSameDay(event.getStartMillis(),
                event.getEndMillis() - DateUtils.DAY_IN_MILLIS)
                : HiVoiceTimeUtils.isSameDay(event.getStartMillis(), event.getEndMillis());
    }

    /**
     * Needs both read and write calendar permission; when either is missing, or there is no
     * context, it only logs and sends no reply. Validation may send its own error reply. The
     * inserts run off the calling thread, and the reply is sent afterwards with a one-element list
     * when an Event came back.
     */
    private void createEventAndSave(final long startTime, final long endTime,
                                    final String eventTitle) {
        if (mContext == null || (mContext.checkSelfPermission(Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED)
                || (mContext.checkSelfPermission(Manifest.permission.READ_CALENDAR)
                != PackageManager.PERMISSION_GRANTED)) {
            Log.warning(TAG, "Permission Denial");
            return;
        }
        if (mIsUseString) {
            if (!isValidToCreateEvent(startTime, endTime, eventTitle)) {
                Log.error(TAG, "the input is error ");
                return;
            }
        } else {
            if (!isValidToCreateEventOversea(startTime, endTime, eventTitle)) {
                Log.error(TAG, "the input is error ");
                return;
            }
        }
        // doInBackground does the provider inserts off the calling thread; onPostExecute runs on
        // the main thread and sends the create reply.
        new AsyncTask<Runnable, Void, Event>() {
            @Override
            protected void onPostExecute(Event event) {
                super.onPostExecute(event);
                ArrayList<Event> list = new ArrayList<>();
                if (event != null) {
                    list.add(event);
                }
                sentMessageToHwVoice(list, false, true);
            }

            @Override
            protected Event doInBackground(Runnable... params) {
                long[] times;
                String timezone;
                SharedPreferences prefs = GeneralPreferences.getSharedPreferences(
                        Utils.getAppContext());
                if (prefs == null) {
                    Log.warning(TAG, "prefs is null");
                    return new Event();
                }
                // Target calendar id comes from the stored phone-account preference, defaulting to
                // 1.
                long calendarId = prefs.getLong("preferences_phone_account_id", 1);
                // All-day rows use the UTC timezone, as CalendarContract requires for all-day
                // events; timed rows use the device zone.
                if (isAllDay()) {
                    timezone = CustTime.TIMEZONE_UTC;
                } else {
                    timezone = TimeZone.getDefault().getID();
                }
                // Times are converted once here, and getEvent uses them unchanged for both the
                // inserted row and the returned Event.
                times = formatUtcTime(startTime, endTime);
                return getEvent(timezone, times, calendarId, eventTitle);
            }
        }.execute();
    }

    /**
     * A permission failure replies errorCode -1; otherwise the alert type of the existing event is
     * rewritten.
     */
    private void updateEvent(long eventId) {
        if (mContext == null || (mContext.checkSelfPermission(Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED)
                || (mContext.checkSelfPermission(Manifest.permission.READ_CALENDAR)
                != PackageManager.PERMISSION_GRANTED)) {
            sendResponseToHiVoice(-1);
            Log.warning(TAG, "Permission Denial");
            return;
        }
        changeReminderType(eventId);
    }

    /**
     * All-day: each time's date in the device zone becomes UTC midnight of that date through
     * getTimeMillis, and the end is pushed to at least one day after the start, so equal start and
     * end dates give end = start + 86400000. Timed: only milliseconds are zeroed.
     */
    private long[] formatUtcTime(long startTime, long endTime) {
        boolean isAllday = isAllDay();
        String timezone;
        timezone = TimeZone.getDefault().getID();
        CustTime startCustTime = new CustTime(timezone);
        CustTime endCustTime = new CustTime(timezone);
        startCustTime.set(startTime);
        endCustTime.set(endTime);
        long startTimes;
        long endTimes;
        if (isAllday) {
            timezone = CustTime.TIMEZONE_UTC;
            startTimes = getTimeMillis(timezone, startCustTime);
            endTimes = getTimeMillis(timezone, endCustTime);
            endTimes = endTimes < startTimes + DateUtils.DAY_IN_MILLIS
                    ? startTimes + DateUtils.DAY_IN_MILLIS : endTimes;
        } else {
            startCustTime.setMillsecond(0);
            endCustTime.setMillsecond(0);
            startTimes = startCustTime.toMillis(true);
            endTimes = endCustTime.toMillis(true);
        }
        return new long[]{startTimes, endTimes};
    }

    /**
     * Any time error, including a missing time, maps to failure type 1. Time is checked before the
     * title, so a request lacking both gets type 1.
     */
    private boolean isValidToCreateEventOversea(long startTime, long endTime, String eventTitle) {
        int errorCode = handleErrorTime(startTime, endTime, true);
        if (errorCode != 256) {
            Log.error(TAG, "the input is error - RSPONSE_TIME_BEFORE_CURRENT_ERROR");
            sendFailMessageToHiVoice(1);
            return false;
        }
        if (TextUtils.isEmpty(eventTitle)) {
            Log.error(TAG, "the input is error - RSPONSE_OTHER_CREATE_ERROR");
            sendFailMessageToHiVoice(2);
            return false;
        }
        return true;
    }

    /**
     * failType is both the errorCode sent and the key of the caller text to send; without a
     * matching entry no reply goes out.
     */
    private void sendFailMessageToHiVoice(int failType) {
        JSONObject response = getCreateRespStringIdOversea(failType);
        if (response == null) {
            return;
        }
        try {
            JSONObject getCallParams = new JSONObject();
            getCallParams.put(KEY_ERROR_CODE, failType);
            getCallParams.put(KEY_RESPONSE_TEXT, response.optString(KEY_DISPLAY));
            getCallParams.put(KEY_TTS_TEXT, response.optString(KEY_TTS_TEXT));
            getCallParams.put(KEY_IS_FINISH, true);
            Bundle bundle = new Bundle();
            bundle.putString(KEY_SERVICE_REPLY, getCallParams.toString());
            final Message msg = Message.obtain(null, mMessageId);
            msg.setData(bundle);
            if (mReplyMessenger != null) {
                mReplyMessenger.send(msg);
            }
        } catch (JSONException e) {
            Log.error(TAG, "JSONException error");
        } catch (RemoteException ex) {
            Log.error(TAG, "RemoteException error");
        }
    }

    /**
     * Inserts the event, then one reminder row for the new id. The returned Event mirrors the
     * inserted values so the create reply can list it, and its alert type is set only when an
     * enhanced reminder was requested.
     */
    private Event getEvent(String timezone, long[] times, long calendarId, String eventTitle) {
        Event event = new Event();
        if (times.length <= 1) {
            return event;
        }
        long startTimes = times[0];
        long endTimes = times[1];
        boolean isAllday = isAllDay();
        ContentValues contentValues = getContentValues(timezone, startTimes, endTimes, calendarId
                , eventTitle);
        ContentResolver cr = Utils.getAppContext().getContentResolver();
        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, contentValues);
        long eventId = Utils.parseId(uri);
        // The reminder's minutes come from getDefaultReminders, using the same isAllDay decision
        // as the event row.
        insertNewReminders(isAllday, eventId, new ContentValues());
        event.id = eventId;
        event.startMillis = startTimes;
        event.endMillis = endTimes;
        event.title = eventTitle;
        event.allDay = isAllday;
        if (mEnhanceReminder) {
            event.setHwextAlertType(1);
        }
        return event;
    }

    /**
     * Comma path: a real repeat slot or an empty title rejects creation without a reply. Only time
     * errors (-1 missing, -2 in the past) are reported, through sendMessageToHiVoice.
     */
    private boolean isValidToCreateEvent(long startTime, long endTime, String eventTitle) {
        String rrule = mSlotInfoMap.get(KEY_REPEAT);
        if (!TextUtils.isEmpty(rrule) && !rrule.startsWith("$")) {
            return false;
        }
        if (TextUtils.isEmpty(eventTitle)) {
            return false;
        }
        int returnValue = handleErrorTime(startTime, endTime, true);
        if (returnValue != 256) {
            sendMessageToHiVoice(returnValue);
            return false;
        }
        return true;
    }

    /**
     * HAS_ALARM is 1 because getEvent always adds a reminder row after the insert. ALL_DAY follows
     * isAllDay, matching the UTC timezone the caller chose for all-day events.
     */
    private ContentValues getContentValues(String mDefaultTimezone, long startTime, long endTime,
                                           long calendarId, String eventTitle) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        contentValues.put(CalendarContract.Events.EVENT_TIMEZONE, mDefaultTimezone);
        contentValues.put(CalendarContract.Events.TITLE, eventTitle);
        contentValues.put(CalendarContract.Events.ALL_DAY, isAllDay() ? 1 : 0);
        contentValues.put(CalendarContract.Events.DTSTART, startTime);
        contentValues.put(CalendarContract.Events.DTEND, endTime);
        contentValues.put(CalendarContract.Events.HAS_ALARM, 1);
        getRruleorEnhanceReminderValus(contentValues);
        return contentValues;
    }

    private void insertNewReminders(boolean isAllDay, long eventId, ContentValues values) {
        values.put(CalendarContract.Reminders.MINUTES, getDefaultReminders(isAllDay));
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        values.put(CalendarContract.Reminders.EVENT_ID, eventId);
        ContentResolver cr = Utils.getAppContext().getContentResolver();
        cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
    }

    /**
     * An empty reminder slot uses the stored default preference for all-day or timed events,
     * parsed as an int with -1 on failure. A given value, or an empty one when preferences are
     * unavailable, goes through parseReminder.
     */
    private int getDefaultReminders(boolean isAllDay) {
        int reminders;
        SharedPreferences sharedPref = GeneralPreferences.getSharedPreferences(mContext);
        String reminderUseResult = mSlotInfoMap.get(KEY_REMINDER);
        if (TextUtils.isEmpty(reminderUseResult) && sharedPref != null) {
            Log.info(TAG, "use default reminders");
            if (isAllDay) {
                reminders = Utils.parseInt(sharedPref.getString(
                        "preferences_default_reminder_allday", "-1"), -1);
            } else {
                reminders = Utils.parseInt(sharedPref.getString(
                        "preferences_default_reminder", "-1"), -1);
            }
        } else {
            Log.info(TAG, "use the input reminders from hivoice");
            reminders = parseReminder(reminderUseResult, isAllDay);
        }
        return reminders;
    }

    /**
     * Input that cannot be parsed becomes -1, which maps to the first table entry, -1.
     */
    private int parseReminder(String reminder, boolean isAllDay) {
        int value = Utils.parseInt(reminder, -1);
        if (isAllDay) {
            return getReminderInCalendar(value, mDefaultDayValues);
        } else {
            return getReminderInCalendar(value, mDefaultMinuteValues);
        }
    }

    /**
     * Rounds up to the first table entry not below value; values above every entry take the last.
     * With the minute table, 20 gives 30, 60 gives 60 and 20000 gives 10080; with the day table,
     * 100 gives 1440.
     */
    private int getReminderInCalendar(int value, int[] reminderValues) {
        int i = reminderValues.length;

        for (int minutes : reminderValues) {
            if (value <= minutes) {
                return minutes;
            }
        }

        return reminderValues[i - 1];
    }

    /**
     * Mutates the given CustTime: it keeps the date, zeroes the clock, then reinterprets the
     * fields in timeZone before normalizing, so a device-local date becomes midnight of that date
     * in UTC.
     */
    private long getTimeMillis(String timeZone, CustTime timeToFormat) {
        timeToFormat.setHour(0);
        timeToFormat.setMinute(0);
        timeToFormat.setSecond(0);
        timeToFormat.setTimeZone(timeZone);
        return timeToFormat.normalize(true);
    }

    /**
     * Any rrule makes the event timed. Otherwise a whole-day request is a non-empty start of
     * exactly ten characters with no end.
     */
    private boolean isAllDay() {
        String startTimeString = mSlotInfoMap.get(KEY_START_TIME);
        String endTimeString = mSlotInfoMap.get(KEY_END_TIME);
        String rrule = mSlotInfoMap.get(KEY_RRULE);
        if (!TextUtils.isEmpty(rrule)) {
            return false;
        }
        return !TextUtils.isEmpty(startTimeString)
                && startTimeString.length() == TIME_SHORT_LENGHT && TextUtils.isEmpty(endTimeString);
    }

    /**
     * Comma-path error reply: errorCode is always 0 and both texts come from getErrorMessageId.
     * Without an app context only errorCode and isFinish are sent.
     */
    private void sendMessageToHiVoice(int errorType) {
        int stringId = getErrorMessageId(errorType);
        try {
            JSONObject getCallParams = new JSONObject();
            getCallParams.put(KEY_ERROR_CODE, 0);
            if (Utils.getAppContext() != null) {
                getCallParams.put(KEY_RESPONSE_TEXT, Utils.getAppContext().getString(stringId));
                getCallParams.put(KEY_TTS_TEXT, Utils.getAppContext().getString(stringId));
            }
            getCallParams.put(KEY_IS_FINISH, true);
            Bundle bundle = new Bundle();
            bundle.putString(KEY_SERVICE_REPLY, getCallParams.toString());
            final Message msg = Message.obtain(null, mMessageId);
            msg.setData(bundle);
            if (mReplyMessenger != null) {
                mReplyMessenger.send(msg);
            }
        } catch (JSONException e) {
            Log.error(TAG, "JSONException error");
        } catch (RemoteException ex) {
            Log.error(TAG, "RemoteException error");
        }
    }

    /**
     * -1 (missing time) selects the repeat time-error string. -2 and every other value select the
     * general time-error string, and values other than -1 and -2 are also logged.
     */
    private int getErrorMessageId(int errorType) {
        int getErrorMessageId = R.string.hivoice_create_event_time_error;
        switch (errorType) {
            case -1:
                getErrorMessageId = R.string.hivoice_create_event_time_error_repeat;
                break;
            case -2:
                break;
            default:
                Log.error(TAG, "getErrorMessageId errorcode is error");
                break;
        }
        return getErrorMessageId;
    }

    // 256: time is valid, -1: start or end time missing, -2: start time is before now
    private int handleErrorTime(long startTime, long endTime, boolean isCreate) {
        // With an rrule and both times present, the past-start check below is skipped.
        if (!TextUtils.isEmpty(mSlotInfoMap.get(KEY_RRULE)) && startTime != -1 && endTime != -1) {
            return 256;
        }
        if (startTime == -1 || endTime == -1) {
            return -1;
        } else if (isCreate && !isAllDay() && startTime < System.currentTimeMillis()) {
            return -2;
        } else {
            return 256;
        }
    }

    /**
     * Maps codes 0 to 2 to the caller texts stored under the same resultCode; any other code logs
     * and returns null.
     */
    private JSONObject getCreateRespStringIdOversea(int typeCode) {
        JSONObject responseMap = null;
        switch (typeCode) {
            case 0:
                responseMap = mResponseInfoMap.get(0);
                break;
            case 1:
                responseMap = mResponseInfoMap.get(1);
                break;
            case 2:
                responseMap = mResponseInfoMap.get(2);
                break;
            default:
                Log.info(TAG, "responseCode is error");
                break;
        }
        return responseMap;
    }

    /**
     * Same lookup for view and read replies, also accepting code 3.
     */
    private JSONObject getViewRespStringIdOversea(int typeCode) {
        JSONObject responseMap = null;
        switch (typeCode) {
            case 0:
                responseMap = mResponseInfoMap.get(0);
                break;
            case 1:
                responseMap = mResponseInfoMap.get(1);
                break;
            case 2:
                responseMap = mResponseInfoMap.get(2);
                break;
            case 3:
                responseMap = mResponseInfoMap.get(3);
                break;
            default:
                Log.info(TAG, "responseCode is error");
                break;
        }
        return responseMap;
    }

    /**
     * A negative id replies -1. The Events row is updated only when the hwext_alert_type column
     * exists; without it nothing is updated and no reply is sent.
     */
    private void changeReminderType(long eventId) {
        Log.info(TAG, "changeAlertType");
        if (!isValidEventId(eventId)) {
            Log.info(TAG, "eventId is not exsit");
            sendResponseToHiVoice(-1);
            return;
        }
        int reminderType = mEnhanceReminder ? 1 : 0;
        if (ExtendCalendarEvent.isHwExtAlertTypeExists(Utils.getAppContext())) {
            Uri url = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
            ContentValues contentValue = new ContentValues();
            contentValue.put("hwext_alert_type", reminderType);
            ContentResolver cr = Utils.getAppContext().getContentResolver();
            cr.update(url, contentValue, null, null);
            sendResponseToHiVoice(0);
        }
    }

    /**
     * Adds RRULE when one was given, and hwext_alert_type 1 only when an enhanced reminder was
     * requested and the column exists.
     */
    private ContentValues getRruleorEnhanceReminderValus(ContentValues values) {
        String rrule = mSlotInfoMap.get(KEY_RRULE);
        if (!TextUtils.isEmpty(rrule)) {
            values.put(CalendarContract.Events.RRULE, rrule);
        }
        if (mEnhanceReminder && ExtendCalendarEvent.isHwExtAlertTypeExists(Utils.getAppContext())) {
            values.put("hwext_alert_type", 1);
        }
        return values;
    }

    /**
     * Update reply carrying only errorCode: 0 after a successful update, -1 for permission or id
     * failures.
     */
    private void sendResponseToHiVoice(int errorCode) {
        try {
            JSONObject getCallParams = new JSONObject();
            getCallParams.put(KEY_ERROR_CODE, errorCode);
            Bundle bundle = new Bundle();
            bundle.putString(KEY_SERVICE_REPLY, getCallParams.toString());
            final Message msg = Message.obtain(null, mMessageId);
            msg.setData(bundle);
            if (mReplyMessenger != null) {
                mReplyMessenger.send(msg);
            }
        } catch (JSONException e) {
            Log.error(TAG, "JSONException error");
        } catch (RemoteException ex) {
            Log.error(TAG, "RemoteException error");
        }
    }

    /**
     * A Calendar-style day 1 to 7 maps to WEEK_DAY index 0 to 6; anything else, including the -1
     * default, gives an empty string.
     */
    private String getWeeklyString(int eventWeekOfDay) {
        int index = eventWeekOfDay - 1;
        if (index >= 0 && index < WEEK_DAY.length) {
            return WEEK_DAY[index];
        }
        return "";
    }

    /**
     * Monthly label: the day number followed by a day suffix.
     */
    private String getMonthString(int eventMonthOfDay) {
        StringBuffer rrules = new StringBuffer();
        rrules.append(eventMonthOfDay).append("日");
        return rrules.toString();
    }

    /**
     * Yearly label: month, month suffix, day, day suffix. eventYearOfMonth holds the month and
     * eventMonthOfDay the day.
     */
    private String getYearlyString(int eventMonthOfDay, int eventYearOfMonth) {
        StringBuffer rrules = new StringBuffer();
        rrules.append(eventYearOfMonth).append("月").append(eventMonthOfDay).append("日");
        return rrules.toString();
    }

    /**
     * Turns a nine-character time into a date-time for the rule's next occurrence and records a
     * repeat label. Weekly rules move today forward to the rule's weekday, monthly rules use the
     * rule's day this or next month, yearly rules its month and day this or next year; otherwise
     * today is used. Other lengths return unchanged, and only the start call (isNeedUpdate) stores
     * the label.
     */
    private String rrulesFormatTime(String time, String repeatString, boolean isNeedUpdate) {
        String formatTime = time;
        String currentTime = repeatString;
        if (time != null && time.length() == TIME_HOUR_LENGHT) {
            Calendar calendar = Calendar.getInstance();
            int day = 0;
            String weeklyTime;
            if (mEventWeekOfDay != -1) {
                weeklyTime = repeatString + getWeeklyString(mEventWeekOfDay);
                int curWeekOfDay = calendar.get(Calendar.DAY_OF_WEEK);
                // Example: today Thursday (5) and rule Monday (2) give 7 - 5 + 2 = 4 days ahead;
                // rule Saturday (7) gives 2; the same weekday gives 0.
                if (mEventWeekOfDay >= curWeekOfDay) {
                    day = Math.abs(mEventWeekOfDay - curWeekOfDay);
                } else {
                    day = DAY_OF_WEEK - curWeekOfDay + mEventWeekOfDay;
                }
            } else {
                weeklyTime = repeatString;
            }
            String year;
            String month;
            String date;
            if (mEventMonthOfDay != -1 && mEventYearOfMonth != -1) {
                currentTime = repeatString + getYearlyString(mEventMonthOfDay, mEventYearOfMonth);
                // isNeedAddYear compares with today, so an occurrence still ahead this year keeps
                // the current year.
                boolean isAddYear = isNeedAddYear(calendar, time);
                year = isAddYear ? String.valueOf(calendar.get(Calendar.YEAR) + 1) : String.valueOf(
                        calendar.get(Calendar.YEAR));
                date = String.valueOf(mEventMonthOfDay);
                month = String.valueOf(mEventYearOfMonth);
            } else if (mEventMonthOfDay != -1) {
                currentTime = repeatString + getMonthString(mEventMonthOfDay);
                year = String.valueOf(calendar.get(Calendar.YEAR));
                date = String.valueOf(mEventMonthOfDay);
                boolean isAddMonth = isNeedAddMonth(calendar, time);
                // Calendar.MONTH is zero-based, hence the first +1; the second +1 selects next
                // month when this month's occurrence has already passed.
                month = isAddMonth ? String.valueOf(calendar.get(Calendar.MONTH) + 1 + 1) : String
                        .valueOf(calendar.get(Calendar.MONTH) + 1);
            } else {
                year = String.valueOf(calendar.get(Calendar.YEAR));
                date = String.valueOf(calendar.get(Calendar.DATE) + day);
                month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
                currentTime = weeklyTime;
            }
            formatTime = getTimeString(time, date, month, year);
        }
        if (isNeedUpdate) {
            mSlotInfoMap.put(KEY_REPEAT_STRING, currentTime);
            Log.info(TAG, "repeatString is: " + currentTime);
        }
        return formatTime;
    }

    /**
     * Builds year-month-day with two-digit month and day, so month 3 and day 7 become 03 and 07,
     * then appends time unchanged.
     */
    private String getTimeString(String time, String date, String month, String year) {
        if (month.length() < TIME_TWO) {
            month = "0" + month;
        }
        if (date.length() < TIME_TWO) {
            date = "0" + date;
        }
        StringBuffer currentTime = new StringBuffer();
        currentTime.append(year).append("-").append(month).append("-").append(date).append(time);
        return currentTime.toString();
    }

    /**
     * Combines today's date with the given time, used to test whether today's occurrence has
     * already passed.
     */
    private String getTimeFormat(String time) {
        Calendar calendar = Calendar.getInstance();
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String day = String.valueOf(calendar.get(Calendar.DATE));
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        return getTimeString(time, day, month, year);
    }

    /**
     * Next month when the rule's day falls earlier in the month than today, or is today with its
     * time already passed. With today the 20th, rule day 5 moves to next month and rule day 25
     * stays in this month.
     */
    private boolean isNeedAddMonth(Calendar calendar, String time) {
        boolean isAddMonth = false;
        int startDay = calendar.get(Calendar.DAY_OF_MONTH);
        if (mEventMonthOfDay < startDay) {
            isAddMonth = true;
        } else if (mEventMonthOfDay == startDay) {
            String formatTime = getTimeFormat(time);
            long formatStartTime = HiVoiceTimeUtils.formatStartTimeToMilliseconds(formatTime);
            isAddMonth = formatStartTime < System.currentTimeMillis();
        }
        return isAddMonth;
    }

    /**
     * Next year when the rule's month is earlier than the current month, the same month with an
     * earlier day, or today with its time already passed.
     */
    private boolean isNeedAddYear(Calendar calendar, String time) {
        boolean isAddYear = false;
        int startDay = calendar.get(Calendar.DAY_OF_MONTH);
        int startMonth = calendar.get(Calendar.MONTH) + 1;
        if (startMonth > mEventYearOfMonth) {
            isAddYear = true;
        } else if (startMonth == mEventYearOfMonth) {
            if (startDay > mEventMonthOfDay) {
                isAddYear = true;
            } else if (startDay == mEventMonthOfDay) {
                String formatTime = getTimeFormat(time);
                long formatStartTime = HiVoiceTimeUtils.formatStartTimeToMilliseconds(formatTime);
                isAddYear = (formatStartTime < System.currentTimeMillis());
            }
        }
        return isAddYear;
    }

    /**
     * Resets the three rule fields, parses the rrule and returns a fixed label per frequency;
     * weekly, monthly and yearly rules also record their first BYDAY, BYMONTHDAY, or BYMONTHDAY
     * with BYMONTH. A parse failure is only logged and the frequency read afterwards still decides
     * the label. Empty rules and other frequencies return null.
     */
    private String getRepeatEventCount(String rrule) {
        mEventWeekOfDay = -1;
        mEventMonthOfDay = -1;
        mEventYearOfMonth = -1;
        if (!TextUtils.isEmpty(rrule)) {
            EventRecurrence eventRecurrence = new EventRecurrence();
            try {
                eventRecurrence.parse(rrule);
            } catch (EventRecurrence.InvalidFormatException e) {
                Log.warning(TAG, "parse time exception.");
            }
            int repeat = eventRecurrence.freq;
            if (repeat == EventRecurrence.DAILY) {
                return "每天";
            } else if (repeat == EventRecurrence.WEEKLY) {
                if (eventRecurrence.byday != null && eventRecurrence.byday.length > 0) {
                    // dayToUtilDay yields Calendar day numbers, so rrulesFormatTime can compare
                    // this with Calendar.DAY_OF_WEEK.
                    mEventWeekOfDay = EventRecurrenceFormatter.dayToUtilDay(eventRecurrence.byday[0]);
                }
                return "每周";
            } else if (repeat == EventRecurrence.MONTHLY) {
                if (eventRecurrence.bymonthday != null && eventRecurrence.bymonthday.length > 0) {
                    mEventMonthOfDay = eventRecurrence.bymonthday[0];
                }
                return "每月";
            } else if (repeat == EventRecurrence.YEARLY) {
                if (eventRecurrence.bymonthday != null && eventRecurrence.bymonthday.length > 0
                        && eventRecurrence.bymonth != null && eventRecurrence.bymonth.length > 0) {
                    mEventMonthOfDay = eventRecurrence.bymonthday[0];
                    mEventYearOfMonth = eventRecurrence.bymonth[0];
                }
                return "每年";
            } else {
                Log.debug(TAG, "reture invalid repeatString");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * -1, the default for a missing or unreadable id, fails this test.
     */
    private boolean isValidEventId(long eventId) {
        return eventId >= 0;
    }
}
