/*
 * Installs a focus outline on a view by wrapping the view's current foreground in a
 * HiCarOutlineDrawable configured from a HiCarFocusDrawableState. The outline is then drawn by the
 * drawable whenever the view redraws.
 */
package com.huawei.calendar.hicar.knob;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

public class HiCarKnobUtils {
    private static final String TAG = "HiCarKnobUtils ";

    private HiCarKnobUtils(){
    }

    /**
     * focusView decides when the outline shows, and drawView supplies the shape it follows. A null
     * drawView is accepted here, but the drawable then draws only the wrapped foreground.
     */
    public static void setViewOutlineFocusType (Context context, View focusView, View drawView,
            HiCarFocusDrawableState focusDrawableState) {
        if ((context == null)||(focusView == null)||(focusDrawableState == null)) {
            return;
        }
        // Turns off the platform's default focus highlight so only the custom outline marks focus.
        focusView.setDefaultFocusHighlightEnabled(false);
        Drawable foreground = focusView.getForeground ();
        // An already wrapped foreground means this view was set up before, so returning avoids
        // nesting wrappers and adding the listeners twice.
        if (foreground instanceof HiCarOutlineDrawable) {
            return;
        }
        // The outline depends on hasWindowFocus, so the view must redraw when window focus
        // changes. A ViewTreeObserver belongs to one attachment, so the listener is added now if
        // attached, re-added on every attach and removed on detach.
        ViewTreeObserver.OnWindowFocusChangeListener focusListener = hasFocus -> focusView.invalidate();
        if (focusView.isAttachedToWindow()) {
            focusView.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
        }
        focusView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
            }
        });
        HiCarOutlineDrawable outlineDrawable = new HiCarOutlineDrawable(context,
                foreground, focusView, drawView, focusDrawableState.isOutLine());
        // In circle mode the drawable derives its radius from the view size while drawing, so a
        // supplied radius would be overwritten anyway.
        if (!focusDrawableState.isDrawCircle()) {
            outlineDrawable.setFocusRadius(focusDrawableState.getRadius());
        }
        outlineDrawable.setDrawCircle(focusDrawableState.isDrawCircle());
        focusView.setForeground(outlineDrawable);
    }
}
