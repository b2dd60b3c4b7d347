/*
 * Shows a dialog that explains a permission and reports the user's choice to a Handler as message
 * codes. The mode chosen through the constructor or init picks one of three dialog builders in
 * onCreateDialog. The permission type picks the message text. The "ID" argument becomes the dialog
 * id that the enable dialog sends back. The handler is shared by every path, and each path checks
 * it for null, because onDismiss clears it. Fields are not written to any bundle, so an instance
 * made by the no-argument constructor has the enable mode, permission type 0 and no handler until
 * init is called.
 */
package com.android.calendar.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.huawei.calendar.utils.BundleUtils;

public class CustomPermissionDialog extends DialogFragment {
    private static final String TAG = "CustomPermissionDialog";

    /**
     * Mode values 1, 2 and 6 are kept apart from the flag values 3, 4 and 5, so a handler can
     * switch on message.what alone. The value 1 is also sent as a what code by the enable dialog.
     */
    public static final int POSITIVE_TYPE_TO_ENABLE = 1;

    public static final int POSITIVE_TYPE_TO_SETTINGS = 2;

    public static final int POSITIVE_TYPE_HICAR_TO_SETTINGS = 6;

    /**
     * Flags are sent as empty messages that carry only what, through setButtonHandlerCallback or
     * onCancel.
     */
    public static final int FLAG_POSITIVE_BUTTON = 3;

    public static final int FLAG_NEGATIVE_BUTTON = 4;

    public static final int FLAG_DIALOG_CANCEL = 5;

    /**
     * Argument key read in onCreateDialog; with no arguments or no such key, the id is -1.
     */
    public static final String DIALOG_ID = "ID";

    private static final int INVALIDATE_NUM = -1;
    /**
     * Permission type, which selects the message text: 1 phone, 2 storage, 3 contacts, 4 calendar.
     * Any other value gets the storage text.
     */
    private int mPermissionType;
    private Handler mHandler = null;
    /**
     * Set only in onCreateDialog. While it is null, onCancel and onDismiss return early, so no
     * cancel message is sent and the handler is not cleared.
     */
    private Context mContext = null;
    private int mPositiveButtonType = POSITIVE_TYPE_TO_ENABLE;

    /**
     *CustomPermissionDialog
     */
    public CustomPermissionDialog() {
    }

    /**
     *CustomPermissionDialog
     *
     * @param handler    handler
     * @param mode       mode
     * @param permission permission
     */
    public CustomPermissionDialog(Handler handler, int mode, int permission) {
        mHandler = handler;
        mPositiveButtonType = mode;
        mPermissionType = permission;
    }

    /**
     *CustomPermissionDialog
     *
     * @param handler                 handler
     * @param positivebuttontype      type
     * @param permissiontype          permissiontype
     */
    public void init(Handler handler, int positivebuttontype, int permissiontype) {
        mHandler = handler;
        mPositiveButtonType = positivebuttontype;
        mPermissionType = permissiontype;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContext = getContext();
        // Without a context no dialog is built, and mContext stays null, so the cancel and dismiss
        // callbacks do nothing either.
        if (mContext == null) {
            Log.warning(TAG, "onCreateDialog->has no context");
            return null;
        }

        Bundle bundle = getArguments();
        int id = INVALIDATE_NUM;
        if (bundle != null) {
            id = BundleUtils.getInt(bundle, DIALOG_ID, INVALIDATE_NUM);
        }
        // Mode 1 gives the enable dialog and mode 6 the POSITIVE_TYPE_HICAR_TO_SETTINGS variant.
        // Every other value, including 2, gives the plain settings dialog.
        if (mPositiveButtonType == CustomPermissionDialog.POSITIVE_TYPE_TO_ENABLE) {
            return createPermissionEnableDialog(mContext, mPermissionType, id);
        } else if (mPositiveButtonType == POSITIVE_TYPE_HICAR_TO_SETTINGS){
            return createPermissionSettingsHiCarDialog(mContext, mPermissionType, id);
        } else {
            return createPermissionSettingsDialog(mContext, mPermissionType, id);
        }
    }

    /**
     * Here requestCodeKey is the permission type and requestValue is the dialog id. The same
     * message id is passed as both string arguments of getGeneralBrandString.
     */
    private AlertDialog createPermissionEnableDialog(Context context, final int requestCodeKey,
            final int requestValue) {
        int dialogMessageId = getEnableMessageByType(requestCodeKey);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.permission_dialog_declaration)
                .setMessage(HwUtils.getGeneralBrandString(context, dialogMessageId, dialogMessageId))
                .setPositiveButton(R.string.permission_dialog_go_to_allow,
                        (dialog, id) -> {
                            //need to request permission
                            if (mHandler != null) {
                                // what is POSITIVE_TYPE_TO_ENABLE, apart from the button flags;
                                // arg1 carries the dialog id and arg2 the permission type. This
                                // dialog never sends FLAG_POSITIVE_BUTTON.
                                Message message = mHandler.obtainMessage();
                                message.what = POSITIVE_TYPE_TO_ENABLE;
                                message.arg1 = requestValue;
                                message.arg2 = requestCodeKey;
                                mHandler.sendMessage(message);
                            }
                        })
                .setNegativeButton(R.string.network_dialog_btn_deny, (dialog, id) -> {
                    setButtonHandlerCallback(CustomPermissionDialog.FLAG_NEGATIVE_BUTTON);
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * The positive button opens the app info page from here and only then sends
     * FLAG_POSITIVE_BUTTON.
     */
    private AlertDialog createPermissionSettingsDialog(Context context, final int requestCodeKey,
            final int requestValue) {
        int dialogMessageId = getSettingsMessageByType(requestCodeKey);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.permission_dialog_declaration)
                .setMessage(HwUtils.getGeneralBrandString(context, dialogMessageId, dialogMessageId))
                .setPositiveButton(R.string.permission_dialog_go_to_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // open the app info page to grant the permission
                        PermissionUtils.startToAppInfoActivity(mContext);
                        setButtonHandlerCallback(CustomPermissionDialog.FLAG_POSITIVE_BUTTON);
                    }
                })
                .setNegativeButton(R.string.network_dialog_btn_deny, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setButtonHandlerCallback(CustomPermissionDialog.FLAG_NEGATIVE_BUTTON);
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Same as the settings dialog except for the positive button, which opens nothing itself and
     * only sends FLAG_POSITIVE_BUTTON. Any navigation is left to whoever handles that flag.
     */
    private AlertDialog createPermissionSettingsHiCarDialog(Context context, final int requestCodeKey,
                                                         final int requestValue) {
        int dialogMessageId = getSettingsMessageByType(requestCodeKey);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.permission_dialog_declaration)
                .setMessage(HwUtils.getGeneralBrandString(context, dialogMessageId, dialogMessageId))
                .setPositiveButton(R.string.permission_dialog_go_to_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        setButtonHandlerCallback(CustomPermissionDialog.FLAG_POSITIVE_BUTTON);
                    }
                })
                .setNegativeButton(R.string.network_dialog_btn_deny, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setButtonHandlerCallback(CustomPermissionDialog.FLAG_NEGATIVE_BUTTON);
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    private void setButtonHandlerCallback(int what) {
        // The handler is null after onDismiss, or when no handler was ever set; the button click
        // then reports nothing.
        if (mHandler == null) {
            return;
        }
        mHandler.sendEmptyMessage(what);
    }

    /**
     * Example: type 3 gives the contacts text, while types 0 and 5 keep the storage default. For
     * type 1 the text depends on the brand setting.
     */
    private int getSettingsMessageByType(final int requestCodeKey) {
        int dialogMessageId = R.string.permission_dialog_storage;
        switch (requestCodeKey) {
            case 2:
                dialogMessageId = R.string.permission_dialog_storage;
                break;
            case 1:
                dialogMessageId = HwUtils.isBrandGeneralEnabled() ? R.string.permission_dialog_phone_brand
                        : R.string.permission_dialog_phone;
                break;
            case 3:
                dialogMessageId = R.string.permission_dialog_contact;
                break;
            case 4:
                dialogMessageId = R.string.permission_dialog_calendar;
                break;
            default:
                break;
        }
        return dialogMessageId;
    }

    /**
     * Same type keys as getSettingsMessageByType, but it returns the rationale strings used by the
     * enable dialog.
     */
    private int getEnableMessageByType(final int requestCodeKey) {
        int dialogMessageId = R.string.permission_dialog_storage_rationale;
        switch (requestCodeKey) {
            case 2:
                dialogMessageId = R.string.permission_dialog_storage_rationale;
                break;
            case 1:
                dialogMessageId = HwUtils.isBrandGeneralEnabled() ? R.string.permission_dialog_phone_rationale_brand
                        : R.string.permission_dialog_phone_rationale;
                break;
            case 3:
                dialogMessageId = R.string.permission_dialog_contact_rationale;
                break;
            case 4:
                dialogMessageId = R.string.permission_dialog_calendar_rationale;
                break;
            default:
                break;
        }
        return dialogMessageId;
    }

    /**
     * Lets a handler be attached after no-argument construction or after onDismiss has cleared the
     * previous one.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The framework's cancel handling runs first. FLAG_DIALOG_CANCEL is sent only when the
        // dialog was built with a context.
        super.onCancel(dialog);
        if (mContext == null) {
            Log.warning(TAG, "onCancel->has no context");
            return;
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(CustomPermissionDialog.FLAG_DIALOG_CANCEL);
        }
        Log.info(TAG, "onCancel->");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This early return also skips super.onDismiss when the dialog was never built.
        if (mContext == null) {
            Log.warning(TAG, "onDismiss->has no context");
            return;
        }
        super.onDismiss(dialog);
        if (mHandler != null) {
            // Drops the handler, so later clicks send nothing. Messages already sent, such as the
            // cancel from onCancel, are still delivered.
            mHandler = null;
        }
        Log.info(TAG, "onDismiss->");
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Showing can throw IllegalStateException, for example after the activity state has been
        // saved. Then no dialog appears and only a warning is logged.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            Log.warning(TAG, "show permission dialog error IllegalStateException");
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses while allowing state loss so the dialog closes even after state has been
        // saved, then runs the framework's destroy steps.
        dismissAllowingStateLoss();
        super.onDestroy();
    }
}
