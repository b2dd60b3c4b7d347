/*
 * Builds the page for creating a local calendar and inserts the new calendar into the calendar
 * provider as a sync adapter. onAttach stores the activity and reads whether reminders are
 * supported. onCreateView chooses a layout by text size and builds a CreateAccountView, which owns
 * the inputs. The save action and the dialog's Save button both call createAccount, which reads
 * the name, color and reminder state from that view and starts an asynchronous insert. The insert
 * callback parses the new row id, hands it back to the activity as a result and finishes. Cancel
 * asks whether to save or discard when the form has input, and otherwise finishes at once.
 */
package com.huawei.calendar.customaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.calendar.AsyncQueryService;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.R;
import com.huawei.calendar.utils.HwDialogUtils;

/**
 * CreateAccountFragment page.<br>
 */
public class CreateAccountFragment extends Fragment implements ActionBarSelectView {
    private static final String TAG = "CreateAccountFragment";
    /**
     * Token passed to startInsert; onInsertComplete does not look at it.
     */
    private static final int CREATE_ACCOUNT_TOKEN = 2;

    protected Activity mActivity;
    protected CreateAccountView mCreateAccountView;
    private AlertDialog mCancelDialog;
    /**
     * Set by the host through the ActionBarSelectView interface; CreateAccountView reads it
     * through the getter to report whether save should be enabled.
     */
    private OnSaveStatusChangeListener mOnSaveStatusChangeListener;
    private CreateService mCreateService;
    /**
     * Read once in onAttach; when true, createAccount also writes the "canReminder" column from
     * the view's switch.
     */
    protected boolean mIsSupportReminder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mIsSupportReminder = CustomUtils.getInstance(activity).isSupportCustomAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = R.layout.fragment_account_create;
        // Jumbo text sizes get a separate layout, so both layouts must supply every id that
        // CreateAccountView looks up.
        if (Utils.isJumboTextSize(getResources())) {
            layoutId = R.layout.fragment_account_create_large;
        }
        View view = inflater.inflate(layoutId, container, false);
        // Must run before any action or resume callback, because cancel, save and onResume all go
        // through mCreateAccountView.
        initView(view);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCreateAccountView != null) {
            mCreateAccountView.onDestroy();
        }
        // With the activity cleared, setResultAndFinish skips setting a result if the insert
        // completes after destruction.
        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCreateAccountView != null) {
            mCreateAccountView.onResume();
        }
    }

    @Override
    public void onCancelActionSelect() {
        // Prompts only when the view reports a typed name or a changed color; otherwise leaves
        // without asking.
        if (mCreateAccountView != null && mCreateAccountView.shouldShowCancelDialog()) {
            mCreateAccountView.hideSoftInput();
            showCancelConfirmDialog();
        } else {
            finishActivity();
        }
    }

    @Override
    public void onSaveActionSelect() {
        createAccount();
    }

    @Override
    public OnSaveStatusChangeListener getOnSaveStatusChangeListener() {
        return mOnSaveStatusChangeListener;
    }

    @Override
    public void setOnSaveStatusChangeListener(OnSaveStatusChangeListener listener) {
        mOnSaveStatusChangeListener = listener;
    }

    protected void initView(View view) {
        mCreateAccountView = new CreateAccountView(this, view);
    }

    private void showCancelConfirmDialog() {
        // Built once and reused; Save takes the same path as the save action, and Discard finishes
        // without inserting.
        if (mCancelDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.eu3_calendar_title_issaveevent)
                .setPositiveButton(R.string.save_label, (dialog, which) -> onSaveActionSelect())
                .setNegativeButton(R.string.eu3_calendar_commandbutton_discard, (dialog, which) -> finishActivity());
            mCancelDialog = builder.create();
        }
        HwDialogUtils.safeDialogShow(mActivity, mCancelDialog);
    }

    void finishActivity() {
        HwUtils.safeFinishActivity(mActivity, "CreateAccountFragment");
    }

    private void setResultAndFinish(long accountId) {
        if (mActivity != null) {
            Intent intent = new Intent();
            // The new calendar row id is returned under Calendars._ID so the caller can find the
            // created calendar.
            intent.putExtra(Calendars._ID, accountId);
            mActivity.setResult(Activity.RESULT_OK, intent);
        }
        finishActivity();
    }

    /**
     * Does not wait for the insert; the outcome arrives in CreateService.onInsertComplete.
     */
    private void createAccount() {
        String currentTime = String.valueOf(System.currentTimeMillis());
        // The current milliseconds make the account name distinct per save, e.g.
        // "com.huawei.calendar_12345"; the same value is also stored as the owner account.
        String accountName = "com.huawei.calendar_" + currentTime;
        Uri.Builder uriBuilder = CalendarContract.Calendars.CONTENT_URI.buildUpon();
        // Calendar rows can only be inserted as a sync adapter, and the account name and type in
        // the query must match the values written below.
        uriBuilder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");
        uriBuilder.appendQueryParameter(Calendars.ACCOUNT_NAME, accountName);
        uriBuilder.appendQueryParameter(Calendars.ACCOUNT_TYPE, "com.android.huawei.custom");

        String displayName = mCreateAccountView.getAccountDisplayName();
        int color = mCreateAccountView.getAccountColor();

        // The new entry to be added in the CalendarProvider table
        ContentValues values = new ContentValues();
        values.put(Calendars.ACCOUNT_NAME, accountName);
        values.put(Calendars.ACCOUNT_TYPE, "com.android.huawei.custom");
        values.put(Calendars.CALENDAR_DISPLAY_NAME, displayName);
        values.put(Calendars.CALENDAR_COLOR, color);
        values.put(Calendars.OWNER_ACCOUNT, accountName);

        // Events are synced and the calendar is shown, and owner access gives full edit rights to
        // its events.
        values.put(Calendars.SYNC_EVENTS, 1);
        values.put(Calendars.VISIBLE, 1);
        values.put(Calendars.CALENDAR_TIME_ZONE, CustTime.getCurrentTimezone());
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        if (mIsSupportReminder) {
            values.put("canReminder", mCreateAccountView.getReminderStatus());
        }

        // Create CreateService
        if (mCreateService == null) {
            // Created lazily on the first save and reused for later saves; the null cookie and 0L
            // delay below start the insert at once.
            mCreateService = new CreateService(mActivity, this);
        }

        Uri uri = uriBuilder.build();
        mCreateService.startInsert(CREATE_ACCOUNT_TOKEN, null, uri, values, 0L);
    }

    /**
     * A static class with an explicit fragment reference, so the callback reaches the fragment
     * only through that field.
     */
    private static class CreateService extends AsyncQueryService {
        private CreateAccountFragment fragment;

        CreateService(Context context, CreateAccountFragment createAccountFragment) {
            super(context);
            this.fragment = createAccountFragment;
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            super.onInsertComplete(token, cookie, uri);
            // A null uri maps to -1, and only a positive id counts as success; for example
            // ".../calendars/7" gives 7 and the page finishes, while a failure is only logged and
            // the page stays open.
            long id = uri == null ? -1L : ContentUris.parseId(uri);
            if (id > 0L) {
                fragment.setResultAndFinish(id);
            } else {
                Log.error(TAG, "Create account fail!");
            }
        }
    }
}
