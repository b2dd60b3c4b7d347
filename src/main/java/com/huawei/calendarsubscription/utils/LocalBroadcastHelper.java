/*
 * Builds and sends in-process broadcasts. newBroadcast creates a builder holding an Intent with
 * the given action, the putXxxExtra methods add extras to that Intent and return the builder for
 * chaining, and build(context) wraps the same Intent and the context in a BroadcastSender whose
 * send() posts it through LocalBroadcastManager.
 */
package com.huawei.calendarsubscription.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;

/**
 * LocalBroadcastHelper
 */
public class LocalBroadcastHelper {
    private static final String logTag = "q";

    private LocalBroadcastHelper() {}

    /**
     * add info for broadcasting
     * @param content the action of the broadcast
     * @return LocalBroadcastBuilder object
     */
    public static LocalBroadcastBuilder newBroadcast(final String content) {
        return new LocalBroadcastBuilder(content);
    }

    /**
     * Builder pattern for local broadcast
     * and should be only used at this class
     */
    public static class LocalBroadcastBuilder {
        final Intent intent;

        LocalBroadcastBuilder(final String action) {
            // Each builder owns one Intent, and its action comes from newBroadcast's argument.
            intent = new Intent(action);
        }

        public BroadcastSender build(final Context context) {
            // The sender holds the same Intent object rather than a snapshot, so extras added to
            // the builder after build() are still carried when send() is called.
            return new BroadcastSender(intent, context);
        }

        public LocalBroadcastBuilder putIntExtra(final String key, int value) {
            intent.putExtra(key, value);
            return this;
        }

        public LocalBroadcastBuilder putStringExtra(final String key, final String value) {
            intent.putExtra(key, value);
            return this;
        }

        public LocalBroadcastBuilder putSerializableExtra(
                final String key, final Serializable value) {
            intent.putExtra(key, value);
            return this;
        }
    }

    /**
     * base class for sender, unneeded to accessed outside
     */
    abstract static class BroadcastSenderBase {
        Intent intent;
        Context context;

        BroadcastSenderBase(Intent intent, Context context) {
            this.intent = intent;
            this.context = context;
        }
    }

    /**
     * class for send broadcast, and could be accessed outside
     */
    public static class BroadcastSender extends BroadcastSenderBase {
        public BroadcastSender(Intent intent, Context context) {
            super(intent, context);
        }

        /**
         * A null context, or a context whose application context is null, makes send() return
         * without broadcasting.
         */
        public void send() {
            if (context == null) {
                return;
            }
            if (context.getApplicationContext() == null) {
                HwLog.info(logTag, "mContext.getApplicationContext() is null");
                return;
            }
            // LocalBroadcastManager delivers only to receivers registered with it inside this
            // process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
