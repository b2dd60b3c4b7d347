package com.android.calendar.recurrencepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The weekday list of the repeat-rule picker. It sits inside the picker's scroll view, so it takes
 * the height of all its rows instead of scrolling on its own.
 */
public class RecurrenceListView extends ListView {
    public RecurrenceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size an AT_MOST spec can carry: as tall as all rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
