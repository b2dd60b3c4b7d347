/*
 * A widget root layout that, while attached to a window, asks the widget provider to refresh,
 * clears its parent's padding and keeps a minute-tick receiver registered. The receiver is created
 * on attach and released on detach, so the two callbacks must stay paired.
 */
package com.android.calendar.simpleui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.android.calendar.Log;

@RemoteViews.RemoteView
public class CalendarSimpleUiLayout extends RelativeLayout {
      private CalendarSimpleUiReceiver mCalendarSimpleUiReceiver;

    public CalendarSimpleUiLayout(Context context) {
        super(context);
    }

    public CalendarSimpleUiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarSimpleUiLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The broadcast carries the provider's refresh action and is limited to this app's
        // package, so each attach triggers a rebuild of every widget instance.
        Intent provider = new Intent(CalendarSimpleUiPRovider.EXTRA_EVENT_IDS);
        provider.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(provider);

        if(getParent() instanceof View){
            ((View) getParent()).setPadding(0, 0, 0, 0);
        }else{
            Log.info("CalendarSimpleUiLayout","getParent() is not VIEW");
        }

        // The null check keeps repeated attaches from registering a second receiver; only senders
        // holding the named permission can deliver to it.
        if (mCalendarSimpleUiReceiver == null) {
            mCalendarSimpleUiReceiver = new CalendarSimpleUiReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            getContext().registerReceiver(mCalendarSimpleUiReceiver, intentFilter,
                    "com.android.calendar.huawei.permission.CALENDAR_ACCESS", null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Context context = getContext();
        if(mCalendarSimpleUiReceiver != null && context != null){
            context.unregisterReceiver(mCalendarSimpleUiReceiver);
            // Clearing the field lets the next attach register a fresh receiver.
            mCalendarSimpleUiReceiver = null;
        }
    }
}
