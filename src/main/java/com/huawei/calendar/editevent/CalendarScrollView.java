package com.huawei.calendar.editevent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view that holds the fields of the edit screens.
 */
public class CalendarScrollView extends ScrollView {
    public CalendarScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
