package com.android.calendar.chips;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.android.calendar.Log;
import com.android.calendar.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The other e-mail addresses (or phone numbers) of a chip's contact, offered in place of the one
 * the chip shows; the chip's own row is reported as checked.
 */
public class RecipientAlternatesAdapter extends CursorAdapter {
    private static final String TAG = "RecipientAlternatesAdapter";

    private final long mCurrentDataId;
    private final OnCheckedItemChangedListener mCheckedItemChangedListener;

    /**
     * Queries the contact's destinations; meant to run off the main thread.
     *
     * @param contactId the chip's contact
     * @param currentDataId the data row the chip shows
     * @param queryType {@link BaseRecipientAdapter#QUERY_TYPE_EMAIL} or
     *         {@link BaseRecipientAdapter#QUERY_TYPE_PHONE}
     * @param listener told the position of the chip's own row when it is shown
     */
    public RecipientAlternatesAdapter(Context context, long contactId, long currentDataId,
            int queryType, OnCheckedItemChangedListener listener) {
        super(context, query(context, contactId, queryType), 0);
        mCurrentDataId = currentDataId;
        mCheckedItemChangedListener = listener;
    }

    private static Cursor query(Context context, long contactId, int queryType) {
        Queries.Query query = queryType == BaseRecipientAdapter.QUERY_TYPE_PHONE
                ? Queries.PHONE : Queries.EMAIL;
        String[] projection = query.getProjection();
        try {
            return context.getContentResolver().query(query.getContentUri(), projection,
                    projection[4] + " =?", new String[] {String.valueOf(contactId)}, null);
        } catch (SecurityException e) {
            Log.warning(TAG, "cannot query the contact's destinations");
            return null;
        }
    }

    /**
     * The entry of the row at the given position.
     */
    public RecipientEntry getRecipientEntry(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return BaseRecipientAdapter.readEntry(cursor);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        if (cursor.getLong(5) == mCurrentDataId && mCheckedItemChangedListener != null) {
            mCheckedItemChangedListener.onCheckedItemChanged(position);
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.chips_alternate_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        BaseRecipientAdapter.bindEntry(view, BaseRecipientAdapter.readEntry(cursor), true);
    }

    /**
     * Looks up the contacts behind the given addresses, on the caller's thread. The callback gets
     * the best entry of each address found, keyed by the address, and then the addresses not
     * found, if any.
     *
     * @param adapter the field's suggestions, which set e-mail or phone lookup
     * @param inAddresses addresses as the field shows them, e.g. "Name &lt;a@b.c&gt;, "
     * @param account the adapter's account, which is null: every account's contacts are searched
     */
    public static void getMatchingRecipients(Context context, BaseRecipientAdapter adapter,
            ArrayList<String> inAddresses, String account, RecipientMatchCallback callback) {
        boolean isPhone = adapter != null && adapter.isPhoneQueryType();
        Queries.Query query = isPhone ? Queries.PHONE : Queries.EMAIL;
        List<String> addresses = new ArrayList<>(inAddresses.size());
        for (String inAddress : inAddresses) {
            String address = isPhone ? inAddress.trim() : firstAddress(inAddress);
            if (!TextUtils.isEmpty(address) && !addresses.contains(address)) {
                addresses.add(address);
            }
        }
        Map<String, RecipientEntry> matches = new HashMap<>();
        if (!addresses.isEmpty()) {
            String[] projection = query.getProjection();
            String selection = projection[1] + " IN ("
                    + TextUtils.join(",", Collections.nCopies(addresses.size(), "?")) + ")";
            try (Cursor cursor = context.getContentResolver().query(query.getContentUri(), projection,
                    selection, addresses.toArray(new String[0]), null)) {
                if (cursor != null) {
                    for (RecipientEntry entry : BaseRecipientAdapter.readEntries(cursor)) {
                        String destination = entry.getDestination();
                        matches.put(destination, getBetterRecipient(matches.get(destination), entry));
                    }
                }
            } catch (SecurityException e) {
                Log.warning(TAG, "cannot query the contacts");
            }
        }
        callback.matchesFound(matches);
        Set<String> unfound = new HashSet<>(addresses);
        unfound.removeAll(matches.keySet());
        if (!unfound.isEmpty()) {
            callback.matchesNotFound(unfound);
        }
    }

    private static String firstAddress(String text) {
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text);
        return tokens.length > 0 ? tokens[0].getAddress() : text.trim();
    }

    /**
     * The entry that tells more about the recipient: one with a contact before one made from
     * typed text, then one with a name of its own, then one with a photo. On a tie, the first.
     */
    public static RecipientEntry getBetterRecipient(RecipientEntry entry1, RecipientEntry entry2) {
        if (entry2 == null) {
            return entry1;
        }
        if (entry1 == null) {
            return entry2;
        }
        boolean isContact1 = !RecipientEntry.isCreatedRecipient(entry1.getContactId());
        boolean isContact2 = !RecipientEntry.isCreatedRecipient(entry2.getContactId());
        if (isContact1 != isContact2) {
            return isContact1 ? entry1 : entry2;
        }
        boolean hasName1 = hasOwnName(entry1);
        boolean hasName2 = hasOwnName(entry2);
        if (hasName1 != hasName2) {
            return hasName1 ? entry1 : entry2;
        }
        boolean hasPhoto1 = entry1.getPhotoThumbnailUri() != null;
        boolean hasPhoto2 = entry2.getPhotoThumbnailUri() != null;
        if (hasPhoto1 != hasPhoto2) {
            return hasPhoto1 ? entry1 : entry2;
        }
        return entry1;
    }

    private static boolean hasOwnName(RecipientEntry entry) {
        return !TextUtils.isEmpty(entry.getDisplayName())
                && !TextUtils.equals(entry.getDisplayName(), entry.getDestination());
    }

    /**
     * Told which row of the alternates list shows the chip's own destination.
     */
    public interface OnCheckedItemChangedListener {
        void onCheckedItemChanged(int position);
    }

    /**
     * Receives the result of {@link #getMatchingRecipients}.
     */
    public interface RecipientMatchCallback {
        void matchesFound(Map<String, RecipientEntry> results);

        void matchesNotFound(Set<String> unfoundAddresses);
    }
}
