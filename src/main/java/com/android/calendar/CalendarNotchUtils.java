/*
 * Adjusts horizontal padding and scrollbar margins of views so content clears a display notch or
 * curved screen edges, depending on rotation, window mode and device type. Most entry points check
 * one of two gates, isShouldAdaptNotch (notch present, cutout setting on, not multi-window or
 * split, not pad, not PC screen) or isShouldAdaptNotchScreen (the same without the window-mode
 * checks). They then route either to setSinglePaddingOnNotch or to reset methods that zero left
 * and right padding. Rotations 90 and 270 use notchSize[1] as the inset width, other rotations
 * fall back to curved-screen padding, and several methods install window-insets listeners that
 * reapply these rules on each insets dispatch.
 */
package com.android.calendar;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.calendar.event.AttendeesActivity;
import com.android.calendar.event.EditEventActivity;
import com.android.calendar.hap.subscription.calendars.CalendarListActivity;
import com.android.calendar.map.gaode.LocationSetupActivity;
import com.android.calendar.recurrencepicker.RecurrencePickerActivity;
import com.android.calendar.util.CurvedScreenInternal;
import com.android.calendar.util.FoldScreenUtil;
import com.android.calendar.util.HwUtils;
import com.huawei.android.util.HwNotchSizeUtil;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.calendar.window.MultiWindowUtil;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;

import huawei.android.widget.HwCutoutUtil;

import java.util.ArrayList;

/**
 * 公共刘海类
 */
public class CalendarNotchUtils {
    /**
     * 用于判断手势 secure_gesture_navigation: 导航栏设置，手势开启
     */
    private static final String GESTURE_NAV_KEY = "secure_gesture_navigation";

    /**
     * 1: 手势导航开启 0: 关闭
     */
    private static final int GESTURE_NAV_OPEN = 1;
    /**
     * Default used when the setting is absent, so a missing value counts as gesture navigation
     * off.
     */
    private static final int GESTURE_NAV_CLOSED = 0;

    // 不需要适配的Activity列表的初始容量
    private static final int ARRARYLIST_LENTH = 10;

    /**
     * 判断导航栏是否显示
     *
     * @param context 上下文
     * @return 导航栏存在且手势导航未开启时为true
     */
    public static boolean isNavigationBarShown(Context context) {
        if (context == null) {
            return false;
        }
        // A navigation bar that exists still counts as hidden while gesture navigation is on.
        return HwCutoutUtil.isNavigationBarExist(context) && !isGestureNavMode(context);
    }

    /**
     * 判断手势操作是否开启
     *
     * @param context 上下文
     * @return 开启为true
     */
    public static boolean isGestureNavMode(Context context) {
        if (context == null) {
            return false;
        }
        return Settings.Secure.getInt(context.getContentResolver(),
                GESTURE_NAV_KEY, GESTURE_NAV_CLOSED) == GESTURE_NAV_OPEN;
    }

    /**
     * 设置状态栏刘海生效
     *
     * @param activity Activity
     */
    public static void setNotchEnable(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!HwNotchSizeUtil.hasNotchInScreen()) {
            return;
        }
        // Applied only on notched screens; other devices keep their current cutout mode.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 单个处理
     *
     * @param activity Activity
     * @param arrayList 组件列表
     */
    private static void setPaddingOnNotch(Activity activity, ArrayList<View> arrayList) {
        if (activity == null) {
            return;
        }
        if (!isShouldAdaptNotch(activity)) {
            return;
        }
        if (arrayList == null) {
            return;
        }
        // Null entries are skipped; the gate above is checked once for the whole list, and
        // setSinglePaddingOnNotch checks it again for each view.
        int arraySize = arrayList.size();
        for (int i = 0; i < arraySize; i++) {
            View view = arrayList.get(i);
            if (view != null) {
                setSinglePaddingOnNotch(activity, view);
            }
        }
    }

    /**
     * 附加多窗口的处理
     *
     * @param activity Activity
     * @param arrayList 组件列表
     */
    public static void setPaddingOnNotchIncludeSplitWindow(Activity activity,
                                                           ArrayList<View> arrayList) {
        // In multi-window or split mode isShouldAdaptNotch is false, so setPaddingOnNotch would do
        // nothing there; the reset path clears left and right padding instead.
        if (MultiWindowUtil.isInMultiWindow(activity)
         || MultiWindowUtil.isInNewSplitWindow(activity)) {
            resetPaddingForNotch(activity, arrayList);
        } else {
            setPaddingOnNotch(activity, arrayList);
        }
    }

    /**
     * Same multi-window routing as setSinglePaddingOnNotchIncludeSplitWindow, but only on screens
     * passing isShouldAdaptNotchScreen, so other devices keep the view's padding untouched.
     */
    public static void setCardViewOnNotch(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        if (!isShouldAdaptNotchScreen(activity)) {
            return;
        }
        if (view == null) {
            return;
        }

        if (MultiWindowUtil.isInMultiWindow(activity)
                || MultiWindowUtil.isInNewSplitWindow(activity)) {
            resetSinglePaddingForNotch(activity, view);
        } else {
            setSinglePaddingOnNotch(activity, view);
        }
    }

    /**
     * 附加多窗口的处理
     *
     * @param activity Activity
     * @param view 需要适配的view
     */
    public static void setSinglePaddingOnNotchIncludeSplitWindow(Activity activity,
                                                                 View view) {
        if (MultiWindowUtil.isInMultiWindow(activity)
                || MultiWindowUtil.isInNewSplitWindow(activity)) {
            resetSinglePaddingForNotch(activity, view);
        } else {
            setSinglePaddingOnNotch(activity, view);
        }
    }

    private static void resetPaddingForNotch(Activity activity, ArrayList<View> arrayList) {
        if (activity == null) {
            return;
        }
        if (arrayList == null) {
            return;
        }
        // Uses the gate that ignores window mode, so the reset still runs in multi-window, where
        // isShouldAdaptNotch would be false.
        if (!isShouldAdaptNotchScreen(activity)) {
            return;
        }
        int arraySize = arrayList.size();
        for (int i = 0; i < arraySize; i++) {
            View view = arrayList.get(i);
            if (view != null) {
                resetSinglePaddingForNotch(activity, view);
            }
        }
    }

    private static void resetSinglePaddingForNotch(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        if (!isShouldAdaptNotchScreen(activity)) {
            return;
        }
        if (view == null) {
            return;
        }

        // Scrollbar views are reset through their end margin, other views through left and right
        // padding; top and bottom padding are kept.
        if (view instanceof HwScrollbarView) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).setMarginEnd(0);
                view.setLayoutParams(layoutParams);
            }
            view.setLayoutParams(layoutParams);
        } else {
            view.setPadding(0, view.getPaddingTop(), 0, view.getPaddingBottom());
        }
    }

    /**
     * Builds a new list on every call with the activity classes excluded from curved-screen
     * padding; the eight entries fit the initial capacity of 10.
     */
    private static ArrayList<Object> getNotNeedAdaptActivity() {
        ArrayList<Object> notNeedAdaptActivity = new ArrayList<>(ARRARYLIST_LENTH);
        notNeedAdaptActivity.add(AllInOneActivity.class);
        notNeedAdaptActivity.add(EventInfoActivity.class);
        notNeedAdaptActivity.add(EditEventActivity.class);
        notNeedAdaptActivity.add(LocationSetupActivity.class);
        notNeedAdaptActivity.add(RecurrencePickerActivity.class);
        notNeedAdaptActivity.add(AttendeesActivity.class);
        notNeedAdaptActivity.add(CalendarSettingsActivity.class);
        notNeedAdaptActivity.add(CalendarListActivity.class);
        return notNeedAdaptActivity;
    }

    private static void setChildViewPaddingOnNotch(Activity activity, View view, int rotation) {
        // Matched by exact class, so subclasses of the listed activities are not excluded.
        boolean isNotNeedAdaptActivity = getNotNeedAdaptActivity().contains(activity.getClass());
        // rotation == Surface.ROTATION_0 ,HwUtils.isNeedAdaptCurvedScreen,
        // !isNotNeedAdaptActivity 同时满足时，认为需要适应曲面
        boolean isNeedAdaptFoldCurved = rotation == Surface.ROTATION_0
                && HwUtils.isNeedAdaptCurvedScreen(activity) && !isNotNeedAdaptActivity;
        // Curved padding requires a notched screen, rotation 0, a curved screen needing
        // adaptation, an activity not in the list, and neither multi-window nor split mode;
        // otherwise left and right padding are set to 0.
        if (HwNotchSizeUtil.hasNotchInScreen() && isNeedAdaptFoldCurved
                && (!MultiWindowUtil.isInMultiWindow(activity))
                && (!MultiWindowUtil.isInNewSplitWindow(activity))) {
            view.setPadding(CurvedScreenInternal.getStartLeft(), view.getPaddingTop(),
                    CurvedScreenInternal.getEndRight(), view.getPaddingBottom());
        } else {
            view.setPadding(0, view.getPaddingTop(),
                    0, view.getPaddingBottom());
        }
    }

    /**
     * 为每个布局添加适配
     *
     * @param activity Activity
     * @param view 原始界面展示view
     */
    public static void setSinglePaddingOnNotch(Activity activity, View view) {
        boolean isScrollbar = view instanceof HwScrollbarView;
        // When adaptation is off, left and right padding are still cleared for EditEventActivity
        // on a screen where isTetonPadFoldScreen is true; other activities keep their padding
        // unchanged.
        if (activity == null || !isShouldAdaptNotch(activity) || view == null) {
            if (activity instanceof EditEventActivity && isTetonPadFoldScreen() && view != null) {
                view.setPadding(0, view.getPaddingTop(), 0, view.getPaddingBottom());
            }
            return;
        }

        // The scrollbar's end margin is reset before the rotation checks; after that, for
        // scrollbars only the 270 branch touches the view again.
        if (isScrollbar) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).setMarginEnd(0);
                view.setLayoutParams(layoutParams);
            }
            view.setLayoutParams(layoutParams);
        }

        // 针对90,270分别处理
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        // Example: at rotation 90 on a notched screen both sides get notchSize[1]; at 270 with a
        // navigation bar shown, the fallback clears left and right padding, because curved padding
        // needs rotation 0.
        if (HwNotchSizeUtil.hasNotchInScreen() && rotation == Surface.ROTATION_90) {
            adapt90View(view);
        } else if (HwNotchSizeUtil.hasNotchInScreen() && rotation == Surface.ROTATION_270
                && !isNavigationBarShown(activity)) {
            adapt270View(view);
        } else if (!isScrollbar) {
            // 在不需适配的Activity列表中时不做曲面适配
            setChildViewPaddingOnNotch(activity, view, rotation);
        }
    }

    /**
     * 针对90做适配
     *
     * @param view 原始界面展示view
     */
    private static void adapt90View(View view) {
        // Index 1 of the notch size array is used as the horizontal inset width; index 0 is not
        // read here.
        int[] notchSize = HwNotchSizeUtil.getNotchSize();
        if (!(view instanceof HwScrollbarView)) {
            view.setPadding(notchSize[1], view.getPaddingTop(),
                    notchSize[1], view.getPaddingBottom());
        }
    }

    /**
     * 针对270做适配
     *
     * @param view 原始界面展示view
     */
    private static void adapt270View(View view) {
        int[] notchSize = HwNotchSizeUtil.getNotchSize();
        if (view instanceof HwScrollbarView) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).setMarginEnd(0);
                view.setLayoutParams(layoutParams);
            }
        } else {
            view.setPadding(0, view.getPaddingTop(),
                    notchSize[1], view.getPaddingBottom());
        }
    }

    /**
     * 是否需要适配刘海
     *
     * @param context Activity context
     * @return 需要返回true
     */
    public static boolean isShouldAdaptNotch(Context context) {
        boolean isNotchSwitchOn = HwNotchSizeUtil.hasNotchInScreen()
                && HwCutoutUtil.getDisplayCutoutStatus(context);
        boolean isShouldAdaptNotch = isNotchSwitchOn
                && (!MultiWindowUtil.isInMultiWindow(context))
                && (!MultiWindowUtil.isInNewSplitWindow(context));
        // All conditions must hold; for example, a notched phone in split-screen returns false.
        return isShouldAdaptNotch
                && (!CalendarApplication.isPadDevice())
                && (!CalendarApplication.isInPCScreen(context));
    }

    /**
     * Differs from isShouldAdaptNotch only by skipping the multi-window and split checks, which
     * lets the reset paths run in those modes.
     */
    public static boolean isShouldAdaptNotchScreen(Context context) {
        boolean isNotchSwitchOn = HwNotchSizeUtil.hasNotchInScreen()
                && HwCutoutUtil.getDisplayCutoutStatus(context);
        return isNotchSwitchOn
                && (!CalendarApplication.isPadDevice())
                && (!CalendarApplication.isInPCScreen(context));
    }

    /**
     * 全面屏手机布局中最底层布局必须添加适配
     *
     * @param window Window
     * @param activity Activity
     */
    public static void setFloatButtonPaddingListener(Window window, Activity activity) {
        if (activity == null) {
            return;
        }

        if (window == null) {
            return;
        }
        View rootView = window.getDecorView();
        // Runs on every insets dispatch, for example after a rotation, and still forwards the
        // insets to the decor view's own handling.
        rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets windowInsets) {
                if (v == null) {
                    return windowInsets;
                }

                // The floating button is repositioned only when the insets report a display side
                // region and the activity is AllInOneActivity.
                if (WindowManagerEx.LayoutParamsEx.getDisplaySideRegion(windowInsets) != null
                        && activity instanceof AllInOneActivity) {
                    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                    ((AllInOneActivity) activity).setFloatBtPositionInLand(
                            isNeedChangePosition(activity, rotation));
                }

                return v.onApplyWindowInsets(windowInsets);
            }
        });
    }

    /**
     * 刘海屏切换为阿拉伯语时，悬浮按钮需要将位置切换至左下角
     *
     * @param context Context
     * @param rotation 转换角度
     * @return 进行适配处理
     */
    private static boolean isNeedChangePosition(Context context, int rotation) {
        if (!(isShouldAdaptNotch(context))) {
            return false;
        }
        boolean isArabicLanguage = Utils.isArabicLanguage();
        // 限制没有虚拟键的情况下
        boolean isNeedAdapt270 = (!isArabicLanguage) && rotation == Surface.ROTATION_270
                && (!HwCutoutUtil.isNavigationBarExist(context));
        return (isArabicLanguage && rotation == Surface.ROTATION_90) || isNeedAdapt270;
    }

    /**
     * 根据屏幕旋转方向为刘海屏设置view的padding
     *
     * @param activity Activity
     * @param view 需要适配的view
     */
    public static void setNotchScreenAdapter(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        // Pads, pad PC mode and PC screens get no notch padding; when isTetonPadFoldScreen is
        // true, all four paddings are also cleared.
        if ((CalendarApplication.isPadDevice() || CalendarApplication.isPadPCScreen())
                || CalendarApplication.isInPCScreen(activity)) {
            if (isTetonPadFoldScreen()) {
                view.setPadding(0, 0, 0, 0);
            }
            return;
        }
        int[] notchSize = HwNotchSizeUtil.getNotchSize();
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        boolean isNavigationBarHidden = !isNavigationBarShown(activity);
        // Unlike setSinglePaddingOnNotch, this sets all four paddings and pads one side only: left
        // at rotation 90, right at 270 with no navigation bar shown, otherwise all zero. If
        // adaptation is off, the padding is left as it is.
        if (isShouldAdaptNotch(activity)) {
            if (rotation == Surface.ROTATION_90) {
                view.setPadding(notchSize[1], 0, 0, 0);
            } else if (isNavigationBarHidden && (rotation == Surface.ROTATION_270)) {
                view.setPadding(0, 0, notchSize[1], 0);
            } else {
                view.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * 设置系统边框重叠区域的监听接口
     *
     * @param activity Activity
     * @param view 需要适配的view
     */
    public static void setonApplyWindowListener(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        // Padding is recomputed on each insets pass, so it follows rotation changes.
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets windowInsets) {
                if (v == null) {
                    return windowInsets;
                }
                setNotchScreenAdapter(activity, v);
                return v.onApplyWindowInsets(windowInsets);
            }
        });
    }

    /**
     * 是否是刘海屏和边框全面屏
     *
     * @return 是边框全面屏返回true
     */
    public static boolean isInNotchScreen() {
        // True for a notched screen that is either not foldable or a fold screen for which
        // isTetonPhoneFoldScreen holds.
        return HwNotchSizeUtil.hasNotchInScreen()
                && (!FoldScreenUtil.isFoldScreen() || isTetonPhoneFoldScreen());
    }

    /**
     * 是否为Teton折叠屏且未全屏展开
     *
     * @return 是返回true
     */
    public static boolean isTetonPhoneFoldScreen() {
        return FoldScreenUtil.isFoldScreen()
                && HwUtils.isTetonFoldScreen()
                && !FoldScreenUtil.isFullDisplay();
    }

    /**
     * Differs from isTetonPhoneFoldScreen only in isFullDisplay, so on that fold device at most
     * one of the two is true at a time.
     */
    public static boolean isTetonPadFoldScreen() {
        return FoldScreenUtil.isFoldScreen()
                && HwUtils.isTetonFoldScreen()
                && FoldScreenUtil.isFullDisplay();
    }

    /**
     * 设置SearchView在全面屏手机的右侧的padding
     *
     * @param activity activity
     * @param view 需要设置padding的view
     * @param padding padding值
     */
    public static void setSearchBarNotchListener(Activity activity,
                                                 View view, final int padding) {
        if (activity == null) {
            return;
        }

        if (view == null) {
            return;
        }

        // The padding value is fixed when the listener is created; it goes on the left for Arabic
        // and on the right otherwise, and the other three paddings are zeroed.
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets windowInsets) {
                if (v == null) {
                    return windowInsets;
                }
                if (Utils.isArabicLanguage()) {
                    v.setPadding(padding, 0, 0, 0);
                } else {
                    v.setPadding(0, 0, padding, 0);
                }

                return v.onApplyWindowInsets(windowInsets);
            }
        });
    }

    /**
     * 日历设置折叠屏适配时不用考虑刘海屏padding
     * @param arrayList view列表
     */
    public static void setFoldPadPadding(ArrayList<View> arrayList) {
        if (arrayList == null) {
            return;
        }
        int listSize = arrayList.size();
        for (int i = 0; i < listSize; i++) {
            // Each element goes through the single-view overload, which skips nulls.
            setFoldPadPadding(arrayList.get(i));
        }
    }

    /**
     * Clears left and right padding only, keeping top and bottom; no notch or device checks are
     * made.
     */
    public static void setFoldPadPadding(View view) {
        if (view == null) {
            return;
        }
        view.setPadding(0, view.getPaddingTop(),
                0, view.getPaddingBottom());
    }
}
