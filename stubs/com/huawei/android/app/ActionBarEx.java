// Stand-in for the vendor framework's ActionBarEx: start and end icons beside a custom title in a plain ActionBar.
package com.huawei.android.app;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Action bar helpers. The custom title sits between a start icon (id android:id/icon1) and an end
 * icon (id android:id/icon2), which are hidden until they are set.
 */
public class ActionBarEx {
    private ActionBarEx() {
    }

    /**
     * Shows the view as the action bar's title, between the start and end icons.
     */
    public static void setCustomTitle(ActionBar actionBar, View titleView) {
        Context context = titleView.getContext();
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(newIcon(context, android.R.id.icon1));
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(newIcon(context, android.R.id.icon2));
        actionBar.setCustomView(bar, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows or hides the start icon; a null icon keeps the cancel icon.
     */
    public static void setStartIcon(ActionBar actionBar, boolean isShow, Drawable icon,
            View.OnClickListener listener) {
        setIcon(actionBar, android.R.id.icon1, isShow, icon, listener);
    }

    /**
     * Shows or hides the end icon; a null icon keeps the save icon.
     */
    public static void setEndIcon(ActionBar actionBar, boolean isShow, Drawable icon,
            View.OnClickListener listener) {
        setIcon(actionBar, android.R.id.icon2, isShow, icon, listener);
    }

    private static ImageView newIcon(Context context, int id) {
        ImageView icon = new ImageView(context);
        icon.setId(id);
        icon.setImageResource(id == android.R.id.icon1
                ? android.R.drawable.ic_menu_close_clear_cancel : android.R.drawable.ic_menu_save);
        icon.setVisibility(View.GONE);
        return icon;
    }

    private static void setIcon(ActionBar actionBar, int id, boolean isShow, Drawable icon,
            View.OnClickListener listener) {
        View bar = actionBar.getCustomView();
        ImageView iconView = bar == null ? null : (ImageView) bar.findViewById(id);
        if (iconView == null) {
            return;
        }
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }
        iconView.setOnClickListener(listener);
        iconView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
