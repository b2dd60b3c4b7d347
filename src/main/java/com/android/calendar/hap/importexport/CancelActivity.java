package com.android.calendar.hap.importexport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.android.calendar.Log;
import com.android.calendar.R;

/**
 * Opened from the progress notification of an import or export job. It asks whether to cancel
 * the job and, if so, hands the cancel request to the running CalendarService. The data URI
 * carries the query parameters job_id, display_name and type.
 */
public class CancelActivity extends Activity {
    private static final String TAG = "CancelActivity";

    private int mJobId;

    private String mDisplayName;

    private int mType;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof CalendarService.MyBinder) {
                ((CalendarService.MyBinder) binder).getService().handleCancelRequest(
                        new CancelRequest(mJobId, mDisplayName, mType));
            }
            unbindService(this);
            finish();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
            return;
        }
        try {
            mJobId = Integer.parseInt(uri.getQueryParameter("job_id"));
            mType = Integer.parseInt(uri.getQueryParameter("type"));
        } catch (NumberFormatException e) {
            Log.error(TAG, "onCreate: invalid job id or type");
            finish();
            return;
        }
        mDisplayName = uri.getQueryParameter("display_name");
        int messageId = (mType == ProcessorBase.IMPORT_TYPE) ? R.string.cancel_import_confirmation_message
                : R.string.cancel_export_confirmation_message;
        new AlertDialog.Builder(this)
                .setMessage(getString(messageId, mDisplayName))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> requestCancel())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .show();
    }

    private void requestCancel() {
        // The service is running while it has a job, so binding reaches that instance.
        if (!bindService(new Intent(this, CalendarService.class), mConnection, Context.BIND_AUTO_CREATE)) {
            Log.error(TAG, "requestCancel: cannot bind the service");
            finish();
        }
    }
}
