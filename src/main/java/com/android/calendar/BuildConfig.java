package com.android.calendar;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.huawei.calendar";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "zipResHwFullShell";
    public static final int VERSION_CODE = 130010310;
    public static final String VERSION_NAME = "13.0.10.310";
}
