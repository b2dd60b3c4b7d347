/*
 * Static helpers for the location picker: loading the address history from a content provider,
 * reading the last stored position from preferences, returning a chosen address to the calling
 * activity, permission and consent checks, and building the location-service notice with a
 * clickable privacy link. Stored coordinates are encrypted strings that EncryptUtil.decryptAES
 * turns back into text before they are parsed as doubles. Whether the settings app's new name is
 * shown depends on the settings package version and on several system properties, the latter
 * combined once and cached in sIsShowSettingsNewName, the only mutable state here.
 */
package com.android.calendar.map.gaode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.calendar.GeneralPreferences;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.event.EditEventView;
import com.android.calendar.map.EncryptUtil;
import com.android.calendar.map.MapInfo;
import com.android.calendar.privacy.PrivacyStatementActivity;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.MapUtils;
import com.android.calendar.util.MyLinkMovementMethod;
import com.android.calendar.util.PermissionUtils;
import com.android.calendar.util.ResourceUtils;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.featurelayer.sharedfeature.map.model.HwLatLng;
import com.huawei.featurelayer.sharedfeature.map.services.HwLatLonPoint;

import java.util.ArrayList;
import java.util.Optional;

/**
 * gao de map utils
 *
 */
public class GaoDeMapUtils {
    /**
     * store the key for the shared preference
     */
    public static final String HAS_ALLOW_LOCATION_AND_NETWORK_SERVICE = "has_allow_new_location_and_network_service";

    /**
     * sql query method sort order.
     */
    private static final String DEFAULT_SORT_ORDER = "time DESC";

    /**
     * Newest history rows come first, so the 30-row limit keeps the most recent ones.
     */
    private static final String TAG = "GaoDeMapUtils";

    /**
     * Index of the second line of a stored address, used as the summary.
     */
    private static final int DEFAULT_ADDRESS_POSITION = 1;

    /**
     * last longitude store key.
     */
    public static final String PREFRENCE_KEY_LAST_LNG = "last_lng";

    /**
     * last latitude store key.
     */
    public static final String PREFRENCE_KEY_LAST_LAT = "last_lat";

    /**
     * last city store key.
     */
    public static final String PREFRENCE_KEY_LAST_CITY = "last_city";

    /**
     * store the first type permission info Key
     */
    public static final String HAS_SHOW_PERMISSION_DIALOG = "has_show_permission_dilog";

    /**
     * the initial position latitude
     */
    public static final double DEFAULT_LATITUDE = 39.908692;

    /**
     * A stored address needs more than this many lines before it is split into title and summary.
     */
    private static final int DEFAULT_COUNT_OF_ADDRESS = 1;

    /**
     * Upper bound on history entries returned, also used as the list's initial capacity.
     */
    private static final int LIMIT_COUNT = 30;

    /**
     * Paired with DEFAULT_LATITUDE as the fallback position when nothing usable is stored.
     */
    private static final double DEFAULT_LONGITUDE = 116.397477;

    /**
     * Null until the first checkSystemVersion call, then holds its result for the rest of the
     * process.
     */
    private static Boolean sIsShowSettingsNewName = null;
    private static final String SETTING = "com.android.settings";
    /**
     * the min settings versionCode.
     */
    private static final long SETTING_VERSION_CODE = 11100300;

    private GaoDeMapUtils() {
    }

    /**
     * this is method of querying the history addresses' list.
     * @param context Context
     * @return ArrayList
     */
    public static ArrayList<MapInfo> queryHistoryList(Context context) {
        // Never returns null: a null context, missing calendar permission, a null history URI or
        // an empty cursor all give an empty list.
        ArrayList<MapInfo> arrayList = new ArrayList<MapInfo>(LIMIT_COUNT);
        if (context == null) {
            Log.warning(TAG, "queryHistoryList, context is null.");
            return arrayList;
        }
        if (!PermissionUtils.hasCalendarReadWritePermission(context)) {
            Log.warning(TAG, "Read or write Calendar permission not granted.");
            return arrayList;
        }
        Cursor cursor = null;
        try {
            if (MapUtils.MAP_ADDRESS_HISTORY_URI != null) {
                cursor = context.getContentResolver().query(MapUtils.MAP_ADDRESS_HISTORY_URI,
                     MapUtils.READ_PROJECTION, null, null, DEFAULT_SORT_ORDER);
            }
            if (cursor == null || !cursor.moveToFirst()) {
                Log.warning(TAG, "queryHistoryList, cursor is null.");
                return arrayList;
            }
            int count = 0;
            while (true) {
                MapInfo map = new MapInfo();
                // Column 5 holds the address text, columns 1 and 2 the encrypted latitude and
                // longitude.
                String tempAddress = cursor.getString(5);
                getLocationAddress(map, tempAddress);
                String latituds = cursor.getString(0 + 1);
                String longitudeString = cursor.getString(0 + 2);
                // A value that fails to parse throws NumberFormatException, a subclass of
                // IllegalArgumentException, so the catch below ends the loop while keeping the
                // rows already added.
                map.setLatitude(Double.valueOf(EncryptUtil.decryptAES(latituds)));
                map.setLongitude(Double.valueOf(EncryptUtil.decryptAES(longitudeString)));
                // The icon resource depends on HwUtils.isSetSystemXmlDrawable.
                int res = HwUtils.isSetSystemXmlDrawable()
                        ? 33751112
                        : R.drawable.ic_calendar_new_event_location;
                map.setImageResource(res);
                arrayList.add(map);
                // moveToNext runs first, so count is only incremented while rows remain; after the
                // 30th row is added count reaches 30 and the loop stops.
                if (!cursor.moveToNext() || ++count >= LIMIT_COUNT) {
                    break;
                }
            }
        } catch (SQLException | IllegalArgumentException exception) {
            Log.warning(TAG, "latitude has NumberFormatException");
        } finally {
            // Closed on every path, including the early return and the exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Splits on the platform line separator: "Park\nGate 2" gives title "Park" and summary "Gate
     * 2". Single-line text stays whole as the title with no summary set, and lines past the second
     * are dropped.
     */
    private static void getLocationAddress(MapInfo map, String tempAddress) {
        map.setFormattedAddress(tempAddress);
        if (!TextUtils.isEmpty(tempAddress)) {
            String[] addressSpilt = tempAddress.trim().split(System.lineSeparator());
            if (addressSpilt.length > DEFAULT_COUNT_OF_ADDRESS) {
                map.setFormattedAddress(addressSpilt[0]);
                map.setLocationSummary(addressSpilt[DEFAULT_ADDRESS_POSITION]);
            }
        }
    }

    /**
     * this is the method for get the last position location preference value.
     * @param context Context
     * @return  HwLatLng
     */
    public static HwLatLng getLastPosition(Context context) {
        // Falls back to the default coordinates for a null context, missing preferences or a parse
        // failure. If only the longitude fails to parse, the decrypted latitude is kept alongside
        // the default longitude.
        double latitude = DEFAULT_LATITUDE;
        double longitude = DEFAULT_LONGITUDE;
        if (context == null) {
            return new HwLatLng(latitude, longitude);
        }
        SharedPreferences prefs = GeneralPreferences.getLocationInfoPreference(context
                .getApplicationContext());
        String lastLat = prefs.getString(PREFRENCE_KEY_LAST_LAT, "");
        String lastLng = prefs.getString(PREFRENCE_KEY_LAST_LNG, "");
        if (!TextUtils.isEmpty(lastLat) && !TextUtils.isEmpty(lastLng)) {
            try {
                latitude = Double.valueOf(EncryptUtil.decryptAES(lastLat));
                longitude = Double.valueOf(EncryptUtil.decryptAES(lastLng));
            } catch (NumberFormatException exception) {
                Log.warning(TAG, "getLastPosition NumberFormatException");
            }
        }
        return new HwLatLng(latitude, longitude);
    }

    /**
     * this is the method to check has allowed the net and the service.
     * @param context Context
     * @return boolean
     */
    public static boolean hasAllowNetAndService(Context context) {
        if (context == null) {
            Log.warning(TAG, "hasAllowNetAndService, context is null.");
            return false;
        }
        // False until the consent flag has been stored as true.
        return Utils.getSharedPreference(context, HAS_ALLOW_LOCATION_AND_NETWORK_SERVICE, false);
    }

    /**
     * this method to save the information obtained from the activity and close itself.
     * @param that the activity to control.
     * @param map the map info obtain by the map search or map poi.
     */
    public static void saveAddressAndCloseActivity(Activity that, MapInfo map) {
        if (that == null || map == null) {
            return;
        }
        // get the intent, and save the information;
        Intent result = new Intent();
        String address = map.getFormattedAddress();
        // A null address becomes "" so the result always carries a string; the summary is passed
        // as is and may be null.
        address = TextUtils.isEmpty(address) ? "" : address;
        result.putExtra("Latitude", map.getLatitude());
        result.putExtra("Longitude", map.getLongitude());
        result.putExtra("location_address", address);
        result.putExtra("location_summary", map.getLocationSummary());
        // The result has to be set before finishing so the calling activity receives it.
        that.setResult(Activity.RESULT_OK, result);
        HwUtils.safeFinishActivity(that, TAG);
    }

    /**
     * This method to get the real location current position
     * @param context Context
     * @return HwLatLonPoint
     */
    public static HwLatLonPoint getRealCurrentPosition(Context context) {
        // Calls getLastPosition twice, each reading and decrypting the preferences again.
        return new HwLatLonPoint(
                getLastPosition(context).latitude, getLastPosition(context).longitude);
    }

    /**
     * the method to check whether has location permission
     * @param context Context
     * @return boolean
     */
    public static boolean hasLocationPermission(Context context) {
        if (context == null) {
            Log.warning(TAG, "hasLocationPermission, context is null.");
            return false;
        }
        // Requires both the fine location permission and the location service switch.
        return CompatUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && EditEventView.isOrientateServiceOn(context);
    }

    /**
     * the method to check whether has permission or show dialog.
     * @param context the context
     * @return boolean
     */
    public static boolean hasPermissionOrDialog(Context context) {
        if (context == null) {
            Log.warning(TAG, "hasPermissionOrDialog, context is null.");
            return false;
        }
        // True only when location permission or service is missing and the permission dialog has
        // not yet been recorded as shown, meaning the dialog is still due.
        return !hasLocationPermission(context)
                && !Utils.getSharedPreference(context, HAS_SHOW_PERMISSION_DIALOG, false);
    }

    /**
     * set the location dialog text.
     * @param view the dialog root.
     * @param context context.
     * @return the dialog title.
     */
    public static Optional<TextView> setPrivacyAndServiceTextValues(View view, Context context) {
        if (view == null || context == null) {
            return Optional.empty();
        }
        if (getClickableSpan(context) == null) {
            return Optional.empty();
        }
        // The notice text is set whether or not the context is an Activity; only the title view
        // needs the Activity's inflater.
        ResourceUtils.setLocationServiceDialog(context.getApplicationContext(), view);

        TextView contentText = (TextView) view.findViewById(R.id.calendar_notice_clickabel_text);
        if (contentText != null) {
            contentText.setText(getClickableSpan(context).get());
            contentText.setMovementMethod(MyLinkMovementMethod.getInstance(context));
        }
        if (!(context instanceof Activity)) {
            return Optional.empty();
        }
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // The title layout is inflated without a parent, so the returned view is not attached
        // anywhere yet.
        View root = inflater.inflate(R.layout.calendar_weather_notice_title_layout, null);
        TextView titleText = (TextView) root.findViewById(R.id.calendar_weather_notice_title);
        titleText.setText(context.getString(R.string.calendar_location_serve_title));
        return Optional.of(titleText);
    }

    /**
     * Builds the notice text with the link phrase found inside it, or returns empty when either
     * string is empty or the phrase does not occur in the text. The network and location keywords
     * are bolded, and the link phrase gets a clickable span plus a font span over the same range:
     * for "Read the Privacy Statement now" with phrase "Privacy Statement", both spans cover
     * characters 9 to 26.
     */
    private static Optional<SpannableString> getClickableSpan(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        SpannableString styledText;
        String styledStr = context.getString(R.string.location_permission_activity_text_title);
        String contentText = ResourceUtils.getString(context,
                "calendar_location_privacy_notice_text", styledStr);
        int len = styledStr.length();
        int styledStartPos = contentText.indexOf(styledStr);
        if (!TextUtils.isEmpty(contentText)
                && !TextUtils.isEmpty(styledStr) && styledStartPos >= 0) {
            styledText = new SpannableString(contentText);
            String network = context.getString(R.string.calendar_weather_notice_text_Internet);
            ResourceUtils.setKeyWordsBold(context, network, contentText, styledText);
            String location = context.getString(R.string.location_permission_location_info);
            ResourceUtils.setKeyWordsBold(context, location, contentText, styledText);
        } else {
            Log.info(TAG, "addClickableActivity: content is illegality");
            return Optional.empty();
        }
        styledText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Page index 0 is passed to PrivacyStatementActivity.
                intent.putExtra("privacy_statement_page_index", 0);
                intent.setClass(context, PrivacyStatementActivity.class);
                Utils.safeStartActivity(context, intent, TAG);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                // Colors the link from the theme's textColorLink on every redraw, bold and without
                // underline.
                TypedValue typedValue = new TypedValue();
                context.getTheme().resolveAttribute(
                        android.R.attr.textColorLink, typedValue, true);
                int colorRes = typedValue.resourceId;
                paint.setColor(context.getResources().getColor(colorRes));
                paint.setFakeBoldText(true);
                paint.setUnderlineText(false);
            }
        }, styledStartPos, styledStartPos + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new TypefaceSpan("HwChinese-medium"),
                styledStartPos, styledStartPos + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return Optional.of(styledText);
    }

    private static boolean isBrandCust() {
        // Reads a product system property, false when it is absent.
        return SystemPropertiesEx.getBoolean("hw_sc.product.useBrandCust", false);
    }

    private static boolean isOverSea() {
        return !"156".equals(SystemPropertiesEx.get("ro.config.hw_optb",
                "0"));
    }

    private static boolean isGms() {
        return !TextUtils.isEmpty(SystemPropertiesEx.get("ro.com.google.gmsversion"));
    }

    private static boolean isEmuiSegregate() {
        // True when the property is explicitly false; an absent property counts as supported.
        return !SystemPropertiesEx.getBoolean("hw_sc.settings.support_hm_service", true);
    }

    /**
     * Obtain version code according to the package name
     *
     * @param packageManager the PackageManager
     * @param packageName the package name
     * @return success  return versionCode, fail return -1;
     */
    private static long getPkgVersionCode(PackageManager packageManager, String packageName) {
        // -1 is returned for invalid inputs and for a package that is not installed.
        long versionCode = -1;
        if (packageManager == null || TextUtils.isEmpty(packageName)) {
            Log.error(TAG, "getPkgVersionCode is called, invalid input params");
            return versionCode;
        }
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                versionCode = packageInfo.getLongVersionCode();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.error(TAG, "getPkgVersionCode, package doesn't exist:" + packageName);
        }
        return versionCode;
    }

    /**
     * Check whether the system version is valid
     *
     * @return True, valid, other invalid
     */
    private static boolean checkSystemVersion() {
        if (sIsShowSettingsNewName == null) {
            // All four system checks must be negative for the cached result to be true.
            sIsShowSettingsNewName = !isBrandCust() && !isOverSea() && !isGms()
                    && !isEmuiSegregate();
        }
        return sIsShowSettingsNewName;
    }

    /**
     * Whether to display the name of the system(New) according to the settings version ,
     * normal commercial product
     *
     * @param context the application activity
     * @return true: new name
     */
    public static boolean isShowSettingsNewName(Context context) {
        if (context == null) {
            return false;
        }
        long setPkgVersionCode = getPkgVersionCode(context.getPackageManager(), SETTING);
        // The system property checks only run once the settings version meets the minimum.
        return setPkgVersionCode >= SETTING_VERSION_CODE
                && checkSystemVersion();
    }
}
