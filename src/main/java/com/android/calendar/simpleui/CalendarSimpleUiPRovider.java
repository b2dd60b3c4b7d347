/*
 * Drives a home-screen widget that shows today's weekday, day-of-month digits and lunar date, plus
 * either the first event of the day or a month-and-year summary. Broadcasts enter through
 * onReceive; date, time, locale, week-setting and refresh actions funnel into
 * onConfigurationChanged. That method recomputes the shared date fields in initParams and then
 * runs performUpdate for every widget id. performUpdate picks a layout and starts an asynchronous
 * one-day event load, and only that load's callback runs updateUi to fill the views and push them
 * to AppWidgetManager. initParams must run before any update, because updateUi and loadEvent read
 * the fields it sets.
 */
package com.android.calendar.simpleui;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.CalendarApplication;
import com.android.calendar.Event;
import com.android.calendar.EventLoader;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.CustomDateUtils;
import com.android.calendar.util.DisplayModeUtils;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class CalendarSimpleUiPRovider extends AppWidgetProvider {

    private static final int ARRAYLIST_LENGTH = 10;

    private static final String TAG = "CalendarSimpleUiPRovider";

    /**
     * Refresh action sent by the layout and by the minute-tick receiver; onReceive treats it as a
     * provider change and rebuilds every widget instance.
     */
    public static final String EXTRA_EVENT_IDS = "com.android.calendar.simpleui.update";

    private static final float DIVIDE_EQUALLY = 2.0f;

    private static final int DECIMAL_BASE = 10;

    private static final int QUERY_ONE_DAY = 1;

    private static final float INIT_ALPHA = 255;

    /**
     * Current time in the calendar's configured time zone, set by initParams; loadEvent skips
     * loading while it is still null.
     */
    private CustTime mTime = null;

    private String mWeek = null;

    private String mChineseDay = null;

    private String mDate = null;

    /**
     * Loader of the most recent load that may still be running; onDisabled stops it.
     */
    private EventLoader mEventLoader = null;

    private ArrayList<Event> mEvents = new ArrayList<Event>(ARRAYLIST_LENGTH);

    /**
     * Day of month taken from mTime, split into tens and units digits by initToday.
     */
    private int mToday;

    private static final boolean ISDEBUG = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget actions to onUpdate, onDeleted, onEnabled
        // and onDisabled; exceptions raised while reading malformed intent extras are logged and
        // swallowed, so the checks below still run.
        try {
            super.onReceive(context, intent);
        } catch (BadParcelableException e) {
            Log.error(TAG, "onReceive, intent parcelable encountered BadParcelableException for fuzz safe problem.");
        } catch (Exception e) {
            Log.error(TAG, "onReceive() intent parcelable encountered Exception for fuzz safe problem.");
        }

        if (context == null || intent == null) {
            return;
        }

        // Without READ_CALENDAR no refresh is attempted, since the update path queries calendar
        // events.
        if(!CompatUtils.hasPermission(context.getApplicationContext(), Manifest.permission.READ_CALENDAR)){
            return;
        }

        if (!CompatUtils.hasPermission(context.getApplicationContext(),
                Manifest.permission.READ_CALENDAR)) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            Log.warning(TAG, "action is empty");
            return;
        }

        Log.info(TAG, "onReceive action = " + action);
        // Each recognised action sets one flag; any other action, including the standard widget
        // update, is left to the super call above.
        boolean timeChanged = isTimeChanged(action);
        boolean firstOfWeekChanged = isFirstOfWeekChanged(action);
        boolean providerChanged = EXTRA_EVENT_IDS.equals(action);
        // Besides the app's own refresh action, changes to the calendar provider and to the time
        // zone also count as provider changes.
        providerChanged = Intent.ACTION_PROVIDER_CHANGED.equals(action) || providerChanged;
        providerChanged = Intent.ACTION_TIMEZONE_CHANGED.equals(action) || providerChanged;

        if(timeChanged || firstOfWeekChanged || providerChanged){
            onConfigurationChanged(context);
        }
    }

    private boolean isFirstOfWeekChanged(String action) {
        return "com.android.calendar.firstDayOfWeek.change".equals(action)
                || "com.android.calendar.weekend.change".equals(action);
    }

    private boolean isTimeChanged(String action) {
        return Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)
                || Intent.ACTION_LOCALE_CHANGED.equals(action);
    }

    /**
     * Recomputes every display field from the current time in the calendar's time zone: day of
     * month, long weekday name, a month-and-year string, and the lunar month and day joined into
     * one string.
     */
    private void initParams(Context context) {
        String tz = Utils.getTimeZone(context, null);
        mTime = new CustTime(tz);
        mTime.setToNow();
        mToday = mTime.getMonthDay();
         // The weekday is shifted up by one because DateUtils.getDayOfWeekString takes
         // Calendar-style day constants, which start at 1.
         mWeek = DateUtils.getDayOfWeekString(mTime.getWeekDay() + 1,DateUtils.LENGTH_LONG);
         StringBuilder sb = new StringBuilder();
         Formatter formatter = new Formatter(sb, Locale.getDefault());
        // Start and end are the same instant, and FORMAT_NO_MONTH_DAY drops the day, so the result
        // names only the month and year; it is shown when no events are loaded.
        mDate = CustomDateUtils.formatDateRange(context, formatter, mTime.toMillis(false),
                mTime.toMillis(false),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY, tz)
                .toString();
        LunarCalendar lunar = new LunarCalendar(context);
        lunar.setLunarDate(mTime.getYear(), mTime.getMonth() + 1, mTime.getMonthDay(), 0);
        mChineseDay = lunar.getChineseMonth() + lunar.getChineseDay();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Dates are recomputed before the loop so every id in this batch renders the same day.
        initParams(context);

        final int count = appWidgetIds.length;
        for (int i = 0; i < count; i++) {
            performUpdate(appWidgetManager,context,appWidgetIds[i]);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // When the last widget instance is removed, the background thread of any event load still
        // running is stopped.
        if(mEventLoader != null){
            mEventLoader.stopBackgroundThread();
            mEventLoader = null;
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    /**
     * Builds fresh RemoteViews for one widget id and hands them to the event load; nothing reaches
     * the widget until that load's callback runs updateUi.
     */
    private void performUpdate(AppWidgetManager appWidgetManager, Context context, int appWidgetId) {
        if(!CompatUtils.hasPermission(context.getApplicationContext(),Manifest.permission.READ_CALENDAR)){
            return;
        }
        if (!CompatUtils.hasPermission(context.getApplicationContext(),
                Manifest.permission.READ_CALENDAR)) {
            return;
        }
        RemoteViews views;
        // On pad builds the layout size variant comes from the current display mode; otherwise the
        // single default layout is used.
        if (CalendarApplication.isPadSupportOrientation()) {
            views = new RemoteViews(context.getPackageName(),
                    DisplayModeUtils.getResId(context,
                            R.layout.simple_ui_main,
                            R.layout.simple_ui_main_small,
                            R.layout.simple_ui_main_medium,
                            R.layout.simple_ui_main_large));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.simple_ui_main);
        }

        updateEvent(context, views, appWidgetId);
    }

    /**
     * Fills the header, today's digits, click targets and the event or month area, then pushes the
     * whole RemoteViews in one updateAppWidget call; a failed push is logged and dropped.
     */
    private void updateUi(AppWidgetManager appWidgetManager, Context context, RemoteViews views,
            int appWidgetId, ArrayList<Event> events) {
        if(mWeek != null){
            views.setTextViewText(R.id.tv_today_week,mWeek);
        }
        // The lunar date line is shown only for Chinese-language locales, and only once initParams
        // has computed it; otherwise the view is removed from the layout.
        if (mChineseDay != null && Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
            views.setViewVisibility(R.id.tv_today_chinese_day, View.VISIBLE);
            views.setTextViewText(R.id.tv_today_chinese_day, mChineseDay);
        } else {
            views.setViewVisibility(R.id.tv_today_chinese_day, View.GONE);
        }
        views.setViewVisibility(R.id.layout_simple_ui, View.VISIBLE);
        initToday(context, views);
        initOnClick(context, views);
        initEventView(context, views, events);
        try {
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (IllegalStateException e) {
            Log.error(TAG, "update UI fail, IllegalStateException.");
        }
    }

    private void initToday(Context context, RemoteViews views) {
        // Splits the day into tens and units: day 27 gives 2 and 7, resolving drawables
        // calendar_number_2 and calendar_number_7; day 5 gives 0 and 5, so single-digit days show
        // a leading zero.
        int tenDigit = mToday/DECIMAL_BASE;
        int unitDigit = mToday%DECIMAL_BASE;
        String firstnum = "calendar_number_"+tenDigit;
        String secondnum = "calendar_number_"+unitDigit;
        int res01 = context.getResources().getIdentifier(firstnum,
                "drawable", context.getPackageName());
        int res02 = context.getResources().getIdentifier(secondnum,
                "drawable", context.getPackageName());
        // When isUseDigitNumber holds, the prebuilt digit drawables are used; otherwise each digit
        // is drawn in the locale's own numerals onto a bitmap.
        if (isUseDigitNumber()) {
            views.setImageViewResource(R.id.iv_today_day_01,res01);
            views.setImageViewResource(R.id.iv_today_day_02,res02);
        } else {
            // Draw the localized digits onto bitmaps sized like the digit drawables
            Drawable drawable = context.getDrawable(R.drawable.calendar_number_0);
            float scale = context.getResources().getDisplayMetrics().density;
            // Intrinsic size is multiplied by screen density to get bitmap pixels; for example, 40
            // by 60 at density 2.0 gives an 80 by 120 bitmap.
            int bitMapWidth = (int) (drawable.getIntrinsicWidth() * scale);
            int bitMapHeight = (int) (drawable.getIntrinsicHeight() * scale);
            Paint paint = new Paint();
            paint.setTextSize(context.getResources().getDimension(R.dimen.simple_ui_local_number_text_size));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // With all three channels at 255 the text is drawn in white.
            paint.setColor(Color.rgb((int) INIT_ALPHA, (int) INIT_ALPHA, (int) INIT_ALPHA));
            Bitmap bitMap1 = Bitmap.createBitmap(bitMapWidth, bitMapHeight, Bitmap.Config.ARGB_8888);
            Bitmap bitMap2 = Bitmap.createBitmap(bitMap1);
            Canvas canvas1 = new Canvas(bitMap1);
            String text1 = Utils.formatNumberWithLocale(tenDigit);
            // Each digit is centered horizontally at half the bitmap width, and its baseline is
            // computed by Utils.calculateTextBaseline from half the height.
            float bitMapCenterWidth = bitMapWidth/DIVIDE_EQUALLY;
            float bitMapCenterHeight = bitMapHeight/DIVIDE_EQUALLY;
            canvas1.drawText(text1, bitMapCenterWidth,
                    Utils.calculateTextBaseline(paint, bitMapCenterHeight, 2), paint);
            Canvas canvas2 = new Canvas(bitMap2);
            String text2 = Utils.formatNumberWithLocale(unitDigit);
            canvas2.drawText(text2, bitMapCenterWidth,
                    Utils.calculateTextBaseline(paint, bitMapCenterHeight, 2), paint);
            views.setImageViewBitmap(R.id.iv_today_day_01, bitMap1);
            views.setImageViewBitmap(R.id.iv_today_day_02, bitMap2);
        }

        // A copy holding only the year, month and day of mTime gives the month view its target
        // date; setBundle delivers it as a call to that view's callRemoteableMethod under the key
        // setMonthTime.
        CustTime cTime = new CustTime();
        cTime.setYear(mTime.getYear());
        cTime.setMonth(mTime.getMonth());
        cTime.setMonthDay(mTime.getMonthDay());
        Bundle bundle = new Bundle();
        bundle.putLong("setMonthTime", cTime.toMillis(true));
        views.setBundle(R.id.monthview, "callRemoteableMethod", bundle);
    }

    /**
     * Arabic and Persian count as using ASCII digits only when the locale has a variant; any other
     * locale formats zero and checks for the ASCII character, so English yields true and a locale
     * that formats zero in native numerals yields false.
     */
    private boolean isUseDigitNumber() {
        if ("ar".equals(Locale.getDefault().getLanguage())
                || "fa".equals(Locale.getDefault().getLanguage())) {
            return !TextUtils.isEmpty(Locale.getDefault().getVariant());
        }
        return String.format(Locale.getDefault(), "%d", 0).charAt(0) == '0';
    }

    private void initOnClick(Context context, RemoteViews views) {
        views.setOnClickPendingIntent(R.id.simple_today, getLaunchPendingIntentMonth(context));
    }

    /**
     * Opens the main activity in month view on today; the time URI carries that instant in
     * milliseconds.
     */
    private PendingIntent getLaunchPendingIntentMonth(Context context) {
        CustTime cTime = new CustTime();
        cTime.setToNow();

        String homeTimeZone = Utils.getTimeZone(context, null);
        int dayDifference = Utils.getTimeDifference(homeTimeZone);
        // A non-zero day difference for the home time zone moves the date back by that many days;
        // a difference of 1 turns the 14th into the 13th.
        if (dayDifference != 0) {
            cTime.setMonthDay(cTime.getMonthDay() - dayDifference);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(context, AllInOneActivity.class);
        intent.setData(Uri.parse("content://com.android.calendar/time/" + cTime.toMillis(false)));
        intent.putExtra("com.android.calendar.widget", true);
        intent.putExtra("VIEW", "MONTH");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_SINGLE_TOP|
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // PendingIntents are matched on action, data, type and component but not on extras, so
        // month intents whose time URIs differ stay distinct, while FLAG_UPDATE_CURRENT refreshes
        // the extras of a matching one.
        return PendingIntent.getActivity(context,0,intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens the agenda view starting at mTime; every call builds the same action, data and type,
     * so FLAG_UPDATE_CURRENT replaces the beginTime extra on one shared PendingIntent.
     */
    private PendingIntent getLaunchPendingIntentAgenda(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(CalendarContract.Calendars.CONTENT_URI, "time/epoch");
        intent.putExtra("com.android.calendar.widget", true);
        intent.putExtra("VIEW", "AGENDA");
        intent.putExtra("beginTime", mTime.toMillis(false));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setClass(context, AllInOneActivity.class);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens the given event through its id URI, with the event's start and end added to the
     * intent; different event ids give distinct PendingIntents.
     */
    private PendingIntent getLaunchViewEventIntent(Context context,Event event) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
                event.id);
        intent.setData(eventUri);
        intent.putExtra("widget_view_event", true);
        intent.putExtra("com.android.calendar.widget", true);
        intent.setClass(context, AllInOneActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        event.putStartAndEndToIntent(intent);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Shows only the first loaded event, with both its time and its title opening it; the month
     * summary takes over when the list is empty.
     */
    private void initEventView(Context context, RemoteViews views, ArrayList<Event> eventsAry) {
        Log.debug(TAG, "initEventView:" + eventsAry.size());
        if (eventsAry.size() > 0) {
            boolean eventTip = false;
            Event event = eventsAry.get(0);
            String timeString = event.getEventTime(context);
                PendingIntent lanchPandingIntentEvt = getLaunchViewEventIntent(context,event);
                views.setOnClickPendingIntent(R.id.event_time, lanchPandingIntentEvt);
                views.setOnClickPendingIntent(R.id.event_description, lanchPandingIntentEvt);
            views.setViewVisibility(R.id.linearLayout_event, View.VISIBLE);
            views.setViewVisibility(R.id.linearLayout_monthview, View.GONE);
            views.setTextViewText(R.id.event_time, timeString);

            // A title equal to the shared no-title marker is replaced by the localized no-title
            // label.
            if (Event.getNoTitleString() != null &&
                    Event.getNoTitleString().equals(event.title)) {
                views.setTextViewText(R.id.event_description,
                        context.getString(R.string.no_title_label));
            } else {
                views.setTextViewText(R.id.event_description, event.title);
            }
            views.setViewVisibility(R.id.event_image, View.GONE);

            // QUERY_ONE_DAY also serves as the threshold here: with three events the first is
            // shown and the more indicator appears, linking to the agenda; with one event the
            // indicator is hidden.
            eventTip = eventsAry.size() > QUERY_ONE_DAY;
            views.setViewVisibility(R.id.event_more, eventTip ? View.VISIBLE : View.GONE);
            views.setOnClickPendingIntent(R.id.event_more, getLaunchPendingIntentAgenda(context));
        } else {
            updateMonthView(context, views);
        }
    }

    /**
     * Swaps the event area for the month-and-year text from initParams; tapping that text opens
     * month view.
     */
    private void updateMonthView(Context context, RemoteViews views) {
        if (views == null) {
            return;
        }
        views.setViewVisibility(R.id.linearLayout_monthview, View.VISIBLE);
        views.setOnClickPendingIntent(R.id.linearLayout_monthview, getLaunchPendingIntentMonth(context));
        views.setViewVisibility(R.id.linearLayout_event, View.GONE);
        views.setTextViewText(R.id.tv_today_month, mDate);
    }

    private void updateEvent(Context context, RemoteViews views, int appWidgetId) {
        Log.debug(TAG, "updateEvent");
        // Event loading, and with it any widget push, happens only while the app runs in simple UI
        // mode.
        if (CalendarApplication.isSimpleUI()) {
            loadEvent(context, views, appWidgetId);
        }
    }

    /**
     * Loads one day of events, starting at today's Julian day computed from mTime's millis and GMT
     * offset, into a fresh list, then renders from the callback.
     */
    private void loadEvent(final Context context, final RemoteViews views, final int appWidgetId) {
        if (mTime == null) {
            Log.warning(TAG, "loadEvent: mTime is null ");
            return;
        }
        int jd = CustTime.getJulianDay(mTime.toMillis(false), mTime.getGmtoff());
        final ArrayList<Event> eventList = new ArrayList<Event>(ARRAYLIST_LENGTH);

        // Each load gets its own loader thread, which is torn down in that load's callback.
        final EventLoader loader = new EventLoader(context);
        loader.startBackgroundThread();
        mEventLoader = loader;
        // The callback renders the filled list for this widget id; mEventLoader is cleared only
        // when it still refers to this loader, so a newer load that replaced it keeps its
        // reference for onDisabled to stop.
        loader.loadEventsInBackground(QUERY_ONE_DAY, eventList, jd, new Runnable() {

            @Override
            public void run() {
                mEvents = eventList;
                Log.info(TAG, "loadEvent end update UI" + mEvents.size());
                updateUi(AppWidgetManager.getInstance(context), context, views, appWidgetId,
                        eventList);
                loader.stopBackgroundThread();
                if (mEventLoader == loader) {
                    mEventLoader = null;
                }
            }
        }, null);
    }

    /**
     * Rebuilds every placed instance of this widget after recomputing the date fields that
     * updateUi and loadEvent read.
     */
    public void onConfigurationChanged(Context context) {
        if (context == null) {
            Log.info(TAG, "Context is null");
            return;
        }

        initParams(context);

        ComponentName componentName = new ComponentName(context, CalendarSimpleUiPRovider.class);
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        // Because the array starts empty, a failed id lookup updates nothing.
        int[] appWidgetIds = new int[0];
        try {
            appWidgetIds = wm.getAppWidgetIds(componentName);
        } catch (IllegalStateException e) {
            Log.error(TAG, "has IllegalStateException!");
        }
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            Log.info(TAG, "appWidgetIds:" + appWidgetIds.length);
            int count = appWidgetIds.length;
            for (int i = 0; i < count; i++) {
                performUpdate(wm, context, appWidgetIds[i]);
            }
        }
    }
}
