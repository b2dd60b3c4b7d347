package com.android.calendar.featureayersdk;

public final class R {
    private R() {}
}
