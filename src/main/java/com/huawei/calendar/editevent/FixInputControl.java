/*
 * Keeps a root view's content clear of the soft input area by changing bottom and top padding on
 * that view or on the top-level view of its window. `fixInputPopupBug` registers one global-layout
 * listener, and each layout pass walks a fixed chain of checks: the fold-screen cases in
 * `onGlobalLayoutForFoldScreen`, then the Teton single-window case, then multi-window at rotation
 * 0, then pad devices, then orientation. The first check that matches applies its padding helper
 * and stops the chain. The activity is held weakly, and `onDestroy` removes the listener.
 */
package com.huawei.calendar.editevent;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.android.calendar.CalendarApplication;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.FoldScreenUtil;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.ScreenUtils;
import com.huawei.calendar.window.MultiWindowUtil;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

/**
 * control input popup in mix layout
 */
public class FixInputControl {

    /**
     * Threshold of half the screen height, used by `setPaddingForSplitVertical` to tell an upper
     * split window from a lower one.
     */
    private static final BigDecimal RATIO_SCREEN = new BigDecimal("0.5");

    private static final String TAG = "FixInputControl";

    private static final int NUM_TWO = 2;

    /**
     * Negative means not captured yet; `setPaddingForDecorView` stores the view's top padding here
     * once, so later passes start from the first value rather than an already halved one.
     */
    private int mOriginalPaddingTop = -1;

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    private View mRootView;

    private InputControlImpl mControlImpl;

    /**
     * Read with `get()`, which gives null once the activity has been collected; the listener and
     * most helpers return early in that case.
     */
    private WeakReference<Activity> mActivityWeakReference;

    /**
     * Only stores the references; nothing is observed until `fixInputPopupBug` is called.
     */
    public FixInputControl(Activity activity, View rootView, InputControlImpl controlImpl) {
        mActivityWeakReference = new WeakReference<>(activity);
        mRootView = rootView;
        mControlImpl = controlImpl;
    }

    /**
     * add listener for input popup bug
     */
    public void fixInputPopupBug() {
        // A view without a tree observer cannot take the listener, so nothing is registered.
        if (mRootView == null || mRootView.getViewTreeObserver() == null) {
            Log.warning(TAG, "fixInputPopupBug mRootView is null");
            return;
        }
        // Registers at most once while a listener exists; after `onDestroy` clears the field, a
        // new call registers a fresh one.
        if (mOnGlobalLayoutListener == null) {
            // Every branch below returns, so the order decides which padding strategy wins when
            // several conditions hold at once.
            mOnGlobalLayoutListener = () -> {
                Activity activity = mActivityWeakReference.get();
                if (activity == null || mRootView == null) {
                    Log.warning(TAG, "onGlobalLayout, mRootView or activity is null");
                    return;
                }
                // The caller's `InputControlImpl` switches the whole adjustment on or off at each
                // layout pass.
                if (mControlImpl == null || !mControlImpl.isNeedControl()) {
                    Log.warning(TAG, "onGlobalLayout, no need to control");
                    return;
                }
                // A true result means a fold-screen case already set the padding for this pass.
                if (onGlobalLayoutForFoldScreen()) {
                    Log.warning(TAG, "onGlobalLayout, resolved onGlobalLayoutForFold");
                    return;
                }
                // On a Teton fold screen in a single window, the top-level view is padded instead
                // of the root view.
                if (FoldScreenUtil.isFoldScreen() && HwUtils.isTetonFoldScreen()
                        && !MultiWindowUtil.isInMultiWindowOrSplit(activity)) {
                    Log.warning(TAG, "onGlobalLayout, unwanted screen mode");
                    setPaddingForDecorView();
                    return;
                }
                WindowManager windowManager = activity.getWindowManager();
                int rotation = windowManager.getDefaultDisplay().getRotation();
                // Rotation 0 combined with multi-window or split sizes the padding from the
                // measured height.
                if (rotation == Surface.ROTATION_0
                        && MultiWindowUtil.isInMultiWindowOrSplit(activity)) {
                    setPaddingForMultiOrSplit();
                    return;
                }
                // Pad devices keep whatever padding the view already has.
                if (CalendarApplication.isPadDevice()) {
                    return;
                }
                // Landscape pads the bottom by the hidden height; portrait clears the bottom
                // padding back to 0.
                if (activity.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) {
                    setPaddingForRootView();
                } else {
                    mRootView.setPadding(mRootView.getPaddingLeft(), mRootView.getPaddingTop(),
                            mRootView.getPaddingRight(), 0);
                }
            };
            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
    }

    /**
     * this method must be invoke in Activity onDestory
     */
    public void onDestroy() {
        // The listener must be removed from the observer before the field is cleared, or the
        // observer would keep calling into this object.
        if (mRootView != null && mRootView.getViewTreeObserver() != null) {
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        mOnGlobalLayoutListener = null;
    }

    /**
     * switch fragment for the button control.
     * this method do not care configuration changed.
     */
    public void switchFragment() {
        // Applies the unfolded new-split case right away on a fragment switch, without waiting for
        // a layout pass.
        if (FoldScreenUtil.isFoldScreen() && FoldScreenUtil.isFullDisplay()
                && MultiWindowUtil.isInNewSplitWindow(mActivityWeakReference.get())) {
            setPaddingForDecorView();
        }
    }

    /**
     * Returns true only when one of the three fold-screen cases matched and set padding, which
     * ends the listener's chain.
     */
    private boolean onGlobalLayoutForFoldScreen() {
        Activity activity = mActivityWeakReference.get();
        if (activity == null) {
            return false;
        }
        if (FoldScreenUtil.isFoldScreen()) {
            boolean isLandscape = activity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
            // Folded (not full display), single window, landscape.
            if ((!FoldScreenUtil.isFullDisplay() && !MultiWindowUtil.isInMultiWindowOrSplit(activity) && isLandscape)) {
                // Bali screens, and Teton screens with jumbo text, pad the root view; the others
                // pad the top-level view.
                if (HwUtils.isBaliFoldScreen() || (HwUtils.isTetonFoldScreen() && Utils.isJumboTextSize(activity.getResources()))) {
                    setPaddingForRootView();
                } else {
                    setPaddingForDecorView();
                }
                return true;
            }
            // Full display in a new split window.
            if (FoldScreenUtil.isFullDisplay() && MultiWindowUtil.isInNewSplitWindow(activity)) {
                setPaddingForDecorView();
                return true;
            }
            // Folded in multi-window or split, portrait.
            if (!FoldScreenUtil.isFullDisplay() && MultiWindowUtil.isInMultiWindowOrSplit(activity)
                    && !isLandscape) {
                setPaddingForSplitVertical();
                return true;
            }
        }
        return false;
    }

    private void setPaddingForRootView() {
        if (mRootView != null) {
            Rect rect = new Rect();
            mRootView.getWindowVisibleDisplayFrame(rect);
            // Gap between the top-level view's bottom and the visible frame's bottom, e.g. height
            // 2000 with frame bottom 1200 gives 800; a frame reaching the bottom gives 0.
            int heightDiff = mRootView.getRootView().getHeight() - rect.bottom;
            mRootView.setPadding(mRootView.getPaddingLeft(), mRootView.getPaddingTop(),
                    mRootView.getPaddingRight(), heightDiff);
        }
    }

    private void setPaddingForMultiOrSplit() {
        if (mRootView == null || mRootView.getRootView() == null) {
            return;
        }
        int heightNew = mRootView.getRootView().getHeight();
        // Measured height minus top-level height, e.g. 1800 measured and 1500 tall gives 300 of
        // bottom padding.
        int bottomPaddingNew = mRootView.getMeasuredHeight() - heightNew;
        mRootView.setPadding(mRootView.getPaddingLeft(), mRootView.getPaddingTop(),
                mRootView.getPaddingRight(), bottomPaddingNew);
    }

    private void setPaddingForSplitVertical() {
        if (mRootView == null || mRootView.getRootView() == null) {
            return;
        }
        Rect rect = new Rect();
        mRootView.getWindowVisibleDisplayFrame(rect);
        View rootView = mRootView.getRootView();
        Point point = ScreenUtils.getScreenSize(mActivityWeakReference.get());
        int bottom;
        // A frame starting above half the screen is taken as the upper window and padded by the
        // gap below its bottom. Otherwise the padding is screen height minus frame top, e.g.
        // screen 2000, threshold 1000, top 1100 gives 900. `Math.abs` keeps the result
        // non-negative.
        if (rect.top < point.y * RATIO_SCREEN.floatValue()) {
            Log.info(TAG, "setPaddingForSplitVertical: top ");
            bottom = rootView.getHeight() - rect.bottom;
        } else {
            bottom = point.y - rect.top;
        }
        mRootView.setPadding(mRootView.getPaddingLeft(), mRootView.getPaddingTop(),
                mRootView.getPaddingRight(), Math.abs(bottom));
        // Clears the top-level view's bottom padding so the offset is carried only by the root
        // view.
        resetForDecorView();
    }

    private void setPaddingForDecorView() {
        if (mRootView == null) {
            Log.info(TAG, "fixInputPopupBugOnFold: mRootView is null");
            return;
        }
        View rootView = mRootView.getRootView();
        if (rootView == null) {
            Log.info(TAG, "fixInputPopupBugOnFold: rootView is null");
            return;
        }
        Rect rect = new Rect();
        mRootView.getWindowVisibleDisplayFrame(rect);
        int heightDiff = rootView.getHeight() - rect.bottom;
        Activity activity = mActivityWeakReference.get();
        if (activity == null || activity.getResources() == null
                || activity.getResources().getConfiguration() == null) {
            Log.warning(TAG, "setPaddingForDecorView: activity or getResources or getConfiguration is null");
            return;
        }
        // With jumbo text the top-level view's padding is left unchanged.
        if (!Utils.isJumboTextSize(activity.getResources())) {
            rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(),
                    rootView.getPaddingRight(), heightDiff);
        }
        int topPadding;
        // Captured once on the first call and reused on every later pass.
        if (mOriginalPaddingTop < 0) {
            mOriginalPaddingTop = mRootView.getPaddingTop();
        }
        if (Utils.isJumboTextSize(activity.getResources())) {
            // This halves the padding stored on the first pass, so repeated layouts give the
            // same value, e.g. 40 stays 20.
            topPadding = mOriginalPaddingTop / NUM_TWO;
        } else {
            // Without jumbo text the current top padding is kept as it is.
            topPadding = mRootView.getPaddingTop();
        }
        // The root view's bottom padding goes to 0 because the offset now sits on the top-level
        // view.
        mRootView.setPadding(mRootView.getPaddingLeft(), topPadding,
                mRootView.getPaddingRight(), 0);
        Log.info(TAG, "fixInputPopupBugOnFold: done " + mControlImpl);
    }

    /**
     * Zeroes only the bottom padding of the top-level view and keeps its other sides.
     */
    private void resetForDecorView() {
        if (mRootView == null) {
            Log.info(TAG, "resetForDecorView: mRootView is null");
            return;
        }
        View rootView = mRootView.getRootView();
        if (rootView == null) {
            Log.info(TAG, "resetForDecorView: rootView is null");
            return;
        }
        rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(),
                rootView.getPaddingRight(), 0);
        Log.info(TAG, "resetForDecorView: done " +  mControlImpl);
    }

    /**
     * interface for input control impl.
     */
    public interface InputControlImpl {
        /**
         * set need control impl.
         * @param isNeedControl need control
         */
        void setIsNeedControl(boolean isNeedControl);

        /**
         * if need control
         * @return need or not
         */
        boolean isNeedControl();
    }
}
