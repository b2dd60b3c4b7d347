package com.huawei.calendar.accessibility;

import android.graphics.Rect;

/**
 * One virtual accessibility item of CustomViewTouchHelper: its text and its bounds in the host
 * view.
 */
public class VirtualView {
    Rect bounds;

    String description;

    public Rect getBounds() {
        return bounds;
    }
}
