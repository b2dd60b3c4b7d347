/*
 * Turns the events parsed from the Uri in the launching intent into a day-grouped list. onAttach
 * reads the Uri and the chip color from the intent before onCreateView asks ImportHelper for the
 * events. setEventInfoList sorts those events by start time, and infoListToSelectInfoList rebuilds
 * the rows as one header per day followed by that day's events, which SelectEventAdapter shows.
 * While parsing is unfinished, a look-more footer reloads the whole list on each tap and scrolls
 * back to where the old list ended.
 */
package com.huawei.calendar.share;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.calendar.CalendarApplication;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.agenda.DeleteMultipleListView;
import com.android.calendar.agenda.SelectEventAdapter;
import com.android.calendar.agenda.SelectEventInfo;
import com.android.calendar.hap.vcalendar.EventInfo;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.ScreenUtils;
import com.android.calendarcommon2.DateException;
import com.android.calendarcommon2.Duration;
import com.huawei.calendar.R;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment to show all events.
 *
 */
public class ShareViewAllEventsFragment extends Fragment {

    private static final String TAG = "ShareViewAllEventsFragment";

    private static final int DELETE_EVENTS_WARNING_PROMPT = 0;

    private static final int EVENT_INFO_COUNT_ONE = 1;

    private static final int EVENT_INFO_COUNT_TWO = 2;

    private static final int ARRAY_LIST_INIT_SIZE = 10;

    private static final int LISTVIEW_CHOICE_MODE_MUTIPLE_MODAL_SCROLL = 8;

    private Activity mActivity;

    /**
     * Data Uri of the launching intent, used as the key for every ImportHelper lookup.
     */
    private Uri mUri;

    private DeleteMultipleListView mListView;

    private SelectEventAdapter mAdapter;

    /**
     * Row count of the last built list, headers included; the footer uses it to keep the reader's
     * place.
     */
    private int mSelectedPosition = 0;

    private String mTimeZone = null;

    /**
     * Shared scratch clock, set to each event's start and end in turn while rows are built, and
     * switched to the current time zone before each rebuild.
     */
    private CustTime mTime = null;

    private int mDisplayColor;

    private HwScrollbarView mListHwScrollbarView = null;

    private ArrayList<EventInfo> mEventInfoList = new ArrayList<>();

    private ArrayList<SelectEventInfo> mSelectEventInfoList = new ArrayList<>();

    private View mFooterView;

    public ShareViewAllEventsFragment() {
        mTime = new CustTime();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.info(TAG, "ShareViewAllEventsFragment onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.agenda_select_event_fragment, container, false);
        mListView = (DeleteMultipleListView) v.findViewById(R.id.listholder);
        mListHwScrollbarView = (HwScrollbarView) v.findViewById(R.id.scrollbar);
        mListView.setChoiceMode(LISTVIEW_CHOICE_MODE_MUTIPLE_MODAL_SCROLL);
        addFooterView(inflater);
        // onAttach runs before onCreateView, so mActivity is normally set here; mUri is set in the
        // same step and must be in place before the getEvents call below.
        if (mActivity != null) {
            mAdapter = new SelectEventAdapter(mActivity);
            mListView.setAdapter(mAdapter);
        }
        if (CalendarApplication.isInPCScreen(mActivity)){
            Utils.setPaddingInLand(mListView, ScreenUtils.getLandScreenWidthPadding(mActivity));
        }
        HwScrollbarHelper.bindListView(mListView, mListHwScrollbarView);
        List<EventInfo> eventArrayList = null;
        // A null or empty result leaves the adapter without rows.
        eventArrayList = ImportHelper.getInstance().getEvents(mUri);
        if (eventArrayList != null && eventArrayList.size() > 0) {
            setEventInfoList(eventArrayList);
            mAdapter.setAgendaEvents(mSelectEventInfoList);
            // Stores the number of list rows loaded so far, day headers included.
            mSelectedPosition = mSelectEventInfoList.size();
        }
        return v;
    }

    private void addFooterView(LayoutInflater inflater) {
        // The footer is added only while ImportHelper reports the Uri as not fully parsed, and it
        // is added as a non-selectable item.
        if (!ImportHelper.getInstance().isParseFinished(mUri)) {
            mFooterView = inflater.inflate(R.layout.blank_footer_view, mListView, false);
            mFooterView.setBackgroundResource(R.color.transparent);
            Button button = mFooterView.findViewById(R.id.next_more_tv);
            button.setText(R.string.hivoice_look_more);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once parsing is done this tap is the last one needed, so the footer is
                    // removed before the final reload.
                    if (ImportHelper.getInstance().isParseFinished(mUri)) {
                        mListView.removeFooterView(mFooterView);
                    }
                    // The whole list is fetched and rebuilt on each tap rather than appended, so
                    // rows already shown are recomputed as well.
                    List<EventInfo> eventInfoList = ImportHelper.getInstance().getEvents(mUri);
                    if (eventInfoList != null && eventInfoList.size() > 0) {
                        setEventInfoList(eventInfoList);
                        // Uses the previous row count before it is updated. For example, 5
                        // rows loaded before gives selection 4.
                        mListView.setSelection(mSelectedPosition - 1);
                        mSelectedPosition = mSelectEventInfoList.size();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
            mListView.addFooterView(mFooterView, null, false);
        }
    }

    private void setEventInfoList(List<EventInfo> eventArrayList) {
        // Copying into mEventInfoList means the sort below does not reorder the caller's list.
        mEventInfoList.clear();
        mEventInfoList.addAll(eventArrayList);
        // assume the EventInfoList is out of order
        mEventInfoList.sort(new Comparator<EventInfo>() {
            @Override
            public int compare(EventInfo eventInfo1, EventInfo eventInfo2) {
                // Long.compare orders by start time ascending without the overflow that a
                // subtraction could hit.
                return Long.compare(eventInfo1.getEventDtstart(), eventInfo2.getEventDtstart());
            }
        });
        mSelectEventInfoList.clear();
        // The current time zone is applied to mTime before conversion so that every day boundary
        // is computed in it; mTimeZoomUpdater is passed as the callback.
        String timeZone = Utils.getTimeZone(mActivity, mTimeZoomUpdater);
        mTime.switchTimezone(timeZone);
        mSelectEventInfoList.addAll(infoListToSelectInfoList(mEventInfoList));
    }

    /**
     * Builds rows from events sorted by start. Each event row is first given type 1 if it opens
     * its day and -1 otherwise, and correctionCorner then sets the day's last event to 0 when it
     * is alone or to 2 when the day has several. For example, events on days A, A and B give
     * header A, the first A event (1), the second A event (-1, then 2), header B, and the B event
     * (1, then 0): five rows.
     */
    private ArrayList<SelectEventInfo> infoListToSelectInfoList(ArrayList<EventInfo> eventInfoList) {
        ArrayList<SelectEventInfo> selectEventInfoList = new ArrayList<>();
        int size = eventInfoList.size();
        int hitCount = 0;
        int julianDay;
        // Starting at 0 makes the first event normally open a new day; that first correctionCorner
        // call sees an empty list and returns.
        int lastJulianDay = 0;
        boolean isLastEvent = true;
        for (int index = 0; index < size; index++) {
            EventInfo eventInfo = eventInfoList.get(index);
            long begin = eventInfo.getEventDtstart();
            mTime.set(begin);
            julianDay = CustTime.getJulianDay(mTime.toMillis(false), mTime.getGmtoff());
            // A change of day closes out the previous day's last row and resets the per-day
            // counters before the same event is handled again.
            if (julianDay != lastJulianDay) {
                lastJulianDay = julianDay;
                correctionCorner(selectEventInfoList, hitCount);
                hitCount = 0;
                isLastEvent = true;
                // revisit this event now that a new day section starts
                index--;
                continue;
            }
            if (isLastEvent) {
                // Day header row: first argument 1, no title, with the day's Julian day in both
                // day fields, since lastJulianDay was just set to it.
                selectEventInfoList.add(new SelectEventInfo(1,
                        0L, 0L, null, null, null,
                        julianDay, 0,
                        0L, 0L,
                        lastJulianDay, mDisplayColor, 0,
                        false, false,
                        null, 0, null));
            }
            long end = eventInfo.getEventDtend();
            end = getEnd(end, begin, eventInfo.getDuration());
            // mTime is moved to the end time because getSelectEventInfo reads it to compute the
            // end day.
            mTime.set(end);
            SelectEventInfo selectInfo =
                    getSelectEventInfo(eventInfo, julianDay, end, lastJulianDay, isLastEvent);
            selectEventInfoList.add(selectInfo);
            hitCount++;
            if (isLastEvent) {
                selectInfo.setType(1);
            } else {
                selectInfo.setType(-1);
            }
            // The last event has no following day to close its section, so the section is finished
            // here.
            if (index == size - 1) {
                correctionCorner(selectEventInfoList, hitCount);
                hitCount = 0;
            }
            isLastEvent = false;
        }
        return selectEventInfoList;
    }

    private void correctionCorner(ArrayList<SelectEventInfo> selectInfoList, int hitCount) {
        // Only the newest row is changed, and that row is the day's last event whenever hitCount
        // is at least 1; a hitCount of 0 changes nothing.
        if (selectInfoList == null || selectInfoList.isEmpty()) {
            return;
        }
        if (hitCount == EVENT_INFO_COUNT_ONE) {
            selectInfoList.get(selectInfoList.size() - EVENT_INFO_COUNT_ONE).setType(0);
        }
        if (hitCount >= EVENT_INFO_COUNT_TWO) {
            selectInfoList.get(selectInfoList.size() - EVENT_INFO_COUNT_ONE).setType(2);
        }
    }

    private long getEnd(long eventEnd, long begin, String duration) {
        long end = eventEnd;
        // An end of 0 is replaced by begin plus the parsed duration, or by begin itself when the
        // duration is empty or cannot be parsed. For example, begin 1,000,000 with duration PT1H
        // gives 4,600,000.
        if (eventEnd == 0L) {
            if (!TextUtils.isEmpty(duration)) {
                Duration d = new Duration();
                try {
                    d.parse(duration);
                    end = begin + d.getMillis();
                } catch (DateException e) {
                    Log.error(TAG, "some dateException error may happened");
                    end = begin;
                }
            } else {
                end = begin;
            }
        }
        return end;
    }

    private SelectEventInfo getSelectEventInfo(EventInfo eventInfo, int julianDay, long end,
            int lastJulianDay, boolean isLastEvent) {
        long begin;
        begin = eventInfo.getEventDtstart();
        // mTime holds the end time here, set by the caller, so endYMD is the Julian day on which
        // the event ends.
        int endYMD = CustTime.getJulianDay(mTime.toMillis(false), mTime.getGmtoff());
        boolean allDay = eventInfo.isAlldayEvent();
        String description = eventInfo.getDescription();
        String eventImageType = eventInfo.getEventImageType();
        String title = eventInfo.getTitle();
        String rrule = eventInfo.getRrule();
        String location = eventInfo.getEventLocation();
        int calendarType = eventInfo.getEventCalendarType();
        // Event rows take 0 as the first argument, and the caller then sets their type with
        // setType; every row uses the same mDisplayColor.
        return new SelectEventInfo(
                0,
                0L, 0L,
                title, location, description,
                julianDay, endYMD,
                begin, end,
                lastJulianDay, mDisplayColor,
                0, allDay,
                isLastEvent, rrule, calendarType,
                eventImageType);
    }

    private final Runnable mTimeZoomUpdater = new Runnable() {
        @Override
        public void run() {
            // Re-reads the zone, passing itself as the callback again, and switches mTime; rows
            // already built are not recomputed.
            mTimeZone = Utils.getTimeZone(mActivity, this);
            mTime.switchTimezone(mTimeZone);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Log.info(TAG, "ShareViewAllEventsFragment onResume");
        mAdapter.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.info(TAG, "ShareViewAllEventsFragment onDetach to activity");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.info(TAG, "ShareViewAllEventsFragment onAttach to activity");
        mActivity = activity;
        initData();
    }

    private void initData() {
        if (mActivity != null) {
            Resources resources = mActivity.getResources();
            if (resources != null) {
                // The default chip color comes from resources and is overridden by the intent's
                // displayColor extra when that extra is present.
                mDisplayColor = mActivity.getResources().getColor(R.color.select_phone_default_chipColor, null);
            }
            Intent intent = mActivity.getIntent();
            if (intent != null) {
                mDisplayColor = intent.getIntExtra("displayColor", mDisplayColor);
                mUri = intent.getData();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.info(TAG, "onPause begin");
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment;
        // The tag is the string 0, taken from DELETE_EVENTS_WARNING_PROMPT; a fragment under that
        // tag is removed when this fragment pauses.
        String tag = Integer.toString(DELETE_EVENTS_WARNING_PROMPT);
        fragment = getFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            ft.remove(fragment);
            if (HwUtils.isFastExecute() && ActivityManager.isUserAMonkey()) {
                Log.warning(TAG, "It's fast execute on monkey testing in onPause");
            }
            Log.info(TAG, "in onPause ShareViewAllEventsFragment");
            ft.commit();
        }
        Log.info(TAG, "onPause end");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In PC screen mode the landscape side padding is applied again for the new configuration,
        // as in onCreateView.
        if(CalendarApplication.isInPCScreen(mActivity)) {
            Utils.setPaddingInLand(mListView, ScreenUtils.getLandScreenWidthPadding(mActivity));
        }
    }
}
