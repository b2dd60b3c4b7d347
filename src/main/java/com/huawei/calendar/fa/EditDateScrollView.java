/*
 * A scroll view that always allows over-scroll, drops focus when its size changes, and intercepts
 * a drag only when it is mostly vertical. After each scroll change it polls its own scroll
 * position through PointHandler. Each poll records the position in mLastScrollX and mLastScrollY
 * and schedules another 100 ms later, until two readings match.
 */
package com.huawei.calendar.fa;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.huawei.calendar.leak.LeakOptimizeHandler;

import huawei.android.widget.ScrollView;

public class EditDateScrollView extends ScrollView {
    private static final long MESSAGE_DELAY_TIME = 100;
    private static final int LAST_SCROLL_INIT = -1;
    private static final String TAG = "EditDateScrollView";
    private final Handler mHandler = new PointHandler(this);
    /**
     * -1 so that the first poll after creation sees a change even at position (0, 0) and schedules
     * a second poll.
     */
    private int mLastScrollX = LAST_SCROLL_INIT;
    private int mLastScrollY = LAST_SCROLL_INIT;
    private float mLastX;
    private float mLastY;

    public EditDateScrollView(Context context) {
        super(context);
        setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }

    public EditDateScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }

    public EditDateScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The hasMessages check keeps a single polling chain running, and the first poll runs
        // without delay. E.g. a fling ending at y=300: one poll records 300 and reschedules, the
        // next poll 100 ms later reads 300 again and the chain stops.
        if (!mHandler.hasMessages(0)) {
            mHandler.sendEmptyMessageDelayed(0, 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (hasFocus()) {
            clearFocus();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is the reference for every later move distance. The event still
                // goes to the base class, but false is returned so children receive the down.
                mLastX = ev.getX();
                mLastY = ev.getY();
                super.onInterceptTouchEvent(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                float distanceX = Math.abs(ev.getX() - mLastX);
                float distanceY = Math.abs(ev.getY() - mLastY);
                // Intercept only mostly vertical moves
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // E.g. with a slop of 24 px, a move of 5 px across and 30 px down is intercepted,
                // 30 across and 10 down is left to the child, and 10 by 10 stays within slop and
                // is not intercepted.
                if (distanceX > touchSlop || distanceY > touchSlop) {
                    return distanceX < distanceY;
                }
                return false;
            // Up, cancel and multi-pointer actions never intercept.
            default:
                return false;
        }
    }

    private static class PointHandler extends LeakOptimizeHandler<EditDateScrollView> {
        public PointHandler(EditDateScrollView object) {
            super(object);
        }

        @Override
        public void handleMessageOptimize(EditDateScrollView o, Message msg) {
            int scrollX = o.getScrollX();
            int scrollY = o.getScrollY();
            // Keep polling until the scroll position stops changing
            if (o.mLastScrollX != scrollX || o.mLastScrollY != scrollY) {
                o.mLastScrollX = scrollX;
                o.mLastScrollY = scrollY;
                o.mHandler.sendEmptyMessageDelayed(0, MESSAGE_DELAY_TIME);
            }
        }
    }
}
