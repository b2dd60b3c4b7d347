/*
 * Decides which items of a RecyclerView count as really seen and turns that into exposure
 * callbacks or exposure reports. Registering a parent view stores its OnRealVisibleListener in a
 * view tag and adds a map entry from a weak reference of the view to the positions already
 * reported. The shared scroll listener recomputes every registered view when a list settles to
 * idle. Both calculateRealVisible and recordVisibleViews go through checkItemViewExposeState,
 * which walks the LinearLayoutManager's visible range and keeps only items showing more than half
 * their size along the scroll axis.
 */
package com.huawei.calendar.subscription.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.Utils;
import com.huawei.calendar.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared through getInstance, so all screens use the one map of registered parent views.
 */
public class ExposureReportHelper implements ExposureListener {

    /**
     * int 类型提示，tag的id
     */
    public static final int TAG_ID_REPORT_SHOWN_KEY = R.id.report_shown_key;

    /**
     * int 类型提示，标记id
     */
    public static final int TAG_ID_EXPOSE_TYPE = R.id.expose_type;

    /**
     * 滚动曝光类型
     */
    public static final String EXPOSE_TYPE_SCROLL = "scrollExpose";

    /**
     * 页面曝光类型
     */
    private static final String EXPOSE_TYPE_PAGE = "pageExpose";

    /**
     * Divisor for the half-size rule: with a measured height of 300, more than 150 pixels must be
     * on screen.
     */
    private static final int HEIGHT_HALF = 2;

    /**
     * 位置个数
     */
    private static final int POSITION_NUMBER = 2;

    /**
     * 无效布局方向
     */
    private static final int INVALID_ORIENTATION = -1;

    public static final long RECORD_SHOW_LIMIT_TIME = 1000L;
    /**
     * Tag key under which a registered parent view holds its OnRealVisibleListener;
     * calculateRecyclerView reads it back from the view itself.
     */
    private static final int TAG_ID_EXPOSURE_PARENT_VIEW = R.id.tag_exposure_parent_view;

    private static ExposureReportHelper sInstance;

    private static final String TAG = ExposureReportHelper.class.getSimpleName();
    /**
     * HashMap key-parentView, value-真实可见区域的itemPosition
     */
    private HashMap<WeakReference<View>, ArrayList<Integer>> mTotalParentViewHashMap = new HashMap<>();

    /**
     * 获取单例
     * @return 单例
     */
    public static synchronized ExposureReportHelper getInstance() {
        // Lazily created on first use; the synchronized method keeps concurrent first calls from
        // making two instances.
        if (sInstance == null) {
            sInstance = new ExposureReportHelper();
        }
        return sInstance;
    }

    /**
     * 注册父View，同时初始化calculateRealVisible方法的回调
     *
     * @param view view
     * @param listener listener
     */
    @Override
    public void registerParentView(View view, OnRealVisibleListener listener) {
        // A null listener registers nothing. WeakReference keys compare by identity, so
        // registering the same view again adds a second entry with its own empty list, while the
        // tag keeps only the latest listener.
        if (listener != null) {
            view.setTag(TAG_ID_EXPOSURE_PARENT_VIEW, listener);
            WeakReference<View> parentViewRef = new WeakReference<>(view);
            mTotalParentViewHashMap.put(parentViewRef, new ArrayList<>());
        }
    }

    @Override
    public void calculateRealVisible() {
        // Entries whose view was collected or is not a RecyclerView are skipped but stay in the
        // map until release.
        for (HashMap.Entry<WeakReference<View>, ArrayList<Integer>> entry : mTotalParentViewHashMap.entrySet()) {

            View view = entry.getKey().get();
            if (view instanceof RecyclerView) {
                calculateRecyclerView((RecyclerView) view, entry.getValue());
            }
        }
    }

    @SuppressLint("WrongConstant")
    private void calculateRecyclerView(RecyclerView recyclerView, List<Integer> valueContainer) {
        if (recyclerView == null || valueContainer == null) {
            return;
        }
        // The listener comes from the view's tag, so a view whose tag was replaced by something
        // else is silently ignored.
        Object object = recyclerView.getTag(TAG_ID_EXPOSURE_PARENT_VIEW);
        if (object instanceof OnRealVisibleListener) {
            OnRealVisibleListener listener = (OnRealVisibleListener) object;
            // 每个position只回调一次
            OnItemViewVisibleListener onItemViewVisibleListener = new OnItemViewVisibleListener() {
                @Override
                public void onItemViewVisible(int position, View itemView) {
                    // The list persists across calls, so an item seen on three idle scrolls is
                    // reported only the first time, until clearRealVisiblePosition empties it.
                    if (!valueContainer.contains(position)) {
                        listener.onRealVisible(position, itemView);
                        valueContainer.add(position);
                    }
                }
            };

            checkItemViewExposeState(recyclerView, onItemViewVisibleListener);
        }
    }

    /**
     * 设置RecyclerView的滚动监听器
     *
     * @param recyclerView recyclerView
     */
    public void setRecyclerViewScrollListener(@Nullable RecyclerView recyclerView) {
        if (recyclerView != null) {
            // Removing first makes repeated calls harmless; without it each call would stack
            // another listener and recompute several times per idle.
            recyclerView.removeOnScrollListener(onScrollListener);
            recyclerView.addOnScrollListener(onScrollListener);
        }
    }

    /**
     * Release all the data
     */
    public void release() {
        // Drops every registration; calculateRealVisible then does nothing until
        // registerParentView is called again.
        mTotalParentViewHashMap.clear();
    }

    /**
     * 清除真正可见的position
     */
    @Override
    public void clearRealVisiblePosition() {
        for (HashMap.Entry<WeakReference<View>, ArrayList<Integer>> entry :
             mTotalParentViewHashMap.entrySet()) {
            // Keeps the registrations but forgets reported positions, so the next calculation
            // reports every visible item again.
            entry.getValue().clear();
        }
    }

    /**
     * 上报数据
     *
     * @param v v
     */
    public static void reportShowData(@NonNull View v) {
        // Views without a ShowReportBean tag are ignored.
        Object object = v.getTag(TAG_ID_REPORT_SHOWN_KEY);
        if (object instanceof ShowReportBean) {
            ShowReportBean bean = (ShowReportBean) object;
            Context context = Utils.getAppContext();
            // 100为推荐卡片，其余为服务卡片
            if (TextUtils.equals(bean.getServiceType(), "100")) {
                SubReportHelper.getInstance().reportRecCardExpose(context, bean.getContentServiceId(),
                        bean.getCardDate());
            } else {
                SubReportHelper.getInstance().reportServiceCardExpose(context, bean.getServiceId(),
                        bean.getCardDate());
            }
        }
    }

    @SuppressLint("WrongConstant")
    public void recordVisibleViews(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        // 已滚动曝光过的item只改标记，不再上报
        OnItemViewVisibleListener onItemViewVisibleListener = new ExposureReportHelper.OnItemViewVisibleListener() {
            @Override
            public void onItemViewVisible(int position, View itemView) {
                Object object = itemView.getTag(TAG_ID_EXPOSE_TYPE);
                if ((object instanceof String) && TextUtils.equals((String) object, EXPOSE_TYPE_SCROLL)) {
                    itemView.setTag(TAG_ID_EXPOSE_TYPE, EXPOSE_TYPE_PAGE);
                } else {
                    itemView.setTag(TAG_ID_EXPOSE_TYPE, EXPOSE_TYPE_PAGE);
                    ExposureReportHelper.reportShowData(itemView);
                }
            }
        };
        checkItemViewExposeState(recyclerView, onItemViewVisibleListener);
    }

    /**
     * Example for a vertical list: measured height 200 and visible rect 120 gives 120 > 100,
     * valid; a rect of exactly 100 fails. Orientation INVALID_ORIENTATION matches neither axis, so
     * the result is always false.
     */
    private boolean isViewValidVisible(View itemView, int orientation) {
        boolean isValid = itemView != null;
        if (isValid) {
            isValid = (itemView.getVisibility() == View.VISIBLE) && itemView.isShown()
                    && itemView.getGlobalVisibleRect(new Rect());
        }
        if (isValid) {
            Rect r = new Rect();
            boolean hasVisibleRect = itemView.getGlobalVisibleRect(r);
            boolean isVisibleHeightEnough = (orientation == RecyclerView.VERTICAL)
                    && (r.height() > itemView.getMeasuredHeight() / HEIGHT_HALF);
            boolean isVisibleWidthEnough = (orientation == RecyclerView.HORIZONTAL)
                    && (r.width() > itemView.getMeasuredWidth() / HEIGHT_HALF);
            isValid = hasVisibleRect && (isVisibleHeightEnough || isVisibleWidthEnough);
        }
        return isValid;
    }

    @SuppressLint("WrongConstant")
    private void checkItemViewExposeState(RecyclerView recyclerView,
            OnItemViewVisibleListener onItemViewVisibleListener) {
        if (isRecyclerViewVisible(recyclerView) && onItemViewVisibleListener != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // When the layout manager is not a LinearLayoutManager, range stays at 0 to 0 and
            // orientation stays invalid, so only position 0 is looked at and it never qualifies.
            int orientation = INVALID_ORIENTATION;
            // range[0]为第一个可见位置，range[1]为最后一个可见位置
            int[] range = new int[POSITION_NUMBER];
            if (layoutManager instanceof LinearLayoutManager) {
                range[0] = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                range[1] = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            }
            // The first and last positions may be only partly visible, so each position in the
            // range is tested on its own by isViewValidVisible.
            for (int i = range[0]; i <= range[1]; i++) {
                int position = i;
                if (layoutManager != null) {
                    View itemView = layoutManager.findViewByPosition(position);
                    boolean isValidVisible = isViewValidVisible(itemView, orientation);
                    if (isValidVisible) {
                        onItemViewVisibleListener.onItemViewVisible(position, itemView);
                    }
                }
            }
        }
    }

    private boolean isRecyclerViewVisible(RecyclerView recyclerView) {
        // The list itself must be VISIBLE and have some area on screen before any item is checked.
        return recyclerView != null && recyclerView.getVisibility() == View.VISIBLE
                && recyclerView.getGlobalVisibleRect(new Rect());
    }

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Recomputing only when scrolling stops avoids work during drag and fling; it covers
            // all registered views, not only the one that scrolled.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                calculateRealVisible();
            }
        }
    };
}
