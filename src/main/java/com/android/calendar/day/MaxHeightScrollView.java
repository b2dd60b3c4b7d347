package com.android.calendar.day;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.android.calendar.CalendarController;
import com.android.calendar.CalendarReporter;
import com.android.calendar.Event;
import com.android.calendar.R;
import com.android.calendar.month.eventtype.SimpleEvent;
import com.android.calendar.util.ControllerSaveData;

/**
 * ScrollView that pads its content at the bottom when the content overflows
 * and opens the clicked event's details on a single tap.
 */
public class MaxHeightScrollView extends ScrollView {

    private GestureDetector mTapDetector;
    private int mPadding;
    private static final int DOUBLE_VALUE = 2;

    /**
     * Set on a single tap over a clicked event; never cleared in this class.
     */
    private boolean mIsNormalEventIntoDetail;

    private Event mClickedEvent;
    private CalendarController mController;

    /**
     * Stays -1 until setClickedEvent is called.
     */
    private long mSelectTime = -1; // Selected time

    /**
     * Instantiates a new MaxHeightScrollView with the given context's theme and
     * the super default style.
     *
     * @param context The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     */
    public MaxHeightScrollView(Context context) {
        super(context, null);
        init(context);
    }

    /**
     * Instantiates a new MaxHeightScrollView with the given context's theme,
     * the given attribute set, and the super default style.
     *
     * @param context The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    /**
     * Instantiates a new MaxHeightScrollView with the given context's theme,
     * the given attribute set, and the given default style.
     *
     * @param context The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     * will be applied (beyond what is included in the theme). This may either
     * be an attribute resource, whose value will be retrieved from the current
     * theme, or an explicit style resource.
     */
    public MaxHeightScrollView(Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // With a null context the view has no tap detector, controller or padding value.
        if (context == null) {
            return;
        }
        mTapDetector = new GestureDetector(context, new TapUpGestureListener());
        mController = CalendarController.getInstance(context);
        mPadding = context.getResources().getDimensionPixelSize(R.dimen.day_view_pop_padding);
        // The overscroll effect shows only when the content is taller than the view.
        setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        /*
         * Add a padding onto the bottom of the child when it is taller than
         * this view.
         */
        if (getChildCount() > 0) {
            View v = getChildAt(0);
            // Example: a 900 px child in a 600 px view gives 300, so padding is added; a 500 px
            // child gives 0.
            int overHeight = (v.getHeight() - getHeight()) > 0 ? (v.getHeight() - getHeight()) : 0;
            // Only when the child has no bottom padding yet, so later layouts leave it alone. The
            // bottom gets twice day_view_pop_padding and the other sides are set to 0.
            if (overHeight > 0 && v.getPaddingBottom() == 0) {
                v.setPadding(0, 0, 0, mPadding * DOUBLE_VALUE);
            }
        }
    }

    /**
     * setClickedEvent.
     *
     * @param clickedE Event
     * @param selectTime long
     */
    public void setClickedEvent(Event clickedE, long selectTime) {
        mClickedEvent = clickedE;
        mSelectTime = selectTime;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees every event, but the scroll view still handles it, so scrolling keeps
        // working.
        mTapDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * getIsIntoDetail.
     *
     * @return boolean
     */
    public boolean getIsIntoDetail() {
        return mIsNormalEventIntoDetail;
    }

    private class TapUpGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mClickedEvent != null) {
                mIsNormalEventIntoDetail = true;
                // Id 0 events pass their title and start day through the controller's saved data.
                if (mClickedEvent.id == 0L) {
                    ControllerSaveData controllerSaveData = new ControllerSaveData();
                    controllerSaveData.setTitle(mClickedEvent.title);
                    controllerSaveData.setStartDay(mClickedEvent.startDay);
                    mController.setSaveData(controllerSaveData);
                }
                CalendarReporter.reportFromWeekViewToEventDetail();

                SimpleEvent selectedEvent = new SimpleEvent();
                selectedEvent.setId(mClickedEvent.id);
                selectedEvent.setSelectMillis(mSelectTime);
                selectedEvent.setIsBirthday(mClickedEvent.isBirthday);
                CalendarController.EventInfo eventInfo = mController.handleInfo(
                        2L,
                        selectedEvent,
                        mClickedEvent.startMillis,
                        mClickedEvent.endMillis);
                // Compatibility fields are copied from the clicked event after the info is built.
                eventInfo.copyCompatibleFrom(mClickedEvent);
                mController.sendEventRelatedEvent(this, eventInfo, 0, 0);
            }
            // Every single tap is consumed, even when no event is set.
            return true;
        }

    }
}
