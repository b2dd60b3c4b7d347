/*
 * Exposes the CallPanelView touch handling to BallFrameView, which forwards each touch event here.
 */
package com.huawei.calendar.fullscreenalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.calendar.Log;

public class BollView extends CallPanelView {
    private static final String TAG = BollView.class.getSimpleName();

    public BollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 向View传递触摸事件
     */
    void handleTouchEvent(MotionEvent event) {
        if (event == null) {
            Log.error(TAG, "handleTouchEvent: invalid paramter");
            return;
        }
        event.getAction();
        // Null events are dropped and logged beforehand; valid ones go to the parent's handler.
        super.onTouchEvent(event);
    }
}
