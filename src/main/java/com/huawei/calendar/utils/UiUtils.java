/*
 * Static helpers for calendar UI layout. They cover rounded backgrounds and margins for grouped
 * sub-event cards, and time-axis and popup widths chosen by device type, multi-window state,
 * orientation and split mode. They also handle status-bar hiding with matching toolbar padding,
 * bucketing of the system font scale, and shrinking time-axis card text until it fits. The class
 * keeps no state; every method reads the Context or Resources it is given plus device flags from
 * CalendarApplication, MultiWindowUtil and FoldScreenUtil. updateStatusBar hands phone cases to
 * hideStatusBar, which sets the fullscreen flag and then updateToolbarViewPadding, while
 * setTextViewSize measures with a Paint and then applies a size through getMinDateSize and
 * setTextviewSize.
 */
package com.huawei.calendar.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calendar.CalendarApplication;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.month.eventtype.SubEvent;
import com.android.calendar.util.FoldScreenUtil;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.R;
import com.huawei.calendar.window.MultiWindowUtil;
import com.huawei.uikit.hwcolumnsystem.widget.HwDisplaySizeUtil;

public class UiUtils {
    private static final String TAG = "UiUtils";
    /**
     * 默认时间轴栏宽度
     */
    private static final int TIME_AXLE_WIDTH_PX = 168;

    /**
     * Tolerance for getTextSizeMode: a threshold counts as reached when the font scale is above
     * threshold minus 0.001, so a stored 1.1499 still reaches 1.15.
     */
    private static final float FLOAT_EQUAL = 0.001f;
    /**
     * Font-scale thresholds in ascending order; getTextSizeMode maps them to modes 2 through 8.
     */
    private static final float TEXT_SCALE_NORMAL = 1f;
    private static final float TEXT_SCALE_LARGE = 1.15f;
    private static final float TEXT_SCALE_EXTRA_LARGE = 1.3f;
    private static final float TEXT_SCALE_HUGE = 1.45f;
    private static final float TEXT_SCALE_JUMBO_FIRST = 1.75f;
    private static final float TEXT_SCALE_JUMBO_SECOND = 2.0f;
    private static final float TEXT_SCALE_JUMBO_THIRD = 3.2f;
    /**
     * Multiplier for margin_s when setTextViewSize computes the usable card width.
     */
    private static final int POPWINDOW_PADDING_SCALE = 3;
    /**
     * Used both as the divisor that halves the popup width in split mode and as the two-line
     * threshold in getTextLinesAndSetSize.
     */
    private static final int HALF_NUMBER = 2;
    /**
     * Returned by the bar-height getters when Resources is null.
     */
    private static final int INVALID_DATA = -1;
    /**
     * Platform dimension names, looked up by name in the "android" package with getIdentifier.
     */
    private static final String STATUS_BAR_HEIGHT = "status_bar_height";
    private static final String NAVIGATION_BAR_HEIGHT = "navigation_bar_height";
    private static final String DEFTYPE_DIMEN = "dimen";
    private static final String DEFTYPE_ANDROID_PACKAGE = "android";

    /**
     * 设置子日程卡片布局
     * 0:第一个也是最后一个  1：第一个  2：最后一个  else:中间
     *
     * @param context
     * @param view
     * @param subEvent
     */
    public static void setCornerLayout(Context context, View view, SubEvent subEvent) {
        if (context == null || view == null || subEvent == null) {
            return;
        }
        // 0:第一个也是最后一个  1：第一个  2：最后一个  else:中间
        view.setBackgroundResource(0);
        int corner = subEvent.getCorner();
        int defaultMargin = context.getResources().getDimensionPixelOffset(R.dimen.dimen_4dp);
        int top = 0;
        int bottom = 0;

        // Shared synced events, marked by the "sync_shared_event" extra param, use the
        // bottom-sheet shapes and return early. In this branch a CORNER_DOWN card gets a zero
        // bottom margin, while the default branch gives it defaultMargin.
        if (isHwBottomSheetListCornerLayout(subEvent)) {
            // A plain color is the fallback for middle cards, whose corner matches none of the
            // three constants; they also keep top and bottom margins of 0.
            view.setBackgroundResource(R.color.id_fa_color_background);
            if (corner == SubEvent.CORNER) {
                view.setBackgroundResource(R.drawable.shape_corner_adapt_hw_bottom_sheet);
                top = defaultMargin;
                bottom = defaultMargin;
            } else if (corner == SubEvent.CORNER_UP) {
                view.setBackgroundResource(R.drawable.shape_corner_up_adapt_hw_bottom_sheet);
                top = defaultMargin;
                bottom = 0;
            } else if (corner == SubEvent.CORNER_DOWN) {
                view.setBackgroundResource(R.drawable.shape_corner_down_adapt_hw_bottom_sheet);
                top = 0;
                bottom = 0;
            }
            setEventLayoutMargin(view, top, bottom);
            return;
        }

        // Same fallback for the default style: middle cards keep the flat color and zero margins,
        // and the three corner cases replace it with a rounded shape.
        view.setBackgroundResource(R.color.card_no_press_bg_color);
        if (corner == SubEvent.CORNER) {
            view.setBackgroundResource(R.drawable.shape_corner);
            top = defaultMargin;
            bottom = defaultMargin;
        } else if (corner == SubEvent.CORNER_UP) {
            view.setBackgroundResource(R.drawable.shape_corner_up);
            top = defaultMargin;
            bottom = 0;
        } else if (corner == SubEvent.CORNER_DOWN) {
            view.setBackgroundResource(R.drawable.shape_corner_down);
            top = 0;
            bottom = defaultMargin;
        }
        setEventLayoutMargin(view, top, bottom);
    }

    /**
     * 设置内容布局的上下边距
     *
     * @param view
     * @param top
     * @param bottom
     */
    private static void setEventLayoutMargin(View view, int top, int bottom) {
        // Only the child with id content gets the margins. If that child is absent, or its params
        // are neither RelativeLayout nor LinearLayout params, nothing changes.
        View eventLayout = view.findViewById(R.id.content);
        if (eventLayout != null) {
            ViewGroup.LayoutParams layoutParams = eventLayout.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeLayoutParams =
                    (RelativeLayout.LayoutParams) layoutParams;
                relativeLayoutParams.topMargin = top;
                relativeLayoutParams.bottomMargin = bottom;
                // The params are assigned again through setLayoutParams so the new margins lead to
                // a new layout pass.
                eventLayout.setLayoutParams(relativeLayoutParams);
            }
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearLayoutParams =
                    (LinearLayout.LayoutParams) layoutParams;
                linearLayoutParams.topMargin = top;
                linearLayoutParams.bottomMargin = bottom;
                eventLayout.setLayoutParams(linearLayoutParams);
            }
        }
    }

    /**
     * 隐藏分割线
     *
     * @param subEvent
     * @return
     */
    public static int dividerVisit(SubEvent subEvent) {
        if (subEvent == null) {
            return View.GONE;
        }
        int corner = subEvent.getCorner();
        // 0:第一个也是最后一个  1：第一个  2：最后一个  else:中间
        if (corner == SubEvent.CORNER || corner == SubEvent.CORNER_UP) {
            return View.GONE;
        }
        return View.VISIBLE;
    }

    /**
     * 获取时间轴宽度
     *
     * @param context           上下文
     * @param isArKeyBoardState ar键盘状态
     * @param fixValue          是否固定使用固定值
     * @return 时间轴宽度
     */
    public static int getTimeAxleWidth(Resources res, boolean isArKeyBoardState, Context context, boolean fixValue) {
        // Null res or context gives 0 even when fixValue is set.
        if (res == null || context == null) {
            return 0;
        }
        if (fixValue) {
            // A raw pixel value, not scaled by screen density.
            return TIME_AXLE_WIDTH_PX;
        }
        // Phones that are not a fold in multi-window pick the dimension by AR keyboard state.
        // Pads, and folds in multi-window, pick it by multi-window or split state: tree_width when
        // in either, margin_left otherwise.
        boolean isFoldAndMultiWindowStatus = FoldScreenUtil.isFoldScreen() && MultiWindowUtil.isInMultiWindow(context);
        if (!CalendarApplication.isPadDevice() && !isFoldAndMultiWindowStatus) {
            if (isArKeyBoardState) {
                return res.getDimensionPixelSize(R.dimen.time_axle_tree_margin_left);
            } else {
                return res.getDimensionPixelSize(R.dimen.time_axle_tree_width);
            }
        } else {
            if (MultiWindowUtil.isInMultiWindowOrSplit(context)) {
                return res.getDimensionPixelSize(R.dimen.time_axle_tree_width);
            } else {
                return res.getDimensionPixelSize(R.dimen.time_axle_tree_margin_left);
            }
        }
    }

    /**
     * 用于处理状态栏和 toolbar 在屏幕旋转或其他情况下的兼容处理工作
     *
     * @param activity
     */
    public static void updateStatusBar(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View toolbarView = activity.getWindow().findViewById(R.id.hwtoolbar);
        if (toolbarView == null) {
            return;
        }
        boolean isInPcScreen = CalendarApplication.isInPCScreen(activity);
        // On a PC screen or in multi-window, only the toolbar padding is cleared and the
        // fullscreen flag is left as it is.
        if (isInPcScreen || MultiWindowUtil.isInMultiWindow(activity)) {
            toolbarView.setPadding(0, 0, 0, 0);
            return;
        }
        if (activity.getWindowManager() == null ||
            activity.getWindowManager().getDefaultDisplay() == null) {
            return;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Phones hide the status bar only when the display is rotated away from ROTATION_0 and the
        // configuration is landscape; ROTATION_90 with landscape hides it, and ROTATION_0 shows
        // it. hideStatusBar does nothing on pads, so pads set the status-bar height as top padding
        // here instead.
        if (!CalendarApplication.isPadDevice()) {
            boolean hideStatusBar = false;
            if (rotation != Surface.ROTATION_0) {
                hideStatusBar = activity.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE;
            }
            hideStatusBar(hideStatusBar, activity.getWindow(),
                activity.findViewById(R.id.hwtoolbar), activity.getApplicationContext());
        } else {
            int statusBarHeight = getStatusBarHeight(activity.getResources());
            toolbarView.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    public static int getStatusBarHeight(Resources resources) {
        if (resources == null) {
            return INVALID_DATA;
        }
        // If the name can't be resolved, getIdentifier yields 0 and getDimensionPixelSize throws
        // Resources.NotFoundException.
        return resources.getDimensionPixelSize(resources.getIdentifier(STATUS_BAR_HEIGHT,
            DEFTYPE_DIMEN, DEFTYPE_ANDROID_PACKAGE));
    }

    public static int getNavigationBarHeight(Resources resources) {
        if (resources == null) {
            return INVALID_DATA;
        }
        // Uses getDimensionPixelOffset, which truncates, while getStatusBarHeight uses
        // getDimensionPixelSize, which rounds.
        return resources.getDimensionPixelOffset(
            resources.getIdentifier(NAVIGATION_BAR_HEIGHT, DEFTYPE_DIMEN, DEFTYPE_ANDROID_PACKAGE));
    }

    /**
     * 判断活动是否需要隐藏状态栏
     *
     * @param activity   activity
     * @param islandscape true-横屏，false-竖屏
     * @return true-需要隐藏，false-不需要
     */
    public static boolean isHideStatusBar(Activity activity, boolean islandscape) {
        if (activity == null ||
            activity.getWindowManager() == null ||
            activity.getWindowManager().getDefaultDisplay() == null) {
            // Without a display to read the rotation from, the result is just the landscape flag.
            return islandscape;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Multi-window always hides the status bar; otherwise it takes both a non-zero rotation
        // and islandscape.
        return (rotation != Surface.ROTATION_0 && islandscape) || MultiWindowUtil.isInMultiWindow(activity);
    }

    /**
     * 获取窗口宽度(PopWindow或DialogFragment)
     *
     * @param context
     * @param isSplitMode
     * @return
     */
    public static int getPopWindowWidth(Context context, boolean isSplitMode) {
        if (context == null) {
            return 0;
        }
        int windowWidth;
        // Landscape outside multi-window and split uses a fixed dimension; the next branch handles
        // multi-window or split in any orientation.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
            !MultiWindowUtil.isInMultiWindowOrSplit(context)) {
            windowWidth = context.getResources().getDimensionPixelSize(R.dimen.day_view_pop_window_width);
        } else if (MultiWindowUtil.isInMultiWindowOrSplit(context)) {
            if (Utils.isBigMode()) {
                // Big mode in multi-window uses the app width from getComputeWidth instead of a
                // fixed dimension.
                windowWidth = getComputeWidth(context);
            } else {
                windowWidth = context.getResources().getDimensionPixelSize(R.dimen.day_view_pop_window_width_multi_window);
            }
        } else {
            // A pad that is not in split mode gets a fixed portrait width. Every other case
            // measures the real display width, subtracts the curved-edge safe insets and halves
            // the result in split mode; a real width of 1080 with insets of 20 on each side gives
            // 1040, or 520 in split mode.
            if (CalendarApplication.isPadDevice() && !isSplitMode) {
                windowWidth = context.getResources().getDimensionPixelSize(R.dimen.day_view_pop_window_width_pad_portrait);
            } else {
                WindowManager windowManager = context.getSystemService(WindowManager.class);
                Display display = windowManager.getDefaultDisplay();
                Point point = new Point();
                // getRealSize gives the full physical display size, including areas covered by
                // system decorations.
                display.getRealSize(point);
                windowWidth = point.x;
                if (HwUtils.isCurvedSideScreen()) {
                    Rect safeRect = HwDisplaySizeUtil.getDisplaySafeInsets();
                    windowWidth = windowWidth - safeRect.left - safeRect.right;
                }
                if (isSplitMode && windowWidth > 0) {
                    // 分屏模式下窗口宽度折半
                    windowWidth /= HALF_NUMBER;
                }
            }
        }
        return windowWidth;
    }

    /**
     * 字体放大模式
     *
     * @param res
     * @return
     */
    public static int getTextSizeMode(Resources res) {
        if (res == null) {
            // Null resources give 2, the same mode as a normal font scale.
            return 2;
        }
        float baseTextScale = TEXT_SCALE_NORMAL;
        float currentTextScale = res.getConfiguration().fontScale;
        // Thresholds are checked from the largest down, so the first one reached wins. A scale of
        // 1.3 fails 3.2, 2.0, 1.75 and 1.45 and returns 4; 1.6 falls to the lower bucket and
        // returns 5; 0.9 passes nothing and returns 1.
        if ((TEXT_SCALE_JUMBO_THIRD - currentTextScale) < FLOAT_EQUAL) {
            return 8;
        }
        if ((TEXT_SCALE_JUMBO_SECOND - currentTextScale) < FLOAT_EQUAL) {
            return 7;
        }
        if ((TEXT_SCALE_JUMBO_FIRST - currentTextScale) < FLOAT_EQUAL) {
            return 6;
        }
        if (TEXT_SCALE_HUGE - currentTextScale < FLOAT_EQUAL) {
            return 5;
        }
        if (TEXT_SCALE_EXTRA_LARGE - currentTextScale < FLOAT_EQUAL) {
            return 4;
        }
        if (TEXT_SCALE_LARGE - currentTextScale < FLOAT_EQUAL) {
            return 3;
        }
        if (baseTextScale - currentTextScale < FLOAT_EQUAL) {
            return 2;
        }
        return 1;
    }

    public static boolean isInLargeFontMode(Resources res) {
        float baseTextScale = TEXT_SCALE_NORMAL;
        if (res == null) {
            return false;
        }
        float currentTextScale = res.getConfiguration().fontScale;
        // This is a strict comparison with no tolerance, so a scale of 1.0005 counts as large
        // here, while getTextSizeMode still maps it to mode 2.
        if (currentTextScale > baseTextScale) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * get colorAccent from the theme or settings
     *
     * @param context
     * @return
     */
    public static int getColorAccent(Context context) {
        int res;
        if (context == null || context.getResources() == null) {
            Log.error(TAG, "getColorAccent context or res is null");
            // -1 is returned as the failure value after logging.
            return -1;
        } else {
            TypedValue typedValue = new TypedValue();
            // The colorAccent attribute is resolved against the context theme with references
            // followed, and its resource id is then turned into a color for that theme.
            context.getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue, true);
            res = typedValue.resourceId;
            return context.getResources().getColor(res, context.getTheme());
        }
    }

    public static void getTextLinesAndSetSize(TextView noticeTitle) {
        if (noticeTitle == null) {
            return;
        }
        // The check is posted so the line count is read after the view has been laid out. Text on
        // a single line gets 18sp, and two or more lines get 15sp.
        noticeTitle.post(new Runnable() {
            @Override
            public void run() {
                if (noticeTitle.getLineCount() < HALF_NUMBER) {
                    noticeTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                } else {
                    noticeTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
            }
        });
    }

    /**
     * 设置字体大小
     *
     * @param noticeTitle         时间轴大标题
     * @param noticeSubtitle      时间轴小标题
     * @param topicContent        日期
     * @param mContext            上下文
     * @param timeAxleCardWidth   卡片宽度
     */
    public static void setTextViewSize(TextView noticeTitle, TextView noticeSubtitle,
        TextView topicContent, Context mContext, int timeAxleCardWidth) {

        if (mContext == null || mContext.getResources() == null) {
            return;
        }
        String tempTitle = noticeTitle != null ? noticeTitle.getText().toString() : "";
        String tempNoticeSubtitleTwo = "";
        // The subtitle is appended only when the title is non-empty, so a subtitle on its own is
        // never measured.
        if (!TextUtils.isEmpty(tempTitle)) {
            tempNoticeSubtitleTwo = noticeSubtitle != null ? noticeSubtitle.getText().toString() : "";
            if (!TextUtils.isEmpty(tempNoticeSubtitleTwo)) {
                tempTitle += tempNoticeSubtitleTwo;
            }
        }
        int titleAllLength = tempTitle.length();

        String tempTopicContent = topicContent != null ? topicContent.getText().toString() : "";
        int topicContentLength = TextUtils.isEmpty(tempTopicContent) ? 0 : tempTopicContent.length();

        // Only the longer text is measured: title plus subtitle, or topic content.
        if (titleAllLength < topicContentLength) {
            tempTitle = tempTopicContent;
        }

        float daySize = mContext.getResources().getDimension(R.dimen.emui_main_body_2);
        Paint paint = new Paint();
        paint.setTextSize(daySize);
        float wid = paint.measureText(tempTitle);
        // Usable width is the card width minus three margin_xl and three margin_s. For example, a
        // 1000 px card with margin_xl 48 and margin_s 24 leaves 1000 - 144 - 72 = 784.
        int cardWidth = timeAxleCardWidth - 3
            * mContext.getResources().getDimensionPixelSize(R.dimen.margin_xl)
            - POPWINDOW_PADDING_SCALE * mContext.getResources().getDimensionPixelSize(R.dimen.margin_s);

        // Sizes change only when the text overflows and the usable width is positive; otherwise
        // all three views keep their current sizes.
        if (wid > cardWidth && cardWidth > 0) {
            float minDateSize = mContext.getResources().getDimension(R.dimen.textSizeCaption);
            // The size drops 1 px per step while the text is too wide and still at or above
            // caption size, so it can end one step below the caption. With a body size of 42 and a
            // caption of 36, the loop can stop at 35.
            while (wid > cardWidth && daySize >= minDateSize) {
                daySize -= 1;
                paint.setTextSize(daySize);
                wid = paint.measureText(tempTitle);
            }

            // Raises a size that went below the caption back to the caption size, so the 35 from
            // the loop becomes 36.
            minDateSize = getMinDateSize(mContext, daySize);
            setTextviewSize(noticeTitle, noticeSubtitle, topicContent, minDateSize);
        }
    }

    /**
     * (显示/隐藏) 状态栏
     *
     * @param hide    显示还是隐藏状态栏
     * @param window  窗口
     * @param view    需要设置的View
     * @param context 上下文
     */
    public static void hideStatusBar(boolean hide, Window window, View view, Context context) {
        // Pads return at once, leaving both the window flags and the toolbar padding unchanged.
        if (CalendarApplication.isPadDevice()) {
            return;
        }
        if (window == null || context == null) {
            return;
        }
        if (hide) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The toolbar padding is updated right after the flag change, so the toolbar follows the
        // status bar being shown or hidden.
        updateToolbarViewPadding(view, hide, context.getResources());
    }

    private static boolean isHwBottomSheetListCornerLayout(SubEvent subEvent) {
        if (subEvent == null) {
            return false;
        }
        return "sync_shared_event".equals(subEvent.getExtraParam());
    }

    private static int getComputeWidth(Context context) {
        if (context == null) {
            return 0;
        }
        return CalendarApplication.getAppWidth(context);
    }

    private static void updateToolbarViewPadding(View toolbarView, boolean hide, Resources res) {
        // Hiding zeroes the top, right and bottom padding and keeps the left padding. Showing
        // zeroes everything except the top, which is set to the status-bar height.
        if (toolbarView != null) {
            if (hide) {
                toolbarView.setPadding(toolbarView.getPaddingLeft(), 0, 0, 0);
            } else {
                int statusBarHeight = getStatusBarHeight(res);
                toolbarView.setPadding(0, statusBarHeight, 0, 0);
            }
        }
    }

    private static void setTextviewSize(TextView noticeTitle, TextView noticeSubtitle,
        TextView topicContent, float minDateSize) {
        // The size is applied only when all three views are non-null; otherwise none of them
        // changes.
        if (noticeTitle != null
            && noticeSubtitle != null &&
            topicContent != null) {
            noticeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, minDateSize);
            noticeSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, minDateSize);
            // valueOf("END") gives TruncateAt.END. Together with single-line mode, a long subtitle
            // is cut with an ellipsis at its end.
            noticeSubtitle.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            noticeSubtitle.setSingleLine(true);
            topicContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, minDateSize);
        }
    }

    /**
     * 最小字体大小
     *
     * @param mContext 上下文
     * @param daySize  字体大小
     * @return 最小字体大小
     */
    private static float getMinDateSize(Context mContext, float daySize) {
        if (mContext == null) {
            return daySize;
        }
        // The result is the larger of daySize and the caption size.
        float minDateSize = daySize;
        float textSizeCaption = mContext.getResources().getDimension(R.dimen.textSizeCaption);
        if (textSizeCaption >= daySize) {
            minDateSize = textSizeCaption;
        }
        return minDateSize;
    }
}
