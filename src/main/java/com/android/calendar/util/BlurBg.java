/*
 * Builds small wallpaper bitmaps for use as blurred glass backgrounds. An instance reads the real
 * display size once, at construction, and getScaledWallpaperBitmap uses it to size its output.
 * That method skips live wallpapers and fetches the static wallpaper through getBitmapForDesktop,
 * which watermarks it when enabled and fits it to the screen orientation. The fitted wallpaper is
 * shrunk to 5% once and cached, then copied into a bitmap 5% the size of the window. The static
 * crop helpers share sWallpaperStartingPoints, which getBitmapForDesktop refreshes before any crop
 * reads it; getWallpaperBlurBitmap is a separate path that stretches the plain wallpaper drawable
 * to the screen and blurs it.
 */
package com.android.calendar.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.huawei.android.app.WallpaperManagerEx;
import com.huawei.android.util.HwSecureWaterMark;

import huawei.android.widget.effect.engine.HwBlurEngine;

import java.util.NoSuchElementException;
import java.util.Optional;

/**
 * blur bg for switching glass background
 */
public class BlurBg {
    private static final String TAG = "BlurBg";

    // wallpaper scale
    public static final float WALLPAPER_SCALE = 0.05f;

    // blur wallpaper down scale
    private static final int BLUR_WALLPAPER_DOWN_SCALE = 20;
    /**
     * Fraction of the window size used for the bitmap returned by getScaledWallpaperBitmap; a
     * 1080x2400 window yields 54x120.
     */
    private static final float SCALE_FACTOR = 0.05f;
    private static final String NULL_INFO = "context is null";
    /**
     * The 5% copy of the fitted wallpaper, reused by later calls on this instance until it is
     * missing or recycled.
     */
    private Bitmap mScaleWallpaperForBlur;

    private float mScale;

    /**
     * Width and height stay 0 when the display size cannot be read, and that makes
     * getScaledWallpaperBitmap return empty.
     */
    private int mWindowWidth;

    private int mWindowHeight;
    private Context mContext;
    /**
     * One default paint is shared by every draw in drawWallPaper; no filtering flag is set on it
     * here.
     */
    private Paint mPaint = new Paint();

    // Whether the scaled wallpaper must be created again instead of reusing the cached one.
    private boolean mIsCreateScaleWallpaper = true;

    public BlurBg(Context context) {
        mContext = context;
        mScale = SCALE_FACTOR;
        // The real size is already swapped to match the current orientation, so x is the
        // horizontal side at this moment.
        Optional<Point> maybePoint = BlurUtils.getRealSizePoint(context);
        if (maybePoint.isPresent()) {
            Point point = maybePoint.get();
            mWindowWidth = point.x;
            mWindowHeight = point.y;
        } else {
            Log.warning(TAG, "blur bg point is null");
        }
    }

    /**
     * getScaledWallpaperBitmap
     *
     * @param context context
     * @return Optional<Bitmap>
     */
    public Optional<Bitmap> getScaledWallpaperBitmap(Context context) {
        if (context == null) {
            return Optional.empty();
        }

        // The truncated sizes are checked, not the raw ones: a window narrower than 20 pixels
        // gives a width of 0 and an empty result.
        if ((int) (mWindowWidth * mScale) <= 0 || (int) (mWindowHeight * mScale) <= 0) {
            Log.warning(TAG, "window size is empty");
            return Optional.empty();
        }
        // ARGB_4444 uses two bytes per pixel, half of ARGB_8888. The target is allocated before it
        // is known whether a wallpaper can be fetched.
        Bitmap result = Bitmap.createBitmap((int) (mWindowWidth * mScale), (int) (mWindowHeight * mScale),
                Bitmap.Config.ARGB_4444);

        WallpaperManager wm = WallpaperManager.getInstance(context);

        // Empty for a live wallpaper, or when no static wallpaper could be fetched and fitted.
        Optional<Bitmap> maybeWallpaper = getWallpaperBitmap(wm);

        if (!maybeWallpaper.isPresent()) {
            return Optional.empty();
        }
        Bitmap wallpaper = null;
        try {
            wallpaper = maybeWallpaper.get();
        } catch (NoSuchElementException e) {
            Log.warning(TAG, " get wallpaper exception");
        }

        if (wallpaper == null) {
            Log.warning(TAG, " wallpaper is null");
            return Optional.empty();
        }

        drawWallPaper(result, wallpaper);
        return Optional.of(result);
    }

    /**
     * Draws the wallpaper into the destination bitmap, scaled to its size.
     *
     * @param dst       the bitmap to be drawn into
     * @param wallpaper the origin bitmap
     */
    private void drawWallPaper(Bitmap dst, Bitmap wallpaper) {
        int srcWidth = wallpaper.getWidth();
        int srcHeight = wallpaper.getHeight();

        // The offsets are fixed at 0, so extraW and extraH always come out 0 and the source
        // rectangle starts at the wallpaper's top-left corner.
        float[] wallpaperOffsets = { 0f, 0f };
        float mWallpaperXOffset = wallpaperOffsets[0];

        float mWallpaperYOffset = wallpaperOffsets[1];
        int mWallpaperWidth = dst.getWidth();
        int mWallpaperHeight = dst.getHeight();
        float extraW = (srcWidth > mWallpaperWidth) ? (srcWidth - mWallpaperWidth) * mWallpaperXOffset : 0;
        float extraH = (srcHeight > mWallpaperHeight) ? (srcHeight - mWallpaperHeight) * mWallpaperYOffset : 0;

        int x1 = (int) extraW;
        int y1 = (int) extraH;
        int w1 = (int) (extraW + mWallpaperWidth);
        int h1 = (int) (extraH + mWallpaperHeight);

        // Clamping keeps the source rectangle inside the wallpaper. With a 54x120 wallpaper and a
        // 60x120 target, w1 drops from 60 to 54, and those 54 columns are stretched across 60.
        if (w1 >= srcWidth) {
            w1 = srcWidth;
        }

        if (h1 >= srcHeight) {
            h1 = srcHeight;
        }

        Rect subset = new Rect(x1, y1, w1, h1);
        Rect dstRect = new Rect(0, 0, mWallpaperWidth, mWallpaperHeight);
        Canvas c = new Canvas(dst);
        // drawBitmap scales the subset to fill dstRect; when both are 54x120 it is a plain copy.
        c.drawBitmap(wallpaper, subset, dstRect, mPaint);
    }

    private Optional<Bitmap> getWallpaperBitmap(WallpaperManager wm) {
        // A non-null WallpaperInfo means a live wallpaper, which has no static bitmap to fetch, so
        // the caller gets empty.
        if (wm != null && wm.getWallpaperInfo() != null) {
            Log.info(TAG, "dynamic wallpaper, use default filter wallpaper");
            return Optional.empty();
        } else {
            if (mContext != null) {
                return createScaleWallpaperForBlur();
            } else {
                return Optional.empty();
            }
        }
    }

    /**
     * Create Scale wallpaper
     *
     * @return scale wallpaper
     */
    private Optional<Bitmap> createScaleWallpaperForBlur() {
        Log.info(TAG, "createScaleWallpaperForBlur mIsCreateScaleWallpaper = " + mIsCreateScaleWallpaper);
        // The flag is cleared before the fetch, so even a failed first attempt clears it. After
        // that, this instance rebuilds only when the cache is null or recycled.
        if (mIsCreateScaleWallpaper || mScaleWallpaperForBlur == null || mScaleWallpaperForBlur.isRecycled()) {
            mIsCreateScaleWallpaper = false;
            Bitmap wallpaper = null;
            Optional<Bitmap> maybeWallpaper = getBitmapForDesktop(mContext);

            if (maybeWallpaper.isPresent()) {
                wallpaper = maybeWallpaper.get();
            }
            if (wallpaper == null) {
                Log.info(TAG, "wallpaper is null when createScaleWallpaperForBlur");
                return Optional.empty();
            }
            // A fitted 1080x2400 wallpaper becomes 54x120. Any side under 20 pixels truncates to 0
            // and takes the empty branch, leaving any earlier cached copy in place.
            int width = (int) (wallpaper.getWidth() * WALLPAPER_SCALE);
            int height = (int) (wallpaper.getHeight() * WALLPAPER_SCALE);
            if (width != 0 && height != 0) {
                // filter false scales without bilinear filtering.
                mScaleWallpaperForBlur = Bitmap.createScaledBitmap(wallpaper, width, height, false);
            } else {
                Log.warning(TAG, " createScaleWallpaperForBlur exception width = " + width + " height = " + height);
                return Optional.empty();
            }
        }
        return Optional.of(mScaleWallpaperForBlur);
    }

    private static final int CONSTANT_NEG_ONE = -1;
    private static final int CONSTANT_TWO_NUM = 2;
    /**
     * Per-slot starting x for crops. A value of -1 means no start is recorded, so
     * cropWallPaperBitmap centres instead. Slot 0 serves portrait screens and slot 2 landscape.
     * The whole array is replaced by getWallpaperStartingPoint on each getBitmapForDesktop call.
     */
    private static int[] sWallpaperStartingPoints = { CONSTANT_NEG_ONE, CONSTANT_NEG_ONE, CONSTANT_NEG_ONE,
            CONSTANT_NEG_ONE };

    /**
     * Crop Wall Paper Bitmap
     *
     * @param srcBitmap      Source Bitmap
     * @param point          Screen Point
     * @param wallpaperWidth Wall Paper Width
     * @param index          Wallpaper Starting Points index
     * @return Bitmap
     */
    private static Bitmap cropWallPaperBitmap(Bitmap srcBitmap, Point point, int wallpaperWidth, int index) {
        // An index outside the array returns the source uncropped rather than throwing.
        if (index < 0 || index >= sWallpaperStartingPoints.length) {
            Log.error(TAG, "array out of bound.");
            return srcBitmap;
        }
        int startX;
        if (sWallpaperStartingPoints[index] == CONSTANT_NEG_ONE) {
            // Centred start: a wallpaper 2160 wide on a 1080-wide screen gives (2160-1080)/2 =
            // 540. A wallpaper narrower than the screen gives a negative start, which is clamped
            // to 0 below.
            startX = (wallpaperWidth - point.x) / CONSTANT_TWO_NUM;
        } else {
            startX = sWallpaperStartingPoints[index];
        }
        if (startX < 0) {
            startX = 0;
        }
        // Width and height are trimmed so the crop never runs past the bitmap, and it always
        // starts at the top row. With startX 540 and a 2160x2400 source, the crop is 1080x2400.
        int cropW = point.x + startX > srcBitmap.getWidth() ? srcBitmap.getWidth() - startX : point.x;
        int cropH = point.y > srcBitmap.getHeight() ? srcBitmap.getHeight() : point.y;
        return Bitmap.createBitmap(srcBitmap, startX, 0, cropW, cropH);
    }

    /**
     * crate wallpaper bitmap when system is portrait.
     *
     * @param wallpaperBitmap The wallpaper bitmap.
     * @param point           the screen point.
     * @param screenMin       the wallpaper width.
     * @param screenMax       the wallpaper height.
     * @return the wallpaper bitmap
     */
    private static Bitmap createWallpaperBitmapWhenPort(Bitmap wallpaperBitmap, Point point, int screenMin,
            int screenMax) {
        // The caller passes the wallpaper's width and height as screenMin and screenMax, so this
        // branch runs only for a wallpaper wider than it is tall. A portrait-shaped wallpaper is
        // returned unchanged.
        if (screenMin > screenMax) {
            // Screen 1080x2400 with a 2400x1080 wallpaper: the strip width is 1080*1080/2400 = 486
            // by integer division, starting at (2400-486)/2 = 957, at the full height of 1080.
            // Scaling by 2400/1080 then enlarges that 486x1080 strip to fill 1080x2400.
            float scale = point.y * 1.0f / point.x;
            Bitmap rotationBitmap = Bitmap.createBitmap(point.x, point.y, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(rotationBitmap);
            canvas.scale(scale, scale);
            Bitmap rotationCutBitmap = Bitmap.createBitmap(wallpaperBitmap, (screenMin - point.x * point.x / point.y)
                    / CONSTANT_TWO_NUM, 0, point.x * point.x / point.y, point.x);
            canvas.drawBitmap(rotationCutBitmap, 0, 0, null);
            // Detaches the canvas from the bitmap once drawing is finished.
            canvas.setBitmap(null);
            return rotationBitmap;
        }
        return wallpaperBitmap;
    }

    /**
     * create wallpaper bitmap when system is landscape.
     *
     * @param wallpaperBitmap the wallpaper bitmap.
     * @param point           the screen point.
     * @param screenMax       the wallpaper height.
     * @return return wallpaper bitmap.
     */
    private static Bitmap createWallpaperBitmapWhenLand(Bitmap wallpaperBitmap, Point point, int screenMax) {
        // Screen 2400x1080 with a 1080x2400 wallpaper: the strip height is 1080*1080/2400 = 486,
        // starting at row (2400-486)/2 = 957, at the full width of 1080. Scaling by 2400/1080
        // stretches it to 2400x1080.
        float scale = point.x * 1.0f / point.y;
        Bitmap rotationBitmap = Bitmap.createBitmap(point.x, point.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rotationBitmap);
        canvas.scale(scale, scale);
        int startYOffset = (screenMax - (point.y * point.y / point.x)) / CONSTANT_TWO_NUM;
        Bitmap rotationCutBitmap = Bitmap.createBitmap(wallpaperBitmap, 0, startYOffset, point.y,
                point.y * point.y / point.x);
        canvas.drawBitmap(rotationCutBitmap, 0, 0, null);
        canvas.setBitmap(null);
        return rotationBitmap;
    }

    /**
     * Returns the cropped wallpaper bitmap from wallpaper manager.
     *
     * @param context The context.
     * @return the wallpaper bitmap.
     */
    public static Optional<Bitmap> getBitmapForDesktop(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        // Gets the left starting point and right ending point of
        // the wall paper cutting.
        getWallpaperStartingPoint(context);
        Bitmap srcWallpaperBitmap = null;
        // The timing only feeds the log line and does not affect the result.
        long sTime = SystemClock.uptimeMillis();

        Optional<Bitmap> maybeWallpaper = getBitmap(context);

        Log.info(TAG, "get bitmap from wallpaperManager cost "
                + (SystemClock.uptimeMillis() - sTime) + " ms");
        if (maybeWallpaper.isPresent()) {
            srcWallpaperBitmap = maybeWallpaper.get();
        }

        // The minimum value of the screen length and width.
        int screenMin;
        // The maximum value of the screen length and width.
        int screenMax;

        // The screen size is read before the wallpaper null check, so a missing wallpaper and a
        // missing size both end in empty.
        Optional<Point> maybePoint = BlurUtils.getRealSizePoint(context);
        if (maybePoint.isPresent()) {
            Point point = maybePoint.get();
            // The maximum value of the screen length and width.
            screenMax = point.x > point.y ? point.x : point.y;
            // The minimum value of the screen length and width.
            screenMin = point.x < point.y ? point.x : point.y;

            if (srcWallpaperBitmap == null) {
                Log.info(TAG, "wallpaperBitmap is null when getBitmapForDesktop");
                return Optional.empty();
            }

            int wallpaperWidth = srcWallpaperBitmap.getWidth();
            int wallpaperHeight = srcWallpaperBitmap.getHeight();
            // The packing order matters, because judgeOrientationIsPortrait reads max, min, width
            // and height back by index.
            int[] infos = { screenMax, screenMin, wallpaperWidth, wallpaperHeight };
            Bitmap wallpaperForDesktop = judgeOrientationIsPortrait(
                    srcWallpaperBitmap, point, infos);
            Log.info(TAG, " getBitmapForDesktop point = " + point
                    + ", wallpaperForDesktop.width = " + wallpaperForDesktop.getWidth()
                    + " height = " + wallpaperForDesktop.getHeight());
            return Optional.of(wallpaperForDesktop);
        } else {
            Log.info(TAG, "getRealSizePoint is null when getBitmapForDesktop");
            return Optional.empty();
        }

    }

    /**
     * Fits the wallpaper bitmap to the screen, depending on whether the screen is portrait.
     *
     * @param maybePointBitmap wallpaper bitmap
     * @param point            Screen Point
     * @param infos            screenMax, screenMin, wallpaperWidth, wallpaperHeight
     * @return Bitmap
     */
    private static Bitmap judgeOrientationIsPortrait(Bitmap maybePointBitmap, Point point, int[] infos) {
        Bitmap resultBitmap;
        int screenMax = infos[0];
        int screenMin = infos[1];
        int wallpaperWidth = infos[2];
        int wallpaperHeight = infos[3];
        // A square screen falls into the landscape branch.
        if (point.x < point.y) { // System is portrait
            Log.info(TAG, " wallpaperWidth:" + wallpaperWidth
                    + " minScreenSide:" + screenMin + " maxScreenSide:"
                    + screenMax + " wallpaperHeight:" + wallpaperHeight);
            // A wallpaper exactly the screen's size, in either orientation, goes to
            // createWallpaperBitmapWhenPort, which reshapes only the landscape-shaped one. Any
            // other size is cropped using starting slot 0.
            if ((wallpaperWidth == screenMin && screenMax == wallpaperHeight)
                    || (wallpaperWidth == screenMax && screenMin == wallpaperHeight)) {

                resultBitmap = createWallpaperBitmapWhenPort(maybePointBitmap, point, wallpaperWidth, wallpaperHeight);
            } else {
                resultBitmap = cropWallPaperBitmap(maybePointBitmap, point, wallpaperWidth, 0);
            }
        } else { // System is landscape
            // Only a portrait-shaped wallpaper of the exact screen size is reshaped. A
            // landscape-shaped one of exact size, or any other size, is cropped using starting
            // slot 2.
            if (wallpaperWidth == screenMin && screenMax == wallpaperHeight) {
                resultBitmap = createWallpaperBitmapWhenLand(maybePointBitmap, point, wallpaperHeight);
            } else {
                resultBitmap = cropWallPaperBitmap(maybePointBitmap, point, wallpaperWidth,
                        CONSTANT_TWO_NUM);
            }
        }
        return resultBitmap;
    }

    /**
     * Gets the left starting point and right ending point of the wall paper cutting.
     *
     * @param contex The context.
     */
    private static void getWallpaperStartingPoint(Context contex) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(contex);
        // Overwrites the shared array, so the crops that follow use the manager's current starting
        // points.
        sWallpaperStartingPoints = WallpaperManagerEx.getWallpaperStartingPoints(wallpaperManager);
    }

    /**
     * Force gets the wall paper bitmap from wallpaper manager.
     *
     * @param context The context.
     * @return the wallpaper bitmap.
     */
    public static Optional<Bitmap> getBitmap(Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        Bitmap srcWallpaperBitmap = WallpaperManagerEx.getBitmap(wallpaperManager);
        // forgetLoadedWallpaper drops the manager's own cached copy after each fetch. If the
        // bitmap comes back recycled, one more fetch is made; a second recycled result is turned
        // into empty by the watermark step.
        wallpaperManager.forgetLoadedWallpaper();
        if (srcWallpaperBitmap != null && srcWallpaperBitmap.isRecycled()) {
            srcWallpaperBitmap = WallpaperManagerEx.getBitmap(wallpaperManager);
            wallpaperManager.forgetLoadedWallpaper();
        }
        return addWaterMarkToWallpaperBitmap(srcWallpaperBitmap);
    }

    /**
     * add water mark to wallpaper bitmap
     *
     * @param srcBitmap source wallpaper
     * @return bitmap
     */
    private static Optional<Bitmap> addWaterMarkToWallpaperBitmap(Bitmap srcBitmap) {
        if (srcBitmap == null || srcBitmap.isRecycled()) {
            Log.error(TAG, " while addWaterMarkToWallpaperBitmap,srcBitmap is null or has Recycled!");
            return Optional.empty();
        }
        // When watermarking is on but addWatermark returns null, the unmarked source is returned
        // instead.
        if (HwSecureWaterMark.isWatermarkEnable()) {
            Bitmap waterBitmap = HwSecureWaterMark.addWatermark(srcBitmap);
            if (waterBitmap != null) {
                Log.debug(TAG, "addWaterMarkToWallpaperBitmap success!");
                return Optional.of(waterBitmap);
            } else {
                Log.debug(TAG, "addWaterMarkToWallpaperBitmap null return!");
            }
        } else {
            Log.debug(TAG, "addWaterMarkToWallpaperBitmap watermark not enabled");
        }
        return Optional.of(srcBitmap);
    }

    /**
     * get wallpaper bitmap from background manager
     *
     * @param context android context
     * @return wallpaper bitmap
     */
    public static Bitmap getWallpaper(Context context) {
        if (context == null) {
            return null;
        } else {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            if (wallpaperManager != null) {
                Drawable wallpaperDrawable = wallpaperManager.getDrawable();
                // Only a BitmapDrawable yields a bitmap; any other drawable type gives null.
                if (wallpaperDrawable instanceof BitmapDrawable) {
                    return ((BitmapDrawable) wallpaperDrawable).getBitmap();
                }
            }
            return null;
        }
    }

    /**
     * get blurred bitmap from background manager
     *
     * @param context android context
     * @return blurred bitmap
     */
    public static Bitmap getWallpaperBlurBitmap(Context context) {
        if (context == null) {
            Log.info(TAG, NULL_INFO);
            return null;
        }

        Bitmap wallpaper = getWallpaper(context);
        if (wallpaper == null) {
            Log.info(TAG, "bitmap is null");
            return null;
        }

        // The axes are scaled independently, so the aspect ratio is not kept. A 2160x2400
        // wallpaper on a 1080x2400 screen gives factors of 0.5 and 1.0 and a 1080x2400 result.
        float widthScale = BlurUtils.getScreenWidth(context, 0) / (float) wallpaper.getWidth();
        float heightScale = BlurUtils.getScreenHeight(context) / (float) wallpaper.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(widthScale, heightScale);

        // filter true smooths the resampling, and the scaled copy replaces the local reference.
        wallpaper = Bitmap.createBitmap(wallpaper, 0, 0, wallpaper.getWidth(), wallpaper.getHeight(), matrix, true);

        int radius = context.getResources().getDimensionPixelSize(R.dimen.wallpaper_blur_radius);
        // The radius comes from resources, and BLUR_WALLPAPER_DOWN_SCALE is passed as the engine's
        // third argument.
        return HwBlurEngine.blur(wallpaper, radius, BLUR_WALLPAPER_DOWN_SCALE);
    }
}
