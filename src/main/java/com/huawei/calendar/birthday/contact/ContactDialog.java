/*
 * Shows a two-button alert dialog with a caller-supplied message as a DialogFragment. The allow
 * and discard buttons first notify the callback, then store the "contact_has_shown" flag as true
 * or false, and then dismiss the dialog. A cancel stores false. The AlertDialog is cached in the
 * fragment, and onDestroy releases it through closeDialog.
 */
package com.huawei.calendar.birthday.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.huawei.calendar.R;
import com.huawei.calendar.utils.HwDialogUtils;

public class ContactDialog extends DialogFragment {

    private static final String TAG = "ContactDialog";

    private Activity mActivity;

    private String mContent;

    private AlertDialog mAlertDialog;

    private ContactDialogInterface mContactDialogInter;

    public static final ContactDialog newInstance() {
        return new ContactDialog();
    }

    /**
     * Must run before the fragment is shown, because onCreateDialog builds the dialog from these
     * fields.
     */
    public void init(Activity context, String content, ContactDialogInterImpl contactDialogInter) {
        mActivity = context;
        mContent = content;
        mContactDialogInter = contactDialogInter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createReminderDialog(mActivity, mContent);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel, such as the back key, records the same false flag as the discard button.
        SubscriptionUtils.setBoolean(mActivity, "contact_has_shown", false);
    }

    @Override
    public void onDestroy() {
        final Context context = Utils.getAppContext();
        Utils.cleanInputMethodManagerLeak(context);
        // Dismisses the fragment. After super.onDestroy, closeDialog then dismisses the
        // AlertDialog itself through the activity and clears the cached reference.
        dismissAllowingStateLoss();
        super.onDestroy();
        closeDialog();
    }

    public void closeDialog() {
        if (mAlertDialog != null) {
            HwDialogUtils.safeDialogDismiss(mActivity, mAlertDialog);
            mAlertDialog = null;
        }
    }

    private AlertDialog createReminderDialog(final Activity activity, String content) {
        // Returns null when init was not called or was given no activity.
        if (activity == null) {
            Log.warning(TAG, "createReminderDialog, activity is null.");
            return null;
        }
        // A cached dialog is reused with only its message refreshed, so the title and buttons are
        // built once per fragment instance.
        if (mAlertDialog != null) {
            mAlertDialog.setMessage(content);
            return mAlertDialog;
        }
        mAlertDialog = new AlertDialog.Builder(activity)
                .setTitle(getResources().getString(R.string.contact_dialog_title))
                .setMessage(content)
                .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The callback runs before the flag is written and the dialog is
                        // dismissed; its return value is ignored.
                        if (mContactDialogInter != null) {
                            mContactDialogInter.onPositiveClickListener();
                        }
                        SubscriptionUtils
                                .setBoolean(activity, "contact_has_shown", true);
                        HwDialogUtils.safeDialogDismiss(activity, dialog);
                    }
                })
                .setNegativeButton(R.string.discard_label, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (mContactDialogInter != null) {
                            mContactDialogInter.onNegativeClickListener();
                        }
                        SubscriptionUtils
                                .setBoolean(activity, "contact_has_shown", false);
                        HwDialogUtils.safeDialogDismiss(activity, dialog);
                    }
                }).create();
        return mAlertDialog;
    }

    public void setContactDialogInter(ContactDialogInterface contactDialogInter) {
        mContactDialogInter = contactDialogInter;
    }

}
