/*
 * A LinearLayout that paints a rectangle, as tall as the status bar, across its top after its
 * children are drawn, and watches every touch it dispatches. Each dispatched event first notifies
 * the touch listener. When isOpenMoveUpSwitchSubtab is on, handleEvent tracks down, move and up
 * positions to classify the gesture and reports an upward swipe to the scroll listener. Once a
 * gesture is classified as up while the sub tab is shown, events go down as ACTION_CANCEL.
 */
package com.android.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.huawei.calendar.utils.UiUtils;

/**
 * status bar layout.
 */
public class StatusBarLayout extends LinearLayout {
    private static final String TAG = "StatusBarLayout";

    private static final int SCROLL_MODE_UP = 1;
    private static final int SCROLL_MODE_DOWN = 2;
    private static final int SCROLL_MODE_INVALID = -1;
    /**
     * Pixels of upward travel that must be exceeded at ACTION_UP before the scroll listener fires.
     */
    private static final int MIN_SCROLL_DISTANCE = 25;

    private Rect mStatusBarRect = new Rect();
    private Paint mPaint = new Paint();
    private boolean mIsShowSubTab = true;

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays 0 and
     * the painted rectangle has no height.
     */
    private int mStartsBarHeight;
    /**
     * Reset on each ACTION_DOWN and fixed by the first move that qualifies; it stays fixed for the
     * rest of the gesture.
     */
    private int mMode = SCROLL_MODE_INVALID;
    private float mPosX = 0;
    private float mPosY = 0;
    private float mCurPosX = 0;
    private float mCurPosY = 0;
    private static boolean isOpenMoveUpSwitchSubtab = false;

    private GlobalScrollListener mGlobalScrollListener;
    private GlobalTouchListener mGlobalTouchListener;

    public StatusBarLayout(Context context) {
        super(context);
    }

    /**
     * Constructor.
     *
     * @param context Context
     * @param attrs AttributeSet
     */
    public StatusBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStartsBarHeight = UiUtils.getStatusBarHeight(getResources());
    }

    public void setSubTabIsShow(boolean isShow) {
        mIsShowSubTab = isShow;
    }

    public void setGlobalScrollListener(GlobalScrollListener scrollListener) {
        mGlobalScrollListener = scrollListener;
    }

    public void setGlobalTouchListener(GlobalTouchListener touchListener) {
        mGlobalTouchListener = touchListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = this.getMeasuredWidthAndState();
        // A zero width keeps the previous rectangle.
        if (width > 0) {
            mStatusBarRect.set(0, 0, this.getMeasuredWidthAndState(), mStartsBarHeight);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rectangle is painted after the children, so it covers whatever they drew in that
        // band.
        super.dispatchDraw(canvas);
        mPaint.setColor(getResources().getColor(R.color.color_foreground_00, getContext().getTheme()));
        canvas.drawRect(mStatusBarRect, mPaint);
    }

    private void handleEvent(MotionEvent event) {
        // The action is not masked, so pointer actions carrying an index fall to the default
        // branch.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mPosX = event.getX();
                mPosY = event.getY();
                mMode = SCROLL_MODE_INVALID;
                break;
            case MotionEvent.ACTION_MOVE:
                mCurPosX = event.getX();
                mCurPosY = event.getY();
                // Any downward move locks the mode to down. An upward move sets up only when
                // vertical travel beats horizontal travel; otherwise the mode stays invalid and
                // later moves can classify it. Example: down at (100,500), move to (110,480), dy
                // -20 and dx 10, so the mode is up.
                if ((mCurPosY - mPosY) > 0 && (mMode == SCROLL_MODE_INVALID)) {
                    mMode = SCROLL_MODE_DOWN;
                }
                if (((mCurPosY - mPosY) < 0) && (mMode == SCROLL_MODE_INVALID)) {
                    if (Math.abs(mCurPosY - mPosY) > Math.abs(mCurPosX - mPosX)) {
                        mMode = SCROLL_MODE_UP;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Uses the last MOVE position, not the UP position. Example: start y 500, last
                // move y 460, dx 10: 40 > 25 and the mode is up, so the listener fires.
                if ((mCurPosY - mPosY) < 0 && Math.abs(mCurPosY - mPosY) > MIN_SCROLL_DISTANCE
                        && (mMode == SCROLL_MODE_UP)
                        && Math.abs(mCurPosY - mPosY) > Math.abs(mCurPosX - mPosX)) {
                    if (mGlobalScrollListener != null) {
                        mGlobalScrollListener.onGlobalUpScroll();
                    }
                    break;
                }
                break;
            default:
                Log.info(TAG, "default branch for handle motion event");
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGlobalTouchListener != null) {
            mGlobalTouchListener.onGlobalTouch();
        }
        if (isOpenMoveUpSwitchSubtab) {
            handleEvent(ev);
            // handleEvent runs before the rewrite, so the UP is still classified. Rewriting the
            // same event object means children receive ACTION_CANCEL for each later event of the
            // gesture.
            if (mMode == SCROLL_MODE_UP) {
                if (mIsShowSubTab) {
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    return super.dispatchTouchEvent(ev);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
    * GlobalTouchListener.
    */
    public interface GlobalTouchListener {
        void onGlobalTouch();
    }

    /**
    * GlobalScrollListener.
    */
    public interface GlobalScrollListener {
        void onGlobalUpScroll();
    }
}
