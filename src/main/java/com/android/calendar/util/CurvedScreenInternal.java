/*
 * Stores the widths of the curved display's side regions in two static fields and applies them as
 * padding to activity views. The two setCurvedScreenWindowFlags overloads set up the window first.
 * The listener methods then install a decor-view insets listener. Each time insets arrive, that
 * listener reads the side widths into sStartLeft and sEndRight and pads a view according to
 * display rotation and multi-window state. The padding methods and getters only read these shared
 * fields, so they use whatever widths were stored last, which are 0 until insets have been read.
 */
package com.android.calendar.util;

import android.app.Activity;
import android.content.Context;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.CalendarNotchUtils;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.event.EditEventActivity;
import com.android.calendar.map.gaode.LocationSetupActivity;
import com.android.calendar.recurrencepicker.RecurrencePickerActivity;
import com.huawei.android.util.HwNotchSizeUtil;
import com.huawei.android.view.DisplaySideRegionEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.calendar.window.MultiWindowUtil;
import com.huawei.uikit.phone.hwcolumnlayout.widget.HwColumnRelativeLayout;

import huawei.android.widget.HwCutoutUtil;

import java.util.ArrayList;

/**
 * Tool class for curved screen
 */
public class CurvedScreenInternal {

    private static final String TAG = "CurvedScreenInternal";

    /**
     * Left side of layout
     */
    private static int sStartLeft = 0;

    /**
     * Right side of layout
     */
    private static int sEndRight = 0;

    /**
     * Private constructor so the class is never instantiated; every member is static.
     */
    private CurvedScreenInternal() {}

    /**
     * Set curved screen window flags.
     *
     * @param window current window
     */
    public static void setCurvedScreenWindowFlags(Window window) {
        if (window == null) {
            Log.error(TAG, "setCurvedScreenWindowFlags window is null");
            return;
        }
        // The cutout mode is set on the window's attributes, then side mode 1 is set through an
        // extension wrapper built around that same params object.
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManagerEx.LayoutParamsEx.setDisplayCutoutModeAlways(params);
        WindowManagerEx.LayoutParamsEx paramsEx = new WindowManagerEx.LayoutParamsEx(params);
        paramsEx.setDisplaySideMode(1);
    }

    /**
     * Same as the single-argument overload, except that it picks side mode 2 when the activity is
     * in multi-window and 1 otherwise.
     */
    public static void setCurvedScreenWindowFlags(Activity activity, Window window) {
        if (activity == null || window == null) {
            Log.error(TAG, "setCurvedScreenWindowFlags window is null");
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManagerEx.LayoutParamsEx.setDisplayCutoutModeAlways(params);
        WindowManagerEx.LayoutParamsEx paramsEx = new WindowManagerEx.LayoutParamsEx(params);
        if (MultiWindowUtil.isInMultiWindow(activity)) {
            paramsEx.setDisplaySideMode(2);
        } else {
            paramsEx.setDisplaySideMode(1);
        }
    }

    /**
     * Get left side of layout
     *
     * @return start left of layout
     */
    public static int getStartLeft() {
        // Returns the left side width stored by the last insets listener or initCurvedPadding, or
        // 0 if neither has run yet.
        return sStartLeft;
    }

    /**
     * Get right side of layout
     *
     * @return end right of layout
     */
    public static int getEndRight() {
        return sEndRight;
    }

    /**
     * Set root view listener to adjust curved screen when insets changed
     *
     * @param window curved screen parent window
     * @param activity curved activity
     * @param rootView parent view
     * @param windowManager used to get rotation
     */
    public static void setRootViewPaddingListener(Window window, Activity activity, View rootView,
                                                  WindowManager windowManager) {
        // A null windowManager is not rejected here; it reaches the padding methods, which log and
        // skip on null.
        if (rootView == null || activity == null || window == null) {
            Log.error(TAG, "setRootViewPaddingListener, rootView or activity or windowManager is null.");
            return;
        }
        // A view holds only one insets listener, so this replaces any listener installed earlier
        // on the same decor view, including one from the other listener methods in this class.
        window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                DisplaySideRegionEx displaySideRegion = WindowManagerEx.LayoutParamsEx.getDisplaySideRegion(insets);
                if (displaySideRegion != null) {
                    // The fields are static, so the window that most recently received insets
                    // decides the widths every other caller reads.
                    sStartLeft = displaySideRegion.getSideWidth(0);
                    sEndRight = displaySideRegion.getSideWidth(2);
                    setRootViewPadding(activity, rootView, windowManager);
                }
                // Passing the insets on to the view's own handling keeps the default system inset
                // behaviour alongside the padding change.
                return view.onApplyWindowInsets(insets);
            }
        });
    }

    private static void setRootViewPadding(Activity activity, View rootView, WindowManager windowManager) {
        if (activity == null || rootView == null || windowManager == null) {
            Log.warning(TAG, "setPaddingOnCurved, someone is null.");
        }
        // The edit-event and recurrence-picker screens get list padding, which does not keep the
        // existing top padding. Every other activity gets root padding.
        if (activity instanceof EditEventActivity || activity instanceof RecurrencePickerActivity) {
            setListViewPaddingOnCurved(activity, rootView, windowManager);
        } else {
            setRootViewPaddingOnCurved(activity, rootView, windowManager);
        }
    }

    /**
     * Set root view padding when using curved screen
     *
     * @param activity curved activity
     * @param rootView parent view
     * @param windowManager used to get rotation
     */
    public static void setRootViewPaddingOnCurved(Activity activity, View rootView, WindowManager windowManager) {
        if (rootView == null || activity == null || windowManager == null) {
            Log.error(TAG, "setRootViewPaddingOnCurved, rootView or activity or windowManager is null.");
            return;
        }
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // For AllInOneActivity, the floating button position is updated for every rotation before
        // the multi-window check. In split or multi-window mode the padding is then left
        // untouched.
        if (activity instanceof AllInOneActivity) {
            ((AllInOneActivity) activity).setFloatBtPositionInLand(isNeedChangePosition(activity, rotation));
            if (MultiWindowUtil.isInSplitWindow(activity) || MultiWindowUtil.isInMultiWindow(activity)) {
                return;
            }
        }

        // In portrait, outside multi-window or split, the side widths become horizontal padding.
        // For example, sStartLeft 80, sEndRight 80 and top 24 give padding (80, 24, 80, 0). The
        // bottom is always reset to 0.
        if (rotation == Surface.ROTATION_0) {
            if (MultiWindowUtil.isInMultiWindowOrSplit(activity)) {
                rootView.setPadding(0, rootView.getPaddingTop(), 0, 0);
            } else {
                rootView.setPadding(sStartLeft, rootView.getPaddingTop(), sEndRight, 0);
            }
        } else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            // In landscape, a fold screen in multi-window keeps its current padding, a new split
            // window keeps only its top padding, and every other case clears all four sides.
            if (FoldScreenUtil.isFoldScreen() && MultiWindowUtil.isInMultiWindow(activity)) {
                Log.info(TAG, "setRootViewPaddingOnCurved, rotation is 180.");
            } else if (MultiWindowUtil.isInNewSplitWindow(activity)) {
                rootView.setPadding(0, rootView.getPaddingTop(), 0, 0);
            } else {
                rootView.setPadding(0, 0, 0, 0);
            }
        } else {
            // ROTATION_180 leaves the padding unchanged.
            Log.info(TAG, "setRootViewPaddingOnCurved, rotation is 180.");
        }
    }

    /**
     * Java gives && higher precedence than ||, so the result is (RTL and rotation 90) or (LTR and
     * rotation 270 and no navigation bar), and only when notch adaptation applies. For example,
     * LTR at 270 with no navigation bar gives true, while RTL at 270 gives false.
     */
    private static boolean isNeedChangePosition(Context context, int rotation) {
        if (!CalendarNotchUtils.isShouldAdaptNotch(context)) {
            return false;
        }
        boolean isLayoutRTL = Utils.isArabicLanguage();
        return isLayoutRTL && (rotation == Surface.ROTATION_90)
                || (!isLayoutRTL && (rotation == Surface.ROTATION_270)
                && !HwCutoutUtil.isNavigationBarExist(context));
    }

    /**
     * Set list view padding when using curved screen
     *
     * @param activity curved activity
     * @param rootView parent view
     * @param windowManager used to get rotation
     */
    public static void setListViewPaddingOnCurved(Activity activity, View rootView, WindowManager windowManager) {
        if (rootView == null || activity == null || windowManager == null) {
            Log.error(TAG, "setListViewPaddingOnCurved, activity or rootView or windowManager is null.");
            return;
        }
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Unlike root padding, portrait here drops the existing top padding: side widths 60 and 60
        // give (60, 0, 60, 0).
        if (rotation == Surface.ROTATION_0) {
            rootView.setPadding(sStartLeft, 0, sEndRight, 0);
        } else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            rootView.setPadding(0, 0, 0, 0);
        } else {
            Log.info(TAG, "setListViewPadding, rotation is 180.");
        }
    }

    private static int getNavigationBarHeight(Context context) {
        // With no navigation bar the height is 0, so callers add nothing for it.
        if (!HwCutoutUtil.isNavigationBarExist(context)) {
            return 0;
        }
        // The platform dimension is looked up by name at runtime in the "android" package and
        // converted to pixels.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * Set expandable list view listener on curved screen
     *
     * @param window curved screen parent window
     * @param activity current activity
     * @param rootView parent view
     * @param windowManager used to get rotation
     */
    public static void setExpandableListListener(Window window, Activity activity, View rootView,
                                                 WindowManager windowManager) {
        // Works like setRootViewPaddingListener, but always applies root padding whatever the
        // activity type.
        if (window == null || activity == null || rootView == null) {
            Log.warning(TAG, "setLocationPaddingOnCurved, window or activity is null.");
            return;
        }
        window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                DisplaySideRegionEx displaySideRegion = WindowManagerEx.LayoutParamsEx.getDisplaySideRegion(insets);
                // rootView and activity were already checked before registering; the extra check
                // only guards the listener body.
                if (displaySideRegion != null && rootView != null && activity != null) {
                    sStartLeft = displaySideRegion.getSideWidth(0);
                    sEndRight = displaySideRegion.getSideWidth(2);
                    setRootViewPaddingOnCurved(activity, rootView, windowManager);
                }
                return view.onApplyWindowInsets(insets);
            }
        });
    }

    /**
     * Set location view padding when using curved screen
     *
     * @param window curved screen parent window
     * @param activity location activity
     */
    public static void setLocationPaddingOnCurved(Window window, Activity activity) {
        if (window == null || activity == null) {
            Log.warning(TAG, "setLocationPaddingOnCurved, window or activity is null.");
            return;
        }
        window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                DisplaySideRegionEx displaySideRegion = WindowManagerEx.LayoutParamsEx.getDisplaySideRegion(insets);
                if (displaySideRegion != null && activity != null) {
                    sStartLeft = displaySideRegion.getSideWidth(0);
                    sEndRight = displaySideRegion.getSideWidth(2);
                    // The view padded here is the decor view the listener is attached to, not a
                    // content view.
                    setLocationPadding(activity, view);
                }
                // Unlike the other two listeners, this one returns the insets without calling
                // view.onApplyWindowInsets, so the decor view's own inset handling does not run
                // for this window.
                return insets;
            }
        });
    }

    private static void setLocationPadding(Activity activity, View view) {
        // Only LocationSetupActivity gets padding; any other activity is just logged.
        if (activity instanceof LocationSetupActivity) {
            setLocationActivityPadding(activity, view);
        } else {
            Log.info(TAG, "setLocationPadding, the activity is not location.");
        }
    }

    /**
     * Set location activity view padding when using curved screen
     *
     * @param activity location activity
     * @param view parent layout view
     */
    public static void setLocationActivityPadding(Activity activity, View view) {
        if (activity == null || view == null) {
            Log.warning(TAG, "setLocationActivityPadding, activity or view is null.");
            return;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // The navigation bar height is computed once and reused by every rotation branch below.
        int bottomHeight = getNavigationBarHeight(activity);
        if (rotation == Surface.ROTATION_270) {
            // At 270 degrees the right padding is the bar height, plus the second element of the
            // notch size when notch adaptation applies. For example, 120 plus 80 gives a right
            // padding of 200.
            int navigationBottomHeight = CalendarNotchUtils.isShouldAdaptNotch(activity)
                    ? bottomHeight + HwNotchSizeUtil.getNotchSize()[1] : bottomHeight;
            view.setPadding(0, 0, navigationBottomHeight, 0);
        } else if (rotation == Surface.ROTATION_90) {
            setLocationLandPadding(view, bottomHeight);
        } else {
            // Portrait and 180 degrees use the side widths horizontally, keep the top padding and
            // put the navigation bar height at the bottom.
            view.setPadding(CurvedScreenInternal.getStartLeft(),
                    view.getPaddingTop(), CurvedScreenInternal.getEndRight(), bottomHeight);
        }
    }

    private static void setLocationLandPadding(View view, int bottomHeight) {
        // On a full display the bar height goes to the bottom; otherwise it goes to the right
        // side.
        if (FoldScreenUtil.isFullDisplay()) {
            view.setPadding(0, 0, 0, bottomHeight);
        } else {
            view.setPadding(0, 0, bottomHeight, 0);
        }
    }

    /**
     * Set layout padding on curved screen
     *
     * @param activity curved activity
     * @param view need to set padding
     */
    public static void setSinglePaddingOnCurved(Activity activity, View view) {
        if (activity == null || view == null) {
            Log.warning(TAG, "setSinglePaddingOnCurved, view is null or not at curved screen.");
            return;
        }

        // On a device with this curved-screen support, multi-window clears horizontal padding even
        // when isNeedAdaptCurvedScreen would return false. Top and bottom padding are kept.
        if (HwUtils.isCurvedScreenInternalExist() && MultiWindowUtil.isInMultiWindow(activity)) {
            view.setPadding(0, view.getPaddingTop(), 0, view.getPaddingBottom());
            return;
        }

        if (!HwUtils.isNeedAdaptCurvedScreen(activity)) {
            return;
        }

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Landscape clears horizontal padding. Unlike the root and list methods, ROTATION_180
        // falls into the else branch and receives the side widths.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            view.setPadding(0, view.getPaddingTop(), 0, view.getPaddingBottom());
        } else {
            view.setPadding(sStartLeft, view.getPaddingTop(), sEndRight, view.getPaddingBottom());
        }
    }

    /**
     * Set layout list padding on curved screen
     *
     * @param activity curved activity
     * @param views need to set padding
     */
    public static void setPaddingOnCurved(Activity activity, ArrayList<View> views) {
        if (views == null || activity == null) {
            Log.warning(TAG, "setPaddingOnCurved, view is null or not at curved screen.");
            return;
        }

        int size = views.size();
        View view = null;
        // Null entries are skipped; each other view is padded independently by
        // setSinglePaddingOnCurved.
        for (int i = 0; i < size; i++) {
            view = views.get(i);
            if (view != null) {
                setSinglePaddingOnCurved(activity, view);
            }
        }
    }

    /**
     * Used to init curved screen padding
     *
     * @param insets for adjust curved screen padding
     */
    public static void initCurvedPadding(WindowInsets insets) {
        if (!HwUtils.isCurvedScreenInternalExist() || insets == null) {
            return;
        }
        // The fields are filled only while at least one is still 0, so widths stored by a listener
        // are kept. The listeners, by contrast, overwrite them on every insets pass.
        if (sStartLeft == 0 || sEndRight == 0) {
            DisplaySideRegionEx displaySideRegion = WindowManagerEx.LayoutParamsEx.getDisplaySideRegion(insets);
            if (displaySideRegion != null) {
                sStartLeft = displaySideRegion.getSideWidth(0);
                sEndRight = displaySideRegion.getSideWidth(2);
            }
        }
    }

    /**
     * Adjust hw column layout on curved size
     *
     * @param activity for get display metrics
     * @param column for adjust padding on curved size
     */
    public static void setHwColumnLayoutPaddingCurved(Activity activity, HwColumnRelativeLayout column) {
        if (!HwUtils.isNeedAdaptCurvedScreen(activity)) {
            return;
        }
        if (column != null) {
            // The column is configured with the screen's x and y size and the display density. The
            // padding fields are not used here.
            float widthSizeCategory = activity.getResources().getDisplayMetrics().density;
            column.configureColumn(ScreenUtils.getScreenSize(activity).x,
                    ScreenUtils.getScreenSize(activity).y, widthSizeCategory);
        }
    }
}
