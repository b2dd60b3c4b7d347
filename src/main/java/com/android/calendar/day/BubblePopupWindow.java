/*
 * Wraps a caller-supplied view in a BubbleRelativeLayout and shows it as a focusable,
 * outside-touchable popup at absolute coordinates, with a leg drawn toward its anchor.
 * setBubbleView must run before setPopWindowWidth or setPopWindowHeight, because both forward
 * their value to the bubble layout it creates. show turns the requested gravity into a leg on the
 * opposite edge, then posts the actual display to the parent view's queue. getMeasureHeight
 * measures the content with the same width and height rules the bubble layout uses in its own
 * onMeasure.
 */
package com.android.calendar.day;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.calendar.Event;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.day.BubbleRelativeLayout.BubbleLegOrientation;
import com.huawei.calendar.utils.HwDialogUtils;
import com.huawei.calendar.utils.UiUtils;

public class BubblePopupWindow extends PopupWindow {
    private static final String TAG = "BubblePopupWindow";

    private BubbleRelativeLayout mBubbleView;

    private Event mEvent;

    private Context mContext;

    private boolean mIsDayViewColumn;

    private int mPopWindowWidth;

    private int mPopWindowHeight;

    public BubblePopupWindow(Context context, boolean isDayViewColumn) {
        this.mContext = context;

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        setOutsideTouchable(true);

        // A fully transparent background leaves the bubble's own painted shape as the only visible
        // surface.
        setBackgroundDrawable(new ColorDrawable(0x0000000));

        mIsDayViewColumn = isDayViewColumn;
    }

    /**
     * Each call builds a fresh bubble layout and replaces the content view; a null view leaves the
     * bubble empty.
     */
    public void setBubbleView(View view) {
        mBubbleView = new BubbleRelativeLayout(mContext);
        mBubbleView.setIsDayViewColumn(mIsDayViewColumn);
        mBubbleView.setBackgroundColor(Color.TRANSPARENT);
        if (view != null) {
            mBubbleView.addView(view);
        }
        setContentView(mBubbleView);
    }

    public void setEvent(Event event) {
        mEvent = event;
    }

    public Event getEvent() {
        return mEvent;
    }

    /**
     * popLocation needs at least two entries, x then y; offset is passed through as the leg's
     * position along its edge.
     */
    public void show(final View parent, final int gravity, final float offset, final int[] popLocation) {
        if (!isContextIsActiveActivity()) {
            return;
        }

        BubbleLegOrientation orientation = BubbleLegOrientation.LEFT;

        // A call while the popup is visible acts as a toggle: it closes the popup and shows
        // nothing.
        if (this.isShowing()) {
            this.dismiss();
            return;
        }
        // Gravity names the side of the anchor the popup sits on, so the leg goes on the facing
        // edge; Gravity.TOP, for example, gives a leg on the bottom. Any other value keeps the
        // LEFT leg.
        switch (gravity) {
            case Gravity.TOP:
                orientation = BubbleLegOrientation.BOTTOM;
                break;
            case Gravity.BOTTOM:
                orientation = BubbleLegOrientation.TOP;
                break;
            case Gravity.START:
                orientation = BubbleLegOrientation.RIGHT;
                break;
            case Gravity.END:
                orientation = BubbleLegOrientation.LEFT;
                break;
            case Gravity.NO_GRAVITY:
                orientation = BubbleLegOrientation.NONE;
                break;
            default:
                Log.info(TAG, "Invalid gravity, enter default branch");
                break;
        }
        if (mBubbleView != null) {
            mBubbleView.setBubbleParams(orientation, offset);
        }
        if (parent == null) {
            Log.error(TAG, "show: no parent view!");
            return;
        }
        // The display runs later on the UI thread, so the activity is checked again and isShowing
        // stops a second queued call from showing twice.
        parent.post(new Runnable() {

            @Override
            public void run() {
                if (!isContextIsActiveActivity()) {
                    return;
                }
                // With fewer than two coordinates nothing is shown.
                if (popLocation.length > 1) {
                    if (!isShowing()) {
                        showAtLocation(parent, Gravity.NO_GRAVITY, popLocation[0], popLocation[1]);
                    }
                }
            }
        });
    }

    /**
     * Any context that is not an Activity gives false, so show does nothing for it.
     */
    private boolean isContextIsActiveActivity() {
        if (!(mContext instanceof Activity)) {
            return false;
        }

        return HwDialogUtils.isActivityActive((Activity) mContext);
    }

    /**
     * A width of 0 means unset and falls back to the UiUtils default; the width is exact, while
     * the height may be at most the set value or the dimension default. Returns 0 when there is no
     * content view.
     */
    public int getMeasureHeight() {
        View contentView = getContentView();
        if (contentView != null) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    mPopWindowWidth == 0 ? UiUtils.getPopWindowWidth(mContext,
                            mIsDayViewColumn) : mPopWindowWidth, View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    mPopWindowHeight == 0 ? mContext.getResources().getDimensionPixelSize(
                            R.dimen.day_view_pop_window_height)
                            : mPopWindowHeight, View.MeasureSpec.AT_MOST);
            contentView.measure(widthMeasureSpec, heightMeasureSpec);
            return contentView.getMeasuredHeight();
        }
        return 0;
    }

    /**
     * Requires setBubbleView to have run, since mBubbleView is used directly.
     */
    public void setPopWindowWidth(int popWindowWidth) {
        mPopWindowWidth = popWindowWidth;
        mBubbleView.setPopWindowWidth(popWindowWidth);
    }

    public void setPopWindowHeight(int popWindowHeight) {
        mPopWindowHeight = popWindowHeight;
        mBubbleView.setPopWindowHeight(popWindowHeight);
    }
}
