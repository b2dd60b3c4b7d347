/*
 * Adds an optional explanation step to deleting an event. isExplainDialogEnable(model, activity)
 * must run first: it clears registered listeners, stores the model and activity, and turns the
 * feature on only when a system setting equals 1 and the user organizes an event whose owner
 * account is not "Phone". Callers then register delete listeners by name. reBuildDialog swaps an
 * AlertDialog's confirm button for a red delete label that opens a DeleteEventExplain dialog wired
 * to one of those listeners, and updateDB and updateValues write the typed explanation into the
 * event's description.
 */
package com.android.calendar.cust;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.android.calendar.CalendarEventModel;
import com.android.calendar.R;
import com.android.calendar.dialogfragment.DeleteEventExplain;
import com.huawei.android.provider.SettingsEx;

import java.util.HashMap;

public class HwCustEventInfoImpl extends HwCustEventInfo {

    private static final String TAG = "HwCustEventInfoFragmentImpl";

    private static final String SELECTION = CalendarContract.Events._ID + "=?";

    private static final String EXPLAIN_DIALOG_SWITCH = "delete_event_explain";

    private boolean mIsEventExplainOpen = false;

    private boolean mIsShowExplainView = false;

    private Activity mActivity = null;

    private CalendarEventModel mModel = null;

    private DeleteEventExplain mExplainDialog = null;

    /**
     * Delete listeners keyed by name; showExplainDialog reads the keys repeate_listener,
     * normal_listener and exception_listener.
     */
    private HashMap<String, DialogInterface.OnClickListener> mListenerMap = new HashMap<String, DialogInterface.OnClickListener>();

    private OnClickListener mExplainListener = new OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            showExplainDialog();
        }
    };

    public HwCustEventInfoImpl() {
        super();
    }

    @Override
    public boolean isExplainDialogEnable(CalendarEventModel model, Activity activity) {
        if (model == null || activity == null || mListenerMap == null) {
            Log.e(TAG, "isShowExplainDialog, model = " + model + ", activity = " + activity
                    + ", mListenerMap = " + mListenerMap);
            return false;
        }
        // Clearing first drops listeners registered for an earlier event before new ones are
        // added.
        mListenerMap.clear();
        mModel = model;
        mActivity = activity;

        // Reads the delete_event_explain system setting with default 0, so a missing setting
        // leaves the feature off.
        mIsEventExplainOpen = (1 == SettingsEx.Systemex.getInt(mActivity.getContentResolver(),
                EXPLAIN_DIALOG_SWITCH, 0));

        // The comparison ignores case, so an owner account of "PHONE" also disables the
        // explanation view.
        mIsShowExplainView = mModel.mIsOrganizer
                && !"Phone".equalsIgnoreCase(mModel.mOwnerAccount);
        return isExplainDialogEnable();
    }

    private boolean isExplainDialogEnable() {
        return mIsEventExplainOpen && mIsShowExplainView;
    }

    @Override
    public void addListener(String listenerName, OnClickListener listener) {
        if (mListenerMap != null) {
            mListenerMap.put(listenerName, listener);
        }
    }

    @Override
    public void reBuildDialog(Dialog dialog) {
        if (mActivity == null || dialog == null) {
            Log.e(TAG, "reBuildDialog, mActivity = " + mActivity + ", dialog = " + dialog);
            return;
        }
        // Other dialog types, or a disabled feature, leave the dialog unchanged.
        if (isExplainDialogEnable() && dialog instanceof AlertDialog) {
            AlertDialog dlg = (AlertDialog) dialog;
            CharSequence text = mActivity.getText(R.string.delete_label);
            ForegroundColorSpan textSpan = new ForegroundColorSpan(Color.RED);
            SpannableString span = new SpannableString(text);
            span.setSpan(textSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The positive button now opens the explanation dialog instead of running a delete
            // listener directly.
            dlg.setButton(DialogInterface.BUTTON_POSITIVE, span, mExplainListener);
        }
    }

    private void showExplainDialog() {
        if (mModel == null || mActivity == null || mListenerMap == null) {
            Log.e(TAG, "showExplainDialog, mModel = " + mModel + ", mActivity = " + mActivity
                    + ", mListenerMap = " + mListenerMap);
            return;
        }
        mExplainDialog = new DeleteEventExplain();
        OnClickListener repeateListener = mListenerMap.get("repeate_listener");

        // Selection order: a registered repeate_listener wins; otherwise an event with no original
        // sync id uses normal_listener, and one with an original sync id uses exception_listener.
        if (repeateListener == null) {
            repeateListener = mModel.mOriginalSyncId == null ? mListenerMap
                    .get("normal_listener") : mListenerMap
                    .get("exception_listener");
        }
        // With no matching listener the dialog is not shown, so the click does nothing.
        if (repeateListener == null) {
            Log.e(TAG, "showExplainDialog, repeateListener = null");
            return;
        }
        mExplainDialog.setOnclickListener(repeateListener);
        mExplainDialog.show(mActivity.getFragmentManager(), "explain_of_delete_initiator's_event");
    }

    @Override
    public void updateDB() {
        if (isExplainDialogEnable()) {
            try {
                String explain = mExplainDialog.getExplain();
                // An empty explanation leaves the database untouched; otherwise only the
                // DESCRIPTION column of the row whose _ID equals the model's id is updated.
                if (!TextUtils.isEmpty(explain)) {
                    ContentValues values = new ContentValues();
                    values.put(Events.DESCRIPTION, explain);
                    mActivity.getContentResolver().update(Events.CONTENT_URI, values, SELECTION,
                            new String[]{String.valueOf(mModel.mId)});
                }
            } catch (Exception e) {
                // Any exception from reading the explanation or running the update is logged and
                // not rethrown.
                Log.e(TAG, "updateDB exception!");
            }
        }
    }

    @Override
    public void updateValues(ContentValues values) {
        if (values == null) {
            Log.e(TAG, "updateValues, values = null");
            return;
        }
        // Unlike updateDB, this puts the explanation into values even when it is empty; nothing is
        // added when no explanation dialog has been created.
        if (isExplainDialogEnable() && mExplainDialog != null) {
            values.put(Events.DESCRIPTION, mExplainDialog.getExplain());
        }
    }
}
