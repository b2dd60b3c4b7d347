/*
 * Listens for the minute tick, and on a tick that falls at 00:00 by the current clock posts a
 * delayed broadcast of the provider's refresh action to this app, so the widget redraws for the
 * new day.
 */
package com.android.calendar.simpleui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.calendar.util.CustTime;

public class CalendarSimpleUiReceiver extends BroadcastReceiver {

    private static final int DELAY_TIME = 500;
    @Override
    public void onReceive(final Context context, Intent intent) {
        if(intent == null){
            return;
        }
        String action = intent.getAction();
        if(Intent.ACTION_TIME_TICK.equals(action)){
            CustTime time = new CustTime();
            time.setToNow();
            int hour = time.getHour();
            int min = time.getMinute();
            // Refresh the widget shortly after midnight
            if(hour==0 && min == 0){
                // The Handler binds to the looper of the thread running onReceive, so onReceive
                // returns at once and the refresh runs there 500 ms later.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendRefreshBroadcast(context);
                    }
                }, DELAY_TIME);
            }

        }
    }

    private void sendRefreshBroadcast(Context context) {
        if(context == null){
            return;
        }
        // The broadcast is limited to this app's package, so only its own provider receives it.
        Intent intent = new Intent(CalendarSimpleUiPRovider.EXTRA_EVENT_IDS);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
  }

}
