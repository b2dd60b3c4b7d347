package com.huawei.calendar.birthday.contact;

/**
 * Call back interface for contact dialog response
 */
public abstract class ContactDialogInterface {

    private static final String TAG = "ContactDialogInterface";

    /**
     * Call back function for positive button.
     */
    public abstract boolean onPositiveClickListener();

    /**
     * Call back function for negative button.
     */
    public abstract boolean onNegativeClickListener();

    /**
     * Implementations decide when showing is allowed, for example skipping a finishing activity.
     */
    public abstract void showContactDialog();
}
