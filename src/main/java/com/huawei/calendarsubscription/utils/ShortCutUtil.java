/*
 * Pins launcher shortcuts that open a given intent, and checks whether a shortcut id is already
 * pinned. When no icon is given, createShortCut renders a default drawable into a bitmap, then
 * rewrites the intent and asks the launcher, through the compat library, to pin it.
 */
package com.huawei.calendarsubscription.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.huawei.calendarsubscription.R;

import java.util.List;

/**
 * 添加shortCut入口工具类（直接通过Intent方式跳转）
 */
public class ShortCutUtil {
    private static final String TAG = "ShortCutUtil";

    /**
     * createShortCut
     *
     * @param context      context
     * @param shortcutId   shortcut id and label
     * @param iconBitmap   icon bitmap
     * @param shortcutIntent shortcutIntent
     */
    public static void createShortCut(Context context, String shortcutId, Bitmap iconBitmap, Intent shortcutIntent) {
        // A null icon is replaced by the default shortcut drawable. If that conversion also yields
        // null, the method returns without pinning anything.
        if (iconBitmap == null) {
            iconBitmap = getBitmap(context, R.drawable.ic_default_shortcut);
        }
        if (iconBitmap == null) {
            return;
        }
        try {
            // The caller's intent is changed in place: its action becomes VIEW and NEW_TASK plus
            // CLEAR_TOP are added, so the caller's object carries these after the call.
            shortcutIntent.setAction(Intent.ACTION_VIEW);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The id doubles as the short label, so the text under the icon is the id string.
            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, shortcutId)
                    .setIcon(IconCompat.createWithBitmap(iconBitmap)).setShortLabel(shortcutId)
                    .setIntent(shortcutIntent).build();
            // No callback is passed, so the outcome of the pin request is not observed here. Only
            // IllegalArgumentException from building or requesting is caught and logged.
            ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "createShortCut err: " + e.getMessage());
        }
    }

    private static Bitmap getBitmap(Context context, int id) {
        Bitmap bitmap;
        // Above Lollipop the drawable is drawn onto an ARGB_8888 canvas sized to its intrinsic
        // width and height, so non-bitmap drawables are rendered too. Older versions decode the
        // resource directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = context.getDrawable(id);
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), id);
        }
        return bitmap;
    }

    /**
     * ShortCut 是否已经存在
     *
     * @param context context
     * @param id      id
     * @return isExists
     */
    public static boolean isShortcutExists(Context context, String id) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        List<ShortcutInfo> shortcutInfos = shortcutManager.getPinnedShortcuts();
        boolean isExists = false;
        // Stops at the first pinned shortcut whose id equals the given one. An empty pinned list
        // leaves the result false.
        for (int i = 0; i < shortcutInfos.size(); i++) {
            isExists = shortcutInfos.get(i).getId().equals(id);
            if (isExists) {
                break;
            }
        }
        return isExists;
    }
}
