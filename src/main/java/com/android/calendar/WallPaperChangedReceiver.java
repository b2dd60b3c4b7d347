/*
 * Broadcast receiver that tells up to two registered widget views to refresh for a new wallpaper.
 * setWidgetView must be called before a broadcast for a view to be refreshed. On non-fold screens
 * any broadcast calls changedWallpaper(true) on both views. On fold screens only
 * configuration-changed or wallpaper-changed actions reload the bitmap, and nothing happens while
 * a live wallpaper is set.
 */
package com.android.calendar;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.android.calendar.mycalendar.CalendarSwitchView;
import com.android.calendar.util.FoldScreenUtil;
import com.android.calendar.widget.WidgetParentLinearLayout;

/**
 * When the wallpaper changed, receive a broadcast and refresh the wallpaper of the
 * widget views.
 */
public class WallPaperChangedReceiver extends BroadcastReceiver {
    public static final String IS_SCROLLABLE = "com.huawei.gallery.wallpaper.scrollable";
    private CalendarSwitchView mSwitchView;
    private WidgetParentLinearLayout mScheduleWidget;
    private static final String TAG = "WallPaperChangedReceiver";

    /**
     * use to set widget view
     *
     * @param widgetView View
     */
    public void setWidgetView(View widgetView) {
        // Keeps one view of each type: a later call replaces the earlier view of the same type,
        // and other types are only logged.
        if (widgetView instanceof CalendarSwitchView) {
            mSwitchView = (CalendarSwitchView) widgetView;
        } else if (widgetView instanceof WidgetParentLinearLayout) {
            mScheduleWidget = (WidgetParentLinearLayout) widgetView;
        } else {
            Log.debug(TAG, "other type");
        }
    }

    /**
     * Refreshes the widget views when the broadcast is received.
     * @param context Context
     * @param intent Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null) {
            Log.warning(TAG, "The onReceive intent is null");
            return;
        }
        Log.info(TAG, "wallpaper changed");
        // The non-fold path does not check the action, so every broadcast this receiver gets
        // triggers a refresh.
        if (!FoldScreenUtil.isFoldScreen()) {
            if (mSwitchView != null) {
                mSwitchView.changedWallpaper(true);
            }
            if (mScheduleWidget != null) {
                mScheduleWidget.changedWallpaper(true);
            }
        } else {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                Log.warning(TAG, "onReceive : action is null");
                return;
            }
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            // WallpaperManager returns wallpaper info only for a live wallpaper component; a
            // static image gives null.
            boolean isLivingWallpaper = (wallpaperManager.getWallpaperInfo() != null);
            if (isLivingWallpaper) {
                Log.info(TAG, "onReceive : is living Wallpaper");
                return;
            }
            if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)
                    || Intent.ACTION_WALLPAPER_CHANGED.equals(action)) {
                if (mSwitchView != null) {
                    mSwitchView.getWallpaperBitmap();
                }
                if (mScheduleWidget != null) {
                    mScheduleWidget.getWallpaperBitmap();
                }
            }
        }
    }
}
