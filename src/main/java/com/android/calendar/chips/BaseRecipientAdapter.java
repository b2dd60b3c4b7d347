package com.android.calendar.chips;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.calendar.Log;
import com.android.calendar.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The contact suggestions of a recipient field: the contacts' e-mail addresses whose name or
 * address matches the typed text, as {@link RecipientEntry} items.
 */
public class BaseRecipientAdapter extends BaseAdapter implements Filterable {
    private static final String TAG = "BaseRecipientAdapter";

    /**
     * Query type of e-mail suggestions; ChipsUtil and the alternates list use the same values.
     */
    public static final int QUERY_TYPE_EMAIL = 0;

    /**
     * Query type of phone number suggestions.
     */
    public static final int QUERY_TYPE_PHONE = 1;

    /**
     * Number of suggestions asked for while the result count is limited.
     */
    private static final int DEFAULT_PREFERRED_MAX_RESULT_COUNT = 10;

    private static final int BUFFER_SIZE = 1024;

    private static boolean sIsImageViewDisabled = false;
    private static boolean sIsResultCountLimitDisabled = false;

    private final ContentResolver mContentResolver;
    private final LayoutInflater mInflater;
    private List<RecipientEntry> mEntries = Collections.emptyList();
    private EntriesUpdatedObserver mEntriesUpdatedObserver;

    public BaseRecipientAdapter(Context context) {
        mContentResolver = context.getContentResolver();
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Whether the suggestion rows leave out the contacts' photos.
     */
    public static void disableImageView(boolean disabled) {
        sIsImageViewDisabled = disabled;
    }

    /**
     * Whether every matching contact is suggested instead of the first few.
     */
    public static void disableResultCountLimit(boolean disabled) {
        sIsResultCountLimitDisabled = disabled;
    }

    /**
     * The account whose contacts are suggested; null, as the suggestions come from every account.
     */
    public String getAccount() {
        return null;
    }

    /**
     * The suggestions are e-mail addresses, never phone numbers.
     */
    public boolean isPhoneQueryType() {
        return false;
    }

    /**
     * The observer told each time new suggestions arrive.
     */
    public void registerUpdateObserver(EntriesUpdatedObserver observer) {
        mEntriesUpdatedObserver = observer;
    }

    /**
     * Reads the photo at the given URI into the entry, where {@link RecipientEntry#getPhotoBytes}
     * finds it. Runs on the caller's thread.
     */
    public void fetchPhoto(RecipientEntry entry, Uri photoThumbnailUri) {
        if (entry == null || photoThumbnailUri == null) {
            return;
        }
        try (InputStream is = mContentResolver.openInputStream(photoThumbnailUri)) {
            if (is == null) {
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int size;
            while ((size = is.read(buffer)) != -1) {
                baos.write(buffer, 0, size);
            }
            entry.setPhotoBytes(baos.toByteArray());
        } catch (IOException | SecurityException e) {
            Log.warning(TAG, "cannot read the contact photo");
        }
    }

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public RecipientEntry getItem(int position) {
        return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : mInflater.inflate(R.layout.chips_alternate_item, parent, false);
        bindEntry(view, getItem(position), !sIsImageViewDisabled);
        return view;
    }

    /**
     * Shows the entry's name, destination and, if wanted, photo in a chips_alternate_item row.
     */
    static void bindEntry(View view, RecipientEntry entry, boolean showPhoto) {
        TextView name = view.findViewById(android.R.id.title);
        TextView destination = view.findViewById(android.R.id.text1);
        ImageView photo = view.findViewById(android.R.id.icon);
        String displayName = entry.getDisplayName();
        if (TextUtils.isEmpty(displayName) || TextUtils.equals(displayName, entry.getDestination())) {
            name.setText(entry.getDestination());
            destination.setVisibility(View.GONE);
        } else {
            name.setText(displayName);
            destination.setText(entry.getDestination());
            destination.setVisibility(View.VISIBLE);
        }
        if (showPhoto) {
            photo.setImageURI(entry.getPhotoThumbnailUri());
            if (entry.getPhotoThumbnailUri() == null) {
                photo.setImageResource(R.drawable.ic_contact_picture);
            }
            photo.setVisibility(View.VISIBLE);
        } else {
            photo.setVisibility(View.GONE);
        }
    }

    @Override
    public Filter getFilter() {
        return new DefaultFilter();
    }

    /**
     * Reads the rows of a Queries cursor as top-level entries.
     */
    static List<RecipientEntry> readEntries(Cursor cursor) {
        List<RecipientEntry> entries = new ArrayList<>();
        while (cursor.moveToNext()) {
            entries.add(readEntry(cursor));
        }
        return entries;
    }

    /**
     * Reads the cursor's current Queries row as a top-level entry.
     */
    static RecipientEntry readEntry(Cursor cursor) {
        String destination = cursor.getString(1);
        RecipientEntry entry = RecipientEntry.constructTopLevelEntry(
                RecipientEntry.pickDisplayName(cursor.getInt(7), cursor.getString(0), destination),
                destination, cursor.getString(3), cursor.getString(6), true);
        entry.setContactId(cursor.getLong(4));
        entry.setDataId(cursor.getLong(5));
        return entry;
    }

    /**
     * Looks up the typed text in the contacts off the main thread.
     */
    private final class DefaultFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (TextUtils.isEmpty(constraint)) {
                return results;
            }
            Uri.Builder builder = Queries.EMAIL.getContentFilterUri().buildUpon()
                    .appendPath(constraint.toString());
            if (!sIsResultCountLimitDisabled) {
                builder.appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY,
                        String.valueOf(DEFAULT_PREFERRED_MAX_RESULT_COUNT));
            }
            try (Cursor cursor = mContentResolver.query(builder.build(), Queries.EMAIL.getProjection(),
                    null, null, null)) {
                if (cursor != null) {
                    List<RecipientEntry> entries = readEntries(cursor);
                    results.values = entries;
                    results.count = entries.size();
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.warning(TAG, "cannot query the contacts");
            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values instanceof List) {
                mEntries = (List<RecipientEntry>) results.values;
                notifyDataSetChanged();
            } else {
                mEntries = Collections.emptyList();
                notifyDataSetInvalidated();
            }
            if (mEntriesUpdatedObserver != null) {
                mEntriesUpdatedObserver.onChanged(mEntries);
            }
        }
    }

    /**
     * Told whenever new suggestions arrive.
     */
    public interface EntriesUpdatedObserver {
        void onChanged(List<RecipientEntry> entries);
    }

    /**
     * The recipient field's side of the suggestions list.
     */
    public interface Callback {
        /**
         * The suggestions list now has the given height in pixels; -1 when unknown.
         */
        void updateListPopupWindow(int height);
    }
}
