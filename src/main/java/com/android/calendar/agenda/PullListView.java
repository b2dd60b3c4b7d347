/*
 * Extends a list view for the agenda with a header and footer that let the user load earlier or
 * later pages of events. Pull and load state is shown by swapping each side's button for a
 * progress bar and text. The header and footer are built lazily on first attach, and the header is
 * shown or hidden from over-scroll, scroll position and query results. Page requests go to an
 * IPageLoader; the loader then reports back through onNextPageLoad and onPreviousPageLoad, which
 * restore the buttons. Touch and scroll-state changes drive a delayed scroll-bar hide, reported to
 * a ScrollObserver together with every scroll.
 */
package com.android.calendar.agenda;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.calendar.CalendarApplication;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.util.CustTime;

import huawei.android.widget.ListView;

import java.util.Calendar;
import java.util.TimeZone;

public class PullListView extends ListView
        implements View.OnClickListener, AbsListView.OnScrollListener {
    private static final String TAG = "PullListView";

    private static final int MIN_PAGES = 4;

    private Button mNextMoreBtn;

    private Button mPreviousMoreBtn;

    private TextView mNextLoadingView;

    private TextView mPreviousLoadingView;

    private View mNextDivider;

    private View mPreviousDivider;

    private View mPreviousLoadingParent;

    private View mNextLoadingParent;

    private ProgressBar mPreviousLoading;

    private ProgressBar mNextLoading;

    private IPageLoader mPageLoader;

    private ScrollObserver mScrollObserver;

    /**
     * True only between an ACTION_MOVE and the following ACTION_UP or ACTION_CANCEL, so
     * overScrollBy reacts only to finger-driven over-scroll and not to flings.
     */
    private boolean mIsTouched;

    /**
     * While true, pulling past the top keeps the header's space but shows it INVISIBLE instead of
     * VISIBLE.
     */
    private boolean mIsPreLoading = false;

    /**
     * Set when intercepting threw, so the next onTouchEvent is swallowed once and then cleared.
     */
    private boolean mIsConsumeEvent = false;

    /**
     * Holds either an AbsListView scroll state (idle, touch scroll, fling) or one of the two touch
     * states below, whose values 3 and 4 sit outside the platform's range so they never collide.
     */
    private int mScrollState = SCROLL_STATE_IDLE;

    /**
     * Re-checks the state when it finally runs, so a scroll that resumed during the delay keeps
     * the scroll bar shown.
     */
    private Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScrollState == SCROLL_STATE_IDLE || mScrollState == SCROLL_UP_STATE) {
                setScrollBarEnable(false);
            }
        }
    };

    private static final int SCROLL_MOVE_STATE = 3;

    private static final int SCROLL_UP_STATE = 4;

    public PullListView(Context context) {
        super(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PullListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first attach builds the header and footer; later re-attaches skip init because the
        // footer parent is then non-null, so no duplicate header or footer is added.
        if (mNextLoadingParent == null) {
            init();
        }
    }

    /**
     * Converts a Julian day to a calendar date in the app's time zone and formats it with the
     * year. Calendar.set(year, month, day) only replaces the date fields, so the time of day stays
     * the current one; only the date is shown.
     */
    private static String getFormatDate(Context context, int day) {
        TimeZone timeZone = TimeZone.getTimeZone(Utils.getTimeZone(context, null));
        Calendar previousCal = Calendar.getInstance(timeZone);
        CustTime previousTime = new CustTime(timeZone);
        previousTime.setJulianDay(day);
        previousCal.set(previousTime.getYear(), previousTime.getMonth(),
                previousTime.getMonthDay());
        long previousMills = previousCal.getTimeInMillis();
        return Utils.formatDateRange(context, previousMills, previousMills,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * If the parent throws IndexOutOfBoundsException, the gesture is intercepted anyway and the
     * following touch event is marked to be consumed without further handling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IndexOutOfBoundsException e) {
            Log.warning(TAG, "OnInterceptTouchEvent exception");
        }
        mIsConsumeEvent = true;
        return true;
    }

    private void init() {
        Context context = getContext();
        if (context == null) {
            Log.warning(TAG, "init, context is null.");
            return;
        }
        // Footer parts are looked up before the header, and both are added without being
        // selectable (the null data and false flags).
        View footerView = View.inflate(context, R.layout.blank_footer_view, null);
        addFooterView(footerView, null, false);
        setClickable(true);
        mNextLoadingView = footerView.findViewById(R.id.loading_tv);
        mNextMoreBtn = footerView.findViewById(R.id.next_more_tv);
        setNextMoreBtnListener();
        mNextDivider = footerView.findViewById(R.id.next_divider);
        View nextToolBarHeight = footerView.findViewById(R.id.next_toolbar_height);
        mNextLoadingParent = footerView.findViewById(R.id.next_loading_parent);
        mNextLoadingParent.setOnClickListener(this);
        mNextLoading = footerView.findViewById(R.id.next_loading);
        View headerView = View.inflate(context, R.layout.agenda_list_header_view, null);
        addHeaderView(headerView, null, false);
        mPreviousDivider = headerView.findViewById(R.id.previous_divider);
        mPreviousMoreBtn = headerView.findViewById(R.id.before_more_tv);
        mPreviousLoadingView = headerView.findViewById(R.id.loading_tv);
        mPreviousLoadingParent = headerView.findViewById(R.id.previous_loading_parent);
        mPreviousLoadingParent.setOnClickListener(this);
        // The footer's toolbar spacer is removed on pad devices.
        if (CalendarApplication.isPadDevice()) {
            nextToolBarHeight.setVisibility(View.GONE);
        }
        // The header starts hidden and in its non-loading state; it appears only through
        // over-scroll, onQueryComplete, onScroll or e-ink handling.
        mPreviousLoadingParent.setVisibility(View.GONE);
        setPreLoading(false);
        changePreviousStatus(false);
        mPreviousLoading = headerView.findViewById(R.id.before_loading);
        setOnScrollListener(this);
        // Over-scroll stays off until onQueryComplete reports events, because overScrollBy is what
        // reveals the header on a pull.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setScrollBarEnable(false);
    }

    private void setNextMoreBtnListener() {
        mNextMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same effect as clicking the footer parent: switch to the loading look, which
                // also removes the parent's click listener so a second request cannot start until
                // onNextPageLoad restores it.
                changesNextStatus(true);
                if (mPageLoader != null) {
                    mPageLoader.toLoadNextPage();
                }
            }
        });
    }

    public View getNextDivider() {
        return mNextDivider;
    }

    public View getPreviousDivider() {
        return mPreviousDivider;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // A negative scrollY means the list is pulled past its top, so the header for earlier
        // events is revealed. A positive one means it is pulled past the bottom, so the header is
        // hidden.
        if (mIsTouched) {
            if (scrollY < 0) {
                if (mPreviousLoadingParent.getVisibility() != VISIBLE) {
                    setPreviousLoadingVisible();
                }
            } else if (scrollY > 0) {
                if (mPreviousLoadingParent.getVisibility() != GONE) {
                    mPreviousLoadingParent.setVisibility(GONE);
                }
            } else {
                Log.debug(TAG, "This branch does not need to be processed.");
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    private void setPreviousLoadingVisible() {
        if (mIsPreLoading) {
            mPreviousLoadingParent.setVisibility(View.INVISIBLE);
        } else {
            mPreviousLoadingParent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Completes the swallow started in onInterceptTouchEvent: one event is consumed and the
        // flag resets.
        if (mIsConsumeEvent) {
            Log.info(TAG, "isConsumeEvent=" + mIsConsumeEvent);
            mIsConsumeEvent = false;
            return true;
        }
        // With no adapter or a zero count, every touch is consumed, so nothing scrolls or
        // over-scrolls.
        if (getAdapter() == null || getAdapter().getCount() == 0) {
            Log.warning(TAG, "adapter is empty.");
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger uses the custom up state so updateScrollBarEnable schedules
                // the delayed hide. Moving cancels any pending hide.
                mScrollState = SCROLL_UP_STATE;
                updateScrollBarEnable();
                mIsTouched = false;
                break;
            case MotionEvent.ACTION_MOVE:
                mIsTouched = true;
                mScrollState = SCROLL_MOVE_STATE;
                removeScrollCallBack();
                break;
            default:
                Log.debug(TAG, "action is unknown :" + event.getAction());
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the footer's loading parent starts a load. Any other id, including the header
        // parent that also registers this listener, just logs and returns.
        if (id != R.id.next_loading_parent) {
            Log.debug(TAG, "onClick, id is unknown.");
            return;
        }
        changesNextStatus(true);
        if (mPageLoader != null) {
            mPageLoader.toLoadNextPage();
        }
    }

    /**
     * Rewrites the previous button text with the formatted date. When the earlier page has no
     * events, the preloading flag clears and the header goes back to showing its button.
     */
    public void onPreviousPageLoad(int previousDay, boolean isExistEvents) {
        if (mPreviousMoreBtn != null) {
            mPreviousMoreBtn.setText(getContext().getString(R.string.load_previous_more_event,
                    getFormatDate(getContext(), previousDay)));
        }
        if (!isExistEvents) {
            setPreLoading(false);
            changePreviousStatus(false);
        }
    }

    public void onQueryComplete(int eventsCount) {
        // For example, 0 events shows the header and turns over-scroll off, while 5 events hides
        // the header and sets OVER_SCROLL_ALWAYS so a pull can reveal it.
        boolean needOverScroll = eventsCount <= 0;
        if (mPreviousDivider != null) {
            mPreviousDivider.setVisibility(GONE);
        }
        if (mPreviousLoadingParent != null) {
            mPreviousLoadingParent.setVisibility(needOverScroll ? VISIBLE : GONE);
        }
        setOverScrollMode(needOverScroll ? OVER_SCROLL_NEVER : OVER_SCROLL_ALWAYS);
    }

    /**
     * Passing true shows the loading look (progress and text visible, button gone) and drops the
     * parent's click listener. Passing false restores the button and the listener.
     */
    public void changePreviousStatus(boolean isPreBtnClick) {
        if (mPreviousLoading != null) {
            mPreviousLoading.setVisibility(isPreBtnClick ? VISIBLE : GONE);
        }
        if (mPreviousLoadingView != null) {
            mPreviousLoadingView.setVisibility(isPreBtnClick ? VISIBLE : GONE);
        }
        if (mPreviousMoreBtn != null) {
            mPreviousMoreBtn.setVisibility(isPreBtnClick ? GONE : VISIBLE);
        }
        if (mPreviousLoadingParent != null) {
            mPreviousLoadingParent.setOnClickListener(isPreBtnClick ? null : this);
        }
    }

    /**
     * A finished next-page load relabels the button with the new date and leaves the loading look,
     * which re-enables the footer click.
     */
    public void onNextPageLoad(int nextDay) {
        if (mNextMoreBtn != null) {
            mNextMoreBtn.setText(getContext().getString(R.string.load_next_more_event,
                    getFormatDate(getContext(), nextDay)));
        }
        changesNextStatus(false);
    }

    public void setMoreViewVisibility(boolean isVisible) {
        if (mNextMoreBtn != null) {
            mNextMoreBtn.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    /**
     * Mirror of changePreviousStatus for the footer: true shows progress and text, hides the
     * button and unhooks the parent's listener; false reverses all four.
     */
    private void changesNextStatus(boolean isNextBtnClick) {
        if (mNextLoading != null) {
            mNextLoading.setVisibility(isNextBtnClick ? VISIBLE : GONE);
        }
        if (mNextLoadingView != null) {
            mNextLoadingView.setVisibility(isNextBtnClick ? VISIBLE : GONE);
        }
        if (mNextMoreBtn != null) {
            mNextMoreBtn.setVisibility(isNextBtnClick ? GONE : VISIBLE);
        }
        if (mNextLoadingParent != null) {
            mNextLoadingParent.setOnClickListener(isNextBtnClick ? null : this);
        }
    }

    public void setScrollObserver(ScrollObserver scrollObserver) {
        mScrollObserver = scrollObserver;
    }

    /***
     * Callback method to be invoked while the list view is being scrolled.
     * @param view The view whose scroll state is being reported.
     * @param firstVisibleItem The index of the first visible cell (ignore if visibleItemCount == 0).
     * @param visibleItemCount The number of visible cells.
     * @param totalItemCount The number of items in the list adaptor.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Reads the list's own first visible position rather than the callback argument. Once the
        // top row has scrolled away the header is hidden, and on a PC screen it is shown again at
        // the top.
        if (this.getFirstVisiblePosition() > 0) {
            if (mPreviousLoadingParent.getVisibility() == VISIBLE) {
                mPreviousLoadingParent.setVisibility(GONE);
            }
        } else {
            if (CalendarApplication.isInPCScreen(getContext())
                    && mPreviousLoadingParent.getVisibility() == GONE) {
                mPreviousLoadingParent.setVisibility(VISIBLE);
            }
        }
        // On e-ink screens the header is forced visible after the checks above, overriding any
        // hide they made.
        if (Utils.isEinkScreen()) {
            mPreviousLoadingParent.setVisibility(VISIBLE);
        }
        if (mScrollObserver != null) {
            mScrollObserver.onScrollCb();
        }
    }

    /**
     * Callback method to be invoked when the scroll state changes
     * @param view The view whose scroll state is being reported
     * @param scrollState The current scroll state. One of {@link #SCROLL_STATE_TOUCH_SCROLL},
     *     {@link #SCROLL_STATE_FLING} or {@link #SCROLL_STATE_IDLE}.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        updateScrollBarEnable();
    }

    private void removeScrollCallBack() {
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(mScrollRunnable);
        }
    }

    // Hides the scroll bar once the list stays inactive for the scroll bar fade duration.
    private void updateScrollBarEnable() {
        // Any earlier pending hide is dropped first, so only the latest state change schedules
        // one.
        removeScrollCallBack();
        if (mScrollState == SCROLL_STATE_IDLE || mScrollState == SCROLL_UP_STATE) {
            // Idle or finger lifted: hide the scroll bar after a delay.
            Handler handler = getHandler();
            if (handler != null) {
                handler.postDelayed(mScrollRunnable, ViewConfiguration.getScrollBarFadeDuration());
            }
        } else {
            // Other cases will be regard as need refresh ScrollBar.
            setScrollBarEnable(true);
        }
    }

    public boolean getPreLoading() {
        return mIsPreLoading;
    }

    /**
     * Only stores the flag; the header's visibility changes on the next over-scroll pull.
     */
    public void setPreLoading(boolean mIsPreLoading) {
        this.mIsPreLoading = mIsPreLoading;
    }

    /***
     * Selects the item at the given data position; the header views are skipped
     * except on e-ink screens.
     * @param position Index (starting at 0) of the data item to be selected.
     */
    @Override
    public void setSelection(int position) {
        // Off e-ink, the position is offset past the header views. With the single header added by
        // init, data position 0 selects list row 1.
        if (Utils.isEinkScreen()) {
            super.setSelection(position);
        } else {
            super.setSelection(position + getHeaderViewsCount());
        }
    }

    public View getPreviousLoadingParent() {
        return mPreviousLoadingParent;
    }

    public View getNextLoadingParent() {
        return mNextLoadingParent;
    }

    public IPageLoader getPageLoader() {
        return mPageLoader;
    }

    public void setPageLoader(IPageLoader pageLoader) {
        mPageLoader = pageLoader;
    }

    public Button getPreviousMoreBtn() {
        return mPreviousMoreBtn;
    }

    /**
     * Only forwards the request to the observer; with no observer set, nothing happens.
     */
    private void setScrollBarEnable(boolean enable) {
        if (mScrollObserver != null) {
            mScrollObserver.onScrollBarCb(enable);
        }
    }

    /**
     * Receives every scroll callback and the show or hide decisions for the scroll bar.
     */
    public interface ScrollObserver {
        void onScrollCb();
        void onScrollBarCb(boolean enable);
    }

    /**
     * Asked to fetch another page when the user taps a load control; results come back through
     * onNextPageLoad or onPreviousPageLoad.
     */
    public interface IPageLoader {
        void toLoadPreviousPage();
        void toLoadNextPage();
    }

}
