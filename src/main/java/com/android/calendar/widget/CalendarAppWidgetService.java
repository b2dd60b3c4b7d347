/*
 * Supplies the rows of a scrollable agenda home-screen widget. RemoteViewsService hands out a
 * CalendarFactory, which loads event instances from the calendar provider's Instances table
 * through a CursorLoader, builds a shared CalendarAppWidgetModel and turns its rows into day
 * headers, event items or loading and empty views. The factory is also a broadcast receiver: a
 * broadcast that passes the permission and FA checks queues a reload on a single-thread executor
 * and then on the factory's handler, with a version counter so that only the newest queued reload
 * runs. After each load it sets an exact alarm for the next refresh (next midnight or the earliest
 * upcoming event start or end) and tells the widget host that the list data changed. The static
 * model, widget state and last-update time are shared by all factories, and TimeBroadcastReceiver
 * spots date changes on minute ticks.
 */
package com.android.calendar.widget;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Instances;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.android.calendar.CalendarUtils;
import com.android.calendar.CategoryEventsFilter;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.mycalendar.CalendarWidgetService;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HSVUtils;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.PermissionUtils;
import com.android.calendar.widget.CalendarAppWidgetModel.DayInfo;
import com.android.calendar.widget.CalendarAppWidgetModel.EventInfo;
import com.android.calendar.widget.CalendarAppWidgetModel.RowInfo;
import com.huawei.calendar.cockpit.CalendarSetting;
import com.huawei.calendar.fa.CardUtils;
import com.huawei.calendar.fa.FaController;
import com.huawei.calendar.onelink.ExtendCalendarEvent;
import com.huawei.calendar.utils.BackgroundTaskUtils;
import com.huawei.calendar.utils.IntentUtils;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class CalendarAppWidgetService extends RemoteViewsService {
    /**
     * Extra key put on the intent handed to FaController for lock-change broadcasts; its value is
     * the result of Utils.checkIsLockedApp.
     */
    private static final String APP_LOCK_STATUS = "app_lock_status";

    private static final String ASC = " ASC, ";
    /**
     * Appended to the sort order as a LIMIT clause, so at most 150 instance rows ever reach the
     * model, however many events fall in the query window.
     */
    private static final int EVENT_MAX_COUNT = 150;
    private static final String DESC = " DESC, ";
    // Fallback delay for the next update, in milliseconds.
    private static final long UPDATE_TIME_NO_EVENTS = DateUtils.HOUR_IN_MILLIS * 6;
    /**
     * One week; createLoaderUri adds this plus one more day to the current time to get the end of
     * the query window.
     */
    private static final long SEARCH_DURATION = DateUtils.WEEK_IN_MILLIS;

    /** The number of days shown by the widget */
    static final int MAX_DAYS = 7;
    // Selection and sort for cursor

    private static final String EVENT_SORT_ORDER = "startDay ASC, begin ASC, end DESC, title ASC"
            + " LIMIT " + EVENT_MAX_COUNT;
    /**
     * Base selection that keeps only instances of visible calendars; queryForSelection picks one
     * of the three selections for each query.
     */
    private static final String EVENT_SELECTION = Instances.VISIBLE + "=1";
    /**
     * Used when the important-event column exists, so those rows are left out of the widget.
     */
    private static final String EVENT_SELECTION_WITH_IMPORTANT = Instances.VISIBLE + "=1 AND "
            + "important_event_type" + "=0";
    /**
     * Chosen when the hide-declined preference is on; it replaces the important-type selection
     * rather than adding to it.
     */
    private static final String EVENT_SELECTION_HIDE_DECLINED = Instances.VISIBLE + "=1 AND "
            + Instances.SELF_ATTENDEE_STATUS + "!=" + Attendees.ATTENDEE_STATUS_DECLINED;

    /**
     * Column order must match the INDEX_ constants below, since rows are read by position. The
     * static block may swap the color column in place before any loader gets this array.
     * SYNC_DATA2 sits at position 11, the slot named INDEX_CONTACT_ID.
     */
    private static final String[] EVENT_PROJECTIONS = {
            Instances.ALL_DAY, Instances.BEGIN, Instances.END, Instances.TITLE,
            Instances.EVENT_LOCATION, Instances.EVENT_ID, Instances.START_DAY,
            Instances.END_DAY, Instances.DISPLAY_COLOR, Instances.SELF_ATTENDEE_STATUS,
            Instances.CALENDAR_ID, Instances.SYNC_DATA2, Instances.SYNC_DATA7
    };
    /**
     * Size in dip given to a begin or end view whose label is too wide for the time area;
     * mMinTextSize is the matching pixel size used to measure and wrap that label.
     */
    private static final int MIN_TEXT_SIZE_WITH_DIP = 10;
    /**
     * Applied to the begin and end time views of every event row, for the 24-hour or the 12-hour
     * variant.
     */
    private static final int SECOND_TITLE_TEXT_SIZE_WITH_DIP = 12;

    // The indices of the columns in the EVENT_PROJECTIONS array
    static final int INDEX_ALL_DAY = 0;
    static final int INDEX_BEGIN = 1;
    static final int INDEX_END = 2;
    static final int INDEX_TITLE = 3;
    static final int INDEX_EVENT_LOCATION = 4;
    static final int INDEX_EVENT_ID = 5;
    static final int INDEX_START_DAY = 6;
    static final int INDEX_END_DAY = 7;
    static final int INDEX_COLOR = 8;
    static final int INDEX_SELF_ATTENDEE_STATUS = 9;
    static final int INDEX_CALENDAR_ID = 10;
    /**
     * Points at the SYNC_DATA2 column of the projection.
     */
    static final int INDEX_CONTACT_ID = 11;

    static final int UPDATE_DAYS = 6;
    static final int EVENT_MIN_COUNT = 20;

    // Widget states.
    static final int WIDGET_LOADING = 0;
    static final int WIDGET_NOEVENTS = 1;
    static final int WIDGET_EVENTS = 2;
    private static final String TAG = "ScheduleWidget";
    /**
     * Passed to CursorLoader.setUpdateThrottle, so provider changes that arrive in quick
     * succession wait at least 500 ms after a finished load before the next one runs.
     */
    private static final int WIDGET_UPDATE_THROTTLE = 500;
    /**
     * Both read (index 0) and write (index 1) must be granted before the loader is created or a
     * broadcast is handled.
     */
    private static final String[] CALENDARPERMISSIONS = { Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR };
    /**
     * 86,400,000 ms, which fits in an int; used to pad the query window by a day on each side and
     * as the 24-hour bound in isLastTimeOfDay.
     */
    public static final int WIGET_ONE_DAY_MILL = 24 * 60 * 60 * 1000;

    static {
        // Runs once when the class loads, before any loader is built, so the array change is seen
        // by every query.
        if (!Utils.isJellybeanOrLater()) {
            // Pre-Jellybean, use the calendar color column
            EVENT_PROJECTIONS[INDEX_COLOR] = CalendarContract.Calendars.CALENDAR_COLOR;
        }
    }

    /**
     * Each call builds a new factory holding the application context and the widget id from the
     * intent.
     */
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new CalendarFactory(getApplicationContext(), intent);
    }

    /**
     * Builds a log string of the raw millis, the local time and the signed distance from now.
     * Example: millis = now + 150,000 gives delta 150,000 > 60,000, so "(+2 mins)". Any delta at
     * or below one minute, including every negative one, uses seconds: now − 120,000 gives "(-120
     * secs)", which is the case in onLoadComplete, the only caller here, where the trigger is
     * already past.
     */
    static String formatDebugTime(long millis, long now) {
        CustTime time = new CustTime();
        time.set(millis);

        long delta = millis - now;

        if (delta > DateUtils.MINUTE_IN_MILLIS) {
            long delta_min = delta / DateUtils.MINUTE_IN_MILLIS;
            return String.format(Locale.ROOT, "[%d] %s (%+d mins)", millis, time.format("%H:%M:%S"),
                    delta_min);
        } else {
            long delta_sec = delta / DateUtils.SECOND_IN_MILLIS;
            return String.format(Locale.ROOT, "[%d] %s (%+d secs)", millis, time.format("%H:%M:%S"),
                    delta_sec);
        }
    }

    /**
     * Fits a label into maxWidth: text that already fits is returned unchanged; otherwise it is
     * split at word boundaries, any single part wider than maxWidth is ellipsized, and the last
     * part is moved onto a second line. Null paint or source gives an empty string.
     */
    private static String getWrapString(TextPaint paint, String source, float textSize, float maxWidth) {
        if (paint == null || source == null) {
            Log.warning(TAG, "getWrapString pain or string is null");
            return "";
        }
        // The size must be set before measuring; the caller's paint keeps this size afterwards.
        paint.setTextSize(textSize);
        float sourceWidth = paint.measureText(source);
        StringBuilder textBuilder = new StringBuilder(100);
        // when the text fits in maxWidth, no need to handle.
        if (!(sourceWidth > maxWidth)) {
            return source;
        }
        // Splitting on \b yields words and the separators between them as separate parts; trimming
        // first avoids leading or trailing space parts. Example: "All day" becomes "All", " ",
        // "day".
        String[] wordArr = source.trim().split("\\b");
        // Holds the last index, not the count, so 0 means one part and 1 means two.
        int wordArrLen = wordArr.length - 1;
        for (int i = 0; i <= wordArrLen; i++) {
            float wordWidth = paint.measureText(wordArr[i]);
            if (wordWidth > maxWidth) {
                // when one word is more than maxWidth, ellipsize this word.
                wordArr[i] = TextUtils.ellipsize(
                        wordArr[i], paint, maxWidth, TextUtils.TruncateAt.END).toString();
            }
        }
        // A single part (wordArrLen 0) falls to the else branch, where the loop does nothing and
        // just the possibly ellipsized part is returned.
        if (wordArrLen == 1) {
            // with only two parts, ellipsize the whole string and return just one line.
            return TextUtils.ellipsize(source, paint, maxWidth, TextUtils.TruncateAt.END).toString();
        } else {
            // otherwise join the parts and put the last one on a second line.
            for (int i = 0; i < wordArrLen; i++) {
                textBuilder.append(wordArr[i]);
                // The line break goes after the second-to-last part. Tracing "All day": parts
                // "All", " ", "day" give "All " + line separator + "day".
                if (i == wordArrLen - 1) {
                    textBuilder.append(System.lineSeparator());
                }
            }
            textBuilder.append(wordArr[wordArrLen]);
            return textBuilder.toString();
        }
    }

    /**
     * One object plays four roles: RemoteViewsFactory for the widget list, listener for its
     * CursorLoader, listener for preference changes, and broadcast receiver. Rows are always built
     * from the static sModel, so whichever factory finishes a load last decides what every factory
     * shows.
     */
    public static class CalendarFactory extends BroadcastReceiver
            implements android.widget.RemoteViewsService.RemoteViewsFactory,
            Loader.OnLoadCompleteListener<Cursor>, SharedPreferences.OnSharedPreferenceChangeListener {
        private static final long DEFAULT_VALUE_LONG = -1L;
        /**
         * Marks mAppWidgetId when the loader was first built from a broadcast rather than with a
         * bound widget; notifyDataChanged then notifies every widget of the provider.
         */
        private static final int DEFAULT_VALUE = -1;
        /**
         * TimeBroadcastReceiver writes the new date under this key on a date change;
         * onSharedPreferenceChanged reacts to it with a reload.
         */
        private static final String KEY_CROSS_DAY = "CROSS_DAY";
        private static final int MINUTE_EACH_HOUER = 60;
        /**
         * PRIME and MOVE_RIGHT fold an event's 64-bit id and start time into one item id in
         * getItemIdLocked.
         */
        private static final long PRIME = 31;
        private static final String FROM_ONRECEIVE = "CalendarFactory.onReceive";
        private static final int MOVE_RIGHT = 32;
        /**
         * Broadcast action for an app-lock change; it adds the lock status to the FA intent and
         * causes a widget redraw in onReceive.
         */
        private static final String LOCK_CHANGE_ACTION = "com.huawei.systemmanager.LOCKCHANGE";

        /**
         * Starts at the six-hour constant, a moment near the start of epoch time, so the first
         * setAlarm call always sees a different year or day and sends the update broadcast.
         */
        private static long sLastUpdateTime = UPDATE_TIME_NO_EVENTS;
        private static CalendarAppWidgetModel sModel = null;
        /**
         * Incremented by each postHandler call on an existing loader; a queued reload whose
         * version is below the current value skips, so out of a burst of broadcasts only the last
         * posted reload queries.
         */
        private static final AtomicInteger CURRENT_VERSION = new AtomicInteger(0);
        /**
         * A single thread, shared by all factories, so postHandler calls from onReceive run one at
         * a time and in arrival order, off the receiving thread.
         */
        private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

        /**
         * Volatile because it is written while rows are built and in setAlarm, and read through
         * getState.
         */
        private volatile static int sWidgetStatus = WIDGET_LOADING;

        private Context mContext;
        private Resources mResources;
        private int mAppWidgetId;
        private CursorLoader mLoader;
        /**
         * Bound to the looper of the thread that built the factory; loader creation and reloads
         * are posted here so they run on that thread.
         */
        private final Handler mHandler = new Handler();
        private BroadcastReceiver mBroadcastReceiver;
        /**
         * Guards against registering or unregistering the time receiver twice.
         */
        private boolean mIsRegister;
        private SharedPreferences mPrefs;
        /**
         * Pixel width of the time column, recomputed by setTimeAreaWidth for every event row
         * before any label is measured against it.
         */
        private int mTimeAreaWidth;
        /**
         * Ratio of the default display's real density to the resources' density; every pixel
         * dimension used for measuring is scaled by it.
         */
        private float mDisplayOffset = 1.0f;
        private int mSecondTitleTextSize;
        private int mMinTextSize;

        // MUST use it because onLoadcomplete maybe raised when need to query the loading
        private volatile boolean mIsLoadFinish = false;

        /**
         * Refreshed on the loader's background thread in loadInBackground and passed to the model
         * build in onLoadComplete.
         */
        private CategoryEventsFilter mCategoryFillter;

        /**
         * Handed to Utils.getTimeZone in onLoadComplete and removed with removeTZCallback in
         * onDestroy; when run it forces a reload with the loader's existing URI and selection.
         */
        private final Runnable mTimezoneChanged = new Runnable() {
            @Override
            public void run() {
                if (mLoader == null) {
                    return;
                }
                try {
                    // Cleared before forceLoad so that, with no model yet, rows built in the
                    // meantime show the loading view rather than the empty one.
                    mIsLoadFinish = false;
                    mLoader.forceLoad();
                } catch (Exception e) {
                    Log.error(TAG, "run Exception!");
                }
            }
        };
        /**
         * Leaves every field at its default; onReceive sets mContext from its argument before
         * anything else uses it.
         */
        public CalendarFactory() {
        }

        /**
         * With a null context or intent all fields stay unset. A missing widget-id extra gives id
         * 0.
         */
        protected CalendarFactory(Context context, Intent intent) {
            if (context == null || intent == null) {
                Log.error(TAG, "CalendarFactory context or intent is null");
                return;
            }
            mContext = context;
            mResources = context.getResources();
            mAppWidgetId = IntentUtils.getIntExtra(
                    intent, AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }

        /**
         * Only the notepad, intelligent and cross-day keys cause a reload, and only once a loader
         * exists; other preference changes are ignored.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (!("NotepadVisiable".equals(key) || "IntelligentVisiable".equals(key)
                    || KEY_CROSS_DAY.equals(key))
                    || (mLoader == null)) {
                return;
            }
            try {
                mIsLoadFinish = false;
                mLoader.forceLoad();
            } catch (Exception e) {
                Log.error(TAG, "onSharedPreferenceChanged Exception!");
            }
        }
        /**
         * The runnable runs on the handler and always finishes the PendingResult from goAsync,
         * through HwUtils, even when skipLoad does nothing, so the broadcast is never left open.
         */
        private Runnable createUpdateLoaderRunnable(
                final String selection, final BroadcastReceiver.PendingResult result,
                final int version) {
            return new Runnable() {
                @Override
                public void run() {
                    skipLoad(version, selection);
                    HwUtils.safeFinishPendingResult(result, TAG);
                }
            };
        }

        /**
         * Drops the request if no loader exists or a newer request has been queued. Otherwise it
         * resets the URI so the query window moves with the current time, applies the newest
         * selection and forces a load.
         */
        private void skipLoad(int version, String selection) {
            if (mLoader == null || version < CURRENT_VERSION.get()) {
                return;
            }
            Uri uri = createLoaderUri();
            if (uri != null) {
                mLoader.setUri(uri);
            }
            mLoader.setSelection(selection);
            try {
                mIsLoadFinish = false;
                mLoader.forceLoad();
            } catch (Exception e) {
                Log.error(TAG, "createUpdateLoaderRunnable Exception!");
            }
        }

        /**
         * The loader starts first; the display offset must be set before the two text sizes, which
         * multiply pixel dimensions by it. Both sizes must exist before getViewAt measures labels.
         */
        @Override
        public void onCreate() {
            initLoader(queryForSelection());

            if (mBroadcastReceiver == null) {
                mBroadcastReceiver = new TimeBroadcastReceiver();
            }
            if (!mIsRegister) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_TIME_TICK);
                // Both actions go to TimeBroadcastReceiver, which acts only on the minute tick.
                intentFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
                mContext.registerReceiver(mBroadcastReceiver, intentFilter);
                mIsRegister = true;
            }

            mDisplayOffset = getDisplayOffset(mContext);
            mPrefs = GeneralPreferences.getSharedPreferences(mContext);
            if (mPrefs != null) {
                mPrefs.registerOnSharedPreferenceChangeListener(this);
            }

            mSecondTitleTextSize = (int) (mDisplayOffset * mContext.getResources().getDimensionPixelSize(
                    R.dimen.textSizeBody3_dp));
            mMinTextSize = (int) (mDisplayOffset * mContext.getResources().getDimensionPixelOffset(
                    R.dimen.textSizeCaption_dp));
        }

        /**
         * Stops the loader and drops every listener this factory registered. The static model is
         * not cleared, so other factories keep showing it.
         */
        @Override
        public void onDestroy() {
            if (mLoader != null) {
                mLoader.reset();
            }

            if (mBroadcastReceiver != null && mIsRegister) {
                mContext.unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
                mIsRegister = false;
            }
            if (mPrefs != null) {
                mPrefs.unregisterOnSharedPreferenceChangeListener(this);
            }
            CalendarUtils.TimeZoneUtils.removeTZCallback(mTimezoneChanged);
        }

        /**
         * Data arrives through onLoadComplete, which calls notifyDataChanged itself.
         */
        @Override
        public void onDataSetChanged() {
            // No need to do anything here
        }

        @Override
        public RemoteViews getLoadingView() {
            return new RemoteViews(mContext.getPackageName(), R.layout.appwidget_loading);
        }

        /**
         * Asks the provider to redraw every widget instance it owns. If the id lookup throws
         * IllegalStateException, the empty array stays and nothing is redrawn.
         */
        private void updateWidgetViews() {
            AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
            int[] appWidgetIds = new int[0];
            try {
                appWidgetIds = manager.getAppWidgetIds(
                        CalendarAppWidgetProvider.getComponentName(mContext));
            } catch (IllegalStateException e) {
                Log.error(TAG, "updateWidgetViews occur IllegalStateException");
            }

            if (appWidgetIds != null && appWidgetIds.length > 0) {
                CalendarAppWidgetProvider.performUpdate(mContext, manager, appWidgetIds, null);
            }
        }

        /**
         * Integer.valueOf(0) returns the same cached object on each call, so this block, getItemId
         * and onLoadComplete all hold one lock.
         */
        @Override
        public RemoteViews getViewAt(int position) {
            // Uses the same lock as onLoadComplete, so the model is not replaced while a row is built.
            synchronized (Integer.valueOf(0)) {
                return getViewAtLocked(position);
            }
        }

        /**
         * Checks the position, shows loading or empty views when there is no model, then checks
         * that at least one event overlaps the seven days from today before building a row by its
         * type.
         */
        private RemoteViews getViewAtLocked(int position) {
            // Guard when we get garbage from the direct binder interface
            if (position < 0 || position >= getCount()) {
                Log.warning(TAG, "getViewAt: position " + position + " , getCount() "
                        + getCount());
                return null;
            }
            RemoteViews views = getRemoteViewsLoadingOrLoaded();
            if (null != views) {
                return views;
            }

            boolean hasEvents = false;
            // Today's Julian day in the app's time zone is the base for the offsets below.
            // Example: an event with startDay today+3 and endDay today+4 gives offsets 3 and 4,
            // within range; one that ended yesterday has endOffset −1 and is skipped.
            CustTime weekTime = new CustTime(Utils.getTimeZone(mContext, null));
            weekTime.setToNow();
            int weekJulianDay =
                    CustTime.getJulianDay(weekTime.toMillis(false),
                            weekTime.getGmtoff());

            for (EventInfo info : sModel.mEventInfos) {
                if (info == null) {
                    continue;
                }
                int startOffset = info.mStartDay - weekJulianDay;
                int endOffset = info.mEndDay - weekJulianDay;
                if (endOffset >= 0 && startOffset < MAX_DAYS) {
                    hasEvents = true;
                    break;
                }
            }
            // These checks run before mRowInfos.get, so an empty row list never reaches it even
            // though getCount reports 1 for it.
            if (sModel.mEventInfos.isEmpty() || sModel.mRowInfos.isEmpty() || !hasEvents) {
                return getEmptyInfoModelView();
            }
            RowInfo rowInfo = sModel.mRowInfos.get(position);
            Log.info("ScheduleWidget", "getViewAt: sWidgetStatus " + sWidgetStatus);
            // The first event row after another state switches the status and redraws the widgets
            // once.
            if (sWidgetStatus != WIDGET_EVENTS) {
                setWidgetStatus(WIDGET_EVENTS);
                updateWidgetViews();
            }
            // Row type 2: no events today.
            if (rowInfo.mType == 2) {
                return new RemoteViews(mContext.getPackageName(), R.layout.appwidget_today_empty);
            }
            // Row type 0: day header.
            if (rowInfo.mType == 0) {
                RemoteViews finalViews = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_day);
                if (sModel.mDayInfos != null && (rowInfo.mIndex >= 0 && rowInfo.mIndex < sModel.mDayInfos.size())) {
                    setDayRowInfo(finalViews, rowInfo);
                }
                return finalViews;
            } else {
                // An out-of-range event index still yields a plain item layout instead of a null
                // row.
                if (rowInfo.mIndex < 0 || sModel.mEventInfos.size() <= rowInfo.mIndex) {
                    return new RemoteViews(mContext.getPackageName(), R.layout.widget_item);
                }
                return getEventItemView(rowInfo);
            }
        }

        /**
         * Returns null only when a model exists, telling the caller to build the real row.
         */
        private RemoteViews getRemoteViewsLoadingOrLoaded() {
            RemoteViews nullModelLoadingViews = null;
            RemoteViews emptyInfoLoadingViews = null;
            if (sModel == null) {
                if (!mIsLoadFinish) {
                    nullModelLoadingViews = getNullModelView();
                    Log.warning(TAG, "getViewAt: loading events ");
                    return nullModelLoadingViews;
                }
                emptyInfoLoadingViews = getEmptyInfoModelView();
                Log.warning(TAG, "getViewAt: load eventsModel is null ");
                return emptyInfoLoadingViews;
            }
            return null;
        }

        /**
         * setTimeAreaWidth must run before the all-day or timed helpers, since they measure labels
         * against mTimeAreaWidth.
         */
        private RemoteViews getEventItemView(RowInfo rowInfo) {
            EventInfo event = sModel.mEventInfos.get(rowInfo.mIndex);
            RemoteViews finalViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_item);
            setTimeAreaWidth(finalViews);
            finalViews.setInt(R.id.widget_row, "setBackgroundResource", R.drawable.agenda_item_bg_primary);
            finalViews.setViewVisibility(R.id.agenda_item_color, View.VISIBLE);
            boolean isDeclinedEvent;
            // A declined event gets strikethrough on its title, location and time labels.
            isDeclinedEvent = event.mSelfAttendeeStatus
                    == Attendees.ATTENDEE_STATUS_DECLINED;

            updateTextView(finalViews, R.id.where, event.mWhere, isDeclinedEvent);
            updateTextView(finalViews, R.id.title, event.mVisibTitle, event.mTitle,
                    isDeclinedEvent);
            // Hides the divider under the last event of a day.
            finalViews.setViewVisibility(R.id.divider, rowInfo.mIsLastRowAtJulianDay ? View.GONE :
                    View.VISIBLE);
            if (DateFormat.is24HourFormat(mContext)) {
                finalViews.setTextViewTextSize(R.id.time_area_24_begin, TypedValue.COMPLEX_UNIT_DIP,
                        SECOND_TITLE_TEXT_SIZE_WITH_DIP);
                finalViews.setTextViewTextSize(R.id.time_area_24_end, TypedValue.COMPLEX_UNIT_DIP,
                        SECOND_TITLE_TEXT_SIZE_WITH_DIP);
            } else {
                finalViews.setTextViewTextSize(R.id.time_area_12_begin, TypedValue.COMPLEX_UNIT_DIP,
                        SECOND_TITLE_TEXT_SIZE_WITH_DIP);
                finalViews.setTextViewTextSize(R.id.time_area_12_end, TypedValue.COMPLEX_UNIT_DIP,
                        SECOND_TITLE_TEXT_SIZE_WITH_DIP);
            }

            if (event.mIsAllDay) {
                updateAllDayView(event, finalViews, isDeclinedEvent);
            } else {
                updateNotAllDayView(event, finalViews, isDeclinedEvent, rowInfo);
            }
            setDrawable(event, finalViews);
            fillInIntent(event, finalViews);

            return finalViews;
        }

        /**
         * Lets code outside the factory read the current widget state.
         */
        public static int getState() {
            return sWidgetStatus;
        }

        private static void setWidgetStatus(int status) {
            sWidgetStatus = status;
        }

        /**
         * Shown while no model exists and a load is pending; a click opens the app through the
         * provider's launch fill-in intent with fixed arguments.
         */
        private RemoteViews getNullModelView() {
            if (sWidgetStatus != WIDGET_LOADING) {
                setWidgetStatus(WIDGET_LOADING);
                updateWidgetViews();
            }

            RemoteViews nullModelRemoteViews = new RemoteViews(mContext.getPackageName(),
                    R.layout.appwidget_loading);
            nullModelRemoteViews.setOnClickFillInIntent(R.id.appwidget_loading,
                    CalendarAppWidgetProvider.getLaunchFillInIntent(mContext, -3L,
                            0, 0, false, false, -1));
            return nullModelRemoteViews;
        }

        /**
         * Shown when no event overlaps the next seven days, or when a load finished without a
         * model; it switches the status and redraws once.
         */
        private RemoteViews getEmptyInfoModelView() {
            if (sWidgetStatus != WIDGET_NOEVENTS) {
                setWidgetStatus(WIDGET_NOEVENTS);
                updateWidgetViews();
            }

            RemoteViews emptyInfoRemoteViews = new RemoteViews(mContext.getPackageName(),
                    R.layout.appwidget_no_events);
            emptyInfoRemoteViews.setOnClickFillInIntent(R.id.appwidget_no_events,
                    CalendarAppWidgetProvider.getLaunchFillInIntent(mContext, -3L,
                            0, 0, false, false, -1));
            return emptyInfoRemoteViews;
        }

        /**
         * Measures the all-day label at mSecondTitleTextSize; if it is wider than the time column,
         * the begin view drops to 10 dip and the label is wrapped at mMinTextSize. The label goes
         * to the begin view of the visible 24- or 12-hour variant and to the when view, and the
         * end view is cleared.
         */
        private void updateAllDayView(EventInfo event, RemoteViews finalViews, boolean isDeclinedEvent) {
            String allDayTime = mContext.getString(R.string.all_day);
            TextPaint paint = new TextPaint();
            paint.setTextSize(mSecondTitleTextSize);
            if (paint.measureText(allDayTime) > mTimeAreaWidth) {
                finalViews.setTextViewTextSize(R.id.begin, TypedValue.COMPLEX_UNIT_DIP, MIN_TEXT_SIZE_WITH_DIP);
                allDayTime = getWrapString(paint, allDayTime, mMinTextSize, mTimeAreaWidth);
            }
            if (DateFormat.is24HourFormat(mContext)) {
                finalViews.setViewVisibility(R.id.time_area_12, View.GONE);
                finalViews.setViewVisibility(R.id.time_area_24, View.VISIBLE);
                updateTextView(finalViews, R.id.time_area_24_begin,
                        allDayTime, isDeclinedEvent);
                updateTextView(finalViews, R.id.time_area_24_end, "", isDeclinedEvent);
            } else {
                finalViews.setViewVisibility(R.id.time_area_24, View.GONE);
                finalViews.setViewVisibility(R.id.time_area_12, View.VISIBLE);
                updateTextView(finalViews, R.id.time_area_12_begin,
                        allDayTime, isDeclinedEvent);
                updateTextView(finalViews, R.id.time_area_12_end, "", isDeclinedEvent);
            }
            updateTextView(finalViews, R.id.when, allDayTime, isDeclinedEvent);
        }

        /**
         * A zero-duration event, same start and end instant on the same day, shows only its start
         * time; every other timed event goes to updateGeneralEventView with the formatted start
         * time.
         */
        private void updateNotAllDayView(EventInfo event, RemoteViews finalViews,
                                         boolean isDeclinedEvent, RowInfo rowInfo) {
            String startTime;
            String zeroDurationAppTime = Utils.formatDateRange(mContext,
                    event.mStart, event.mStart, DateUtils.FORMAT_SHOW_TIME);
            // zero-duration events show only their start time.
            if (event.mStart == event.mEnd && event.mStartDay == event.mEndDay) {
                if (DateFormat.is24HourFormat(mContext)) {
                    finalViews.setViewVisibility(R.id.time_area_12, View.GONE);
                    finalViews.setViewVisibility(R.id.time_area_24, View.VISIBLE);
                    updateTextView(finalViews, R.id.time_area_24_begin,
                            zeroDurationAppTime, isDeclinedEvent);
                    updateTextView(finalViews, R.id.time_area_24_end, "", isDeclinedEvent);
                } else {
                    finalViews.setViewVisibility(R.id.time_area_24, View.GONE);
                    finalViews.setViewVisibility(R.id.time_area_12, View.VISIBLE);
                    updateTextView(finalViews, R.id.time_area_12_begin,
                            zeroDurationAppTime, isDeclinedEvent);
                    updateTextView(finalViews, R.id.time_area_12_end, "", isDeclinedEvent);
                }
                updateTextView(finalViews, R.id.when, zeroDurationAppTime,
                        isDeclinedEvent);
            } else {
                startTime = zeroDurationAppTime;
                updateGeneralEventView(rowInfo, event, startTime, finalViews, isDeclinedEvent);
            }
        }

        /**
         * Chooses labels from where this row's day sits in the event. Example, 22:00 to 02:00 next
         * day: on the first day's row the start is that day and the end is not, the end minute is
         * 120, so not midnight, so begin is 22:00 and end is the start-date label; on the second
         * day's row isLastTimeOfDay returns true, so begin is the end-date label and end is 02:00.
         * A day strictly inside the event shows the all-day label with no end.
         */
        private void updateGeneralEventView(RowInfo rowInfo, EventInfo event, String startTime,
                                            RemoteViews finalViews, boolean isDeclinedEvent) {
            String whenTime;
            String allDayTime;
            String beginTime;
            String endTime;
            String timeZone = Utils.getTimeZone(mContext, null);
            // Here the formatted instant is the event's end, unlike the start time passed in.
            String zeroDurationAppTime = Utils.formatDateRange(mContext,
                event.mEnd, event.mEnd, DateUtils.FORMAT_SHOW_TIME);
            // The row's day is turned into a time value that Utils.isSameDay compares with the
            // start and the end in the same zone.
            long julianDayTime = new CustTime(timeZone).setJulianDay(rowInfo.mAtJulianDay);
            boolean isSameDayFromStart = Utils.isSameDay(event.mStart, julianDayTime, timeZone);
            boolean isSameDayFromEnd = Utils.isSameDay(event.mEnd, julianDayTime, timeZone);
            boolean isLastTimeOfDay = isLastTimeOfDay(isSameDayFromStart,
                    isSameDayFromEnd, event, timeZone);
            if (isSameDayFromStart) {
                beginTime = startTime;
                if (isLastTimeOfDay) {
                    whenTime = Utils.formatDateRange(mContext,
                            event.mStart, event.mEnd, DateUtils.FORMAT_SHOW_TIME);
                    endTime = zeroDurationAppTime;
                } else {
                    endTime = getWrapText(finalViews, mContext.getString(R.string.start_date), R.id.end);
                    whenTime = mContext.getString(R.string.time_start, startTime);
                }
            } else {
                if (isLastTimeOfDay) {
                    endTime = zeroDurationAppTime;
                    beginTime = getWrapText(finalViews, mContext.getString(R.string.end_date), R.id.begin);
                    whenTime = mContext.getString(R.string.time_end, endTime);
                } else {
                    allDayTime = mContext.getString(R.string.all_day);
                    beginTime = getWrapText(finalViews, allDayTime, R.id.begin);
                    endTime = null;
                    whenTime = allDayTime;
                }
            }
            if (DateFormat.is24HourFormat(mContext)) {
                finalViews.setViewVisibility(R.id.time_area_12, View.GONE);
                finalViews.setViewVisibility(R.id.time_area_24, View.VISIBLE);
                updateTextView(finalViews, R.id.time_area_24_begin,
                        beginTime, isDeclinedEvent);
                updateTextView(finalViews, R.id.time_area_24_end, (endTime == null) ? "" : endTime,
                        isDeclinedEvent);
            } else {
                finalViews.setViewVisibility(R.id.time_area_24, View.GONE);
                finalViews.setViewVisibility(R.id.time_area_12, View.VISIBLE);
                updateTextView(finalViews, R.id.time_area_12_begin,
                        beginTime, isDeclinedEvent);
                updateTextView(finalViews, R.id.time_area_12_end, (endTime == null) ? "" : endTime,
                        isDeclinedEvent);
            }
            updateTextView(finalViews, R.id.when, (whenTime == null) ? "" : whenTime,
                    isDeclinedEvent);
        }

        /**
         * Same shrink-and-wrap rule as the all-day label, applied to the view with the given id;
         * an empty label or null views gives an empty string.
         */
        private String getWrapText(RemoteViews finalViews, String string, int id) {
            if (finalViews == null || TextUtils.isEmpty(string)) {
                return "";
            }
            TextPaint paint = new TextPaint();
            paint.setTextSize(mSecondTitleTextSize);
            if (paint.measureText(string) > mTimeAreaWidth) {
                finalViews.setTextViewTextSize(id, TypedValue.COMPLEX_UNIT_DIP,
                        MIN_TEXT_SIZE_WITH_DIP);
                string = getWrapString(paint, string, mMinTextSize, mTimeAreaWidth);
            }
            return string;
        }

        /**
         * RemoteViews carries a Bitmap, not a Drawable object, so the rounded color mark is drawn
         * onto a bitmap of the account-rect size first. The event color is adjusted once by
         * HSVUtils for the tint and again for the fill.
         */
        private void setDrawable(EventInfo event, RemoteViews finalViews) {
            GradientDrawable d = new GradientDrawable();
            int c = HSVUtils.changeColor(mContext, event.mColor);
            d.setTint(c);
            d.setTintMode(PorterDuff.Mode.SRC_ATOP);
            d.setColor(HSVUtils.changeColor(mContext, c));
            d.setCornerRadius(mContext.getResources().getDimension(
                    R.dimen.account_color_line_round_radius));
            d.setGradientType(GradientDrawable.RECTANGLE);
            Bitmap colorRectBitmap = Bitmap.createBitmap(mContext.getResources()
                            .getDimensionPixelOffset(R.dimen.month_view_event_account_rect_width),
                    mContext.getResources()
                            .getDimensionPixelOffset(R.dimen.month_view_event_account_rect_height),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(colorRectBitmap);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
            finalViews.setImageViewBitmap(R.id.agenda_item_color, colorRectBitmap);
        }

        /**
         * All-day times are converted from local to UTC with the app's time zone before going into
         * the click intent; timed events pass their instants unchanged.
         */
        private void fillInIntent(EventInfo event, RemoteViews finalViews) {
            long start = event.mStart;
            long end = event.mEnd;
            if (event.mIsAllDay) {
                String tz = Utils.getTimeZone(mContext, null);
                CustTime time = new CustTime();
                start = Utils.convertAlldayLocalToUTC(time, start, tz);
                end = Utils.convertAlldayLocalToUTC(time, end, tz);
            }

            final Intent fillInIntent = CalendarAppWidgetProvider.getLaunchFillInIntent(mContext,
                    event.mId, start, end, event.mIsAllDay, event.mIsBirthDay, event.mContactId);
            finalViews.setOnClickFillInIntent(R.id.widget_row, fillInIntent);
        }

        /**
         * A day header counts as today only when its label equals the localized today string,
         * which gives it the special title color.
         */
        private void setDayRowInfo(RemoteViews finalViews, RowInfo rowInfo) {
            DayInfo dayInfo = sModel.mDayInfos.get(rowInfo.mIndex);
            updateTextView(finalViews, R.id.date, View.VISIBLE, dayInfo.mDayLabel);
            boolean isToday = mContext.getString(R.string.today).equals(dayInfo.mDayLabel);
            finalViews.setTextColor(R.id.date, isToday ? mContext.getColor(R.color.widget_agenda_today_title_color) : Utils
                    .getSystemColorIdFromIdentifier(mContext, android.R.attr.textColorPrimary));
        }

        /**
         * The 24-hour and 12-hour layouts use different start paddings as the time-column width,
         * scaled by mDisplayOffset.
         */
        private void setTimeAreaWidth(RemoteViews rv) {
            Resources resources = mContext.getResources();
            if (DateFormat.is24HourFormat(mContext)) {
                mTimeAreaWidth = (int) (mDisplayOffset * resources
                        .getDimension(R.dimen.schedule_widget_24_padding_start));
            } else {
                mTimeAreaWidth = (int) (mDisplayOffset * resources
                        .getDimension(R.dimen.schedule_widget_12_padding_start));
            }
        }

        /**
         * Example: a real display density of 3.0 against a resource density of 2.625 gives about
         * 1.143, so a 100 px dimension is treated as about 114 px. A null context or a missing
         * display service gives 1.0.
         */
        public float getDisplayOffset(Context context) {
            if (context == null) {
                return 1.0f;
            }
            Object displayService = context.getSystemService(Context.DISPLAY_SERVICE);
            if (!(displayService instanceof DisplayManager)) {
                return 1.0f;
            }
            Display display = ((DisplayManager) displayService).getDisplay(Display.DEFAULT_DISPLAY);
            DisplayMetrics defaultDisplayMetrics = new DisplayMetrics();
            if (display != null) {
                display.getRealMetrics(defaultDisplayMetrics);
            }

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            return defaultDisplayMetrics.density / displayMetrics.density;
        }

        /**
         * Unless the event starts on this row's day and ends on another, returns whether it ends
         * on this day. In that one case it returns true only when the end falls at 00:00 and the
         * event lasts more than zero and under 24 hours. Example: 20:00 to 00:00 next day gives
         * minute 0 and 4 hours, so true and the row shows a plain time range; 20:00 to 00:00 two
         * days later lasts 28 hours, so false.
         */
        public boolean isLastTimeOfDay(
                boolean isStartTime, boolean isEndTime, EventInfo event, String timeZone) {
            if (!isStartTime || isEndTime) {
                return isEndTime;
            }
            CustTime time = new CustTime(timeZone);
            time.set(event.mEnd);
            int minute = time.getHour() * MINUTE_EACH_HOUER + time.getMinute();
            return minute == 0 && (event.mEnd > event.mStart) && (event.mEnd < event.mStart
                    + WIGET_ONE_DAY_MILL);
        }

        /**
         * The flag is set first, so even a null or closed cursor makes rows without a model show
         * the empty view. The cursor is copied into a MatrixCursor, the model is built, both
         * cursors are closed, and then the next refresh is scheduled and saved as TRIGGER_TIME.
         */
        @Override
        public void onLoadComplete(Loader<Cursor> loader,
                Cursor cursor) {
            mIsLoadFinish = true;
            if (cursor == null) {
                Log.warning(TAG, "onLoadComplete: cursor is null");
                return;
            }

            synchronized (Integer.valueOf(0)) {
                if (cursor.isClosed()) {
                    Log.warning(TAG, "Got a closed cursor from onLoadComplete");
                    return;
                }

                long now = CustTime.getCurrentMillis();
                String timeZone = Utils.getTimeZone(mContext, mTimezoneChanged);
                MatrixCursor matrixCursor = Utils.matrixCursorFromCursor(cursor);
                try {
                    sModel = buildAppWidgetModel(mContext, matrixCursor,
                            timeZone, mCategoryFillter);
                } finally {
                    if (matrixCursor != null) {
                        matrixCursor.close();
                    }
                    cursor.close();
                }
                long triggerTime = calculateUpdateTime(sModel, now, timeZone);
                // A trigger already in the past would fire at once; it is replaced by a time six
                // hours from now.
                if (triggerTime < now) {
                    Log.warning(TAG, "Encountered bad trigger time "
                            + formatDebugTime(triggerTime, now));
                    // Fall back to updating in six hours.
                    triggerTime = now + UPDATE_TIME_NO_EVENTS;
                }
                setAlarm(triggerTime);
                Utils.setSharedPreference(mContext, "TRIGGER_TIME", triggerTime);
            }

            Log.info(TAG, "agenda widget onLoadComplete");
        }

        /**
         * Cancels any earlier alarm and sets an exact RTC alarm for the update intent. Then, if
         * the current day or year differs from the last recorded one, it broadcasts the widget
         * update action to the app's package, sets the events state and redraws; the current time
         * is then recorded. It always ends by notifying the list.
         */
        private void setAlarm(long timeMillis) {
            Object alarmService = mContext.getSystemService(Context.ALARM_SERVICE);
            if (alarmService instanceof AlarmManager) {
                AlarmManager alertManager = (AlarmManager) alarmService;
                PendingIntent pendingUpdate = CalendarAppWidgetProvider.getUpdateIntent(mContext);

                alertManager.cancel(pendingUpdate);
                alertManager.setExact(AlarmManager.RTC, timeMillis, pendingUpdate);
            }

            CustTime time = new CustTime(Utils.getTimeZone(mContext, null));
            time.setToNow();

            // normalize(true) returns millis, which seldom equal the stored value, so the year and
            // year-day comparison does the real gating.
            if (time.normalize(true) != sLastUpdateTime) {
                CustTime lastUpdateTime = new CustTime(Utils.getTimeZone(mContext, null));
                lastUpdateTime.set(sLastUpdateTime);
                lastUpdateTime.normalize(true);

                if (time.getYear() != lastUpdateTime.getYear() ||
                        time.getYearday() != lastUpdateTime.getYearday()) {
                    Intent updateIntent = new Intent(Utils.getWidgetUpdateAction(mContext));
                    updateIntent.setPackage("com.android.calendar");
                    mContext.sendBroadcast(updateIntent);

                    if (sWidgetStatus != WIDGET_EVENTS) {
                        setWidgetStatus(WIDGET_EVENTS);
                    }
                    updateWidgetViews();
                }
                sLastUpdateTime = time.toMillis(true);
            }

            this.notifyDataChanged();
        }

        /**
         * A widget id of DEFAULT_VALUE, set by postHandler when the loader was built from a
         * broadcast, notifies every widget of the provider; otherwise only this factory's widget.
         */
        private void notifyDataChanged() {
            AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
            if (mAppWidgetId == DEFAULT_VALUE) {
                int[] appWidgetIds = new int[0];
                try {
                    appWidgetIds = manager.getAppWidgetIds(
                            CalendarAppWidgetProvider.getComponentName(mContext));
                } catch (IllegalStateException e) {
                    Log.error(TAG, "notifyDataChanged occur IllegalStateException");
                } catch (Exception e) {
                    Log.error(TAG, "notifyDataChanged occur otherException");
                }

                if (appWidgetIds != null && appWidgetIds.length > 0) {
                    manager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.events_list);
                }
            } else {
                manager.notifyAppWidgetViewDataChanged(mAppWidgetId, R.id.events_list);
            }
        }

        /**
         * Stops early with no intent or without both calendar permissions, and marks the load
         * finished so rows leave the loading view. Then it refreshes subscription info, lets an FA
         * provider change consume the broadcast, queues a reload, runs the FA refresh and redraws
         * for lock, data-clear and locale changes.
         */
        @Override
        public void onReceive(Context context, Intent originIntent) {
            if (originIntent == null) {
                Log.error(TAG, "onReceive intent is null");
                return;
            }

            Log.info(TAG, "AppWidgetService received " + originIntent);
            mContext = context;
            if (!(CompatUtils.hasPermission(context, CALENDARPERMISSIONS[0])
                    && CompatUtils.hasPermission(context, CALENDARPERMISSIONS[1]))) {
                mIsLoadFinish = true;
                Log.warning(TAG, "onReceive: no Calendar permissions ");
                return;
            }
            triggerAgendaListRefresh(context, originIntent);

            boolean isConsumed = triggerFaRefreshFromProvider(context, originIntent);
            if (isConsumed) {
                // notify widget show empty info.
                mIsLoadFinish = true;
                Log.warning(TAG, "onReceive: consumed " + isConsumed);
                return;
            }
            // goAsync keeps the broadcast alive after onReceive returns; the PendingResult is
            // finished on the handler by the runnable that postHandler posts.
            final PendingResult result = goAsync();
            EXECUTOR.submit(new Runnable() {
                public void run() {
                    postHandler(result);
                }
            });
            String action = originIntent.getAction();
            // True only for a package add or remove of a package other than the one it checks,
            // which also skips the redraw below.
            if (triggerFaRefresh(context, originIntent, action)) {
                return;
            }

            if (TextUtils.equals(LOCK_CHANGE_ACTION, action)
                    || TextUtils.equals(Intent.ACTION_PACKAGE_DATA_CLEARED, action)
                    || TextUtils.equals(Intent.ACTION_LOCALE_CHANGED, action)) {
                updateWidgetViews();
            }
        }

        // Refreshes the FA subscription info on a scheduled update, a date change
        // or a provider change caused by FA related data.
        private void triggerAgendaListRefresh(Context context, Intent originIntent) {
            if (context == null || originIntent == null) {
                Log.warning(TAG, "triggerAgendaListRefresh context or intent is null");
                return;
            }

            // && binds tighter than ||, so the fa_action check applies only to PROVIDER_CHANGED;
            // the scheduled update action and DATE_CHANGED qualify on their own.
            if (Utils.getWidgetScheduledUpdateAction(context).equals(originIntent.getAction())
                    || Intent.ACTION_DATE_CHANGED.equals(originIntent.getAction())
                    || Intent.ACTION_PROVIDER_CHANGED.equals(originIntent.getAction())
                    && "fa.related.data.changed.event".equals(originIntent
                    .getStringExtra("fa_action"))) {
                PermissionUtils.doUpdateSubscriptionInfo(context);
            }
        }

        /**
         * Consumes the broadcast when it has an action and its fa_action extra equals the fixed
         * string; FaController gets the action with an empty intent, and no reload is queued.
         */
        private boolean triggerFaRefreshFromProvider(Context context, Intent intent) {
            String action = intent.getAction();
            String faAction = IntentUtils.getStringExtra(intent, "fa_action");
            Log.info(TAG, "triggerFaRefreshFromProvider action: " + action + ", faAction: "
                    + faAction);
            if (TextUtils.isEmpty(action) || !"fa.related.data.changed.event".equals(faAction)) {
                return false;
            }
            FaController controller = new FaController(context);
            controller.triggerFaEvent(action, new Intent(), FROM_ONRECEIVE);
            return true;
        }

        /**
         * Returns false for a null action. Actions FaController does not skip trigger an FA event
         * and the locale hook, except package add or remove events for other packages, which
         * return true. All others schedule the widget job and may update or clear important dates.
         */
        private boolean triggerFaRefresh(Context context, Intent originIntent, String action) {
            if (action == null) {
                return false;
            }

            FaController controller = new FaController(context);
            Intent intent = new Intent();
            if (TextUtils.equals(LOCK_CHANGE_ACTION, action)) {
                intent.putExtra(APP_LOCK_STATUS, Utils.checkIsLockedApp(context));
            }
            // Skipped actions don't refresh the FA card.
            if (!controller.needSkipAction(action)) {
                // 当welink应用新增或者删除时，触发FA刷新
                if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                        || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    Uri uri = originIntent.getData();
                    // For package broadcasts the data URI's scheme-specific part is the package
                    // name.
                    if (uri == null || !"com.huawei.works".equals(uri.getSchemeSpecificPart())) {
                        Log.info(TAG, "not welink application added or removed");
                        return true;
                    }
                }
                controller.triggerFaEvent(action, intent, FROM_ONRECEIVE);
                triggerCockpitEvent(context, action);
            }
            // Runs for every non-null action that did not return above, whether or not
            // FaController skipped it.
            CalendarWidgetService.scheduleWidgetJob(mContext, 0, action);
            if (needUpdateImportantDate(action)) {
                // Updating important dates is posted to a background task instead of running on
                // the receiving thread.
                BackgroundTaskUtils.post(() -> {
                    CardUtils.updateImportantDate(mContext, action);
                });
            }
            if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
                CardUtils.removeImportantDate(mContext);
            }
            return false;
        }

        private void triggerCockpitEvent(Context context, String action) {
            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                CalendarSetting calendarSetting = new CalendarSetting(context);
                calendarSetting.sendCalendarSettingsToProvider();
            }
        }

        /**
         * True for the time zone, time, date, locale and provider change actions, the ones that
         * can move important dates.
         */
        private boolean needUpdateImportantDate(String action) {
            return Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                    || Intent.ACTION_TIME_CHANGED.equals(action)
                    || Intent.ACTION_DATE_CHANGED.equals(action)
                    || Intent.ACTION_LOCALE_CHANGED.equals(action)
                    || Intent.ACTION_PROVIDER_CHANGED.equals(action);
        }

        /**
         * Runs on EXECUTOR, so the selection is worked out off the receiving thread. With no
         * loader yet it resets the widget id and builds the loader on the handler; otherwise it
         * takes a new version and posts a reload.
         */
        private void postHandler(final BroadcastReceiver.PendingResult result) {
            final String selection = queryForSelection();

            if (mLoader == null) {
                mAppWidgetId = DEFAULT_VALUE;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initLoader(selection);
                        HwUtils.safeFinishPendingResult(result, TAG);
                    }
                });
            } else {
                final int version = CURRENT_VERSION.incrementAndGet();
                // Reduce repetition of system broadcasts and enforce the calling sequence.
                mHandler.post(createUpdateLoaderRunnable(selection, result, version));
            }
        }

        /**
         * Returns without a loader when either permission is missing. Each background load
         * refreshes the category filter, and a SQLException yields a null cursor, which
         * onLoadComplete accepts. The listener is registered under mAppWidgetId.
         */
        public void initLoader(String selection) {
            Log.info(TAG, "initLoader Querying for widget events");

            if (!(CompatUtils.hasPermission(mContext, CALENDARPERMISSIONS[0])
                    && CompatUtils.hasPermission(mContext, CALENDARPERMISSIONS[1]))) {
                return;
            }
            Uri uri = createLoaderUri();
            if (uri == null) {
                Log.warning(TAG, "initLoader, uri is null.");
                return;
            }

            mLoader = new CursorLoader(mContext, uri, EVENT_PROJECTIONS,
                    selection, null, EVENT_SORT_ORDER) {
                        @Override
                        public Cursor loadInBackground() {
                            mCategoryFillter = Utils.getCategoryEventsFilter(getContext(), true);
                            Cursor cursor = null;
                            try {
                                cursor = super.loadInBackground();
                            } catch (SQLException e) {
                                Log.error(TAG, "cursor occur exception in loadInBackGround");
                            }
                            return cursor;
                        }
                    };
            mLoader.setUpdateThrottle(WIDGET_UPDATE_THROTTLE);
            mLoader.registerListener(mAppWidgetId, this);
            Log.info(TAG, "start loading event " + mAppWidgetId);
            try {
                mLoader.startLoading();
                // Cleared only after startLoading returns; if it throws, the flag keeps its
                // earlier value.
                mIsLoadFinish = false;
            } catch (Exception e) {
                Log.warning(TAG, "initLoader:startLoading Exception");
            }
        }

        // Selection for visible events, optionally hiding declined ones
        private String queryForSelection() {
            // Later checks replace the earlier choice: with hide-declined on, the important-type
            // filter is not used.
            String selection = EVENT_SELECTION;
            if (ExtendCalendarEvent.isHwEventImportantTypeExists(mContext)) {
                selection = EVENT_SELECTION_WITH_IMPORTANT;
            }

            if (Utils.getHideDeclinedEvents(mContext)) {
                selection = EVENT_SELECTION_HIDE_DECLINED;
            }
            return selection;
        }

        /**
         * Appends begin and end millis to the Instances URI, one day before now to eight days
         * after. Example: now 1,000,000,000,000 gives begin 999,913,600,000 and end
         * 1,000,691,200,000.
         */
        private Uri createLoaderUri() {
            long currentMillis = CustTime.getCurrentMillis();
            return Uri.withAppendedPath(Instances.CONTENT_URI,
                    Long.toString(currentMillis - WIGET_ONE_DAY_MILL) + "/"
                    + (currentMillis + SEARCH_DURATION + WIGET_ONE_DAY_MILL));
        }

        /**
         * The model is built from the rows as given; the caller owns the cursor and closes it.
         */
        protected static CalendarAppWidgetModel buildAppWidgetModel(
                Context context, Cursor cursor, String timeZone,
                CategoryEventsFilter filter) {
            CalendarAppWidgetModel model = new CalendarAppWidgetModel(context, timeZone);
            model.buildFromCursor(cursor, timeZone, filter);
            return model;
        }

        // Calculates time to next update of widget
        private long calculateUpdateTime(
                CalendarAppWidgetModel model, long now, String timeZone) {
            // Starts at the next midnight and lowers it to the earliest future start or ongoing
            // end. Example, now 10:00: event A 11:00–12:00 lowers it to 11:00; event B 09:00–10:30
            // is ongoing and lowers it to 10:30. Events already over are ignored.
            long triggerTime = getNextMidnightTimeMillis(timeZone);
            for (EventInfo event : model.mEventInfos) {
                long start = event.mStart;
                long end = event.mEnd;
                if (now < start) {
                    if (triggerTime < start) {
                        continue;
                    }
                    triggerTime = start;
                } else if (now < end) {
                    if (triggerTime < end) {
                        continue;
                    }
                    triggerTime = end;
                } else {
                    Log.info(TAG, "calculateUpdateTime need do nothing!");
                }
            }
            return triggerTime;
        }

        /**
         * Works out the next midnight in the zone a new CustTime starts with and again in the
         * given zone, and returns the earlier one. Example: midnights 3 and 5 hours away give the
         * 3-hour one.
         */
        private static long getNextMidnightTimeMillis(String timeZone) {
            CustTime time = new CustTime();
            time.setToNow();
            // Day 31 plus one becomes 32, which normalize rolls over to the first of the next
            // month.
            time.setMonthDay(time.getMonthDay() + 1);
            time.setHour(0);
            time.setMinute(0);
            time.setSecond(0);
            long midnight = time.normalize(true);
            time.switchTimezone(timeZone);
            time.setToNow();
            time.setMonthDay(time.getMonthDay() + 1);
            time.setHour(0);
            time.setMinute(0);
            time.setSecond(0);
            long homeMidnight = time.normalize(true);
            return midnight < homeMidnight ? midnight : homeMidnight;
        }

        /**
         * A view that is not visible keeps its old text; only visible views are filled.
         */
        private void updateTextView(RemoteViews finalViews, int id, int visibility, String string,
                boolean isDeclinedEvent) {
            finalViews.setViewVisibility(id, visibility);
            if (visibility == View.VISIBLE) {
                updateTextView(finalViews, id, string, isDeclinedEvent);
            }
        }

        /**
         * An empty or null string clears the view. A declined event gets one strikethrough span
         * over the whole text.
         */
        private void updateTextView(RemoteViews finalViews, int id, String string,
                boolean isDeclinedEvent) {
            if (TextUtils.isEmpty(string)) {
                finalViews.setTextViewText(id, "");
                return;
            }
            if (isDeclinedEvent) {
                SpannableString spanString = new SpannableString(string);
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                spanString.setSpan(strikethroughSpan, 0, string.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                finalViews.setTextViewText(id, spanString);
            } else {
                finalViews.setTextViewText(id, string);
            }
        }

        private void updateTextView(
                RemoteViews finalViews, int id, int visibility, String string) {
            updateTextView(finalViews, id, visibility, string, false);
        }

        @Override
        public int getViewTypeCount() {
            // Loading, no events, empty today, day header and event rows.
            return 5;
        }

        /**
         * A model with zero or one row still reports one row, so the host always has a row to
         * draw.
         */
        @Override
        public int getCount() {
            // if it is  empty,still will return 1.
            return sModel == null ? 1 : sModel.mRowInfos.size() > 1 ? sModel.mRowInfos.size() : 1;
        }

        @Override
        public long getItemId(int position) {
            synchronized (Integer.valueOf(0)) {
                return getItemIdLocked(position);
            }
        }

        /**
         * A day header's id is its day index; an out-of-range event index gives 1; an event folds
         * its id and start into 32-bit pieces. Example: mId 5 and mStart 0 give (5 + 31) × 31 + 0
         * = 1116.
         */
        private long getItemIdLocked(int position) {
            if (sModel == null || sModel.mRowInfos.isEmpty()
                    || (position >= getCount())) {
                return 0L;
            }
            RowInfo rowInfo = sModel.mRowInfos.get(position);
            if (rowInfo.mType == 0) {
                return rowInfo.mIndex;
            } else if (rowInfo.mIndex < 0 || sModel.mEventInfos.size() <= rowInfo.mIndex) {
                return 1L;
            } else {
                EventInfo eventInfo = sModel.mEventInfos.get(rowInfo.mIndex);
                return ((int) (eventInfo.mId ^ eventInfo.mId >>> MOVE_RIGHT) + PRIME) * PRIME
                        + (int) (eventInfo.mStart ^ eventInfo.mStart >>> MOVE_RIGHT);
            }
        }

        /**
         * Ids come from event data and day index, not list position, so the host can match rows
         * across reloads.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    //time broadcast
    public static class TimeBroadcastReceiver extends BroadcastReceiver {
        /**
         * Together these give the one-minute look-back used to find the date of the previous tick.
         */
        private static final long MILLI_EACH_SECOND = 1000L;
        private static final long SECOND_EACH_MINUTE = 60L;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // On each minute tick the date now and one minute ago are built in the app's time
            // zone; if they differ, a day boundary was crossed, so the widget update action goes
            // to the app's package and the new date is stored under CROSS_DAY, which a factory
            // listening on the same preferences turns into a reload.
            if (Intent.ACTION_TIME_TICK.equals(action)) {
                long currentTimeMillis = CustTime.getCurrentMillis();
                CustTime nowTime = new CustTime();
                nowTime.set(currentTimeMillis);
                nowTime.switchTimezone(Utils.getTimeZone(context, null));
                nowTime.normalize(true);
                //now date.
                String nowDate = String.valueOf(nowTime.getYear()) + String.valueOf(nowTime.getMonth())
                        + String.valueOf(nowTime.getMonthDay());
                nowTime.set(currentTimeMillis - MILLI_EACH_SECOND * SECOND_EACH_MINUTE);
                String lastDate = String.valueOf(nowTime.getYear()) + String.valueOf(nowTime.getMonth())
                        + String.valueOf(nowTime.getMonthDay());
                // compare date.
                boolean isEquals = TextUtils.equals(nowDate, lastDate);
                if (!isEquals) {
                    Intent updateIntent = new Intent(Utils.getWidgetUpdateAction(context));
                    updateIntent.setPackage("com.android.calendar");
                    context.sendBroadcast(updateIntent);
                    Utils.setSharedPreference(context, CalendarFactory.KEY_CROSS_DAY, nowDate);
                }
            }
        }
    }
}
