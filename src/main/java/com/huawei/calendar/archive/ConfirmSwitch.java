package com.huawei.calendar.archive;

import android.content.Context;
import android.util.AttributeSet;

import com.android.calendar.Log;
import com.huawei.uikit.phone.hwswitch.widget.HwSwitch;

/**
 * use for intercept the switch click logic
 *
 */
public class ConfirmSwitch extends HwSwitch {
    /**
     * Tag used to mark log lines from this switch.
     */
    private static final String TAG = "ConfirmSwitch";

    private ConfirmSwitchListener mConfirmListener;
    /**
     * ConfirmSwitchListener
     */
    public interface ConfirmSwitchListener {

        /**
         * Called when switch is changing by user.
         *
         * @param view buttonView
         * @param toCheck isChecked value need to change.
         * @return True if intercept the user change.
         */
        boolean onConfirm(ConfirmSwitch view, boolean toCheck);
    }

    public ConfirmSwitch(Context context) {
        super(context);
    }

    public ConfirmSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfirmSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * set confirm switch listener
     *
     * @param listener
     */
    public void setOnConfirmListener(ConfirmSwitchListener listener) {
        mConfirmListener = listener;
    }

    /**
     * A user toggle first asks the listener with the state the switch would take. A listener
     * returning true keeps the current state; false, or no listener, lets the toggle go ahead.
     */
    @Override
    public void toggle() {
        if (mConfirmListener != null) {
            if (!mConfirmListener.onConfirm(this, !this.isChecked())) {
                super.toggle();
            } else {
                Log.info(TAG, "toggle: intercept by confirm listener.");
            }
        } else
        {
            super.toggle();
        }
    }
}
