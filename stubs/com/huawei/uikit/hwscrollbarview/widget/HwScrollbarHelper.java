// Stand-in for the vendor UI kit's HwScrollbarHelper: binding turns on the scrolling view's own scroll bar.
package com.huawei.uikit.hwscrollbarview.widget;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Binds a {@link HwScrollbarView} to the view that it shows the scroll position of. Here the
 * scrolling view shows its own vertical scroll bar instead.
 */
public final class HwScrollbarHelper {
    private HwScrollbarHelper() {
    }

    public static void bindListView(AbsListView listView, HwScrollbarView scrollbarView) {
        bind(listView, true);
    }

    public static void bindRecyclerView(RecyclerView recyclerView, HwScrollbarView scrollbarView) {
        bind(recyclerView, true);
    }

    public static void bindScrollView(ScrollView scrollView, HwScrollbarView scrollbarView,
                                      boolean isShowScrollbar) {
        bind(scrollView, isShowScrollbar);
    }

    private static void bind(View scrollingView, boolean isShowScrollbar) {
        if (scrollingView != null) {
            scrollingView.setVerticalScrollBarEnabled(isShowScrollbar);
        }
    }
}
