package com.android.calendar.util;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * The movement method of texts with clickable spans; one instance serves every text view.
 */
public class MyLinkMovementMethod extends LinkMovementMethod {
    private static MyLinkMovementMethod sInstance;

    /**
     * @param context the context of the text view
     * @return the shared instance
     */
    public static synchronized MovementMethod getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MyLinkMovementMethod();
        }
        return sInstance;
    }
}
