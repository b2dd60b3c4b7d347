/*
 * Adds regional extras to a month grid: it colours day numbers for Japanese or Korean holiday
 * display, fills a single India calendar event (Hindu panchang or Islamic prayer data) from a
 * bound calculation service, and draws cricket match views from a bound sports service as bitmaps
 * that can be tapped. The shared fields mPresentDay, mPresentMonth and mPresentYear hold the date
 * last fetched or drawn, and the height and overlap methods read them later. Both services bind
 * lazily. A fetch or draw made before the connection exists returns nothing and sets a redraw
 * flag, and the connection callback then invalidates the parent view so the grid draws again.
 * Cricket drawing records a vertical band and date key, which launchCricketCalendar later uses to
 * map a tap to one match.
 */
package com.android.calendar.month;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.android.calendar.HwCustCalendarUtils;
import com.android.calendar.IIndiaCalendarCalculation;
import com.android.calendar.R;
import com.android.calendar.RemoteViewCache;
import com.android.calendar.month.eventtype.SubEvent;
import com.android.calendar.month.india.SimpleIndiaEvent;
import com.android.calendar.util.CustTime;
import com.huawei.experience.sports.remote.service.IRemoteSportsCallback;
import com.huawei.experience.sports.remote.service.IRemoteSportsService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance serves one parent view, and both services are bound through the application
 * context, so a binding lasts until releaseIndiaCalendarService or releaseCricketCalendarService
 * unbinds it.
 */
public final class HwCustMonthViewImpl extends HwCustMonthView {
    private static final String COLON = " :   ";
    private static final String COMMA = ", ";
    /**
     * The Hindu calendar is only queried, and its extra row height only added, when the displayed
     * year lies in this inclusive range.
     */
    private static final int INDIAN_CALENDAR_MAX_YEAR = 2050;
    private static final int INDIAN_CALENDAR_MIN_YEAR = 1970;
    /**
     * updateIndiaEventView always adds exactly one element, which may be null, so the list never
     * grows past this capacity.
     */
    private static final int INDIAN_EVENT_LIST_CAPACITY = 1;
    /**
     * Holds the language code and then the country code, and isShowHolidayColor compares both
     * case-insensitively with the current locale.
     */
    private static final String[] KOREA_LANGUAGE_AND_COUNTRY = new String[]{"ko", "kr"};
    private static final String TAG = "HwCustMonthViewImpl";
    private static final int TEXT_LIMIT = 300;
    /**
     * Stays zero until drawCricketEventArea draws a view. It is then the bitmap height plus a gap,
     * and both cricket overlap methods add it to the day height.
     */
    private float mAllDayCricketEventHeight;
    /**
     * Read from the hindu_calendar_view_height dimension each time a height method runs.
     */
    private float mAllDayHinduEventHeight;
    private float mAllDaySportsEventMarginLeft;
    private AddServiceConnection mConnection;
    private AddCricketServiceConnection mCricketConnection;
    /**
     * The day key in year-month-day form, which can also be set by the remote callback. A null
     * value makes launchCricketCalendar ignore taps, and it is cleared when the service is unbound
     * or its data changes.
     */
    private String mCricketDate;
    private float mCricketMarginRight;
    /**
     * Set when a cricket draw finds the service unbound, so that the connect callback redraws the
     * parent once.
     */
    private boolean mCricketRedrawRequired;
    private int mFestivalSundayColor;
    /**
     * The month is zero-based, as in Time and Calendar. Service calls that need a one-based month
     * receive it plus one.
     */
    private int mPresentDay;
    private int mPresentMonth;
    private int mPresentYear;
    /**
     * Set when an India calendar fetch finds the service unbound, so that the connect callback
     * invalidates the parent once and the fetch runs again.
     */
    private boolean mRedrawRequired;
    private IRemoteSportsService mRemoteSportsService;
    private RemoteViewCache mRemoteViewCache;
    private RemoteViews mRemoteViews;
    private Resources mResources;
    private int mSaturdayColor;
    private boolean mCricketBound;
    /**
     * Uses only the key "CricketCalendar", which maps to {top, bottom} of the last drawn cricket
     * band in view coordinates.
     */
    private HashMap<String, Float[]> mCricketEventPositionHashMap;
    private boolean mBound;
    private View mParentView;
    private IIndiaCalendarCalculation mService;
    /**
     * Created once in the constructor. It is registered when the sports service connects and by
     * startCricketCallbacks, and unregistered by stopCricketCallbacks.
     */
    private IRemoteSportsCallback.Stub callback;

    /**
     * Tracks the India calendar calculation service. mService is usable only while mBound is true.
     */
    private class AddServiceConnection implements ServiceConnection {
        private AddServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            HwCustMonthViewImpl.this.mService = com.android.calendar.IIndiaCalendarCalculation.Stub.asInterface(service);
            HwCustMonthViewImpl.this.mBound = true;
            // A fetch made before the binding completed returned null, so the grid is drawn again
            // to retry it now that mService exists.
            if (HwCustMonthViewImpl.this.mRedrawRequired) {
                HwCustMonthViewImpl.this.mRedrawRequired = false;
                HwCustMonthViewImpl.this.mParentView.invalidate();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // With mBound false, the next fetch calls bindService again, and that call reuses the
            // kept mConnection.
            HwCustMonthViewImpl.this.mService = null;
            HwCustMonthViewImpl.this.mBound = false;
        }
    }

    private class AddCricketServiceConnection implements ServiceConnection {
        private AddCricketServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binding is marked as made even if a remote call below fails, so drawing goes
            // ahead and does not rebind repeatedly.
            HwCustMonthViewImpl.this.mRemoteSportsService = com.huawei.experience.sports.remote.service.IRemoteSportsService.Stub.asInterface(binder);
            try {
                HwCustMonthViewImpl.this.mCricketBound = true;
                if (!(HwCustMonthViewImpl.this.mRemoteSportsService == null || HwCustMonthViewImpl.this.callback == null)) {
                    // Registering lets the service push new views and match lists through the
                    // callback, and these fill the local cache.
                    HwCustMonthViewImpl.this.mRemoteSportsService.registerCallback(HwCustMonthViewImpl.this.callback);
                }
                if (HwCustMonthViewImpl.this.mRemoteSportsService != null) {
                    // The service-side cache is cleared on each connect, so views are produced
                    // again for this session.
                    HwCustMonthViewImpl.this.mRemoteSportsService.clearRemoteViewsCache();
                }
            } catch (RemoteException e) {
                Log.e(HwCustMonthViewImpl.TAG, "RemoteException in onServiceConnected Cricket");
            }
            // A cricket draw that ran before the connection returned zero height, so the grid is
            // drawn again to show the view.
            if (HwCustMonthViewImpl.this.mCricketRedrawRequired) {
                HwCustMonthViewImpl.this.mCricketRedrawRequired = false;
                HwCustMonthViewImpl.this.mParentView.invalidate();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            HwCustMonthViewImpl.this.mCricketBound = false;
            HwCustMonthViewImpl.this.mRemoteSportsService = null;
        }
    }

    /**
     * The callback is built here so that it already exists when the sports service connects and
     * registers it.
     */
    public HwCustMonthViewImpl(Context context, View parentView) {
        super(context, parentView);
        this.mCricketBound = false;
        this.mAllDayCricketEventHeight = 0.0f;
        this.mCricketEventPositionHashMap = new HashMap<>();
        this.mBound = false;
        this.mParentView = parentView;
        this.mService = null;
        this.mRemoteViewCache = RemoteViewCache.getInstance();
        this.callback = getRemoteCallbackInstance();
    }

    /**
     * Does nothing unless a paint is given and the region setting matches the locale. Colours are
     * reloaded from resources on each call. The weekend colour is applied first, and a holiday
     * then overrides it with the festival colour.
     */
    @Override
    public void setCustMonthNumberPaint(ArrayList<ArrayList<String>> allHolidays, boolean[] isInMonthHolidays, int index, int column, int weekStart, Paint dayPaint) {
        if (dayPaint != null && isShowHolidayColor()) {
            this.mSaturdayColor = getContext().getResources().getColor(R.color.month_japanese_saturday);
            this.mFestivalSundayColor = getContext().getResources().getColor(R.color.month_japanese_festival_sunday);
            ArrayList<String> holidays = new ArrayList<>();
            ArrayList<String> totalholidays = null;
            // When allHolidays is null or empty, holidays stays an empty list, so only weekend
            // colouring applies. An index outside the list makes it null, which has the same
            // effect.
            if (allHolidays != null) {
                try {
                    if (!allHolidays.isEmpty()) {
                        if (index < 0 || allHolidays.size() <= index) {
                            Log.e(TAG, "allholidays is unusable, get failed");
                            holidays = null;
                        } else {
                            holidays = allHolidays.get(index);
                        }
                    }
                    totalholidays = holidays;
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.e(TAG, "holidats array make error! ");
                }
            } else {
                totalholidays = holidays;
            }
            // Columns of Saturday and Sunday depend on the first day of the week
            if (column == (7 - weekStart) % 7) {
                dayPaint.setColor(this.mSaturdayColor);
                // When the flag for this cell is false, alpha drops to 38 of 255, so the colour is
                // drawn faint.
                if (!isInMonthHolidays[index]) {
                    dayPaint.setAlpha(38);
                }
            } else if (column == (8 - weekStart) % 7) {
                dayPaint.setColor(this.mFestivalSundayColor);
                if (!isInMonthHolidays[index]) {
                    dayPaint.setAlpha(38);
                }
            }
            // A day counts as a holiday only when its first holiday name is non-empty.
            if (totalholidays != null && totalholidays.size() > 0 && !TextUtils.isEmpty(totalholidays.get(0))) {
                dayPaint.setColor(this.mFestivalSundayColor);
                if (!isInMonthHolidays[index]) {
                    dayPaint.setAlpha(38);
                }
            }
        }
    }

    /**
     * Binds only while not bound, and reuses one connection object. Using the application context
     * keeps the binding independent of the activity that is drawing.
     */
    private void initCricketService(Context context) {
        if (context != null) {
            Context appContext = context.getApplicationContext();
            if (appContext != null && !this.mCricketBound) {
                if (this.mCricketConnection == null) {
                    this.mCricketConnection = new AddCricketServiceConnection();
                }
                Intent cricketIntent = new Intent();
                cricketIntent.setPackage("com.huawei.experience.sports");
                cricketIntent.setAction("com.huawei.experience.sports.action.CRICKET_REMOTE_SERVICE");
                appContext.bindService(cricketIntent, this.mCricketConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Reads the system setting "show_hol_with_region". A value of "0" enables colouring only for
     * ja/JP, and "1" only for ko/KR. A missing, empty or other value, or any other locale, gives
     * false.
     */
    public boolean isShowHolidayColor() {
        Configuration configuration = getContext().getResources().getConfiguration();
        String language = configuration.locale.getLanguage();
        String country = configuration.locale.getCountry();
        String settings = Settings.System.getString(getContext().getContentResolver(), "show_hol_with_region");
        boolean showHolidayColor = false;
        if (TextUtils.isEmpty(settings)) {
            return false;
        }
        if ("0".equals(settings) && "ja".equalsIgnoreCase(language) && "JP".equalsIgnoreCase(country)) {
            showHolidayColor = true;
        } else if ("1".equals(settings) && KOREA_LANGUAGE_AND_COUNTRY[0].equalsIgnoreCase(language) && KOREA_LANGUAGE_AND_COUNTRY[1].equalsIgnoreCase(country)) {
            showHolidayColor = true;
        }
        return showHolidayColor;
    }

    @Override
    public void bindService(Context context) {
        if (context != null) {
            Context appContext = context.getApplicationContext();
            if (appContext != null && !this.mBound) {
                if (this.mConnection == null) {
                    this.mConnection = new AddServiceConnection();
                }
                Intent calculationIntent = new Intent();
                calculationIntent.setPackage("com.huawei.indiacalendar");
                calculationIntent.setAction("com.huawei.action.customcalendar");
                appContext.bindService(calculationIntent, this.mConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Returns the vertical space used by the cricket view, which is zero when unbound, when no
     * view exists or when the view measures empty. It also records the band for tap handling.
     */
    private float drawCricketEventArea(Context context, Canvas canvas, float height, Paint paintIndianDay, Rect recIndianDay, int month, int day, int year, int mWidth, boolean isRtl, float lineCenterY) {
        if (context == null) {
            return 0.0f;
        }
        float y = 0.0f;
        try {
            // When unbound, the method forgets the date, clears the whole local view cache, starts
            // binding and reserves no height. The connect callback then triggers a redraw.
            if (!this.mCricketBound) {
                this.mCricketRedrawRequired = true;
                this.mCricketDate = null;
                this.mRemoteViewCache.removeViewsFromCache(null);
                initCricketService(context);
                return 0.0f;
            }
            // Only top, left and right are set, and they give the bitmap origin. The bottom edge
            // is not used.
            recIndianDay.top = (int) height;
            recIndianDay.left = (int) this.mAllDaySportsEventMarginLeft;
            recIndianDay.right = (int) (((float) mWidth) - this.mCricketMarginRight);
            StringBuilder dateBuilder = new StringBuilder(String.valueOf(year));
            dateBuilder.append("-");
            // The month is zero-based and printed plus one, so month 0 gives "01" and month 9
            // gives "10" with no padding. Day 7 gives "07".
            if (month < 9) {
                dateBuilder.append("0");
            }
            dateBuilder.append(month + 1).append("-");
            if (day < 10) {
                dateBuilder.append("0");
            }
            dateBuilder.append(day);
            this.mCricketDate = dateBuilder.toString();
            // The local cache is tried first. On a miss, the service is asked directly, which may
            // be a blocking cross-process call.
            this.mRemoteViews = this.mRemoteViewCache.getViewFromCache(this.mCricketDate);
            if (this.mRemoteViews == null) {
                this.mRemoteViews = this.mRemoteSportsService.getRemoteView(this.mCricketDate);
            }
            if (this.mRemoteViews != null) {
                // The parent's parent is passed as the container when the remote layout is
                // inflated.
                View view = this.mRemoteViews.apply(context.getApplicationContext(), (ViewGroup) this.mParentView.getParent());
                Paint paint = new Paint();
                paint.setColor(-16777216);
                paint.setTextSize(20.0f);
                view.measure(-2, -2);
                // A zero-sized view draws nothing and leaves y at 0, so the row takes no space.
                if (view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvasview = new Canvas(bitmap);
                    view.layout(0, 0, this.mParentView.getMeasuredWidth(), this.mParentView.getMeasuredHeight());
                    view.draw(canvasview);
                    canvas.drawBitmap(bitmap, (float) recIndianDay.left, (float) recIndianDay.top, paint);
                    // The returned height includes a 10 px gap below the bitmap.
                    y = ((float) bitmap.getHeight()) + 10.0f;
                }
            }
            // The band is stored even when y is 0. Since launchCricketCalendar needs top < tap <
            // bottom, an empty band never matches.
            Float[] positions = new Float[]{height, height + y};
            this.mCricketEventPositionHashMap.put("CricketCalendar", positions);
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception in drawCricketCalendar");
        } catch (Resources.NotFoundException e2) {
            Log.e(TAG, "NotFoundException in drawCricketCalendar", e2);
        }
        return y;
    }

    @Override
    public void launchSpecificCalendar(Context context, int width, float x, float y) {
        if (context != null && HwCustCalendarUtils.getInstance().isIndiaSportsSubscriptionEnabled(context)) {
            launchCricketCalendar(context, this.mCricketEventPositionHashMap.entrySet(), "com.huawei.experience.sports.ui.activities.CheckSportsKreedaApp", width, x, y);
        }
    }

    @Override
    public float drawNoAgendaViewOverlap(Context context, float day_height) {
        if (context == null) {
            return day_height;
        }
        if (HwCustCalendarUtils.getInstance().isIndiaCalendarInstalledAndEnabled(context)) {
            try {
                this.mAllDayHinduEventHeight = context.getResources().getDimension(R.dimen.hindu_calendar_view_height);
                int calendarType = HwCustCalendarUtils.getInstance().getCalendarType(context);
                if (calendarType == HwCustCalendarUtils.HINDU_CALENDAR
                        && (this.mPresentYear < INDIAN_CALENDAR_MIN_YEAR
                        || this.mPresentYear > INDIAN_CALENDAR_MAX_YEAR)) {
                    return day_height;
                }
                if (HwCustCalendarUtils.HINDU_CALENDAR == calendarType
                        || HwCustCalendarUtils.ISLAM_CALENDAR == calendarType) {
                    return this.mAllDayHinduEventHeight + day_height;
                }
                return day_height;
            } catch (Resources.NotFoundException e) {
                Log.e(TAG, "Resource Not found Exception in drawNoAgendaViewOverlap");
                return day_height;
            }
        }
        return day_height;
    }

    @Override
    public float drawNoAgendaCricketViewOverlap(Context context, float day_height) {
        if (context == null) {
            return day_height;
        }
        if (HwCustCalendarUtils.getInstance().isIndiaSportsInstalledAndEnabled(context)) {
            return this.mAllDayCricketEventHeight + day_height;
        }
        return day_height;
    }

    @Override
    public void updateIndiaEventView(Context context, CustTime custTime, MonthAllView.OnEventChangeListener onEventChangeListener) {
        if (onEventChangeListener == null || context == null || custTime == null) {
            Log.i(TAG, "param is null");
            return;
        }
        SimpleIndiaEvent simpleIndia = new SimpleIndiaEvent();
        List<SubEvent> array = new ArrayList<>(INDIAN_EVENT_LIST_CAPACITY);
        array.add(getIndiaData(context, custTime, simpleIndia));
        onEventChangeListener.updateMonthEventView(array, SubEvent.TYPE_INDIA_EVENT, custTime.getJulianDay());
    }

    /**
     * Gives the event the moon phase image, the upcoming prayer and fixed labels. calculateThithi
     * runs first for day 1 and then for the present day, with a one-based month, while
     * getUpcomingIslamPrayer receives the zero-based month.
     */
    private SimpleIndiaEvent getMuslimCalendar(Context context, int calendarType, SimpleIndiaEvent simpleIndia) {
        if (context == null && simpleIndia == null) {
            Log.i(TAG, "context is null");
            return null;
        }
        try {
            if (this.mBound) {
                setTimeAndType(context, simpleIndia, calendarType);
                this.mService.calculateThithi(1, this.mPresentMonth + 1, this.mPresentYear);
                this.mService.calculateThithi(this.mPresentDay, this.mPresentMonth + 1, this.mPresentYear);
                String tithiName = this.mService.getTithiName();
                String upcomingPrayer = this.mService.getUpcomingIslamPrayer(this.mPresentDay, this.mPresentMonth, this.mPresentYear);
                Drawable drawable = accessResourcesFromIndiaCalendar(context, this.mService.getMoonDrawable(tithiName));
                simpleIndia.setDrawable(drawable);
                if (upcomingPrayer != null) {
                    simpleIndia.setMuhuratNameAndUncomingPrayer(upcomingPrayer);
                }
                simpleIndia.setMuhuratAndTapto(this.mResources.getString(R.string.tap_to_set));
                simpleIndia.setMasaAndPrayer(this.mResources.getString(R.string.check_prayer));
                simpleIndia.setTextPanchang(this.mResources.getString(R.string.prayer));
                return simpleIndia;
            }
            // The first call before binding returns null and requests binding. The connect
            // callback then invalidates the parent so this runs again.
            this.mRedrawRequired = true;
            bindService(context);
            Log.i(TAG, "getMuslimCalendar -> service need init");
            return null;
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception in drawMuslimCalendar");
        } catch (Resources.NotFoundException e2) {
            Log.e(TAG, "Resource Not found Exception in drawMuslimCalendar");
        }
        // After a remote or resource failure, the partly filled event is returned rather than
        // null.
        return simpleIndia;
    }

    /**
     * Stores the date in the shared fields first, so the height methods later see the same year.
     * It then picks the Hindu or Islamic builder by the configured type, and unbinds the service
     * for any other type.
     */
    private SimpleIndiaEvent getIndiaData(Context context, CustTime custTime, SimpleIndiaEvent simpleIndia) {
        SimpleIndiaEvent simpleIndiaEvent = null;
        if (HwCustCalendarUtils.getInstance().isIndiaCalendarInstalledAndEnabled(context)) {
            try {
                this.mResources = context.getResources();
                this.mPresentDay = custTime.getMonthDay();
                this.mPresentMonth = custTime.getMonth();
                this.mPresentYear = custTime.getYear();
                int calendarType = HwCustCalendarUtils.getInstance().getCalendarType(context);
                // A Hindu type outside the supported years returns null without binding the
                // service.
                if (calendarType == HwCustCalendarUtils.HINDU_CALENDAR) {
                    if (this.mPresentYear >= INDIAN_CALENDAR_MIN_YEAR
                            && this.mPresentYear <= INDIAN_CALENDAR_MAX_YEAR) {
                        simpleIndiaEvent = getHinduCalendar(context, calendarType, simpleIndia);
                    }
                } else if (calendarType == HwCustCalendarUtils.ISLAM_CALENDAR) {
                    simpleIndiaEvent = getMuslimCalendar(context, calendarType, simpleIndia);
                } else if (this.mBound) {
                    releaseIndiaCalendarService(context);
                }
            } catch (Resources.NotFoundException e) {
                Log.e(TAG, "Resource not found exception in drawIndiaCalendarCanvas");
            }
        } else {
            Log.i(TAG, "indiacalendar isn't exit or configuration isn't exit");
            return null;
        }
        return simpleIndiaEvent;
    }

    /**
     * Fills the moon image, the month name with the era year, the tithi name, and the choghadiya
     * and muhurat text. Each comes from a separate remote call on mService, so any call can raise
     * RemoteException and leave the event partly filled.
     */
    private SimpleIndiaEvent getHinduCalendar(Context context, int calendarType, SimpleIndiaEvent simpleIndia) {
        if (context == null || simpleIndia == null) {
            Log.i(TAG, "context is null");
            return null;
        }
        try {
            if (this.mBound) {
                setTimeAndType(context, simpleIndia, calendarType);
                this.mService.calculateThithi(1, this.mPresentMonth + 1, this.mPresentYear);
                this.mService.calculateThithi(this.mPresentDay, this.mPresentMonth + 1, this.mPresentYear);
                String thithiName = this.mService.getTithiName();
                Drawable drawable = accessResourcesFromIndiaCalendar(context, this.mService.getMoonDrawable(thithiName));
                simpleIndia.setDrawable(drawable);
                StringBuilder masaBuilder = new StringBuilder(this.mService.getHinduMonth(this.mPresentDay, this.mPresentMonth, this.mPresentYear));
                masaBuilder.append(COMMA).append(this.mService.getVikramSamvat(this.mPresentDay, this.mPresentMonth, this.mPresentYear));
                simpleIndia.setMasaAndPrayer(masaBuilder.toString());
                // The wall-clock hour and minute are combined with the weekday of the displayed
                // date, which may be a different day.
                Calendar calender = Calendar.getInstance();
                calender.setTimeInMillis(System.currentTimeMillis());
                int hour = calender.get(Calendar.HOUR_OF_DAY);
                int minute = calender.get(Calendar.MINUTE);
                calender = Calendar.getInstance();
                // Calendar.set keeps the current time of day and changes only the date. The
                // zero-based month matches what Calendar expects.
                calender.set(this.mPresentYear, this.mPresentMonth, this.mPresentDay);
                int dayOfWeek = calender.get(Calendar.DAY_OF_WEEK);
                String choghadiya = this.mService.getChoghadiyaDetailsForGivenTime(hour, minute, dayOfWeek, this.mPresentDay, this.mPresentMonth, this.mPresentYear);
                String muhurat = this.mService.getMuhuratTime(hour, minute, dayOfWeek, this.mPresentDay, this.mPresentMonth, this.mPresentYear);
                StringBuilder labelBuilder = new StringBuilder(this.mResources.getString(R.string.choghadiya));
                labelBuilder.append(COLON);
                String choghadiyaLabel = labelBuilder.toString();
                labelBuilder = new StringBuilder(this.mResources.getString(R.string.muhurat));
                labelBuilder.append(COLON);
                String muhuratLabel = labelBuilder.toString();
                // The tithi name goes in the slot that the Islamic path uses for the tap hint.
                simpleIndia.setMuhuratAndTapto(thithiName);
                setEventText(simpleIndia, choghadiyaLabel, choghadiya, true);
                setEventText(simpleIndia, muhuratLabel, muhurat, false);
                simpleIndia.setTextPanchang(this.mResources.getString(R.string.panchang));
                return simpleIndia;
            }
            this.mRedrawRequired = true;
            bindService(context);
            Log.i(TAG, "getHinduCalendar -> service need init");
            return null;
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception in drawHinduCalendar");
        } catch (Resources.NotFoundException e2) {
            Log.e(TAG, "Resource Not found Exception in drawHinduCalendar");
        }
        return simpleIndia;
    }

    /**
     * A null service message leaves both label and text unset. The flag picks the choghadiya
     * fields or the muhurat fields.
     */
    private void setEventText(SimpleIndiaEvent simpleIndia, String label, String serverMsg, boolean isChoghadiya) {
        if (serverMsg != null) {
            if (isChoghadiya) {
                simpleIndia.setChoghadiyaConstant(label);
                simpleIndia.setChoghadiya(serverMsg);
            } else {
                simpleIndia.setMuhuratConstant(label);
                simpleIndia.setMuhuratNameAndUncomingPrayer(serverMsg);
            }
        }
    }

    /**
     * Also saves the calendar type through HwCustCalendarUtils, besides copying the type and
     * shared date into the event.
     */
    private void setTimeAndType(Context context, SimpleIndiaEvent simpleIndia, int calendarType) {
        HwCustCalendarUtils.getInstance().setCalendarType(context, calendarType);
        simpleIndia.setCalendarType(calendarType);
        simpleIndia.setPresentDay(this.mPresentDay);
        simpleIndia.setPresentMonth(this.mPresentMonth);
        simpleIndia.setPresentYear(this.mPresentYear);
    }

    @Override
    public float drawCricketCanvas(Context context, Canvas canvas, float y, Paint paintIndianDay, Paint tippedPaint, Rect recIndianDay, Time gmtTime, int mWidth, boolean isRtl, float lineCenterY, int julianDay, float tippedLineWidth, float luckyDayBgRectWidth, int julianToday) {
        if (context == null || canvas == null || recIndianDay == null || gmtTime == null || paintIndianDay == null || tippedPaint == null) {
            return y;
        }
        try {
            this.mResources = context.getResources();
            this.mAllDaySportsEventMarginLeft = this.mResources.getDimension(R.dimen.moon_margin_left);
            this.mCricketMarginRight = this.mResources.getDimension(R.dimen.panchang_margin_right_arrow);
            this.mPresentDay = gmtTime.monthDay;
            this.mPresentMonth = gmtTime.month;
            this.mPresentYear = gmtTime.year;
            this.mAllDayCricketEventHeight = drawCricketEventArea(context, canvas, y, paintIndianDay, recIndianDay, this.mPresentMonth, this.mPresentDay, this.mPresentYear, mWidth, isRtl, lineCenterY);
            return y + this.mAllDayCricketEventHeight;
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Resource not found exception in drawCricketCanvas");
            return y;
        }
    }

    @Override
    public float updateEventAreaAllEventHeight(Context context, float day_height, float eventAllDayHeight) {
        try {
            if (context == null) {
                return day_height;
            } else if (HwCustCalendarUtils.getInstance().isIndiaCalendarInstalledAndEnabled(context)) {
                this.mAllDayHinduEventHeight = context.getResources().getDimension(R.dimen.hindu_calendar_view_height);
                int calendarType = HwCustCalendarUtils.getInstance().getCalendarType(context);
                if (calendarType == HwCustCalendarUtils.HINDU_CALENDAR
                        || calendarType == HwCustCalendarUtils.ISLAM_CALENDAR) {
                    return this.mAllDayHinduEventHeight;
                }
                return eventAllDayHeight;
            } else {
                return day_height;
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Resource not found exception in updateEventAreaAllEventHeight");
            return day_height;
        }
    }

    @Override
    public float updateEventAreaCricketAllEventHeight(Context context, float eventAllDayHeight) {
        if (context == null) {
            return eventAllDayHeight;
        }
        return eventAllDayHeight + this.mAllDayCricketEventHeight;
    }

    /**
     * Looks up the drawable by name in the other package's resources. If the name is not found,
     * getIdentifier yields 0 and getDrawable throws, which is caught, so the result is null.
     */
    private Drawable accessResourcesFromIndiaCalendar(Context context, String resourceId) {
        Drawable drawable = null;
        if (!(context == null || resourceId == null)) {
            try {
                Resources pkgResources = context.getPackageManager().getResourcesForApplication("com.huawei.indiacalendar");
                drawable = pkgResources.getDrawable(pkgResources.getIdentifier(resourceId, "drawable", "com.huawei.indiacalendar"), null);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "NameNotFoundException");
            } catch (Resources.NotFoundException e2) {
                Log.e(TAG, "Resource not found exception");
            }
        }
        return drawable;
    }

    @Override
    public void releaseIndiaCalendarService(Context context) {
        if (context != null && HwCustCalendarUtils.getInstance().isIndiaCalendarInstalledAndEnabled(context) && (this.mBound || this.mConnection != null)) {
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                this.mBound = false;
                if (this.mConnection != null) {
                    appContext.unbindService(this.mConnection);
                    this.mConnection = null;
                }
                Intent calculationIntent = new Intent();
                calculationIntent.setPackage("com.huawei.indiacalendar");
                calculationIntent.setAction("com.huawei.action.customcalendar");
                appContext.stopService(calculationIntent);
            }
        }
    }

    @Override
    public void releaseCricketCalendarService(Context context) {
        if (context != null && HwCustCalendarUtils.getInstance().isIndiaSportsInstalledAndEnabled(context) && (this.mCricketBound || this.mCricketConnection != null)) {
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                this.mCricketBound = false;
                if (this.mCricketConnection != null) {
                    appContext.unbindService(this.mCricketConnection);
                    this.mCricketConnection = null;
                }
                Intent cricketIntent = new Intent();
                cricketIntent.setPackage("com.huawei.experience.sports");
                cricketIntent.setAction("com.huawei.experience.sports.action.CRICKET_REMOTE_SERVICE");
                appContext.stopService(cricketIntent);
            }
        }
    }

    /**
     * Maps a tap inside the recorded band to one match from the cached list for mCricketDate. It
     * then opens the given activity of the sports package with that match passed as an extra.
     */
    private void launchCricketCalendar(Context context, Set<Map.Entry<String, Float[]>> set, String activity, int width, float x, float y) {
        if (context != null && set != null && activity != null && this.mCricketDate != null) {
            List<String> arrayList = this.mRemoteViewCache.getMatchesListFromCache(this.mCricketDate);
            for (Map.Entry<String, Float[]> mapitem : set) {
                if (mapitem != null) {
                    Float[] pos = mapitem.getValue();
                    // The tap must lie strictly inside (0, width) horizontally and strictly
                    // between the band's top and bottom, and the match list must not be empty.
                    if (!(pos == null || pos.length < 2 || ((float) 0) >= x || x >= ((float) width) || pos[0] >= y || y >= pos[1] || arrayList.size() <= 0)) {
                        // Each match of the day takes an equal share of the event area
                        float regionHeight = y - pos[0];
                        int eventIndex = (int) Math.ceil(regionHeight / ((pos[1] - pos[0]) / arrayList.size()));
                        String matchFromCache = arrayList.get(eventIndex - 1);
                        Intent cricketIntent = new Intent();
                        cricketIntent.setComponent(new ComponentName("com.huawei.experience.sports", activity));
                        cricketIntent.addFlags(603979776);
                        Bundle bundle = new Bundle();
                        // The match string from the cache is passed unchanged under the extra key
                        // "ANDROID_INTENT_EXTRA".
                        bundle.putString("ANDROID_INTENT_EXTRA", matchFromCache);
                        cricketIntent.putExtras(bundle);
                        try {
                            context.startActivity(cricketIntent);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "launchCricketCalendar occur ActivityNotFoundException");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void stopCricketCallbacks() {
        try {
            if (!(this.mRemoteSportsService == null || this.callback == null)) {
                this.mRemoteSportsService.unregisterCallback(this.callback);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException in onServiceConnected Cricket");
        }
    }

    @Override
    public void startCricketCallbacks() {
        try {
            if (!(this.mRemoteSportsService == null || this.callback == null)) {
                this.mRemoteSportsService.registerCallback(this.callback);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException in onServiceConnected Cricket");
        }
    }

    /**
     * Returns the existing stub if there is one. Its methods run on a binder thread, so they use
     * postInvalidate rather than invalidate.
     */
    private IRemoteSportsCallback.Stub getRemoteCallbackInstance() {
        if (this.callback == null) {
            this.callback = new IRemoteSportsCallback.Stub() {
                @Override
                public void onRemoteViewUpdated(RemoteViews rv, String eventDate, List<String> matchesList) throws RemoteException {
                    // The pushed view and match list are cached under the event date, so the next
                    // draw and tap for that day use them without a remote call.
                    HwCustMonthViewImpl.this.mCricketDate = eventDate;
                    HwCustMonthViewImpl.this.mRemoteViewCache.addViewToCache(eventDate, rv);
                    HwCustMonthViewImpl.this.mRemoteViewCache.addMatchesListToCache(eventDate, matchesList);
                    HwCustMonthViewImpl.this.mParentView.postInvalidate();
                }

                @Override
                public void notifyDataChanged() throws RemoteException {
                    // Clearing the date disables tap launching until the next draw sets it again.
                    // The redraw fetches fresh views only where the cache misses.
                    HwCustMonthViewImpl.this.mCricketDate = null;
                    HwCustMonthViewImpl.this.mParentView.postInvalidate();
                }
            };
        }
        return this.callback;
    }
}
