/*
 * Pages horizontally between at most two child views made by a factory: the displayed child sits
 * at offset 0 and the other is parked one width to its left or right. Horizontal drags are
 * intercepted and fed to a GestureDetector, whose onScroll adds to mScrollX and scrolls the whole
 * container. On release, resetSwitcherState or onFling spring-animates mScrollX to 0 or to plus or
 * minus the width. An animation that completes at a nonzero end without being cancelled swaps the
 * displayed child, resets the scroll and notifies the listener. setSwitchForbid blocks one swipe
 * direction in both dragging and animation.
 */
package com.android.calendar.month;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.calendar.Log;
import com.huawei.dynamicanimation.interpolator.SpringInterpolator;

public class MonthViewSwitcher extends FrameLayout {
    private static final String TAG = "MonthViewSwitcher";

    /**
     * Horizontal travel in pixels from the down point that a move must exceed before the switcher
     * takes the gesture from its children.
     */
    private static final int MOVE_X_LIMIT = 15;
    private static final int MOVE_Y_LIMIT = 30;

    /**
     * Direction values are compared directly with the SWITCH_FORBID values in onScroll, so LEFT
     * and RIGHT must keep the same numbers as FORBID_LEFT and FORBID_RIGHT.
     */
    public static final int SCROLL_DIRECTION_NONE = 0;
    public static final int SCROLL_DIRECTION_LEFT = 1;
    public static final int SCROLL_DIRECTION_RIGHT = 2;

    public static final int SWITCH_FORBID_NONE = 0;
    public static final int SWITCH_FORBID_LEFT = 1;
    public static final int SWITCH_FORBID_RIGHT = 2;

    private static final int DOUBLE_VALUE = 2;

    public interface ViewFactory {
        /**
         * Create a View which will be displayed by {@link MonthViewSwitcher}.
         */
        View makeView();
    }

    public interface SwitcherViewChangeListener {
        void onSwitcherViewChangeEnd();

        void onSwitcherScrollDirectionChange(int scrollDirection);
    }

    /**
     * Index of the displayed child; with two children it is 0 or 1.
     */
    int mWhichChild = 0;
    private float mDownX;
    private float mDownY;
    /**
     * Current horizontal scroll offset in pixels; positive reveals the view parked on the right,
     * negative the one on the left.
     */
    private float mScrollX;
    private int mSwitchForbid = SWITCH_FORBID_NONE;
    /**
     * Last direction the next view was laid out for; reset to NONE when an animation ends so the
     * next drag lays it out again.
     */
    private int mPreviousDirection;
    /**
     * Set just before cancelling an animation so its end callback does not swap the children.
     */
    private boolean mIsCancelAnima;
    private boolean mIsDoingAnimator;

    private ValueAnimator mSwitchAnimator;

    private GestureDetector mGestureDetector;
    private SwitcherViewChangeListener mChangeListener;

    ViewFactory mFactory;

    public MonthViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new MonthSwitcherGestureListener());
    }

    /**
     * The range check tests the argument, not the stored value: with two children, 2 wraps to 0
     * and -1 wraps to 1.
     */
    public void setDisplayedChild(int whichChild) {
        mWhichChild = whichChild;

        if (whichChild >= getChildCount()) {
            // Wrap around to the first view
            mWhichChild =  0;
        }

        if (whichChild < 0) {
            // Wrap around to the last view
            mWhichChild = getChildCount() - 1;
        }

        // The incoming view was parked at plus or minus the width, so the scroll must return to 0
        // when it becomes the child at offset 0.
        mScrollX = 0;
        setScrollX(0);

        showOnly(mWhichChild);
        final boolean hasFocus = getFocusedChild() != null;
        // focus if the currently shown view was focused
        if (hasFocus) requestFocus(FOCUS_FORWARD);
    }

    private void showOnly(int child) {
        // When first constructed, ViewSwitcher will have no children
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (i == child) {
                view.layout(0, 0, getWidth(), getHeight());
            } else {
                // The hidden child is parked on the right; the gesture listener or onLayout moves
                // it to the left when needed.
                view.layout(getWidth(), 0, getWidth() * DOUBLE_VALUE, getHeight());
            }
        }
    }

    public int getDisplayedChild() {
        return mWhichChild;
    }

    /**
     * Show the next child.
     */
    public void showNext() {
        // The next view is parked on the right and the scroll animates from 0 to the width; when
        // the animation ends, the children swap.
        getNextView().layout(getWidth(), 0, getWidth() * DOUBLE_VALUE, getHeight());
        doSwitchChangeAnima(0, getWidth(), 0);
    }

    /**
     * Show the previous child.
     */
    public void showPrevious() {
        getNextView().layout(-getWidth(), 0, 0, getHeight());
        doSwitchChangeAnima(0, -getWidth(), 0);

    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // getNextView and the swap logic assume exactly two children, so extra views are refused.
        if (getChildCount() >= 2) {
            Log.error(TAG, "can't add more than 2 views to ViewSwitcher");
            return;
        }

        super.addView(child, index, params);
        // Keeps the same view displayed when a child is inserted at or before it, for example at
        // index 0 while mWhichChild is 0, which moves it to 1. An append index of -1 skips this.
        if (index >= 0 && mWhichChild >= index) {
            setDisplayedChild(mWhichChild + 1);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int childCount = getChildCount();
        for (int k = 0; k < childCount; k++) {
            // Children's measured sizes are ignored, and every child fills the switcher. The
            // hidden child is placed on the side that a positive or non-positive mScrollX reveals.
            if (k != mWhichChild) {
                if (mScrollX > 0) {
                    getChildAt(k).layout(getWidth(), 0, getWidth() * DOUBLE_VALUE, getHeight());
                } else {
                    getChildAt(k).layout(-getWidth(), 0, 0, getHeight());
                }
            } else {
                getChildAt(k).layout(0, 0, getWidth(), getHeight());
            }
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        mWhichChild = 0;
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
        final int childCount = getChildCount();
        if (childCount == 0) {
            mWhichChild = 0;
        } else if (mWhichChild >= childCount) {
            setDisplayedChild(childCount - 1);
        } else if (mWhichChild == index) {
            setDisplayedChild(mWhichChild);
        } else {
            Log.info(TAG, "remove other view");
        }
    }

    @Override
    public void removeView(View view) {
        final int index = indexOfChild(view);
        if (index >= 0) {
            removeViewAt(index);
        }
    }

    @Override
    public void removeViewInLayout(View view) {
        removeView(view);
    }

    @Override
    public void removeViews(int start, int count) {
        super.removeViews(start, count);
        if (getChildCount() == 0) {
            mWhichChild = 0;
        } else if (mWhichChild >= start && mWhichChild < start + count) {
            setDisplayedChild(mWhichChild);
        } else {
            Log.info(TAG, "remove other view");
        }
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        removeViews(start, count);
    }

    public View getCurrentView() {
        return getChildAt(mWhichChild);
    }

    public View getNextView() {
        // The other child is always the one not displayed, since there are at most two.
        int which = (mWhichChild == 0) ? 1 : 0;
        return getChildAt(which);
    }

    private void obtainView() {
        if (null == mFactory) {
            Log.error(TAG, "obtainView mFactory is null");
            return;
        }

        View child = mFactory.makeView();

        if (null == child) {
            Log.error(TAG, "obtainView child is null");
            return;
        }

        ViewGroup.LayoutParams lp = child.getLayoutParams();

        if (lp == null) {
            // Views without layout params fill the width and wrap their height.
            lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        addView(child, lp);
    }

    public void setFactory(ViewFactory factory) {
        mFactory = factory;
        // Called twice to create both children; calling setFactory again adds nothing, because
        // addView refuses a third child.
        obtainView();
        obtainView();
    }

    public void resetSwitcherState() {
        // If the view is left mid-scroll, animate it to the nearest settled position
        if (mScrollX != 0) {
            // Settles to whichever position is nearer. For width 1000: 400 returns to 0, 600
            // animates to 1000 and swaps, and -500 animates to -1000, because it is not greater
            // than -500.
            int disScreen = (int) (getWidth() * 0.5F);
            if (mScrollX > 0 && mScrollX < disScreen) {
                doSwitchChangeAnima(mScrollX, 0, 0);
            } else if (mScrollX > 0 && mScrollX >= disScreen) {
                doSwitchChangeAnima(mScrollX, getWidth(), 0);
            } else if (mScrollX < 0 && mScrollX >-disScreen) {
                doSwitchChangeAnima(mScrollX, 0, 0);
            } else {
                doSwitchChangeAnima(mScrollX, -getWidth(), 0);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final float x = ev.getX();
        final float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // End the animation immediately when touched again
                if (null != mSwitchAnimator && mIsDoingAnimator) {
                    // end() jumps to the final value and runs the end callback, so a pending swap
                    // finishes before the new gesture starts.
                    mSwitchAnimator.end();
                }

                mDownX = x;
                mDownY = y;

                // The down event goes to a child rather than to onTouchEvent, so it is fed to the
                // detector here to give onScroll and onFling their starting event.
                mGestureDetector.onTouchEvent(ev);
                return false;

            case MotionEvent.ACTION_UP:
                return false;

            case MotionEvent.ACTION_MOVE:
                boolean isAllViewDoingScroll = false;
                boolean isCurrentTypeSub = false;
                final float disX = Math.abs(mDownX - x);
                final float disY = Math.abs(mDownY - y);

                View currentView = getCurrentView();
                if (currentView instanceof MonthAllView) {
                    MonthAllView monthView = (MonthAllView) currentView;
                    isAllViewDoingScroll = monthView.isDoingVerticalScroll();
                    isCurrentTypeSub = monthView.isCurrentTypeSub();
                }

                // Takes the gesture while an animation runs, or when the move is mostly
                // horizontal, for example dx 20 and dy 10. The current MonthAllView can veto the
                // take over with its two checks.
                return (mIsDoingAnimator || (disX > disY && disX > MOVE_X_LIMIT
                        && !isAllViewDoingScroll && !isCurrentTypeSub));

            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // End the animation immediately when touched again
        if (null != mSwitchAnimator && mIsDoingAnimator) {
            mSwitchAnimator.end();
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Settling starts before the detector sees the up event; if that event is a fling,
            // onFling cancels this animation and starts its own.
            resetSwitcherState();
        }

        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    // Animation
    private void doSwitchChangeAnima(float startX, float endX, float velocity) {
        Log.info(TAG, "doSwitchChangeAnima start.");

        // Reject switching towards a forbidden direction
        if (startX > endX && SWITCH_FORBID_RIGHT == mSwitchForbid
                || startX < endX && SWITCH_FORBID_LEFT == mSwitchForbid) {
            // When rebounding, allow bouncing back to avoid swipe stuck
            if (startX == 0) {
                return;
            } else {
                endX = 0;
            }
        }

        // Cancel the currently running animation
        if (null != mSwitchAnimator && mSwitchAnimator.isRunning()) {
            // cancel() runs the end callback; the flag stops it from swapping the children for an
            // interrupted animation.
            mIsCancelAnima = true;
            mSwitchAnimator.cancel();
        }

        mSwitchAnimator = ValueAnimator.ofFloat(startX, endX);
        mSwitchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the animated offset so that later drags and settles continue
                // from it.
                mScrollX = (float) animation.getAnimatedValue();
                scrollSwitchViewX();
            }
        });

        // A separate final copy is needed because endX may have been reassigned above, and the
        // listener needs the end value that was used.
        final float copyEndX = endX;
        mSwitchAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mIsDoingAnimator = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Log.info(TAG, "doSwitchChangeAnima end.");

                mPreviousDirection = SCROLL_DIRECTION_NONE;
                if (0 != copyEndX && !mIsCancelAnima) {
                    // Switch View
                    setDisplayedChild(getDisplayedChild() == 0 ? 1 : 0);

                    if (null != mChangeListener) {
                        mChangeListener.onSwitcherViewChangeEnd();
                    }
                }

                mIsCancelAnima = false;
                mIsDoingAnimator = false;
            }
        });

        SpringInterpolator springInterpolator = getInterpolator(startX, endX, velocity);
        mSwitchAnimator.setInterpolator(springInterpolator);
        mSwitchAnimator.setDuration((long) springInterpolator.getDuration());
        mSwitchAnimator.start();
    }

    private SpringInterpolator getInterpolator(float startX, float endX, float velocity) {
        SpringInterpolator springInterpolator;
        // The spring receives the distance to travel and the fling velocity. A settle back to 0
        // uses a different second constant than a switch, and the animator duration is taken from
        // the spring.
        if (0 == endX) {
            springInterpolator = new SpringInterpolator(
                    228, 30, startX - endX, velocity);
        } else {
            springInterpolator = new SpringInterpolator(
                    228, 26, startX - endX, velocity);
        }

        return springInterpolator;
    }

    private void scrollSwitchViewX() {
        // Scrolling the container moves all children together, revealing the view parked at plus
        // or minus the width.
        this.scrollTo((int) mScrollX, 0);
    }

    public void setSwitcherViewChangeListener(SwitcherViewChangeListener listener) {
        mChangeListener = listener;
    }

    class MonthSwitcherGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The detector's distanceX is the previous x minus the current x, so a finger moving
            // left increases mScrollX.
            mScrollX += distanceX;
            int currentDirection = (mScrollX > 0) ? SCROLL_DIRECTION_LEFT : SCROLL_DIRECTION_RIGHT;

            if (currentDirection == mSwitchForbid) {
                // A step into a forbidden direction is undone, so the content does not move.
                mScrollX = mScrollX - distanceX;
                return false;
            }

            // The next view is moved to the side being revealed only when the direction changes,
            // not on every move.
            if (currentDirection != mPreviousDirection) {
                View child = getNextView();
                if (currentDirection == SCROLL_DIRECTION_LEFT) {
                    child.layout(
                            getWidth(), 0, getWidth() * DOUBLE_VALUE, getHeight());
                } else {
                    child.layout(-getWidth(), 0, 0, getHeight());
                }

                if (null != mChangeListener) {
                    mChangeListener.onSwitcherScrollDirectionChange(currentDirection);
                }

                mPreviousDirection = currentDirection;
            }

            scrollSwitchViewX();
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Ignore flings below the minimum effective velocity
            if (Math.abs(velocityX) < 1220) {
                return false;
            }

            // Cancel the currently running animation
            if (null != mSwitchAnimator && mSwitchAnimator.isRunning()) {
                mIsCancelAnima = true;
                mSwitchAnimator.cancel();
            }

            // A finger moving right reveals the left view, so the scroll animates toward minus the
            // width.
            if ((int) e2.getX() - (int) e1.getX() > 0) {
                // Slide left, right screen
                doSwitchChangeAnima(mScrollX, -getWidth(), velocityX);
            } else {
                // Slide right, left screen
                doSwitchChangeAnima(mScrollX, getWidth(), velocityX);
            }
            return false;
        }
    }

    /**
     * Takes a SWITCH_FORBID value; it is checked in onScroll and doSwitchChangeAnima.
     */
    public void setSwitchForbid(int direction) {
        mSwitchForbid = direction;
    }
}
