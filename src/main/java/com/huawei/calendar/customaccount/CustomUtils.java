package com.huawei.calendar.customaccount;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import com.android.calendar.Log;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.R;
import com.huawei.uikit.hwtextview.widget.HwTextView;

/**
 * Custom account common class utils
 */
public class CustomUtils {

    /**
     * Is reminder or not flag in database
     */
    public static final String CALENDAR_CAN_REMINDER = "canReminder";

    /**
     * Custom account type
     */
    public static final String CUSTOM_ACCOUNT_TYPE = "com.android.huawei.custom";

    /**
     * Calendar package name
     */
    public static final String PACKAGE_CALENDAR = "com.huawei.calendar";

    /**
     * Calendar provider package name
     */
    public static final String PACKAGENAME_CALENDARP_ROVIDER = "com.android.providers.calendar";

    /**
     * Key for custom account
     */
    public static final String KEY_CUSTOM_ACCOUNT = "calendar_ability_version";

    /**
     * Calendar is visible in account manager
     */
    public static final int CALENDER_VISIBLE_ENABLE = 1;

    /**
     * Disable account reminder
     */
    public static final int CALENDER_REMINDER_DISABLE = 0;

    /**
     * Enable account reminder
     */
    public static final int CALENDER_REMINDER_ENABLE = 1;

    /**
     * Set text alpha for disable
     */
    public static final float TEXT_ALPHA_DISABLE = 0.4f;

    /**
     * Set text alpha for enable
     */
    public static final float TEXT_ALPHA_ENABLE = 1.0f;

    /**
     * Private invalidate value for uninited or error value
     */
    private static final int INVALIDATE_VALUE = -1;

    /**
     * ability version from provider metadata
     */
    private static float sMetaDataVersion;

    /**
     * alpha for disable
     */
    private static float sAlphaDisable = TEXT_ALPHA_DISABLE;

    private static final String TAG = "CustomUtils";

    private static CustomUtils sInstance;

    private static final float VERSION_SUPPORT_CUSTON = 1.0f;

    private CustomUtils() {

    }

    /**
     * Get instance
     *
     * @param context activity context
     * @return instance
     */
    public static synchronized CustomUtils getInstance(Context context) {
        // multi thread safe
        if (sInstance == null) {
            // sInstance must be assigned before initData, because initData calls through
            // sInstance. The data is loaded only on the first call, and contexts passed later are
            // ignored.
            sInstance = new CustomUtils();
            initData(context);
        }
        return sInstance;
    }

    /**
     * Whether calendarprovider support custom account
     *
     * @return true if provider support custom account
     */
    public boolean isSupportCustomAccount() {
        // The version is 0 when the provider package, its metadata or the key is missing, so
        // custom accounts then report as unsupported.
        return sMetaDataVersion >= VERSION_SUPPORT_CUSTON;
    }

    /**
     * Get disable alpha
     *
     * @return alpha value
     */
    public float getAlphaDisable() {
        return sAlphaDisable;
    }

    private static void initData(Context context) {
        // get the version of custom account's ability
        sMetaDataVersion = sInstance.getCalendarAbilityVersion(context);
        // system theme attribute holding the disabled alpha
        sAlphaDisable = getSystemDimen(context, 33620222);
    }

    private float getCalendarAbilityVersion(Context context) {
        float version = 0.0f;
        if (context == null) {
            Log.warning(TAG, "getCalendarAbilityVersion, context is null");
            return version;
        }
        PackageManager pkManager = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pkManager.getApplicationInfo(PACKAGENAME_CALENDARP_ROVIDER, PackageManager.GET_META_DATA);
            Bundle bundle = null;
            if (appInfo != null) {
                bundle = appInfo.metaData;
            }
            if (bundle != null) {
                // Bundle.getFloat returns 0.0f when the key is absent.
                version = bundle.getFloat(KEY_CUSTOM_ACCOUNT);
                Log.info(TAG, "getCalendarAbilityVersion, version = " + version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.warning(TAG, "getCalendarAbilityVersion,package is not exist!");
        }
        return version;
    }

    private static float getSystemDimen(Context context, int dimenId) {
        if (context == null) {
            Log.error(TAG, "setSystemDimen() context is null.");
            // Falls back to fully opaque (1.0) when there is no context. The same fallback applies
            // when the theme lacks the attribute.
            return 1.0f;
        }

        TypedArray currObtain = context.getTheme().obtainStyledAttributes(new int[]{dimenId});
        float dimen = currObtain.getFloat(0, 1.0f);
        // The TypedArray must be recycled after reading.
        currObtain.recycle();
        return dimen;
    }

    /**
     * Custom common set reminder tip visibility
     *
     * @param act        activity
     * @param hintsLayout hint layout
     */
    public static void setReminderHintsViewVisibility(Activity act, View hintsLayout) {
        if (act != null && hintsLayout != null) {
            NotificationManagerCompat notificationMgr = NotificationManagerCompat.from(act.getApplicationContext());
            boolean enable = notificationMgr.areNotificationsEnabled();
            // The hint is shown only while notifications are disabled for the app.
            hintsLayout.setVisibility(enable ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Sets the text and content description for a subHeader view.
     *
     * @param parentView the parent view to find the subHeaderView
     * @param subHeaderId the id of subHeaderView
     */
    public static void setSubHeaderText(View parentView, int subHeaderId) {
        if (parentView == null) {
            Log.info(TAG, "setSubHeaderText parentView is null");
            return;
        }

        // A missing header view or missing title view leaves the layout untouched.
        View subHeaderView = parentView.findViewById(subHeaderId);
        if (subHeaderView == null) {
            return;
        }
        subHeaderView.setBackground(null);
        HwTextView subHeaderText = (HwTextView) subHeaderView.findViewById(R.id.hwsubheader_title_left);
        if (subHeaderText == null) {
            return;
        }
        // Remove the content description in subHeader for remove the redundant
        // speaking
        HwUtils.removeContentDescription(subHeaderView);

        int resId = INVALIDATE_VALUE;
        switch (subHeaderId) {
            case R.id.sub_header_account_name:
                resId = R.string.custom_account_name_title;
                break;
            case R.id.sub_header_account_color:
                resId = R.string.selected_color_cvaa;
                break;
            case R.id.sub_header_account_notification:
                resId = R.string.preferences_alerts_title;
                break;
            case R.id.sub_header_event_view:
                resId = R.string.custom_account_event_view;
                break;
            case R.id.sub_header_sync_to_account:
                resId = R.string.synchronize_to_account;
                break;
            default:
                break;
        }

        // Ids not listed above keep their existing title text and get no new description.
        if (resId != INVALIDATE_VALUE) {
            subHeaderText.setText(resId);
            subHeaderText.setContentDescription(subHeaderText.getText());
        }
    }

    /**
     * The method for measure the width & height of custom view by default value & MeasureSpec
     *
     * @param defaultSize default value of custom view's width or height
     * @param measureSpec spec of widthMeasureSpec or heightMeasureSpec to measure
     * @return width or height of view
     */
    public static int measureDimension(int defaultSize, int measureSpec) {
        int resultSize;
        int specSize;
        // EXACTLY takes the spec size; UNSPECIFIED takes defaultSize.
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        if (specMode == View.MeasureSpec.EXACTLY) {
            resultSize = size;
        } else {
            if (specMode == View.MeasureSpec.AT_MOST) {
                specSize = size;
                resultSize = Math.min(defaultSize, specSize);
            } else {
                resultSize = defaultSize;
            }
        }
        specSize = size;
        return resultSize;
    }

    /**
     * Whether the calendar ID is valid or not
     *
     * @param calendarId calendar ID
     * @return Whether the calendar ID is valid or not
     */
    public static boolean isValidCalendarId(long calendarId) {
        // Zero and negative ids are invalid; 0 is also the default used when no id was passed.
        return calendarId > 0;
    }
}
