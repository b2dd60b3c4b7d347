// Stand-in for the AOSP common library's Rfc822Validator: the e-mail address check of attendee fields.
package com.android.common;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Patterns;
import android.widget.AutoCompleteTextView;

/**
 * Checks RFC 822 addresses for an address field. fixText either drops invalid addresses or
 * completes an address without "@" with the default domain.
 */
public class Rfc822Validator implements AutoCompleteTextView.Validator {
    private final String mDomain;
    private boolean mRemoveInvalid;

    /**
     * @param domain the domain added to an address that has none
     */
    public Rfc822Validator(String domain) {
        mDomain = domain;
    }

    /**
     * Whether the text is exactly one valid e-mail address.
     */
    @Override
    public boolean isValid(CharSequence text) {
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text);
        return tokens.length == 1 && tokens[0].getAddress() != null
                && Patterns.EMAIL_ADDRESS.matcher(tokens[0].getAddress()).matches();
    }

    /**
     * Whether fixText drops invalid addresses instead of completing them.
     */
    public void setRemoveInvalid(boolean remove) {
        mRemoveInvalid = remove;
    }

    @Override
    public CharSequence fixText(CharSequence text) {
        if (TextUtils.getTrimmedLength(text) == 0) {
            return "";
        }
        StringBuilder fixed = new StringBuilder();
        for (Rfc822Token token : Rfc822Tokenizer.tokenize(text)) {
            String address = token.getAddress();
            if (address == null || !isValid(address)) {
                if (mRemoveInvalid || address == null || address.indexOf('@') >= 0 || mDomain == null) {
                    continue;
                }
                token.setAddress(address + "@" + mDomain);
            }
            if (fixed.length() > 0) {
                fixed.append(", ");
            }
            fixed.append(token.toString());
        }
        return fixed;
    }
}
