// Stand-in for the vendor UI kit's HwButton: a plain Button.
package com.huawei.uikit.hwbutton.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button of the UI kit.
 */
public class HwButton extends Button {
    public HwButton(Context context) {
        super(context);
    }

    public HwButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
