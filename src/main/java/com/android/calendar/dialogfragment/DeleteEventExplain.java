/*
 * Shows a dialog that asks for an explanation before an event is deleted, with the positive button
 * label drawn in a fixed color. Both buttons report to this fragment's onClick, which acts only on
 * the positive button. On that button it copies the typed text into mExplain and then forwards the
 * click to the listener set through setOnclickListener. Callers should read getExplain from inside
 * that callback or after it, because mExplain is filled just before the listener runs.
 */
package com.android.calendar.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;

import com.android.calendar.R;

public class DeleteEventExplain extends DialogFragment implements DialogInterface.OnClickListener {
    public static final String TAG_DELETE_EVENT_EXPLAIN = "explain_of_delete_initiator's_event";

    private EditText mExplainEditText = null;

    /**
     * Stays null until the positive button is pressed, and also stays null if the edit text was
     * not found in the inflated layout.
     */
    private String mExplain = null;

    private OnClickListener mOnClickListener = null;

    public String getExplain() {
        return mExplain;
    }

    /**
     * Only positive-button clicks reach this listener, so it never sees a cancel.
     */
    public void setOnclickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.delete_event_explain_edittext, null);
        mExplainEditText = view.findViewById(R.id.delete_event_explain_edit);
        CharSequence delete = getActivity().getText(R.string.delete_label);
        int color = -65536;
        ForegroundColorSpan fgc = new ForegroundColorSpan(color);
        SpannableString sps = new SpannableString(delete);
        // The span covers the whole label, from index 0 to its length, so the full positive button
        // text takes the color.
        sps.setSpan(fgc, 0, delete.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Passing this as the handler for both buttons lets onClick decide which presses count.
        return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_dialog_alert)
                .setTitle(R.string.delete_event_explain_title)
                .setView(view)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setNegativeButton(android.R.string.cancel, this)
                .setPositiveButton(sps, this).create();
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // A cancel or any other button returns here, so mExplain keeps its old value and the
        // listener is not called.
        if (whichButton != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        if (mExplainEditText != null) {
            mExplain = mExplainEditText.getText().toString();
        }
        if (null != mOnClickListener) {
            mOnClickListener.onClick(dialog, whichButton);
        }
    }
}
