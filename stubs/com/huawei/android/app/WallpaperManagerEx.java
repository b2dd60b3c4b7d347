// Stand-in for the vendor framework's WallpaperManagerEx: the wallpaper from WallpaperManager, blurred with the blur engine stand-in.
package com.huawei.android.app;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import huawei.android.widget.effect.engine.HwBlurEngine;

import java.util.Arrays;

/**
 * Wallpaper helpers.
 */
public class WallpaperManagerEx {
    /** Blur radius, in pixels of the down-scaled wallpaper. */
    private static final int BLUR_RADIUS = 8;

    /** The wallpaper is blurred at this fraction of its size. */
    private static final int BLUR_DOWN_SCALE = 4;

    /** No crop start is known for any orientation: -1 lets the caller centre the crop. */
    private static final int UNKNOWN_STARTING_POINT = -1;

    /** Number of crop starting points. */
    private static final int STARTING_POINT_COUNT = 4;

    private WallpaperManagerEx() {
    }

    /**
     * Returns the wallpaper bitmap, or null when the wallpaper is not a bitmap.
     */
    public static Bitmap getBitmap(WallpaperManager wallpaperManager) {
        Drawable drawable = wallpaperManager.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * Returns the part of the wallpaper inside the rectangle, blurred, or null without a wallpaper
     * bitmap.
     */
    public static Bitmap getBlurBitmap(WallpaperManager wallpaperManager, Rect rect) {
        Bitmap wallpaper = getBitmap(wallpaperManager);
        if (wallpaper == null) {
            return null;
        }
        Rect crop = new Rect(rect);
        if (!crop.intersect(0, 0, wallpaper.getWidth(), wallpaper.getHeight())) {
            return null;
        }
        Bitmap part = Bitmap.createBitmap(wallpaper, crop.left, crop.top, crop.width(), crop.height());
        return HwBlurEngine.blur(part, BLUR_RADIUS, BLUR_DOWN_SCALE);
    }

    /**
     * Returns the x where the wallpaper crop starts, for each orientation and side; none is known.
     */
    public static int[] getWallpaperStartingPoints(WallpaperManager wallpaperManager) {
        int[] points = new int[STARTING_POINT_COUNT];
        Arrays.fill(points, UNKNOWN_STARTING_POINT);
        return points;
    }
}
