/*
 * Shows the month view's event cards for the selected day in a grid RecyclerView, with an empty
 * placeholder when there are none. updateMonthEventView posts a background task that stores one
 * category (calendar, subscription, India, task or important) in its own list, clearing every list
 * when the selected Julian day changes. A handler message then merges the lists in a fixed order,
 * sets card corners and bottom dividers, appends a spacing item and hands the result to the
 * adapter. init must run before any update, because it creates the adapter, list and layout
 * manager the rest relies on. Touch interception records whether the touched card is a horizontal
 * carousel and routes long presses to the card's holder.
 */
package com.android.calendar.month;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.CalendarHiAnalyticsUtil;
import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.event.EventViewUtils;
import com.android.calendar.month.eventholder.BaseHolder;
import com.android.calendar.month.eventholder.SubHolder;
import com.android.calendar.month.eventtype.SpacingEvent;
import com.android.calendar.month.eventtype.SubCardInfo;
import com.android.calendar.month.eventtype.SubEvent;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.leak.LeakOptimizeHandler;
import com.huawei.calendar.pc.PcCalendarActivity;
import com.huawei.calendar.service.CalendarServiceUtil;
import com.huawei.calendar.service.CardGridSpanSizeLookup;
import com.huawei.calendar.service.GridItemDecoration;
import com.huawei.calendar.utils.BackgroundTaskUtils;
import com.huawei.calendar.utils.ClassCompareUtils;
import com.huawei.calendarsubscription.SubscriptionServiceImpl;
import com.huawei.calendarsubscription.view.fastview.SubCardView;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventView extends FrameLayout {
    private static final int CUST_TIME_ADJUST = 1;
    private static final float GET_HALF_OF_GIVEN_NUMBER_FLOAT = 2.0f;
    private static final int INDIA_CALENDAR_LIST_CAPACITY = 1;
    private static final int INVALID_FIRST_ITEM = -1;
    private static final int INVALID_FIRST_ITEM_OFFSET = -1;
    private static final int REFRESH_EVENT = 0;
    /**
     * Delay in milliseconds for a non-task refresh when every category is empty; a later update
     * that arrives within it cancels the pending message and refreshes instead.
     */
    private static final int SYNC_TASK_TIME_OUT = 300;
    private static final String TAG = "EventView";
    private EventViewAdapter mAdapter;
    /**
     * Merged list handed to the adapter; it and the category lists are written by the posted
     * update task and read when the handler refreshes, hence the copy-on-write lists.
     */
    private List<SubEvent> mAllEvents = new CopyOnWriteArrayList();
    private List<SubEvent> mCalendarEvents = new CopyOnWriteArrayList();
    private List<SubEvent> mCalendarImportantEvents = new CopyOnWriteArrayList();
    /**
     * Julian day the category lists belong to; starts at 0, so the first real day always clears
     * them.
     */
    private int mCurrentSelectedTime;
    private View mEmptyView;
    private RecyclerView mEventList;
    private GestureDetectorCompat mGestureDetector;
    private Context mContext;
    private GridLayoutManager mLayoutManager;
    private int mMonthAllHeight;
    private float mOffset;
    /**
     * Carries REFRESH_EVENT; sendRefreshMessage keeps at most one pending so several quick updates
     * collapse into one updateAllEvents.
     */
    private final Handler mRefreshEventHandler = new RefreshEventHandler(this);
    private String mSelectedTimeStr;
    private List<SubEvent> mSubEvents = new CopyOnWriteArrayList();
    private List<SubEvent> mSubIndiaEvents = new CopyOnWriteArrayList();
    /**
     * Single spacer item appended after the events on every refresh; mAllEvents is cleared first,
     * so it never appears twice.
     */
    private SpacingEvent mSpacingEvent;
    private List<SubEvent> mTaskEvents = new CopyOnWriteArrayList();
    /**
     * Exact height forced in onMeasure; stays 0 until setLayoutHeight is called.
     */
    private int mViewHeight;
    /**
     * Saved scroll position and first-child top from getCurrentPosition; -1 in either means
     * nothing to restore.
     */
    private int mFirstItem = INVALID_FIRST_ITEM;
    private int mFirstItemOffset = INVALID_FIRST_ITEM_OFFSET;
    /**
     * Set by the touch listener and consumed once by isCurrentTypeSub.
     */
    private boolean mIsCurrentTypeSub = false;
    private boolean mIsTouchEventView = false;

    /**
     * 构造函数
     *
     * @param context Context
     */
    public EventView(Context context) {
        this(context, null);
    }

    public EventView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 1);
    }

    public EventView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height ignores the parent's spec and the content: it is always exactly mViewHeight, so a
        // view whose height was never set measures 0 tall.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mViewHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Padding and span count depend on the current grid, so they are recomputed whenever the
        // size changes.
        initEventListConfig();
    }

    /**
     * Precondition: init has created mEventList and mLayoutManager.
     */
    private void initEventListConfig() {
        int horizontalMargin;
        // The column count picks one of two margin ids; half of a third margin is subtracted from
        // it before display-mode adaptation.
        if (HwUtils.getGridNum(mContext) > 4) {
            horizontalMargin = HwUtils.getDefaultMargin(mContext, 33620168) -
                    HwUtils.getDefaultMargin(mContext, 33620174) / 2;
        } else {
            horizontalMargin = HwUtils.getDefaultMargin(mContext, 33620167) -
                    HwUtils.getDefaultMargin(mContext, 33620174) / 2;
        }
        horizontalMargin = CalendarServiceUtil.adaptingDisplayMode(horizontalMargin);
        mEventList.setPadding(horizontalMargin, 0, horizontalMargin, 0);
        try {
            int spanSize = HwUtils.getGridNum(mContext);
            // The span count can only go down through this path: a grid count above the current
            // shared maximum returns early and keeps the old value, e.g. maximum 4 and grid 8
            // leaves 4 in place.
            if (spanSize > CardGridSpanSizeLookup.getMaxSpanSize()){
                return;
            }
            CardGridSpanSizeLookup.setMaxSpanSize(spanSize);
            mLayoutManager.setSpanCount(CardGridSpanSizeLookup.getMaxSpanSize());
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.info(TAG, "please check GridLayoutManager method setting, the spanSize > spanCount.");
        }
    }

    /**
     * 初始化view
     */
    public void init() {
        // Order matters: the decoration and span lookup both take the adapter, and the recycled
        // pool at the end needs the adapter and list.
        mAdapter = new EventViewAdapter(mContext);
        mEventList = findViewById(R.id.month_event_view_list);
        mEmptyView = findViewById(R.id.momth_empty_linear_layout);
        ImageView img = findViewById(R.id.month_empty_image);
        TextView text = findViewById(R.id.month_event_view_empty);
        EventViewUtils.adaptEmptyForEink(mContext, text, img);
        mEventList.setHasFixedSize(true);
        mEventList.addItemDecoration(new GridItemDecoration(mAdapter));
        // Starts with the shared maximum span count, which initEventListConfig may lower.
        mLayoutManager = new GridLayoutManager(mContext, CardGridSpanSizeLookup.getMaxSpanSize());
        initEventListConfig();
        mLayoutManager.setSpanSizeLookup(new CardGridSpanSizeLookup(mAdapter));
        mEventList.setLayoutManager(mLayoutManager);
        mEventList.setAdapter(mAdapter);
        CustomOnItemTouchListener customOnItemTouchListener = new CustomOnItemTouchListener();
        mEventList.addOnItemTouchListener(customOnItemTouchListener);
        // The same listener is the gesture listener, so onLongPress can set the flag that
        // onInterceptTouchEvent returns.
        mGestureDetector = new GestureDetectorCompat(mContext, customOnItemTouchListener);
        initExposureReport(mEventList);
        mSpacingEvent = new SpacingEvent();
        // Two-dp lift subtracted when centring the empty view in setEmptyViewYOffset.
        mOffset = getResources().getDimension(R.dimen.dimen_2dp);
        setRecyclerViewPool();
    }

    /**
     * Read-once: returns the carousel flag only if a card was touched since the last call and
     * resets the touch marker, so a second call without a new touch returns false.
     */
    public boolean isCurrentTypeSub() {
        if (mIsTouchEventView) {
            mIsTouchEventView = false;
            return mIsCurrentTypeSub;
        }
        return false;
    }

    /**
     * 更新数据
     *
     * @param events  List<SubEvent>
     * @param type    int
     * @param curtime int
     */
    public void updateMonthEventView(List<SubEvent> events, int type, int curtime) {
        int len = 0;
        if (events != null) {
            len = events.size();
        }
        Log.info(TAG, "updateMonthEventView events.size: " + len);
        // A null list is only logged and nothing is posted; an empty list is still posted and can
        // clear its category.
        if (events != null) {
            BackgroundTaskUtils.post(() -> updateEventView(events, type, curtime));
        }
    }

    public void refreshEventView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the posted background task and only stores data; the view work happens later in
     * updateAllEvents on the handler.
     */
    private void updateEventView(List<SubEvent> event, int type, int time) {
        CustTime custTime = new CustTime();
        custTime.setJulianDay(time);
        // Key for the importance reports: year, month plus one, and day joined by underscores,
        // e.g. a month value of 0 is written as 1.
        mSelectedTimeStr = custTime.getYear() + "_" + (custTime.getMonth() + CUST_TIME_ADJUST) + "_" + custTime.getMonthDay();
        // Must come before the switch: a new day empties all categories, while the same day keeps
        // the others so per-type updates accumulate.
        clearDatas(time);
        int len = 0;
        switch (type) {
            case SubEvent.TYPE_EVENT:
                updateList(mCalendarEvents, event);
                break;
            case SubEvent.TYPE_SUB:
                updateList(mSubEvents, event);
                break;
            case SubEvent.TYPE_INDIA_EVENT:
                updateList(mSubIndiaEvents, event);
                break;
            case SubEvent.TYPE_TASK_EVENT:
                updateList(mTaskEvents, event);
                break;
            case SubEvent.TYPE_IMPORTANT_EVENT:
                updateList(mCalendarImportantEvents, event);
                break;
            // Unknown types return before any refresh is scheduled.
            default:
                return;
        }
        if (event != null) {
            len = event.size();
        }
        Log.info(TAG, "updateEventView events.size: " + len + ", type: " + type + ", selectedTimeStr: " + mSelectedTimeStr);
        // The total of all five lists decides whether the refresh is delayed.
        sendRefreshMessage(type, mCalendarEvents.size() + mSubEvents.size() + mSubIndiaEvents.size() + mTaskEvents.size() +
                mCalendarImportantEvents.size());
    }

    /**
     * Task updates always refresh at once; other types refresh at once when any category has data,
     * else after 300 ms. A pending refresh is replaced, e.g. a calendar update with total 0
     * followed 100 ms later by a task update yields one immediate refresh.
     */
    private void sendRefreshMessage(int type, int totalSize) {
        int delayMillis = 0;
        if (type != SubEvent.TYPE_TASK_EVENT) {
            if (totalSize != 0) {
                delayMillis = 0;
            } else {
                delayMillis = SYNC_TASK_TIME_OUT;
            }
        }
        if (mRefreshEventHandler.hasMessages(REFRESH_EVENT)) {
            mRefreshEventHandler.removeMessages(REFRESH_EVENT);
        }
        mRefreshEventHandler.sendEmptyMessageDelayed(REFRESH_EVENT, delayMillis);
    }

    private void clearDatas(int currentSelectedTime) {
        if (mCurrentSelectedTime == currentSelectedTime) {
            return;
        }
        mCurrentSelectedTime = currentSelectedTime;
        mCalendarEvents.clear();
        mSubEvents.clear();
        mSubIndiaEvents.clear();
        mTaskEvents.clear();
        mCalendarImportantEvents.clear();
    }

    /**
     * Replaces target with source only when needed and returns whether it did. oldEventSize counts
     * the calendar, subscription, India and task lists minus target. When that plus the incoming
     * size is 0, nothing would be shown, and if the list is currently visible it must be emptied;
     * otherwise it is replaced only when the contents differ. Example: target has 2 items, the
     * other lists are empty, source is empty: 0 + 0 <= 0 and the empty view is hidden, so target
     * is cleared. A source whose first element is null leaves target empty.
     */
    private boolean updateList(List<SubEvent> target, List<SubEvent> source) {
        // empty->visible 或者 visible->empty, 要刷新列表
        boolean emptyOrVisible = mEmptyView != null && mEmptyView.getVisibility() != View.VISIBLE;
        int sourceSize = source == null ? 0 : source.size();
        int oldEventSize = mCalendarEvents.size() + mSubEvents.size() + mSubIndiaEvents.size() +
                mTaskEvents.size() - target.size();
        boolean sizeChanged = oldEventSize + sourceSize <= 0;
        boolean same = compareList(target, source);
        boolean needUpdateList = (sizeChanged && emptyOrVisible) || !same;
        if (needUpdateList) {
            target.clear();
            if (sourceSize != 0 && source.get(0) != null) {
                target.addAll(source);
            }
        }
        return needUpdateList;
    }

    /**
     * Equal when both are null, or both have the same size and every pair at the same index
     * matches by ClassCompareUtils.compareObject; exactly one null is unequal.
     */
    private boolean compareList(List<SubEvent> src, List<SubEvent> dest) {
        if (src != null && dest != null) {
            int srcSize  = src.size();
            if (srcSize != dest.size()) {
                return false;
            }
            for (int i = 0; i < srcSize; i++) {
                if (!ClassCompareUtils.compareObject(src.get(i), dest.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return src == null && dest == null;
    }

    /**
     * Update and Refresh the data of list
     */
    private void updateAllEvents() {
        mAllEvents.clear();
        mAllEvents.addAll(mSubIndiaEvents);
        if (!mSubIndiaEvents.isEmpty()) {
            handleCorner(mSubIndiaEvents);
            setLastItemDividerBottom();
        }
        mAllEvents.addAll(mCalendarEvents);
        if (!mCalendarEvents.isEmpty()) {
            handleCorner(mCalendarEvents);
            setLastItemDividerBottom();
        }
        if (!mTaskEvents.isEmpty()) {
            mAllEvents.addAll(mTaskEvents);
            handleCorner(mTaskEvents);
            setLastItemDividerBottom();
        }
        if (!mCalendarImportantEvents.isEmpty()) {
            mAllEvents.addAll(mCalendarImportantEvents);
            // 上报重要日数量
            CalendarHiAnalyticsUtil.reportImportantDayCount(mSelectedTimeStr, mCalendarImportantEvents.size());
            CalendarReporter.reportImportantDayCount(mSelectedTimeStr, mCalendarImportantEvents.size());
            setLastItemDividerBottom();
            handleCorner(mCalendarImportantEvents);
        }
        mAllEvents.addAll(mSubEvents);
        refreshView();
    }

    /**
     * Refresh the list
     */
    private void refreshView() {
        // Subscription cards are the last group, so their corners are set here and the spacer goes
        // after them.
        handleCorner(mSubEvents);
        handleDividerBottom();
        // With no events handleDividerBottom adds no spacer, so an empty list switches to the
        // placeholder.
        if (mAllEvents.isEmpty()) {
            Log.info(TAG, "refreshView mAllEvents is empty.");
            mEventList.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEventList.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
        mAdapter.setDataSource(mAllEvents);
        boolean isLayoutIng = isInLayout();
        Log.info(TAG, "refreshView isLayoutIng: " + isLayoutIng);
        // requestLayout during a layout pass is skipped because the pass already in progress will
        // pick up the new data.
        if (!isLayoutIng) {
            requestLayout();
        }
    }

    /**
     * Works on a snapshot copy. One item gets full corners; with more, all are reset, then the
     * first gets the upper and the last the lower corner, e.g. three items become UP, NO_CORNER,
     * DOWN.
     */
    private void handleCorner(List<SubEvent> events) {
        List<SubEvent> newEvents = new ArrayList<>(events);
        if (newEvents.isEmpty()) {
            return;
        }
        if (newEvents.size() == 1) {
            newEvents.get(0).setCorner(SubEvent.CORNER);
            return;
        }
        newEvents.forEach(event -> event.setCorner(SubEvent.NO_CORNER));
        newEvents.get(0).setCorner(SubEvent.CORNER_UP);
        newEvents.get(newEvents.size() - 1).setCorner(SubEvent.CORNER_DOWN);
    }

    /**
     * Puts a 12 dp bottom inset on the current last element of mAllEvents, so it must be called
     * right after a group is appended.
     */
    private void setLastItemDividerBottom() {
        if (mAllEvents.isEmpty()) {
            return;
        }
        int dividerHeight = CalendarServiceUtil.adaptingDisplayMode(mContext.getResources().
                getDimensionPixelSize(R.dimen.dimen_12dp));
        List<SubEvent> events = mAllEvents;
        events.get(events.size() - 1).setDivider(new Rect(0, 0, 0, dividerHeight));
    }

    /**
     * Appends the spacer as the final item and sizes its bottom inset by whether the today button
     * is shown.
     */
    private void handleDividerBottom() {
        if (mAllEvents.isEmpty()) {
            return;
        }
        mAllEvents.add(mSpacingEvent);
        int dividerHeight;
        if (mSpacingEvent.isShowTodayBt()) {
            dividerHeight = mContext.getResources().getDimensionPixelSize(R.dimen.monthview_spacing_height_has_today);
        } else {
            dividerHeight = mContext.getResources().getDimensionPixelSize(R.dimen.monthview_spacing_height_without_today);
        }
        List<SubEvent> events = mAllEvents;
        events.get(events.size() - 1).setDivider(new Rect(0, 0, 0, dividerHeight));
    }

    /**
     * Update timezone
     *
     * @param timezone of current
     */
    public void updateTimeZone(String timezone) {
        mAdapter.updateTimeZone(timezone);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return this.mEventList.canScrollVertically(direction);
    }

    /**
     * Stores both heights; a layout is requested only when the view height changed in PC mode,
     * otherwise the new height applies at the next measure.
     */
    public void setLayoutHeight(int viewHeight, int monthAllHeight) {
        boolean heightChanged = viewHeight != this.mViewHeight;
        this.mViewHeight = viewHeight;
        this.mMonthAllHeight = monthAllHeight;
        if (heightChanged && PcCalendarActivity.getPcCalendarMode()) {
            requestLayout();
        }
    }

    public void setEmptyViewYOffset(float yoffset) {
        // Centres the empty view in the month height left after yoffset, lifted by mOffset, e.g.
        // height 1000, offset 400 and view 200 give (1000 - 400 - 200) / 2 = 200 minus mOffset.
        mEmptyView.setTranslationY((this.mMonthAllHeight - yoffset - mEmptyView.getHeight()) / GET_HALF_OF_GIVEN_NUMBER_FLOAT - this.mOffset);
    }

    /**
     * Saves the adapter position and top of the first attached child; GridLayoutManager is a
     * LinearLayoutManager, so the last branch applies once init ran. No attached child leaves the
     * previous values.
     */
    public void getCurrentPosition() {
        if (mEventList.getLayoutManager() == null) {
            this.mFirstItem = INVALID_FIRST_ITEM;
            this.mFirstItemOffset = INVALID_FIRST_ITEM_OFFSET;
        } else if (!(mEventList.getLayoutManager() instanceof LinearLayoutManager)) {
            this.mFirstItem = INVALID_FIRST_ITEM;
            this.mFirstItemOffset = INVALID_FIRST_ITEM_OFFSET;
        } else {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mEventList.getLayoutManager();
            View itemView = linearLayoutManager.getChildAt(0);
            if (itemView != null) {
                this.mFirstItemOffset = itemView.getTop();
                this.mFirstItem = linearLayoutManager.getPosition(itemView);
            }
        }
    }

    /**
     * Restores the pair saved by getCurrentPosition once, then resets it, so a second call does
     * nothing until the position is saved again.
     */
    public void scrollToPosition() {
        RecyclerView recyclerView = this.mEventList;
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            this.mFirstItem = INVALID_FIRST_ITEM;
            this.mFirstItemOffset = INVALID_FIRST_ITEM_OFFSET;
        } else if (!(this.mEventList.getLayoutManager() instanceof LinearLayoutManager)) {
            this.mFirstItem = INVALID_FIRST_ITEM;
            this.mFirstItemOffset = INVALID_FIRST_ITEM_OFFSET;
        } else {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) this.mEventList.getLayoutManager();
            int firstItem = this.mFirstItem;
            if (firstItem != INVALID_FIRST_ITEM && this.mFirstItemOffset != INVALID_FIRST_ITEM_OFFSET) {
                linearLayoutManager.scrollToPositionWithOffset(firstItem, this.mFirstItemOffset);
                this.mFirstItem = INVALID_FIRST_ITEM;
                this.mFirstItemOffset = INVALID_FIRST_ITEM_OFFSET;
            }
        }
    }

    public RecyclerView getEventListRecyclerView() {
        return this.mEventList;
    }

    public void initExposureReport(RecyclerView recyclerView) {
        SubscriptionServiceImpl.getInstance().reportCardScrollExposure(recyclerView);
    }

    public void scrollEventListY(int dy) {
        if (this.mEventList != null) {
            this.mEventList.scrollBy(0, dy);
        }
    }

    /**
     * Only the flag is changed and the last adapter item, the spacer, is rebound; the spacer's
     * divider rect is recomputed on the next updateAllEvents.
     */
    public void refreshSpacingHeight(boolean isShowTodayBt) {
        if (this.mSpacingEvent != null && this.mAdapter != null) {
            mSpacingEvent.setIsShowTodayBt(isShowTodayBt);
            this.mAdapter.notifyItemChanged(this.mAdapter.getItemCount() - 1);
        }
    }

    /**
     * Builds a pool private to this list with one pre-created holder each for India, calendar,
     * subscription and spacing items, so the first bind can reuse them; the subscription cap comes
     * from the subscription service.
     */
    private void setRecyclerViewPool() {
        if (mAdapter != null && mEventList != null) {
            // 缓冲池预加载
            RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
            RecyclerView.ViewHolder indiaHolder = mAdapter.createViewHolder(this.mEventList, SubEvent.TYPE_INDIA_EVENT);
            RecyclerView.ViewHolder eventHolder = mAdapter.createViewHolder(this.mEventList, SubEvent.TYPE_EVENT);
            RecyclerView.ViewHolder subHolder = mAdapter.createViewHolder(this.mEventList, SubEvent.TYPE_SUB);
            RecyclerView.ViewHolder spacingHolder = mAdapter.createViewHolder(this.mEventList, SubEvent.TYPE_SPACING);
            recycledViewPool.putRecycledView(indiaHolder);
            recycledViewPool.putRecycledView(eventHolder);
            recycledViewPool.putRecycledView(subHolder);
            recycledViewPool.putRecycledView(spacingHolder);

            recycledViewPool.setMaxRecycledViews(SubEvent.TYPE_INDIA_EVENT, 1);
            recycledViewPool.setMaxRecycledViews(SubEvent.TYPE_EVENT, 5);
            int subReservePoolSize = SubscriptionServiceImpl.getInstance().getSubCardCachePoolMax(mContext);
            Log.info(TAG, "setRecyclerViewPool subCardCachePoolMax: " + subReservePoolSize);
            recycledViewPool.setMaxRecycledViews(SubEvent.TYPE_SUB, subReservePoolSize);
            recycledViewPool.setMaxRecycledViews(SubEvent.TYPE_SPACING, 1);
            this.mEventList.setRecycledViewPool(recycledViewPool);
        }
    }

    /**
     * True only when the holder is a SubHolder at a position inside mAllEvents, has a card view,
     * and its item is a SubCardInfo whose content the card reports as horizontal. Adapter
     * positions index mAllEvents because that list is the adapter's data source.
     */
    private boolean isTouchCarouselView(BaseHolder baseHolder) {
        int position = baseHolder.getAdapterPosition();
        boolean isCarouselView = position >= 0 && position < mAllEvents.size() && baseHolder instanceof SubHolder;
        if (isCarouselView) {
            SubCardView subCardView = ((SubHolder) baseHolder).getSubCardView();
            if (subCardView == null) {
                Log.info(TAG, "isTouchCarouselView subCardView is null");
                return false;
            }
            SubEvent subEvent = mAllEvents.get(position);
            isCarouselView = subEvent instanceof SubCardInfo &&
                    subCardView.isHorizontalType(((SubCardInfo) subEvent).getSubCardContentInfo());
        }
        Log.debug(TAG, "isTouchCarouselView is " + isCarouselView);
        return isCarouselView;
    }

    /**
     * Turns each REFRESH_EVENT message into updateAllEvents on the host view.
     */
    private static class RefreshEventHandler extends LeakOptimizeHandler<EventView> {
        public RefreshEventHandler(EventView host) {
            super(host);
        }

        @Override
        public void handleMessageOptimize(EventView host, Message message) {
            if (REFRESH_EVENT == message.what) {
                host.updateAllEvents();
            }
        }
    }

    /**
     * Watches touches on the list without consuming them, except for the rest of a gesture after a
     * long press was handled.
     */
    private class CustomOnItemTouchListener extends RecyclerView.SimpleOnItemTouchListener implements
            GestureDetector.OnGestureListener {
        private boolean mInLongPress;

        CustomOnItemTouchListener() {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            // Each new gesture starts not intercepting, so a finished long press does not keep
            // taking events.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                mInLongPress = false;
            }
            View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            if (childView != null && recyclerView.getChildViewHolder(childView) instanceof BaseHolder) {
                BaseHolder holder = (BaseHolder) recyclerView.getChildViewHolder(childView);
                mIsTouchEventView = true;
                // Only touches that land on a card update the flags; touches on empty space leave
                // the previous values.
                mIsCurrentTypeSub = isTouchCarouselView(holder);
            }
            mGestureDetector.onTouchEvent(motionEvent);
            // After onLongPress sets the flag, the next event passed here returns true and the
            // list takes the gesture from its children.
            return mInLongPress;
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            // Uses the layout position to look up the item in the adapter; only a BaseHolder with
            // an item present is asked to handle the press, and its result becomes the intercept
            // flag.
            View pressedChild = mEventList.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            if (pressedChild == null) {
                Log.warning(TAG, "onLongPress -> press out of any item");
                return;
            }
            int innerPosition = mEventList.getChildLayoutPosition(pressedChild);
            RecyclerView.ViewHolder holder = mEventList.getChildViewHolder(pressedChild);
            Optional<SubEvent> dataSource = mAdapter.getSubEventAtPosition(innerPosition);
            boolean isValid = holder instanceof BaseHolder && dataSource.isPresent();
            if (isValid) {
                Log.info(TAG, "onLongPress -> press in item");
                mInLongPress = ((BaseHolder) holder).processItemLongClick(dataSource.get());
            }
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
            return false;
        }
    }
}
