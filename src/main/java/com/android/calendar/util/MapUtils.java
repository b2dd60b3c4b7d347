/*
 * Static constants and helpers for location features. These include intent extra keys, the map
 * address history content URI with its column projection and index constants, and a
 * drawable-to-bitmap helper. getDefaultHuaweiPackageIntent pins an intent to a given package when
 * the system would otherwise show its chooser and that package is installed. The class cannot be
 * instantiated.
 */
package com.android.calendar.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.android.calendar.Utils;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * location utils
 */
public class MapUtils {
    public static final int LOCATION_REQUEST = 1102;

    public static final String LOCATION_SUMMARY = "location_summary";

    public static final String LOCATION_ADDRESS = "location_address";

    public static final String SHOW_MODE = "show_mode";

    public static final String LATITUDE = "Latitude";

    public static final String LONGITUDE = "Longitude";

    public static final String GAODE_PACKAGE = "com.autonavi.minimap";

    public static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";

    public static final Uri MAP_ADDRESS_HISTORY_URI = Uri.parse("content://com.android.calendar/map_address_history");

    /**
     * Marks a latitude or longitude as unset; it lies outside both valid coordinate ranges.
     */
    public static final double INVALID_LATLON_VALUE = -10000.0d;

    /**
     * Read once at class load from a system property; a missing property gives an empty string and
     * so false.
     */
    private static final boolean IS_CHINA_REGION = "CN"
            .equalsIgnoreCase(SystemPropertiesEx.get("ro.product.locale.region", ""));

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_LAT = "lat";
    public static final String COLUMN_LON = "lon";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_FORMAT_ADDRESS = "address";
    /**
     * Each index is the position of its column in READ_PROJECTION; both must change together.
     */
    public static final int COLUMN_ID_INDEX = 0;
    public static final int COLUMN_LAT_INDEX = 1;
    public static final int COLUMN_LON_INDEX = 2;
    public static final int COLUMN_NAME_INDEX = 3;
    public static final int COLUMN_TIME_INDEX = 4;
    public static final int COLUMN_FORMAT_ADDRESS_INDEX = 5;
    public static final String[] READ_PROJECTION = new String[]{
            COLUMN_ID, COLUMN_LAT, COLUMN_LON, COLUMN_NAME, COLUMN_TIME, COLUMN_FORMAT_ADDRESS,
    };

    private static final String RESOLVER_ACTIVITY_PACKAGE_NAME = "com.huawei.android.internal.app";
    public static final String DEFAULT_BROWSER_PACKAGE_NAME = "com.android.browser";

    private MapUtils() {
    }

    /**
     * The drawable needs a positive intrinsic width and height, because Bitmap.createBitmap
     * rejects non-positive sizes.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This changes the bounds of the drawable passed in, not of a copy.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Intent getDefaultHuaweiPackageIntent(Context context, Intent oldIntent,
                                                       String defaultPackageName) {
        if (context == null || oldIntent == null) {
            return oldIntent;
        }
        if (TextUtils.isEmpty(defaultPackageName)) {
            return oldIntent;
        }
        PackageManager manager = context.getPackageManager();
        // When several apps match and none is the default, resolveActivity returns the system
        // chooser activity.
        ResolveInfo resolveInfo = manager.resolveActivity(oldIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // A chooser is assumed until the intent resolves to a real activity outside the resolver
        // package; a null result keeps it true.
        boolean isResolveDialog = true;
        if (resolveInfo != null && resolveInfo.activityInfo != null
                && !RESOLVER_ACTIVITY_PACKAGE_NAME.equalsIgnoreCase(resolveInfo.activityInfo.packageName)) {
            isResolveDialog = false;
        }
        // Example: if two apps handle the intent and none is the default, the chooser is resolved,
        // so the intent is bound to defaultPackageName if that app is installed.
        if (isResolveDialog && Utils.isAppExist(context, defaultPackageName)) {
            oldIntent.setPackage(defaultPackageName);
        }
        // The same intent object is returned, possibly changed in place.
        return oldIntent;
    }

    public static String getDefaultBrowserPackageName() {
        return DEFAULT_BROWSER_PACKAGE_NAME;
    }
}
