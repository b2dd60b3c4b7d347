package com.android.calendar.mapsdk;

/**
 * 资源类
 *
 */
public final class R {
    private R() {
    }
}
