/*
 * Paints a rounded widget background cut from the blurred home-screen wallpaper, sitting behind
 * the layout's children, and fills in the date and weekday header. On attach it sets the header
 * text, reads the corner radius and padding, and registers a receiver for wallpaper changes (and
 * configuration changes on fold screens). Unless a live wallpaper is set, it builds a saturated,
 * masked copy of the blurred wallpaper on a worker thread. onDraw crops that bitmap to the view's
 * on-screen offset and composites it into a rounded rectangle. dispatchDraw draws a solid fallback
 * when no blur drawable is cached and, after each layout, picks the horizontal or vertical weekday
 * label. Worker threads write mBitmapEnd and mBlurEffect and then post an invalidate so the UI
 * thread redraws.
 */
package com.android.calendar.widget;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.WallPaperChangedReceiver;
import com.android.calendar.mycalendar.Utils;
import com.android.calendar.util.BlurBg;
import com.android.calendar.util.BlurUtils;
import com.huawei.calendarsubscription.utils.CalendarThreadPool;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.FoldScreenUtil;
import com.huawei.calendar.share.ThreadPoolManager;

import java.util.Optional;

@RemoteViews.RemoteView
public class WidgetParentLinearLayout extends LinearLayout {
    /**
     * onDraw divides view pixel offsets and sizes by this factor to find the matching region of
     * mBitmapEnd.
     */
    private static final int BLUR_WALLPAPER_DOWN_SCALE = 20;

    /**
     * Passed as the broadcastPermission when the scrollable-wallpaper filter is registered, so
     * only senders holding it reach the receiver.
     */
    private static final String RECEIVER_PERMISSION = "com.huawei.gallery.wallpaper.permission";

    /**
     * Mode value from HwWidgetEventItem.getCurrentWidgetMode; only this mode shows the vertical
     * weekday label.
     */
    private static final int MIN_WIDGET_MODE = 1;

    private static final int MID_WIDGET_MODE = 2;

    private static final String NULL_INFO = "context is null";

    private static final String TAG = "WidgetParentLinearLayout";

    /**
     * Shared filter that turns on anti-aliasing and bitmap filtering while the fallback background
     * is clipped to a rounded path.
     */
    private static PaintFlagsDrawFilter sAntiAlisFilter =
             new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private final Path mPath = new Path();

    private final RectF mRectF = new RectF();

    /**
     * Set in onSizeChanged and used as the size of the fallback clip path.
     */
    private int mWidgetWidth;

    private int mWidgetHeight;

    private int mRadius;

    private int mWidgetPadding;

    private Drawable mDefaultBackground;

    /**
     * Set by changedWallpaper; while true, drawBlurEffect reloads the blur cache on every
     * dispatchDraw.
     */
    private boolean mIsChangedWallpaper;

    /**
     * Cached blur drawable; the solid fallback background is drawn only while this is null.
     */
    private Drawable mBlurEffect;

    private WallPaperChangedReceiver mLauncherIntentReceiver;

    /**
     * Real screen size from updateWindowInfo, used as the bounds of the default background before
     * it is clipped.
     */
    private int mWindowWidth;

    private int mWindowHeight;

    /**
     * Written on a worker thread and read in onDraw on the UI thread; volatile makes the new
     * reference visible to the drawing thread.
     */
    private volatile Bitmap mBitmapEnd;

    private Rect mDrawRect = new Rect();

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Xfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    private Rect mOriginal = new Rect();

    /**
     * Minimum translate offset seen by relayout; it starts at 0, so only a negative offset ever
     * changes it.
     */
    private int mOldTranslateX;

    private int mOldTranslateY;

    /**
     * Set by each layout and cleared in dispatchDraw, so label visibility is switched once per
     * layout rather than on every frame.
     */
    private boolean mIsUpdated;

    private TextView mWeekDayHorizontalView;

    private TextView mWeekDayVerticalView;

    private boolean isShowVertical;

    /**
     * Refreshed on attach and again in every onDraw.
     */
    private boolean mIsLiveWallpaper;

    public WidgetParentLinearLayout(Context context) {
        super(context);
        // LinearLayout skips onDraw when it has no background unless will-not-draw is cleared, and
        // the wallpaper is painted in onDraw.
        setWillNotDraw(false);
    }

    public WidgetParentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public WidgetParentLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Utils.setTypefaceForTextViews(this, Utils.getRegularTypeface(),
                R.id.no_events, R.id.loading);
        initDateHeard();
        initBackground();
        // getWallpaperInfo returns null for a static wallpaper, so the blurred bitmap is built
        // only in that case.
        WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(getContext()).getWallpaperInfo();
        mIsLiveWallpaper = wallpaperInfo != null;
        if (!mIsLiveWallpaper) {
            getWallpaperBitmap();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Forces a layout when shown again, so relayout runs and the weekday label choice is
        // refreshed.
        if (visibility == VISIBLE) {
            requestLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Context context = getContext();
        // Clearing the field lets initBackground register a fresh receiver when the view is
        // attached again.
        if (mLauncherIntentReceiver != null && context != null) {
            context.unregisterReceiver(mLauncherIntentReceiver);
            mLauncherIntentReceiver = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        relayout();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Falls back to the measured values when the reported size is zero.
        mWidgetWidth = width > 0 ? width : getMeasuredWidthAndState();
        mWidgetHeight = height > 0 ? height : getMeasuredHeightAndState();
    }

    private void relayout() {
        mIsUpdated = true;
        ViewParent parent = getParent();
        final int x = getTranslateX(parent);
        final int y = getTranslateY(parent);
        mOldTranslateX = mOldTranslateX <= x ? mOldTranslateX : x;
        mOldTranslateY = mOldTranslateY <= y ? mOldTranslateY : y;
        updateWindowInfo();
    }

    private void initDateHeard() {
        Context myContext = getContext();
        if (myContext == null) {
            return;
        }
        // Begin and end are the same instant, so each formatted range covers just the current day.
        CustTime time = new CustTime(com.android.calendar.Utils.getTimeZone(myContext, null));
        time.setToNow();
        long beginMillis = time.getTimeInMillis();
        long endMillis = beginMillis;
        String dateText = com.android.calendar.Utils.formatDateRange(myContext, beginMillis, endMillis,
                DateUtils.FORMAT_SHOW_DATE);
        String weekdayText = com.android.calendar.Utils.formatDateRange(myContext, beginMillis, endMillis,
                DateUtils.FORMAT_SHOW_WEEKDAY);
        TextView agendaTitle = (TextView) findViewById(R.id.agenda_title);
        // Text already set in the layout is kept; the computed text is used only when the title is
        // empty.
        final String defaultTitle = agendaTitle.getText().toString();
        mWeekDayHorizontalView = (TextView) findViewById(R.id.agenda_title_weekday_horizontal);
        mWeekDayVerticalView = (TextView) findViewById(R.id.agenda_title_weekday_vertical);
        // When date and week are exchanged, the title shows the weekday followed by a comma and
        // both labels show the date instead.
        if (Utils.isNeedExchangeDateAndWeek()) {
            weekdayText = weekdayText + ",";
            agendaTitle.setText(TextUtils.isEmpty(defaultTitle) ? weekdayText : defaultTitle);
            mWeekDayHorizontalView.setText(dateText);
            mWeekDayVerticalView.setText(dateText);
        } else {
            agendaTitle.setText(TextUtils.isEmpty(defaultTitle) ? dateText : defaultTitle);
            mWeekDayHorizontalView.setText(weekdayText);
            mWeekDayVerticalView.setText(weekdayText);
        }
    }

    private void initBackground() {
        // The radius is shared by the rounded rectangle in onDraw and by the fallback clip path.
        mRadius = BlurUtils.getUiKitDefaultCornerRadiusM(getContext(), 12);

        mWidgetPadding = getResources().getDimensionPixelSize(R.dimen.widget_default_padding);
        mBlurEffect = BlurUtils.getBlurDrawableCache(getContext());
        updateWindowInfo();
        mDefaultBackground = new ColorDrawable(getContext().getColor(R.color.widget_default_background));
        // Guard against registering the receiver twice if the view is attached again before it is
        // detached.
        if (mLauncherIntentReceiver == null) {
            mLauncherIntentReceiver = new WallPaperChangedReceiver();
            mLauncherIntentReceiver.setWidgetView(this);
            IntentFilter wallPaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
            // On fold screens, configuration changes also reach the receiver, alongside wallpaper
            // changes.
            if (FoldScreenUtil.isFoldScreen()) {
                wallPaperFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            }
            getContext().registerReceiver(mLauncherIntentReceiver, wallPaperFilter);
            // The same receiver is registered again for the scrollable-wallpaper broadcast, which
            // is limited by RECEIVER_PERMISSION.
            IntentFilter scrollWallpaperFilter = new IntentFilter("com.huawei.gallery.wallpaper.scrollable");
            getContext().registerReceiver(mLauncherIntentReceiver,
                scrollWallpaperFilter, RECEIVER_PERMISSION, null);
        }
    }

    /**
     * Loads the blurred wallpaper in the background, boosts its saturation and applies the mask color.
     */
    public void getWallpaperBitmap() {
        ThreadPoolManager.getInstance().executor(() -> {
            Context context = getContext();
            if (context == null) {
                Log.error(TAG, "getWallpaperBitmap context is null");
                return;
            }
            Bitmap drawableBitmap = BlurBg.getWallpaperBlurBitmap(context);
            if (drawableBitmap == null) {
                return;
            }
            Paint paint = new Paint();
            ColorMatrix mSatMatrix = new ColorMatrix();
            // Saturation 2.4 boosts the colors; the mask color is then drawn over the whole copy
            // on the same canvas.
            mSatMatrix.setSaturation(2.4F);
            paint.setColorFilter(new ColorMatrixColorFilter(mSatMatrix));
            Bitmap bitmapEnd = Bitmap.createBitmap(drawableBitmap.getWidth(), drawableBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (bitmapEnd == null) {
                return;
            }
            Canvas canvas = new Canvas(bitmapEnd);
            canvas.drawBitmap(drawableBitmap, 0, 0, paint);
            canvas.drawColor(context.getColor(R.color.wallpaper_blur_default_mask));
            // The reference is published only after the copy is fully drawn; postInvalidate may be
            // called off the UI thread.
            mBitmapEnd = bitmapEnd;
            postInvalidate();
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Context context = getContext();
        if (context == null) {
            Log.error(TAG, "onDraw " + NULL_INFO);
            return;
        }
        WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(context).getWallpaperInfo();
        mIsLiveWallpaper = wallpaperInfo != null;
        // With a live wallpaper the view uses a drawable resource and the blurred bitmap is
        // ignored.
        if (mIsLiveWallpaper) {
            setBackgroundResource(R.drawable.widget_bg);
            return;
        }

        // Until the worker thread finishes, nothing is painted here.
        if (mBitmapEnd == null) {
            Log.info(TAG, "mBitmapEnd is null");
            return;
        }
        mPaint.setColor(ContextCompat.getColor(context, R.color.widget_default_bg));
        canvas.drawARGB(0, 0, 0, 0);
        mDrawRect.right = getWidth();
        mDrawRect.bottom = getHeight();
        mRectF.right = mDrawRect.right;
        mRectF.bottom = mDrawRect.bottom;
        // The rounded rectangle acts as the shape; with SRC_IN, the wallpaper drawn next keeps
        // only the pixels inside it, which rounds the corners.
        canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);
        mPaint.setXfermode(mXfermode);
        ViewParent parent = getParent();
        // verticalY holds the Y offset and horizontalY holds the X offset from the parent and
        // grandparent.
        final int verticalY = getTranslateY(parent);
        final int horizontalY = getTranslateX(parent);
        // Integer division maps view pixels into the downscaled bitmap, e.g. X offset 400 and
        // width 600 give source left 20 and right 50.
        mOriginal.left = horizontalY / BLUR_WALLPAPER_DOWN_SCALE;
        mOriginal.top = verticalY / BLUR_WALLPAPER_DOWN_SCALE;
        mOriginal.right = (horizontalY + mDrawRect.width()) / BLUR_WALLPAPER_DOWN_SCALE;
        mOriginal.bottom = (verticalY + mDrawRect.height()) / BLUR_WALLPAPER_DOWN_SCALE;
        canvas.drawBitmap(mBitmapEnd, mOriginal, mDrawRect, mPaint);
        // Resetting the mode lets the next frame's rounded rectangle draw normally.
        mPaint.setXfermode(null);
    }

    private void updateWindowInfo() {
        // If no size is available, the previous window size is kept; it is 0 before the first
        // success.
        Optional<Point> point = BlurUtils.getRealSizePoint(getContext());
        if (point.isPresent()) {
            Point window = point.get();
            mWindowWidth = window.x;
            mWindowHeight = window.y;
        } else {
            Log.warning(TAG, "init backGround failed");
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        ViewParent parent = getParent();
        // The parent's padding is reapplied on every dispatch.
        if (parent instanceof View) {
            ((View) parent).setPadding(mWidgetPadding, mWidgetPadding, mWidgetPadding, mWidgetPadding);
        } else {
            Log.info(TAG, "The parent is not View.");
        }
        // The fallback background is drawn before the children so it stays behind them.
        drawBlurEffect(canvas);
        boolean isVertical = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // isVertical is true in landscape; the width percentage and orientation together decide
        // the widget mode.
        int currentWidgetMode = HwWidgetEventItem.getCurrentWidgetMode(
                Utils.getCurrentPercent(getContext(), getWidth(), isVertical), isVertical);
        isShowVertical = currentWidgetMode == MIN_WIDGET_MODE;
        if (mIsUpdated) {
            if (isShowVertical) {
                mWeekDayHorizontalView.setVisibility(GONE);
                mWeekDayVerticalView.setVisibility(VISIBLE);
            } else {
                mWeekDayHorizontalView.setVisibility(VISIBLE);
                mWeekDayVerticalView.setVisibility(GONE);
            }
            mIsUpdated = false;
        }
        super.dispatchDraw(canvas);
    }

    private void setMarginToWidget() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(
                    mWidgetPadding, mWidgetPadding, mWidgetPadding, mWidgetPadding);
        }
    }

    private void drawBlurEffect(Canvas canvas) {
        if (mIsChangedWallpaper) {
            mBlurEffect = BlurUtils.getBlurDrawableCache(getContext());
        }
        if (mBlurEffect == null) {
            // The drawable is bounded to the full screen and then clipped to the widget size, with
            // a radius 2 smaller than the configured one.
            mDefaultBackground.setBounds(0, 0, mWindowWidth, mWindowHeight);
            canvas.save();
            canvas.setDrawFilter(sAntiAlisFilter);

            mPath.reset();
            mRectF.set(0, 0, mWidgetWidth, mWidgetHeight);
            mPath.addRoundRect(mRectF, mRadius - 2, mRadius - 2, Path.Direction.CW);
            canvas.clipPath(mPath);
            mDefaultBackground.draw(canvas);
            canvas.setDrawFilter(null);
            canvas.restore();
        }
    }

    /**
     * Adds the left edges of the parent and grandparent; it returns 0 when there is no
     * grandparent, e.g. parent left 30 and grandparent left 370 give 400.
     */
    private int getTranslateX(final ViewParent parent) {
        int sumX = 0;
        if (parent != null) {
            int x = 0;
            if (parent instanceof View) {
                x = ((View) parent).getLeft();
            }
            final ViewParent gParent = parent.getParent();
            if (gParent != null) {
                int gX = 0;
                if (gParent instanceof View) {
                    gX = ((View) gParent).getLeft();
                }
                sumX = x + gX;
            }
        }
        return sumX;
    }

    /**
     * Same as getTranslateX, but adds top edges for the vertical offset.
     */
    private int getTranslateY(final ViewParent parent) {
        int sumY = 0;
        if (parent != null) {
            int y = 0;
            if (parent instanceof View) {
                y = ((View) parent).getTop();
            }
            final ViewParent gParent = parent.getParent();
            if (gParent != null) {
                int gY = 0;
                if (gParent instanceof View) {
                    gY = ((View) gParent).getTop();
                }
                sumY = y + gY;
            }
        }
        return sumY;
    }

    /**
     * Refreshes the cached blur drawable on a background thread and posts a redraw.
     */
    public void changedWallpaper(boolean isChangedWallpaper) {
        Log.info(TAG, "change wallpaper refresh blur wallpaper");
        // Runs on a pool thread, so the redraw is requested with postInvalidate.
        CalendarThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Stored before the reload so later dispatchDraw calls also fetch the cache again.
                mIsChangedWallpaper = isChangedWallpaper;
                // The old cache is recycled before it is reloaded, so getBlurDrawableCache builds
                // it for the new wallpaper.
                BlurUtils.recycleBlurDrawableCache();
                mBlurEffect = BlurUtils.getBlurDrawableCache(getContext());
                WidgetParentLinearLayout.this.postInvalidate();
            }
        });
    }
}
