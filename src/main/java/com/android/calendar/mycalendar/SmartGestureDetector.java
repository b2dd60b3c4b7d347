/*
 * Turns raw touch events into down, move, move-end, fling and single-tap callbacks on a listener.
 * onTouchEvent feeds each event to a velocity tracker and dispatches by action: handleMove decides
 * whether the finger has left the tap region and reports moves, and handleUp chooses between a tap
 * and a move-end with an optional fling. The stored down event, last reported move event and
 * tracker are shared state; they are copied on down or move and released on up or cancel. A down
 * must come before any move, because handleMove reads the stored down event.
 */
package com.android.calendar.mycalendar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Detects various gestures and events using the supplied {@link MotionEvent}s. The {@link OnGestureListener} callback will notify users when a particular motion event has occurred.
 */
public class SmartGestureDetector {
	private static final int VELOCITY_UNIT = 1000; // 速率单位
	private OnGestureListener mListener; // 监听器
	/**
	 * Holds the slop squared so it can be compared with squared distances without taking a square
	 * root.
	 */
	private int mTouchSlopSquare; // 最小移动距离
	/**
	 * Compared against velocities in pixels per second, because VELOCITY_UNIT is 1000
	 * milliseconds.
	 */
	private int mMinimumFlingVelocity; //快速滑动
	private VelocityTracker mVelocityTracker; // 速率跟踪器
	private boolean mIsAlwaysInTapRegion; // 为True,单击
	private MotionEvent mLastMoveEvent, mCurrentDownEvent; // 最近一次Move事件和当前Down事件

	public SmartGestureDetector(OnGestureListener l) {
		this(null, l);
	}

	public SmartGestureDetector(Context context, OnGestureListener l) {
		this.mListener = l;
		init(context);
	}

	public void setOnGestureListener(OnGestureListener l) {
		this.mListener = l;
	}

	private void init(Context context) {
		int touchSlop;
		// Without a context the unscaled defaults are used.
		if (context == null) {
			touchSlop = ViewConfiguration.getTouchSlop();
			mMinimumFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
		} else {
			final ViewConfiguration configuration = ViewConfiguration.get(context);
			touchSlop = configuration.getScaledTouchSlop();
			mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		}
		mTouchSlopSquare = touchSlop * touchSlop;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		final float y = ev.getY();
		final float x = ev.getX();
		boolean handled = false;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mIsAlwaysInTapRegion = true;
			mCurrentDownEvent = MotionEvent.obtain(ev);
			handled |= mListener.onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			handled = handleMove(ev, handled, y, x);
			break;
		case MotionEvent.ACTION_UP:
			handled = handleUp(ev);
			// Released only after handleUp, because handleUp passes these events to the listener.
			if (mCurrentDownEvent != null) mCurrentDownEvent.recycle();
			mCurrentDownEvent = null;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (mLastMoveEvent != null) mLastMoveEvent.recycle();
			mLastMoveEvent = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mCurrentDownEvent != null) mCurrentDownEvent.recycle();
			mCurrentDownEvent = null;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (mLastMoveEvent != null) mLastMoveEvent.recycle();
			mLastMoveEvent = null;
		}

		return handled;
	}

	// 处理Up事件
	private boolean handleUp(MotionEvent ev) {
		boolean handled;
		if (mIsAlwaysInTapRegion) {
			return mListener.onSingleTapUp(ev);
		} else {
			MotionEvent preEv = MotionEvent.obtain(ev);
			final VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(VELOCITY_UNIT);
			final float velocityY = velocityTracker.getYVelocity();
			final float velocityX = velocityTracker.getXVelocity();

			handled = mListener.onMoveEnd(mCurrentDownEvent, mLastMoveEvent, preEv);

			// A fling needs only one axis over the threshold: with a minimum of 50, velocities of
			// 30 and -80 still fling.
			if (Math.abs(velocityY) > mMinimumFlingVelocity
					|| Math.abs(velocityX) > mMinimumFlingVelocity) {
				handled |= mListener.onFling(mCurrentDownEvent, preEv, velocityX, velocityY);
			}
			preEv.recycle();
		}
		return handled;
	}

	// 处理Move事件
	private boolean handleMove(MotionEvent ev, boolean handled, final float y, final float x) {
		if (mIsAlwaysInTapRegion) {
			final int deltaX = (int) (x - mCurrentDownEvent.getX());
			final int deltaY = (int) (y - mCurrentDownEvent.getY());
			int distance = (deltaX * deltaX) + (deltaY * deltaY);
			// With a slop of 8 the square is 64, so a delta of (5,6) gives 61 and stays a tap,
			// while (6,6) gives 72 and leaves the tap region for the rest of the gesture.
			if (distance > mTouchSlopSquare) {
				mIsAlwaysInTapRegion = false;
			}
		}
		// The first move only sets the baseline and fires no onMove.
		if (mLastMoveEvent == null) {
			mLastMoveEvent = MotionEvent.obtain(ev);
		} else {
			final int deltaX = (int) (x - mLastMoveEvent.getX());
			final int deltaY = (int) (y - mLastMoveEvent.getY());
			int distance = (deltaX * deltaX) + (deltaY * deltaY);
			if (distance > mTouchSlopSquare) {
				// The copy becomes the new baseline, so onMove fires only after the finger travels
				// beyond the slop from the last reported position. The old baseline is recycled
				// only after the listener has used it.
				final MotionEvent preEv = MotionEvent.obtain(ev);
				handled = mListener.onMove(mCurrentDownEvent, mLastMoveEvent, preEv);
				mLastMoveEvent.recycle();
				mLastMoveEvent = preEv;
			}
		}
		return handled;
	}

	public interface OnGestureListener {

		public boolean onDown(MotionEvent ev);

		public boolean onMove(MotionEvent downEv, MotionEvent preEv, MotionEvent currentEv);

		public boolean onMoveEnd(MotionEvent downEv, MotionEvent preEv, MotionEvent currentEv);

		public boolean onSingleTapUp(MotionEvent ev);

		public boolean onFling(MotionEvent downEv, MotionEvent currentEv, float velocityX,
				float velocityY);
	}
}
