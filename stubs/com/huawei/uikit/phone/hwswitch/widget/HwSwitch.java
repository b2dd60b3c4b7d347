// Stand-in for the vendor UI kit's phone HwSwitch: the app's com.huawei.support.widget.HwSwitch.
package com.huawei.uikit.phone.hwswitch.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The phone switch of the UI kit.
 */
public class HwSwitch extends com.huawei.support.widget.HwSwitch {
    public HwSwitch(Context context) {
        super(context);
    }

    public HwSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
