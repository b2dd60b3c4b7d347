package com.android.calendar.chips;

import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

/**
 * The contacts queries behind the recipient chips, one for e-mail addresses and one for phone
 * numbers. Both projections have the same column order: 0 display name, 1 destination, 2 type,
 * 3 label, 4 contact id, 5 data id, 6 photo thumbnail, 7 display name source.
 */
public class Queries {
    public static final Query EMAIL = new Query(new String[] {
        Contacts.DISPLAY_NAME,
        Email.ADDRESS,
        Email.TYPE,
        Email.LABEL,
        Email.CONTACT_ID,
        Email._ID,
        Contacts.PHOTO_THUMBNAIL_URI,
        Contacts.DISPLAY_NAME_SOURCE
    }, Email.CONTENT_URI, Email.CONTENT_FILTER_URI);

    public static final Query PHONE = new Query(new String[] {
        Contacts.DISPLAY_NAME,
        Phone.NUMBER,
        Phone.TYPE,
        Phone.LABEL,
        Phone.CONTACT_ID,
        Phone._ID,
        Contacts.PHOTO_THUMBNAIL_URI,
        Contacts.DISPLAY_NAME_SOURCE
    }, Phone.CONTENT_URI, Phone.CONTENT_FILTER_URI);

    private Queries() {
    }

    /**
     * The projection and URIs of one kind of destination.
     */
    public static class Query {
        private final String[] mProjection;
        private final Uri mContentUri;
        private final Uri mContentFilterUri;

        Query(String[] projection, Uri contentUri, Uri contentFilterUri) {
            mProjection = projection;
            mContentUri = contentUri;
            mContentFilterUri = contentFilterUri;
        }

        public String[] getProjection() {
            return mProjection.clone();
        }

        /**
         * The data rows of this kind.
         */
        public Uri getContentUri() {
            return mContentUri;
        }

        /**
         * The rows whose name or destination matches a typed filter appended as a path segment.
         */
        Uri getContentFilterUri() {
            return mContentFilterUri;
        }
    }
}
