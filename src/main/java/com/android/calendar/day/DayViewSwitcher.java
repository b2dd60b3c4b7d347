/*
 * A ViewSwitcher whose current child is a DayView. It paints the selected event on top of the
 * child, with a handle on its top and bottom edges, and lets the user move the event or drag
 * either edge to change its start or end time. Touches go to a GestureDetector: the down event
 * sets mTouchArea, scroll callbacks move mSelectedEvent's rect, and the up event turns the rect
 * back into 15-minute times, a day and millis. Handler messages auto-scroll the DayView while the
 * finger is near the top or bottom, and page to another day while the event is held past a side
 * edge. The two kinds of message cancel each other.
 */
package com.android.calendar.day;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewSwitcher;

import com.android.calendar.CalendarApplication;
import com.android.calendar.DayView;
import com.android.calendar.Event;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.util.CustTime;

/**
 * View switcher of the day view that lets the user drag and resize the
 * selected event.
 */
public class DayViewSwitcher extends ViewSwitcher {
    private static final String TAG = "DayViewSwitcher";
    /**
     * Minimum text-rect width, in dp before density scaling, below which drawEventText draws no
     * text.
     */
    private static final int ROW_WIDTH_INIT = 13;
    /**
     * number of the calendar grid vertical offset
     */
    private static final int VERTICAL_OFFSET_INIT = 2;
    /**
     * number of the calendar horizental offset
     */
    private static final int HORIZENTAL_OFFSET_INIT = 10;
    /**
     * Upper bound for an event's end minute; moves and resizes are limited so the event ends at or
     * before 24:00.
     */
    private static final int MINUTES_IN_ONE_DAY = 60 * 24;
    private static final int EVENT_RECT_STROKE_WIDTH = 2;
    /**
     * Step in minutes that start, end and displayed drag times are rounded to.
     */
    private static final int MIN_DRAG_MINUTES = 15;
    private static final int NEW_EVENT_MARGIN = 4;
    private static final int NEW_EVENT_WIDTH = 2;
    private static final int NEW_EVENT_MAX_LENGTH = 16;
    private static final int LINE_HEIGHT_ADD = 3;
    private static final float HALF_VALUE = 2.0f;
    private static final float ONE_THIRD = 3.0f;
    private static final int ONE_QUARTER = 4;
    private static final int EVENT_RADIUS_INIT = 12;
    private static final int MINUTE_ONE_HOUR = 60;
    private static final int GRID_LINE_INNER_WIDTH = 2;
    private static final int GRID_LINE_INNER_HALF_WIDTH = 1;
    private static final int GRID_AREA_SELECTED_ALPHA = 178;
    /**
     * Pixel band next to the bottom edge or the grid top that starts vertical auto-scroll while
     * dragging.
     */
    private static final int POSITION_REFER = 10;

    private static final int MINUTE_HALF_HOUR = 30;
    /**
     * Passed to DayView.setDragTime on release in place of a real minute.
     */
    private static final int MINUTE_DEFAULT = -1;
    private static final int HOUR_OF_DAY_COUNT = 24;

    /**
     * Delay in ms between automatic page switches while an event is held past a side edge.
     */
    private static final long DELAY = 1000;
    private static final long SWITCH_VIEW_DURATION = 300;
    private static final int FORWARD = 1;
    private static final int BACKWARD = -1;
    private static final float SIX_TIMES = 6.0f;
    /**
     * Variables for dragging an event are for changing the time or changing the
     * duration.
     */
    public static final int TOUCH_INIT = 0;
    /**
     * touch for blank part of scedule,just hold down or slide,do nothing!!
     */
    public static final int TOUCH_BLANK_AREA = 1;
    /**
     * The three touch-area codes use separate bits: up point is 16, down point is 32, and the
     * whole body is both (48), so each switch over mTouchArea can tell them apart.
     */
    public static final int TOUCH_DOWN_POINT = 1 << 5;
    public static final int TOUCH_UP_POINT = 1 << 4;
    public static final int TOUCH_SELECT_AREA = 1 << 4 | 1 << 5;

    private static final int LEFT_RIGHT_MESSAGE_WHAT = 111;
    private static final int UP_DOWN_MESSAGE_WHAT = 222;

    private static final int ALPHA_VALUE = 217;

    /**
     * These sizes are in dp and the constructor scales them by screen density.
     */
    private int mDragPointTouchVerticalOffset = VERTICAL_OFFSET_INIT;
    private int mDragPointTouchHorizontalOffset = HORIZENTAL_OFFSET_INIT;
    private int mMinCellWidthWithText = ROW_WIDTH_INIT;

    private int mDragPointSize = 0;

    private int mEventTextTopMargin = 0;
    private int mEventTextBottomMargin = 0;
    private int mEventTextRightMargin = 0;
    private int mEventTextLeftMargin = 0;

    /**
     * A quarter of the event_min_height dimension, in pixels; computeClosestRect keeps every
     * snapped event at least this tall.
     */
    private int mMinEventHeight = 0;

    /**
     * Set by the down event and read by scroll, tap and up handling. Up resets it to TOUCH_INIT,
     * so every gesture is classified again.
     */
    private int mTouchArea = TOUCH_INIT;

    /**
     * Y coordinate where the time grid starts, copied from the DayView on each touch; tops are
     * clamped to it and touches above it pass to the child.
     */
    private int mFirstCellHeight = 0;
    /**
     * Pixels per ContinueScroll tick; positive scrolls down, negative scrolls up.
     */
    private float mScrollDeltaY = 0;

    private boolean mIsSwitchViewForward = false;
    private boolean mIsArabicLocale = false;

    private Paint mPaint = new Paint();
    private Paint mEventTextPaint = new Paint();
    /**
     * The switcher's own Event instance, filled from setSelectEvent; drags change its rect and
     * times directly.
     */
    private Event mSelectedEvent = null;
    private StaticLayout mEventLayout = null;
    private Drawable mDragPointDrawable = null;

    private Rect mRect = null;
    private RectF mRectF = new RectF();

    private GestureDetector mGestureDetector = null;

    private CalendarGestureListener mCalendarGestureListener = null;

    private int mEventRoundRectRadius = EVENT_RADIUS_INIT;

    private int mNumDays;
    private boolean mIsAddingEvent = false;
    private int mNewEventMargin = NEW_EVENT_MARGIN;
    private int mNewEventWidth = NEW_EVENT_WIDTH;
    private int mNewEventMaxLength = NEW_EVENT_MAX_LENGTH;

    /**
     * Minute of the event top at the last accessibility announcement; it starts at 0.
     */
    private int mOriginMinute;

    private ContinueScroll mContinuScroll;
    private SwitchRunnable mSwitchViewRunnable;
    /**
     * Reused templates whose what codes identify pending page-switch and auto-scroll messages, so
     * they can be checked for and removed.
     */
    private Message mLeftAndRightDrag;
    private Message mDownAndUpDrag;
    /**
     * Set in onAttachedToWindow; the clear and send helpers expect it to be non-null.
     */
    private Handler mHandler;
    private float mImageMargin;

    private Paint mAddEventPaint;
    private int mCalendarGridAreaSelected;
    private int mNewEventHintColor;

    public DayViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        float density = res.getDisplayMetrics().density;
        // The int casts truncate. For example, at density 2.75 the 13 dp text width becomes 35 px.
        if (density != 1.0f) {
            mMinCellWidthWithText = (int) (mMinCellWidthWithText * density);
            mDragPointTouchVerticalOffset = (int) (mDragPointTouchVerticalOffset * density);
            mDragPointTouchHorizontalOffset = (int) (mDragPointTouchHorizontalOffset * density);
            mNewEventMargin = (int) (mNewEventMargin * density);
            mNewEventWidth = (int) (mNewEventWidth * density);
            mNewEventMaxLength = (int) (mNewEventMaxLength * density);
        }
        mDragPointSize = (int) res.getDimension(R.dimen.dayview_drag_point);
        mDragPointDrawable = res.getDrawable(R.drawable.ic_event_editor);
        mDragPointDrawable.setTint(Utils.setSystemColor(context, android.R.attr.colorAccent));
        mImageMargin = res.getDimension(R.dimen.image_margin_in_dayview);

        mEventTextRightMargin = mEventTextLeftMargin = (int) res
                .getDimension(R.dimen.event_text_horizontal_margin);
        mEventTextTopMargin = (int) res.getDimension(R.dimen.event_text_vertical_top_margin);
        mEventTextBottomMargin = (int) res.getDimension(R.dimen.event_text_vertical_bottom_margin);

        // The dimension is cast to int before the integer division by 4, so a 50.5 px dimension
        // gives 12.
        mMinEventHeight = (int) res.getDimension(R.dimen.event_min_height) / ONE_QUARTER;

        mCalendarGestureListener = new CalendarGestureListener();
        mGestureDetector = new GestureDetector(context, mCalendarGestureListener);
        // Long press is off, so holding a finger still never fires a long-press callback.
        mGestureDetector.setIsLongpressEnabled(false);

        mContinuScroll = new ContinueScroll();
        mSwitchViewRunnable = new SwitchRunnable();

        mIsArabicLocale = Utils.isArabicLanguage();

        mAddEventPaint = new Paint();
        mCalendarGridAreaSelected = Utils.setSystemColor(context, android.R.attr.colorAccent);
        mNewEventHintColor = Utils.setSystemColor(context,
                android.R.attr.textColorPrimaryInverse);
    }

    @Override
    protected void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
    }

    /**
     * Passing null drops the selection. Otherwise the argument's fields go into the switcher's own
     * instance through copyTo. The touch area is set only when there was no selection before:
     * while adding an event it is TOUCH_INIT, so the next down is classified. Otherwise it is
     * TOUCH_SELECT_AREA, so moves that follow are consumed and drag the whole event.
     */
    public void setSelectEvent(Event event) {
        Log.info(TAG, "event is null or not + " + (event == null));
        if (event == null) {
            mSelectedEvent = null;
        } else {
            if (mSelectedEvent == null) {
                mSelectedEvent = Event.newInstance();
                if (mIsAddingEvent) {
                    mTouchArea = TOUCH_INIT;
                } else {
                    mTouchArea = TOUCH_SELECT_AREA;
                }
            }
            event.copyTo(mSelectedEvent);
        }
    }

    /**
     * Copies the original day, minute and millis fields back over the edited ones. The on-screen
     * rect (top, bottom, left, right) is left as it is.
     */
    public void restoreEditEvent() {
        if (mSelectedEvent != null) {
            mSelectedEvent.startDay = mSelectedEvent.originalStartDay;
            mSelectedEvent.endDay = mSelectedEvent.originalEndDay;
            mSelectedEvent.startTime = mSelectedEvent.originalStartTime;
            mSelectedEvent.endTime = mSelectedEvent.originalEndTime;
            mSelectedEvent.startMillis = mSelectedEvent.originalStartMillis;
            mSelectedEvent.endMillis = mSelectedEvent.originalEndMillis;
        }
    }

    public Event getSelectEvent() {
        return mSelectedEvent;
    }

    public void setEventLayout(StaticLayout eventlayout) {
        mEventLayout = eventlayout;
    }

    public void setRoundRectRadius(int value) {
        mEventRoundRectRadius = value;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mHandler == null) {
            // The attached view's handler runs on the UI thread. A new Handler is the fallback if
            // none is available.
            mHandler = getHandler();
            if (mHandler == null) {
                mHandler = new Handler();
            }
        }
    }

    /**
     * Every event goes to the gesture detector first, even when nothing is selected, so taps can
     * still end add-event mode. Because the detector runs before the up case below, onSingleTapUp
     * still sees the touch area set on down.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        DayView dayView = (DayView) getCurrentView();
        if (dayView == null) {
            return super.dispatchTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        if (mSelectedEvent == null) {
            return super.dispatchTouchEvent(event);
        }
        mFirstCellHeight = dayView.getFirstCellHeight();

        float touchX = event.getX();
        float touchY = event.getY();
        int action = event.getAction();

        Log.info(TAG, action + " event.getPointerCount() = " + event.getPointerCount());
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            return isDispatchTouchEventDown(event, touchX, touchY);
        case MotionEvent.ACTION_UP:
            return isDispatchTouchEventUp(dayView, event);
        // While a handle or the body is being dragged, moves are consumed here and never reach the
        // DayView, so it does not scroll itself; the drag happens in onScroll.
        case MotionEvent.ACTION_MOVE:
            // touch on blank area or nothing touched yet
            if (mTouchArea == TOUCH_BLANK_AREA || mTouchArea == TOUCH_INIT) {
                return super.dispatchTouchEvent(event);
            }
            // happens when point up/down/edge area
            else {
                return true;
            }

        default:
            return super.dispatchTouchEvent(event);
        }

    }

    public void setNumDays(int days) {
        mNumDays = days;
    }

    public int getNumDays() {
        return mNumDays;
    }

    /**
     * The pending auto-scroll and page-switch messages are removed, and the touch area is reset
     * before the times are computed, using the value it had during the gesture. A blank or
     * unclassified gesture goes on to the child. Otherwise an event whose start year falls outside
     * 1 to 5000 is put back to its original times. The rect is snapped to the rounded times and
     * the drag time is reset. A recurring event that changed is saved through saveRepeatedEvent.
     */
    private boolean isDispatchTouchEventUp(DayView dayView, MotionEvent event) {
        clearUpAndDownDragMessage();
        clearDragEventMessage();
        int currentTouchArea = mTouchArea;
        mTouchArea = TOUCH_INIT;
        // set time and date displayed on top for the selected event
        computeEventTime(dayView, currentTouchArea);
        if (mSelectedEvent == null || currentTouchArea == TOUCH_BLANK_AREA
                || currentTouchArea == TOUCH_INIT) {
            return super.dispatchTouchEvent(event);
        }
        if (isOverMinOrMaxDay(mSelectedEvent)) {
            restoreEditEvent();
            mSelectedEvent.isChanged = false;
        }
        computeClosestRect(dayView, currentTouchArea);
        dayView.setDragTime(MINUTE_DEFAULT);
        if (!TextUtils.isEmpty(mSelectedEvent.rRule) && mSelectedEvent.isChanged) {
            dayView.saveRepeatedEvent();
        }
        invalidate();
        return true;
    }

    /**
     * Touches on or above the grid top always go to the child. Only an unclassified gesture is
     * classified, and the up handle is tested first, so when both handles of a short event overlap
     * a touch, the up handle wins. Body hits exclude handle hits. A blank hit is recorded and
     * passed on, so the DayView can still scroll.
     */
    private boolean isDispatchTouchEventDown(MotionEvent event, float touchX, float touchY) {
        if (mFirstCellHeight >= touchY) {
            return super.dispatchTouchEvent(event);
        }
        if (mTouchArea == TOUCH_INIT) {
            if (isTouchUpDragPoint(touchX, touchY)) {
                mTouchArea = TOUCH_UP_POINT;
                return true;
            } else if (isTouchDownDragPoint(touchX, touchY)) {
                mTouchArea = TOUCH_DOWN_POINT;
                return true;
            } else if (isTouchEventForDrag(touchX, touchY)) {
                mTouchArea = TOUCH_SELECT_AREA;
                return true;
            } else {
                mTouchArea = TOUCH_BLANK_AREA;
                return super.dispatchTouchEvent(event);
            }
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * Removes both the posted SwitchRunnable and any message with the page-switch what code, then
     * drops the template so the next send builds a new one.
     */
    private void clearDragEventMessage() {
        mHandler.removeCallbacks(mSwitchViewRunnable);
        if (mLeftAndRightDrag != null) {
            mHandler.removeMessages(mLeftAndRightDrag.what);
            mLeftAndRightDrag = null;
        }
    }

    private void clearUpAndDownDragMessage() {
        mHandler.removeCallbacks(mContinuScroll);
        if (mDownAndUpDrag != null) {
            mHandler.removeMessages(mDownAndUpDrag.what);
            mDownAndUpDrag = null;
        }
    }

    public void setAddingEvent(boolean isAddingEvent) {
        mIsAddingEvent = isAddingEvent;
    }

    /**
     * Drawn after super.dispatchDraw, so the edited event sits on top of the DayView. Nothing is
     * drawn until both an event and a layout have been set.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSelectedEvent == null || mEventLayout == null) {
            return;
        }
        DayView dayView = (DayView) getCurrentView();
        int firstCellYPosition = dayView.getFirstCellHeight();

        if (!isNeedDrawEvent(firstCellYPosition)) {
            return;
        }
        drawEvent(canvas, firstCellYPosition);
    }

    /**
     * The vertical span includes half a handle above and below. For example, with a 40 px handle,
     * a top of 500 gives 480, which is past a 460 px view, so nothing is drawn.
     */
    private boolean isNeedDrawEvent(int firstCellYPosition) {
        if (mSelectedEvent == null) {
            return false;
        }
        float eventRectTop = mSelectedEvent.top - mDragPointSize / HALF_VALUE;
        if (eventRectTop > getHeight()) {
            return false;
        }
        float eventRectBottom = mSelectedEvent.bottom + mDragPointSize / HALF_VALUE;
        if (eventRectBottom < firstCellYPosition) {
            return false;
        }
        return true;
    }

    /**
     * Calculates whether the given event exceeds the maximum or minimum date
     */
    private boolean isOverMinOrMaxDay(Event event) {
        int startDay = event.startDay;
        CustTime calendar = new CustTime(Utils.getTimeZone(getContext(), null));
        calendar.setJulianDay(startDay);
        calendar.normalize(true);
        if (calendar.getYear() < 1 || calendar.getYear() > 5000) {
            return true;
        }
        return false;
    }

    /**
     * The canvas origin moves to the event's top-left minus half a handle, so a handle drawn at 0
     * or at the event height is centred on an edge. The clip top maps back to the grid top in view
     * coordinates. For example, top 100, grid top 150 and handle 40 translate by 80, with a clip
     * top of 70, and 80 + 70 = 150. Tablets add the right padding and an event margin to the
     * offset.
     */
    private Rect drawEvent(Canvas canvas, int firstCellYPosition) {
        if (mRect == null) {
            mRect = new Rect();
        }
        int antiStartValue = canvas.save();
        if (CalendarApplication.isPadDevice()) {
            int marginAllEventSpace = getResources().getDimensionPixelSize(
                    R.dimen.margin_all_event_space);
            int horizontalPad = getPaddingRight();
            canvas.translate(mSelectedEvent.left - mDragPointSize / HALF_VALUE + horizontalPad,
                    mSelectedEvent.top - mDragPointSize / HALF_VALUE + marginAllEventSpace);
        } else {
            canvas.translate(mSelectedEvent.left - mDragPointSize / HALF_VALUE,
                    mSelectedEvent.top - mDragPointSize / HALF_VALUE);
        }

        // The clip covers the event plus the handles' overhang on each side, and starts at the
        // grid top so nothing draws over the header.
        mRect.left = 0;
        mRect.right = (int) (mSelectedEvent.right - mSelectedEvent.left + mDragPointSize);
        mRect.top = (int) (firstCellYPosition - mSelectedEvent.top + mDragPointSize / HALF_VALUE);
        mRect.bottom = (int) (mSelectedEvent.bottom - mSelectedEvent.top + mDragPointSize);

        canvas.clipRect(mRect);

        int padding = getResources().getInteger(R.integer.edit_event_rect_offset);
        // Half a handle in translated coordinates is the event's own top-left, so this rect is the
        // event rect; the right edge is widened by the padding resource.
        mRect.top = mDragPointSize / 2;
        mRect.left = mDragPointSize / 2;
        mRect.right = (int) (mSelectedEvent.right - mSelectedEvent.left + mDragPointSize / HALF_VALUE)
                + padding;
        mRect.bottom = (int) (mSelectedEvent.bottom - mSelectedEvent.top + mDragPointSize / HALF_VALUE);
        mRectF.set(mRect);

        if (mIsAddingEvent) {
            drawRectWhenAddingEvent(canvas);
        } else {
            setSelectedEventStyle();
            mEventTextPaint.setTextAlign(Paint.Align.LEFT);
            mEventTextPaint.setAntiAlias(true);
            canvas.drawRoundRect(mRectF, mEventRoundRectRadius, mEventRoundRectRadius, mPaint);

            // The rect shrinks by one pixel on each side and then by the text margins. The layout
            // is rebuilt each frame from the current rect, so text follows resizing.
            mRect.top++;
            mRect.bottom--;
            mRect.left++;
            mRect.right--;
            setupTextRect(mRect, false);

            DayView dayView = (DayView) getCurrentView();
            dayView.setPaintTextSize(mEventTextPaint, mRect);
            mEventLayout = dayView.createEventLayout(mSelectedEvent, mEventTextPaint, mRect,
                    false, false, true);
            drawEventText(mEventLayout, mRect, canvas, false);
            announceEventAfterMove(dayView);
        }

        drawDragPoint(canvas);
        canvas.restoreToCount(antiStartValue);
        return mRect;
    }

    /** Announces the moved event for accessibility once it moved by at least the drag step. */
    private void announceEventAfterMove(DayView dayView) {
        StringBuilder builder = new StringBuilder();
        dayView.appendEventAccessibilityString(builder, mSelectedEvent);
        int currentMinute = dayView.getMinutesFromPositionOfScreen(mSelectedEvent.top);
        if (currentMinute - mOriginMinute >= MIN_DRAG_MINUTES
                || mOriginMinute - currentMinute >= MIN_DRAG_MINUTES) {
            mOriginMinute = currentMinute;
            announceForAccessibility(builder);
        }
    }

    /**
     * The accent-colour outline is drawn first and then the same round rect is filled at alpha
     * 178. The hint colour set afterwards replaces that alpha with its own, since setColor sets
     * all four ARGB channels.
     */
    private void drawRectWhenAddingEvent(Canvas canvas) {
        // draw event rect
        mAddEventPaint.setColor(mCalendarGridAreaSelected);
        mAddEventPaint.setAntiAlias(true);
        mAddEventPaint.setStyle(Paint.Style.STROKE);
        mAddEventPaint.setStrokeWidth(EVENT_RECT_STROKE_WIDTH);
        canvas.drawRoundRect(mRectF, mEventRoundRectRadius, mEventRoundRectRadius, mAddEventPaint);
        mAddEventPaint.setStyle(Paint.Style.FILL);
        mAddEventPaint.setAlpha(GRID_AREA_SELECTED_ALPHA);
        canvas.drawRoundRect(mRectF, mEventRoundRectRadius, mEventRoundRectRadius, mAddEventPaint);
        // draw hint
        mAddEventPaint.setColor(mNewEventHintColor);
        if (isWeekView()) {
            mAddEventPaint.setStrokeWidth(mNewEventWidth);
            // In week view the hint is a plus sign. Its arm length is the height when the height
            // is less than the width, otherwise the width minus two margins, and never more than
            // mNewEventMaxLength. For example, a 100 x 40 rect with a 32 px cap gives arms of 32,
            // with marginX 34 and marginY 4.
            int rectWidth = mRect.right - mRect.left;
            int rectHeight = mRect.bottom - mRect.top;
            int centerX = (int) (mRect.left + rectWidth / HALF_VALUE);
            int centerY = (int) (mRect.top + rectHeight / HALF_VALUE);
            int maximumLength = rectHeight < rectWidth ? rectHeight : (int) (rectWidth - mNewEventMargin
                    * HALF_VALUE);
            if (mNewEventMaxLength < maximumLength) {
                maximumLength = mNewEventMaxLength;
            }
            int marginY = (int) ((rectHeight - maximumLength) / HALF_VALUE);
            int marginX = (int) ((rectWidth - maximumLength) / HALF_VALUE);
            canvas.drawLine(mRect.left + marginX, centerY, mRect.right - marginX, centerY,
                    mAddEventPaint);
            canvas.drawLine(centerX, mRect.top + marginY, centerX, mRect.bottom - marginY,
                    mAddEventPaint);
        } else {
            // In single-day view the DayView draws the hint itself, using a top margin scaled to
            // the rect height.
            DayView dayView = (DayView) getCurrentView();
            int marginTop = dayView.getMargin(mEventTextTopMargin, mRect.bottom - mRect.top);
            dayView.setRectPaint(mAddEventPaint, canvas, mRect, marginTop);
        }
    }

    private boolean isWeekView() {
        return mNumDays > 1 ? true : false;// just consider dayview or weekview
                                           // to draw
    }

    /**
     * The paint always ends as an opaque fill in measuredColor. Of the attendee statuses, only a
     * declined one changes that colour, through getDeclinedColorFromColor.
     */
    private void setSelectedEventStyle() {
        int measuredColor = mSelectedEvent.color;
        int status = mSelectedEvent.selfAttendeeStatus;
        switch (status) {
        case CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED:
        case CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE:
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            break;
        case CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED:
            measuredColor = Utils.getDeclinedColorFromColor(measuredColor);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            break;
        case CalendarContract.Attendees.ATTENDEE_STATUS_INVITED:
            Log.info(TAG, "ATTENDEE_STATUS_INVITED");
            break;
        default:
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        mPaint.setAntiAlias(true);
        mPaint.setColor(measuredColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAlpha(255);
    }

    /**
     * Text is drawn only down to the bottom of the last line that fits completely. For example,
     * with line bottoms 20, 40 and 60 and a 50 px rect, text is clipped at 40 - 2. If even the
     * first line does not fit, nothing is drawn. The passed rect is overwritten, and enoughToDraw
     * adds 3 px to the kept height.
     */
    private void drawEventText(StaticLayout eventLayout, Rect rect, Canvas canvas,
            boolean enoughToDraw) {
        int rectWidth = rect.right - rect.left;
        int rectHeight = rect.bottom - rect.top;
        int eventHeight = 0;
        if (eventLayout == null || rectWidth < mMinCellWidthWithText) {
            return;
        } else {
            eventLayout.getPaint().setAlpha(ALPHA_VALUE);
        }

        int lineCount = eventLayout.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            int lineBottom = eventLayout.getLineBottom(i);
            if (lineBottom > rectHeight) {
                break;
            }
            if (enoughToDraw) {
                eventHeight = lineBottom + LINE_HEIGHT_ADD;
            } else {
                eventHeight = lineBottom;
            }
        }
        if (eventHeight == 0) {
            return;
        }
        int antiStartValue = canvas.save();
        // The layout draws from its own origin, so the canvas moves to the rect's corner and the
        // rect is rebuilt in those local coordinates.
        canvas.translate(rect.left, rect.top + 0);
        rect.left = 0;
        rect.right = rectWidth;
        rect.top = 0;
        rect.bottom = eventHeight - 2; // margin for edit event text (Edit event
                                       // must be over draw event).
        canvas.clipRect(rect);
        eventLayout.draw(canvas);
        canvas.restoreToCount(antiStartValue);
    }

    private void drawDragPoint(Canvas canvas) {
        drawUpDragPoint(canvas);
        drawDownDragPoint(canvas);
    }

    /**
     * The left edge is half the event width. Because the canvas origin is already half a handle
     * left of the event, the handle ends up centred horizontally on the event and vertically on
     * its top edge.
     */
    private void drawUpDragPoint(Canvas canvas) {
        mRect.top = 0;
        mRect.left = (int) (mSelectedEvent.right - mSelectedEvent.left) / 2;
        mRect.right = mRect.left + mDragPointSize;
        mRect.bottom = mRect.top + mDragPointSize;

        mDragPointDrawable.setBounds(mRect);
        mDragPointDrawable.draw(canvas);
    }

    /**
     * At a local top equal to the event height, the handle is centred on the event's bottom edge,
     * in the same column as the up handle.
     */
    private void drawDownDragPoint(Canvas canvas) {
        mRect.top = (int) (mSelectedEvent.bottom - mSelectedEvent.top);
        mRect.left = (int) (mSelectedEvent.right - mSelectedEvent.left) / 2;
        mRect.right = mRect.left + mDragPointSize;
        mRect.bottom = mRect.top + mDragPointSize;

        mDragPointDrawable.setBounds(mRect);
        mDragPointDrawable.draw(canvas);
    }

    /**
     * Shrinks the given rect by the event text margins.
     */
    private Rect setupTextRect(Rect rectClip, boolean isSolved) {
        DayView dayView = (DayView) getCurrentView();
        if (isSolved) {
            if (rectClip.bottom - rectClip.top > mImageMargin + mEventTextBottomMargin) {
                rectClip.top = (int) (rectClip.top + mImageMargin);
                rectClip.bottom = rectClip.bottom - mEventTextBottomMargin;
            }
            if (rectClip.right - rectClip.left > mImageMargin + mEventTextRightMargin) {
                rectClip.right = rectClip.right - mEventTextRightMargin;
                rectClip.left = (int) (rectClip.left + mImageMargin);
            }
        } else {
            if (rectClip.bottom - rectClip.top > 0) {
                rectClip.top = rectClip.top
                        + dayView.getMargin(mEventTextTopMargin, rectClip.bottom - rectClip.top);
                rectClip.bottom = rectClip.bottom
                        - dayView.getMargin(mEventTextBottomMargin, rectClip.bottom - rectClip.top);
            }
            if (rectClip.right - rectClip.left > mEventTextLeftMargin + mEventTextRightMargin) {
                rectClip.left = rectClip.left + mEventTextLeftMargin;
                rectClip.right = rectClip.right - mEventTextRightMargin;
            }
        }
        return rectClip;
    }

    private boolean isTouchUpDragPoint(float touchX, float touchY) {
        float top;
        float bottom;
        // events of at most 30 minutes keep the drag point outside the event rect
        if (mSelectedEvent.endTime - mSelectedEvent.startTime <= MINUTE_HALF_HOUR) {
            top = mSelectedEvent.top - mDragPointSize;
            bottom = mSelectedEvent.top;
        } else {
            top = mSelectedEvent.top - mDragPointSize / HALF_VALUE;
            bottom = top + mDragPointSize;
        }
        return isTouchUpAndDownDragPoint(top, bottom, touchX, touchY);
    }

    private boolean isTouchDownDragPoint(float touchX, float touchY) {
        float top, bottom;
        // events of at most 30 minutes keep the drag point outside the event rect
        if (mSelectedEvent.endTime - mSelectedEvent.startTime <= MINUTE_HALF_HOUR) {
            top = mSelectedEvent.bottom;
            bottom = mSelectedEvent.bottom + mDragPointSize;
        } else {
            top = mSelectedEvent.bottom - mDragPointSize / HALF_VALUE;
            bottom = top + mDragPointSize;
        }
        return isTouchUpAndDownDragPoint(top, bottom, touchX, touchY);
    }

    /**
     * The hit box is the handle square centred on the event's middle x, widened by the horizontal
     * and vertical touch offsets. On tablets the touch point is first shifted by the right padding
     * and event margin, matching the offset drawEvent adds when painting.
     */
    private boolean isTouchUpAndDownDragPoint(float top, float bottom, float touchX, float touchY) {
        int marginAllEvent = getResources().getDimensionPixelSize(R.dimen.margin_all_event_space);
        int horizontalPad = getPaddingRight();
        float left = (mSelectedEvent.left + mSelectedEvent.right - mDragPointSize) / 2;
        float right = left + mDragPointSize;
        boolean padDevice = CalendarApplication.isPadDevice();
        if (padDevice) {
            if (left - mDragPointTouchHorizontalOffset <= touchX - horizontalPad
                    && right + mDragPointTouchHorizontalOffset >= touchX - horizontalPad
                    && top - mDragPointTouchVerticalOffset <= touchY - marginAllEvent
                    && bottom + mDragPointTouchVerticalOffset >= touchY - marginAllEvent) {
                return true;
            } else {
                return false;
            }
        } else if (left - mDragPointTouchHorizontalOffset <= touchX
                && right + mDragPointTouchHorizontalOffset >= touchX
                && top - mDragPointTouchVerticalOffset <= touchY
                && bottom + mDragPointTouchVerticalOffset >= touchY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A hit on either handle is never a body hit. On tablets only x is shifted by the padding
     * here, and y is compared unchanged.
     */
    private boolean isTouchEventForDrag(float touchX, float touchY) {
        if (isTouchUpDragPoint(touchX, touchY) || isTouchDownDragPoint(touchX, touchY)) {
            return false;
        }
        float event_Left = mSelectedEvent.left;
        if (CalendarApplication.isPadDevice()) {
            int horizontalPad = getPaddingRight();
            touchX = touchX - horizontalPad;
        }
        if (event_Left <= touchX && mSelectedEvent.right >= touchX
                && mSelectedEvent.top <= touchY && mSelectedEvent.bottom >= touchY) {
            return true;
        } else {
            return false;
        }
    }

    /***
     * Computes the day and the start and end time of the selected event from
     * its current rect.
     *
     * @param currentView
     *            the day view the event is shown in
     * @param touchMode
     *            the touch area that was dragged
     */
    public void computeEventTime(DayView currentView, int touchMode) {
        if (currentView == null) {
            return;
        }
        if (touchMode == TOUCH_UP_POINT) {
            computeAfterDragStart(currentView);
        } else if (touchMode == TOUCH_DOWN_POINT) {
            computeAfterDragEnd(currentView);
        } else if (touchMode == TOUCH_SELECT_AREA) {
            computeAfterDragEvent(currentView);
        } else {
            Log.error(TAG, "invalid touchMode!");
        }

        if (mIsArabicLocale) {
            mSelectedEvent.startDay = currentView.getClosestDayWithEventByRight(mSelectedEvent, 0);
        } else {
            mSelectedEvent.startDay = currentView.getClosestDayWithEventByLeft(mSelectedEvent, 0);
        }
        mSelectedEvent.endDay = mSelectedEvent.startDay;

        CustTime mTime = new CustTime(Utils.getTimeZone(getContext(), null));
        mTime.setJulianDay(mSelectedEvent.startDay);
        mTime.setHour(mSelectedEvent.startTime / MINUTE_ONE_HOUR);
        mTime.setMinute(mSelectedEvent.startTime % MINUTE_ONE_HOUR);
        mTime.setSecond(0);
        mTime.setMillsecond(0);
        mTime.normalize(false);
        mSelectedEvent.startMillis = mTime.toMillis(false);

        mTime.switchTimezone(Utils.getTimeZone(getContext(), null));
        mTime.setJulianDay(mSelectedEvent.endDay);
        mTime.setHour(mSelectedEvent.endTime / MINUTE_ONE_HOUR);
        mTime.setMinute(mSelectedEvent.endTime % MINUTE_ONE_HOUR);
        mTime.setSecond(0);
        mTime.setMillsecond(0);
        mTime.normalize(false);
        mSelectedEvent.endMillis = mTime.toMillis(false);

        mSelectedEvent.isChanged = mSelectedEvent.startMillis != mSelectedEvent.originalStartMillis
                || mSelectedEvent.endMillis != mSelectedEvent.originalEndMillis;
    }

    /**
     * The rect is rebuilt from the rounded minutes so it snaps to the grid. If that would make it
     * shorter than mMinEventHeight, it is stretched downward, or pushed up when the stretch would
     * pass the view bottom. Only body drags snap horizontally: inset one pixel within the start
     * day's column, whose far edge is the neighbouring column's edge (startDay + 1, or startDay -
     * 1 for Arabic).
     */
    private void computeClosestRect(DayView currentView, int mTouchArea) {
        mSelectedEvent.top = currentView.getViewSwitcherPositionYFromMinute(mSelectedEvent.startTime) - 1;
        mSelectedEvent.bottom = currentView.getViewSwitcherPositionYFromMinute(mSelectedEvent.endTime) - 1;

        // keep a minimum height for small events
        if (mSelectedEvent.bottom < (mSelectedEvent.top + mMinEventHeight)) {
            mSelectedEvent.bottom = mSelectedEvent.top + mMinEventHeight;
            if (mSelectedEvent.bottom >= getHeight()) {
                mSelectedEvent.bottom = getHeight();
                mSelectedEvent.top = mSelectedEvent.bottom - mMinEventHeight;
            }
        }
        if (mTouchArea == TOUCH_SELECT_AREA) {
            if (mIsArabicLocale) {
                mSelectedEvent.left = currentView.computeEditEventDayLeftByRight(mSelectedEvent.startDay) + 1;
                mSelectedEvent.right = currentView
                        .computeEditEventDayLeftByRight(mSelectedEvent.startDay - 1) - 1;
            } else {
                mSelectedEvent.left = currentView.computeEditEventDayLeftByLeft(mSelectedEvent.startDay) + 1;
                mSelectedEvent.right = currentView
                        .computeEditEventDayLeftByLeft(mSelectedEvent.startDay + 1) - 1;
            }
        }
    }

    /**
     * Rounds to the nearest 15 minutes: 607 gives 40.47 steps, so 600, and 608 gives 40.53, so
     * 615.
     */
    private void computeAfterDragStart(DayView currentView) {
        mSelectedEvent.startTime = currentView
                .getMinutesFromPositionOfScreen(mSelectedEvent.top);
        mSelectedEvent.startTime = Math.round(mSelectedEvent.startTime / (float) MIN_DRAG_MINUTES)
                * MIN_DRAG_MINUTES;
    }

    private void computeAfterDragEnd(DayView currentView) {
        mSelectedEvent.endTime = currentView.getMinutesFromPositionOfScreen(mSelectedEvent.bottom);
        mSelectedEvent.endTime = Math.round(mSelectedEvent.endTime / (float) MIN_DRAG_MINUTES)
                * MIN_DRAG_MINUTES;
    }

    /**
     * The duration is measured before the start is recomputed and is kept. The start is clamped so
     * the event stays within the day. For example, 90 minutes with a start rounded to 1380 would
     * end at 1470, so the start becomes 1350 and the end 1440.
     */
    private void computeAfterDragEvent(DayView currentView) {
        int duringTime = mSelectedEvent.endTime - mSelectedEvent.startTime;
        mSelectedEvent.startTime = currentView
                .getMinutesFromPositionOfScreen(mSelectedEvent.top);
        mSelectedEvent.startTime = Math.round(mSelectedEvent.startTime / (float) MIN_DRAG_MINUTES)
                * MIN_DRAG_MINUTES;
        if (mSelectedEvent.startTime < 0) {
            mSelectedEvent.startTime = 0;
        } else if (mSelectedEvent.startTime + duringTime >= MINUTES_IN_ONE_DAY) {
            mSelectedEvent.startTime = MINUTES_IN_ONE_DAY - duringTime;
        } else {
            Log.info(TAG, "start time is in middle");
        }
        mSelectedEvent.endTime = mSelectedEvent.startTime + duringTime;
    }

    /**
     * Moves the top of the selected event by the dragged distance and shows
     * the resulting start time.
     *
     * @param dy
     *            scrolled distance in y
     */
    private void onDragUpPoint(float dy) {
        DayView dayView = (DayView) getCurrentView();
        // The minimum height is a quarter of a cell, so 30 px for a 120 px cell. dy is the gesture
        // detector's scroll distance (previous minus current y), so a negative dy moves the top
        // down.
        float minDayHeight = dayView.getCellHeight() / (float) ONE_QUARTER;
        // event top must stay above event bottom when mIsAddingEvent is true
        if (dy < 0 && mIsAddingEvent
                && mSelectedEvent.bottom - (mSelectedEvent.top - dy) <= minDayHeight * HALF_VALUE) {
            return;
        } else if (dy < 0
                && mSelectedEvent.bottom - (mSelectedEvent.top - dy) <= minDayHeight) {
            return;
        }
        int height = getHeight();
        // A top that would reach the header or the bottom edge is pinned there; otherwise it
        // follows the finger.
        if (mSelectedEvent.top - dy <= mFirstCellHeight) {
            mSelectedEvent.top = mFirstCellHeight;
        } else if (mSelectedEvent.top - dy >= height) {
            mSelectedEvent.top = height;
        } else {
            mSelectedEvent.top = mSelectedEvent.top - dy;
        }
        // Even after clamping, the top stays at least the minimum height above the bottom.
        if (mSelectedEvent.top > mSelectedEvent.bottom - minDayHeight) {
            mSelectedEvent.top = mSelectedEvent.bottom - minDayHeight;
        }
        dayView.setDragTime(Math.round(dayView.getMinutesFromPositionOfScreen(mSelectedEvent.top)
                / (float) MIN_DRAG_MINUTES)
                * MIN_DRAG_MINUTES);
    }

    /**
     * Moves the bottom of the selected event by the dragged distance and
     * shows the resulting end time.
     *
     * @param dy
     *            scrolled distance in y
     */
    private void onDragDownPoint(float dy) {
        DayView dayView = (DayView) getCurrentView();
        float minDayHeight = dayView.getCellHeight() / (float) ONE_QUARTER;
        int height = getHeight();
        // event bottom must stay below event top when mIsAddingEvent is true
        if (dy > 0
                && mIsAddingEvent
                && mSelectedEvent.bottom - dy - mSelectedEvent.top <= minDayHeight
                        * HALF_VALUE) {
            return;
        } else if (dy > 0 && mSelectedEvent.bottom - dy - mSelectedEvent.top <= minDayHeight) {
            return;
        }
        // do not allow drag beyond 24:00
        if (dayView.getMinutesFromPositionOfScreen(mSelectedEvent.bottom - dy) >= MINUTES_IN_ONE_DAY) {
            return;
        }

        if (mSelectedEvent.bottom - dy >= height) {
            mSelectedEvent.bottom = height;
        } else if (mSelectedEvent.bottom - dy <= mFirstCellHeight) {
            mSelectedEvent.bottom = mFirstCellHeight;
        } else {
            mSelectedEvent.bottom = mSelectedEvent.bottom - dy;
        }
        if (mSelectedEvent.bottom < (mSelectedEvent.top + minDayHeight)) {
            mSelectedEvent.bottom = mSelectedEvent.top + minDayHeight;
        }
        dayView.setDragTime(Math.round(dayView.getMinutesFromPositionOfScreen(mSelectedEvent.bottom)
                / (float) MIN_DRAG_MINUTES)
                * MIN_DRAG_MINUTES);
    }

    /**
     * After the rect moves, dayWidth is a third of the event width. When more than that sticks out
     * past the left or right edge, a page switch toward that side starts and any auto-scroll
     * stops. For example, a 90 px event starts a backward switch once its left edge is at -30.
     * While adding an event the method returns there, without updating the drag time. Otherwise a
     * pending switch is cancelled, and the times are recomputed on every move.
     */
    private void onDragEvent(float dx, float dy) {
        DayView dayView = (DayView) getCurrentView();
        configSelectEvent(dx, dy, dayView);
        float dayWidth = (mSelectedEvent.right - mSelectedEvent.left) / ONE_THIRD;

        if (CalendarApplication.isPadDevice()) {
            int horizontalPad = getPaddingRight();
            if (mSelectedEvent.left + horizontalPad <= -dayWidth) {
                if (mIsAddingEvent) {
                    return;
                }
                clearUpAndDownDragMessage();
                mIsSwitchViewForward = false;
                sendLeftAndRightDragMessage();
            } else if (mSelectedEvent.right - getWidth() + horizontalPad >= dayWidth) {
                if (mIsAddingEvent) {
                    return;
                }
                clearUpAndDownDragMessage();
                mIsSwitchViewForward = true;
                sendLeftAndRightDragMessage();
            } else {
                clearDragEventMessage();
            }
        } else {
            if (mSelectedEvent.left <= -dayWidth) {
                if (mIsAddingEvent) {
                    return;
                }
                clearUpAndDownDragMessage();
                mIsSwitchViewForward = false;
                sendLeftAndRightDragMessage();
            } else if (mSelectedEvent.right - getWidth() >= dayWidth) {
                if (mIsAddingEvent) {
                    return;
                }
                clearUpAndDownDragMessage();
                mIsSwitchViewForward = true;
                sendLeftAndRightDragMessage();
            } else {
                clearDragEventMessage();
            }
        }
        dayView.setDragTime(Math.round(dayView.getMinutesFromPositionOfScreen(mSelectedEvent.top)
                / (float) MIN_DRAG_MINUTES)
                * MIN_DRAG_MINUTES);
        computeEventTime(dayView, TOUCH_SELECT_AREA);
    }

    /**
     * The height is kept as the rect moves. If the DayView cannot scroll any further, the event is
     * pinned to the grid top or the view bottom instead of following the finger past it. The
     * column under the moved rect becomes the start and end day.
     */
    private void configSelectEvent(float dx, float dy, DayView dayView) {
        float tempEventTop = mSelectedEvent.bottom - mSelectedEvent.top;
        if (isDragToTop(dy)) {
            mSelectedEvent.top = mFirstCellHeight;
            mSelectedEvent.bottom = mFirstCellHeight + tempEventTop;
        } else if (isDragToBottom(dy)) {
            mSelectedEvent.bottom = getHeight();
            mSelectedEvent.top = mSelectedEvent.bottom - tempEventTop;
        } else {
            mSelectedEvent.top = mSelectedEvent.top - dy;
            mSelectedEvent.bottom = mSelectedEvent.bottom - dy;
        }

        mSelectedEvent.left = mSelectedEvent.left - dx;
        mSelectedEvent.right = mSelectedEvent.right - dx;

        if (mIsArabicLocale) {
            mSelectedEvent.startDay = dayView.getClosestDayWithEventByRight(mSelectedEvent,
                    (int) dx);
        } else {
            mSelectedEvent.startDay = dayView.getClosestDayWithEventByLeft(mSelectedEvent, (int) dx);
        }
        mSelectedEvent.endDay = mSelectedEvent.startDay;

    }

    /**
     * A single message, with the switch runnable as its callback, is queued only when none with
     * its what code is pending, so repeated moves do not stack page switches.
     */
    private void sendLeftAndRightDragMessage() {
        if (mLeftAndRightDrag == null) {
            mLeftAndRightDrag = Message.obtain(mHandler, mSwitchViewRunnable);
            mLeftAndRightDrag.what = LEFT_RIGHT_MESSAGE_WHAT;
        }
        if (!mHandler.hasMessages(mLeftAndRightDrag.what)
                && mLeftAndRightDrag.getCallback() == mSwitchViewRunnable) {
            mHandler.sendMessage(mLeftAndRightDrag);
        }
    }

    /**
     * True only when the move would carry the top to or above the grid top and the DayView cannot
     * scroll up any further.
     */
    private boolean isDragToTop(float dy) {
        DayView dayView = (DayView) getCurrentView();
        if (mSelectedEvent.top - dy <= mFirstCellHeight && !dayView.isCanScrollUp()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isDragToBottom(float dy) {
        DayView dayView = (DayView) getCurrentView();
        if (mSelectedEvent.bottom - dy >= getHeight() && !dayView.isCanScrollDown()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Dispatches an onScroll move by the touch area set on down. After a handled move, the finger
     * position decides whether vertical auto-scroll runs.
     */
    private void doScroll(MotionEvent event, float dx, float dy) {
        if (mSelectedEvent == null) {
            return;
        }
        switch (mTouchArea) {
        case TOUCH_SELECT_AREA:
            onDragEvent(dx, dy);
            break;
        case TOUCH_UP_POINT:
            onDragUpPoint(dy);
            break;
        case TOUCH_DOWN_POINT:
            onDragDownPoint(dy);
            break;
        default:
            Log.info(TAG, "no touch mode");
            return;
        }
        scrollDayView(event);
    }

    /**
     * Within 10 px of the bottom or the grid top, the DayView auto-scrolls by a sixth of a cell
     * per tick, for example 20 px with 120 px cells. Anywhere else, auto-scroll stops and the
     * overlay is redrawn here, since ContinueScroll would otherwise redraw it.
     */
    private void scrollDayView(MotionEvent event) {
        float y = event.getY();
        int height = getHeight();
        DayView dayView = (DayView) getCurrentView();
        if (y >= height - POSITION_REFER) {
            mScrollDeltaY = dayView.getCellHeight() / SIX_TIMES;
            sendUpAndDownDragMessage();
        } else if (y <= mFirstCellHeight + POSITION_REFER) {
            mScrollDeltaY = -dayView.getCellHeight() / SIX_TIMES;
            sendUpAndDownDragMessage();
        } else {
            clearUpAndDownDragMessage();
            invalidate();
        }

    }

    /**
     * The template only supplies the what code. Each start sends a newly obtained message and
     * first cancels any page switch, so auto-scroll and paging never run together.
     */
    private void sendUpAndDownDragMessage() {
        if (mDownAndUpDrag == null) {
            mDownAndUpDrag = Message.obtain(mHandler, mContinuScroll);
            mDownAndUpDrag.what = UP_DOWN_MESSAGE_WHAT;
        }
        if (!mHandler.hasMessages(mDownAndUpDrag.what)) {
            clearDragEventMessage();
            mHandler.removeCallbacks(mContinuScroll);
            Message msg = Message.obtain(mHandler, mContinuScroll);
            msg.what = mDownAndUpDrag.what;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Pending messages are cleared only once the handler exists. With no selection, there is
     * nothing to save and the result is true. Otherwise the DayView's result is returned, and the
     * DayView is redrawn when its save fails.
     */
    public boolean doSave() {
        if (mHandler != null) {
            clearUpAndDownDragMessage();
            clearDragEventMessage();
        }

        if (mSelectedEvent == null) {
            return true;
        }

        DayView dayView = (DayView) getCurrentView();
        if (!dayView.doSave()) {
            dayView.invalidate();
            return false;
        }

        return true;
    }

    class CalendarGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            return super.onDown(event);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // This is where every drag move is applied; the down event has already chosen which
            // part is dragged.
            doScroll(e2, distanceX, distanceY);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // tapping the new event area while adding an event
            if (mIsAddingEvent && mTouchArea == TOUCH_SELECT_AREA) {
                View currentView = getCurrentView();
                if (currentView instanceof DayView) {
                    ((DayView) currentView).clickOnNewEventArea(e, false);
                }
            }
            // tapping a blank area quits adding an event
            if (mIsAddingEvent && mTouchArea == TOUCH_BLANK_AREA) {
                mIsAddingEvent = false;
                mSelectedEvent = null;
                mEventLayout = null;
                invalidate();
            }
            return super.onSingleTapUp(e);
        }

    }

    /**
     * Each tick scrolls the DayView and then posts itself again, so it repeats until it is removed
     * or can scroll no further. The grid moves under a held finger, so the edge not being dragged
     * is re-anchored to its stored minute, while the dragged edge stays under the finger and its
     * minute changes. A body drag only scrolls here.
     */
    class ContinueScroll implements Runnable {
        @Override
        public void run() {
            if (mSelectedEvent == null) {
                return;
            }
            DayView dayview = (DayView) getCurrentView();
            dayview.scrollDayView(mScrollDeltaY);
            int minute;
            float minDayHeight = dayview.getCellHeight() / (float) ONE_QUARTER;
            switch (mTouchArea) {
            case TOUCH_SELECT_AREA:
                Log.info(TAG, "ContinueScroll run case:TOUCH_SELECT_AREA");
                break;
            case TOUCH_DOWN_POINT:
                mSelectedEvent.top = dayview.getViewSwitcherPositionYFromMinute(mSelectedEvent.startTime);
                if (mSelectedEvent.bottom - mSelectedEvent.top <= minDayHeight) {
                    mSelectedEvent.bottom = mSelectedEvent.top + minDayHeight;
                }

                if (!isScroll(dayview)) {
                    mHandler.removeCallbacks(this);
                    invalidate();
                    return;
                }

                minute = dayview.getMinutesFromPositionOfScreen(mSelectedEvent.bottom);
                dayview.setDragTime(Math.round(minute / (float) MIN_DRAG_MINUTES) * MIN_DRAG_MINUTES);
                break;

            case TOUCH_UP_POINT:
                mSelectedEvent.bottom = dayview.getViewSwitcherPositionYFromMinute(mSelectedEvent.endTime);
                if (mSelectedEvent.bottom - mSelectedEvent.top <= minDayHeight) {
                    mSelectedEvent.top = mSelectedEvent.bottom - minDayHeight;
                }

                if (!isScroll(dayview)) {
                    mHandler.removeCallbacks(this);
                    invalidate();
                    return;
                }
                minute = dayview.getMinutesFromPositionOfScreen(mSelectedEvent.top);
                dayview.setDragTime(Math.round(minute / (float) MIN_DRAG_MINUTES) * MIN_DRAG_MINUTES);
                break;
            default:
                Log.info(TAG, "ContinueScroll run case:default");
                break;
            }
            mHandler.post(this);
            invalidate();
        }

        private boolean isScroll(DayView dayview) {
            // && binds tighter than ||, so this is true when scrolling up is both asked for and
            // possible, or scrolling down is.
            if (mScrollDeltaY < 0 && dayview.isCanScrollUp() || mScrollDeltaY > 0
                    && dayview.isCanScrollDown()) {
                return true;
            }
            return false;
        }
    }

    /**
     * While the event is held past a side edge, pages switch in mIsSwitchViewForward's direction
     * once per DELAY, until the DayView refuses or the message is cleared. Edit mode is turned off
     * for the outgoing view and on for the view switchViews returns.
     */
    class SwitchRunnable implements Runnable {
        @Override
        public void run() {
            if (!(getCurrentView() instanceof DayView)) {
                return;
            }
            DayView dayview = (DayView) getCurrentView();
            if (dayview.canSwitchView(mIsSwitchViewForward)) {
                dayview.initNextView(mIsSwitchViewForward ? BACKWARD : FORWARD);
                dayview.setIsEditEventMode(false);
                dayview.switchViews(true, mIsSwitchViewForward, 0, getWidth(), 1.0f,
                        SWITCH_VIEW_DURATION).setIsEditEventMode(true);
                mHandler.postDelayed(this, DELAY);
            }
        }
    }

}
