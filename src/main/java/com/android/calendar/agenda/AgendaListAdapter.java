/*
 * Supplies the agenda list with one row per event per day, loaded from the calendar provider's
 * instances-by-day URI in blocks of julian days. Queries wait in a queue whose head is the one
 * running. A worker on a shared background looper parses each cursor into a DayAdapterInfo block
 * and drops duplicate instances, then replies to QueryHandler, which merges the block, renumbers
 * list offsets and starts the next queued query. A clean query replaces all blocks and then queues
 * one older and one newer block around the goto day, while page queries extend either end. getView
 * reuses holders and bindView styles each row.
 */
package com.android.calendar.agenda;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.icu.lang.UCharacter;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.CalendarContract;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.BaseEvent;
import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarController;
import com.android.calendar.CalendarUtils;
import com.android.calendar.CategoryEventsFilter;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.map.HwCalendarMapUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HSVUtils;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.compatible.DataCompatHandler;
import com.huawei.calendar.customaccount.AgendaStrategy;
import com.huawei.calendar.onelink.ExtendCalendarEvent;
import com.huawei.calendar.onelink.ExtendEventHelper;
import com.huawei.calendar.onelink.OneLinkHAGHelper;
import com.huawei.calendar.service.CalendarServiceUtil;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

/**
 * Acts as the list's page loader: PullListView calls toLoadPreviousPage and toLoadNextPage, which
 * queue three-year page queries. setListView and setQueryCompleteListener must both be called
 * before the first query completes, because onQueryComplete calls both unconditionally.
 */
public class AgendaListAdapter extends BaseAdapter implements PullListView.IPageLoader {
    private static final String TAG = "AgendaListAdapter";
    /**
     * Query types. OLDER and NEWER add one block before or after the loaded range and run with
     * token 100. CLEAN drops every block and reloads from the goto day. PREVIOUS_PAGE and
     * NEXT_PAGE add three-year blocks and are the only types whose reply may be delayed until one
     * second after queueing.
     */
    private static final int QUERY_TYPE_OLDER = 0;
    private static final int QUERY_TYPE_NEWER = 1;
    public static final int QUERY_TYPE_CLEAN = 2;
    private static final int QUERY_TYPE_PREVIOUS_PAGE = 3;
    private static final int QUERY_TYPE_NEXT_PAGE = 4;
    /**
     * Returned by getItemId and getPositionForDay when nothing matches, and used as the 'not
     * saved' value for the scroll preferences read in setListViewPosition.
     */
    private static final int DEFAULT_VALUE = -1;
    /**
     * A single space, used as the separator between the parts of each row's content description.
     */
    private static final String EMPTY_STRING = " ";
    /**
     * One backslash. filterSearchText doubles it in user text and uses it to escape LIKE
     * wildcards, and it is passed as the ESCAPE argument for each of the three LIKE clauses.
     */
    private static final String ESCAPE_TEXT = "\\";
    /**
     * Keys under which addEventToAgendaList finds the per-day all-day and timed lists;
     * getEventListFromCursor puts both lists back into the map every day.
     */
    private static final String NORMAL_DAY_LIST = "normalDayAgendaList";
    private static final String ALL_DAY_LIST = "allDayAgendaList";
    /**
     * getEventListFromCursor walks the cursor once, day by day, so rows must arrive ordered by
     * start day. Within a day, all-day rows come first and timed rows follow by begin, which is
     * also the order in which rows are shown.
     */
    private static final String SORT_ORDER = "startDay ASC, allDay DESC, begin ASC, end DESC, title ASC";
    /**
     * Passed unchanged by QueryHandler.startQuery to every query; the column reads shown in this
     * class look columns up by name, not by the indexes in the trailing comments.
     */
    private static final String[] PROJECTION = new String[] {
            CalendarContract.Instances._ID,                 // 0
            CalendarContract.Instances.TITLE,               // 1
            CalendarContract.Instances.DESCRIPTION,         // 2
            CalendarContract.Instances.EVENT_LOCATION,      // 3
            CalendarContract.Instances.ALL_DAY,             // 4
            CalendarContract.Instances.HAS_ALARM,           // 5
            CalendarContract.Instances.DISPLAY_COLOR,       // 6
            CalendarContract.Instances.RRULE,               // 7
            CalendarContract.Instances.BEGIN,               // 8
            CalendarContract.Instances.END,                 // 9
            CalendarContract.Instances.EVENT_ID,            // 10
            CalendarContract.Instances.START_DAY,           // 11
            CalendarContract.Instances.END_DAY,             // 12
            CalendarContract.Instances.SELF_ATTENDEE_STATUS,// 13
            CalendarContract.Instances.ORGANIZER,           // 14
            CalendarContract.Instances.OWNER_ACCOUNT,       // 15
            CalendarContract.Instances.CAN_ORGANIZER_RESPOND,// 16
            CalendarContract.Instances.EVENT_TIMEZONE,      // 17
            CalendarContract.Instances.CALENDAR_ID,         // 18
            "sync_data2",
            "event_calendar_type",
            "event_image_type",
            "sync_data7", // 22
    };

    /**
     * Under an automated UI exerciser (ActivityManager.isUserAMonkey), a day with more than six
     * rows keeps at most three all-day and three timed rows; see getAgendaListPerDay.
     */
    private static final int AGENDA_LIMIT_COUNT = 6;
    private static final int AGENDA_LIMIT_COUNT_HALF = 3;

    private Context mContext;
    private AgendaFragment mAgendaFragment;
    private LayoutInflater mInflater;
    private LunarCalendar mLunarCalendarHelper;
    /**
     * Time zone id from Utils.getTimeZone, refreshed by refreshTime; the time-of-day strings in
     * rows are formatted in it.
     */
    private String mTimeZoneStr = null;
    /**
     * Current time in that zone. refreshTime resets it, the worker switches its zone before
     * parsing, and setListViewPosition reuses it to hold the target scroll time.
     */
    private CustTime mTime = null;
    /**
     * Total rows across all blocks. fillDataToList recomputes it as the sum of block sizes, and a
     * clean completion resets it to 0 first.
     */
    private int mRowCount = 0;
    /**
     * Julian day of today in mTimeZoneStr; rows on this day get the accent color in their date
     * header.
     */
    private int mJulianToday = 0;

    private static final int MILLISE_PER_SECOND = 1000;
    private static final int MEETING_LAYOUT_MARGINEND = 12;
    private static final int MAX_TITLE_LENGTH = 100;
    /**
     * Trimmed search text. When it is non-empty, queries add LIKE filters on title, location and
     * description, and matching titles and locations are highlighted.
     */
    private String mSearchText;
    /**
     * Worker message tokens. Clean and page queries use 0, which cancelOperation removes before
     * each new query and on detach. Older and newer queries use 100 and so survive those cancels.
     */
    private static final int TOKEN_QUERY_TYPE_NORMAL = 0;
    private static final int TOKEN_QUERY_TYPE_NEWER_OLDER = 100;
    private static final int DEFAULT_INVALID_ID = -1;
    private AgendaListView mListView = null;
    /**
     * Passed to Utils.getTimeZone by refreshTime and removed in onDetach. When run, it recomputes
     * the zone and today's julian day and redraws every visible row.
     */
    private final Runnable mTimeZoomUpdater = new Runnable() {
        @Override
        public void run() {
            refreshTime();
            notifyDataSetChanged();
        }
    };
    private static final float FONT_SCALE_NORMAL = 1.0f;
    /**
     * Font scale captured in onResume; above 1.0 it widens the time column proportionally. Before
     * the first onResume it is 0, which never counts as larger than 1.0.
     */
    private float mCurFontScale;
    private int mTextColorSecondary;
    /**
     * Julian day being filled while a cursor is parsed. It is written on the worker thread and
     * read by getFlag, isAddAllDayList, getMultipleDayAgenda and addEventToAgendaList, all of
     * which run inside that parse.
     */
    private int mQueryDay;
    /**
     * Anchor julian day. A clean query starts here when no range is given, and OLDER and NEWER
     * queries stop once they reach their distance limits from it.
     */
    private int mGotoQueryDay = 0;

    /**
     * Looper of one background thread shared by every adapter instance. The first QueryHandler
     * starts the thread and later ones reuse it, so queries from all adapters run one at a time on
     * it.
     */
    private static Looper sLooper;
    /**
     * Loaded blocks in ascending day order. Each block's offset equals the sum of the sizes of the
     * blocks before it, which getItem, getItemId and getAgendaInfo rely on to map positions.
     */
    private LinkedList<DayAdapterInfo> mDayAdapterInfoLists = null;
    /**
     * Pending queries; the head is the one in flight. Access is synchronized on this list,
     * queueQuery starts a query only when the list was empty, and onQueryComplete removes the head
     * before starting the next.
     */
    private final LinkedList<QuerySpec> mQueryQueues = new LinkedList<QuerySpec>();
    private QueryHandler mQueryHandler = null;
    private OnQueryCompleteListener mQueryCompleteListener = null;
    /**
     * Refreshed at the start of each parse; events whose event id it intercepts are left out of
     * the list.
     */
    private CategoryEventsFilter mCategoryFillter = null;
    /**
     * Event id of the row last shown in column mode. It selects the highlighted row in
     * setListItemBackgroundColor and the row restored by getAgendaEventInfo; values of 0 or less
     * mean none.
     */
    private long mPadLastShownEventId = DEFAULT_INVALID_ID;
    private boolean mIsHasLastEvent = false;
    private boolean mIsSetDayHead = false;
    /**
     * Theme attributes read once in the constructor. Only the first two indexes are read from the
     * styled array; the tertiary color is resolved separately.
     */
    private static int[] sColorAttrs = {
            android.R.attr.textColorPrimary,
            android.R.attr.textColorSecondary,
            android.R.attr.textColorTertiary,
            android.R.attr.colorAccent
    };
    private static final int TEXT_COLOR_PRIMARY_INDEX = 0;
    private static final int TEXT_COLOR_SECONDARY_INDEX = 1;
    private int mPrimaryColor;
    private int mSecondaryColor;
    private int mTertiaryColor;
    /**
     * Placed on the date header when touch exploration is off. Registering a listener makes the
     * header clickable, so a tap on the header is consumed here instead of acting as a row click.
     */
    private NullClickListener mClickListener = new NullClickListener();
    /**
     * Large-text mode from resources. It picks the large-text layouts, the time column width, the
     * begin and end time layout, and the time text colors.
     */
    private boolean mIsJumboTextSize;
    private boolean mIsShowChineseLunarTerm;
    private int mJulianDateLunarColor;
    /**
     * Returned by getPositionForDay when the requested day lies before the first or after the last
     * loaded block; the value -2 keeps it apart from DEFAULT_VALUE.
     */
    public static final int POSITION_OUT_OF_RANGE = -2;
    /**
     * True only when accessibility and touch exploration are both on; in that case the date header
     * gets no click listener.
     */
    private boolean mIsAccessibilityEnabled = false;

    /**
     * mIsShowNewEventFirst, together with the snapshot fields below, drives showNewEventFirst. The
     * snapshot holds the blocks and row count from before a clean reload and is taken by
     * reQueryEvents in column mode.
     */
    private boolean mIsShowNewEventFirst;
    private boolean mIsShowEventInfo;
    private LinkedList<DayAdapterInfo> mLastDayAdapterInfos;
    private int mLastRowCount;
    /**
     * Set by setColorAccordingEventStatus for the row being bound and read by setMeetingLayout for
     * the same row. bindView calls them in that order, so the flag never carries over from another
     * row.
     */
    private boolean isExpired = false;
    private static final int YEAR_COUNT = 3;
    /**
     * A clean query with no range covers the goto day plus 121 days, 122 days inclusive; getEndDay
     * reports the same end when nothing is loaded yet.
     */
    private static final int MIN_AGENDA_DURATION_DAY = 121;
    private static final int COMPARE_EQULE = 0;
    /**
     * One step of OLDER queries, in days; a page is three steps, or 1095 days.
     */
    private static final int STEP_QUERY_DAYS = 365;
    private static final int DEFAULT_START_END_TIME_LENGTH = 32;
    private static final int ALL_DAY_FLAG = 1;
    private static final int DEFAULT_TIME_LENGTH_MULTIPLE = 3;
    private static final float GET_PX = 0.5F;
    /**
     * One second in ms. An end instant is compared with the instant one second earlier to tell
     * whether the event ends exactly at midnight (the earlier instant falls on the previous day)
     * or during the day.
     */
    private static final int MIN_DURATION = 1000;
    /**
     * 60000 ms. Dividing epoch millis by it gives whole minutes, which serve as the key for
     * grouping same-start events in initSameStartEventsMap.
     */
    private static final int DEFAULT_HOUR_MILLISECOND = 60000;
    private static final int DEFAULT_ARRAY_LIST_LENGTH = 10;

    private static final int AGENDA_SUBTITLE_DEFAULT = 0;
    /**
     * Distance limits from the goto day: OLDER stops once its end is at least 365 days back, and
     * NEWER stops once its start is at least 730 days ahead. With goto day G, the first OLDER
     * block is G-366..G-1 and the first NEWER block is G+122..G+730; the next attempt on either
     * side is dropped.
     */
    private static final int MAX_BEFORE_QUERY_DAYS = 365;
    private static final int MAX_AFTER_QUERY_DAYS = 730;

    /**
     * Describes one queued query. start and end are inclusive julian days filled in by doQuery or
     * queryDayAdapterInfoLists; both 0 means not yet chosen. The same object is both the queue
     * entry and the worker's cookie, so its computed range travels with the reply.
     */
    private static class QuerySpec {
        private int queryType;
        private String searchQuery;
        private long currentTime;
        private int start;
        private int end;

        QuerySpec(int queryType) {
            this.queryType = queryType;
            this.start = 0;
            this.end = 0;
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals. Example: end 10, type 1, start 5 and no search text
            // give ((31+10)*31+1)*31+5 = 39437.
            int hash = (((31 + end) * 31) + queryType) * 31 + start;
            if (this.searchQuery != null) {
                hash = hash * 31 + this.searchQuery.hashCode();
            }
            return hash;
        }

        @Override
        public boolean equals(Object object) {
            Log.debug(TAG, "equals, begin.");
            if (object == null) {
                Log.debug(TAG, "obj is null.");
                return false;
            }
            if (object == this) {
                return true;
            }
            if (this.getClass() != object.getClass()) {
                return false;
            }
            if (object instanceof QuerySpec) {
                final QuerySpec otherQuerySpec = (QuerySpec) object;
                if (end != otherQuerySpec.end || start != otherQuerySpec.start) {
                    return false;
                }
                if (queryType != otherQuerySpec.queryType) {
                    return false;
                }
                if (Utils.equals(searchQuery, otherQuerySpec.searchQuery)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * One loaded range of julian days. agendaLists holds its rows in display order, size holds
     * their count, and offset is the list position of its first row, set in fillDataToList.
     */
    private static class DayAdapterInfo {
        private int start;
        private int end;
        private int offset;
        private int size;
        private ArrayList<AgendaEventInfo> agendaLists = new ArrayList<AgendaEventInfo>(
                DEFAULT_ARRAY_LIST_LENGTH);

        /**
         * Shows the start and end julian days as normalized dates, plus offset and size.
         */
        @Override
        public String toString() {
            CustTime time = new CustTime();
            time.setJulianDay(start);
            time.normalize(false);
            StringBuilder builder = new StringBuilder(
                    time.toString().length() * DEFAULT_TIME_LENGTH_MULTIPLE);
            builder.append("Start:").append(time.toString());
            time.setJulianDay(end);
            time.normalize(false);
            builder.append(" End:").append(time.toString());
            builder.append(" Offset:").append(offset);
            builder.append(" Size:").append(size);
            return builder.toString();
        }
    }

    /**
     * Builds the handler chain and reads theme colors, today's julian day, text size, the lunar
     * setting and the accessibility state. Handler's no-argument constructor binds QueryHandler to
     * the calling thread's Looper, so construction must happen on a thread that has one; replies
     * and list updates then run on that thread.
     */
    public AgendaListAdapter(Context context, AgendaFragment fragment) {
        mContext = context;
        mAgendaFragment = fragment;
        mInflater = LayoutInflater.from(mContext);
        mDayAdapterInfoLists = new LinkedList<DayAdapterInfo>();
        mQueryHandler = new QueryHandler(this, mContext.getContentResolver(), context);
        mLunarCalendarHelper = new LunarCalendar(context.getApplicationContext());
        Resources resources = mContext.getResources();
        TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(sColorAttrs);
        // Theme values win; the resource colors are used only when the theme lacks the attribute.
        // The array must be recycled after the reads.
        mPrimaryColor = typedArray.getColor(TEXT_COLOR_PRIMARY_INDEX,
                resources.getColor(R.color.color_foreground, context.getTheme()));
        mSecondaryColor = typedArray.getColor(TEXT_COLOR_SECONDARY_INDEX,
                resources.getColor(R.color.month_weekend_number, context.getTheme()));
        mTertiaryColor = Utils.setSystemColor(mContext, android.R.attr.textColorTertiary);
        typedArray.recycle();
        refreshTime();
        mIsJumboTextSize = Utils.isJumboTextSize(resources);
        updateShowChineseLunar();
        mJulianDateLunarColor = getJulianDateLunarColor();
        mTextColorSecondary = Utils.setSystemColor(mContext, android.R.attr.textColorSecondary);
        initAccessibilityVariables();
    }

    /**
     * Redraws only when the setting changed, so repeated onResume calls with the same setting cost
     * nothing.
     */
    private void updateShowChineseLunar() {
        boolean isShow = Utils.showChinaLunar(mContext);
        if (isShow != mIsShowChineseLunarTerm) {
            mIsShowChineseLunarTerm = isShow;
            notifyDataSetChanged();
        }
    }

    /**
     * Reads the zone, passing mTimeZoomUpdater so it can be called back, then resets mTime to now
     * and derives today's julian day from its millis and GMT offset.
     */
    public final void refreshTime() {
        mTimeZoneStr = Utils.getTimeZone(mContext, mTimeZoomUpdater);
        mTime = new CustTime(mTimeZoneStr);
        mTime.setToNow();
        mJulianToday = CustTime.getJulianDay(mTime.toMillis(false), mTime.getGmtoff());
    }

    /**
     * Re-reads the lunar setting and runs the time-zone updater synchronously to refresh today and
     * redraw. It also captures the current font scale for the time column width.
     */
    public void onResume() {
        updateShowChineseLunar();
        mTimeZoomUpdater.run();
        Resources resources = mContext.getResources();
        Configuration configuration = resources.getConfiguration();
        mCurFontScale = configuration.fontScale;
    }

    /**
     * Drops pending token-0 work on both handlers and the time-zone callback, and empties the
     * loaded and snapshot blocks. Queued OLDER or NEWER messages (token 100) and the query queue
     * are left as they are.
     */
    public void onDetach() {
        mQueryHandler.cancelOperation(TOKEN_QUERY_TYPE_NORMAL);
        CalendarUtils.TimeZoneUtils.removeTZCallback(mTimeZoomUpdater);
        if (mDayAdapterInfoLists != null) {
            mDayAdapterInfoLists.clear();
        }
        if (mLastDayAdapterInfos != null) {
            mLastDayAdapterInfos.clear();
        }
    }

    /**
     * Only stores the trimmed text; it takes effect on the next queued query and the next bind.
     */
    public void setSearchText(String searchText) {
        if (searchText != null) {
            mSearchText = searchText.trim();
        } else {
            mSearchText = null;
        }
    }

    public void setQueryCompleteListener(OnQueryCompleteListener listener) {
        mQueryCompleteListener = listener;
    }

    /**
     * First loaded julian day, or the goto day when nothing is loaded.
     */
    public int getStartDay() {
        if (mDayAdapterInfoLists.isEmpty()) {
            return mGotoQueryDay;
        }
        return mDayAdapterInfoLists.getFirst().start;
    }

    /**
     * Last loaded julian day, or the goto day + 121 when nothing is loaded, which matches the
     * first clean window.
     */
    public int getEndDay() {
        if (mDayAdapterInfoLists.isEmpty()) {
            return mGotoQueryDay + MIN_AGENDA_DURATION_DAY;
        }
        return mDayAdapterInfoLists.getLast().end;
    }

    public void setListView(AgendaListView listView) {
        mListView = listView;
    }

    public void setGotoDay(int gotoJulianDay) {
        mGotoQueryDay = gotoJulianDay;
    }

    @Override
    public AgendaEventInfo getItem(int selection) {
        for (DayAdapterInfo info : mDayAdapterInfoLists) {
            if (info.offset <= selection && selection < info.offset + info.size) {
                return info.agendaLists.get(selection - info.offset);
            }
        }
        return null;
    }

    /**
     * Matches on both id and day, because a multi-day event has one row per day sharing the same
     * id. Returns the row object from the current blocks, or null.
     */
    public AgendaEventInfo getCurrentSelectedInfo(AgendaEventInfo currentEventInfo) {
        if (currentEventInfo == null || mDayAdapterInfoLists == null) {
            Log.warning(TAG, "getCurrentSelectedInfo, currentSelectedInfo or mDayAdapterInfoLists is null");
            return null;
        }
        long currentEventId = currentEventInfo.getId();
        int day = currentEventInfo.getDay();
        for (DayAdapterInfo dayAdapterInfo : mDayAdapterInfoLists) {
            if (dayAdapterInfo == null || dayAdapterInfo.agendaLists == null) {
                continue;
            }
            for (AgendaEventInfo agendaEventInfo : dayAdapterInfo.agendaLists) {
                if (agendaEventInfo == null) {
                    continue;
                }
                if (agendaEventInfo.getId() == currentEventId && agendaEventInfo.getDay() == day) {
                    return agendaEventInfo;
                }
            }
        }

        return null;
    }

    @Override
    public long getItemId(int selection) {
        for (DayAdapterInfo info : mDayAdapterInfoLists) {
            if (info.offset <= selection && selection < info.offset + info.size) {
                return info.agendaLists.get(selection - info.offset).getId();
            }
        }
        return DEFAULT_VALUE;
    }

    @Override
    public int getCount() {
        return mRowCount;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AdapterViewHolder holder;
        if (view == null) {
            if (CalendarApplication.isAgendaSupportColumn()) {
                if (mIsJumboTextSize) {
                    view = LayoutInflater.from(mContext)
                            .inflate(R.layout.pad_agenda_list_item_content_for_large_text, parent, false);
                } else {
                    view = mInflater.inflate(R.layout.pad_agenda_list_item_content, parent, false);
                }
            } else if (mIsJumboTextSize) {
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.agenda_list_item_content_for_large_text, parent, false);
            } else {
                view = mInflater.inflate(R.layout.agenda_list_item_content, parent, false);
            }
            holder = new AdapterViewHolder();
            setLocationVisibleAndTimeArea(position, view, holder);

            getViewHolder(view, holder);
            view.setTag(holder);
        } else {
            if (view.getTag() instanceof AdapterViewHolder) {
                holder = (AdapterViewHolder) view.getTag();
                setLocationVisibleAndTimeAreaFromHolder(position, view, holder);
            } else {
                holder = new AdapterViewHolder();
                setLocationVisibleAndTimeArea(position, view, holder);
                getViewHolder(view, holder);
                view.setTag(holder);
            }
        }
        // The content description is the text bindView builds. Passing the view only in column
        // mode enables the selected-row background; bindView returns null when the position has no
        // row.
        view.setContentDescription(CalendarApplication.agendaInColumnMode() ?
                bindView(holder, position, view) : bindView(holder, position, null));
        return view;
    }

    /**
     * Caches child views in the holder and applies layout tweaks that depend only on the device
     * and settings, so they run once per view rather than once per bind.
     */
    private void getViewHolder(View view, AdapterViewHolder holder) {
        holder.dateHeader = view.findViewById(R.id.date_header);
        if (!mIsAccessibilityEnabled) {
            holder.dateHeader.setOnClickListener(mClickListener);
        }
        if (CalendarApplication.isPadDevice()) {
            // On pads the header cannot take focus.
            holder.dateHeader.setFocusable(false);
        }
        holder.title = view.findViewById(R.id.item_title);
        holder.location = view.findViewById(R.id.item_location);
        holder.colorLineView = view.findViewById(R.id.color);
        // Fully opaque to start; setColorAccordingEventStatus sets the alpha again on each bind.
        holder.colorLineView.setAlpha(255);
        holder.begin = view.findViewById(R.id.begin);
        holder.end = view.findViewById(R.id.end);
        holder.allDay = view.findViewById(R.id.all_day_text);
        holder.divider = view.findViewById(R.id.divider);
        holder.content = view.findViewById(R.id.content);
        holder.contentSelectBg = view.findViewById(R.id.select_bg);
        holder.meetingLayout = view.findViewById(R.id.meeting_button_layout);
        holder.itemListSelector = view.findViewById(R.id.item_list_selector);
        holder.pressArea = view.findViewById(R.id.press_area);
        holder.titleView = view.findViewById(R.id.ll_title);
        if (holder.titleView != null) {
            ViewGroup.LayoutParams titleParams = holder.titleView.getLayoutParams();
            // True when column layout is not supported; only then does the title get a 12dp end
            // margin.
            final boolean padDevice = !CalendarApplication.isAgendaSupportColumn();
            if (padDevice && titleParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams titleRelativeParams = (RelativeLayout.LayoutParams) titleParams;
                titleRelativeParams.setMarginEnd(mContext.getResources().
                        getDimensionPixelSize(R.dimen.dimen_12dp));
                holder.titleView.setLayoutParams(titleRelativeParams);
            }
        }

        if (holder.content != null) {
            holder.content.setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = holder.content.getLayoutParams();
            // set the start and end margins.
            if (params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) params;
                // Start and end margins take the same value: the system default margin for a fixed
                // attribute, adapted to the display mode.
                int responseValue = CalendarServiceUtil.adaptingDisplayMode(
                        HwUtils.getDefaultMargin(mContext, 33620167));
                params2.setMarginStart(responseValue);
                params2.setMarginEnd(responseValue);
                holder.content.setLayoutParams(params2);
            }
        }
    }

    /**
     * For recycled views. Recomputes location visibility and the time column width, since the view
     * may last have shown another event or used a different font scale. The timeArea found when
     * the view was first set up is reused.
     */
    private void setLocationVisibleAndTimeAreaFromHolder(int position,
            View view, AdapterViewHolder holder) {
        if (holder.locationLayout != null) {
            final String tempLocation = getItem(position).getLocation();
            if (TextUtils.isEmpty(tempLocation)) {
                holder.locationLayout.setVisibility(View.GONE);
            } else {
                holder.locationLayout.setVisibility(View.VISIBLE);
            }
        }
        if (holder.agendaListLocation != null && getItem(position) != null) {
            final String tempLocation = getItem(position).getLocation();
            if (TextUtils.isEmpty(tempLocation)) {
                holder.agendaListLocation.setVisibility(View.GONE);
            } else {
                holder.agendaListLocation.setVisibility(View.VISIBLE);
            }
        }

        // Width scales with a font scale above 1.0: a 100px column at scale 1.3 becomes 130px. At
        // 1.0 or below it stays as is.
        int areaWidth = getTimeAreaWidth();
        if (Float.compare(mCurFontScale, FONT_SCALE_NORMAL) > 0) {
            areaWidth = (int) (areaWidth * mCurFontScale);
        }
        android.view.ViewGroup.LayoutParams params = holder.timeArea.getLayoutParams();
        params.width = areaWidth;
        holder.timeArea.setLayoutParams(params);
    }

    /**
     * First-time setup for a view: finds the location and time column views, hides the location
     * when the event has none, and sizes the time column the same way the recycled-view path does.
     */
    private void setLocationVisibleAndTimeArea(int position,
            View view, AdapterViewHolder holder) {
        if (view == null) {
            return;
        }
        // Both fields look up the same view id, so they refer to the same view.
        holder.locationLayout = view.findViewById(R.id.item_location);
        holder.agendaListLocation = view.findViewById(R.id.item_location);

        final String tempLocation = getItem(position).getLocation();
        if (TextUtils.isEmpty(tempLocation)) {
            holder.locationLayout.setVisibility(View.GONE);
        } else {
            holder.locationLayout.setVisibility(View.VISIBLE);
        }

        if (getItem(position) != null) {
            final String location = getItem(position).getLocation();
            if (TextUtils.isEmpty(location)) {
                holder.agendaListLocation.setVisibility(View.GONE);
            } else {
                holder.agendaListLocation.setVisibility(View.VISIBLE);
            }
        }

        int areaWidth = getTimeAreaWidth();

        if (Float.compare(mCurFontScale, FONT_SCALE_NORMAL) > 0) {
            areaWidth = (int) (areaWidth * mCurFontScale);
        }
        holder.timeArea = (LinearLayout) view.findViewById(R.id.time_area);
        ViewGroup.LayoutParams params = holder.timeArea.getLayoutParams();
        params.width = areaWidth;
        holder.timeArea.setLayoutParams(params);
    }

    /**
     * Width of the time column. 24-hour time uses one of two display dimensions, chosen by large
     * text. 12-hour time uses 63dp or the large-text size, and on pads 56sp plus 8dp replaces
     * both.
     */
    private int getTimeAreaWidth() {
        int areaWidth;
        boolean is24HourFormat = DateFormat.is24HourFormat(mContext);
        if (is24HourFormat) {
            if (!mIsJumboTextSize) {
                areaWidth = mContext.getResources()
                        .getDimensionPixelOffset(R.dimen.emui_main_display_6);
            } else {
                areaWidth = mContext.getResources()
                        .getDimensionPixelOffset(R.dimen.emui_main_display_8);
            }
        } else {
            if (!mIsJumboTextSize) {
                areaWidth = mContext.getResources()
                        .getDimensionPixelOffset(R.dimen.dimen_63dp);
            } else {
                areaWidth = mContext.getResources()
                        .getDimensionPixelOffset(R.dimen.agenda_divider_max_height_large);
            }
            if (CalendarApplication.isPadDevice()) {
                areaWidth = mContext.getResources()
                        .getDimensionPixelOffset(R.dimen.dimen_56sp)
                        + mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_8dp);
            }
        }
        return areaWidth;
    }

    /**
     * True for the middle-day row of a timed event spanning several days, that is, flag 1 on an
     * event that is not all-day. False when the position has no row.
     */
    private boolean isAllDayInMultiDay(int position) {
        final AgendaEventInfo agendaEvent = getItem(position);
        if (agendaEvent == null) {
            return false;
        }
        return agendaEvent.isMultiDayEvent() && !agendaEvent.isAllDay()
                && agendaEvent.getFlag() == ALL_DAY_FLAG;

    }

    /**
     * Styles one row. Order matters: setColorAccordingEventStatus sets isExpired before
     * setMeetingLayout reads it. Returns the content description, or null when the position has no
     * row.
     */
    private StringBuilder bindView(AdapterViewHolder holder, int position, View view) {
        final AgendaEventInfo agendaInfo = getItem(position);
        if (agendaInfo == null) {
            Log.warning(TAG, "bindView, the agendaEvent is null.");
            return null;
        }
        if (view != null && CalendarApplication.agendaInColumnMode()) {
            setListItemBackgroundColor(holder, agendaInfo);
        }
        setColorAccordingEventStatus(holder, agendaInfo);
        StringBuilder builder = getStringBuilder(holder, position, agendaInfo);
        setMeetingLayout(agendaInfo, holder);
        return builder;
    }

    /**
     * Fills title, time, location and header, then builds the content description. For a timed
     * multi-day event, the row's flag picks the times: 0 (start day) shows the begin time with the
     * start-date label, 2 (end day) shows the end-date label with the end time, and 1 (middle day)
     * leaves both empty so the all-day text shows.
     */
    private StringBuilder getStringBuilder(AdapterViewHolder holder,
            int position, final AgendaEventInfo agendaInfo) {
        String contentDescription = null;
        contentDescription = setTitleAndColor(agendaInfo, holder);
        String date = "";
        String endDate = "";

        if (agendaInfo.isMultiDayEvent() && !agendaInfo.isAllDay()) {
            switch (agendaInfo.getFlag()) {
                case 0:
                    date = getBeginTime(agendaInfo);
                    endDate = mContext.getString(R.string.start_date);
                    break;
                case 1:
                    // Middle day: date and endDate stay empty, so setTimeLayout shows the all-day
                    // text.
                    setMultiDayEventLunarDate(agendaInfo);
                    break;
                case 2:
                    endDate = getEndTime(agendaInfo);
                    date = mContext.getString(R.string.end_date);
                    break;
                default:
                    Log.debug(TAG, "agendaEvent flag is unknown.");
                    break;
            }
        } else {
            // Single-day or all-day row.
            setLunarCalendar(agendaInfo);

            if (agendaInfo.isAllDay()) {
                date = "";
                endDate = "";
            } else {
                // Only the time of day is formatted.
                date += Utils.formatDateRange(mContext, agendaInfo.
                        getBegin(), agendaInfo.getBegin(), DateUtils.FORMAT_SHOW_TIME, mTimeZoneStr);
                endDate += Utils.formatDateRange(mContext, agendaInfo.
                        getEnd(), agendaInfo.getEnd(), DateUtils.FORMAT_SHOW_TIME, mTimeZoneStr);
            }
        }

        // The time strings reach the views through setTimeLayout, which this call runs last.
        setLocationAndStartEndTime(agendaInfo, agendaInfo.getLocation(), holder, date, endDate);
        setLunarAndTimeZone(agendaInfo, holder, position);
        setCornerStyle(holder);
        setPressArea(agendaInfo, holder);

        // Content description order: header date text, title, then the time part and location from
        // the second overload.
        StringBuilder builder = new StringBuilder(DEFAULT_START_END_TIME_LENGTH);
        if (holder.titleText != null) {
            getContentDescription(contentDescription, builder, holder.titleText);
        }
        getContentDescription(builder, date, endDate, agendaInfo);
        return builder;
    }

    /**
     * Only for events whose calendar passes compareEventCalendar(1). Converts the row's julian day
     * to a date in the current zone and passes the year, 1-based month and day to a fresh
     * LunarCalendar.
     */
    private void setMultiDayEventLunarDate(AgendaEventInfo agendaEvent) {
        if (!agendaEvent.compareEventCalendar(1)) {
            return;
        }
        final LunarCalendar lunarCalendar = new LunarCalendar(mContext);
        final CustTime time = new CustTime(Utils.getTimeZone(mContext, null));
        time.setJulianDay(agendaEvent.getDay());
        time.normalize(true);
        lunarCalendar.setLunarDate(time.getYear(),
                time.getMonth() + 1, time.getMonthDay());
    }

    /**
     * Skipped for birthdays and for events failing compareEventCalendar(1). All-day instance times
     * in the calendar provider are based on UTC midnight, so they are read in UTC; read in a zone
     * of UTC-5, midnight UTC would fall at 19:00 of the day before.
     */
    private void setLunarCalendar(AgendaEventInfo agendaEvent) {
        if (!agendaEvent.compareEventCalendar(1) || agendaEvent.isBirthday()) {
            return;
        }
        final CustTime time = new CustTime(Utils.getTimeZone(mContext, null));
        if (agendaEvent.isAllDay()) {
            time.setTimeZone(CustTime.TIMEZONE_UTC);
        }
        time.set(agendaEvent.getBegin());
        time.normalize(true);
        LunarCalendar lunarCalendar = new LunarCalendar(mContext);
        lunarCalendar.setLunarDate(time.getYear(), time.getMonth() + 1,
                time.getMonthDay());
    }

    /**
     * Formatting a range whose start and end are the same instant with FORMAT_SHOW_TIME yields
     * just the time of day, e.g. 9:00 AM.
     */
    private String getBeginTime(AgendaEventInfo agendaEvent) {
        return "" + Utils.formatDateRange(mContext, agendaEvent.getBegin(),
                agendaEvent.getBegin(), DateUtils.FORMAT_SHOW_TIME, mTimeZoneStr);
    }

    /**
     * Returns the end time of day, formatted as in getBeginTime. For events passing
     * compareEventCalendar(1), it first also feeds the end date to a fresh LunarCalendar.
     */
    private String getEndTime(AgendaEventInfo agendaEvent) {
        if (agendaEvent.compareEventCalendar(1)) {
            LunarCalendar lunarCalendar = new LunarCalendar(mContext);
            CustTime time = new CustTime(Utils.getTimeZone(mContext, null));
            time.set(agendaEvent.getEnd());
            time.normalize(true);
            lunarCalendar.setLunarDate(time.getYear(), time.getMonth() + 1, time.getMonth());
        }
        return "" + Utils.formatDateRange(mContext, agendaEvent.getEnd(),
                agendaEvent.getEnd(), DateUtils.FORMAT_SHOW_TIME, mTimeZoneStr);
    }

    /**
     * Sets the color bar and title text and returns the title used for the content description.
     * Event type 0 gets its adjusted display color. Type 2 (birthday) gets the birthday pattern
     * around the name, or around the no-name label. Any other type gets color 0.
     */
    private String setTitleAndColor(AgendaEventInfo agendaEvent, AdapterViewHolder holder) {
        String title = agendaEvent.getTitle();
        int displayColor = agendaEvent.getDisplayColor();
        int eventType = agendaEvent.getEventType();
        switch (eventType) {
            case 0:
                int changeColor = HSVUtils.changeColor(mContext, displayColor);
                holder.colorLineView.setColor(changeColor);
                break;
            case 2:
                // birthday event
                if (title == null || "".equals(title.trim())) {
                    title = mContext.getString(R.string.somebody_birthday,
                            mContext.getString(R.string.no_name));
                } else {
                    title = mContext.getString(R.string.somebody_birthday, title);
                }
                holder.colorLineView.setColor(HSVUtils
                        .changeColor(mContext, displayColor));
                break;
            default:
                holder.colorLineView.setColor(0);
                break;
        }
        // Blank titles, including whitespace-only ones, become the no-title label.
        if (title == null || "".equals(title.trim())) {
            title = mContext.getResources().getString(R.string.no_title_label);
        }
        // Case-insensitive match using English upper-casing. A matching title is highlighted and
        // kept whole; any other title is cut to 100 characters.
        if (!TextUtils.isEmpty(mSearchText) && title.toUpperCase(Locale.ENGLISH)
                .contains(mSearchText.toUpperCase(Locale.ENGLISH))) {
            holder.title.setRegex(mSearchText);
            holder.title.setText(title);
        } else {
            if (title != null && title.length() > MAX_TITLE_LENGTH) {
                title = title.substring(0, MAX_TITLE_LENGTH);
            }
            holder.title.setText(title);
        }
        return title;
    }

    /**
     * Shows the join button only in list mode. Events with a service package use the service
     * button, shown when its type is valid for the package, the uri is set, now falls in the
     * event's meeting window and the row is not expired. Otherwise, a meeting url found in the
     * description shows a join button under the same time and expiry rules, plus the meeting-app
     * check.
     */
    private void setMeetingLayout(final AgendaEventInfo agendaEvent, final AdapterViewHolder holder) {
        if (CalendarApplication.agendaInColumnMode()) {
            holder.meetingLayout.setVisibility(View.GONE);
            return;
        }
        // Cloud link
        String pkg = agendaEvent.getHwextServicePkgName();
        if (!TextUtils.isEmpty(pkg)) {
            final OneLinkHAGHelper haghelper = OneLinkHAGHelper.getInstance(mContext);
            String uri = agendaEvent.getHwextServiceUri();
            String type = agendaEvent.getHwextServiceType();
            if (haghelper.isTypeLegal(type, pkg)
                    && !TextUtils.isEmpty(uri)
                    && HwUtils.isInMeetingTimeNew(agendaEvent.getBegin(), agendaEvent.getEnd(), agendaEvent.isAllDay())
                    && !isExpired) {
                final View meetingView = holder.meetingLayout.getChildAt(0);
                if (meetingView instanceof TextView) {
                    TextView tv = (TextView) meetingView;
                    tv.setText(ExtendCalendarEvent.getServiceText(mContext, type));
                    holder.meetingLayout.setVisibility(View.VISIBLE);
                    holder.meetingLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            gotoCloudLink(agendaEvent);
                        }
                    });
                }
            } else {
                holder.meetingLayout.setVisibility(View.GONE);
            }
            // A service package always decides the button here, even when the description also
            // holds a meeting url.
            return;
        }

        // Welink
        if (TextUtils.isEmpty(agendaEvent.getDescription())) {
            holder.meetingLayout.setVisibility(View.GONE);
            return;
        }
        // Urls are searched in the description and title; the click picks a url from this list and
        // opens it only if one is present.
        final List<String> meetingbarURLsList = HwCalendarMapUtils
                .getMeetingUrlList(agendaEvent.getDescription(), agendaEvent.getTitle());
        boolean isMarginEnd = Utils.isWelinkAppExist(mContext)
                && HwUtils.isInMeetingTimeNew
                        (agendaEvent.getBegin(), agendaEvent.getEnd(), agendaEvent.isAllDay())
                        && !isExpired;
        if (meetingbarURLsList != null && meetingbarURLsList.size() > 0 && isMarginEnd) {
            resetMeetingText(holder);
            holder.meetingLayout.setVisibility(View.VISIBLE);
            holder.meetingLayout.setOnClickListener(view -> {
                    Optional<String> weLinkUrl = HwUtils.getWeLinkUrl(meetingbarURLsList);
                    if (weLinkUrl.isPresent()) {
                        HwUtils.gotoWeLink(mContext, weLinkUrl.get(), TAG);
                    }
                });
        } else {
            holder.meetingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the service link by the scheme code getUriScheme returns: 1 builds an action intent, 2
     * starts an ability, and 3 views the uri as a plain VIEW intent limited to the package; any
     * other code does nothing. The click mode passed along depends on the event's begin and end.
     */
    private void gotoCloudLink(AgendaEventInfo agendaEventInfo) {
        if (agendaEventInfo == null) {
            return;
        }
        String uri = agendaEventInfo.getHwextServiceUri();
        String pkg = agendaEventInfo.getHwextServicePkgName();
        String type = agendaEventInfo.getHwextServiceType();
        int clickMode = ExtendCalendarEvent.getClickType(agendaEventInfo.getBegin(), agendaEventInfo.getEnd());
        int uriScheme = HwCalendarMapUtils.getUriScheme(uri);
        if (uriScheme == 1) {
            Intent intent = HwCalendarMapUtils.getActionIntent(uri, pkg);
            HwUtils.safeStartActivity(mContext, intent, TAG, pkg, clickMode, type);
        } else if (uriScheme == 2) {
            Intent intent = HwCalendarMapUtils.getAbilityIntent(uri, pkg);
            HwUtils.safeStartAbility(mContext, intent, TAG, pkg, clickMode, type);
        } else if (uriScheme == 3) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage(pkg);
            HwUtils.safeStartActivity(mContext, intent, TAG, pkg, clickMode, type);
        } else {
            Log.info(TAG, "gotoCloudLink do nothing");
        }
    }

    /**
     * Resets the button text to the join label, since a recycled row may still carry service text.
     */
    private void resetMeetingText(final AdapterViewHolder holder) {
        View meetingTextView = holder.meetingLayout.getChildAt(0);
        if (meetingTextView instanceof TextView) {
            TextView textView = (TextView) meetingTextView;
            textView.setText(mContext.getResources().getString(R.string.join_the_metting));
        }
    }

    /**
     * Read once in the constructor; later changes to accessibility settings are not picked up by
     * this adapter instance.
     */
    private void initAccessibilityVariables() {
        if (mContext == null) {
            return;
        }
        AccessibilityManager am = mContext.getSystemService(AccessibilityManager.class);
        mIsAccessibilityEnabled = am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }

    /**
     * Fills the second line. Without a location, it shows the service app name, plus ' | ' and the
     * service description when present, or hides the line when there is no package. With a
     * location, it shows the location, prefixed by the app name when a package exists, e.g. 'App |
     * Room 5'. Time views are set last.
     */
    private void setLocationAndStartEndTime(AgendaEventInfo agendaInfo, final String location,
            AdapterViewHolder holder, final String date, final String endDate) {
        final String pkg = agendaInfo.getHwextServicePkgName();
        final String serviceDesc = agendaInfo.getHwextServiceDescription();
        if (location == null || location.trim().length() == 0) {
            if (TextUtils.isEmpty(pkg)) {
                holder.location.setVisibility(View.GONE);
            } else {
                holder.location.setVisibility(View.VISIBLE);
                String name = ExtendCalendarEvent.getAppName(mContext, pkg);
                String result = name;
                if (!TextUtils.isEmpty(serviceDesc)) {
                    result += " | " + serviceDesc;
                }
                holder.location.setText(result);
            }
        } else {
            holder.location.setVisibility(View.VISIBLE);
            // Highlights the search term when the location contains it, compared in English upper
            // case.
            if (!TextUtils.isEmpty(mSearchText) && location
                    .toUpperCase(Locale.ENGLISH)
                    .contains(mSearchText.toUpperCase(Locale.ENGLISH))) {
                holder.location.setRegex(mSearchText);
            }

            String result = location;
            // Cloud link
            if (!TextUtils.isEmpty(pkg)) {
                String name = ExtendCalendarEvent.getAppName(mContext, pkg);
                result = name + " | " + location;
            }

            holder.location.setText(result);
        }
        setTimeLayout(holder, date, endDate);
    }

    /**
     * An empty end string means no times, so the all-day text shows alone. Equal begin and end
     * strings show just the begin view. Otherwise the orientation depends on text size: vertical
     * for the third large size in 12-hour format, horizontal with a dash joined to the end text in
     * large text, and vertical by default.
     */
    private void setTimeLayout(final AdapterViewHolder holder,
            final String date, final String endDate) {
            if (TextUtils.isEmpty(endDate)) {
                holder.end.setVisibility(View.GONE);
                holder.begin.setVisibility(View.GONE);
                holder.allDay.setVisibility(View.VISIBLE);
            } else {
                holder.allDay.setVisibility(View.GONE);
                holder.begin.setVisibility(View.VISIBLE);
                String modifiedEndDate = endDate;
                if (TextUtils.equals(date, endDate)) {
                    holder.end.setVisibility(View.GONE);
                    modifiedEndDate = "";
                } else {
                    holder.end.setVisibility(View.VISIBLE);
                    if (Utils.isJumboThirdTextSize(mContext.getResources())
                            && DateFormat.is24HourFormat(mContext) == false) { // setVertical
                        holder.timeArea.setOrientation(LinearLayout.VERTICAL);
                    } else if (mIsJumboTextSize) {
                        // In Arabic the dash goes after the end text; elsewhere it goes before it,
                        // e.g. '-10:00'.
                        modifiedEndDate = "ar".equals(Locale.getDefault().getLanguage())
                                ? modifiedEndDate + "-" : "-" + modifiedEndDate;
                        holder.timeArea.setOrientation(LinearLayout.HORIZONTAL);
                    } else {
                        holder.timeArea.setOrientation(LinearLayout.VERTICAL);
                    }
                }
                // Swaps the two texts under this combination of Arabic check, large text, 24-hour
                // format and a default language other than 'ar'.
                if (Utils.isArabicLanguage() && mIsJumboTextSize
                        && DateFormat.is24HourFormat(mContext)
                        && "ar".equals(Locale.getDefault().getLanguage()) == false) {
                    holder.begin.setText(modifiedEndDate);
                    holder.end.setText(date);
                } else {
                    holder.begin.setText(date);
                    holder.end.setText(modifiedEndDate);
                }
            }
    }

    private void setLunarAndTimeZone(AgendaEventInfo agendaEvent,
            AdapterViewHolder holder, int position) {
        // Only year, month and day are replaced; the other fields keep the current time of day
        // from getInstance. The month is passed as is here, but +1 to the lunar helper below.
        final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(Utils.getTimeZone(mContext, null)));
        CustTime time = new CustTime(mTimeZoneStr);
        time.setJulianDay(agendaEvent.getDay());
        cal.set(time.getYear(), time.getMonth(), time.getMonthDay());

        long endMillis = cal.getTimeInMillis();
        int flags = getFlags();
        String date = Utils.formatDateRange(mContext, endMillis, endMillis,
                flags);

        holder.subHeaderView = holder.dateHeader.findViewById(R.id.sub_header_agenda_time);
        if (holder.subHeaderView != null) {
            holder.subHeaderView.setBackground(null);
            holder.titleText = holder.subHeaderView.findViewById(R.id.hwsubheader_title_left);

            int startEndLength = (int) mContext.getResources()
                    .getDimension(R.dimen.padding_xl);
            holder.subHeaderView.setPaddingRelative(startEndLength,
                    holder.subHeaderView.getPaddingTop(), startEndLength,
                    holder.subHeaderView.getPaddingBottom());

            // The header's own description is removed, because the row's content description
            // already starts with this header text.
            HwUtils.removeContentDescription(holder.subHeaderView);
        }

        final int dateHeaderColor;

        if (agendaEvent.compareDay(mJulianToday)) {
            dateHeaderColor = mJulianDateLunarColor;
        } else {

            dateHeaderColor = mTextColorSecondary;
        }
        // French dates are title-cased before upper-casing; all other languages are upper-cased
        // directly with English rules.
        String dateString = Locale.getDefault().getLanguage().equals("fr") ?
                UCharacter.toTitleCase(date, null).toUpperCase(Locale.ENGLISH) :
                    date.toUpperCase(Locale.ENGLISH);
        mLunarCalendarHelper.setLunarDate(time.getYear(), time.getMonth() + 1,
                time.getMonthDay(),  AGENDA_SUBTITLE_DEFAULT);
        String dateSecondaryString = mLunarCalendarHelper.getChineseMonthDayWithSpeciall();

        // Empty unless lunar display is on and the helper produced text, so agendaSubTitleText
        // always gets a non-null string.
        if (mIsShowChineseLunarTerm && !TextUtils.isEmpty(dateSecondaryString)) {
            dateSecondaryString = dateSecondaryString.toUpperCase(Locale.ENGLISH);
        } else {
            dateSecondaryString = "";
        }


        if (holder.titleText != null) {
            holder.titleText.setText(agendaSubTitleText(dateHeaderColor, mTextColorSecondary,
                    dateString, dateSecondaryString));
        }

        // Only the first row of each day, marked in addAgendaList, shows the header; recycled
        // views are reset either way.
        if (agendaEvent.isSetDayHead()) {
            holder.dateHeader.setVisibility(View.VISIBLE);
        } else {
            holder.dateHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Resets backgrounds and margins on every bind, because recycled views keep those from the
     * previous row; setPressArea then applies the shape for the row's group position.
     */
    private void setCornerStyle(final AdapterViewHolder holder) {
        holder.content.setBackgroundResource(0);
        holder.content.setBackgroundResource(R.color.card_no_press_bg_color);
        if (!CalendarApplication.isAgendaSupportColumn() && holder.itemListSelector != null) {
            holder.itemListSelector.setBackgroundResource(R.drawable.list_item_left_right_padding_selector);
        }
        if (CalendarApplication.isPhoneDevice(mContext)) {
            ViewGroup.LayoutParams layoutParams = holder.timeArea.getLayoutParams();
            if (!mIsJumboTextSize && layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
                relativeLayoutParams.setMarginStart(mContext.getResources()
                        .getDimensionPixelSize(R.dimen.dimen_12dp));
                holder.timeArea.setLayoutParams(relativeLayoutParams);
            }
        }
        ViewGroup.LayoutParams layoutParams2 = holder.divider.getLayoutParams();
        if (layoutParams2 instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams2;
            relativeLayoutParams.setMarginStart(mContext.getResources().getDimensionPixelSize(R.dimen.dimen_12dp));
            relativeLayoutParams.setMarginEnd(mContext.getResources().getDimensionPixelSize(R.dimen.dimen_12dp));
            holder.divider.setLayoutParams(relativeLayoutParams);
        }
    }

    /**
     * Shapes the row by its group type from addAgendaList: 1 (first of day) rounds the top, 2
     * (last) rounds the bottom and shows the divider, and 0 (only row) rounds all corners. Other
     * types keep the square background and show the divider. In column mode the press area gets
     * 4dp margins on the rounded sides; otherwise a matching selector drawable is used.
     */
    private void setPressArea(AgendaEventInfo agendaEvent,
            final AdapterViewHolder holder) {
        int type = agendaEvent.getType();
        final int dimenLength = mContext.getResources()
                .getDimensionPixelSize(R.dimen.dimen_4dp);
        switch (type) {
            case 1:
                // first item of a day group
                if (CalendarApplication.isAgendaSupportColumn()) {
                    if (holder.pressArea != null) {
                        ViewGroup.LayoutParams layoutParams = holder.pressArea.getLayoutParams();
                        if (layoutParams instanceof RelativeLayout.LayoutParams) {
                            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
                            relativeLayoutParams.setMargins(dimenLength, dimenLength, dimenLength, 0);
                            holder.pressArea.setLayoutParams(relativeLayoutParams);
                        }
                    }
                } else {
                    if (holder.itemListSelector != null) {
                        holder.itemListSelector
                                .setBackgroundResource(R.drawable.list_item_left_right_top_padding_selector);
                    }
                }
                holder.content.setBackgroundResource(R.drawable.shape_corner_up);
                holder.divider.setVisibility(View.GONE);
                break;
            case 2:
                // last item of a day group
                if (CalendarApplication.isAgendaSupportColumn()) {
                    if (holder.pressArea != null) {
                        ViewGroup.LayoutParams layoutParams = holder.pressArea.getLayoutParams();
                        if (layoutParams instanceof RelativeLayout.LayoutParams) {
                            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
                            relativeLayoutParams.setMargins(dimenLength, 0, dimenLength, dimenLength);
                            holder.pressArea.setLayoutParams(relativeLayoutParams);
                        }
                    }
                } else {
                    if (holder.itemListSelector != null) {
                        holder.itemListSelector
                                .setBackgroundResource(R.drawable.list_item_left_right_bottom_padding_selector);
                    }
                }
                holder.content.setBackgroundResource(R.drawable.shape_corner_down);
                holder.divider.setVisibility(View.VISIBLE);
                break;
            case 0:
                // single item of a day group
                setPressAreaTypeCorner(holder, null, dimenLength);
                break;
            default:
                holder.divider.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Single-row shape; the layoutParams argument is only a scratch variable, replaced by the
     * press area's params.
     */
    private void setPressAreaTypeCorner(final AdapterViewHolder holder,
            RelativeLayout.LayoutParams layoutParams, final int dimenLength) {
        if (CalendarApplication.isAgendaSupportColumn()) {
            if (holder.pressArea != null) {
                layoutParams = (RelativeLayout.LayoutParams) holder.pressArea.getLayoutParams();
                layoutParams.setMargins(dimenLength, dimenLength, dimenLength, dimenLength);
                holder.pressArea.setLayoutParams(layoutParams);
            }
        } else {
            if (holder.itemListSelector != null) {
                holder.itemListSelector
                        .setBackgroundResource(R.drawable.list_item_has_padding_selector);
            }
        }
        holder.content.setBackgroundResource(R.drawable.shape_corner);
        holder.divider.setVisibility(View.GONE);
    }

    /**
     * Color for today's header date, from a system color lookup.
     */
    private int getJulianDateLunarColor() {
        return HwUtils.getSystemColorId(mContext, 33620227,
                33620227);
    }

    /**
     * Builds the header text: the date in primaryColor and, only when lunar display is on, a space
     * and the lunar text in secondaryColor. Both parts get an absolute size from a theme
     * attribute, or a body text dimension when the attribute is unresolved or an older UI version
     * is detected.
     */
    private SpannableStringBuilder agendaSubTitleText(int primaryColor,
            int secondaryColor, String primaryText, String secondaryText) {

        TypedValue value = new TypedValue();
        mContext.getTheme().resolveAttribute(33620201, value, true);
        int primarySize;
        if (HwUtils.isEmeui9() || value.resourceId == 0) {
            primarySize = mContext.getResources().getDimensionPixelSize(R.dimen.emui_text_size_body2);
        } else {
            primarySize = mContext.getResources().getDimensionPixelSize(value.resourceId);
        }
        AbsoluteSizeSpan primarySpan = new AbsoluteSizeSpan(primarySize);
        SpannableStringBuilder primarySb = new SpannableStringBuilder(primaryText);
        primarySb.setSpan(new ForegroundColorSpan(primaryColor), 0,
                primaryText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        primarySb.setSpan(primarySpan, 0, primaryText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int secondarySize;
        if (HwUtils.isEmeui9() || value.resourceId == 0) {
            secondarySize = mContext.getResources().getDimensionPixelSize(R.dimen.emui_text_size_body2);
        } else {
            mContext.getTheme().resolveAttribute(33620201, value, true);
            secondarySize = mContext.getResources().getDimensionPixelSize(value.resourceId);
        }
        AbsoluteSizeSpan secondaryAbsoluteSizeSpan = new AbsoluteSizeSpan(secondarySize);
        SpannableStringBuilder secondarySb = new SpannableStringBuilder(secondaryText);
        secondarySb.setSpan(new ForegroundColorSpan(secondaryColor), 0,
                secondaryText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondarySb.setSpan(secondaryAbsoluteSizeSpan, 0, secondaryText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (mIsShowChineseLunarTerm) {
            return primarySb.append(" ").append(secondarySb);
        } else {
            return primarySb;
        }
    }


    /**
     * Removes duplicate instances among rows of one block that start in the same minute. Rows are
     * numbered and grouped by start minute, and BaseEvent.isContainDeleteEvents checks each group
     * of two or more. Flagged rows are removed by number and passed to
     * BaseEvent.deleteRepeatEvent, and the block's list and size are rebuilt from the survivors.
     * Runs on the worker thread before the reply is sent.
     */
    private void deleteRepeatEvents(DayAdapterInfo adpterInfo) {
        int agendaCount = adpterInfo.agendaLists.size();
        HashMap<Integer, AgendaEventInfo> tempAgendaCount = new HashMap<Integer, AgendaEventInfo>();
        ArrayList<BaseEvent> deletedEvents = new ArrayList<BaseEvent>();
        ArrayList<BaseEvent> baseEventsContainer = new ArrayList<BaseEvent>();
        HashMap<Long, ArrayList<AgendaEventInfo>> sameStartEventsMap = new HashMap<Long,
                ArrayList<AgendaEventInfo>>();
        initSameStartEventsMap(adpterInfo, agendaCount, tempAgendaCount, sameStartEventsMap);

        for (Object entryObject : sameStartEventsMap.entrySet()) {
            if (!(entryObject instanceof Map.Entry)) {
                continue;
            }

            Map.Entry<Long, ArrayList<AgendaEventInfo>> entry
                    =  (Map.Entry<Long, ArrayList<AgendaEventInfo>>) entryObject;
            if (!(entry.getValue() instanceof  ArrayList<?>)) {
                continue;
            }
            ArrayList<AgendaEventInfo> events  = entry.getValue();
            getRepeatEvents(events, baseEventsContainer, deletedEvents);
            if (events != null) {
                events.clear();
            }
        }
        baseEventsContainer.clear();
        sameStartEventsMap.clear();

        int size = deletedEvents.size();
        for (int index = 0; index < size; index++) {
            if (!(deletedEvents.get(index) instanceof AgendaEventInfo)) {
                continue;
            }
            // getPosition returns the number set in initSameStartEventsMap, so this removes
            // exactly the flagged rows.
            tempAgendaCount.remove(((AgendaEventInfo) deletedEvents.get(index)).getPosition());
        }
        BaseEvent.deleteRepeatEvent(mContext, deletedEvents);
        deletedEvents.clear();
        adpterInfo.agendaLists.clear();
        // The rebuilt list takes the map's value order.
        adpterInfo.agendaLists.addAll(tempAgendaCount.values());
        adpterInfo.size = adpterInfo.agendaLists.size();
    }

    /**
     * Numbers each row by its index, keys it by its begin time truncated to the minute, and fills
     * both maps; every row starts out in tempAgendaCount.
     */
    private void initSameStartEventsMap(DayAdapterInfo adpterInfo, int agendaCount,
            HashMap<Integer, AgendaEventInfo> tempAgendaCount,
            HashMap<Long, ArrayList<AgendaEventInfo>> sameStartEventsMap) {
        for (int i = 0; i < agendaCount; i++) {
            AgendaEventInfo agendaEvent = adpterInfo.agendaLists.get(i);
            agendaEvent.setPosition(i);
            CustTime time = new CustTime();
            time.set(agendaEvent.getBegin());
            time.setSecond(0);
            time.setMillsecond(0);
            // Seconds and millis are zeroed, so 09:30:00 and 09:30:59 give the same key, millis /
            // 60000.
            long minutes = time.toMillis(true) / DEFAULT_HOUR_MILLISECOND;
            if (sameStartEventsMap.containsKey(minutes)) {
                sameStartEventsMap.get(minutes).add(agendaEvent);
            } else {
                ArrayList<AgendaEventInfo> sameStartEvents = new ArrayList<AgendaEventInfo>(
                        DEFAULT_ARRAY_LIST_LENGTH);
                sameStartEvents.clear();
                sameStartEvents.add(agendaEvent);
                sameStartEventsMap.put(minutes, sameStartEvents);
            }
            tempAgendaCount.put(i, agendaEvent);
        }
    }

    /**
     * For groups of two or more, keeps a running list of kept rows. Each row that
     * isContainDeleteEvents does not flag against that list is added to it, so later rows are
     * compared with earlier survivors. deletedEvents is read afterward by deleteRepeatEvents, and
     * groups of one are skipped.
     */
    private void getRepeatEvents(ArrayList arrayList, ArrayList<BaseEvent> baseEvents, 
            ArrayList<BaseEvent> deletedEvents) {
        if (arrayList != null && arrayList.size() > 1) {
            baseEvents.clear();
            int length = arrayList.size();
            for (int i = 0; i < length; i++) {
                if (!(arrayList.get(i) instanceof AgendaEventInfo)) {
                    continue;
                }
                final AgendaEventInfo agendaEvent = (AgendaEventInfo) arrayList.get(i);
                if (!BaseEvent.isContainDeleteEvents(mContext, agendaEvent, baseEvents, deletedEvents)) {
                    baseEvents.add(agendaEvent);
                }
            }
        }
    }

    /**
     * Same lookup as getItem, but returns an empty AgendaEventInfo instead of null past the end.
     */
    public AgendaEventInfo getAgendaInfo(int selection) {
        for (DayAdapterInfo info : mDayAdapterInfoLists) {
            if (info.offset <= selection && selection < info.offset + info.size) {
                return info.agendaLists.get(selection - info.offset);
            }
        }
        return new AgendaEventInfo();
    }

    /**
     * Resets colors, fonts and paint flags on every bind, since views are recycled. Rows turn
     * tertiary and set isExpired when canceled or lapsed: all-day rows lapse once their end day is
     * before today, and timed rows once their end instant is past. The color bar drops to alpha
     * 153 (60%) when the end instant is past or the event is canceled, and declined rows get
     * strike-through.
     */
    private void setColorAccordingEventStatus(final AdapterViewHolder holder, final AgendaEventInfo agendaInfo) {
        holder.title.setTextColor(mPrimaryColor);
        holder.location.setTextColor(mSecondaryColor);

        if (mIsJumboTextSize) {
            holder.begin.setTextColor(mSecondaryColor);
            holder.allDay.setTextColor(mSecondaryColor);
        } else {
            holder.begin.setTextColor(mPrimaryColor);
            holder.allDay.setTextColor(mPrimaryColor);
            final Typeface mediumFont = com.android.calendar.mycalendar.Utils.getMediumTypeface();
            holder.begin.setTypeface(mediumFont);
            holder.allDay.setTypeface(mediumFont);
        }

        holder.end.setTextColor(mSecondaryColor);
        int timeStamp = DEFAULT_VALUE;
        final CustTime time = new CustTime();
        // Today's julian day from the device clock and the default zone's offset, compared with
        // the all-day end day.
        timeStamp = CustTime.getJulianDay(System.currentTimeMillis(),
                time.getGmtoff());
        boolean isEventLapse = false;
        if (agendaInfo.isAllDay() && agendaInfo.getEndDay() < timeStamp) {
            isEventLapse = true;
        } else {
            if (!agendaInfo.isAllDay() && agendaInfo.getEnd() < System.currentTimeMillis()) {
                isEventLapse = true;
            }
        }
        final boolean isEnd = agendaInfo.getEnd() < System.currentTimeMillis();
        final boolean isCancel = agendaInfo.isCanceledEvent();
        // Cleared for each row, so only this row's state reaches setMeetingLayout.
        isExpired = false;
        if (isEventLapse || isCancel) {
            isExpired = true;
            holder.title.setTextColor(mTertiaryColor);
            holder.location.setTextColor(mTertiaryColor);
            holder.begin.setTextColor(mTertiaryColor);
            holder.end.setTextColor(mTertiaryColor);
            holder.allDay.setTextColor(mTertiaryColor);
        }
        final int displayColor = agendaInfo.getDisplayColor();
        if (isEnd || agendaInfo.isCanceledEvent()) {
            holder.colorLineView
                    .setColor(HSVUtils.changeColor(mContext, displayColor));
            holder.colorLineView.setAlpha(153);
        } else {
            holder.colorLineView
                    .setColor(HSVUtils.changeColor(mContext, displayColor));
            holder.colorLineView.setAlpha(255);
        }
        // Declined by the user: strike through every text. Otherwise only anti-aliasing is set,
        // which also clears a strike left by a recycled row.
        if (agendaInfo.getEventSelfAttendeeStatus() ==
                CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED) {
            paintToDrawLine(holder);
        } else {
            paintNoDrawLine(holder);
        }
    }

    private void paintToDrawLine(final AdapterViewHolder holder) {
        holder.title.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG
                | Paint.ANTI_ALIAS_FLAG);
        holder.location.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG
                | Paint.ANTI_ALIAS_FLAG);
        holder.begin.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG
                | Paint.ANTI_ALIAS_FLAG);
        holder.end.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG
                | Paint.ANTI_ALIAS_FLAG);
        holder.allDay.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG
                | Paint.ANTI_ALIAS_FLAG);
    }

    private void paintNoDrawLine(final AdapterViewHolder holder) {
        holder.title.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
        holder.location.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
        holder.begin.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
        holder.end.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
        holder.allDay.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Appends the header date text, a space, then the title.
     */
    private void getContentDescription(String contentDescription,
            StringBuilder description, HwTextView titleText) {
        description.append(titleText.getText()).
                append(AgendaListAdapter.EMPTY_STRING).
                append(contentDescription);
    }

    /**
     * Appends the time part: the all-day label for all-day rows. For a start-day row (end string
     * equals the start-date label), the time then the label; for an end-day row (begin string
     * equals the end-date label), the end time then the label. Otherwise begin, the range word,
     * then end. The location follows when set, e.g. ' 09:00 <to> 10:00 Room 5'.
     */
    private void getContentDescription(StringBuilder description,
            String timeBegin, String timeEnd, AgendaEventInfo agendaEventInfo) {
        Resources resources = mContext.getResources();
        String tempBegin = resources.getString(R.string.start_date);
        String tempEnd = resources.getString(R.string.end_date);
        String contentDescriptionLocation = agendaEventInfo.getLocation();
        if (agendaEventInfo.isAllDay()) {
            description.append(EMPTY_STRING).append(resources.getString(R.string.agenda_all_day));
        } else if (TextUtils.isEmpty(timeBegin) && TextUtils.isEmpty(timeEnd)) {
            description.append(EMPTY_STRING);
        } else if (!TextUtils.isEmpty(timeBegin) && !TextUtils.isEmpty(timeEnd)
                && timeBegin.equals(tempEnd)) {
            description.append(EMPTY_STRING).append(timeEnd);
            description.append(EMPTY_STRING).append(timeBegin);
        } else if (!TextUtils.isEmpty(timeBegin) && !TextUtils.isEmpty(timeEnd)
                && timeEnd.equals(tempBegin)) {
            description.append(EMPTY_STRING).append(timeBegin);
            description.append(EMPTY_STRING).append(timeEnd);
        } else {
            description.append(EMPTY_STRING).append(timeBegin);
            description.append(EMPTY_STRING)
                    .append(resources.getString(R.string.zhi));
            description.append(EMPTY_STRING).append(timeEnd);
        }
        if (contentDescriptionLocation != null) {
            description.append(EMPTY_STRING).append(contentDescriptionLocation);
        }
    }

    /**
     * Position of the first row on or after the given day. Returns -1 for null, -2 when the day is
     * outside the loaded range, and the last position when the day is in range but no row falls on
     * or after it.
     */
    public int getPositionForDay(CustTime time) {
        if (time == null) {
            return DEFAULT_VALUE;
        }
        long gmtOffset = time.getGmtoff();
        int julianDay = CustTime.getJulianDay(time.toMillis(false), gmtOffset);
        if (!isInRange(julianDay)) {
            return POSITION_OUT_OF_RANGE;
        }
        for (DayAdapterInfo info : mDayAdapterInfoLists) {
            int length = info.agendaLists.size();
            for (int i = 0; i < length; i++) {
                if (julianDay <= info.agendaLists.get(i).getDay()) {
                    int position = info.offset
                            + info.agendaLists.indexOf(info.agendaLists.get(i));
                    return position;
                }
            }
        }
        return getCount() - 1;
    }

    /**
     * Queues a query of the given type with the current search text; only page queries record the
     * enqueue time used for the reply delay. The query starts at once only when the queue was
     * empty; otherwise it waits until earlier ones complete.
     */
    public void queueQuery(int type) {
        QuerySpec queryData = new QuerySpec(type);
        queryData.searchQuery = mSearchText;
        synchronized (mQueryQueues) {
            switch (type) {
                case QUERY_TYPE_CLEAN:
                    Log.info(TAG, "queueQuery, the query type is QUERY_TYPE_CLEAN.");
                    break;
                case QUERY_TYPE_NEXT_PAGE:
                case QUERY_TYPE_PREVIOUS_PAGE:
                    queryData.currentTime = System.currentTimeMillis();
                    break;
                default:
                    Log.debug(TAG, "queueQuery, the query type is unknown.");
                    break;
            }
            boolean startNewQuery = mQueryQueues.isEmpty();
            mQueryQueues.add(queryData);
            if (startNewQuery) {
                doQuery(queryData);
            }
        }
    }

    /**
     * Runs a queued query. With blocks loaded, non-clean types take their range next to the loaded
     * blocks. Clean queries, or any query with nothing loaded, use the spec's range or, when it is
     * unset, the goto day plus 121 days.
     */
    private void doQuery(final QuerySpec queryData) {
        doQueryCleanType(queryData.queryType);

        if (!mDayAdapterInfoLists.isEmpty() && queryData.queryType != QUERY_TYPE_CLEAN) {
            queryDayAdapterInfoLists(queryData);
        } else {
            if (queryData.start <= 0 && queryData.end <= 0) {
                queryData.start = mGotoQueryDay;
                queryData.end = queryData.start + MIN_AGENDA_DURATION_DAY;
            }
            startQueryEvents(queryData,
                    TOKEN_QUERY_TYPE_NORMAL);
        }
    }

    /**
     * Computes the range from the loaded blocks and starts the query, or drops it when the
     * distance limit is reached. OLDER: end is one day before the first block, start 365 days
     * before that. NEWER: start is one day after the last block, end 608 days later. Pages span
     * 1095 days on the matching side.
     */
    private void queryDayAdapterInfoLists(final QuerySpec queryData) {
        int token = TOKEN_QUERY_TYPE_NORMAL;

        switch (queryData.queryType) {
            case QUERY_TYPE_OLDER:
                token = TOKEN_QUERY_TYPE_NEWER_OLDER;
                queryData.end = mDayAdapterInfoLists.getFirst().start - 1;
                queryData.start = queryData.end - STEP_QUERY_DAYS;
                // Within 365 days of the goto day the query runs; only a log line is written here.
                // Beyond that, the spec is removed along with every other OLDER entry and the next
                // pending query starts instead; this spec is normally the queue entry itself.
                // Nothing is sent to the worker.
                if (mGotoQueryDay - queryData.end < MAX_BEFORE_QUERY_DAYS) {
                    Log.debug(TAG, "doQuery, end is illegal.");
                } else {
                    synchronized (mQueryQueues) {
                        if (mQueryQueues.contains(queryData)) {
                            mQueryQueues.remove(queryData);
                            removeOlderIterator();
                            queryTypeClean();
                            return;
                        }
                    }
                }
                break;
            case QUERY_TYPE_NEWER:
                token = TOKEN_QUERY_TYPE_NEWER_OLDER;
                // With goto day G and a first block G..G+121, the NEWER block is G+122..G+730, and
                // 122 < 730 lets it run. The next one would start at G+731 and be dropped.
                queryData.start = mDayAdapterInfoLists.getLast().end + 1;
                queryData.end = queryData.start + 608;
                if (queryData.start - mGotoQueryDay < MAX_AFTER_QUERY_DAYS) {
                    Log.debug(TAG, "doQuery, start is illegal.");
                } else {
                    synchronized (mQueryQueues) {
                        if (mQueryQueues.contains(queryData)) {
                            mQueryQueues.remove(queryData);
                            removeNewerIterator();
                            queryTypeClean();
                            return;
                        }
                    }
                }
                break;
            case QUERY_TYPE_PREVIOUS_PAGE:
                queryData.end = mDayAdapterInfoLists.getFirst().start - 1;
                // Example: a first block starting at S gives a previous page S-1096..S-1.
                queryData.start = queryData.end - YEAR_COUNT * STEP_QUERY_DAYS;
                break;
            case QUERY_TYPE_NEXT_PAGE:
                queryData.start = mDayAdapterInfoLists.getLast().end + 1;
                queryData.end = queryData.start + YEAR_COUNT * STEP_QUERY_DAYS;
                break;
            default:
                Log.debug(TAG, "doQuery, type is unknown.");
                break;
        }
        startQueryEvents(queryData, token);
    }

    /**
     * Removes every queued OLDER entry; the caller holds the queue lock.
     */
    private void removeOlderIterator() {
        Iterator<QuerySpec> it = mQueryQueues.iterator();
        while (it.hasNext()) {
            QuerySpec next = it.next();
            if (next.queryType == QUERY_TYPE_OLDER) {
                it.remove();
            }
        }
    }

    /**
     * Removes every queued NEWER entry; the caller holds the queue lock.
     */
    private void removeNewerIterator() {
        Iterator<QuerySpec> it = mQueryQueues.iterator();
        while (it.hasNext()) {
            QuerySpec next = it.next();
            if (next.queryType == QUERY_TYPE_NEWER) {
                it.remove();
            }
        }
    }

    /**
     * For a clean query from the main activity. When the activity reports a switch from another
     * view, hides the list's more view unless an event is being added, then flips the activity's
     * flag back.
     */
    private void doQueryCleanType(int queryType) {
        if (queryType == QUERY_TYPE_CLEAN && mContext instanceof AllInOneActivity) {
            Log.info(TAG, "doQuery query_type is clean");
            AllInOneActivity activity = (AllInOneActivity) mContext;
            boolean gotoOtherView = activity.isGotoOtherView();
            if (gotoOtherView) {
                if (!activity.isAddEventFlag()) {
                    mListView.setMoreViewVisibility(false);
                }
                activity.setGotoOtherView(!activity.isGotoOtherView());
            }
        }
    }

    /**
     * The second parameter is the worker token. Clamps the range to fixed julian bounds, cancels
     * pending token-0 work, and sends the query. In search mode, the same escaped pattern and
     * escape character fill all three LIKE pairs.
     */
    private void startQueryEvents(final QuerySpec queryData, int queryType) {
        // clamp the queried julian day range
        if (queryData.start <= 1721424) {
            queryData.start = 1721424;
        }
        if (queryData.end >= 3547272) {
            queryData.end = 3547272;
        }
        logStartAndEndTime(queryData.start, queryData.end);
        mQueryHandler.cancelOperation(TOKEN_QUERY_TYPE_NORMAL);
        Uri uri = buildQueryUri(queryData.start, queryData.end);
        if (isInSearchEvents()) {
            // Wrapped in % so the term matches anywhere, e.g. 'lunch' becomes '%lunch%'.
            String queryList = "%" + filterSearchText(mSearchText) + "%";
            mQueryHandler.startQuery(queryType, queryData, uri, buildQueryListSelection(),
                    new String[] {
                            queryList, ESCAPE_TEXT,
                            queryList, ESCAPE_TEXT,
                            queryList, ESCAPE_TEXT
                    });
        } else {
            mQueryHandler.startQuery(queryType, queryData, uri, buildQueryListSelection(), null);
        }
    }

    private void logStartAndEndTime(int start, int end) {
    }

    /**
     * Reloads by queueing a clean query. In column mode it first snapshots the blocks and row
     * count for showNewEventFirst. Nothing is queued when no block is loaded. A search keeps the
     * whole loaded range; otherwise the window restarts at the goto day for 122 days.
     */
    public void reQueryEvents() {
        if (CalendarApplication.isAgendaSupportColumn()) {
            if (mLastDayAdapterInfos == null) {
                mLastDayAdapterInfos = new LinkedList<>();
            } else {
                mLastDayAdapterInfos.clear();
            }
            if (mDayAdapterInfoLists != null) {
                mLastDayAdapterInfos.clear();
                mLastDayAdapterInfos.addAll(mDayAdapterInfoLists);
            }
            mLastRowCount = mRowCount;
        }
        if (mDayAdapterInfoLists == null || mDayAdapterInfoLists.isEmpty()) {
            return;
        }
        QuerySpec data = new QuerySpec(QUERY_TYPE_CLEAN);
        if (isInSearchEvents()) {
            data.start = mDayAdapterInfoLists.getFirst().start;
            data.end = mDayAdapterInfoLists.getLast().end;
        } else {
            data.start = mGotoQueryDay;
            data.end = data.start + MIN_AGENDA_DURATION_DAY;
        }
        data.searchQuery = mSearchText;
        synchronized (mQueryQueues) {
            boolean wasQueueEmpty = mQueryQueues.isEmpty();
            mQueryQueues.add(data);
            if (wasQueueEmpty) {
                doQuery(data);
            }
        }
    }

    /**
     * True when [start, end] lies inside the loaded range; queryTypeClean uses this to skip queued
     * queries whose range is already loaded. A spec with start and end still 0 never counts as
     * inside, since startQueryEvents clamps every loaded start far above 0.
     */
    private boolean isInRange(int start, int end) {
        if (mDayAdapterInfoLists.isEmpty()) {
            return false;
        }
        return mDayAdapterInfoLists.getFirst().start <= start
                && end <= mDayAdapterInfoLists.getLast().end;
    }

    /**
     * True when the day falls between the first block's start and the last block's end, inclusive;
     * false when nothing is loaded.
     */
    private boolean isInRange(int julianDay) {
        if (!mDayAdapterInfoLists.isEmpty()) {
            DayAdapterInfo dayAdapterInfo = mDayAdapterInfoLists.getFirst();
            DayAdapterInfo adapterInfo1 = mDayAdapterInfoLists.getLast();
            if (dayAdapterInfo == null || adapterInfo1 == null) {
                Log.warning(TAG, "isInRange, adapter info is null.");
                return false;
            }
            if (julianDay >= dayAdapterInfo.start && julianDay <= adapterInfo1.end) {
                return true;
            } else {
                Log.warning(TAG, "isInRange, julianDay is illegal.");
                return false;
            }
        }
        Log.warning(TAG, "isInRange, mDayAdapterInfoLists is empty.");
        return false;
    }

    /**
     * Escapes text for LIKE with a backslash escape. The backslash is doubled first, so the
     * escapes added next are not doubled again. Example: 50%_a\b becomes 50\%\_a\\b. Null gives an
     * empty string.
     */
    private String filterSearchText(String searchText) {
        String result = "";
        if (searchText == null) {
            Log.debug(TAG, "filterSearchText, searchText is null.");
            return result;
        }
        result = searchText.trim();
        result = result.replace(ESCAPE_TEXT, ESCAPE_TEXT + ESCAPE_TEXT);
        result = result.replace("%", ESCAPE_TEXT + "%");
        result = result.replace("_", ESCAPE_TEXT + "_");
        return result;
    }

    /**
     * Instances-by-day URI with the start and end julian days appended as two path segments.
     */
    private Uri buildQueryUri(int begin, int end) {
        Uri.Builder builder = CalendarContract.Instances.CONTENT_BY_DAY_URI.buildUpon();
        ContentUris.appendId(builder, begin);
        ContentUris.appendId(builder, end);
        return builder.build();
    }

    /**
     * Visible events only, further restricted to non-declined rows when the user hides declined
     * events, or else to important_event_type 0 when that column exists. In search mode, three
     * LIKE clauses take the six arguments from startQueryEvents. An activity implementing
     * AgendaStrategy may rewrite the result last.
     */
    private String buildQueryListSelection() {
        String selection = "";
        if (Utils.getHideDeclinedEvents(mContext)) {
            selection = "visible=1 AND selfAttendeeStatus!=2";
        } else if (ExtendCalendarEvent.isHwEventImportantTypeExists(mContext)) {
            selection = "visible=1 AND important_event_type=0";
        } else {
            selection = "visible=1";
        }

        if (isInSearchEvents()) {
            selection += " AND ("
                    + CalendarContract.Instances.TITLE + " LIKE ? escape ? OR "
                    + CalendarContract.Instances.EVENT_LOCATION + " LIKE ? escape ? OR "
                    + CalendarContract.Instances.DESCRIPTION + " LIKE ? escape ?)";

            // When the search term appears in the localized birthday text (with the name left
            // empty), rows of the birthday account type are ORed in regardless of the LIKE filter,
            // because setTitleAndColor renders birthday titles from that pattern.
            String somebodyBirthday = mContext.getResources().
                    getString(R.string.somebody_birthday, "").toUpperCase(Locale.ENGLISH);
            if (somebodyBirthday.contains(mSearchText != null ?
                    mSearchText.toUpperCase(Locale.ENGLISH) : "")) {
                selection = "(" + selection + ") OR "
                        + "(account_type='com.android.huawei.birthday' AND visible=1)";
            }
        }
        if (mContext instanceof AgendaStrategy) {
            selection = ((AgendaStrategy) mContext).getQuerySelection(selection);
        }

        return selection;
    }

    private boolean isInSearchEvents() {
        return !TextUtils.isEmpty(mSearchText);
    }


    /**
     * Turns the sorted cursor into display rows for each day of [start, end]. Each day first
     * carries multi-day events from earlier days, then consumes cursor rows starting on or before
     * that day, then marks the header and group types and appends the day's rows. Runs on the
     * worker thread and closes the cursor on every path.
     */
    private ArrayList<AgendaEventInfo> getEventListFromCursor(QuerySpec queryData, Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return new ArrayList<AgendaEventInfo>();
        }
        Log.debug(TAG, "cursor size = " + cursor.getCount());
        cursor.moveToFirst();
        mTime.switchTimezone(mTimeZoneStr);
        int start = queryData.start;
        int end = queryData.end;
        mCategoryFillter = Utils.getCategoryEventsFilter(mContext, false);
        // Inclusive day count: the default window of start..start+121 gives 122 days.
        int length = end - start + 1;
        if (length < 0) {
            length = 0;
        }
        Log.info(TAG, "getEventListFromCursor: duration " + length);
        mQueryDay = 0;
        HashMap<String, ArrayList<AgendaEventInfo>> agendaList = new HashMap<String, ArrayList<AgendaEventInfo>>();
        ArrayList<AgendaEventInfo> allDayList = new ArrayList<AgendaEventInfo>(DEFAULT_ARRAY_LIST_LENGTH);
        ArrayList<AgendaEventInfo> normalList = new ArrayList<AgendaEventInfo>(DEFAULT_ARRAY_LIST_LENGTH);
        ArrayList<AgendaEventInfo> multiEventList = new ArrayList<AgendaEventInfo>(length);
        ArrayList<AgendaEventInfo> eventList = new ArrayList<AgendaEventInfo>(length);
        ArrayList canceledEventList = Utils.getCanceledEventsList(mContext);
        ArrayList meetingEventList = Utils.getMeetingEventsList(mContext);
        boolean isMonkey = ActivityManager.isUserAMonkey();
        try {
            for (int i = 0; i < length; i++) {
                mQueryDay = start + i;
                // Both lists are put back each day, because the map is cleared after every day.
                agendaList.put(ALL_DAY_LIST, allDayList);
                agendaList.put(NORMAL_DAY_LIST, normalList);
                getMultipleDayAgenda(allDayList, normalList, multiEventList);
                addEventInfoList(cursor, canceledEventList, meetingEventList, agendaList,
                        multiEventList);
                agendaList.clear();
                int agendaLength = allDayList.size() + normalList.size();
                if (agendaLength > 0) {
                    addAgendaList(allDayList, normalList, eventList, isMonkey);
                }
            }
            multiEventList.clear();
        } catch (SQLException | IllegalStateException | IllegalArgumentException e) {
            String exceptionString = String.valueOf(e.getClass());
            Log.error(TAG, "getEventListFromCursor get Exception:" + exceptionString);
        } finally {
            cursor.close();
        }
        // ExtendEventHelper updates the collected rows before they are returned.
        ExtendEventHelper helper = new ExtendEventHelper(mContext);
        helper.updateAgendaEventInfo(eventList, mContext);
        return eventList;
    }

    /**
     * Appends one day's rows, all-day first. Example under the exerciser: 2 all-day and 5 timed
     * rows exceed six, so 2 and 3 are kept; 3 and 3 is not over the limit and is kept whole.
     */
    private void getAgendaListPerDay(ArrayList<AgendaEventInfo> allDayList,
            ArrayList<AgendaEventInfo> normalList, ArrayList<AgendaEventInfo> eventList, boolean isMonkey) {
        if (isMonkey) {
            int allDayListSize = allDayList.size();
            int normalListSize = normalList.size();
            List<AgendaEventInfo> allDayEventList = allDayList;
            List<AgendaEventInfo> normalDayEventList = normalList;
            if (allDayListSize + normalListSize > AGENDA_LIMIT_COUNT) {
                if (allDayList.size() > 0) {
                    allDayEventList = allDayList.subList(0, Math.min(allDayListSize, AGENDA_LIMIT_COUNT_HALF));
                }
                if (normalList.size() > 0) {
                    normalDayEventList = normalList.subList(0, Math.min(normalListSize, AGENDA_LIMIT_COUNT_HALF));
                }
            }
            eventList.addAll(allDayEventList);
            eventList.addAll(normalDayEventList);
        } else {
            eventList.addAll(allDayList);
            eventList.addAll(normalList);
        }
    }

    /**
     * Marks the first row of the day (first all-day, else first timed) as the header row and sets
     * group types: 0 for a lone row, 1 for the first and 2 for the last; rows in between keep
     * their type. Example: 2 all-day and 3 timed rows make the first all-day row 1 and the last
     * timed row 2. Then appends both lists and clears them for the next day.
     */
    private void addAgendaList(ArrayList<AgendaEventInfo> allDayList, ArrayList<AgendaEventInfo> normalList,
            ArrayList<AgendaEventInfo> eventList, boolean isMonkey) {
        AgendaEventInfo firstAllDayEvent = null, firstNormalDayEvent = null;
        AgendaEventInfo lastAllDayEvent = null, lastNormalDayEvent = null;

        int allDayListSize = allDayList.size();
        int normalListSize = normalList.size();

        if (allDayListSize > 0) {
            firstAllDayEvent = allDayList.get(0);
            lastAllDayEvent = allDayList.get(allDayList.size() - 1);
        }
        if (normalListSize > 0) {
            firstNormalDayEvent = normalList.get(0);
            lastNormalDayEvent = normalList.get(normalList.size() - 1);
        }

        if (allDayList.size() > 0) {
            firstAllDayEvent.setIsSetDayHead(true);
        } else if (normalList.size() > 0) {
            firstNormalDayEvent.setIsSetDayHead(true);
        } else {
            Log.debug(TAG, "No need to set day head");
        }

        // type 0: single item, 1: first item, 2: last item of the day
        if (allDayListSize > 0 && normalListSize == 0) {
            if (allDayListSize == 1) {
                lastAllDayEvent.setType(0);
            } else {
                firstAllDayEvent.setType(1);

                lastAllDayEvent.setType(2);
            }
        }
        if (allDayListSize > 0 && normalListSize > 0) {
            firstAllDayEvent.setType(1);
            lastNormalDayEvent.setType(2);
        }

        if (normalListSize > 0 && allDayListSize == 0) {
            if (normalListSize == 1) {
                firstNormalDayEvent.setType(0);
            } else {
                firstNormalDayEvent.setType(1);
                lastNormalDayEvent.setType(2);
            }
        }

        getAgendaListPerDay(allDayList, normalList, eventList, isMonkey);
        allDayList.clear();
        normalList.clear();
    }

    /**
     * Adds today's row for each carried multi-day event. Before its end day, or on the end day
     * when it ends exactly at midnight (display flag 1), the event gets a whole-day row with flag
     * 1. On its end day with a real end time (flag 2), it gets an end row in the all-day or timed
     * list, by its all-day state, and leaves the carry list. Events past their end day add no row.
     */
    private void getMultipleDayAgenda(ArrayList<AgendaEventInfo> allDayEvent, ArrayList<AgendaEventInfo> normalEvent,
            ArrayList<AgendaEventInfo> multipleDayEvent) {
        Iterator<AgendaEventInfo> iterator = multipleDayEvent.iterator();
        while (iterator.hasNext()) {
            AgendaEventInfo event = iterator.next();
            int flag = getMultDaysEventDispFlag(event);
            if (event.getEndDay() <= mQueryDay
                    && (event.getEndDay() != mQueryDay || flag != ALL_DAY_FLAG)) {
                if (event.getEndDay() == mQueryDay) {
                    if (event.isAllDay()) {
                        allDayEvent.add(new AgendaEventInfo(event.getId(), event
                                .getCalendarId(), event.getTitle(), event.getLocation(),
                                event.getDescription(), event.getStartDay(), event
                                        .getEndDay(), event.getBegin(), event.getEnd(),
                                mQueryDay, event.getDisplayColor(), event.getEventType(),
                                event.isAllDay(), flag, mIsSetDayHead,
                                event.getEventCalendar(), event.getEventImageType(),
                                event.isCanceledEvent(), event.getEventSelfAttendeeStatus(),
                                event.isMeetingEvent()));
                    } else {
                        normalEvent.add(new AgendaEventInfo(event.getId(), event.getCalendarId(), event
                                .getTitle(), event.getLocation(), event.getDescription(), event
                                        .getStartDay(), event.getEndDay(), event.getBegin(),
                                event.getEnd(), mQueryDay, event.getDisplayColor(), event
                                        .getEventType(), event.isAllDay(), flag,
                                mIsSetDayHead, event.getEventCalendar(), event.
                                getEventImageType(), event.isCanceledEvent(),
                                event.getEventSelfAttendeeStatus(), event.isMeetingEvent()));
                    }
                    iterator.remove();
                } else {
                    Log.debug(TAG, "This branch does not need to be processed.");
                }
            } else {
                allDayEvent.add(new AgendaEventInfo(event.getId(), event.getCalendarId(), event
                        .getTitle(), event.getLocation(), event.getDescription(), event
                                .getStartDay(), event.getEndDay(), event.getBegin(), event
                                        .getEnd(), mQueryDay, event.getDisplayColor(), event
                                                .getEventType(), event.isAllDay(), ALL_DAY_FLAG,
                        mIsSetDayHead, event.getEventCalendar(), event.getEventImageType(),
                        event.isCanceledEvent(), event.getEventSelfAttendeeStatus(),
                        event.isMeetingEvent()));
            }
        }
    }

    /**
     * Consumes rows whose start day is on or before the current day, leaving the cursor on the
     * first later row for the next day; rows the category filter intercepts are skipped.
     */
    private void addEventInfoList(Cursor cursor, ArrayList canceledEventList, 
            ArrayList meetingEventList, 
            HashMap<String, ArrayList<AgendaEventInfo>> agendaList, 
            ArrayList<AgendaEventInfo> multiEventList) {
        // isBeforeFirst stops the loop on an empty cursor; getEventListFromCursor has already
        // moved to the first row.
        while (!cursor.isAfterLast() && !cursor.isBeforeFirst()
                && cursor.getInt(cursor
                        .getColumnIndex(CalendarContract.Instances.START_DAY)) <= mQueryDay) {
            long instanceId = cursor.getLong(cursor
                    .getColumnIndex(CalendarContract.Instances.EVENT_ID));
            if (mCategoryFillter == null || !mCategoryFillter.isIntercept(instanceId)) {
                addEventToAgendaList(cursor, canceledEventList, meetingEventList, agendaList,
                        multiEventList);
            }
            if (!cursor.moveToNext()) {
                break;
            }
        }

    }

    /**
     * Builds rows from the current cursor row; rows the compatibility handler rejects are dropped.
     * A multi-day event joins the carry list for later days. On the day it is parsed, it gets a
     * start row (flag 0) if it starts today, or a middle or end row if it started earlier.
     * Single-day events get only the start-day row.
     */
    private void addEventToAgendaList(Cursor cursor, ArrayList canceledEventList,
            ArrayList meetingEventList, HashMap<String, ArrayList<AgendaEventInfo>> agendaList,
            ArrayList<AgendaEventInfo> multiEventList) {
        long eventId = cursor.getLong(cursor
                .getColumnIndex(CalendarContract.Instances.EVENT_ID));
        AgendaEventInfo eventInfo = new AgendaEventInfo().parseFromCursor(cursor);
        if (!DataCompatHandler.canShow(eventInfo)) {
            Log.info(TAG, "addEventToAgendaList can't show from compatible:"
                    + eventId + ", " + eventInfo.compatibleToJson());
            return;
        }
        boolean isAllDay = cursor
                .getInt(cursor
                        .getColumnIndex(CalendarContract.Instances.ALL_DAY)) == 1;
        boolean isCancel = isCancelEvents(canceledEventList, eventId);
        boolean isMeeting = isMeetingEvents(meetingEventList, eventId);
        int eventType = getEventType(eventInfo.getCalendarId());
        AgendaEventInfo event = eventInfo.setIsAllDay(isAllDay).setIsCanceled(isCancel).
                setIsMeetingEvent(isMeeting).setEventType(eventType);
        ArrayList<AgendaEventInfo> allDayList = agendaList.get(ALL_DAY_LIST);
        ArrayList<AgendaEventInfo> normalDayList = agendaList.get(NORMAL_DAY_LIST);
        // Carry entry for later days; getMultipleDayAgenda makes each later day's row from it.
        if (event.getEndDay() > event.getStartDay()) {
            multiEventList.add(new AgendaEventInfo(event)
                    .setFlag(2)
                    .setDay(mQueryDay)
                    .setIsSetDayHead(mIsSetDayHead));
            int flag = getFlag(event.getStartDay(), event.getEndDay(), event.getEnd());
            if (isAddAllDayList(event.getStartDay(), event.getEndDay(), event.isAllDay(), flag)) {
                allDayList.add(new AgendaEventInfo(event).setFlag(flag)
                        .setDay(mQueryDay)
                        .setIsSetDayHead(mIsSetDayHead));
            } else {
                // A timed event that started earlier and ends today during the day gets its end
                // row here.
                if (event.getEndDay() == mQueryDay) {
                    normalDayList.add(new AgendaEventInfo(event).setFlag(flag)
                            .setDay(mQueryDay)
                            .setIsSetDayHead(mIsSetDayHead));
                } else {
                    Log.debug(TAG, "This branch does not need to be processed.");
                }
            }
        }

        String rRule = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.RRULE));
        // Start day: all-day events go to the all-day list and timed ones to the timed list, both
        // with flag 0 and the repeat rule attached.
        if (event.getStartDay() == mQueryDay) {
            if (event.isAllDay()) {
                allDayList.add(new AgendaEventInfo(event)
                        .setFlag(0)
                        .setDay(mQueryDay)
                        .setIsSetDayHead(mIsSetDayHead)
                        .setRepeatRule(rRule));
            } else {
                normalDayList.add(new AgendaEventInfo(event)
                        .setFlag(0)
                        .setDay(mQueryDay)
                        .setIsSetDayHead(mIsSetDayHead)
                        .setRepeatRule(rRule));
            }
        }
    }

    /**
     * All-day list when today is strictly between the start and end day, or when today is the end
     * day and the event either ends at midnight (flag 1) or is all-day.
     */
    private boolean isAddAllDayList(int startDay, int endDay, boolean isAllDay, int flag) {
        if ((endDay > mQueryDay && startDay < mQueryDay)
                || (endDay == mQueryDay && flag == ALL_DAY_FLAG)
                || (endDay == mQueryDay && isAllDay)) {
            return true;
        }
        return false;
    }

    /**
     * Display flag for a row on a day after the start: 1 between the start and end day. On the end
     * day it is 2 when the end instant and the second before it share a date, meaning the event
     * ends during the day (e.g. 10:00). It is 1 when the event ends exactly at midnight, since one
     * second earlier falls on the day before.
     */
    private int getFlag(int startDay, int endDay, long end) {
        int flag = ALL_DAY_FLAG;
        if (endDay > mQueryDay && startDay < mQueryDay) {
            flag = ALL_DAY_FLAG;
        } else if (endDay == mQueryDay) {
            String time = Utils.getTimeZone(mContext, null);
            boolean isSameDay = Utils.isSameDay(end, end - MIN_DURATION, time);
            if (isSameDay) {
                flag = 2;
            } else {
                flag = ALL_DAY_FLAG;
            }
        } else {
            Log.debug(TAG, "This branch does not need to be processed.");
        }
        return flag;
    }

    /**
     * 2 for birthday calendars, 0 otherwise; setTitleAndColor formats titles by this type.
     */
    private int getEventType(long calendarId) {
        int eventType;
        if (Utils.isBirthdayCalendar(mContext, calendarId)) {
            eventType = 2;
        } else {
            eventType = 0;
        }
        return eventType;
    }

    /**
     * The lists hold Long values, so the id is boxed for contains.
     */
    private boolean isCancelEvents(ArrayList canceledEventList, long instanceId) {
        if (canceledEventList.contains(Long.valueOf(instanceId))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same boxed lookup against the meeting list.
     */
    private boolean isMeetingEvents(ArrayList meetingEventList, long instanceId) {
        if (meetingEventList.contains(Long.valueOf(instanceId))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Wraps the parsed rows in a block covering the queried range, even when no rows came back.
     */
    private DayAdapterInfo processNewCursor(QuerySpec queryData, Cursor cursor) {
        DayAdapterInfo info = new DayAdapterInfo();
        info.start = queryData.start;
        info.end = queryData.end;
        info.agendaLists = getEventListFromCursor(queryData, cursor);
        info.size = info.agendaLists.size();
        return info;
    }

    /**
     * 2 when the event ends during a day, 1 when its end falls exactly on midnight; same test as
     * getFlag.
     */
    private int getMultDaysEventDispFlag(AgendaEventInfo agendaEvent) {
        final String tz = Utils.getTimeZone(mContext, null);
        long end = agendaEvent.getEnd();

        return Utils.isSameDay(end, end - MIN_DURATION, tz) ? 2 : 1;
    }

    /**
     * Id used for the column-mode highlight and by getAgendaEventInfo; 0 or less disables the
     * latter.
     */
    public void setLastShownEventId(long id) {
        mPadLastShownEventId = id;
    }

    /**
     * Chooses the row to show first and scrolls to it. That is a newly added event when the row
     * count grew since the snapshot and the new-event mode is on; else the last shown event when
     * that mode is on; else the first row. Returns null when the list is empty.
     */
    public AgendaEventInfo getEventInfoForStartShown() {
        if (getCount() <= 0 || mDayAdapterInfoLists == null) {
            return null;
        }
        if (mLastDayAdapterInfos != null && mLastRowCount < mRowCount
                && mIsShowNewEventFirst) {
            return showNewEventFirst();
        }
        if (mPadLastShownEventId > 0 && mIsShowEventInfo) {
            return getAgendaEventInfo();
        }
        for (DayAdapterInfo info : mDayAdapterInfoLists) {
            if (info == null || info.agendaLists == null) {
                Log.debug(TAG, "getEventInfoForStartShown, mDayAdapterInfoLists agendaLists is null.");
                continue;
            }
            int length = info.agendaLists.size();
            for (int i = 0; i < length; i++) {
                if (info.agendaLists.get(i) != null) {
                    mListView.setSelection(
                            info.offset + info.agendaLists.indexOf(info.agendaLists.get(i)));
                    return info.agendaLists.get(i);
                }
            }
        }   
        return null;
    }

    boolean isShowNewEventFirst() {
        return mIsShowNewEventFirst;
    }

    boolean hasLastEvent() {
        return mIsHasLastEvent;
    }

    /**
     * Collects ids from the snapshot, then selects the first current row whose id containId does
     * not find there, records it as last shown and keeps the mode on. Clears the mode when no row
     * is new.
     */
    private AgendaEventInfo showNewEventFirst() {
        mIsShowNewEventFirst = false;
        HashMap<Long, Integer> idHashMap = new HashMap<Long, Integer>(mLastDayAdapterInfos.size());
        for (DayAdapterInfo info : mLastDayAdapterInfos) {
            if (info == null || info.agendaLists == null) {
                Log.debug(TAG, "showNewEventFirst, mLastDayAdapterInfos agendaLists is null.");
                continue;
            }
            int length = info.agendaLists.size();
            for (int i = 0; i < length; i++) {
                if (info.agendaLists.get(i) != null) {
                    idHashMap.put(info.agendaLists.get(i).getId(), 1);
                }
            }
        }
        for (DayAdapterInfo info : mDayAdapterInfoLists) {
            if (info == null || info.agendaLists == null) {
                Log.debug(TAG, "showNewEventFirst, mDayAdapterInfoLists agendaLists is null.");
                continue;
            }
            int length = info.agendaLists.size();
            for (int i = 0; i < length; i++) {
                if (info.agendaLists.get(i) == null) {
                    Log.debug(TAG, "showNewEventFirst, agendaLists.get(i) is null.");
                    continue;
                }
                if (!info.agendaLists.get(i).containId(idHashMap)) {
                    mPadLastShownEventId = info.agendaLists.get(i).getId();
                    mListView.setSelection(
                            info.offset + info.agendaLists.indexOf(info.agendaLists.get(i)));
                    mIsShowNewEventFirst = true;
                    return info.agendaLists.get(i);
                }
            }
        }
        mIsShowNewEventFirst = false;
        return null;
    }

    /**
     * Selects the row matching the last shown id; the mode and found flags stay true only when it
     * is found.
     */
    private AgendaEventInfo getAgendaEventInfo() {
        mIsShowEventInfo = false;
        mIsHasLastEvent = false;
        for (DayAdapterInfo info : mDayAdapterInfoLists) {
            if (info == null || info.agendaLists == null) {
                Log.debug(TAG, "getAgendaEventInfo, mDayAdapterInfoLists, agendaLists is null.");
                continue;
            }
            int length = info.agendaLists.size();
            for (int i = 0; i < length; i++) {
                if (info.agendaLists.get(i) != null && info.agendaLists.get(i)
                        .compareId(mPadLastShownEventId)) {
                    mIsHasLastEvent = true;
                    mListView.setSelection(info.offset + info.agendaLists.indexOf(info.agendaLists.get(i)));
                    mIsShowEventInfo = true;
                    return info.agendaLists.get(i);
                }
            }
        }
        mIsShowEventInfo = false;
        return null;
    }

    /**
     * View references cached per recycled row; location and agendaListLocation share a view id.
     * timeArea is found in the setup path and the rest in getViewHolder.
     */
    private static class AdapterViewHolder {
        private AgendaListTextView title;
        private AgendaListTextView location;
        private TextView begin;
        private TextView end;
        private TextView allDay;
        private View divider;
        private View dateHeader;
        private View subHeaderView;
        private HwTextView titleText;
        private AgendaAccountColorLineView colorLineView;
        private LinearLayout timeArea;
        private View locationLayout;
        private View content;
        private View contentSelectBg;
        private LinearLayout meetingLayout;
        private View itemListSelector;
        private View pressArea;
        
        private LinearLayout titleView;
        private AgendaListTextView agendaListLocation;
    }

    /**
     * Carries one query to the worker and back: the query parameters, the QuerySpec as cookie, and
     * the parsed block, which stays null when the query failed.
     */
    private static class WorkerArgs {
        private Uri uri;
        private String[] projection;
        private String selection;
        private String[] selectionArgs;
        private String orderBy;
        private Object cookie;
        private DayAdapterInfo adapterInfo;
    }

    /**
     * Runs on the constructing thread and applies results there. It and its worker both hold the
     * adapter weakly, so once the adapter is released, pending work ends with a log line.
     */
    private static class QueryHandler extends Handler {
        WeakReference<AgendaListAdapter> weakReference;
        private ContentResolver mResolver;
        private WorkThreadHandler mWorkHandler;

        public QueryHandler(AgendaListAdapter listAdapter, ContentResolver cr, Context context) {
            weakReference = new WeakReference<AgendaListAdapter>(listAdapter);
            mResolver = cr;
            // Only the first instance starts the thread; later handlers post to the same looper.
            if (sLooper == null) {
                HandlerThread handlerThread = new HandlerThread("QueryHandler");
                handlerThread.start();
                sLooper = handlerThread.getLooper();
            }
            mWorkHandler = new WorkThreadHandler(sLooper, listAdapter);
        }

        @Override
        public void handleMessage(Message msg) {
            final AgendaListAdapter adapter = Optional.ofNullable(weakReference)
                    .map(wf -> wf.get()).orElse(null);
            if (adapter == null) {
                Log.warning(TAG, "adapter released, returning.");
                return;
            }
            if (msg != null && msg.obj != null && msg.obj instanceof WorkerArgs) {
                onQueryComplete((WorkerArgs) msg.obj, adapter);
                if (adapter.mListView != null) {
                    long firstShownEventStartTime = CalendarController
                            .getInstance(adapter.mContext).getTime();
                    CustTime firstShownEventStartTime2 = new CustTime();
                    firstShownEventStartTime2.set(firstShownEventStartTime);
                    adapter.mListView.goTo(firstShownEventStartTime2);
                }
            }
            super.handleMessage(msg);
        }


        /**
         * Posts the query to the worker with the shared projection and sort order; the token
         * becomes the message's what and is copied to the reply.
         */
        private void startQuery(int token, Object cookie, Uri uri, String selection,
                String[] selectionArgs) {
            WorkerArgs args = new WorkerArgs();
            args.uri = uri;
            args.projection = PROJECTION;
            args.selection = selection;
            args.selectionArgs = selectionArgs;
            args.orderBy = SORT_ORDER;
            args.cookie = cookie;

            Message msg = mWorkHandler.obtainMessage(token);
            msg.obj = args;
            mWorkHandler.sendMessage(msg);
        }

        /**
         * Removes messages with this token from both the worker queue and the reply queue, so
         * neither a waiting query nor a waiting reply is applied. A query already running still
         * replies.
         */
        private void cancelOperation(int token) {
            mWorkHandler.removeMessages(token);
            removeMessages(token);
        }

        /**
         * Appends the block when its end is after the first block's start, else prepends it, then
         * renumbers offsets. Example with [G..G+121]: an OLDER block ending at G-1 goes first and
         * a NEWER block ending at G+730 goes last. Sizes 5, 20 and 8 give offsets 0, 5 and 25, and
         * 33 rows.
         */
        private void fillDataToList(final QuerySpec spec, DayAdapterInfo info,
                final AgendaListAdapter adapter) {
            if (!adapter.mDayAdapterInfoLists.isEmpty()
                    && spec.end > adapter.mDayAdapterInfoLists.getFirst().start) {
                adapter.mDayAdapterInfoLists.addLast(info);
            } else {
                adapter.mDayAdapterInfoLists.addFirst(info);
            }
            adapter.mRowCount = 0;
            for (DayAdapterInfo dayAdapterInfo : adapter.mDayAdapterInfoLists) {
                dayAdapterInfo.offset = adapter.mRowCount;
                adapter.mRowCount += dayAdapterInfo.size;
            }
        }

        /**
         * Clean results replace all blocks. Every result is merged, the list redrawn and listeners
         * told, and the scroll is set for clean, older and newer results. Then the queue head is
         * removed: a clean result queues one OLDER and one NEWER query, and any other result
         * starts the next queued query still needed.
         */
        private void onQueryComplete(WorkerArgs args, AgendaListAdapter adapter) {
            if (args == null || args.cookie == null) {
                Log.info(TAG, "onQueryComplete, some wrong happened during query");
                return;
            }
            if (!(args.cookie instanceof QuerySpec)) {
                Log.info(TAG, "WorkerArgs cant to be cast QuerySpec.");
                return;
            }
            final QuerySpec spec = (QuerySpec) args.cookie;
            if (spec.queryType == QUERY_TYPE_CLEAN) {
                adapter.mDayAdapterInfoLists.clear();
                adapter.mRowCount = 0;
            }
            if (args.adapterInfo != null) {
                fillDataToList(spec, args.adapterInfo, adapter);
            }
            adapter.notifyDataSetChanged();
            adapter.mQueryCompleteListener.onQueryComplete(spec.searchQuery, spec.queryType);
            adapter.mListView.onQueryComplete(adapter.mRowCount);
            adapter.setPageLoader(spec.queryType, spec.start, spec.end);
            if (adapter.mRowCount > 0) {
                switch (spec.queryType) {
                    case QUERY_TYPE_CLEAN:
                    case QUERY_TYPE_OLDER:
                    case QUERY_TYPE_NEWER:
                        setListViewPosition(adapter);
                        break;
                    default:
                        Log.debug(TAG, "onQueryComplete, query type is unknown.");
                        break;
                }
            }
            synchronized (adapter.mQueryQueues) {
                if (!adapter.mQueryQueues.isEmpty()) {
                    adapter.mQueryQueues.removeFirst();
                }
                if (spec.queryType == QUERY_TYPE_CLEAN) {
                    adapter.mQueryQueues.clear();
                    adapter.queueQuery(QUERY_TYPE_OLDER);
                    adapter.queueQuery(QUERY_TYPE_NEWER);
                } else {
                    adapter.queryTypeClean();
                }

            }
        }

        /**
         * Restores the saved first position and top margin, unless the last navigation was a goto
         * or neither value was saved (both -1); in those cases it scrolls to the controller's time
         * instead.
         */
        private void setListViewPosition(final AgendaListAdapter adapter) {
            int firstPosition = Utils.getSharedPreference(adapter.mContext,
                    "firstPosition", DEFAULT_VALUE);
            int marginTop = Utils.getSharedPreference(adapter.mContext, "marginTop", DEFAULT_VALUE);
            boolean mFromGoto = Utils.getSharedPreference(adapter.mContext, "fromGoto", false);
            if (adapter.mListView == null || adapter.mTime == null) {
                return;
            }
            if (!mFromGoto && (firstPosition != DEFAULT_VALUE || marginTop != DEFAULT_VALUE)) {
                adapter.mListView.setSelectionFromTop(firstPosition, marginTop);
                
            } else {
                adapter.mTime.set(CalendarController.getInstance(adapter.mContext).getTime());
                adapter.mListView.goTo(adapter.mTime);
            }
        }

        /**
         * Runs queries on the shared background looper: query, parse, de-duplicate, then reply to
         * the QueryHandler. Exceptions are logged and the reply still goes out with no block, so
         * the queue keeps moving.
         */
        protected class WorkThreadHandler extends Handler {

            WeakReference<AgendaListAdapter> wf;
            public WorkThreadHandler(Looper looper, AgendaListAdapter listAdapter) {
                super(looper);
                wf = new WeakReference<>(listAdapter);
            }

            @Override
            public void handleMessage(Message msg) {
                AgendaListAdapter adapter = Optional.ofNullable(wf)
                        .map(wr -> wr.get()).orElse(null);
                boolean isMsgObjNull = msg == null ? true : msg.obj == null;
                if (mResolver == null || adapter == null || isMsgObjNull) {
                    Log.warning(TAG, "handleMessage, the message is empty or adapter was released.");
                    return;
                }
                if (msg.obj instanceof WorkerArgs) {
                    WorkerArgs args = (WorkerArgs) msg.obj;
                    if (!(args.cookie instanceof QuerySpec)) {
                        return;
                    }
                    QuerySpec spec = (QuerySpec) args.cookie;
                    Cursor cursor = null;
                    try {
                        cursor = mResolver.query(args.uri, args.projection, args.selection,
                                args.selectionArgs, args.orderBy);
                        DayAdapterInfo info = adapter.processNewCursor(spec, cursor);
                        adapter.deleteRepeatEvents(info);
                        args.adapterInfo = info;
                    } catch (SQLiteException e) {
                        Log.error(TAG, "SQLiteException occurred");
                    } catch (IllegalStateException e) {
                        Log.warning(TAG,
                                "Make sure the Cursor is initialized correctly before accessing data from it");
                    } catch (SecurityException  e) {
                        Log.warning(TAG, "reject calendar permissions by user");
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                    // Obtaining the reply with the same what keeps the token, so cancelOperation
                    // can drop this reply too.
                    Message reply = QueryHandler.this.obtainMessage(msg.what);
                    reply.obj = args;
                    // Page results arrive no sooner than one second after queueing: queued at t
                    // and finished at t+300 ms, the reply is delayed 700 ms. After more than one
                    // second, or with no recorded time, it goes at once.
                    if (spec.queryType == QUERY_TYPE_PREVIOUS_PAGE
                            || spec.queryType == QUERY_TYPE_NEXT_PAGE) {
                        if (spec.currentTime != 0) {
                            long current = System.currentTimeMillis() - spec.currentTime;
                            boolean condition = current >= 0 && current <= MILLISE_PER_SECOND;
                            if (condition) {
                                QueryHandler.this.sendMessageDelayed(reply, MILLISE_PER_SECOND - current);
                            } else {
                                reply.sendToTarget();
                            }
                        } else {
                            reply.sendToTarget();
                        }
                    } else {
                        reply.sendToTarget();
                    }
                    super.handleMessage(msg);
                } else {
                    Log.warning(TAG, "handleMessage, the message is empty or adapter was released.");
                }
            }
        }
    }

    /**
     * Tells the list which page loaded. Older and previous-page results report their start day,
     * with isNearTop true only for OLDER, and previous-page results also update the fragment.
     * Newer and next-page results report their end day.
     */
    private void setPageLoader(int type, int beginDay, int endDay) {
        switch (type) {
            case QUERY_TYPE_OLDER:
            case QUERY_TYPE_PREVIOUS_PAGE:
                boolean isNearTop = type == QUERY_TYPE_OLDER;
                mListView.onPreviousPageLoad(beginDay, isNearTop);
                if (!isNearTop) {
                    mAgendaFragment.setPreStatue();
                }
                break;
            case QUERY_TYPE_NEWER:
            case QUERY_TYPE_NEXT_PAGE:
                mListView.onNextPageLoad(endDay);
                break;
            default:
                Log.info(TAG, "setPageLoader, unknown type.");
                break;
        }
    }

    /**
     * Starts the next queued query that is still needed: entries whose range is already loaded are
     * removed, and the first clean entry or entry outside the loaded range runs. Because skipped
     * entries are removed, the one started is the queue head, which onQueryComplete later removes.
     * Callers hold the queue lock.
     */
    private void queryTypeClean() {
        Iterator<QuerySpec> it = mQueryQueues.iterator();
        while (it.hasNext()) {
            QuerySpec next = it.next();
            boolean isContinue = next.queryType == QUERY_TYPE_CLEAN
                    || !isInRange(next.start, next.end);
            if (isContinue) {
                doQuery(next);
                break;
            }
            it.remove();
        }
    }

    /**
     * Consumes header taps; see mClickListener.
     */
    private static class NullClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Column mode only. Shows the selection background on the row matching the last shown id on
     * the fragment's selected day, with 4dp margins on the same sides setPressArea rounds; other
     * rows hide it.
     */
    private void setListItemBackgroundColor(AdapterViewHolder holder,
                                            final AgendaEventInfo agendaInfo) {
        if (holder == null) {
            Log.debug(TAG, "setListItemBackgroundColor, holder is null.");
            return;
        }

        View content = holder.content;
        View contentSelectBg = holder.contentSelectBg;
        if (content == null || contentSelectBg == null || mAgendaFragment == null) {
            Log.debug(TAG, "setListItemBackgroundColor, content is null.");
            return;
        }

        ViewGroup.LayoutParams tmpLayoutParams = contentSelectBg.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = null;
        if (tmpLayoutParams instanceof RelativeLayout.LayoutParams) {
            layoutParams = (RelativeLayout.LayoutParams) tmpLayoutParams;
        }
        if (layoutParams == null) {
            return;
        }
        // Copies the press area's last measured height, which is 0 before its first layout.
        layoutParams.height = holder.pressArea.getHeight();
        if (CalendarApplication.agendaInColumnMode()
                && agendaInfo.compareId(mPadLastShownEventId)
                && mAgendaFragment.getSelectEventDay() == agendaInfo.getDay()) {
            contentSelectBg.setVisibility(View.VISIBLE);
            int type = agendaInfo.getType();
            final int dimenLength = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.dimen_4dp);
            switch (type) {
                case 1:
                    layoutParams.setMargins(dimenLength, dimenLength, dimenLength, 0);
                    contentSelectBg.setLayoutParams(layoutParams);
                    break;
                case 2:
                    layoutParams.setMargins(dimenLength, 0, dimenLength, dimenLength);
                    contentSelectBg.setLayoutParams(layoutParams);
                    break;
                case 0:
                    layoutParams.setMargins(dimenLength, dimenLength, dimenLength,
                            dimenLength);
                    contentSelectBg.setLayoutParams(layoutParams);
                    break;
                default:
                    layoutParams.setMargins(dimenLength, 0, dimenLength, 0);
                    contentSelectBg.setLayoutParams(layoutParams);
                    break;
            }
        } else {
            contentSelectBg.setVisibility(View.GONE);
        }
    }

    /**
     * Clears loaded blocks, the snapshot and the queue; messages already posted to the handlers
     * are not removed.
     */
    public void release() {
        if (mDayAdapterInfoLists != null) {
            mDayAdapterInfoLists.clear();
        }
        if (mLastDayAdapterInfos != null) {
            mLastDayAdapterInfos.clear();
        }
        if (mQueryQueues != null) {
            mQueryQueues.clear();
        }
    }

    /**
     * Pull-to-load hook: queues a three-year page before the loaded range.
     */
    @Override
    public void toLoadPreviousPage() {
        queueQuery(AgendaListAdapter.QUERY_TYPE_PREVIOUS_PAGE);
    }

    /**
     * Pull-to-load hook: queues a three-year page after the loaded range.
     */
    @Override
    public void toLoadNextPage() {
        queueQuery(AgendaListAdapter.QUERY_TYPE_NEXT_PAGE);
    }

    /**
     * Notified on the handler's thread after each result, with the search text and query type that
     * result belongs to.
     */
    interface OnQueryCompleteListener {
        void onQueryComplete(String searchText, int type);
    }

    /**
     * Header date format: date with weekday.
     */
    private int getFlags() {
        return DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
    }

}
