/*
 * Shows a list of dates for the user to pick one, and hands the picked date's details back to the
 * caller as the activity result. The list has up to three sections: holidays, important dates and
 * birthday recommendations. onCreate reads the current selection from the intent, builds the
 * RecyclerView and posts an init message. EventHandler turns that message into refreshData, which
 * runs getDates on FaCardExecutor and applies the result on the UI thread. A ContentObserver on
 * the events table re-posts the init message with a debounce. A successful add-event result posts
 * a change message carrying the new event id, so that row gets selected once the list reloads.
 * Back, home and a finishing item click all end in backActivity, which packs the current fields
 * into the result intent.
 */
package com.huawei.calendar.fa;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.CalendarApplication;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.event.EditEventActivity;
import com.huawei.calendar.CalendarActivity;
import com.huawei.calendar.R;
import com.huawei.calendar.fa.concurrent.FaCardExecutor;
import com.huawei.calendar.onelink.ExtendCalendarEvent;
import com.huawei.calendar.utils.IntentUtils;

import huawei.android.widget.HwToolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * important Date select page.
 */
public class SelectDateActivity extends CalendarActivity {
    /**
     * Preference key for the one-time bubble tip. initBubbleTips reads it with a default of true
     * and writes false once the tip has been shown.
     */
    private static final String IS_FIRST_ENTER_SELECTDATEACTIVITY = "is_first_enter_SelectDateActivity";

    private static final String TAG = "SelectDateActivity";

    private RecyclerView mSelectRecyclerView;

    private DateAdapter mDateAdapter;

    private LinearLayout mNoImportantDate;

    private Intent mIntent;

    private LinearLayout mListView;

    private String mDateName;

    private String mLeftDays;

    private String mBeforeAfter;

    private String mDayStringLeft;

    private String mSpecificDay;

    /**
     * Position of the selected row in mDates. When the intent carries no id it is
     * Integer.MAX_VALUE, which matches no row.
     */
    private int mSelectedId;

    /**
     * initViews overwrites this with the intent value, whose default there is 0, not -1.
     */
    private long mEventId = -1L;

    private long mEventTime = 0;

    private boolean mIsHoliday = false;

    private int mImportantType = IMPORTANT_DEFAULT_TYPE;

    private int mCalendarType = 0;

    private boolean mIsBirthday = false;

    private boolean mIsDefaultFestivals = false;

    private String mRepeatRule;

    private int mRepeatType = 0;

    /**
     * List the adapter currently shows. onDateItemClicked uses adapter positions as indexes into
     * it, so it must stay the same list the adapter holds.
     */
    private List<DateInfo> mDates = new ArrayList();

    private List<DateInfo> mImportantDates = new ArrayList();

    private List<DateInfo> mRecommendationDates = new ArrayList();

    private List<DateInfo> mHolidayDates = new ArrayList();

    private HwToolbar mHwToolbar;

    private ContentObserver mEventDataObserver;

    /**
     * Change messages carry a Long event id in obj that gets selected after the reload; init
     * messages reload without selecting anything.
     */
    private static final int EVENT_MESSAGE_TABLE_CHANGE = 1;

    private static final int EVENT_MESSAGE_TABLE_INIT = 2;

    /**
     * Created while the activity is being constructed, so it runs on that thread's looper. All
     * list and field updates are funnelled through it.
     */
    private EventHandler mUiHandler = new EventHandler(this);

    private static final long DELAY_TIME = 300;

    private static final String EVENT_IMPORTANT_FLAG = "importantFlag";

    private static final int IMPORTANT_DEFAULT_TYPE = 2;

    private static final int REQUEST_ADD_EVENT = 2;

    /**
     * Set to true only when selectDateItemOnResult auto-selects a newly added event. Its value is
     * returned as is_selected.
     */
    private boolean mIsSelected = false;

    private View mEditDateBg;

    private View mDecorView;

    private String mEventUuid;

    /**
     * Kept so that onDestroy can dismiss the tip.
     */
    private PopupWindow mBubblePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features are applied before super.onCreate and setContentView, because Android
        // requires feature requests before content is set.
        if (Utils.isJumboTextSize(getResources())) {
            Utils.setActivityFeatureForJumboText(this, getWindow());
        } else {
            Utils.setActivityFeature(this, getWindow());
        }

        Utils.setNavigationColor(this, getWindow(), true);
        super.onCreate(savedInstanceState);

        mIntent = getIntent();
        mSelectedId = IntentUtils.getIntExtra(getIntent(), "selected_date_id", Integer.MAX_VALUE);
        CardUtils.setImmersiveStyle(this, getWindow());

        changeOrientation();
        setContentView(R.layout.select_important_date);

        mDecorView = getWindow().getDecorView();
        mDecorView.setBackground(getDrawable(R.color.colorWindowsBg));
        initViews();
        // The load is queued rather than run here. The message is handled after onCreate returns,
        // so initToolbar and registerObservers have already finished by then.
        mUiHandler.sendEmptyMessage(EVENT_MESSAGE_TABLE_INIT);
        initToolbar();
        registerObservers();
    }

    /**
     * Change screen orientation.
     */
    private void changeOrientation() {
        // Tablets follow the sensor; other devices are locked to portrait.
        if (CalendarApplication.isPadDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Show the bubble tip once on first entry.
     */
    private void initBubbleTips() {
        // A missing preference counts as the first entry.
        if (!Utils.getSharedPreference(this, IS_FIRST_ENTER_SELECTDATEACTIVITY, true)) {
            return;
        }

        // mHwToolbar is assigned in initToolbar. Without it the popup has no anchor.
        if (mHwToolbar == null) {
            Log.error(TAG, "mExtendToolbarTitle is null");
            return;
        }
        View view = View.inflate(this, R.layout.bubble_info_layout, null);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        view.setOnClickListener((clickView) -> popupWindow.dismiss());
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(mHwToolbar, 0, 0, Gravity.END);// 8388613,为显示在右边
        mBubblePopup = popupWindow;
        // The flag is flipped once the tip is shown, so later focus changes return early at the
        // check above.
        Utils.setSharedPreference(this, IS_FIRST_ENTER_SELECTDATEACTIVITY, false);
    }

    /**
     * Init toolbar.
     */
    private void initToolbar() {
        mHwToolbar = (HwToolbar) findViewById(R.id.hwtoolbar);
        mHwToolbar.setTitle(R.string.select_date);
        // Color 0 makes the toolbar transparent so the window background shows through.
        mHwToolbar.setBackgroundColor(0);
        setActionBar(mHwToolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }

        ImageView addImpotantDate = (ImageView) findViewById(R.id.ic_add_pic);
        // The add button appears only when the important event type exists. getDates runs the same
        // check before it queries important dates.
        if (ExtendCalendarEvent.isHwEventImportantTypeExists(this)) {
            addImpotantDate.setOnClickListener(mActionBarListener);
        } else {
            addImpotantDate.setVisibility(View.GONE);
        }
    }

    /**
     * Init views and read the current selection from the intent.
     */
    private void initViews() {
        mNoImportantDate = (LinearLayout) findViewById(R.id.no_important_date);
        mEditDateBg = findViewById(R.id.select_date_bg);
        mListView = (LinearLayout) findViewById(R.id.important_date_list_view);
        mEditDateBg.setBackground(CardUtils.getBackgroundLargeLight(this));

        mSelectRecyclerView = (RecyclerView) findViewById(R.id.important_date_list);
        // Adapter click callback. Its third argument decides whether the page closes immediately.
        mDateAdapter = new DateAdapter((dateInfo, id, isSelected) -> {
            onDateItemClicked(dateInfo, id, isSelected);
        }, getApplicationContext());
        // The adapter starts with an empty list; refreshData fills it later.
        mDateAdapter.setDataList(mDates);
        mSelectRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSelectRecyclerView.setAdapter(mDateAdapter);
        // Each field is seeded from the intent, so leaving without a click returns the caller's
        // original selection unchanged. Note that event_id defaults to 0 here.
        mDateName = IntentUtils.getStringExtra(mIntent, "date_name");
        mLeftDays = IntentUtils.getStringExtra(mIntent, "days_left");
        mBeforeAfter = IntentUtils.getStringExtra(mIntent, "before_left");
        mDayStringLeft = IntentUtils.getStringExtra(mIntent, "day_string_left");
        mSpecificDay = IntentUtils.getStringExtra(mIntent, "specific_date");
        mEventId = IntentUtils.getLongExtra(mIntent, "event_id", 0L);
        mEventTime = IntentUtils.getLongExtra(mIntent, "event_time", 0);
        mRepeatType = IntentUtils.getIntExtra(mIntent, "repeat_type", 0);
        mIsBirthday = IntentUtils.getBooleanExtra(mIntent, "is_birthday", false);
        mIsHoliday = IntentUtils.getBooleanExtra(mIntent, "is_holiday", false);
        mImportantType = IntentUtils.getIntExtra(mIntent, "important_type", IMPORTANT_DEFAULT_TYPE);
        mCalendarType = IntentUtils.getIntExtra(mIntent, "calendar_type", 0);
        mRepeatRule = IntentUtils.getStringExtra(mIntent, "repeat_rule");
        mIsDefaultFestivals = IntentUtils.getBooleanExtra(mIntent, "is_default_festivals", false);
        mEventUuid = IntentUtils.getStringExtra(mIntent, "event_uuid");
    }

    /**
     * Loads on the executor thread, then posts the result to the UI handler. An updateId of -1
     * means no row is auto-selected.
     */
    private void refreshData(long updateId) {
        FaCardExecutor.submit(() -> {
            return getDates();
        }, (showDates) -> {
            mUiHandler.post(() -> {
                // The activity may have finished while the background load was running, so the
                // views are left alone.
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                // A null result keeps the previous mDates, but the empty-state view is still
                // shown.
                if (showDates != null) {
                    mDates = showDates;
                }

                if (showDates == null || showDates.isEmpty()) {
                    mListView.setVisibility(View.GONE);
                    mNoImportantDate.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    mNoImportantDate.setVisibility(View.GONE);
                }

                if (null != mDateAdapter) {
                    mDateAdapter.setDataList(showDates);
                }

                // Selection runs after the adapter has the new list, so the indexes found in
                // selectDateItemOnResult match what is shown.
                if (updateId != -1L) {
                    selectDateItemOnResult(updateId, showDates);
                }
            });
        });
    }

    /**
     * Finds the first row whose event id matches. It clicks that row with isFinished false, so the
     * page stays open with the new event highlighted.
     */
    private void selectDateItemOnResult(long updateId, List<DateInfo> showDates) {
        if (showDates == null) {
            return;
        }

        int size = showDates.size();
        for (int loopi = 0; loopi < size; loopi++) {
            DateInfo dateInfo = showDates.get(loopi);
            if (dateInfo.getEventId() == updateId) {
                mIsSelected = true;
                onDateItemClicked(dateInfo, loopi, false);
                break;
            }
        }
    }

    /**
     * Runs off the UI thread. It appends sections in a fixed order: the holiday title, the most
     * recent holiday and all holidays; then important dates; then recommendations. After each
     * section a copy is posted through setDataList, so the list fills progressively before
     * refreshData applies the final result. For example, with three holidays the title is at 0,
     * the recent holiday at 1 and the holidays at 2 to 4, so the last holiday position is 4.
     */
    private List<DateInfo> getDates() {
        List<DateInfo> dates = new ArrayList<>();
        Resources r = getResources();
        mHolidayDates = CardUtils.getDefaultHolidaysList(getApplicationContext());
        if (mHolidayDates != null && mHolidayDates.size() > 0) {
            // date type 1 is a section title
            dates.add(new DateInfo(CardUtils.DATE_TYPE_TITLE, r.getString(R.string.card_holidays), null, null, null));
            DateInfo holidayDateInfo = CardUtils.getRecentHoliday(mHolidayDates);
            dates.add(holidayDateInfo);
            dates.addAll(mHolidayDates);
            mDateAdapter.setLastHolidayPosition(dates.size() - 1);
            // A new list is posted so that later appends to dates do not change the list the UI
            // thread holds. The DateInfo objects themselves are shared.
            setDataList(new ArrayList<>(dates));
        }
        if (ExtendCalendarEvent.isHwEventImportantTypeExists(this)) {
            mImportantDates = EventDataBaseHelper.getInstance(this).queryImportantDate();
        }
        if (mImportantDates != null && mImportantDates.size() > 0) {
            dates.add(new DateInfo(CardUtils.DATE_TYPE_TITLE, r.getString(R.string.important_day), null, null, null));
            dates.addAll(mImportantDates);
            mDateAdapter.setLastImportantPosition(dates.size() - 1);
            setDataList(new ArrayList<>(dates));
        }
        // Recommendations come from the birthday query and are loaded on every refresh.
        mRecommendationDates = EventDataBaseHelper.getInstance(this).queryBirthdayDate(null);
        if (mRecommendationDates != null && mRecommendationDates.size() > 0) {
            dates.add(new DateInfo(CardUtils.DATE_TYPE_TITLE, r.getString(R.string.card_date_recommendation), null, null,
                    null));
            dates.addAll(mRecommendationDates);
            mDateAdapter.setLastBirthdayPosition(dates.size() - 1);
            setDataList(new ArrayList<>(dates));
        }
        // Restores the caller's selection. If the incoming repeat type is RECENT_FESTIVAL, the
        // first non-title row with that type is selected and the loop stops. Otherwise every
        // non-recent-festival row whose event id and name both match is selected, and there is no
        // early break.
        for (DateInfo dataInfo : dates) {
            if (dataInfo.getDateType() == CardUtils.DATE_TYPE_TITLE) {
                continue;
            }
            if (mRepeatType == dataInfo.getRepeatType() && mRepeatType == CardUtils.RECENT_FESTIVAL) {
                dataInfo.setSelected(true);
                break;
            }
            if (dataInfo.getEventId() == mEventId) {
                if (dataInfo.getRepeatType() != CardUtils.RECENT_FESTIVAL && dataInfo.getDateName() != null
                        && dataInfo.getDateName().equals(mDateName)) {
                    dataInfo.setSelected(true);
                }
            }
        }
        return dates;
    }

    /**
     * Posting keeps every write to mDates and the adapter on the UI thread, even when called from
     * getDates on the executor.
     */
    private void setDataList(List<DateInfo> dateInfos) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mDates = dateInfos;
                if (null != mDateAdapter) {
                    mDateAdapter.setDataList(dateInfos);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow returns a result exactly as the back key does.
        if (item.getItemId() == android.R.id.home) {
            backActivity(mIsSelected);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The result is always RESULT_OK. Each field holds either the intent value or the value from
     * the last clicked row.
     */
    private void backActivity(boolean isSelected) {
        Intent intent = new Intent();
        intent.putExtra("date_name", mDateName);
        intent.putExtra("days_left", mLeftDays);
        intent.putExtra("before_left", mBeforeAfter);
        intent.putExtra("day_string_left", mDayStringLeft);
        intent.putExtra("specific_date", mSpecificDay);
        intent.putExtra("selected_date_id", mSelectedId);
        intent.putExtra("event_id", mEventId);
        intent.putExtra("event_time", mEventTime);
        intent.putExtra("is_holiday", mIsHoliday);
        intent.putExtra("repeat_type", mRepeatType);
        intent.putExtra("is_birthday", mIsBirthday);
        intent.putExtra("important_type", mImportantType);
        intent.putExtra("is_selected", isSelected);
        intent.putExtra("calendar_type", mCalendarType);
        intent.putExtra("repeat_rule", mRepeatRule);
        intent.putExtra("is_default_festivals", mIsDefaultFestivals);
        intent.putExtra("event_uuid", mEventUuid);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        backActivity(mIsSelected);
    }

    /**
     * Date Adapter item clicked listener.
     */
    private void onDateItemClicked(DateInfo dateInfo, int id, boolean isFinished) {
        // Copies the clicked row's details into the fields that backActivity returns.
        mDateName = dateInfo.getDateName();
        mLeftDays = dateInfo.getDaysLeft();
        mSpecificDay = dateInfo.getSpecificDay();
        mBeforeAfter = dateInfo.getBeforeAfter();
        mDayStringLeft = dateInfo.getDayStringLeft();
        // id is an index into mDates. Only that row is marked; every other row is cleared, title
        // rows included. For example, a click on id 2 leaves only row 2 selected.
        for (int pos = 0; pos < mDates.size(); pos++) {
            if (pos == id) {
                mDates.get(pos).setSelected(true);
            } else {
                mDates.get(pos).setSelected(false);
            }
        }
        mSelectedId = id;
        mEventId = dateInfo.getEventId();
        mEventTime = dateInfo.getEventTime();
        mIsHoliday = dateInfo.isHoliday();
        mRepeatType = dateInfo.getRepeatType();
        mIsBirthday = dateInfo.isBirthday();
        mImportantType = dateInfo.getImportantType();
        mCalendarType = dateInfo.getCalendarType();
        mRepeatRule = dateInfo.getRepeatRule();
        mIsDefaultFestivals = dateInfo.isDefaultFestivals();

        mEventUuid = dateInfo.getEventUuid();
        mDateAdapter.setDataList(mDates);
        // When isFinished is true the page closes right away, and is_selected is then true
        // regardless of mIsSelected.
        if (isFinished) {
            backActivity(mIsSelected || isFinished);
        }
    }

    /**
     * Opens the editor to create an important event. The new event id comes back through
     * onActivityResult.
     */
    private View.OnClickListener mActionBarListener = (ac) -> {
        Intent intent = new Intent(this, EditEventActivity.class);
        intent.putExtra(EVENT_IMPORTANT_FLAG, IMPORTANT_DEFAULT_TYPE);
        intent.putExtra("fromWhere", CardUtils.FROM_SELECT_DATE_ACTIVITY_TYPE);
        startActivityForResult(intent, REQUEST_ADD_EVENT);
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The tip is shown here rather than in onCreate because a popup anchored to the toolbar
        // needs it attached to a window. The preference flag limits it to one showing.
        super.onWindowFocusChanged(hasFocus);
        if (ExtendCalendarEvent.isHwEventImportantTypeExists(this)) {
            initBubbleTips();
        }
    }

    private void registerObservers() {
        // Bound to mUiHandler, so onChange runs on the UI thread. Each change drops any pending
        // init and re-posts it after 300 ms. For example, five changes 100 ms apart cause a single
        // reload 300 ms after the last one.
        mEventDataObserver = new ContentObserver(mUiHandler) {
            @Override
            public void onChange(boolean selfChange) {
                if (mUiHandler.hasMessages(EVENT_MESSAGE_TABLE_INIT)) {
                    mUiHandler.removeMessages(EVENT_MESSAGE_TABLE_INIT);
                }
                mUiHandler.sendEmptyMessageDelayed(EVENT_MESSAGE_TABLE_INIT, DELAY_TIME);
            }
        };
        EventDataBaseHelper.getInstance(this).registerObserver(CalendarContract.Events.CONTENT_URI,
                mEventDataObserver);
    }

    /**
     * Releases the observer registered in onCreate.
     */
    private void unRegisterObservers() {
        EventDataBaseHelper.getInstance(this).unRegisterObserver(CalendarContract.Events.CONTENT_URI,
                mEventDataObserver);
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a destroyed activity
     * reachable. If the reference is cleared, messages are ignored.
     */
    private static class EventHandler extends Handler {

        WeakReference<SelectDateActivity> mWeakReference;

        EventHandler(SelectDateActivity baseActivity) {
            mWeakReference = new WeakReference<>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            SelectDateActivity mSelectDateActivity = mWeakReference.get();
            int what = msg.what;
            if (mSelectDateActivity != null) {
                switch (what) {
                    case EVENT_MESSAGE_TABLE_CHANGE:
                        Object obj = msg.obj;
                        // onActivityResult autoboxes the long id, so obj arrives as a Long.
                        if (obj instanceof Long) {
                            Long updateId = (Long) obj;
                            mSelectDateActivity.refreshData(updateId);
                        }
                        break;
                    case EVENT_MESSAGE_TABLE_INIT:
                        mSelectDateActivity.refreshData(-1L);
                        Log.info(TAG, "handleMessage -> EVENT_MESSAGE_TABLE_INIT");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add-event editor triggers a reload.
        if (requestCode == REQUEST_ADD_EVENT && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            long eventId = data.getLongExtra("key_event_id", -1L);
            // A missing key yields -1, which means no event was created and nothing is posted.
            if (eventId > -1L) {
                Message message = mUiHandler.obtainMessage(EVENT_MESSAGE_TABLE_CHANGE);
                message.obj = eventId;
                mUiHandler.sendMessage(message);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so the popup window does not outlive the activity.
        if (mBubblePopup != null) {
            mBubblePopup.dismiss();
        }
        super.onDestroy();
        // After the observer is removed, pending messages and posted runnables are dropped. A
        // background load that finishes later still posts its result, but stops at the isDestroyed
        // check.
        unRegisterObservers();
        mUiHandler.removeCallbacksAndMessages(null);
    }
}
