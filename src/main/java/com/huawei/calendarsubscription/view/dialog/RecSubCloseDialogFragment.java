/*
 * Shows a confirmation dialog for turning off a recommended subscription, built from an inflated
 * layout placed inside an AlertDialog. Callers first call init with the service id and card date,
 * then showCloseTipDialog, which stores the OK listener on the main thread and shows the fragment.
 * onCreateDialog then inflates or reuses the layout and routes its three text buttons to onClick.
 * Each choice is reported through SubReportHelper with the stored id and date. The details button
 * opens the service management page when the network is up. The dialog closes itself on a switch
 * to landscape, and on resume when no OK listener is set.
 */
package com.huawei.calendarsubscription.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.huawei.calendarsubscription.R;
import com.huawei.calendarsubscription.report.SubReportHelper;
import com.huawei.calendarsubscription.utils.BackgroundTaskUtils;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.JumpUrlUtils;
import com.huawei.calendarsubscription.utils.SubUrlUtils;
import com.huawei.calendarsubscription.utils.TrueSubscriptionUtils;
import com.huawei.uikit.hwtextview.widget.HwTextView;

public class RecSubCloseDialogFragment extends SafeDialogFragment implements View.OnClickListener {
    private static final String TAG = "RecSubCloseDialogFragment";
    private View.OnClickListener mPositiveClickListener;
    /**
     * Holds the last dialog returned by onCreateDialog, so a later call, onResume or onDestroy can
     * dismiss it and drop the reference.
     */
    private Dialog mAlertDialog;
    private View mDialog;
    private HwTextView mDialogContent;
    private HwTextView mDialogGoToDetail;
    private HwTextView mDialogNegative;
    private HwTextView mDialogPositive;
    /**
     * Inflated once and reused by every onCreateDialog call, together with the child views looked
     * up from it.
     */
    private View mView;
    private String mRecommendServiceId;
    private String mCardDate;
    /**
     * Stays 0 until a context with resources is available in onCreateDialog.
     */
    private int mPaddingXl;
    /**
     * Status codes passed to reportCloseDialogClickBtn: 0 for cancel, 1 for agree.
     */
    private static final int STATUS_CANCEL = 0;
    private static final int STATUS_AGREE = 1;

    /**
     * init
     *
     * @param recommendServiceId id
     * @param cardDate card date
     */
    public void init(String recommendServiceId, String cardDate) {
        this.mRecommendServiceId = recommendServiceId;
        this.mCardDate = cardDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = this.getContext();
        if (context != null && context.getResources() != null) {
            mPaddingXl = context.getResources().getDimensionPixelSize(R.dimen.padding_xl);
        }
        // Dismisses a dialog left from an earlier call, so only one live dialog is tied to this
        // fragment.
        if (null != mAlertDialog) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        if (mView == null) {
            mView = View.inflate(context, R.layout.dialog_rec_sub_close, null);
            mDialog = mView.findViewById(R.id.dialog);
            mDialogContent = mView.findViewById(R.id.dialog_content);
            mDialogGoToDetail = mView.findViewById(R.id.dialog_go_to_detail);
            mDialogNegative = mView.findViewById(R.id.dialog_nev);
            mDialogPositive = mView.findViewById(R.id.dialog_pos);
        }
        // A view can have only one parent, and the reused layout may still sit inside the previous
        // dialog; adding it again would throw IllegalStateException.
        if (mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Runs on every call, so texts and click listeners are reapplied to the reused views as
        // well.
        initView();
        builder.setView(mView);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        mAlertDialog = dialog;
        return dialog;
    }

    private void initView() {
        // Bottom padding is 0, so the button row sits at the dialog's lower edge.
        mDialog.setPadding(mPaddingXl, mPaddingXl, mPaddingXl, 0);
        mDialogContent.setGravity(Gravity.NO_GRAVITY);
        mDialogContent.setText(R.string.calendar_sub_recommend_off_dialog_msg);
        mDialogGoToDetail.setText(R.string.calendar_sub_recommend_off_show_details);
        mDialogNegative.setText(android.R.string.cancel);
        mDialogPositive.setText(android.R.string.ok);
        mDialogGoToDetail.setOnClickListener(this);
        mDialogNegative.setOnClickListener(this);
        mDialogPositive.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.dialog_go_to_detail) {
            goToDetail();
        } else if (viewId == R.id.dialog_nev) {
            SubReportHelper.getInstance().reportCloseDialogClickBtn(mRecommendServiceId, mCardDate, STATUS_CANCEL);
            this.dismiss();
        } else if (viewId == R.id.dialog_pos) {
            // The agree report is sent only when a listener exists, but the dialog is dismissed in
            // either case.
            if (null != mPositiveClickListener) {
                mPositiveClickListener.onClick(view);
                SubReportHelper.getInstance().reportCloseDialogClickBtn(mRecommendServiceId, mCardDate, STATUS_AGREE);
            }
            this.dismiss();
        } else {
            HwLog.info(TAG, "default click no response");
        }
    }

    private void goToDetail() {
        Context context = this.getContext();
        if (null == context) {
            return;
        }
        // When offline, a toast is shown, the result -1 is reported, and the dialog stays open.
        if (!TrueSubscriptionUtils.isNetworkAvailableReal(context)) {
            HwLog.info(TAG, "goToDetail Need connect to network.");
            Toast.makeText(context, R.string.calendar_connect_network_to_use, Toast.LENGTH_SHORT).show();
            SubReportHelper.getInstance().reportGoToDetail(mRecommendServiceId, mCardDate, -1);
            return;
        }
        // The dialog is closed before the jump, so it is already gone when the target page opens.
        this.dismiss();
        String url = SubUrlUtils.getServiceManagePageUrl(context);
        // Appends entryId=101 to the page URL; a URL with no query ends up with "?entryId=101". An
        // empty URL is passed unchanged to checkUrlAndJump.
        if (!TextUtils.isEmpty(url)) {
            Uri parse = Uri.parse(url);
            if (null != parse) {
                Uri.Builder buildUpon = parse.buildUpon();
                buildUpon.appendQueryParameter("entryId", "101");
                url = buildUpon.toString();
            }
        }
        // The value returned by the jump is reported, in the same slot that holds -1 in the
        // offline case.
        int result = JumpUrlUtils.checkUrlAndJump(context, url, "goToDetail");
        SubReportHelper.getInstance().reportGoToDetail(mRecommendServiceId, mCardDate, result);
    }

    @Override
    public void dismiss() {
        // Does nothing once the host activity is gone. If super.dismiss throws
        // IllegalStateException, such as after the state has been saved, it falls back to
        // dismissAllowingStateLoss.
        try {
            FragmentActivity activity = getActivity();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                HwLog.info(TAG, "dismiss: activity == null || activity.isFinishing() || activity.isDestroyed()");
                return;
            }
            super.dismiss();
        } catch (IllegalStateException exception) {
            dismissAllowingStateLoss();
            HwLog.info(TAG, "dismiss IllegalStateException");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape closes the dialog; other orientation changes leave it showing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing listener means OK would do nothing but close, so the dialog is dropped. This
        // covers a fragment restored by the system, since the listener field is not saved.
        if (null != mAlertDialog && null == mPositiveClickListener) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This dismisses the AlertDialog itself; the superclass has already dismissed the fragment
        // with state loss allowed.
        if (null != mAlertDialog) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * 设置确定按钮点击的监听器
     *
     * @param listener 点击事件监听器
     */
    private void setPositiveClickListener(View.OnClickListener listener) {
        this.mPositiveClickListener = listener;
    }

    /**
     * 弹出dialog
     *
     * @param fragmentActivity 父fragmentActivity
     * @param listener 点击监听
     */
    public void showCloseTipDialog(final FragmentActivity fragmentActivity, final View.OnClickListener listener) {
        HwLog.info(TAG, "showCloseTipDialog");
        // A null or destroyed activity has no usable fragment manager, so nothing is shown or
        // reported.
        if (fragmentActivity == null || fragmentActivity.isDestroyed()) {
            return;
        }
        // Posted to the main thread because fragment transactions and the listener field are used
        // there. Setting the listener before show means onResume finds it and keeps the dialog.
        BackgroundTaskUtils.postInMainThread(() -> {
            try {
                RecSubCloseDialogFragment.this.setPositiveClickListener(listener);
                FragmentManager fm = fragmentActivity.getSupportFragmentManager();
                if (null != fm) {
                    show(fm, "close_recommend_sub_tip");
                    SubReportHelper.getInstance().reportCloseDialogExpose(mRecommendServiceId, mCardDate);
                }
            } catch (IllegalStateException exception) {
                HwLog.info(TAG, "showCloseTipDialog IllegalStateException");
            }
        });
    }
}
