package com.android.calendar.chips;

import android.net.Uri;
import android.provider.ContactsContract.DisplayNameSources;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

/**
 * One recipient of a recipient field: a display name and a destination (an e-mail address or a
 * phone number), with the contact and data row it comes from. Entries made from typed text have
 * no contact: their contact id is {@link #INVALID_CONTACT}, or {@link #GENERATED_CONTACT} when a
 * name was typed or known along with the address.
 */
public class RecipientEntry {
    /**
     * Contact id of an entry made from typed text alone.
     */
    public static final long INVALID_CONTACT = -1;

    /**
     * Contact id of an entry made from a typed or known name and address.
     */
    public static final long GENERATED_CONTACT = -2;

    private static final byte[] NO_PHOTO = new byte[0];

    private final String mDisplayName;
    private final String mDestination;
    private final Uri mPhotoThumbnailUri;
    private long mContactId;
    private long mDataId;
    private boolean mIsValid;
    private boolean mIsGalContact;
    private byte[] mPhotoBytes;

    private RecipientEntry(String displayName, String destination, long contactId, long dataId,
            Uri photoThumbnailUri, boolean isValid) {
        mDisplayName = displayName;
        mDestination = destination;
        mContactId = contactId;
        mDataId = dataId;
        mPhotoThumbnailUri = photoThumbnailUri;
        mIsValid = isValid;
    }

    /**
     * Whether the contact id belongs to an entry made from typed text rather than a contact.
     */
    public static boolean isCreatedRecipient(long contactId) {
        return contactId == INVALID_CONTACT || contactId == GENERATED_CONTACT;
    }

    /**
     * An entry from typed text; the text's first address serves as name and destination.
     */
    public static RecipientEntry constructFakeEntry(String address, boolean isValid) {
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(address);
        String tokenizedAddress = tokens.length > 0 ? tokens[0].getAddress() : address;
        return new RecipientEntry(tokenizedAddress, tokenizedAddress, INVALID_CONTACT,
                INVALID_CONTACT, null, isValid);
    }

    /**
     * An entry from a typed phone number.
     */
    public static RecipientEntry constructFakePhoneEntry(String phoneNumber, boolean isValid) {
        return new RecipientEntry(phoneNumber, phoneNumber, INVALID_CONTACT, INVALID_CONTACT, null,
                isValid);
    }

    /**
     * An entry from a typed or known name and address that no contact row backs.
     */
    public static RecipientEntry constructGeneratedEntry(String displayName, String address,
            boolean isValid) {
        return new RecipientEntry(displayName, address, GENERATED_CONTACT, GENERATED_CONTACT, null,
                isValid);
    }

    /**
     * An entry from a contact's data row; the caller sets its contact and data ids.
     *
     * @param displayName the name to show
     * @param destination the address or number
     * @param destinationLabel the row's custom type label (not shown by the chips)
     * @param thumbnailUriAsString the contact's photo thumbnail, or null
     * @param isValid whether the destination passed the field's validator
     */
    public static RecipientEntry constructTopLevelEntry(String displayName, String destination,
            String destinationLabel, String thumbnailUriAsString, boolean isValid) {
        return new RecipientEntry(displayName, destination, INVALID_CONTACT, INVALID_CONTACT,
                thumbnailUriAsString != null ? Uri.parse(thumbnailUriAsString) : null, isValid);
    }

    /**
     * The contact's name, unless the provider made it up from the e-mail address or the phone
     * number alone; then the destination.
     */
    public static String pickDisplayName(int displayNameSource, String displayName,
            String destination) {
        if (displayNameSource > DisplayNameSources.PHONE && !TextUtils.isEmpty(displayName)) {
            return displayName;
        }
        return destination;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getDestination() {
        return mDestination;
    }

    public long getContactId() {
        return mContactId;
    }

    public void setContactId(long contactId) {
        mContactId = contactId;
    }

    public long getDataId() {
        return mDataId;
    }

    public void setDataId(long dataId) {
        mDataId = dataId;
    }

    public boolean isValid() {
        return mIsValid;
    }

    /**
     * Sets whether the destination passes the field's validator.
     */
    public void updateValidState(boolean isValid) {
        mIsValid = isValid;
    }

    public boolean isGalContact() {
        return mIsGalContact;
    }

    public void setIsGalContact(boolean isGalContact) {
        mIsGalContact = isGalContact;
    }

    public Uri getPhotoThumbnailUri() {
        return mPhotoThumbnailUri;
    }

    /**
     * The contact's photo once fetched; empty until then or without one.
     */
    public byte[] getPhotoBytes() {
        return mPhotoBytes != null ? mPhotoBytes : NO_PHOTO;
    }

    void setPhotoBytes(byte[] photoBytes) {
        mPhotoBytes = photoBytes;
    }

    @Override
    public String toString() {
        return mDisplayName + " <" + mDestination + ">, isValid=" + mIsValid;
    }
}
