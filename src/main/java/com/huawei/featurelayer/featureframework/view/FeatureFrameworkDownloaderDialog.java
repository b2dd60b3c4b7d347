/*
 * Alert dialog that asks whether to install the feature framework, or to update it when
 * isVersionLow is set. Both buttons and the back key report the user's choice through a single
 * Callback.
 */
package com.huawei.featurelayer.featureframework.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.huawei.featurelayer.featureloader.R;

public class FeatureFrameworkDownloaderDialog extends AlertDialog
    implements DialogInterface.OnClickListener {
    private final Callback mCallback;

    public FeatureFrameworkDownloaderDialog(Context context, int alertDialogTheme, boolean isVersionLow,
                                   Callback callback) {
        super(context, alertDialogTheme);
        mCallback = callback;
        if (context == null) {
            throw new IllegalArgumentException("FeatureFrameworkDownloaderDialog context is null");
        }
        CharSequence positiveButtonText = context.getString(R.string.download_featureFramework_install);
        CharSequence tipText = context.getString(R.string.install_featureFramework_message);
        CharSequence cancelText = context.getString(R.string.download_featureFramework_cancel);
        // A low version swaps in the update message and the update button text; the cancel text is
        // the same in both cases.
        if (isVersionLow) {
            tipText = context.getString(R.string.update_featureFramework_message);
            positiveButtonText = context.getString(R.string.download_featureFramework_update);
        }

        setMessage(tipText.toString());
        setButton(BUTTON_NEGATIVE,cancelText,this);
        setButton(BUTTON_POSITIVE,positiveButtonText,this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mCallback != null) {
            mCallback.onChoose(which == BUTTON_POSITIVE ? true : false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mCallback != null) {
            mCallback.onChoose(false);
        }
    }

    interface Callback {
        /**
         * called when user choose
         *
         * @param isDownload true, user choose download
         */
        void onChoose(boolean isDownload);
    }
}
