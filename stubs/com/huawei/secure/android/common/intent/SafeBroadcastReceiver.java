// Stand-in for the vendor security library's SafeBroadcastReceiver: hands each broadcast on as a SafeIntent.
package com.huawei.secure.android.common.intent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver whose subclasses get each broadcast through onReceiveMsg.
 */
public abstract class SafeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        onReceiveMsg(context, new SafeIntent(intent));
    }

    /**
     * Receive a broadcast
     *
     * @param context context
     * @param intent the broadcast
     */
    public abstract void onReceiveMsg(Context context, Intent intent);
}
