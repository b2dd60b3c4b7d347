// Stand-in for the vendor UI's ActionBarEx: start and end icons in a plain Toolbar.
package huawei.android.widget;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toolbar;

/**
 * Action bar helpers for a tool bar that serves as the action bar. The start icon (id
 * android:id/icon1) and the end icon (id android:id/icon2) are image views at the tool bar's ends.
 */
public class ActionBarEx {
    private ActionBarEx() {
    }

    /**
     * Shows or hides the start icon; a null icon gives the cancel icon.
     */
    public static void setStartIcon(ActionBar actionBar, HwToolbar toolbar, boolean isShow, Drawable icon,
            View.OnClickListener listener) {
        setIcon(toolbar, android.R.id.icon1, Gravity.START, isShow,
                icon != null ? icon : toolbar.getContext().getDrawable(android.R.drawable.ic_menu_close_clear_cancel),
                listener);
    }

    /**
     * Shows or hides the end icon; a null icon gives the save icon.
     */
    public static void setEndIcon(ActionBar actionBar, HwToolbar toolbar, boolean isShow, Drawable icon,
            View.OnClickListener listener) {
        setIcon(toolbar, android.R.id.icon2, Gravity.END, isShow,
                icon != null ? icon : toolbar.getContext().getDrawable(android.R.drawable.ic_menu_save),
                listener);
    }

    /**
     * Sets the background of the split (bottom) action bar; a tool bar has none, so nothing changes.
     */
    public static void setSplitBackgroundDrawable(HwToolbar toolbar, Drawable drawable) {
    }

    private static void setIcon(Toolbar toolbar, int id, int gravity, boolean isShow, Drawable icon,
            View.OnClickListener listener) {
        ImageView iconView = toolbar.findViewById(id);
        if (iconView == null) {
            iconView = new ImageView(toolbar.getContext());
            iconView.setId(id);
            toolbar.addView(iconView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, gravity | Gravity.CENTER_VERTICAL));
        }
        iconView.setImageDrawable(icon);
        iconView.setOnClickListener(listener);
        iconView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
