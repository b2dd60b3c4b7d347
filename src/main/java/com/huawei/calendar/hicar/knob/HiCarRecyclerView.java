/*
 * A RecyclerView that moves focus one item at a time for knob or D-pad input. Key events the base
 * class leaves unhandled go to executeKeyEvent, which maps up/left and down/right presses to
 * smoothMoveToPosition. That method scrolls to the neighbour of the position last reported through
 * onItemSelect and, after a short delay, requests focus on that item's view. The current position
 * therefore comes from item holders calling onItemSelect, not from this view tracking focus
 * itself.
 */
package com.huawei.calendar.hicar.knob;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.Log;
import com.huawei.calendar.hicar.HiCarSimpleEventHolder;
import com.huawei.uikit.car.hwrecyclerview.widget.HwRecyclerView;

public class HiCarRecyclerView extends HwRecyclerView implements
        HiCarSimpleEventHolder.OnItemSelectListener {
    private static final String TAG = "HiCarRecyclerView";
    /**
     * Delay in milliseconds that gives the smooth scroll time to lay out the target row so
     * findViewByPosition can return it.
     */
    private static final long SCROLL_CARD_ITEM_DELAY = 150;
    private int mNextFocusPosition;
    /**
     * Stays 0 until an item holder reports a selection through onItemSelect.
     */
    private int mCurrentFocusPosition;

    public HiCarRecyclerView(Context context) {
        this(context, null);
    }

    public HiCarRecyclerView(Context context,AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HiCarRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The base class gets the event first, and this view's own handling runs only when the
        // base returns false.
        return super.dispatchKeyEvent(event) || executeKeyEvent(event);
    }

    /***
     * Key event handling.
     *
     * @param event Key event.
     * @return Whether the event has been handled.
     */
    private boolean executeKeyEvent(KeyEvent event) {
        if (event == null) {
            Log.info(TAG, "event is null");
            return false;
        }
        boolean isHandled = false;
        // Only key-down is acted on, so key-up and repeated up-events return false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    isHandled = doCarDpadUp();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    isHandled = doCarDpadDown();
                    break;
                default:
                    break;
            }
            Log.info(TAG, "isHandled = " + isHandled);
        }
        return isHandled;
    }

    private boolean doCarDpadUp() {
        return smoothMoveToPosition(true);
    }

    private boolean doCarDpadDown() {
        return smoothMoveToPosition(false);
    }

    /**
     * Scroll item by item.
     *
     * @param isUp Is move up until.
     */
    private boolean smoothMoveToPosition(boolean isUp) {
        // With any layout manager other than LinearLayoutManager no move happens, yet the method
        // still returns true.
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            final LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            int firstItemPosition = linearManager.findFirstVisibleItemPosition();
            int lastItemPosition = linearManager.findLastVisibleItemPosition();
            Log.info(TAG, "smoothMoveToPosition firstItemPosition = " + firstItemPosition
                    + " lastItemPosition = " + lastItemPosition);
            if (isUp) {
                mNextFocusPosition = mCurrentFocusPosition - 1;
                // At the first item the method returns false, so the key is reported as unhandled
                // and can move focus outside the list.
                if (mNextFocusPosition < 0) {
                    mNextFocusPosition = 0;
                    Log.info(TAG, "smoothMoveToPosition need return false");
                    return false;
                }
            } else {
                mNextFocusPosition = mCurrentFocusPosition + 1;
                // At the last item the target stays on the current position but true is still
                // returned. For example, with 5 items and current position 4, next becomes 5,
                // which is >= 5, so it reverts to 4.
                if (mNextFocusPosition >= getAdapter().getItemCount()) {
                    mNextFocusPosition = mCurrentFocusPosition;
                }
            }
            Log.info(TAG, "smoothMoveToPosition isUp = " + isUp + " mCurrentFocusPosition = "
                    + mCurrentFocusPosition + " mNextFocusPosition = " + mNextFocusPosition);
            smoothScrollToPosition(mNextFocusPosition);
            // The runnable reads mNextFocusPosition when it runs, so a second key press within the
            // delay changes which item receives focus.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    View view = linearManager.findViewByPosition(mNextFocusPosition);
                    if (view != null) {
                        view.requestFocus();
                    } else {
                        Log.info(TAG, "smoothMoveToPosition view is null");
                    }
                }
            }, SCROLL_CARD_ITEM_DELAY);
        }
        return true;
    }

    @Override
    public void onItemSelect(int currentFocusPosition) {
        mCurrentFocusPosition = currentFocusPosition;
    }
}
