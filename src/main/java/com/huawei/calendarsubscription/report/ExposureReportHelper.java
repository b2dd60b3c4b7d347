/*
 * Tracks which RecyclerView items show on screen and reports their exposure. Parent views are
 * registered with a listener stored as a view tag and with a list of already reported positions,
 * kept in a map keyed by weak references. calculateRealVisible, triggered by the shared scroll
 * listener when scrolling goes idle, walks each registered RecyclerView and calls onRealVisible
 * once per new position until clearRealVisiblePosition empties the lists. recordVisibleViews
 * separately tags visible items as page exposures and reports their ShowReportBean tags through
 * SubReportHelper. Both paths share checkItemViewExposeState, which treats an item as visible when
 * more than half of it shows along the layout orientation.
 */
package com.huawei.calendarsubscription.report;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.calendarsubscription.R;
import com.huawei.calendarsubscription.view.fastview.SubCardView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * calculate really visiable item view position
 *
 */
public class ExposureReportHelper implements ExposureListener {
    private static final String TAG = ExposureReportHelper.class.getSimpleName();

    /**
     * exposure id which set on subcardview
     */
    public static final int TAG_ID_REPORT_SHOWN_KEY = R.id.report_shown_key;

    /**
     * exposure tye, pageExposure or scrollExposure
     */
    public static final int TAG_ID_EXPOSE_TYPE = R.id.expose_type;

    /**
     * entry widget view exposure set，value is OnRealVisibleListener
     */
    private static final int TAG_ID_EXPOSURE_PARENT_VIEW = R.id.tag_exposure_parent_view;

    /**
     * exposure type Page
     */
    private static final String EXPOSE_TYPE_PAGE = "pageExpose";

    /**
     * exposure type Scroll
     */
    public static final String EXPOSE_TYPE_SCROLL = "scrollExpose";

    public static final long RECORD_SHOW_LIMIT_TIME = 1 * 1000;

    /**
     * Divisor for the half-size threshold: an item measured 300 tall needs a visible height above
     * 150.
     */
    private static final int HEIGHT_HALF = 2;

    /**
     * first、last position length
     */
    private static final int POSITION_NUMBER = 2;

    /**
     * Used when the layout manager is not a LinearLayoutManager; it matches neither VERTICAL nor
     * HORIZONTAL, so isViewValidVisible rejects every item.
     */
    private static final int INVALID_ORIENTATION = -1;

    /**
     * Created lazily by the synchronized getInstance; the other methods and the map they share
     * carry no synchronization.
     */
    private static ExposureReportHelper sInstance;

    /**
     * OnScroll listener
     */
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // when scrolling stops, calculate the visible views
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                calculateRealVisible();
            }
        }
    };

    /**
     * parent view map of recyclerview、grideview
     * factor of parent view:changeView already exposured view postion
     */
    private final HashMap<WeakReference<View>, ArrayList<Integer>> mTotalParentViewHashMap = new HashMap<>();

    /**
     * get instance
     *
     * @return instance
     */
    public static synchronized ExposureReportHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ExposureReportHelper();
        }
        return sInstance;
    }

    @Override
    public void registerParentView(View parentView, OnRealVisibleListener listener) {
        // A null listener registers nothing; otherwise the listener is stored on the view, where
        // calculateRecyclerView reads it back, and an empty position list starts tracking that
        // view.
        if (listener != null) {
            parentView.setTag(TAG_ID_EXPOSURE_PARENT_VIEW, listener);
            mTotalParentViewHashMap.put(new WeakReference<>(parentView), new ArrayList<Integer>()
            );
        }
    }

    /**
     * calculate really visiable item view postion;
     */
    public void calculateRealVisible() {
        for (Map.Entry<WeakReference<View>, ArrayList<Integer>> entry : mTotalParentViewHashMap.entrySet()) {
            View parentView = entry.getKey().get();
            if (parentView instanceof RecyclerView) {
                calculateRecyclerView((RecyclerView) parentView, entry.getValue());
            }
        }
    }

    /**
     * Reports a position only the first time it is seen: with positions 2 to 4 visible and the
     * list holding [2], onRealVisible fires for 3 and 4 and the list becomes [2, 3, 4]. Nothing is
     * reported if the view's tag is no longer an OnRealVisibleListener.
     */
    private void calculateRecyclerView(RecyclerView recyclerView, List<Integer> valueContainer) {
        if (recyclerView == null || valueContainer == null) {
            return;
        }
        Object tag = recyclerView.getTag(TAG_ID_EXPOSURE_PARENT_VIEW);
        if (!(tag instanceof OnRealVisibleListener)) {
            return;
        }
        OnRealVisibleListener listener = (OnRealVisibleListener) tag;
        // check state
        checkItemViewExposeState(recyclerView, new OnItemViewVisibleListener() {
            @Override
            public void onItemViewVisible(int position, View view) {
                if (!valueContainer.contains(position)) {
                    listener.onRealVisible(position, view);
                    valueContainer.add(position);
                }
            }
        });
    }

    /**
     * Removing before adding keeps the shared listener attached at most once, however often this
     * is called for the same RecyclerView.
     */
    public void setRecyclerViewScrollListener(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(onScrollListener);
            recyclerView.addOnScrollListener(onScrollListener);
        }
    }

    /**
     * Drops all registrations, so calculateRealVisible does nothing until views are registered
     * again; the listener tags stay on the views.
     */
    public void release() {
        mTotalParentViewHashMap.clear();
    }

    /**
     * clear real Visible cache
     */
    public void clearRealVisiblePosition() {
        // Keeps the registrations but empties each list, so every position still on screen fires
        // onRealVisible again on the next calculation.
        Set<Map.Entry<WeakReference<View>, ArrayList<Integer>>> entrySet = mTotalParentViewHashMap.entrySet();
        for (Map.Entry<WeakReference<View>, ArrayList<Integer>> entry : entrySet) {
            ArrayList<Integer> valueContainer = entry.getValue();
            valueContainer.clear();
        }
    }

    /**
     * Does nothing unless the view carries a ShowReportBean tag. Service type "100" reports
     * through reportRecCardExpose with the content service id; any other value, including null,
     * reports through reportServiceCardExpose with the service id.
     */
    public static void reportShowData(View tempView) {
        Object tag = tempView.getTag(TAG_ID_REPORT_SHOWN_KEY);
        if (tag instanceof ShowReportBean) {
            ShowReportBean showReportBean = (ShowReportBean) tag;
            if (TextUtils.equals(showReportBean.getServiceType(), "100")) {
                // report exposure of recommand page cards
                SubReportHelper.getInstance().reportRecCardExpose(showReportBean.getContentServiceId(),
                        showReportBean.getCardDate());
            } else {
                SubReportHelper.getInstance().reportServiceCardExpose(showReportBean.getServiceId(),
                        showReportBean.getCardDate());

            }
        }

    }

    /**
     * A view tagged EXPOSE_TYPE_SCROLL is only retagged as page and not reported on this pass; any
     * other view is tagged page and reported, so a view already tagged page is reported again on
     * each call.
     */
    public void recordVisibleViews(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        checkItemViewExposeState(recyclerView, new OnItemViewVisibleListener() {
            @Override
            public void onItemViewVisible(int position, View view) {
                Object value = view.getTag(TAG_ID_EXPOSE_TYPE);
                if (value instanceof String && TextUtils.equals((String) value, EXPOSE_TYPE_SCROLL)) {
                    // if mark scroll expose，defult as page expose, and then move to screen immediately, dont report Expose
                    view.setTag(TAG_ID_EXPOSE_TYPE, EXPOSE_TYPE_PAGE);
                } else {
                    view.setTag(TAG_ID_EXPOSE_TYPE, EXPOSE_TYPE_PAGE);
                    // report show count
                    reportShowData(view);
                }
            }
        });
    }

    /**
     * Requires the view to be VISIBLE, shown and to have a non-empty global visible rectangle,
     * then compares the visible extent along the orientation with half the measured size. A
     * vertical item measured 200 passes with 101 visible pixels but fails with 100, because the
     * test is strictly greater than 200 / 2 = 100.
     */
    private boolean isViewValidVisible(View view, int orientation) {
        boolean isVisible = false;
        if (view != null && view.getVisibility() == View.VISIBLE && view.isShown()
                && view.getGlobalVisibleRect(new Rect())) {
            Rect rect = new Rect();
            // judge visiable
            boolean parentVisible = view.getGlobalVisibleRect(rect);
            boolean heightResult = false;
            if (orientation == LinearLayoutManager.VERTICAL) {
                heightResult = rect.height() > view.getMeasuredHeight() / HEIGHT_HALF;
            }
            boolean widthResult = false;
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                widthResult = rect.width() > view.getMeasuredWidth() / HEIGHT_HALF;
            }
            isVisible = parentVisible && (heightResult || widthResult);
        }
        return isVisible;
    }

    private void checkItemViewExposeState(RecyclerView recyclerView, OnItemViewVisibleListener listener) {
        if (!isRecyclerViewVisible(recyclerView)) {
            return;
        }
        if (listener == null) {
            return;
        }
        // Both start at 0, so without a LinearLayoutManager the loop below checks only position 0.
        final int[] positions = new int[POSITION_NUMBER];
        int orientation = INVALID_ORIENTATION;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // When nothing is laid out these return RecyclerView.NO_POSITION, -1, so the loop runs
            // once for -1, finds no view and reports nothing.
            positions[0] = linearLayoutManager.findFirstVisibleItemPosition();
            positions[1] = linearLayoutManager.findLastVisibleItemPosition();
            orientation = linearLayoutManager.getOrientation();
        }

        for (int i = positions[0]; i <= positions[1]; i++) {
            if (layoutManager == null) {
                continue;
            }
            View view = layoutManager.findViewByPosition(i);
            int finalOrientation = orientation;
            if (isViewValidVisible(view, finalOrientation)) {
                // The listener receives the SubCardView child when there is one, so exposure tags
                // are read from and written to that child rather than the item root.
                listener.onItemViewVisible(i, getSubCardView(view));
            }
        }
    }

    /**
     * Searches only direct children and returns the first SubCardView; otherwise it returns the
     * view itself, which may be null.
     */
    private View getSubCardView(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                if (childView instanceof SubCardView) {
                    return childView;
                }
            }
        }
        return view;
    }

    /**
     * Gate for every calculation: a RecyclerView that is not VISIBLE or has no on-screen area
     * produces no callbacks.
     */
    private boolean isRecyclerViewVisible(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        if (recyclerView.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        return recyclerView.getGlobalVisibleRect(rect);
    }
}
