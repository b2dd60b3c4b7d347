package com.android.calendar.agenda;

import android.content.Context;
import android.util.AttributeSet;

import huawei.android.widget.ListView;

/**
 * The list of the screen that selects several events to delete or share.
 */
public class DeleteMultipleListView extends ListView {
    public DeleteMultipleListView(Context context) {
        super(context);
    }

    public DeleteMultipleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeleteMultipleListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
