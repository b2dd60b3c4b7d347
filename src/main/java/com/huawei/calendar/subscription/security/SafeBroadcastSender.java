/*
 * Builds one Intent through a fluent IntentBuilder and hands it to a sender for delivery. Delivery
 * is either in-process through LocalBroadcastManager or system-wide through Context.sendBroadcast.
 * A chain starts at build(action), adds flags, package, data and extras, then picks a sender with
 * the default or a given context and calls a send method. The builder and every sender made from
 * it share the same Intent object, so builder changes made after a sender exists still reach what
 * that sender sends. A sender with a null context sends nothing.
 */
package com.huawei.calendar.subscription.security;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.calendar.Log;
import com.android.calendar.Utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Builds intents and sends them as local or permission-protected broadcasts
 */
public class SafeBroadcastSender {
    private static final String TAG = SafeBroadcastSender.class.getSimpleName();

    private SafeBroadcastSender() {
        // no instance
    }

    /**
     * The action goes straight to the Intent constructor, so a null action yields an intent
     * without an action.
     */
    public static IntentBuilder build(String action) {
        return new IntentBuilder(action);
    }

    /**
     * Holds the shared intent and context for both senders; send() is each subclass's default
     * delivery.
     */
    private static abstract class BaseSender {
        Intent mIntent;

        Context mContext;

        BaseSender(Intent intent, Context context) {
            mIntent = intent;
            mContext = context;
        }

        public abstract void send();
    }

    public static class LocalSender extends BaseSender {
        public LocalSender(Intent intent, Context context) {
            super(intent, context);
        }

        /**
         * Delivers only to receivers registered with LocalBroadcastManager inside this process.
         */
        public void send() {
            if (mContext != null) {
                // Returns early when the application context is null, so getInstance is never
                // reached with such a context.
                if (mContext.getApplicationContext() == null) {
                    Log.i(TAG, "mContext.getApplicationContext() is null");
                    return;
                }
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
            }
        }
    }

    public static class PublicSender extends BaseSender {
        public PublicSender(Intent intent, Context context) {
            super(intent, context);
        }

        /**
         * No receiver permission is required, so any app with a matching receiver can get this
         * broadcast.
         */
        public void sendWithoutPermission() {
            if (mContext != null) {
                mContext.sendBroadcast(mIntent);
            }
        }

        /**
         * Receivers must hold the given permission; an empty or null permission sends nothing and
         * does not fall back to an unprotected broadcast.
         */
        public void sendWithPermission(String permission) {
            if (!TextUtils.isEmpty(permission) && mContext != null) {
                mContext.sendBroadcast(mIntent, permission);
            }
        }

        /**
         * Default public delivery reaches only receivers that hold the fixed calendar access
         * permission.
         */
        public void send() {
            if (mContext != null) {
                mContext.sendBroadcast(mIntent, "com.android.calendar.huawei.permission.CALENDAR_ACCESS");
            }
        }
    }

    /**
     * Each builder owns a single Intent, which it passes as a reference to every sender it
     * creates.
     */
    public static class IntentBuilder {
        final Intent mIntent;

        IntentBuilder(String action) {
            mIntent = new Intent(action);
        }

        /**
         * send LocalBroadcast
         * @return LocalSender instance
         */
        public LocalSender localDefaultSender() {
            // If Utils.getAppContext() yields null, this sender's send() does nothing.
            return new LocalSender(mIntent, Utils.getAppContext());
        }

        /**
         * send LocalBroadcast
         * @param context context used to send
         * @return LocalSender instance
         */
        public LocalSender localSender(Context context) {
            return new LocalSender(mIntent, context);
        }

        /**
         * send public Broadcast
         * @return PublicSender instance
         */
        public PublicSender publicDefaultSender() {
            return new PublicSender(mIntent, Utils.getAppContext());
        }

        /**
         * send public Broadcast
         * @param context context used to send
         * @return PublicSender instance
         */
        public PublicSender publicSender(Context context) {
            return new PublicSender(mIntent, context);
        }

        /**
         * setFlags replaces every flag set earlier rather than adding to them.
         */
        public IntentBuilder setFlags(int flags) {
            mIntent.setFlags(flags);
            return this;
        }

        /**
         * Limits delivery to receivers in the named package.
         */
        public IntentBuilder setPackage(String packageName) {
            mIntent.setPackage(packageName);
            return this;
        }

        /**
         * Intent.setData also clears any MIME type set earlier on the intent.
         */
        public IntentBuilder setData(Uri uri) {
            mIntent.setData(uri);
            return this;
        }

        /**
         * Each putExtra overload forwards to the Intent overload of the same parameter type, and
         * Java picks the overload from the argument's static type. A String therefore takes the
         * String overload, not the CharSequence or Serializable one.
         */
        public IntentBuilder putExtra(String name, boolean value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public IntentBuilder putExtra(String name, byte value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public IntentBuilder putExtra(String name, char value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public IntentBuilder putExtra(String name, short value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public IntentBuilder putExtra(String name, int value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public IntentBuilder putExtra(String name, long value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public IntentBuilder putExtra(String name, float value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public IntentBuilder putExtra(String name, double value) {
            mIntent.putExtra(name, value);
            return this;
        }

        /**
         * A bare null literal matches several reference overloads here and does not compile
         * without a cast.
         */
        public IntentBuilder putExtra(String name, String value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public IntentBuilder putExtra(String name, CharSequence value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public IntentBuilder putExtra(String name, Parcelable value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public IntentBuilder putExtra(String name, Parcelable[] value) {
            mIntent.putExtra(name, value);
            return this;
        }

        /**
         * Catches any Serializable with no more specific overload, for example an
         * ArrayList<String> passed here instead of to putStringArrayListExtra.
         */
        public IntentBuilder putExtra(String name, Serializable value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public IntentBuilder putExtra(String name, boolean[] value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public IntentBuilder putExtra(String name, byte[] value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public IntentBuilder putExtra(String name, short[] value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public IntentBuilder putExtra(String name, char[] value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public IntentBuilder putExtra(String name, int[] value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public IntentBuilder putExtra(String name, long[] value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public IntentBuilder putExtra(String name, float[] value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public IntentBuilder putExtra(String name, double[] value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public IntentBuilder putExtra(String name, String[] value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public IntentBuilder putExtra(String name, CharSequence[] value) {
            mIntent.putExtra(name, value);
            return this;
        }

        /**
         * Typed list extras are read back with the matching getter on the receiving side, such as
         * getStringArrayListExtra for strings.
         */
        public IntentBuilder putParcelableArrayListExtra(String name, ArrayList<? extends Parcelable> value) {
            mIntent.putParcelableArrayListExtra(name, value);
            return this;
        }

        public IntentBuilder putIntegerArrayListExtra(String name, ArrayList<Integer> value) {
            mIntent.putIntegerArrayListExtra(name, value);
            return this;
        }

        public IntentBuilder putStringArrayListExtra(String name, ArrayList<String> value) {
            mIntent.putStringArrayListExtra(name, value);
            return this;
        }

        public IntentBuilder putCharSequenceArrayListExtra(String name, ArrayList<CharSequence> value) {
            mIntent.putCharSequenceArrayListExtra(name, value);
            return this;
        }
    }
}
