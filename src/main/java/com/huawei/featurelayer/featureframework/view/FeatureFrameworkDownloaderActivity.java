/*
 * Shows the feature-framework download prompt inside an invisible activity so it can be raised
 * from any Context. startDownloadedDialog launches the activity and records in a static flag
 * whether the installed version is low. onCreate makes the window fully transparent and showDialog
 * builds the dialog. The dialog's onChoose callback starts the download on a positive choice and
 * closes the activity either way.
 */
package com.huawei.featurelayer.featureframework.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

/**
 * Activity hosting the downloader dialog
 */
public class FeatureFrameworkDownloaderActivity extends Activity
    implements FeatureFrameworkDownloaderDialog.Callback {
    private static final String TAG = "FLTAG.FFDA";
    /**
     * Static, so it holds only the value from the most recent startDownloadedDialog call and is
     * read when showDialog runs.
     */
    private static boolean mIsVerisonLow = false;
    private FeatureFrameworkDownloaderDialog mDialog = null;

    public static void startDownloadedDialog(Context context, boolean isVersionLow) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, FeatureFrameworkDownloaderActivity.class);
        // NEW_TASK is needed because the caller's Context need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        mIsVerisonLow = isVersionLow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.0f;
        window.setAttributes(lp);
        if (getIntent() == null) {
            finish();
            return;
        }
        showDialog();
    }

    private void showDialog() {
        // getIdentifier returns 0 when the vendor alert theme is absent, and that triggers the
        // fallback to the stock alert theme.
        int style = getResources().getIdentifier(
                "androidhwext:style/Theme.Emui.Dialog.Alert", null, null);
        if (style == 0) {
            style = getResources()
                    .getIdentifier("android:style/Theme.Dialog.Alert", null, null);
        }
        // Any failure while building or showing the dialog finishes the activity, so no invisible
        // window stays on screen.
        try {
            mDialog = new FeatureFrameworkDownloaderDialog(this, style, mIsVerisonLow, this);
            mDialog.show();
        } catch (NoSuchFieldError e) {
            Log.e(TAG, "NoSuchFieldError when show dialog" + e.getMessage());
            finish();
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "NoClassDefFoundError when show dialog" + e.getMessage());
            finish();
        } catch (Throwable e) {
            Log.e(TAG, "error when show dialog " + e.getMessage());
            finish();
        }
    }

    @Override
    public void onChoose(boolean isDownload) {
        if (isDownload) {
            // START DOWN
            FeatureFrameworkDownloaderEntry.downloadApk(
                    getApplicationContext(), "com.huawei.featurelayer.featureframework");
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero transition animations keep the close of the transparent activity from being
        // visible.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving its activity window.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
