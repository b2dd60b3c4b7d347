/*
 * Edits or deletes one existing calendar row in the system calendar provider, identified by the id
 * passed through newInstance. onCreate reads the id, name, color, type and reminder flag back from
 * the arguments, and initView hands them to a ModifyAccountView. onResume re-reads the row's
 * canReminder column so the switch shows the stored value. Saving compares the view's values with
 * the loaded ones and writes only changed columns through an asynchronous update. Deleting goes
 * through a confirmation dialog and then an asynchronous delete; on success an FA event fires and
 * the activity closes. An id of 0 stops the query, the update and the delete.
 */
package com.huawei.calendar.customaccount;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.View;

import com.android.calendar.AsyncQueryService;
import com.android.calendar.Log;
import com.huawei.calendar.R;
import com.huawei.calendar.fa.FaController;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.calendar.utils.CalendarLogInfo;
import com.huawei.calendar.utils.HwDialogUtils;
import com.huawei.calendar.utils.LogCollectHelper;

import java.util.Objects;

public class ModifyAccountFragment extends CreateAccountFragment {

    private static final String TAG = "ModifyAccountFragment";

    private static final String DELETE_ACCOUNT_ID = "delete_account_id";

    private static final String DELETE_ACCOUNT_ACTION = "fa_user_delete_account";

    private static final String SELECTION = "_id=?";

    private static final String[] CALENDARS_PROJECTIONS = new String[] {
        "canReminder"
    };

    private static final int DEFAULT_INVALID_VALUE = -1;

    private ModifyAccountView mModifyAccountView;

    private long mCalendarId;

    private int mCalendarColor;

    private String mCalendarName;

    private String mCalendarType;

    private AlertDialog mDeleteDialog;

    private int mCanReminder;

    /**
     * The bundle keys here must match the ones read in onCreate; the reminder flag uses the
     * provider column name "canReminder".
     */
    public static ModifyAccountFragment newInstance(long id, String name, int color,
        String type, int reminder) {
        Bundle args = new Bundle();
        args.putLong("calendar_id", id);
        args.putString("calendar_displayName", name);
        args.putInt("calendar_color", color);
        args.putString("account_type", type);
        args.putInt("canReminder", reminder);

        ModifyAccountFragment fragment = new ModifyAccountFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments leave the defaults: id 0, which later actions treat as no
            // calendar, and reminder enabled.
            mCalendarId = BundleUtils.getLong(bundle, "calendar_id", 0L);
            mCalendarName = BundleUtils.getString(bundle, "calendar_displayName");
            mCalendarColor = BundleUtils.getInt(bundle, "calendar_color", 0);
            mCalendarType = BundleUtils.getString(bundle, "account_type");
            mCanReminder = BundleUtils.getInt(bundle, "canReminder", CustomUtils.CALENDER_REMINDER_ENABLE);
        }
    }

    @Override
    protected void initView(View view) {
        mModifyAccountView = new ModifyAccountView(this, view);
        mModifyAccountView.setCalendarData(mCalendarColor, mCalendarName, mCalendarType, mCanReminder);
        // The same object is also stored as the parent's mCreateAccountView, so the inherited save
        // and cancel logic works on this view.
        mCreateAccountView = mModifyAccountView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so a reminder flag changed elsewhere while the screen was
        // paused is picked up.
        if (mCalendarId == 0 || mActivity == null) {
            Log.error(TAG, "onResume, id = 0 or activity is null");
            return;
        }

        Cursor cursor = null;
        int canReminderIndex = -1;
        try {
            cursor = mActivity.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                CALENDARS_PROJECTIONS, SELECTION, new String[]{String.valueOf(mCalendarId)}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException instead of returning
                    // -1 when the column is absent, and the catch below handles that exception.
                    canReminderIndex =
                        cursor.getColumnIndexOrThrow("canReminder");
                    if (mModifyAccountView != null && canReminderIndex != DEFAULT_INVALID_VALUE) {
                        // mCanReminder is refreshed too, so updateAccount compares against the
                        // value now stored rather than the one from the arguments.
                        mCanReminder = cursor.getInt(canReminderIndex);
                        mModifyAccountView.setReminderStatus(mCanReminder);
                    }
                }
            }
        } catch (SQLiteException | SecurityException | IllegalArgumentException exp) {
            // On a query failure the view keeps the reminder state it got from the arguments.
            Log.error(TAG, "query SQL error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public long getmCalendarId() {
        return mCalendarId;
    }

    @Override
    public void onSaveActionSelect() {
        updateAccount();
    }

    public void deleteAccount() {
        if (mCalendarId == 0 || mActivity == null) {
            Log.error(TAG, "deleteAccount, id = 0 or activity is null");
            return;
        }

        CharSequence message = getString(R.string.custom_account_delete_message);
        // The dialog is built once and reused on later taps. The positive button is added after
        // create() with the listener that calls startDelete.
        if (mDeleteDialog == null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).
                setIcon(com.huawei.calendar.R.drawable.ic_dialog_alert).
                setMessage(message).
                setIconAttribute(android.R.attr.alertDialogIcon).
                setNegativeButton(android.R.string.cancel, null);
            CharSequence contents = getText(R.string.delete_label);
            DialogListener listener = new DialogListener();

            mDeleteDialog = builder.create();
            mDeleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, contents, listener);
        }
        HwDialogUtils.safeDialogShow(mActivity, mDeleteDialog);
        HwDialogUtils.safeSetButtonColor(mActivity, mDeleteDialog, DialogInterface.BUTTON_POSITIVE,
            R.color.multi_select_color);
    }

    private void startDelete() {
        // A new service is made for each request, and it keeps this fragment so its completion
        // callbacks can close the activity.
        ModifyService service = new ModifyService(mActivity.getApplicationContext(), this);
        Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, mCalendarId);
        LogCollectHelper.getInstance().printLogEvent(LogCollectHelper.ActionType.DELETE_ACCOUNT,
            new CalendarLogInfo(mCalendarId, mCalendarType));
        // No selection is needed because the id is in the URI. The result arrives in
        // ModifyService.onDeleteComplete.
        service.startDelete(service.getNextToken(), null, deleteUri, null, null, 0L);
    }

    private void updateAccount() {
        if (mCalendarId == 0) {
            Log.error(TAG, "updateAccount, id = 0");
            return;
        }

        String name = mModifyAccountView.getAccountDisplayName();
        int color = mModifyAccountView.getAccountColor();
        // The view's color is converted with ColorUtils.getSaveColor before it is compared with
        // mCalendarColor and before it is written.
        int saveColor = ColorUtils.getSaveColor(mActivity, color);
        int reminderStatus = mModifyAccountView.getReminderStatus();
        // When name, color and reminder all match the loaded values, nothing is written and the
        // screen just closes.
        if (TextUtils.equals(name,mCalendarName) && (saveColor == mCalendarColor) && (mCanReminder == reminderStatus)) {
            finishActivity();
            return;
        }

        ModifyService service = new ModifyService(mActivity.getApplicationContext(), this);
        Uri upDateUri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, mCalendarId);
        // Only changed columns are put. For example, a new color with the same name and reminder
        // writes only CALENDAR_COLOR.
        ContentValues values = new ContentValues();
        // Only custom accounts may be renamed
        if (!TextUtils.equals(name,mCalendarName) && TextUtils.equals(mCalendarType, "com.android.huawei.custom")) {
            values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        }
        if (saveColor != mCalendarColor) {
            values.put(CalendarContract.Calendars.CALENDAR_COLOR, saveColor);
        }
        // The reminder column is written only when the parent's mIsSupportReminder flag is set.
        if (mIsSupportReminder && mCanReminder != reminderStatus) {
            values.put("canReminder", reminderStatus);
        }
        // The result arrives in ModifyService.onUpdateComplete, which closes the activity only if
        // at least one row changed.
        service.startUpdate(service.getNextToken(),  null, upDateUri, values, null, null, 0L);
    }

    void toShowAllEvents() {
        if (mActivity != null) {
            // The agenda screen receives this calendar's id and its loaded display name.
            Intent intent = new Intent(mActivity, AccountAgendaActivity.class);
            intent.putExtra("calendar_id", mCalendarId);
            intent.putExtra("calendar_displayName", mCalendarName);
            startActivity(intent);
        }
    }

    /**
     * This listener is attached only to the positive button of the delete dialog, so the which
     * argument is not checked.
     */
    private class DialogListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            startDelete();
        }
    }

    /**
     * The class is static, so it reaches the fragment only through the field passed to its
     * constructor.
     */
    private static class ModifyService extends AsyncQueryService {
        private ModifyAccountFragment fragment;

        ModifyService(Context context, ModifyAccountFragment fragment) {
            super(context);
            this.fragment = fragment;
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            super.onUpdateComplete(token, cookie, result);
            // result is the number of affected rows. At 0 the failure is logged and the screen
            // stays open.
            if (result > 0) {
                fragment.finishActivity();
            } else {
                Log.error(TAG, "Update account fail");
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            super.onDeleteComplete(token, cookie, result);
            if (result > 0) {
                // requireNonNull throws if the fragment has no activity by the time the delete
                // completes.
                FaController controller =
                    new FaController(Objects.requireNonNull(fragment.getActivity()).getApplicationContext());
                Intent intent = new Intent();
                // The deleted calendar's id goes into the FA event under delete_account_id before
                // the activity closes.
                intent.putExtra(DELETE_ACCOUNT_ID, fragment.getmCalendarId());
                controller.triggerFaEvent(DELETE_ACCOUNT_ACTION, intent, "FROM_DELETE_ACCOUNT");
                fragment.finishActivity();
            } else {
                Log.error(TAG, "Delete account fail");
            }
        }
    }
}
