package com.android.calendar;

import android.content.Context;

import com.android.calendar.chips.AccountSpecifier;
import com.android.calendar.chips.BaseRecipientAdapter;

/**
 * The contact suggestions of a guest field shown as chips.
 */
public class RecipientAdapter extends BaseRecipientAdapter implements AccountSpecifier {
    public RecipientAdapter(Context context) {
        super(context);
    }
}
