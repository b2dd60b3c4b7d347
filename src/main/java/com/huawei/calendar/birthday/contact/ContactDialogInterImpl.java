/*
 * Owns one ContactDialog and shows it while its activity is alive, passing itself as the button
 * callback. Both callbacks do nothing and return false. dismissDialog closes the dialog and drops
 * the fragment, so the next show creates a new one.
 */
package com.huawei.calendar.birthday.contact;

import android.app.Activity;
import android.app.FragmentManager;

import com.android.calendar.Log;

/**
 * Callback implementation for contact dialog response.
 */
public class ContactDialogInterImpl extends ContactDialogInterface {

    private static final String TAG = "SubDialog";

    private Activity mActivity;

    private ContactDialog mContactDialog;

    private String mMsg;

    protected ContactDialogInterImpl(Activity activity, String msg) {
        mActivity = activity;
        mMsg = msg;
    }

    public void dismissDialog() {
        if (mContactDialog != null) {
            mContactDialog.closeDialog();
            mContactDialog = null;
        }
    }

    public void showContactDialog() {
        // Does nothing once the activity is finishing or destroyed. Otherwise the fragment is kept
        // and re-initialised with the current message and this callback.
        if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
            if (mContactDialog == null) {
                mContactDialog = ContactDialog.newInstance();
            }
            mContactDialog.init(mActivity, mMsg, this);
            FragmentManager manager = mActivity.getFragmentManager();
            // The isAdded check stops a second show of a fragment that is already attached.
            if (!mContactDialog.isAdded() && null != manager) {
                try {
                    mContactDialog.show(manager, "");
                } catch (IllegalStateException e) {
                    Log.warning(TAG, "showContactDialog occur IllegalStateException");
                }
            }
        }
    }

    public boolean onNegativeClickListener() {
        return false;
    }

    public boolean onPositiveClickListener() {
        return false;
    }

}
