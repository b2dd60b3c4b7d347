/*
 * Turns drawables into bitmaps and loads the calendar background for dynamic icons.
 * drawableToBitmap returns a BitmapDrawable's bitmap directly, flattens an adaptive icon with both
 * layers through adaptiveIconToBitmap, and renders any other drawable at its intrinsic size.
 * getCalendarBackground prefers the adaptive background resource, passed through
 * ResourcesEx.getOptimizationIcon, and otherwise falls back to the plain background resource. No
 * state is kept between calls.
 */
package com.huawei.calendar.hicar.dynamic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.android.calendar.Log;
import com.android.calendar.util.DynamicIconData;
import com.huawei.android.content.res.ResourcesEx;

import java.util.Optional;

public class IconBitmapUtils {
    private static final String TAG = "IconBitmapUtils ";

    /**
     * Layer count for flattening an adaptive icon: background, then foreground.
     */
    private static final int DEFAULT_LENGTH = 2;

    private static final String CALENDAR_ADAPTIVE_BG = "ic_calendar_background";

    private static final String CALENDAR_BACKGROUND = "calendar_background";

    private IconBitmapUtils() {

    }

    /**
     * Non-adaptive drawables go back through drawableToBitmap. For adaptive icons, the background
     * sits at index 0 so the foreground is drawn on top, and the bitmap takes its size from the
     * combined layer stack.
     */
    private static Bitmap adaptiveIconToBitmap(Drawable drawable) {
        if (!isValidAdaptiveIcon(drawable)) {
            Optional<Bitmap> bitmap = drawableToBitmap(drawable);
            if (bitmap.isPresent()) {
                return bitmap.get();
            }
        }
        AdaptiveIconDrawable adaptiveIconDrawable = ((AdaptiveIconDrawable) drawable);
        Drawable[] drawables = new Drawable[DEFAULT_LENGTH];
        drawables[0] = adaptiveIconDrawable.getBackground();
        drawables[1] = adaptiveIconDrawable.getForeground();
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        Bitmap bitmap = Bitmap.createBitmap(
                layerDrawable.getIntrinsicWidth(),
                layerDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * Whether the adaptive icon is valid.
     *
     * @param drawable the drawable
     * @return true if {@code drawable} is adaptive icon and Whether both background and
     *         foreground is not null, otherwise false
     */
    public static boolean isValidAdaptiveIcon(Drawable drawable) {
        if (drawable != null && drawable instanceof AdaptiveIconDrawable) {
            Drawable background = ((AdaptiveIconDrawable) drawable).getBackground();
            Drawable foreground = ((AdaptiveIconDrawable) drawable).getForeground();
            return background != null && foreground != null;
        }
        return false;
    }

    /**
     * Utility method to convert a Drawable to a Bitmap. To support adaptive icon.
     *
     * @param drawable A Drawable object
     * @return The Drawable's Bitmap representation
     */
    public static Optional<Bitmap> drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return Optional.empty();
        }

        if (drawable instanceof BitmapDrawable) {
            return Optional.of(((BitmapDrawable) drawable).getBitmap());
        }

        if (isValidAdaptiveIcon(drawable)) {
            return Optional.of(adaptiveIconToBitmap(drawable));
        }

        // Bitmap.createBitmap throws IllegalArgumentException for a non-positive size, such as a
        // drawable reporting intrinsic size -1; that case is logged and yields empty.
        try {
            Bitmap bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return Optional.of(bitmap);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "drawableToBitmap IllegalArgumentException.");
        }
        return Optional.empty();
    }

    /**
     * Gets the calendar dynamic background.
     *
     * @param context The target context
     * @param resPkg  The target package name
     * @return The optimized adaptive calendar background, otherwise the plain calendar background.
     */
    public static Optional<Drawable> getCalendarBackground(Context context, String resPkg) {
        if (context == null) {
            return Optional.empty();
        }
        Resources resources = context.getResources();
        // The adaptive background is tried first and, once converted to a bitmap, is passed to
        // getOptimizationIcon before being wrapped.
        Drawable backgroundDrawable = DynamicIconData.getDrawable(resources,
                resPkg, CALENDAR_ADAPTIVE_BG);
        if (backgroundDrawable != null) {
            Optional<Bitmap> backgroundBitmap = drawableToBitmap(backgroundDrawable);
            if (backgroundBitmap.isPresent()) {
                Bitmap bitmap = ResourcesEx.getOptimizationIcon(
                        context.getResources(), backgroundBitmap.get());
                return Optional.ofNullable(new BitmapDrawable(context.getResources(), bitmap));
            }
        }
        // Fallback when the adaptive resource is missing or cannot be converted; the result is
        // empty when this lookup also yields null.
        return Optional.ofNullable(DynamicIconData.getDrawable(resources, resPkg,
                CALENDAR_BACKGROUND));
    }
}
