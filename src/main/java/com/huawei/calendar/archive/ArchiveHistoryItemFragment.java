/*
 * Loads the events of one archived quarter on a background thread and groups them by start day,
 * with a header entry before each day. It shows them in a ListView that has a loading view and an
 * empty-state header. The quarter arrives in the arguments bundle built by newInstance. initData
 * queries ArchivedManager with an optional keyword, converts the cursor through getAgendaList and
 * getAdapterData, and posts the result to the UI thread, where the list and the activity's delete
 * item are updated. Search keywords from the activity rerun the same query. The delete dialog
 * needs a ticked confirmation box; it then deletes the quarter in the background and finishes the
 * activity with RESULT_DELETE_COMPLETE.
 */
package com.huawei.calendar.archive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.agenda.ISearchAgenda;
import com.android.calendar.agenda.SelectEventAdapter;
import com.android.calendar.agenda.SelectEventInfo;
import com.android.calendar.event.EventViewUtils;
import com.huawei.calendarsubscription.utils.CalendarThreadPool;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HwUtils;
import com.android.calendarcommon2.DateException;
import com.android.calendarcommon2.Duration;
import com.huawei.calendar.R;
import com.huawei.calendar.customaccount.ColorUtils;
import com.huawei.calendar.utils.ActionbarSearchControl;
import com.huawei.calendar.utils.HwDialogUtils;
import com.huawei.calendar.utils.LogCollectHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * ArchiveHistoryItemFragment class.
 *
 */
public class ArchiveHistoryItemFragment extends Fragment implements ISearchAgenda, ActionbarSearchControl.SearchImpl {
    /**
     * Result code set on the activity after the archived quarter has been deleted.
     */
    public static final int RESULT_DELETE_COMPLETE = 2;

    private static final String TAG = "arc_ArchiveHistoryItemFragment";

    /**
     * Day group sizes that decide the corner style in correctionCorner.
     */
    private static final int EVENT_INFO_COUNT_ONE = 1;

    private static final int EVENT_INFO_COUNT_TWO = 2;

    /**
     * Date type values passed to SelectEventInfo; events from birthday calendars get
     * EVENT_TYPE_BIRTHDAY.
     */
    private static final int EVENT_TYPE_NORMAL = 0;

    private static final int EVENT_TYPE_BIRTHDAY = 2;

    private ArchiveQuarter mQuarter;

    private SelectEventAdapter mAdapter;

    private View mEmptyView;

    private ListView mListView;

    private View mLoading;

    private Activity mActivity;

    /**
     * True while mEmptyView is attached as a list header, so it is never added twice.
     */
    private boolean mIsShowEmpty = false;

    /**
     * Scratch time, reused for every row, that converts event times to Julian days in the current
     * time zone.
     */
    private CustTime mTime = null;

    /**
     * Makes the detail report fire once, on the first load without a keyword.
     */
    private boolean mIsFirstLoad = true;

    /**
     * Create ArchiveHistoryItemFragment instance.
     *
     * @param quarter
     *            quarter data.
     * @return instance.
     */
    public static ArchiveHistoryItemFragment newInstance(ArchiveQuarter quarter) {
        ArchiveHistoryItemFragment fragment = new ArchiveHistoryItemFragment();
        Bundle bundle = new Bundle();
        // The quarter travels as a Parcelable argument, so a recreated fragment can read it again
        // in onCreate.
        bundle.putParcelable(ArchiveHistoryItemActivity.KEY_INTENT_MODEL, quarter);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTime = new CustTime();
        Bundle data = getArguments();
        if (data != null) {
            // A missing or foreign argument leaves mQuarter null, and initData then shows an empty
            // list.
            Parcelable parcelable = data.getParcelable(ArchiveHistoryItemActivity.KEY_INTENT_MODEL);
            if (parcelable instanceof ArchiveQuarter) {
                mQuarter = (ArchiveQuarter) parcelable;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_archive_history, container, false);
        mLoading = view.findViewById(R.id.account_loading_parent);
        mListView = (ListView) view.findViewById(R.id.listHolder);
        HwScrollbarView hwScrollbarView = (HwScrollbarView) view.findViewById(R.id.scrollbar);
        HwScrollbarHelper.bindListView(mListView, hwScrollbarView);
        mAdapter = new SelectEventAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        // Starts with the loading view visible and runs an unfiltered query (null keyword).
        showLoading();
        initData(null);
        // Applies bottom padding equal to the action bar height while the search button is shown.
        showSearchButtonOnActionbar(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdapter.onResume();
    }

    private void showEmpty() {
        if (mIsShowEmpty) {
            return;
        }
        // Inflated once and reused; it is shown as a list header rather than a separate view.
        if (mEmptyView == null) {
            mEmptyView = mActivity.getLayoutInflater().inflate(R.layout.header_empty, mListView, false);
            TextView textView = (TextView) mEmptyView.findViewById(R.id.agenda_empty_textview);
            ImageView imageView = (ImageView) mEmptyView.findViewById(R.id.agenda_empty_icon);
            EventViewUtils.adaptEmptyForEink(mActivity, textView, imageView);
        }
        mListView.addHeaderView(mEmptyView);
        mIsShowEmpty = true;
    }

    private void hideEmpty() {
        if (mIsShowEmpty && mEmptyView != null) {
            mListView.removeHeaderView(mEmptyView);
            mIsShowEmpty = false;
        }
    }

    private void checkEmpty() {
        if (mAdapter.getCount() > 0) {
            hideEmpty();
        } else {
            showEmpty();
        }
        // Delete is offered only when the adapter has entries; any event also brings a day header,
        // so the count is above zero.
        setDeleteMenuVisible(mAdapter.getCount() > 0);
    }

    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        mLoading.setVisibility(View.GONE);
    }

    private void initData(final String keyWord) {
        // With no quarter nothing is queried: loading ends and the empty state shows at once.
        if (mQuarter == null) {
            Log.error(TAG, "initData, quarter is null.");
            hideLoading();
            checkEmpty();
            return;
        }
        // The query and the cursor parsing run off the UI thread; only adapter and view updates
        // are posted back.
        CalendarThreadPool.getInstance().execute(() -> {
            Optional<Cursor> optional = ArchivedManager.getInstance().getArchivedEvents(mQuarter, keyWord);
            final ArrayList<SelectEventInfo> infos;
            // An absent cursor gives an empty list rather than an error.
            if (optional.isPresent()) {
                infos = getAgendaList(optional.get());
            } else {
                infos = new ArrayList<>();
            }
            // Searches, which pass a non-null keyword, are not reported.
            if (mIsFirstLoad && keyWord == null) {
                mIsFirstLoad = false;
                CalendarReporter.reportArchiveDetail(mQuarter.mStart, infos.size());
            }
            mActivity.runOnUiThread(() -> {
                mAdapter.setAgendaEvents(infos);
                mAdapter.notifyDataSetChanged();
                hideLoading();
                checkEmpty();
            });
        });
    }

    private ArrayList<SelectEventInfo> getAgendaList(Cursor cursor) {
        ArrayList<SelectEventInfo> infoArrayList = new ArrayList<SelectEventInfo>();
        if (cursor == null) {
            return infoArrayList;
        }
        // mTimeZoomUpdater is the callback Utils.getTimeZone takes; when it runs, it reads the
        // zone again and switches mTime.
        String currentTimeZone = Utils.getTimeZone(mActivity, mTimeZoomUpdater);
        mTime.switchTimezone(currentTimeZone);
        try {
            Log.info(TAG, "getAgendaList begin");
            infoArrayList = getAdapterData(cursor);
            Log.info(TAG, "getAgendaList end, size = " + infoArrayList.size());
        } catch (IllegalStateException e) {
            Log.error(TAG, "cursor parsing exception. The possible cause is that the data is changed.");
        } finally {
            // The cursor is closed on every path, including a parse failure.
            cursor.close();
        }
        return infoArrayList;
    }

    private final Runnable mTimeZoomUpdater = new Runnable() {
        @Override
        public void run() {
            String tz = Utils.getTimeZone(mActivity, this);
            mTime.switchTimezone(tz);
        }
    };

    private ArrayList<SelectEventInfo> getAdapterData(Cursor cursor) {
        // SparseArray keeps its keys sorted, so days come out in ascending Julian day order
        // whatever the cursor's order.
        SparseArray<ArrayList<SelectEventInfo>> map = new SparseArray<>();
        while (cursor.moveToNext()) {
            long start = cursor.getLong(cursor.getColumnIndex("dtstart"));
            mTime.set(start);
            // Julian day of the start in mTime's zone; it is the grouping key.
            int julianDay = CustTime.getJulianDay(mTime.toMillis(false), mTime.getGmtoff());
            long end = cursor.getLong(cursor.getColumnIndex("dtend"));
            // mTime now holds the stored dtend, and getSelectEventInfo reads its Julian day as the
            // date field. This happens before getEnd fills in a missing end.
            mTime.set(end);
            // A zero dtend is replaced by start plus the row's duration string.
            end = getEnd(end, start, cursor.getString(cursor.getColumnIndex("duration")));
            boolean isRepeated = false;
            // Entries are built as single-day and non-repeating: the end day equals the start day.
            int endDay = julianDay;
            SelectEventInfo selectEventInfo = getSelectEventInfo(cursor, julianDay, end, endDay, isRepeated);
            ArrayList<SelectEventInfo> arrayList = map.get(julianDay);
            if (arrayList == null) {
                arrayList = new ArrayList<SelectEventInfo>();
                // The first event of a day is marked CORNER_UP and later ones NO_CORNER;
                // correctionCorner then adjusts the last one.
                selectEventInfo.setType(ArchiveQuarter.CORNER_UP);
                map.put(julianDay, arrayList);
            } else {
                selectEventInfo.setType(ArchiveQuarter.NO_CORNER);
            }
            arrayList.add(selectEventInfo);
        }
        ArrayList<SelectEventInfo> agendaEventList = new ArrayList<SelectEventInfo>();
        int dataCount = map.size();
        for (int i = 0; i < dataCount; i++) {
            // For each day the output is the header entry carrying the Julian day, then that day's
            // events with corrected corners.
            int date = map.keyAt(i);
            // Day header entry
            agendaEventList.add(new SelectEventInfo(1, 0, 0, null, null,
                    null, date, 0, 0, 0, date, 0, EVENT_TYPE_NORMAL, false, false, null, 0, null));
            ArrayList<SelectEventInfo> dayEventList = map.valueAt(i);
            correctionCorner(dayEventList);
            agendaEventList.addAll(dayEventList);
        }
        return agendaEventList;
    }

    private void correctionCorner(List<SelectEventInfo> dayEventList) {
        if (dayEventList != null && !dayEventList.isEmpty()) {
            int size = dayEventList.size();
            // A lone event becomes CORNER. With two or more, the last becomes CORNER_DOWN and the
            // first keeps CORNER_UP, so three events give CORNER_UP, NO_CORNER, CORNER_DOWN.
            if (size == EVENT_INFO_COUNT_ONE) {
                dayEventList.get(size - EVENT_INFO_COUNT_ONE).setType(ArchiveQuarter.CORNER);
            }
            if (size >= EVENT_INFO_COUNT_TWO) {
                dayEventList.get(size - EVENT_INFO_COUNT_ONE).setType(ArchiveQuarter.CORNER_DOWN);
            }
        }
    }

    /**
     * A zero end is derived from an iCalendar-style duration. For example, start 1,000,000 with
     * "PT1H" gives 1,000,000 + 3,600,000 = 4,600,000. An empty or unparsable duration makes the
     * end equal to the start.
     */
    private long getEnd(long end, long start, String duration) {
        long endTime = end;
        if (end == 0) {
            if ((!TextUtils.isEmpty(duration))) {
                try {
                    Duration dateDuration = new Duration();
                    dateDuration.parse(duration);
                    endTime = start + dateDuration.getMillis();
                } catch (DateException e) {
                    Log.error(TAG, "some dateException error may happened");
                    endTime = start;
                }
            } else {
                endTime = start;
            }
        }
        return endTime;
    }

    /**
     * Builds one event entry from the current cursor row. julianDay is the start day; the date
     * field comes from mTime, which the caller left holding dtend.
     */
    private SelectEventInfo getSelectEventInfo(Cursor cursor, int julianDay, long end, int endDate, boolean isRepeated) {
        long start = cursor.getLong(cursor.getColumnIndex("dtstart"));
        long calendarId = cursor.getLong(cursor.getColumnIndex("calendar_id"));
        int dateType = EVENT_TYPE_NORMAL;
        // Events from birthday calendars are typed EVENT_TYPE_BIRTHDAY, all others
        // EVENT_TYPE_NORMAL.
        if (Utils.isBirthdayCalendar(mActivity, calendarId)) {
            dateType = EVENT_TYPE_BIRTHDAY;
        }
        int date = CustTime.getJulianDay(mTime.toMillis(false), mTime.getGmtoff());
        // Every entry gets the default chip color for the current theme, not the event's own
        // color.
        int displayColor = getDisplayColor();
        boolean allDay = cursor.getInt(cursor.getColumnIndex("allDay")) == 1;
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String description = cursor.getString(cursor.getColumnIndex("description"));
        String eventImageType = cursor.getString(cursor.getColumnIndex("event_image_type"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String rrule = cursor.getString(cursor.getColumnIndex("rrule"));
        String location = cursor.getString(cursor.getColumnIndex("eventLocation"));
        int eventCalendarType = cursor.getInt(cursor.getColumnIndex("event_calendar_type"));
        return new SelectEventInfo(0, id, calendarId, title, location,
                description, julianDay, date, start, end, endDate, displayColor, dateType, allDay, isRepeated, rrule,
                eventCalendarType, eventImageType);
    }

    private int getDisplayColor() {
        int colorId;
        if (ColorUtils.isBlackThemes(mActivity)) {
            colorId = R.color.select_holiday_default_chipColor_night;
        } else {
            colorId = R.color.select_holiday_default_chipColor;
        }
        return mActivity.getColor(colorId);
    }

    private AlertDialog mDeleteDialog;

    private CheckBox mDeleteConfirmCheckBox;

    void showDeleteDialog() {
        // The dialog and its checkbox are built once and reused, so the checkbox keeps its state
        // between openings.
        if (mDeleteDialog == null) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.archive_history_delete_dialog, null);
            mDeleteConfirmCheckBox = (CheckBox) view.findViewById(R.id.checkBoxConfirm);
            mDeleteConfirmCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckedChanged(isChecked));
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                    .setPositiveButton(R.string.delete_label, (dialog, which) -> deleteAll())
                    .setNegativeButton(android.R.string.cancel, null);
            builder.setView(view);
            mDeleteDialog = builder.create();
        }
        HwDialogUtils.safeDialogShow(mActivity, mDeleteDialog);
        // Runs after show because onCheckedChanged acts only on a showing dialog, where the
        // positive button exists.
        onCheckedChanged(mDeleteConfirmCheckBox.isChecked());
    }

    private void onCheckedChanged(boolean isChecked) {
        if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
            Button button = mDeleteDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // The delete button stays disabled until the confirmation box is ticked.
            button.setEnabled(isChecked);
            button.setTextColor(mActivity.getResources().getColor(
                    isChecked ? R.color.multi_select_color : R.color.multi_select_disable_color));
        }
    }

    private void deleteAll() {
        Log.info(TAG, "deleteAll");
        // The deletion runs in the background; when it completes, the activity gets
        // RESULT_DELETE_COMPLETE and is closed.
        CalendarThreadPool.getInstance().execute(() -> {
            ArchivedManager.getInstance().deleteArchivedQuarters(mQuarter);
            mActivity.runOnUiThread(() -> {
                mActivity.setResult(RESULT_DELETE_COMPLETE);
                HwUtils.safeFinishActivity(mActivity, TAG);
            });
        });
        // Reporting and logging run at once, alongside the background delete. The record holds the
        // year, the quarter label and the adapter count at that moment, day headers included.
        if (mQuarter != null) {
            CalendarReporter.reportDeleteArchived(System.currentTimeMillis(), mQuarter.mStart, mQuarter.mEnd);
            String recordMessage = mQuarter.getYear() + "-" + mQuarter.getQuarterString(mActivity) + ":"
                    + mAdapter.getCount();
            LogCollectHelper.getInstance().printLogEvent(LogCollectHelper.ActionType.DELETE_ARCHIVE, recordMessage);
        } else {
            Log.info(TAG, "deleteAll, quarter is null");
        }
    }

    @Override
    public void reQueryData() {
        Log.info(TAG, "reQueryData");
    }

    @Override
    public void showSearchButtonOnActionbar(boolean visable) {
        int paddingBottom = 0;
        // Bottom padding is the action bar height while the search button shows, and 0 during
        // search.
        if (visable) {
            paddingBottom = Utils.getActionbarHeight(mActivity);
        }
        mListView.setPadding(0, 0, 0, paddingBottom);
    }

    @Override
    public void search(String keyWord) {
        Log.info(TAG, "search");
        // Each keyword reruns the full background query with that keyword.
        initData(keyWord);
    }

    private void setDeleteMenuVisible(boolean visible) {
        // Acts only when the host is ArchiveHistoryItemActivity; otherwise the request is dropped.
        if (mActivity instanceof ArchiveHistoryItemActivity) {
            ((ArchiveHistoryItemActivity) mActivity).setDeleteMenuVisible(visible);
        }
    }
}
