/*
 * Exposes rectangles drawn inside one host view as separate accessibility nodes through
 * ExploreByTouchHelper. Each area's position in mVirtualViews is its virtual view id, and touch
 * lookup, node and event population and click handling all resolve ids back through that list. A
 * performed click becomes a call to onBarClicked at the area's centre, which is empty here and is
 * meant to be overridden.
 */
package com.huawei.calendar.accessibility;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import java.util.ArrayList;
import java.util.List;

public class CustomViewTouchHelper extends ExploreByTouchHelper {
    private static final int NO_ITEM = -1;

    /**
     * The list index is the virtual view id, and addItem appends, so ids follow registration
     * order; clearVirtualViews makes every earlier id unknown.
     */
    private List<VirtualView> mVirtualViews = new ArrayList<VirtualView>();

    public CustomViewTouchHelper(View view) {
        super(view);
    }

    /**
     * Arguments are left, top, right and bottom edges, used both for touch hit-testing and as node
     * bounds; duplicates are not checked.
     */
    public void addItem(String descript, int start, int top, int right, int bottom) {
        VirtualView vView = new VirtualView();
        vView.bounds = new Rect(start, top, right, bottom);
        vView.description = descript;
        mVirtualViews.add(vView);
    }

    public void clearVirtualViews() {
        if (mVirtualViews != null && mVirtualViews.size() > 0) {
            mVirtualViews.clear();
        }
    }

    @Override
    protected int getVirtualViewAt(float x, float y) {
        int itemIndex = getItemIndexUnder(x, y);
        // Maps the local NO_ITEM result to the framework's INVALID_ID, so a touch outside every
        // area hits no virtual view.
        return itemIndex == NO_ITEM ? INVALID_ID : itemIndex;
    }

    @Override
    protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
        // Every registered area is reported as visible, with ids 0 to size-1.
        int itemCount = mVirtualViews.size();
        for (int i = 0; i < itemCount; i++) {
            virtualViewIds.add(i);
        }
    }

    @Override
    protected void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event) {
        VirtualView virtualView = getItem(virtualViewId);
        if (virtualView == null) {
            // An unknown id still gets a single space, so the event carries some text.
            event.getText().add(" ");
        } else {
            event.getText().add(virtualView.description);
        }
    }

    protected VirtualView getItem(int virtualViewId) {
        // Ids outside 0..size-1, such as INVALID_ID or an id from before clearVirtualViews, give
        // null.
        if (virtualViewId >= 0 && virtualViewId < mVirtualViews.size()) {
            return mVirtualViews.get(virtualViewId);
        } else {
            return null;
        }
    }

    @Override
    protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
        VirtualView virtualView = getItem(virtualViewId);
        if (virtualView != null) {
            node.setText(virtualView.description);
            node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
            node.setBoundsInParent(virtualView.getBounds());
        } else {
            // Unknown ids still get text and empty bounds, because ExploreByTouchHelper requires
            // bounds on every node it populates.
            node.setText(" ");
            node.setBoundsInParent(new Rect(0, 0, 0, 0));
        }
    }

    protected int getItemIndexUnder(float x, float y) {
        int itemCount = mVirtualViews.size();
        for (int i = 0; i < itemCount; i++) {
            VirtualView virtualView = mVirtualViews.get(i);
            // Coordinates are truncated to int and the first match wins, so if two areas both
            // contain (10, 10) the lower index is returned.
            if (virtualView.getBounds() != null && virtualView.getBounds().contains((int) x, (int) y)) {
                return i;
            }
        }
        return NO_ITEM;
    }

    @Override
    protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        if (action == AccessibilityNodeInfoCompat.ACTION_CLICK) {
            if (mVirtualViews == null || virtualViewId < 0 || virtualViewId >= mVirtualViews.size()) {
                return false;
            }
            // For bounds (0, 0, 100, 40) this calls onBarClicked(50, 20).
            Rect bounds = mVirtualViews.get(virtualViewId).getBounds();
            onBarClicked(bounds.centerX(), bounds.centerY());
            sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_CLICKED);
            return true;
        }
        return false;
    }

    public void onBarClicked(float x, float y) {}
}
