/*
 * Suggests contacts for a text field. For each typed text, the adapter's filter calls
 * runQueryOnBackgroundThread, which asks the contacts provider's e-mail filter URI for the ID,
 * display name and address columns. Each row of the returned cursor is shown, and on picking
 * inserted, as the string convertToString builds from the name and address. Empty text or a
 * missing contacts permission yields no cursor and so no suggestions. The adapter starts with no
 * cursor, and close drops and closes the current one.
 */
package com.android.calendar;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.android.calendar.chips.AccountSpecifier;

/**
 * The e-mail addresses of the contacts whose name or address starts with the typed text, as
 * suggestions of a guest field; a picked one is entered as "Name <address>".
 */
public class EmailAddressAdapter extends CursorAdapter implements AccountSpecifier {
    private static final String TAG = "EmailAddressAdapter";

    private static final String[] PROJECTION = {
        ContactsContract.CommonDataKinds.Email._ID,
        ContactsContract.Contacts.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Email.ADDRESS
    };

    /**
     * These are positions in PROJECTION; reordering that array means changing both indexes.
     */
    private static final int INDEX_NAME = 1;

    private static final int INDEX_ADDRESS = 2;

    private final Context mContext;

    public EmailAddressAdapter(Context context) {
        // There is no cursor at first; each filter result replaces the current one.
        super(context, null, 0);
        mContext = context;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // With no text there is nothing to match, and a null cursor shows no rows.
        if (TextUtils.isEmpty(constraint)) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI,
                Uri.encode(constraint.toString()));
        try {
            return mContext.getContentResolver().query(uri, PROJECTION, null, null, null);
        } catch (SecurityException e) {
            // A denied read is treated like an empty result rather than failing the filter thread.
            Log.warning(TAG, "no permission to read contacts");
            return null;
        }
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return new Rfc822Token(cursor.getString(INDEX_NAME), cursor.getString(INDEX_ADDRESS), null)
                .toString();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line,
                parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(convertToString(cursor));
    }

    /**
     * Closes the suggestions' cursor.
     */
    public void close() {
        // changeCursor closes the old cursor as well as detaching it.
        changeCursor(null);
    }
}
