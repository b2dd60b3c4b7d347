/*
 * Builds calendar icon images for the car display. createBitmap stacks a list of drawable layers
 * onto a bitmap sized by the first layer. drawIconWithText draws today's weekday and day text,
 * centered, on a blank bitmap of the requested size. For the text, initResource takes colors from
 * the launcher's dynamic icon provider when the app holds its read permission, and otherwise from
 * the app's own color resources. drawIconForeground then scales dimension resources by width/64,
 * shrinks text that overflows, lays out the two lines and resets the paint sizes. Each call builds
 * its own paints and bitmap, so no state is kept between calls.
 */
package com.huawei.calendar.hicar.dynamic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.calendar.Log;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.DynamicIconData;
import com.huawei.calendar.R;
import com.huawei.calendar.hicar.HiCarCalendarUtils;
import com.huawei.hicarsdk.util.BundleUtils;

import java.util.Optional;

public class HiCarDynamicIconDrawer {
    private static final String BUNDLE_KEY_CALENDAR_DYNAMIC = "calendar_dynamic";

    private static final String BUNDLE_KEY_CALENDAR_DATE = "calendar_dynamic_date";

    private static final String BUNDLE_KEY_CALENDAR_SHADOW = "calendar_dynamic_shadow";

    private static final String CONTENT_METHOD = "getDynamicIconRes";

    /**
     * Count of entries drawIconWithText requires and size of the paints array, where index 0 is
     * the date paint and index 1 the week paint.
     */
    private static final int DATA_LENGTH = 2;

    /**
     * Reference icon edge that dimension resources are designed for; a 128-wide target gives a
     * scale factor of 128 / 64 = 2.
     */
    private static final int DEFAULT_CALENDAR_BACKGROUND_SIZE = 64;

    private static final String TAG = "DynamicIconDrawer ";

    private static final int NUM_DOUBLE = 2;

    private static final String CONTENT_URI = "content://com.huawei.launcher.provider.DynamicIconProvider/";

    private static final String LAUNCHER_PROVIDER_READ_PERMISSION = "com.huawei.android.launcher.permission.READ_SETTINGS";

    private HiCarDynamicIconDrawer() {

    }

    /**
     * The first entry is used twice: its drawable fixes the canvas size, and it is also drawn as
     * the bottom layer. Later entries are drawn in array order, so each one paints over the ones
     * before it. Null entries after the first are skipped, and the result is empty if the first
     * entry or its drawable is missing.
     */
    public static Optional<Bitmap> createBitmap(Context context, String resPkg,
            DynamicIconData[] dynamicIconData) {
        if (dynamicIconData == null || dynamicIconData.length <= 0 || context == null
                || resPkg == null) {
            return Optional.empty();
        }
        Resources res = context.getResources();
        if (dynamicIconData[0] == null) {
            return Optional.empty();
        }
        Drawable backgroundDrawable = DynamicIconData.getDrawable(res, resPkg,
                dynamicIconData[0].getmDrawableName());
        if (backgroundDrawable == null) {
            return Optional.empty();
        }
        Bitmap bitmap = Bitmap.createBitmap(backgroundDrawable.getIntrinsicWidth(),
                backgroundDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (DynamicIconData iconData : dynamicIconData) {
            if (iconData != null) {
                drawLayer(res, canvas, resPkg, iconData);
            }
        }
        return Optional.of(bitmap);
    }

    /**
     * Draw layers
     *
     * @param res     the resources
     * @param canvas  the canvas
     * @param resPkg  the resource package
     * @param iconData the drawable data
     */
    private static void drawLayer(Resources res, Canvas canvas, String resPkg, DynamicIconData iconData) {
        Drawable drawable = DynamicIconData.getDrawable(res, resPkg, iconData.getmDrawableName());
        if (drawable == null) {
            return;
        }
        final int width = drawable.getIntrinsicWidth();
        final int height = drawable.getIntrinsicHeight();
        final int left = iconData.getmLeft();
        final int top = iconData.getmTop();
        // Each layer keeps its intrinsic size and is only moved by its offset; for example, left
        // 10, top 5 and a 20x30 drawable give bounds (10, 5, 30, 35), and anything past the canvas
        // edge is clipped.
        drawable.setBounds(left, top, left + width, top + height);
        drawable.draw(canvas);
    }

    /**
     * Draws the date and week texts into a new drawable
     *
     * @param dynamicIconData the dynamic icon data
     * @param width           need draw bitmap width
     * @param height          need draw bitmap height
     * @param context         the Context
     * @return the drawn drawable, or empty if the input is invalid
     */
    public static Optional<Drawable> drawIconWithText(DynamicIconData[] dynamicIconData, int width,
            int height, Context context) {
        // The array must hold exactly two non-null entries; the text itself comes from the current
        // time, not from these entries.
        if (dynamicIconData == null || dynamicIconData.length != DATA_LENGTH
                || dynamicIconData[0] == null || dynamicIconData[1] == null) {
            return Optional.empty();
        }
        if (context == null) {
            return Optional.empty();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawIconForeground(width, height, context, canvas);
        Drawable iconDrawable = new BitmapDrawable(context.getResources(), bitmap);
        return Optional.of(iconDrawable);
    }

    /**
     * DrawIconForeground
     *
     * @param width  need draw bitmap width
     * @param height need draw bitmap height
     * @param context The target context
     * @param canvas  final canvas drawn bitmap
     */
    private static void drawIconForeground(int width, int height, Context context, Canvas canvas) {
        // Scale factor applied to every dimension resource below; for example, width 96 gives 96 /
        // 64 = 1.5.
        float density = width / (float) DEFAULT_CALENDAR_BACKGROUND_SIZE;
        Paint[] paints = new Paint[DATA_LENGTH];
        float dateTextSize = context.getResources().getDimensionPixelSize(
                R.dimen.calendar_date_text_size) * density;
        float weekTextSize = context.getResources().getDimensionPixelSize(
                R.dimen.calendar_week_text_size) * density;
        initResource(context, paints, dateTextSize, weekTextSize, density);

        // Room available for one line of text: the full width minus the scaled padding on both
        // sides, for example 128 - 4 * 2 * 2 = 112 when padding is 4 and density is 2.
        float defaultWidth = (width - context.getResources().getDimensionPixelSize(
                R.dimen.calendar_text_left_right_padding) * density * NUM_DOUBLE);
        float minTextSize = context.getResources().getDimensionPixelSize(
                R.dimen.calendar_text_min_size) * density;

        // The day text and the weekday name are each formatted from a separate read of the current
        // time.
        String dateText = HiCarCalendarUtils.getDayForTime(CustTime.getCurrentMillis());
        String weekText = DateUtils.formatDateTime(context, CustTime.getCurrentMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY);

        // paints[0] starts at dateTextSize and draws dateText, so the shrink also starts from
        // dateTextSize.
        if (paints[0].measureText(dateText) > defaultWidth) {
            setSuitableTextSize(dateTextSize, minTextSize, defaultWidth, paints[0], dateText);
        }
        Rect dateRect = new Rect();
        paints[0].getTextBounds(dateText, 0, dateText.length(), dateRect);

        // The week line is shrunk on its own, starting from weekTextSize, so the two lines can end
        // up at different sizes.
        if (paints[1].measureText(weekText) > defaultWidth) {
            setSuitableTextSize(weekTextSize, minTextSize, defaultWidth, paints[1], weekText);
        }
        Rect weekRect = new Rect();
        paints[1].getTextBounds(weekText, 0, weekText.length(), weekRect);

        float padding = context.getResources().getDimensionPixelSize(
                R.dimen.calendar_text_padding) * density;
        // Half of the vertical space left after both text heights and the gap, used as equal top
        // and bottom margins; for example, height 128, week 30, date 50 and padding 8 give (128 -
        // 30 - 50 - 8) >> 1 = 20.
        int topMargin = (int) (((height) - weekRect.height() - dateRect.height() - padding)) >> 1;
        // Rect.top is negative (above the baseline), so this baseline puts the top of weekText at
        // topMargin, e.g. 30 - (-30) = 60.
        int weekHeight = topMargin - weekRect.top;
        // The bottom of dateText ends topMargin above the bitmap's bottom edge, so dateText is the
        // lower line.
        int dateHeight = height - topMargin - dateRect.bottom;
        // The x coordinate is the horizontal center because createPaint sets center alignment.
        canvas.drawText(dateText, (width >> 1), dateHeight, paints[0]);
        canvas.drawText(weekText, (width >> 1), weekHeight, paints[1]);

        restDefaultTextSize(paints, weekTextSize, dateTextSize);
    }

    /**
     * Fills paints[0] with the light date paint and paints[1] with the condensed week paint. All
     * three colors are replaced together whenever the provider returns a bundle, and both paints
     * share the same scaled shadow.
     */
    private static void initResource(Context context, Paint[] paints, float dateTextSize,
            float weekTextSize, float density) {
        Bundle bundle = null;
        // The provider is called only when the permission is granted. If the provider is unknown
        // or access is refused, the exception is logged and the resource colors are used.
        if (checkPermission(context)) {
            try {
                bundle = context.getContentResolver().call(
                        Uri.parse(CONTENT_URI), CONTENT_METHOD, null, null);
            } catch (IllegalArgumentException | SecurityException e) {
                Log.error(TAG, "Get launcher dynamicIconProvider error");
            }
        } else {
            Log.warning(TAG, "Get launcher dynamicIconProvider error, has not "
                    + "launcher_provider_read_permission");
        }
        int shadowColor = context.getResources().getColor(R.color.calendar_dynamic_shadow, null);
        int dynamicColor = context.getResources().getColor(R.color.calendar_dynamic, null);
        int dateColor = context.getResources().getColor(R.color.calendar_dynamic_date, null);
        if (bundle != null) {
            shadowColor = BundleUtils.getInt(bundle, BUNDLE_KEY_CALENDAR_SHADOW);
            dynamicColor = BundleUtils.getInt(bundle, BUNDLE_KEY_CALENDAR_DYNAMIC);
            dateColor = BundleUtils.getInt(bundle, BUNDLE_KEY_CALENDAR_DATE);
        }
        Log.info(TAG, " bundle == null " + (bundle == null));
        // dx keeps its fractional size, while dy and radius are rounded to whole pixels before
        // scaling.
        float shadowDx = context.getResources().getDimension(
                R.dimen.calendar_text_shadow_dx) * density;
        float shadowDy = context.getResources().getDimensionPixelSize(
                R.dimen.calendar_text_shadow_dy) * density;
        float shadowRadius = context.getResources().getDimensionPixelSize(
                R.dimen.calendar_text_shadow_radius) * density;
        Paint datePaint = createPaint(dateColor, dateTextSize,
                Typeface.create("sans-serif-light", Typeface.NORMAL));
        setPaintShadowLayer(datePaint, shadowRadius, shadowDx, shadowDy, shadowColor);
        paints[0] = datePaint;
        Paint weekPaint = createPaint(dynamicColor, weekTextSize,
                Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        setPaintShadowLayer(weekPaint, shadowRadius, shadowDx, shadowDy, shadowColor);
        paints[1] = weekPaint;
    }

    /**
     * Returns true only when the package manager reports the launcher read permission as granted
     * (0 is PERMISSION_GRANTED) for this app's own package. It returns false when the package
     * manager is null or the package name is empty.
     */
    private static boolean checkPermission(Context context) {
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();
        if (pm != null && !TextUtils.isEmpty(pkgName)) {
            result = pm.checkPermission(LAUNCHER_PROVIDER_READ_PERMISSION, pkgName) == 0;
        } else {
            Log.error(TAG, "checkPermission -> get invalid context");
        }
        return result;
    }

    private static Paint createPaint(int color, float textSize, Typeface typeface) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        return paint;
    }

    /**
     * Steps the size down by 1 from textSize until the text fits width or the size reaches mini,
     * where it is clamped. For example, start 40, mini 20, fits at 37 gives 39, 38, 37. A start
     * already below mini breaks at once and keeps that size.
     */
    private static void setSuitableTextSize(float textSize, float mini, float width, Paint paint,
                                            String text) {
        float tempSize = textSize;
        paint.setTextSize(tempSize);
        do {
            if (tempSize >= mini && paint.measureText(text) > width) {
                tempSize = tempSize - 1f;
                if (tempSize <= mini) {
                    tempSize = mini;
                    break;
                }
                paint.setTextSize(tempSize);
            } else {
                break;
            }
        } while (true);
        // Needed because the clamp-to-mini path breaks out of the loop before calling setTextSize.
        paint.setTextSize(tempSize);
    }

    /**
     * Puts both paints back to their unshrunk sizes after drawing.
     */
    private static void restDefaultTextSize(Paint[] paints, float weekTextSize,
            float dateTextSize) {
        paints[0].setTextSize(dateTextSize);
        paints[1].setTextSize(weekTextSize);
    }

    private static void setPaintShadowLayer(Paint paint, float radius, float dx, float dy,
            int shadowColor) {
        paint.setShadowLayer(radius, dx, dy, shadowColor);
    }
}
