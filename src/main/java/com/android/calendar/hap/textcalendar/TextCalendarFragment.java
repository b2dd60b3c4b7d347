/*
 * Shows the user's calendar events in a list, lets the user select up to 20 of them, and hands the
 * selection back to the calling activity as its result when the action bar's end icon is tapped.
 * onAttach stores the activity and builds the action bar title views and icons. onCreateView
 * creates the adapter and starts the loader, and onLoadFinished fills the list and scrolls to
 * today's day head or the nearest one. onItemClick keeps mSelectedEventIdSet and mSelectCount in
 * step. doClick returns event content URIs, or, when the launching intent asks for files, writes
 * one .vcs file per event into the cache directory and returns FileProvider URIs for them.
 */
package com.android.calendar.hap.textcalendar;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.agenda.SelectEventAdapter;
import com.android.calendar.agenda.SelectEventInfo;
import com.android.calendar.agenda.SelectEventsLoader;
import com.android.calendar.hap.vcalendar.CalendarBuilder;
import com.android.calendar.hap.vcalendar.CalendarFactory;
import com.android.calendar.hap.vcalendar.CalendarInfo;
import com.android.calendar.hap.vcalendar.EventInfo;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HwUtils;
import com.huawei.android.app.ActionBarEx;
import com.huawei.android.content.IntentExEx;
import com.huawei.calendar.utils.IntentUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TextCalendarFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<SelectEventInfo>>,
        AdapterView.OnItemClickListener {
    /**
     * Package that addUriList grants read access to for each exported .vcs URI.
     */
    public static final String MMS_PACKAGE = "com.android.mms";
    /**
     * doClick reads the request_vcs_file extra only when the launching intent carries this exact
     * action; any other caller gets event URIs.
     */
    private static final String REQUEST_VCALENDAR_ACTION = "com.huawei.action.MESSAGE_EVENTS";
    private static final String TAG = "TextCalendarFragment";
    private static final int LOAD_ID = 0;
    private static final String KEY_REQUEST_VCS_FILE = "request_vcs_file";
    /**
     * Selection cap: onItemClick refuses new selections once mSelectCount reaches it, and
     * setTitleView shows it as the denominator, as in "3/20".
     */
    private static final int MAX_SHARE_EVENT_COUNT = 20;

    private ActionBar mActionBar;
    private Activity mActivity;
    private View.OnClickListener mStartIconClickListener;
    private View.OnClickListener mEndIconClickListener;
    private SelectEventAdapter mAdapter;
    private ListView mAxisListView;
    /**
     * IDs of selected events, changed by onItemClick and read by doClick and initFileUriList; as a
     * set, a repeated ID is held only once.
     */
    private HashSet<Long> mSelectedEventIdSet;

    private TextView mTitleView = null;
    private TextView mNumView = null;
    private View mEmptyView = null;
    /**
     * Count shown in the title; it is changed only through setSelectCount so that the title and
     * end icon follow it.
     */
    private int mSelectCount = 0;
    /**
     * Scratch map from the list position of a day head to the absolute distance in milliseconds
     * between now and that item's begin time; it is rebuilt on each getEventIndexForToday call.
     */
    private HashMap<Integer, Long> mIndexMapForOther = new HashMap<Integer, Long>();
    private boolean mIsHasToday = false;
    /**
     * Position of today's day head, valid only when mIsHasToday is true after the last scan.
     */
    private int mIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.debug(TAG, "DeleteMultipleFragment onCreate");
        // Created before onCreateView, so onItemClick and doClick always find a set.
        mSelectedEventIdSet = new HashSet<>();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.debug(TAG, "DeleteMultipleFragment onCreateView");
        View view = inflater.inflate(R.layout.select_event_layout, container, false);
        mAxisListView = (ListView) view.findViewById(R.id.listholder);
        // onAttach runs before onCreateView, so mActivity is normally set here; onResume later
        // calls mAdapter without a null check.
        if (mActivity != null) {
            mAdapter = new SelectEventAdapter(mActivity);
            mAxisListView.setAdapter(mAdapter);
            mAxisListView.setOnItemClickListener(this);
        }

        mEmptyView = view.findViewById(R.id.agenda_empty_layout);
        // This fragment is the callback, so onCreateLoader builds the loader and onLoadFinished
        // receives its list.
        getLoaderManager().initLoader(LOAD_ID, null, this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.debug(TAG, "DeleteMultipleFragment onAttach to activity");
        mActivity = activity;
        // initActionBar assigns mNumView and mTitleView, which setTitleView dereferences, so it
        // must run before any setSelectCount call such as the one in onResume.
        initActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdapter.onResume();
        // Reapplies the count so the title text and end icon match the current selection; this
        // hides the end icon that initActionBar showed when nothing is selected.
        setSelectCount(mSelectCount);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setSelectCount(mSelectCount);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        getLoaderManager().destroyLoader(LOAD_ID);

        Log.debug(TAG, "DeleteMultipleFragment onDetach to activity");
    }

    @Override
    public Loader<ArrayList<SelectEventInfo>> onCreateLoader(int id, Bundle arg1) {
        Loader<ArrayList<SelectEventInfo>> loader = null;
        // Only LOAD_ID is handled; any other id returns a null loader.
        if (LOAD_ID == id) {
            SelectEventsLoader eventsLoader = new SelectEventsLoader(mActivity);
            eventsLoader.setLoadType(65537);
            loader = eventsLoader;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<SelectEventInfo>> loader, ArrayList<SelectEventInfo> data) {
        // An empty result shows the empty layout and hides the list; a non-empty one does the
        // reverse.
        if (loader == null && data == null || data.size() <= 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mAxisListView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mAxisListView.setVisibility(View.VISIBLE);
        }
        mAdapter.setAgendaEvents(data);
        if ( null != data && data.size() != 0) {
            // Scrolls so that today's day head, or the one closest in time, is at the top.
            mAxisListView.setSelection(getEventIndexForToday(data));
        }
    }

    /**
     * Scans the items in order and returns the position of the first day head whose day equals
     * today. Otherwise it returns the day head whose begin time is nearest now. Example: day heads
     * at 0 (begin 3 days ago) and 5 (begin 1 day ahead), neither today, give distances of about 3
     * and 1 days, so the result is 5.
     */
    private int getEventIndexForToday(ArrayList<SelectEventInfo> data) {
        if (null == data) {
            return 0;
        }
        CustTime timeNow = new CustTime();
        timeNow.setToNow();
        // Julian day of the current moment using the local GMT offset, so it matches the local
        // date that compareDay is checked against.
        final int todayJulianDay = CustTime.getJulianDay(System.currentTimeMillis(),
                timeNow.getGmtoff());
        int size = data.size();
        mIsHasToday = false;
        // Cleared on each call so entries from an earlier load cannot win the nearest-day search.
        mIndexMapForOther.clear();
        for (int i = 0; i < size; ++i) {
            if (data.get(i).isSetDayHead()) {
                if (data.get(i).compareDay(todayJulianDay)) {
                    mIsHasToday = true;
                    mIndex = i;
                    // Stops at the first matching day head; later items are not examined.
                    break;
                } else {
                    mIsHasToday = false;
                    mIndexMapForOther.put(i, Math.abs(System.currentTimeMillis() - data.get(i).getBegin()));
                }
            }
        }
        if (mIsHasToday) {
            return mIndex;
        } else {
            // fall back to the day head closest to the current time
            ArrayList<Integer> keyList = fromValueGetKey(mIndexMapForOther, getMinValue(mIndexMapForOther));
            // When several day heads share the smallest distance, the first key in HashMap
            // iteration order is taken; 0 is returned when no key is found.
            if (null != keyList && keyList.size() > 0) {
                return keyList.get(0);
            }
            return 0;
        }
    }

    /**
     * Copies the values into an array, sorts it ascending in Long natural order and returns the
     * first element, which is the smallest distance; a null map yields 0.
     */
    public static Object getMinValue(HashMap<Integer, Long> map) {
        if (null == map) {
            return 0;
        }
        Collection<Long> value = map.values();
        Object[] obj = value.toArray();
        Arrays.sort(obj);
        return obj[0];
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<Integer> fromValueGetKey(HashMap<Integer, Long> map, Object value) {
        Set<Map.Entry<Integer, Long>> entrySet = map.entrySet();
        ArrayList<Integer> newkey = new ArrayList<Integer>();
        for (Object obj : entrySet) {
            if (obj instanceof Map.Entry<?, ?>) {
                Map.Entry<Integer, Long> entry = (Map.Entry<Integer, Long>) obj;
                if (entry.getValue().equals(value)) {
                    newkey.add(entry.getKey());
                }
            }
        }
        return newkey;
    }

    /**
     * Single update point that keeps the counter, title text and end icon consistent.
     */
    private void setSelectCount(int count) {
        mSelectCount = count;
        setTitleView();
        setSaveButtonState(count);
    }

    private void setSaveButtonState(int count) {
        if (mActivity != null && mActionBar != null && mEndIconClickListener != null) {
            // The confirm (end) icon is shown only while at least one event is selected.
            setActionBarEndIcon(mActionBar, count == 0 ? false : true, null, mEndIconClickListener);
        }
    }

    /**
     * For zero it hides the number view and shows the zero-selected text; otherwise it shows, for
     * example, "3/20" with locale-formatted digits.
     */
    private void setTitleView() {
        if (mSelectCount == 0) {
            mNumView.setVisibility(View.GONE);
            mTitleView.setText(R.string.count_zero_selected);
        } else {
            if (mNumView.getVisibility() == View.GONE) {
                mNumView.setVisibility(View.VISIBLE);
            }
            String number = Utils.formatNumberWithLocale(mSelectCount) + "/"
                    + Utils.formatNumberWithLocale(MAX_SHARE_EVENT_COUNT);
            mNumView.setText(number);
            mTitleView.setText(R.string.count_selected);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getLoaderManager().destroyLoader(LOAD_ID);
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SelectEventInfo info = mAdapter.getItem(position);
        // Deselecting is always allowed, but selecting is allowed only below the cap; with 20
        // already selected, tapping an unselected item does nothing.
        if (info.getSelected() || mSelectCount < MAX_SHARE_EVENT_COUNT) {
            info.setSelected(!info.getSelected());
            if (info.getSelected()) {
                // The ID set and the counter change together on each toggle.
                mSelectedEventIdSet.add(info.getId());
                setSelectCount(mSelectCount + 1);
            } else {
                mSelectedEventIdSet.remove(info.getId());
                setSelectCount(mSelectCount - 1);
            }
            // Redraws the rows so the toggled item shows its new selected state.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<SelectEventInfo>> loader) {
    }

    private void initActionBar() {
        mActionBar = mActivity.getActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
        // Inflated with the application context and no parent, then set as the action bar's custom
        // title.
        View titleView = LayoutInflater.from(mActivity.getApplicationContext()).inflate(
                R.layout.action_bar_custom_select_title, null, false);
        ActionBarEx.setCustomTitle(mActionBar, titleView);
        mStartIconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start icon finishes the activity without setting a result.
                HwUtils.safeFinishActivity(mActivity, TAG);
            }
        };
        mEndIconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClick();
            }
        };
        setActionBarStartIcon(mActionBar, true, null, mStartIconClickListener);
        // Shown at first; the setSelectCount call in onResume hides it while the count is 0.
        setActionBarEndIcon(mActionBar, true, null, mEndIconClickListener);
        // These two views are the only ones setTitleView writes to.
        mNumView = (TextView) titleView.findViewById(R.id.count);
        mTitleView = (TextView) titleView.findViewById(R.id.folder_name);
    }

    private void setActionBarStartIcon(ActionBar actionBar, boolean isShow, Drawable startIcon,
                                       View.OnClickListener clickListener) {
        ActionBarEx.setStartIcon(actionBar, isShow, startIcon, clickListener);
    }

    private void setActionBarEndIcon(ActionBar actionBar, boolean isShow, Drawable endIcon,
                                     View.OnClickListener clickListener) {
        ActionBarEx.setEndIcon(actionBar, isShow, endIcon, clickListener);
    }

    private void doClick() {
        // Does nothing when no event is selected or there is no activity.
        if (mSelectedEventIdSet != null && mSelectedEventIdSet.size() > 0 && mActivity != null) {
            boolean requestVcsFile = false;
            Activity sourceActivity = getActivity();
            if (sourceActivity != null) {
                Intent sourceIntent = getActivity().getIntent();
                String sourceAction = (sourceIntent == null) ? null : sourceIntent.getAction();
                if (sourceAction != null && REQUEST_VCALENDAR_ACTION.equals(sourceAction)) {
                    requestVcsFile = IntentUtils.getBooleanExtra(sourceIntent,
                            KEY_REQUEST_VCS_FILE, false);
                }
            }

            Intent mIntent = new Intent();
            // URI path: each ID is appended to the Events content URI, so ID 42 gives a URI ending
            // in "/42".
            if (!requestVcsFile) {
                ArrayList<Uri> shareList = new ArrayList<Uri>();
                for (Long id : mSelectedEventIdSet) {
                    Uri eventUri = Uri.withAppendedPath(CalendarContract.Events.CONTENT_URI,
                            Uri.encode(String.valueOf(id)));
                    if (eventUri != null) {
                        shareList.add(eventUri);
                    }
                }
                // The caller reads the URIs from the "hw_eventsurl_list" extra.
                mIntent.putExtra("hw_eventsurl_list", shareList);
            } else {
                exportVcalFile(mIntent);
            }
            IntentExEx.addHwFlags(mIntent, 16);
            // The result is set before finishing so the caller receives the intent.
            mActivity.setResult(Activity.RESULT_OK, mIntent);
            HwUtils.safeFinishActivity(mActivity, TAG);
        }
    }

    /**
     * Writes the .vcs files into the app cache directory and puts their URIs under EXTRA_STREAM;
     * the list holds only the files that were fully written.
     */
    private void exportVcalFile(Intent intent) {
        Context context = getContext();
        // One EventInfo is reused for every event and refilled by set() from each cursor.
        EventInfo eventInfo = new EventInfo();
        File cacheDirPath = context.getCacheDir();
        ArrayList<Uri> vcsFileList = new ArrayList<Uri>();
        initFileUriList(context, eventInfo, cacheDirPath, vcsFileList);
        intent.putExtra(Intent.EXTRA_STREAM, vcsFileList);
    }

    private void initFileUriList(Context context, EventInfo eventInfo, File cacheDirPath, ArrayList<Uri> vcsFileList) {
        for (Long id : mSelectedEventIdSet) {
            Cursor cursor = queryEvent(id, getContext());
            // An event whose query fails or returns no row is skipped with a warning, so there can
            // be fewer files than selected IDs.
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                Log.warning(TAG, "cursor error, Event data could not be"
                        + " added to msg");
                continue;
            }

            eventInfo.set(cursor, getContext());
            // Each file's calendar header uses the event's own time zone with the version string
            // "1.0".
            CalendarInfo calendarInfo = new CalendarInfo(eventInfo.getTz(), "1.0");
            CalendarBuilder builder = CalendarFactory.getCalendarBuilder(calendarInfo);
            // The cursor is closed once its data is in eventInfo, before any file I/O.
            cursor.close();
            OutputStream fout = null;
            boolean isWritten = false;
            String baseName = HwUtils.getGeneralBrandString(context, R.string.vcard_unknown_filename, R.string.hw_calendar);
            // The ID in the name keeps each event's file distinct, for example
            // "<cache>/<name>_42.vcs" for ID 42.
            String fileName = cacheDirPath + "/" + baseName + "_" + id + ".vcs";
            try {
                com.android.calendar.hap.vcalendar.Utils.deleteTempIcsFile(fileName);
                fout = new BufferedOutputStream(new FileOutputStream(fileName));
                builder.setOutputStream(fout);
                // The header, event and footer are written in this order into one buffered stream.
                builder.writeHeader(calendarInfo.getTimezone());
                builder.writeEvent(eventInfo);
                builder.writeFooter();
                // Set only after all three writes return without an exception.
                isWritten = true;
                File file = new File(fileName);
                // Owner-only read and write; failures are only logged and do not stop the file
                // from being shared.
                if (!file.setReadable(true, true)) {
                    Log.error(TAG, "set the file readalbe failed!");
                }
                if (!file.setWritable(true, true)) {
                    Log.error(TAG, "set the file writable failed!");
                }
            } catch (FileNotFoundException e) {
                Log.error(TAG, "exportVcalFile:cannot find file");
            } catch (IOException e) {
                Log.error(TAG, "exportVcalFile:write file error");
            } finally {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {
                        // A failed close drops the file from the result even though the writes
                        // succeeded.
                        isWritten = false;
                        Log.error(TAG, "close file stream error");
                    }
                }
                // Runs after the stream is closed, only when writing succeeded.
                if (isWritten) {
                    addUriList(context, fileName, vcsFileList);
                }
            }
        }
    }

    private void addUriList(Context context, String fileName, ArrayList<Uri> vcsFileList) {
        // FileProvider maps the cache file to a content URI under this authority, which must match
        // a provider configured for the app.
        Uri uri = FileProvider.getUriForFile(context, "com.android.calendar.files", new File(fileName));
        // Lets the package in MMS_PACKAGE read the URI without access to the file path.
        context.grantUriPermission(MMS_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        vcsFileList.add(uri);
    }

    /**
     * Returns a cursor with all columns for the event row whose _ID equals id, or null when
     * context is null or the query throws SQLException; the caller must close it.
     */
    private Cursor queryEvent(long id, Context context) {
        try {
            if (context != null) {
                return context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                        null, CalendarContract.Events._ID + " = ?", new String[]{String.valueOf(id)}, null);
            }
            return null;
        } catch (SQLException e) {
            Log.error(TAG, "queryEvent Call:_query error!");
        }
        return null;
    }
}
