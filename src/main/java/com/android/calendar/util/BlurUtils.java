/*
 * Produces the blurred, tinted wallpaper drawable used as a widget background and keeps it in a
 * weak cache guarded by S_BLURLOCK. getBlurDrawableCache rebuilds it when the cache is cleared or
 * the black-theme setting changes. A rebuild takes BlurBg's 5% wallpaper and blurs it with
 * HwBlurEngine, or with a lazily created RenderScript blur when that throws NoExtAPIException. It
 * then scales the result to the screen and averages noise when supported, and tints it. The other
 * static helpers read display sizes and theme corner radii and clip views to rounded outlines.
 */
package com.android.calendar.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.huawei.android.hwpicaveragenoises.HwPicAverageNoises;
import com.huawei.android.util.NoExtAPIException;

import huawei.android.widget.effect.engine.HwBlurEngine;

import java.lang.ref.WeakReference;
import java.util.Optional;

/**
 * Blur utils
 */
public class BlurUtils {
    /**
     *  BLUR_ROUND_RECT_OFFSET
     */
    public static final int BLUR_ROUND_RECT_OFFSET = 2;

    /**
     *  MIN_INT
     */
    public static final int MIN_INT = 19;
    private static final String TAG = "BlurUtils";
    /**
     * Guards the drawable cache and the theme flag. The RenderScript objects are reached only
     * through getBlurDrawableCache, which holds this lock.
     */
    private static final Object S_BLURLOCK = new Object();

    /**
     * Created on the first fallback blur and kept for later calls.
     */
    private static RenderScript rs;

    private static ScriptIntrinsicBlur theIntrinsic;

    /**
     * Blur radius for the widget background, within RenderScript's maximum of 25.
     */
    private static final int RADIUS = 15;
    /**
     * boolean theme
     */
    private static volatile boolean isBlackTheme = true;
    /**
     * Weak, so the drawable can be collected once nothing else holds it; callers must keep the
     * strong reference they are given.
     */
    private static WeakReference<BitmapDrawable> sWidgetBlurDrawableCache;

    private BlurUtils() {
    }

    /**
     * get blur drawable cache
     * @param context context
     * @return blur drawable cache
     */
    public static BitmapDrawable getBlurDrawableCache(Context context) {
        synchronized (S_BLURLOCK) {
            if (context == null) {
                // A null context gets a fresh empty drawable, which is not cached.
                return new BitmapDrawable();
            }
            // On a theme change the cached bitmap is recycled before the flag flips, so the old
            // tint is dropped. isBlackTheme starts true, so the first call in a light theme takes
            // this branch with nothing yet to recycle.
            if (isBlackTheme != HSVUtils.isBlackThemes(context)) {
                recycleBlurDrawableCache();
                isBlackTheme = HSVUtils.isBlackThemes(context);
                Log.info(TAG, " theme changed we need create");
            }
            if (sWidgetBlurDrawableCache == null || sWidgetBlurDrawableCache.get() == null) {
                Log.info(TAG, " bitmap cache null,we need create it");
                int color = context.getResources().getColor(R.color.widget_default_background, null);
                // getBlurDrawable may return null; the weak reference then holds null, and the
                // next call tries again.
                BitmapDrawable blurDrawable = getBlurDrawable(context, color);
                sWidgetBlurDrawableCache = new WeakReference<>(blurDrawable);
                // Returning the local strong reference keeps the new drawable from being collected
                // before the caller has it.
                return blurDrawable;
            }
            Log.info(TAG, " we can use cache bitmap,avoid waste time");
            return sWidgetBlurDrawableCache.get();
        }
    }

    private static BitmapDrawable getBlurDrawable(Context context, int color) {
        // A fresh BlurBg for each build starts with an empty scaled-wallpaper cache, so the
        // current wallpaper is always fetched.
        Optional<Bitmap> maybeBitmap = new BlurBg(context).getScaledWallpaperBitmap(context);
        BitmapDrawable bitmapDrawable = null;
        if (maybeBitmap.isPresent() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The same bitmap is passed as source and target, so the RenderScript path writes the
            // blur back over the 5% copy.
            Bitmap bitmap = blurImage(context, maybeBitmap.get(), maybeBitmap.get(), RADIUS);
            bitmap = reduceNoiseBitmap(bitmap, context);
            bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
            // DARKEN keeps the darker of tint and image for black themes, while SCREEN lightens
            // toward the tint for light themes.
            if (isBlackTheme) {
                bitmapDrawable.setColorFilter(color, PorterDuff.Mode.DARKEN);
            } else {
                bitmapDrawable.setColorFilter(color, PorterDuff.Mode.SCREEN);
            }

        }
        return bitmapDrawable;
    }

    /**
     * recycle bitmap drawable cache
     */
    public static void recycleBlurDrawableCache() {
        synchronized (S_BLURLOCK) {
            if (sWidgetBlurDrawableCache == null || sWidgetBlurDrawableCache.get() == null) {
                Log.info(TAG, " blurDrawableCache or reference null,return");
                return;
            }
            BitmapDrawable bitmapDrawable = sWidgetBlurDrawableCache.get();
            // get() is read again because the referent can be collected between the two calls.
            if (bitmapDrawable == null) {
                Log.info(TAG, " bitmapDrawable null,return");
                return;
            }
            recycleBm(bitmapDrawable);
            sWidgetBlurDrawableCache.clear();
            // Nulling the field makes the next getBlurDrawableCache call build a new drawable.
            sWidgetBlurDrawableCache = null;
        }
    }

    private static void recycleBm(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            Log.warning(TAG, "recycleBm() Drawable = " + drawable);
            return;
        }
        Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
        if (bm != null && !bm.isRecycled()) {
            Log.debug(TAG, "recycle bitmap");
            bm.recycle();
        }
    }

    private static Bitmap blurImage(Context context, Bitmap bitmapTmp, Bitmap input, int r) {
        try {
            // HwBlurEngine returns a new bitmap, which replaces input. On NoExtAPIException the
            // RenderScript path runs instead.
            input = HwBlurEngine.blur(bitmapTmp, r, 1);
        } catch (NoExtAPIException e) {
            if (rs == null) {
                // rs and theIntrinsic are static, built once and reused on later fallbacks.
                setRenderScript(RenderScript.create(context));
            }
            // The script reads input1 and writes into a new allocation of the same type, which is
            // then copied into input.
            final Allocation input1 = Allocation.createFromBitmap(rs, bitmapTmp, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            final Allocation output = Allocation.createTyped(rs, input1.getType());
            if (theIntrinsic == null) {
                setScriptIntrinsicBlur(ScriptIntrinsicBlur.create(rs, Element.U8_4(rs)));
            }
            theIntrinsic.setRadius(r);
            theIntrinsic.setInput(input1);
            theIntrinsic.forEach(output);
            output.copyTo(input);
            // The allocations are freed on each call; only rs and the intrinsic persist.
            input1.destroy();
            output.destroy();
        }

        return input;
    }

    private static void setRenderScript(RenderScript renderScript) {
        rs = renderScript;
    }

    private static void setScriptIntrinsicBlur(ScriptIntrinsicBlur blur) {
        theIntrinsic = blur;
    }

    private static Bitmap reduceNoiseBitmap(Bitmap input, Context context) {
        // Noise averaging runs on a screen-sized copy, so the result is screen-sized only when it
        // is supported. Otherwise the small blurred bitmap comes back as it is.
        if (HwPicAverageNoises.isAverageNoiseSupported()) {
            HwPicAverageNoises mHwPicAverageNoises = new HwPicAverageNoises();
            Optional<Bitmap> maybeBitmap = resizeImage(input, context);
            input = mHwPicAverageNoises.jniNoiseBitmap(maybeBitmap.get());
        }
        return input;
    }

    private static Optional<Bitmap> resizeImage(Bitmap bitmap, Context context) {
        Point point;
        int newWidth;
        int newHeight;

        // The target is the orientation-corrected real size; without it, empty is returned.
        Optional<Point> maybePoint = getRealSizePoint(context);
        if (maybePoint.isPresent()) {
            point = maybePoint.get();
            newWidth = point.x;
            newHeight = point.y;
        } else {
            Log.warning(TAG, "resizeImage real size is null");
            return Optional.empty();
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();

        // Both ratios are float divisions, and the larger one is used for both axes. A 54x120 bitmap
        // on a 1080x2400 screen gives 20, so the result is 1080x2400.
        float scaleWidth = ((float) newHeight / height) > ((float) newWidth / width)
                ? ((float) newHeight / height) : ((float) newWidth / width);
        matrix.postScale(scaleWidth, scaleWidth);
        // filter true smooths the upscale.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        return Optional.of(resizedBitmap);
    }

    /**
     * get real size point
     *
     * @param context android context
     * @return display Point
     */
    public static Optional<Point> getRealSizePoint(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        Point mRealSize = new Point();

        // getRealSize covers the whole display, including system bars, unlike getScreenWidth and
        // getScreenHeight.
        WindowManager wm = context.getSystemService(WindowManager.class);
        Display display = wm.getDefaultDisplay();
        display.getRealSize(mRealSize);
        int configRotation = context.getResources().getConfiguration().orientation;
        // Swaps when the reported size disagrees with the configured orientation: 1080x2400 under
        // a landscape configuration becomes 2400x1080.
        if ((configRotation == Configuration.ORIENTATION_PORTRAIT && mRealSize.x > mRealSize.y)
                || (configRotation == Configuration.ORIENTATION_LANDSCAPE && mRealSize.y > mRealSize.x)) {
            int temp = mRealSize.x;
            mRealSize.x = mRealSize.y;
            mRealSize.y = temp;
        }
        return Optional.of(mRealSize);
    }

    /**
     * get UI kit default M corner radius
     *
     * @param context context
     * @param defaultValue default value
     * @return corner radius
     */
    public static int getUiKitDefaultCornerRadiusM(Context context, int defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        TypedValue typedValue = new TypedValue();
        // theme attribute of the UI kit M corner radius
        context.getTheme().resolveAttribute(33620212, typedValue, true);
        // If the attribute is not in the theme, resourceId is 0, getDimensionPixelSize throws
        // NotFoundException, and defaultValue is returned.
        int resId = typedValue.resourceId;
        try {
            defaultValue = context.getResources().getDimensionPixelSize(resId);
        } catch (Resources.NotFoundException e) {
            Log.error(TAG, "getUiKitDefaultCornerRadiusM resource not found");
        }
        return defaultValue;
    }

    /**
     * get UI kit default L corner radius
     *
     * @param context context
     * @param defaultValue default value
     * @return corner radius
     */
    public static int getUiKitDefaultCornerRadiusL(Context context, int defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        TypedValue typedValue = new TypedValue();
        // theme attribute of the UI kit L corner radius
        context.getTheme().resolveAttribute(33620211, typedValue, true);
        // The same fallback to defaultValue applies when the attribute does not resolve.
        int resId = typedValue.resourceId;
        try {
            defaultValue = context.getResources().getDimensionPixelSize(resId);
        } catch (Resources.NotFoundException e) {
            Log.error(TAG, "getUiKitDefaultCornerRadiusL resource not found");
        }
        return defaultValue;
    }

    /**
     * set corner radius
     *
     * @param view    view
     * @param radius  radius
     */
    public static void setClipViewCornerRadius(View view, final int radius) {
        // A null view or a non-positive radius leaves the view unclipped.
        if (view == null || radius <= 0) {
            return;
        }
        ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (view == null || outline == null) {
                    return;
                }
                // The measured size is read each time the outline is requested, so the corners
                // follow later size changes.
                outline.setRoundRect(0, 0, view.getMeasuredWidth(),
                        view.getMeasuredHeight(), radius);
            }
        };
        view.setOutlineProvider(viewOutlineProvider);
        view.setClipToOutline(true);
    }

    /**
     * get screen width
     *
     * @param context android context
     * @param defaultValue default width
     * @return int width
     */
    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context, int defaultValue) {
        int result;
        if (context == null) {
            return defaultValue;
        } else {
            // The deprecated Display.getWidth can be smaller than the real width and is not
            // swapped the way getRealSizePoint is.
            result = context.getSystemService(WindowManager.class)
                    .getDefaultDisplay().getWidth();
        }
        return result;
    }

    /**
     * get screen height
     *
     * @param context android context
     * @return int height
     */
    public static int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        } else {
            WindowManager windowManager = context.getSystemService(WindowManager.class);
            DisplayMetrics outMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
            // heightPixels from getMetrics can leave out system decor, so it may be smaller than
            // the real height.
            return outMetrics.heightPixels;
        }
    }

}
