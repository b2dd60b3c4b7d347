package com.android.calendar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.android.calendar.event.EditEventHelper;
import com.huawei.calendarsubscription.utils.CalendarThreadPool;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the photo of a guest's contact in the background and puts it on the guest's row.
 */
public class ContactsAsyncHelper {
    private static final String TAG = "ContactsAsyncHelper";

    private ContactsAsyncHelper() {
    }

    /**
     * Loads the contact's photo; when there is one, it becomes the item's badge and the callback
     * runs on the main thread.
     *
     * @param context a context
     * @param item the guest's row
     * @param callback run after the badge is set, may be null
     * @param contactUri the contact
     */
    public static void retrieveContactPhotoAsync(Context context, EditEventHelper.AttendeeItem item,
            Runnable callback, Uri contactUri) {
        if (context == null || item == null || contactUri == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        CalendarThreadPool.getInstance().execute(() -> {
            Drawable photo = null;
            try (InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(
                    appContext.getContentResolver(), contactUri)) {
                if (stream != null) {
                    photo = Drawable.createFromStream(stream, contactUri.toString());
                }
            } catch (IOException | SecurityException e) {
                Log.error(TAG, "loading the contact photo failed");
            }
            if (photo == null) {
                return;
            }
            final Drawable badge = photo;
            handler.post(() -> {
                item.setBadge(badge);
                if (callback != null) {
                    callback.run();
                }
            });
        });
    }
}
