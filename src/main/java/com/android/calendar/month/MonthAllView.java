/*
 * Hosts the month grid, the mode switch handle and the selected day's header and event list, and
 * keeps their sizes, offsets and modes in step. initView must run after inflation and before the
 * first measure or touch, because it looks up the child views that onMeasure and the touch code
 * use. It also installs listeners on the month view that pass event lists, date text, scroll
 * offsets and mode changes to the other children. onMeasure gives the event list the height left
 * over after the fixed header areas, further reduced by the visible grid rows in PC calendar mode.
 * Touch interception hands a vertical drag to the month view unless the event list can still
 * scroll that way.
 */
package com.android.calendar.month;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.CalendarApplication;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.month.eventtype.SubEvent;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.pc.PcCalendarActivity;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

/**
 * add view including dayNumberView\eventView\switchView
 */
public class MonthAllView extends FrameLayout {
    /**
     * Values passed to canScrollVertically; processScroll maps a finger moving up the screen to
     * DOWN (1), meaning the list content would move toward its end.
     */
    public static final int SCROLL_VERTICALLY_DIRECTION_UP = -1;
    public static final int SCROLL_VERTICALLY_DIRECTION_DOWN = 1;
    private static final String TAG = "MonthAllView";
    /**
     * Minimum vertical travel, in touch coordinate pixels, before a move is treated as a drag; for
     * example, down at y=500 and move at y=495 gives 5, which is below 10, so nothing is
     * intercepted.
     */
    private static final int MOVE_LIMIT = 10;
    /**
     * These multipliers scale mLunerDayHeight and are added to the base corner radius in
     * setEventViewCorner, one per text-size case; NORMAL_JUMBO_VALUE is kept as a string and
     * converted through BigDecimal.
     */
    private static final double NAMAL_LARGE_VALUE = 0.3;
    private static final double NAMAL_EXTERNAL_VALUE = 0.34;
    private static final String NORMAL_JUMBO_VALUE = "0.43";
    private static final double LONG_LARGE_VALUE = 0.1;
    private static final int BASE_DPI = 160;
    /**
     * height of a single line of day cells
     */
    private float mDayNumberCellHeight;
    /**
     * month day height
     */
    private float mLunerDayHeight;
    /**
     * height of the mode switch area
     */
    private float mModeAreaHeight;
    /**
     * height of a day cell row in month mode
     */
    private float mMultilineDayNumberCellHeight;
    /**
     * height of a day cell row in single line mode
     */
    private float mSingleLineDayNumberCellHeight;
    /**
     * the view that displays the date
     */
    private MonthView mMonthView;
    /**
     * the view that shows the event list of the selected day
     */
    private EventView mEventView;
    /**
     * the viewGroup displaying the number of the day and the local text
     */
    private LinearLayout mMonthViewToday;
    /**
     * display day of month text view
     */
    private TextView mDayCountView;
    /**
     * display local text view
     */
    private TextView mDayLocalView;
    private ModeSwitchView mModeSwitchView;
    /**
     * Holds this view only weakly, so the month view keeping the listener does not by itself keep
     * this view reachable.
     */
    private final EventChangeListener mEventChangeListener = new EventChangeListener(this);
    /**
     * translation viewgroup
     */
    private MonthTranslationLinearLayout mDayCountAndEventView;
    private float mMarginBottom;
    private float mPaddingTop;
    /**
     * Y of the last ACTION_DOWN in this view's coordinates; processScroll measures travel and
     * direction from it.
     */
    private float mDownY = 0;
    /**
     * Starts in month mode and changes only through the mode change callbacks set up in
     * initModeSwitch; the switch click handler reads it.
     */
    private int mCurrentViewMode = MonthView.MODE_MONTH_VIEW;
    private Context mContext;

    public MonthAllView(Context context) {
        this(context, null);
    }

    public MonthAllView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        Resources resources = context.getResources();
        // mDayNumberCellHeight and mSingleLineDayNumberCellHeight are read from the same
        // dimension; the first is used for every measure, the second only in PC event-detail mode.
        this.mDayNumberCellHeight = resources.getDimension(R.dimen.single_line_day_cell_height);
        // Initial value only; initTodayInfoView later replaces it with the measured height of the
        // date header.
        this.mLunerDayHeight = resources.getDimension(R.dimen.month_view_lunar_day__height);
        this.mModeAreaHeight = resources.getDimension(R.dimen.month_view_mode_area_height);
        this.mMultilineDayNumberCellHeight = resources.getDimension(R.dimen.month_view_day_cell_height);
        this.mSingleLineDayNumberCellHeight = resources.getDimension(R.dimen.single_line_day_cell_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // Reserves one day row, the date header and the switch area; for example, 2000 measured
        // with 120 + 150 + 60 reserved leaves 1670 for the event list.
        int resultHeight = (int) (height - (mDayNumberCellHeight + mLunerDayHeight + mModeAreaHeight));
        if (PcCalendarActivity.getPcCalendarMode()) {
            resultHeight = calculateEventViewHeightInPc(resultHeight);
        }
        // Both the remaining height and the full height are passed on to the event list.
        mEventView.setLayoutHeight(resultHeight, height);
    }

    /**
     * In PC mode the grid rows also sit above the list, so their height is subtracted; while a
     * scroll is in progress the scroll distance is added back, so the list grows as the grid
     * collapses.
     */
    private int calculateEventViewHeightInPc(final int heightIn) {
        int resultHeight = heightIn;
        int currentMode = getCurrentViewMode();
        if (mMonthView == null) {
            Log.w(TAG, "calculateEventViewHeightInPc mMonthView is null");
            return resultHeight;
        }
        switch (currentMode) {
            case MonthView.MODE_MONTH_VIEW:
                // For example, 5 rows of 100 take 1670 down to 1170; during an up or down scroll,
                // a distance of 200 gives 1370.
                resultHeight = (int) (resultHeight - mMonthView.getmCurrentMonthDisplayRow() * mMultilineDayNumberCellHeight);
                if (mMonthView.getScrollMode() == MonthView.MODE_DOING_DOWN_SCROLL
                        || mMonthView.getScrollMode() == MonthView.MODE_DOING_UP_SCROLL) {
                    resultHeight = (int) (resultHeight + mMonthView.getVerticalScrollDistance());
                }
                break;
            case MonthView.MODE_EVENT_DETAIL:
                // Event-detail mode shows only one row, and only a downward scroll adds the
                // distance back.
                resultHeight = (int) (resultHeight - mSingleLineDayNumberCellHeight);
                if (mMonthView.getScrollMode() == MonthView.MODE_DOING_DOWN_SCROLL) {
                    resultHeight = (int) (resultHeight + mMonthView.getVerticalScrollDistance());
                }
                break;
            default:
                break;
        }
        return resultHeight;
    }

    /**
     * initiator
     */
    public void initView() {
        this.mMonthView = (MonthView) findViewById(R.id.month_month_view);
        this.mEventView = (EventView) findViewById(R.id.month_event_view);
        this.mDayCountAndEventView = (MonthTranslationLinearLayout) findViewById(R.id.month_local_and_event_layout);
        this.mMonthViewToday = (LinearLayout) findViewById(R.id.month_view_today);
        this.mDayCountView = (TextView) findViewById(R.id.day_count_view);
        this.mDayLocalView = (TextView) findViewById(R.id.day_local_view);
        // Children are initialised before any listener is registered, so callbacks fired during
        // registration find them ready.
        mEventView.init();
        mMonthView.initView();
        this.mMarginBottom = getResources().getDimension(R.dimen.month_view_lunar_day_text_area_margin_bottom);
        this.mPaddingTop = getResources().getDimension(R.dimen.agenda_list_item_line_spacing);
        doChangeListener();
        mModeSwitchView = (ModeSwitchView) findViewById(R.id.month_mode_switch);
        mModeSwitchView.bindMonthAllView(this);
        mMonthView.setOnMonthDateViewScrollListener(new MonthView.OnMonthDateViewScrollListener() {
            @Override
            public void onMonthDateViewScroll(float y) {
                mDayCountAndEventView.setTranslationYOffset(y, MonthAllView.this.getContext());
                View calendarTopMonthView = findViewById(R.id.month_day_count_and_local);
                if (calendarTopMonthView != null) {
                    // Offsets the empty-list placeholder by the grid scroll plus the switch,
                    // header and spacing heights, so the placeholder follows the list; it is
                    // skipped when the header view is absent.
                    mEventView.setEmptyViewYOffset(y + mModeSwitchView.getHeight() + calendarTopMonthView.getHeight()
                            + mMarginBottom + mPaddingTop);
                }
            }
        });
        // Visibility is set before the mode listeners so the handle starts in the right state for
        // the orientation.
        refreshSwitchModeState();
        initModeSwitch();
    }

    /**
     * update calendar data
     */
    private void doChangeListener() {
        // init eventLists by eventChangeListener
        mMonthView.setOnEventChangeListener(this.mEventChangeListener);
        // monthview event days todays day listener
        mMonthView.setOnDateChangeListener(new OnMonthDateChangeListener() {
            @Override
            public void updateLocalView(String localView, String holidayView) {
                mDayCountView.setText(localView);
                mDayLocalView.setText(holidayView);
                // Without holiday text the label is removed and the list padding cleared; with it,
                // padding is cleared only for normal-size text, so in large text any existing
                // padding stays.
                if (TextUtils.isEmpty(holidayView)) {
                    mDayLocalView.setVisibility(View.GONE);
                    mEventView.setPadding(0, 0, 0, 0);
                } else {
                    mDayLocalView.setVisibility(View.VISIBLE);
                    if (!Utils.isLargeTextSize(MonthAllView.this.getResources())) {
                        mEventView.setPadding(0, 0, 0, 0);
                    }
                }

                // The header text may have changed height, so its height and the list corners are
                // recomputed, then list exposure reporting is reset for the new content.
                initTodayInfoView();
                RecyclerView eventListRecyclerView = mEventView.getEventListRecyclerView();
                mEventView.initExposureReport(eventListRecyclerView);
            }
        });
    }

    private void initTodayInfoView() {
        // cache date marker  height
        mMonthViewToday.post(new Runnable() {
            @Override
            public void run() {
                mLunerDayHeight = mMonthViewToday.getMeasuredHeight();
                // On pads the height is cached but no corner clipping is applied.
                if (CalendarApplication.isPadDevice()) {
                    return;
                }
                setEventViewCorner();
            }
        });
        ViewGroup.LayoutParams layoutParams = mMonthViewToday.getLayoutParams();
        // On pads only, the header gets a 12dp start margin when its parent is a LinearLayout.
        if (CalendarApplication.isPadDevice() && layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
            linearLayoutParams.setMarginStart(Utils.getAppContext().getResources().getDimensionPixelSize(R.dimen.dimen_12dp));
            mMonthViewToday.setLayoutParams(linearLayoutParams);
        }
    }

    /**
     * function: set EventView corner
     */
    private void setEventViewCorner() {
        int radii;
        int margin;
        // The grid column count picks which of two margin ids is passed to
        // HwUtils.getDefaultMargin.
        if (HwUtils.getGridNum(mContext) > 4) {
            margin = HwUtils.getDefaultMargin(mContext, 33620168);
        } else {
            margin = HwUtils.getDefaultMargin(mContext, 33620167);
        }
        int topRadius = getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
        Resources resource = Utils.getAppContext().getResources();
        int baseRadius = resource.getDimensionPixelSize(R.dimen.dimen_60dp);
        // For the languages matched by Utils.isLanguageInMy or the "ml" locale, only the
        // large-text case enlarges titles and radius; other text sizes use the base radius.
        if (Utils.isLanguageInMy(mContext) || "ml".equals(Locale.getDefault().getLanguage())) {
            if (Utils.isLargeTextSize(getResources())) {
                int titleSize = getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
                TextPaint paint = mDayCountView.getPaint();
                paint.setTextSize(titleSize);
                mDayLocalView.getPaint().setTextSize(titleSize);
                // For example, a base of 180 and a header of 200 give 180 + 20 = 200.
                radii = (int) (baseRadius + mLunerDayHeight * LONG_LARGE_VALUE);
                HwUtils.setClipViewCornerRadius(mEventView, topRadius, margin, radii);
            } else {
                HwUtils.setClipViewCornerRadius(mEventView, topRadius, margin, baseRadius);
            }
        } else if (Utils.isExtralTextSize(getResources())) {
            int resultTitleDimen = (int) getResources().getDimension(R.dimen.dimen_18dp);
            TextPaint paint = mDayCountView.getPaint();
            paint.setTextSize(resultTitleDimen);
            mDayLocalView.getPaint().setTextSize(resultTitleDimen);
            if (Utils.isJumboThirdTextSize(getResources())) {
                BigDecimal namalJumboValue = new BigDecimal(NORMAL_JUMBO_VALUE);
                // For example, 180 + 200 × 0.43 gives 266 after truncating to int; the other
                // extra-size branch uses 0.34 and gives 248.
                radii = (int) (baseRadius + mLunerDayHeight * namalJumboValue.floatValue());
            } else {
                radii = (int) (baseRadius + mLunerDayHeight * NAMAL_EXTERNAL_VALUE);
            }
            HwUtils.setClipViewCornerRadius(mEventView, topRadius, margin, radii);
        } else if (Utils.isLargeTextSize(getResources())) {
            radii = (int) (baseRadius + mLunerDayHeight * NAMAL_LARGE_VALUE);
            HwUtils.setClipViewCornerRadius(mEventView, topRadius, margin, radii);
        } else {
            HwUtils.setClipViewCornerRadius(mEventView, topRadius, margin, baseRadius);
        }
    }

    /**
     * init ModeSwitch
     */
    private void initModeSwitch() {
        mMonthView.setOnMonthModeChangeListener(new MonthView.OnMonthModeChangeListener() {
            @Override
            public void onMonthModeChange(int nextMode) {
                // An instant change stores the new mode directly and shows the handle in that
                // state.
                mCurrentViewMode = nextMode;
                mModeSwitchView.setFirstInSwitchView(nextMode);
            }

            @Override
            public void onMonthModeChangeWithAnim(int nowMode, int nextMode) {
                // An animated change stores nowMode, not nextMode, so the click handler keeps
                // acting on the current mode while the handle animates.
                mCurrentViewMode = nowMode;
                mModeSwitchView.startSwitchChangeAnimation(nextMode);
            }
        });
        mMonthView.setOnSwitchModeViewDragListener(new MonthView.OnSwitchModeViewDragListener() {
            @Override
            public void onTransDisChange(float deltaX, float deltaY) {
                mModeSwitchView.setTranslateDistance(deltaX, deltaY);
            }
        });
        mModeSwitchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click drives the grid down from event detail or up from full screen; in month
                // mode it only logs.
                if (mCurrentViewMode == MonthView.MODE_EVENT_DETAIL) {
                    mMonthView.responseModeSwitch(MonthView.MODE_DOING_DOWN_SCROLL);
                } else if (mCurrentViewMode == MonthView.MODE_FILL_SCREEN_VIEW) {
                    mMonthView.responseModeSwitch(MonthView.MODE_DOING_UP_SCROLL);
                } else {
                    Log.info(TAG, "mModeSwitchView onClick mCurrentViewMode else.");
                }
            }
        });
    }

    public MonthView getMonthView() {
        return this.mMonthView;
    }

    public EventView getEventView() {
        return this.mEventView;
    }

    public interface OnEventChangeListener {
        void updateMonthEventView(List<SubEvent> list, int type, int julianDay);
    }

    public interface OnMonthDateChangeListener {
        void updateLocalView(String dateFormat, String localText);
    }

    /**
     * event change listener
     */
    private static class EventChangeListener implements OnEventChangeListener {
        private final WeakReference<MonthAllView> mMonthAllView;

        EventChangeListener(MonthAllView monthAllView) {
            mMonthAllView = new WeakReference<>(monthAllView);
        }

        @Override
        public void updateMonthEventView(List<SubEvent> newEvents, int type, int julianDay) {
            // Updates are dropped once the view has been collected, and also when initView has not
            // yet set the event list.
            MonthAllView monthAllView = mMonthAllView.get();
            if (monthAllView == null) {
                return;
            }
            if (monthAllView.mEventView != null) {
                monthAllView.mEventView.updateMonthEventView(newEvents, type, julianDay);
            }
        }
    }

    /**
     * Should need to judge whether vertical sliding intercept
     *
     * @param ev motion event
     * @return boolean if return true ,should intercept this touch event otherwise false
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isDoingVSync = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start point is always recorded. The down event is also sent to the month
                // view unless a vertical scroll is already running, so the month view sees the
                // start of a gesture this view may later take over.
                mDownY = ev.getY();
                if (!isDoingVerticalScroll()) {
                    mMonthView.onTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true here takes the rest of the gesture away from the children and
                // routes it to onTouchEvent.
                isDoingVSync = processScroll(ev);
                break;
            case MotionEvent.ACTION_UP:
                isDoingVSync = false;
                break;
            default:
                // Cancel and other actions end the switch scale animation when it is running, then
                // fall back to the default decision.
                startIndicateScaleToNormalAnimation(ev);
                return super.onInterceptTouchEvent(ev);
        }
        return isDoingVSync;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event that reaches here is passed to the month view, and returning true keeps the
        // gesture coming to this view.
        startIndicateScaleToNormalAnimation(ev);
        this.mMonthView.onTouchEvent(ev);
        return true;
    }

    /**
     * start GridIndicatesScaleToNormalAnimation
     *
     * @param ev MotionEvent param
     */
    private void startIndicateScaleToNormalAnimation(MotionEvent ev) {
        if (ev == null || mModeSwitchView == null) {
            return;
        }
        // Up and cancel matter only while the switch is in its scale-down animation; other cases
        // return early.
        if (!mModeSwitchView.isStartScaleDownAnimation()) {
            return;
        }
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mModeSwitchView.onActionUp();
                break;
            default:
                break;
        }
    }

    private boolean processScroll(MotionEvent event) {
        float moveDistance = Math.abs(mDownY - event.getY());
        if (moveDistance < MOVE_LIMIT) { //Trigger down state to avoid
            return false;
        }
        boolean isInterceptSync = true;
        // A smaller y means the finger moved up, which maps to DOWN.
        int direction = event.getY() < mDownY ? SCROLL_VERTICALLY_DIRECTION_DOWN : SCROLL_VERTICALLY_DIRECTION_UP;
        // Only in event-detail mode with no grid scroll running does the list keep the drag while
        // it can still scroll that way. In every other case, once travel reaches MOVE_LIMIT, the
        // drag is intercepted.
        if (mMonthView.getViewMode() == MonthView.MODE_EVENT_DETAIL) {
            if (mMonthView.getScrollMode() == MonthView.MODE_DO_NOT_DOING_SCROLL) {
                if (direction != SCROLL_VERTICALLY_DIRECTION_UP) {
                    isInterceptSync = !mEventView.canScrollVertically(SCROLL_VERTICALLY_DIRECTION_DOWN);
                } else {
                    isInterceptSync = !mEventView.canScrollVertically(SCROLL_VERTICALLY_DIRECTION_UP);
                }
            }
        }
        return isInterceptSync;
    }

    /**
     * refresh state of the switch mode view; hidden in landscape outside PC mode
     */
    public void refreshSwitchModeState() {
        // Landscape is tested by orientation alone, so the handle is hidden in any landscape
        // layout unless PC calendar mode is on.
        boolean isLandPhone = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean isHideSwitchModeView = isLandPhone && !PcCalendarActivity.getPcCalendarMode();
        if (isHideSwitchModeView) {
            mModeSwitchView.setVisibility(View.GONE);
        } else {
            mModeSwitchView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isDoingVerticalScroll() {
        return this.mMonthView.isDoingVerticalScroll();
    }

    public boolean isCurrentTypeSub() {
        return mMonthView.isCurrentTypeSub();
    }

    /**
     * Returns the mode last reported through the mode change listeners, which during an animated
     * change is the mode before the switch.
     */
    public int getCurrentViewMode() {
        return mCurrentViewMode;
    }
}
