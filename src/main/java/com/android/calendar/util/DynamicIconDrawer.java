/*
 * Builds one ARGB_8888 bitmap by drawing several dynamic drawable layers on top of each other. The
 * first entry fixes the bitmap size from its drawable's intrinsic width and height. Then every
 * non-null entry, the first included, is drawn in array order at its own offset, so later layers
 * cover earlier ones. It returns null if the inputs are empty, the first entry is null, or its
 * drawable cannot be resolved.
 */
package com.android.calendar.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.android.calendar.Log;

public class DynamicIconDrawer {
    private final static String TAG = "DynamicIconDrawer ";

    private DynamicIconDrawer() {
    }

    public static Bitmap createBitmap(Context context, String pkg, DynamicIconData[] datas) {
        if (context == null || datas == null || datas.length <= 0) {
            return null;
        }
        Resources resources = context.getResources();
        Bitmap bitmap = null;
        // Only the first entry must be present; nulls later in the array are skipped by the loop
        // below.
        if (datas[0] != null) {
            Drawable d = DynamicIconData.getDrawable(resources, pkg, datas[0].getmDrawableName());
            if (d != null) {
                // The first drawable is resolved here only to size the bitmap; drawLayer resolves
                // it again to paint it.
                bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                for (DynamicIconData data : datas) {
                    if (data != null) {
                        drawLayer(resources, c, pkg, data);
                    }
                }
            } else {
                Log.error(TAG, "couldn't get dynamicIconData");
                bitmap = null;
            }
        } else {
            Log.error(TAG, "datas[0] is null");
        }
        return bitmap;
    }

    private static void drawLayer(Resources resources, Canvas canvas, String pkg, DynamicIconData data) {
        // A layer whose drawable cannot be resolved is skipped silently, and the other layers are
        // still drawn.
        Drawable d = DynamicIconData.getDrawable(resources, pkg, data.getmDrawableName());
        if (d == null) {
            return;
        }
        int iw = d.getIntrinsicWidth();
        int ih = d.getIntrinsicHeight();
        int left = data.getmLeft();
        int top = data.getmTop();
        // Example: offsets 10 and 20 with a 48x48 drawable give bounds (10, 20, 58, 68); any part
        // beyond the bitmap edges is clipped by the canvas.
        d.setBounds(left, top, left + iw, top + ih);
        d.draw(canvas);
    }
}
