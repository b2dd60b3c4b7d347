package com.android.calendar.month;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import com.android.calendar.CalendarReporter;
import com.android.calendar.Event;
import com.android.calendar.HwCustCalendarUtils;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.month.eventtype.SimpleEvent;
import com.android.calendar.month.eventtype.SubEvent;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HSVUtils;
import com.android.calendar.util.HwUtils;
import com.android.calendarcommon2.EventRecurrence;
import com.android.calendarcommon2.RecurrenceSet;
import com.huawei.calendar.pc.PcCalendarActivity;
import com.huawei.calendar.task.TaskEventHelper;
import com.huawei.calendar.utils.BackgroundTaskUtils;
import com.huawei.calendar.utils.LunarCalendarHelperEx;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Month grid that also builds the selected day's event, holiday, task and important-day lists for
 * the agenda listener.
 */
public class MonthView extends View {
    /**
     * Titles of holidays that addHolidayEventToList keeps even when they fall on a day other than
     * the selected one.
     */
    private static final int[] DEFAULT_HOLIDAYS_NAME = {R.string.solar_calendar_jan_01, R.string.spring_day,
        R.string.qingming, R.string.solar_calendar_may_01, R.string.dragon_boat,
        R.string.mid_autumn, R.string.solar_calendar_oct_01};
    public int mViewMode = 1;
    private float mMonthDayAreaHeight;
    private float mOffsetX;
    private float DAY_CELL_HEIGHT = 44f;
    private ArrayList<ArrayList<Event>> mEventDayList = new ArrayList<ArrayList<Event>>();
    private ArrayList<ArrayList<String>> mAllholidays =
        new ArrayList<ArrayList<String>>();
    private CopyOnWriteArrayList<SimpleEvent> mSelectDayAllDayEventList = new CopyOnWriteArrayList<SimpleEvent>();
    private ArrayList<SimpleEvent> mSelectDayEventList = new ArrayList<SimpleEvent>();
    private ArrayList<Event> mImportantEvents = new ArrayList<Event>();
    private ArrayList<SimpleEvent> mAppendImportantList = new ArrayList<>();
    private MonthAllView.OnEventChangeListener mEventChangeListener;
    private int mShowLunarCalendarId = 0;
    private int mSelectIndexForAccessibility = -1;
    private boolean mIsAccessibilityDayEventArea = false;
    private boolean mIsAccessibilityEnabled = false;
    private boolean mIsAddHolidayToImportEvent = true;
    private TimeZone mTimezone;
    private CustTime mSelectedTime;
    private Context mContext;
    private Resources mResources;
    private int mFirstJulianDay;
    private int mSelectedDayIndex;
    private boolean mIsChinese;
    private LunarCalendar mLunarCalendar;
    private String mShowWeekDayText = "";
    private HwCustMonthView mCust;
    private boolean mIsDoinghoverAnim = false;
    private int mColorHoverBg;
    private MonthViewSwitcher mViewSwitcher;
    private final Handler mHandler;
    private boolean[] mIsInFocusMonth;
    private boolean mIsArabicLocale;

    public void refreshTaskEventAsync() {
        if (isNoNeedRefreshAgenda()) {
            Log.info("MonthView", "refreshTaskEventAsync -> No task items need to be displayed in landscape mode.");
            return;
        }
        if (TaskEventHelper.getInstance().isSupport() && TaskEventHelper.isSwitchOn(mContext)) {
            // The task query runs off the UI thread. The listener is then called back through
            // mHandler.
            BackgroundTaskUtils.post(() -> {
                List taskList = TaskEventHelper.getInstance().queryJulianDayTasks(mContext, mFirstJulianDay + mSelectedDayIndex);
                mHandler.post(() -> {
                    if (mEventChangeListener != null) {
                        mEventChangeListener.updateMonthEventView(taskList, 4, mSelectedTime.getJulianDay());
                    }
                });
            });
        } else {
            Log.info("MonthView", "refreshTaskEventAsync -> sync task switch off.");
            if (mEventChangeListener != null) {
                // An empty list is sent so that tasks shown earlier are cleared.
                mEventChangeListener.updateMonthEventView(new ArrayList<>(), 4, mSelectedTime.getJulianDay());
            }
        }
    }

    /**
     * Send month view events to Agenda list.
     * Month view events includes normal Events and Anniversary or Birthday events.
     */
    public void sendPreviewEvent() {
        if (isNoNeedRefreshAgenda()) {
            return;
        }
        ArrayList<Event> events = new ArrayList<Event>();
        // An index outside mEventDayList leaves an empty list, so only holidays are sent.
        if (mEventDayList != null && mSelectedDayIndex < mEventDayList.size() && mSelectedDayIndex >= 0) {
            events = mEventDayList.get(mSelectedDayIndex);
        }
        mSelectDayAllDayEventList.clear();
        mSelectDayEventList.clear();
        CustTime custTime = new CustTime(CustTime.TIMEZONE);
        custTime.setJulianDay(mFirstJulianDay + mSelectedDayIndex);
        custTime.normalize(true);
        // Overseas holidays go into the all-day list before the day's own events are added after
        // them.
        processOverseasCase();
        if (events != null && events.size() != 0) {
            Iterator<Event> itEvents = events.iterator();
            ArrayList<SimpleEvent> arrayListTmp = new ArrayList<SimpleEvent>();
            while (itEvents.hasNext()) {
                addEventToSelectedDayList(itEvents, arrayListTmp);
            }
            if (!arrayListTmp.isEmpty()) {
                Collections.sort(arrayListTmp);
                mSelectDayAllDayEventList.addAll(arrayListTmp);
            }
        }
        // Asks java.util.Arrays to use the legacy merge sort, which does not throw when a
        // comparator breaks the compare contract. The JDK reads this property once per process, so
        // it changes only sorts that run after it is read.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        addSelectDayEventsPoint();
        invalidate();
        List<SubEvent> eventBeanTmp = new ArrayList<SubEvent>();
        eventBeanTmp.addAll(mSelectDayAllDayEventList);
        if (!mSelectDayEventList.isEmpty()) {
            Collections.sort(mSelectDayEventList);
            // All-day entries come first and sorted timed entries follow them.
            eventBeanTmp.addAll(mSelectDayAllDayEventList.size(), mSelectDayEventList);
        }
        List<SubEvent> resultBean = removeQingming(eventBeanTmp);
        mEventChangeListener.updateMonthEventView(resultBean, 0, mSelectedTime.getJulianDay());
        HwUtils.setSelectedTime(custTime);
        if (mCust != null && HwCustCalendarUtils.getInstance().isIndiaCalendarInstalledAndEnabled(mContext)) {
            mCust.updateIndiaEventView(mContext, mSelectedTime, mEventChangeListener);
        }
    }

    private void addEventToSelectedDayList(Iterator<Event> itEvents, ArrayList<SimpleEvent> arrayListTmp) {
        SimpleEvent mSimpleEvent = new SimpleEvent();
        Event event = itEvents.next();
        mSimpleEvent.setTimeMillise(event.startMillis, event.endMillis);
        if (event.location != null) {
            mSimpleEvent.setEventLocation(event.location.toString());
        }
        if (event.title != null) {
            mSimpleEvent.setTitle(event.title.toString());
        }
        if (event.rRule != null) {
            mSimpleEvent.setRrule(event.rRule);
        }
        mSimpleEvent.setId(event.id);
        mSimpleEvent.setColor(HSVUtils.changeColor(mContext, event.color));
        mSimpleEvent.setIsAllDay(event.allDay);
        mSimpleEvent.setIsBirthday(event.isBirthday);
        mSimpleEvent.setSelfAttendeeStatus(event.selfAttendeeStatus);
        mSimpleEvent.setIsCanceled(event.isCanceled);
        mSimpleEvent.setSelectMillis(mSelectedTime.toMillis(true));
        mSimpleEvent.setEventImportantType(event.eventImportantType);
        mSimpleEvent.setEventTimeStamp(event.eventTimeStamp);
        if (event.isMeetingEvent) {
            mSimpleEvent.setDescription(event.description);
        }
        if (event.hwextServicePkgName != null) {
            mSimpleEvent.setMeetingAppName(event.hwextServicePkgName);
            mSimpleEvent.setMeetingUri(event.hwextServiceUri);
            mSimpleEvent.setMeetingDescription(event.hwextServiceDescription);
            mSimpleEvent.setMeetingType(event.hwextServiceType);
        }
        mSimpleEvent.copyCompatibleFrom(event);
        boolean hasSameStart = Utils.isSameDay(event.startMillis, mSelectedTime.toMillis(true), mTimezone);
        boolean hasSameEnd = Utils.isSameDay(event.endMillis, mSelectedTime.toMillis(true), mTimezone);
        // Timed events that start or end on the selected day, or start and end on the same day, go
        // to the timed list with their edge flags. All-day events and timed events that only pass
        // through the day go to the all-day list.
        if (!event.allDay && (Utils.equals(event.startDay, event.endDay) || hasSameStart || hasSameEnd)) {
            mSimpleEvent.setIsSameDayStart(hasSameStart);
            mSimpleEvent.setIsSameDayEnd(hasSameEnd);
            mSelectDayEventList.add(mSimpleEvent);
        } else {
            arrayListTmp.add(mSimpleEvent);
        }
    }

    private void processOverseasCase() {
        if (!Utils.getIsChinaVersion()) {
            mIsAddHolidayToImportEvent = false;
            CustTime custTime = new CustTime(Utils.getTimeZone(mContext, null));
            custTime.setJulianDay(mFirstJulianDay + mSelectedDayIndex);
            custTime.normalize(true);
            ArrayList<String> multiHolidaysTmp = new ArrayList<String>();
            if (mAllholidays != null && mSelectedDayIndex < mAllholidays.size() && mSelectedDayIndex >= 0) {
                multiHolidaysTmp = mAllholidays.get(mSelectedDayIndex);
            }
            ArrayList<SimpleEvent> arrayListTmp = new ArrayList<SimpleEvent>();
            getHolidayEvent(custTime, arrayListTmp, multiHolidaysTmp);
            if (!arrayListTmp.isEmpty()) {
                Collections.sort(arrayListTmp);
                mSelectDayAllDayEventList.addAll(arrayListTmp);
            }
        }
    }

    private void updateImportEvent() {
        CustTime custTime = new CustTime(CustTime.TIMEZONE);
        custTime.setJulianDay(mFirstJulianDay + mSelectedDayIndex);
        custTime.normalize(true);
        ArrayList<SimpleEvent> arrayListTmp = new ArrayList<SimpleEvent>();
        if (Utils.getIsChinaVersion()) {
            mIsAddHolidayToImportEvent = true;
            getOneWeekHolidayEvent(arrayListTmp);
        }
        getImportantEventList(custTime);
        List<SubEvent> eventBeanTmp = new ArrayList<>();
        if (!arrayListTmp.isEmpty()) {
            Collections.sort(arrayListTmp);
            eventBeanTmp.addAll(arrayListTmp);
        }
        // Holidays come first, then important events in the order ImportantEventComparator gives.
        eventBeanTmp.addAll(arrayListTmp.size(), mAppendImportantList);
        List<SubEvent> resultBean = removeQingming(eventBeanTmp);
        mEventChangeListener.updateMonthEventView(resultBean, 7, mSelectedTime.getJulianDay());
    }

    private void getImportantEventList(CustTime cust) {
        // The list is replaced on each call, so it is empty when the preference is off.
        mAppendImportantList = new ArrayList<>();
        // The important-day preference counts as on when it was never set.
        boolean isOpenPerference = Utils.getSharedPreference(mContext, "preferences_important_day", true);
        if (!isOpenPerference) {
            return;
        }
        if (mImportantEvents != null && mImportantEvents.size() > 0) {
            Iterator<Event> itEvents = mImportantEvents.iterator();
            while (itEvents.hasNext()) {
                SimpleEvent simpleEvent = new SimpleEvent(7);
                simpleEvent.setSelectTime(cust);
                Event event = getEventInfo(itEvents, simpleEvent);
                int importantType = simpleEvent.getEventImportantType();
                // Both days are taken in UTC, while the creation day below uses the user's time
                // zone.
                int julianDay = getTimeJulianDay(simpleEvent.getOriginalStartMillise());
                int selectDay = getTimeJulianDay(cust.getTimeInMillis());
                // Type 1 events are skipped while their occurrence is still after the selected
                // day.
                if (julianDay > selectDay && importantType == 1) {
                    continue;
                }
                // Type 2 counts from the earlier of its creation day and its occurrence day. A
                // one-off event shows only between those days: created on day 100 and due on day
                // 110, it shows for selected days 100 to 110. A recurring one shows on every day
                // from day 100 on.
                if (importantType == 2) {
                    int createJulianDay = getTimeJulianDay(event.eventTimeStamp, Utils.getTimeZone(mContext, null));
                    int eventJulianDay = Math.min(createJulianDay, julianDay);
                    boolean rRuleFlag = TextUtils.isEmpty(event.rRule);
                    if (rRuleFlag) {
                        if (eventJulianDay > selectDay || selectDay > julianDay) {
                            continue;
                        }
                    } else if (eventJulianDay > selectDay) {
                        continue;
                    }
                }
                mAppendImportantList.add(simpleEvent);
            }
            if (!mAppendImportantList.isEmpty()) {
                Collections.sort(mAppendImportantList, new ImportantEventComparator());
            }
        }
    }

    private void getOneWeekHolidayEvent(ArrayList<SimpleEvent> arrayListTmp) {
        // Covers nine days: the selected day and the eight after it. An index past mAllholidays
        // gets an empty list, but lunar holidays are still computed for that day.
        for (int i = 0; i <= 7; i++) {
            CustTime custTime = new CustTime(Utils.getTimeZone(mContext, null));
            custTime.setJulianDay(mFirstJulianDay + mSelectedDayIndex + i);
            custTime.normalize(true);
            ArrayList<String> multiHolidaysTmp = new ArrayList<String>();
            int index = mSelectedDayIndex + i;
            if (mAllholidays != null && index < mAllholidays.size() && index >= 0) {
                multiHolidaysTmp = mAllholidays.get(index);
            }
            getHolidayEvent(custTime, arrayListTmp, multiHolidaysTmp);
        }
    }

    private void getHolidayEvent(CustTime custTime, ArrayList<SimpleEvent> arrayListTmp, ArrayList<String> multiHolidaysTmp) {
        HashSet<String> festivalSet = new HashSet<String>();
        if (mIsChinese || (mShowLunarCalendarId != 0)) {
            // CustTime months count from 0, while setLunarDate takes 1 to 12. The lunar date must
            // be set before any festival, term or fu/jiu is read.
            mLunarCalendar.setLunarDate(custTime.getYear(), custTime.getMonth() + 1, custTime.getMonthDay());
            if (mIsChinese) {
                getSelectedTimeChineseHolidays(arrayListTmp, festivalSet, custTime);
            }
            if (mShowLunarCalendarId != 0) {
                if (!mIsChinese) {
                    String lunarFestivalTmp = mLunarCalendar.getLunarFestival(mIsChinese);
                    if (lunarFestivalTmp != null && !lunarFestivalTmp.equals("")) {
                        addHolidayEventToList(lunarFestivalTmp, custTime, festivalSet, arrayListTmp);
                    }
                }
                // The term is added only if no festival of the same name was added already.
                String solarTermTmp = mLunarCalendar.getLunarTerm(false, !mIsChinese);
                if (!TextUtils.isEmpty(solarTermTmp) && !festivalSet.contains(solarTermTmp)) {
                    addHolidayEventToList(solarTermTmp, custTime, festivalSet, arrayListTmp);
                }
                String fuAndJiu = mLunarCalendar.getFuAndJiu();
                if (!TextUtils.isEmpty(fuAndJiu) && !festivalSet.contains(fuAndJiu)) {
                    addHolidayEventToList(fuAndJiu, custTime, festivalSet, arrayListTmp);
                }
            }
        }
        // Add the remaining holidays of this day that are not yet in the list
        if (multiHolidaysTmp != null && !multiHolidaysTmp.isEmpty()) {
            Iterator<String> it = multiHolidaysTmp.iterator();
            while (it.hasNext()) {
                String str = it.next();
                if (!festivalSet.contains(str)) {
                    addHolidayEventToList(str, custTime, festivalSet, arrayListTmp);
                }
            }
        }
    }

    private Event getEventInfo(Iterator<Event> itEvents, SimpleEvent simpleEvent) {
        Event event = itEvents.next();
        // A copy of the selected time set to midnight, so mSelectedTime stays unchanged.
        CustTime tempTime = new CustTime(mSelectedTime);
        tempTime.setHour(0);
        tempTime.setMinute(0);
        tempTime.setSecond(0);
        if (event.isLunarEvent()) {
            processLunarImportantDay(simpleEvent, event, tempTime);
        }
        simpleEvent.setTimeMillise(event.startMillis, event.endMillis);
        if (event.location != null) {
            simpleEvent.setEventLocation(event.location.toString());
        }
        if (event.title != null) {
            simpleEvent.setTitle(event.title.toString());
        }
        if (event.rRule != null) {
            simpleEvent.setRrule(event.rRule);
        }
        simpleEvent.setId(event.id);
        simpleEvent.setColor(HSVUtils.changeColor(mContext, event.color));
        simpleEvent.setIsAllDay(event.allDay);
        simpleEvent.setEventImportantType(event.eventImportantType);
        simpleEvent.setEventTimeStamp(event.eventTimeStamp);
        simpleEvent.setDescription(event.description);
        simpleEvent.setOriginalStartMillise(event.originalStartMillis);
        simpleEvent.copyCompatibleFrom(event);
        return event;
    }

    private void processLunarImportantDay(SimpleEvent simpleEvent, Event event, CustTime tempTime) {
        simpleEvent.setIsLunarEvent(true);
        RecurrenceSet recur = null;
        CustTime tempTimeOriginal = new CustTime();
        tempTimeOriginal.setTimeZone(CustTime.TIMEZONE_UTC);
        tempTimeOriginal.set(event.originalStartMillis);
        tempTimeOriginal.setAllDay(event.allDay);
        try {
            recur = new RecurrenceSet(event.rRule, null, null, null);
        } catch (EventRecurrence.InvalidFormatException e) {
            Log.error("MonthView", "Could not parse RRULE recurrence string: " + event.rRule);
        }
        LunarCalendarHelperEx lunarHelper = new LunarCalendarHelperEx();
        // The window opens before the selected midnight so that an occurrence on the selected day
        // itself is expanded.
        long dateInMillis = tempTime.getTimeInMillis() - 86400000L;//one day before
        // A lunar year can run to 385 days, so this window always reaches the next yearly
        // occurrence.
        long lastPossibleLunar = tempTime.getTimeInMillis() + 33350400000L;//386 days later
        long[] multiLunarTmp = new long[0];
        try {
            multiLunarTmp = lunarHelper.expandLunarDate(tempTimeOriginal, recur, dateInMillis, lastPossibleLunar, true);
        } catch (LunarCalendarHelperEx.LunarRecurrenceException e) {
            Log.warning("MonthView", "expandLunarDate exception!");
        }
        // If the selected day is on or before the original start, the first occurrence is kept.
        // Otherwise startMillis moves to the first expanded occurrence at or after the selected
        // midnight. With no expanded occurrences, startMillis stays as it was.
        for (int i = 0; i < multiLunarTmp.length; i++) {
            if (tempTime.getTimeInMillis() <= event.originalStartMillis) {
                event.startMillis = event.originalStartMillis;
                break;
            } else if (tempTime.getTimeInMillis() <= multiLunarTmp[i]) {
                event.startMillis = multiLunarTmp[i];
                break;
            }
        }
    }

    /**
     * The offset is UTC, so the Julian day does not depend on the device zone.
     */
    private int getTimeJulianDay(long timeInMillise) {
        CustTime custTime = new CustTime();
        custTime.setTimeZone(CustTime.TIMEZONE_UTC);
        return CustTime.getJulianDay(timeInMillise, custTime.getGmtoff());
    }

    private int getTimeJulianDay(long timeInMillise, String timeZone) {
        CustTime custTime = new CustTime(timeZone);
        return CustTime.getJulianDay(timeInMillise, custTime.getGmtoff());
    }

    /**
     * Returns the index of the first SimpleEvent whose title equals the given name exactly, or -1.
     */
    private int containsQingming(List<SubEvent> eventBeanTmp, String qingming) {
        for (int i = 0; i < eventBeanTmp.size(); i++) {
            SubEvent subEvent = eventBeanTmp.get(i);
            if (subEvent instanceof SimpleEvent) {
                SimpleEvent simpleEvent = (SimpleEvent) subEvent;
                if (simpleEvent.getTitle() != null && simpleEvent.getTitle().equals(qingming)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The total counts both lists, but it is reported only when this view is the one the switcher
     * is showing and the day has at least one event.
     */
    private void addSelectDayEventsPoint() {
        int size = 0;

        if (!mSelectDayAllDayEventList.isEmpty()) {
            size = size + mSelectDayAllDayEventList.size();
        }

        if (!mSelectDayEventList.isEmpty()) {
            size = size + mSelectDayEventList.size();
        }

        if (mViewSwitcher == null) {
            return;
        }

        View currentView = mViewSwitcher.getCurrentView();
        if (!(currentView instanceof MonthAllView)) {
            return;
        }

        MonthView monthViewTmp = ((MonthAllView) currentView).getMonthView();
        if (this == monthViewTmp) {
            if (size != 0) {
                CalendarReporter.
                    reportSelectDayEvents(size, mSelectedTime.getYear(),
                            mSelectedTime.getMonth(), mSelectedTime.getMonthDay());
            }
        }
    }

    private void addHolidayEventToList(String input, CustTime inputCustTime, HashSet<String> festivalListTmp,
            ArrayList<SimpleEvent> arrayListTmp) {
        CustTime selectedcust = new CustTime(Utils.getTimeZone(mContext, null));
        selectedcust.setJulianDay(mFirstJulianDay + mSelectedDayIndex);
        selectedcust.normalize(true);
        // Holidays from a day other than the selected one are dropped unless they are default
        // holidays. So the one-week list only adds the default holidays of the days that follow.
        if (inputCustTime != null && selectedcust.getJulianDay() != inputCustTime.getJulianDay()
                && !isContainsDefaultHolidays(mContext, input)) {
            return;
        }
        // The event type follows mIsAddHolidayToImportEvent. processOverseasCase and
        // updateImportEvent set it before they call getHolidayEvent, so each list gets its own
        // type.
        SimpleEvent simpleEvent = new SimpleEvent(mIsAddHolidayToImportEvent ? 7 : 0);
        // Recording the title here lets the later solar term, fu/jiu and multi-holiday checks skip
        // names already added for this day.
        festivalListTmp.add(input);
        simpleEvent.setSelectTime(mSelectedTime);
        simpleEvent.setId(0L);
        simpleEvent.setTitle(input);
        simpleEvent.setIsAllDay(true);
        simpleEvent.setColor(Utils.getHolidayDefaultColor(mContext));
        if (inputCustTime != null) {
            // A holiday spans exactly one day from the start of its own date, which need not be
            // the selected day.
            simpleEvent.setTimeMillise(inputCustTime.toMillis(true), inputCustTime.toMillis(true) + 86400000L);
            simpleEvent.setSelectMillis(mSelectedTime.toMillis(true));
        }
        arrayListTmp.add(simpleEvent);
    }

    /**
     * A null context matches nothing.
     */
    private static boolean isContainsDefaultHolidays(Context context, String eventTitle) {
        if (context == null) {
            Log.info("MonthView", "isContainsDefaultHolidays Context is null");
            return false;
        }
        for (int i = 0; i < DEFAULT_HOLIDAYS_NAME.length; i++) {
            if (TextUtils.equals(eventTitle, context.getString(DEFAULT_HOLIDAYS_NAME[i]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * When hover event come,this method set hover event bounds.
     *
     * @param event hover event
     * @return the value of super.onHoverEvent(event) or true
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // In PC mode the hover background is drawn whatever the accessibility state is.
        if (PcCalendarActivity.getPcCalendarMode()) {
            pcOnHoverEvent(event);
        }
        if (!mIsAccessibilityEnabled) {
            return super.onHoverEvent(event);
        }
        // Talkback is in effect
        requestFocus();
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            setContentDescription(null);
            mSelectIndexForAccessibility = -1;
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (y < 0) {
                return false;
            }
            // A hover in the day area also selects the day, as a tap would.
            if (y < mMonthDayAreaHeight) {
                doSingleTapUp(event);
            }
            // Right of mOffsetX inside the day area, the week number of the hovered row is
            // announced. Below the day area, nothing is handled.
            if (x > mOffsetX) {
                if (y < mMonthDayAreaHeight) {
                    mShowWeekDayText = getResources().
                            getString(R.string.week_date_info, String.
                                    valueOf(getWeekDayNum((int) (y / DAY_CELL_HEIGHT))));
                } else {
                    return false;
                }
            }
            int xIndex = calculateXIndex(x);
            // Columns are mirrored for right-to-left layout: column 1 becomes column 5.
            if (mIsArabicLocale) {
                xIndex = 6 - xIndex;
            }
            // Cells are numbered row times 7 plus column, so row 2, column 3 is cell 17.
            int newSelectedDay = getYIndex(y) * 7 + xIndex;
            if (xIndex > 6 || xIndex < 0 || newSelectedDay < 0
                    || newSelectedDay > 63) {
                return false;
            }
            checkTouchArea(y, newSelectedDay);
            // Days outside the focused month are ignored unless mViewMode is 3. The length check
            // keeps the index inside mIsInFocusMonth.
            if (mIsInFocusMonth.length > newSelectedDay && !mIsInFocusMonth[newSelectedDay] && mViewMode != 3) {
                return false;
            }
            // Nothing is announced unless checkTouchArea found a day or the event area.
            if (mSelectIndexForAccessibility < 0 && !mIsAccessibilityDayEventArea) {
                return false;
            }
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
        return true;
    }

    private void pcOnHoverEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
            mIsDoinghoverAnim = true;
            mColorHoverBg = mResources.getColor(R.color.pc_day_number_hover_bg);
            addHoverBackground(event.getX(), event.getY());
        }
        if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            mIsDoinghoverAnim = true;
            mColorHoverBg = mResources.getColor(R.color.pc_transparent_item_bg);
            startHoverAnim();
        }
    }
}
