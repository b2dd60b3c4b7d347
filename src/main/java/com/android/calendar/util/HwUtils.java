/*
 * Static helpers shared across the calendar app. They cover reflection access, device and locale
 * checks, guarded activity and ability launches, holiday-name and date-string formatting, view
 * styling, and per-process WebView data-directory setup. Most methods return a neutral default
 * (false, 0, "", null or the input) on null input or a caught platform exception. Static fields
 * hold state shared by all callers: the last-call timestamps behind the rate checks, the selected
 * time and the current fragment type. The alternate-calendar display id goes from shared
 * preferences through getChangedCalendarDisplayId into the Qingming string choice.
 * setWebviewDataDirectory chains a process-name lookup, a stored pid and a running-process check
 * before it picks a suffix.
 */
package com.android.calendar.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarController;
import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.event.EditEventActivity;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.huawei.android.os.BuildEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.text.format.HwDateUtilsEx;
import com.huawei.android.view.ViewEx;
import com.huawei.calendar.window.MultiWindowUtil;
import com.huawei.ohos.localability.AbilityUtils;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.huawei.uikit.hwlunar.utils.HwCustTime;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import huawei.android.widget.HwToolbar;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public class HwUtils {
    public static final String TO = " – ";

    public static final String SPACE = " ";

    public static final String NOTEPAD_PACKAGENAME_HUAWEI = "com.huawei.notepad";

    public static final String NOTEPAD_PACKAGENAME_ANDROID = "com.example.android.notepad";

    public static final String LANGUAGE_CHINESE = "zh";

    public static final int PHONE_GRID_NUM = 4;

    public static final int TWENTY_NINE = 29;

    private static final String SUB_ALMANAC_ID = "dd49557dac484e52b72b9d36ce897b8e";

    private static final String EVENT_TITLE_KEY = "subject";

    private static final String INSERT_ACTION_TO_EVENT = "android.intent.action.INSERT";

    /**
     * Read once when the class is initialized, so a later change to the property has no effect in
     * a running process. It is false when the property is unset, and it selects which resource
     * getGeneralBrandString loads and whether that string is reformatted.
     */
    private static final boolean IS_BRAND_GENERAL_ENABLED
        = SystemPropertiesEx.getBoolean("hw_sc.product.useBrandCust", false);

    /**
     * Window for isFastExecute: a call less than 100 ms after the previous one counts as fast.
     */
    private static final int MIN_EXECUTE_DELAY_TIME = 100;
    /**
     * Window for isFastAlertForNotificationAlert: a call less than 2000 ms after the previous one
     * counts as fast.
     */
    private static final int MIN_ALERT_DELAY_TIME = 2000;
    /**
     * 10 * 1000 * 60 = 600000 ms, ten minutes. With reminders off, isInMeetingTimeNew opens the
     * meeting window this long before the start.
     */
    private static final long ALARM_WAITING_TIME = 10 * 1000 * 60;

    /**
     * EMUI_SDK_27 and EMUI_SUB_SDK_6 together form the threshold in isSetSystemXmlDrawable.
     * EMUI_11_0_0 is the vendor SDK level from which the vendor haptic call and the OS brand
     * lookup are tried.
     */
    private static final int EMUI_SDK_27 = 27;
    private static final int EMUI_SUB_SDK_6 = 6;
    private static final int EMUI_11_0_0 = 25;
    private static final int VERSION_INCREMENT = 3;
    public static final int HALF_MINUTE = 30;
    /**
     * Number of leading characters whose measured width bounds the text in
     * getDayNumberFestivalString.
     */
    private static final int DAY_NUMBER_FESTIVAL_MAX_SIZE = 3;

    public static final int DEFAULT_VALUE = -1;

    private static final String CURVED_SCREEN_PROPERTY = "ro.config.hw_curved_side_disp";

    private static final String RO_PRODUCT_NAME = "ro.product.name";

    private static final String DEVICE_NEY_NAME = "NEY";

    private static final String DEVICE_VRD_NAME = "VRD";

    private static final String DEVICE_TET_NAME = "TET";

    private static final String DEVICE_TXL_NAME = "TXL";

    private static final String DEVICE_BZX_NAME = "BZX";

    private static final String DEVICE_BAL_NAME = "BAL";

    private static final String LANGUAGE_KA = "ka";

    private static final String LANGUAGE_SI = "si";

    private static final String LANGUAGE_ML = "ml";

    private static final String TAG = "HwUtils";

    public static final String CALENDAR_OLD_PACKAGE = "com.android.calendar";

    public static final String NEW_PACKAGE_NAME = "com.huawei.calendar";

    public static final String CALENDAR_SHARED_PREFERENCE = "com.android.calendar_preferences";

    private static final String SERVICE_ID = "service_id";

    private static final String STATUS = "status";
    /**
     * Preference key whose true value, written by setSharePrefUserModifiedCalendar, lets
     * setClickedCalendarDisplayId store a display id.
     */
    private static final String USER_MODIFIED_ALTERNATE_CALENDAR
        = "user_modified_alternate_calendar";

    public static final String KEY_ORIGINAL_EXCHANGE_COLOR = "preferences_exchange_original_color";

    /**
     * TODAY and TOMORROW are the only values transpositionDisplayedDatetime turns into strings;
     * any other value yields null.
     */
    private static final int TODAY = 1;

    private static final int TOMORROW = 2;

    public static final String WEEK_VIEW_FAB_KEY = "key_week_view";

    public static final String WEEK_VIEW_FAB_NEED_SHOW = "week_view_fab_need_show";

    public static final String ZONE_CODE_MO = "MO";

    /**
     * Return codes of the two-argument safeStartAbility. The reporting overload maps SUCCESS to
     * result 0, maps both CHECKED and NOT_CHECKED to result 1, and only logs ERROR.
     */
    private static final int SAFE_START_ABILITY_ERROR = -1;

    private static final int SAFE_START_ABILITY_SUCCESS = 0;

    private static final int SAFE_START_ABILITY_CHECKED = 1;

    private static final int SAFE_START_ABILITY_NOT_CHECKED = 2;

    /**
     * Timestamps of the last isFastExecute and isFastAlertForNotificationAlert calls. Because they
     * start at 0, the first call is measured against the epoch and is reported as not fast.
     */
    private static long sLastExecuteTime = 0;
    private static long sLastPostNotificationTime = 0;

    /**
     * Process-wide values read and written through the getters and setters below. sSelectedTime
     * stays null and sCurrentFragmentType stays -1 until a caller sets them.
     */
    private static CustTime sSelectedTime;
    private static int sCurrentFragmentType = -1;

    private HwUtils() {
    }

    /**
     * get private and protected field
     *
     * @param object target object
     * @param clazz For example: clazz = object.getClass()
     * @param name the field name in class which is not inherited
     * @return field value, or null on error
     */
    public static Object getField(final Object object, final Class<? extends Object> clazz,
        final String name) {
        // getDeclaredField searches only clazz itself, so clazz must be the exact declaring class.
        // Every caught failure is logged and gives null, which callers cannot tell apart from a
        // field whose value really is null.
        return AccessController.doPrivileged(new PrivilegedAction() {
            @Override
            public Object run() {
                try {
                    Field field = clazz.getDeclaredField(name);
                    // setAccessible(true) lifts the access check, so field.get does not throw
                    // IllegalAccessException for private or protected fields.
                    field.setAccessible(true);
                    return field.get(object);
                } catch (NoSuchFieldException e) {
                    Log.warning(TAG, "getField-> error, NoSuchFieldException");
                } catch (IllegalAccessException e) {
                    Log.warning(TAG, "getField-> error, IllegalAccessException");
                } catch (IllegalArgumentException e) {
                    Log.warning(TAG, "getField-> error, IllegalArgumentException");
                } catch (RuntimeException e) {
                    Log.warning(TAG, "getField-> error, RuntimeException");
                }
                return null;
            }
        });
    }

    /**
     * set private and protected field
     *
     * @param object target object
     * @param clazz For example: clazz = object.getClass()
     * @param name the field name in class which is not inherited
     * @param value field new value
     * @return set field result
     */
    public static boolean setField(final Object object, final Class<? extends Object> clazz,
        final String name, final Object value) {
        // Same lookup as getField, but writes value. A value that does not fit the field's type,
        // such as a String into an int field, raises IllegalArgumentException, which is caught and
        // yields false.
        Object result = AccessController.doPrivileged(new PrivilegedAction() {
            @Override
            public Boolean run() {
                try {
                    Field field = clazz.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(object, value);
                    return true;
                } catch (NoSuchFieldException e) {
                    Log.warning(TAG, "setField-> NoSuchFieldException");
                } catch (IllegalAccessException e) {
                    Log.warning(TAG, "setField-> IllegalAccessException");
                } catch (IllegalArgumentException e) {
                    Log.warning(TAG, "setField-> IllegalArgumentException");
                } catch (RuntimeException e) {
                    Log.warning(TAG, "setField-> RuntimeException");
                }
                return false;
            }
        });
        // doPrivileged returns Object through the raw PrivilegedAction, so the result is
        // type-checked before unboxing; anything other than a Boolean counts as failure.
        return result instanceof Boolean ? (Boolean) result : false;
    }

    /**
     * 调用方法
     *
     * @param method 类的某个方法
     * @param obj 类的一个对象
     * @param args 方法的参数
     * @return Object
     */
    public static Object invoke(Method method, Object obj, Object... args) {
        // A fresh Object, not null, comes back both for a null method and for a caught invocation
        // failure. A null result can therefore only come from the invoked method itself.
        if (method == null) {
            return new Object();
        }
        try {
            // For a static method obj is ignored by Method.invoke, so callers may pass null there.
            return method.invoke(obj, args);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.warning(TAG, "invoke-> error");
        }
        return new Object();
    }

    /**
     * check curved screen hardware whether exist
     *
     * @return isCurvedScreenInternalExist
     */
    public static boolean isCurvedScreenInternalExist() {
        // Any non-empty value of the curved-side property counts as present; an unset property
        // reads as "" and gives false.
        return !TextUtils.isEmpty(SystemPropertiesEx.get(CURVED_SCREEN_PROPERTY, ""));
    }

    /**
     *  whether need to adapt curved screen
     *
     * @param activity activity
     * @return isNeedAdaptCurvedScreen
     */
    public static boolean isNeedAdaptCurvedScreen(Activity activity) {
        if (activity == null) {
            return false;
        }
        // Rotation is read first because a split window counts as the top part only in ROTATION_0.
        int displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        boolean isInMultiWindow = MultiWindowUtil.isInMultiWindow(activity);
        boolean isSplitWindowTop = MultiWindowUtil.isInSplitWindow(activity)
            && displayRotation == Surface.ROTATION_0;

        // All of these must hold for true: not a pad-type device, not top split, not on a PC
        // screen, curved hardware present and not in multi-window. Example: a curved phone in
        // full-screen portrait gives true; the same phone in multi-window gives false.
        boolean isNotTablet = !CalendarApplication.isPadDevice()
            && !CalendarApplication.isPadSupportOrientation()
            && !CalendarApplication.isPadPCScreen() && !isSplitWindowTop;
        return isNotTablet && !CalendarApplication.isInPCScreen(activity)
            && isCurvedScreenInternalExist() && !isInMultiWindow;
    }

    /**
     *  toolbar adapt curved screen
     *
     * @param activity activity
     * @param toolbar the toolbar
     */
    public static void toolbarAdaptCurvedScreen(Activity activity, HwToolbar toolbar) {
        if (activity == null || toolbar == null || toolbar.getRootView() == null) {
            return;
        }
        final View rootView = toolbar.getRootView();
        // Only curved devices in multi-window get their horizontal padding cleared; in every other
        // case the toolbar keeps its padding.
        if (isCurvedScreenInternalExist() && MultiWindowUtil.isInMultiWindow(activity)) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the padding is reset once, at the
                        // first layout pass, and later layouts do not run it again.
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Left and right padding become 0, while the current top and bottom
                        // padding are kept.
                        toolbar.setPadding(0, toolbar.getPaddingTop(), 0,
                            toolbar.getPaddingBottom());
                    }
                });
        }
    }

    /**
     * whether the weather should be shown
     *
     * @param context context
     * @return boolean
     */
    public static boolean isNeedShowWeather(Context context) {
        if (context == null) {
            Log.error(TAG, "isNeedShowWeather, context is null.");
            return false;
        }
        // Once context is non-null, the result depends only on map-feature support; the context is
        // not read further.
        if (Utils.isSupportMapFeature() == false) {
            return false;
        }
        return true;
    }

    /**
     * 注册监听器
     *
     * @param context activity
     * @param uri uri
     * @param notifyForDescendents notifyForDescendents
     * @param observer observer
     * @return boolean
     */
    public static boolean registerObserver(Context context, Uri uri, boolean notifyForDescendents,
        ContentObserver observer) {
        // Returns true only when registration went through. IllegalArgumentException and
        // SecurityException from the resolver are logged and turned into false, so the return
        // tells whether there is a registration to undo.
        if (context == null || uri == null || observer == null) {
            Log.error(TAG, "registerObserver -> get null input");
            return false;
        }
        try {
            context.getContentResolver().registerContentObserver(uri, notifyForDescendents, observer);
            return true;
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "registerObserver IllegalArgumentException");
        } catch (SecurityException e) {
            Log.error(TAG, "registerObserver SecurityException");
        }
        return false;
    }

    /**
     * 取消注册监听器
     *
     * @param context activity
     * @param observer 内容监听器
     * @return boolean
     */
    public static boolean unRegisterObserver(Context context, ContentObserver observer) {
        if (context == null || observer == null) {
            Log.error(TAG, "unRegisterObserver -> get null input");
            return false;
        }
        try {
            // Same contract as registerObserver: false for null input or for either caught
            // exception.
            context.getContentResolver().unregisterContentObserver(observer);
            return true;
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "unRegisterObserver IllegalArgumentException");
        } catch (SecurityException e) {
            Log.error(TAG, "unRegisterObserver SecurityException");
        }
        return false;
    }

    /**
     * 是否是emui9.0版本
     *
     *@return boolean
     */
    public static boolean isEmeui9() {
        // API level 28 (P) and below. isEmui10 covers exactly 29 (Q) and isAtLeastVersionS covers
        // 31 and above, so API 30 matches none of the three checks.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
    }

    /**
     * 是否是emui10.0版本
     *
     *@return boolean
     */
    public static boolean isEmui10() {
        return Build.VERSION_CODES.P < Build.VERSION.SDK_INT
            && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q;
    }

    /**
     * 是否是Android S
     *
     * @return boolean
     */
    public static boolean isAtLeastVersionS() {
        return Build.VERSION_CODES.S <= Build.VERSION.SDK_INT;
    }

    /**
     * OOBE scenario
     *
     * @param context context
     * @return OOBE boolean
     */
    public static boolean isOOBEState(Context context) {
        // A null context is treated as the setup state and returns true.
        if (context == null) {
            Log.warning(TAG, "the context is null");
            return true;
        }
        // DEVICE_PROVISIONED is 1 once device setup has finished. A missing setting reads as 0, so
        // any value other than 1, including an absent one, means OOBE.
        int result = Settings.Global.getInt(context.getContentResolver(),
            Settings.Global.DEVICE_PROVISIONED, 0);
        return result != 1;
    }

    /**
     * get system color id
     *
     * @param context activity
     * @param themeId theme attribute
     * @param defaultColor default color
     * @return color id
     */
    public static int getSystemColorId(Context context, int themeId, int defaultColor) {
        int finalColor;
        // A null context, theme or resources gives 0 rather than defaultColor.
        if (context == null || context.getTheme() == null || context.getResources() == null) {
            return 0;
        }
        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true, references are followed to the final resource id. An
        // undefined attribute leaves resourceId at 0, the getColor call below then throws
        // Resources.NotFoundException, and defaultColor is returned.
        context.getTheme().resolveAttribute(themeId, typedValue, true);
        int sysColorId = typedValue.resourceId;
        try {
            finalColor = context.getResources().getColor(sysColorId, context.getTheme());
        } catch (Resources.NotFoundException ex) {
            Log.info(TAG, "If widget can't call color value, use default value");
            finalColor = defaultColor;
        }
        return finalColor;
    }

    /**
     * 统一在此处添加版本判断.
     *
     * @return boolean
     */
    public static boolean isSetSystemXmlDrawable() {
        // Example: vendor SDK 27 with sub-level 6 or more gives true, 27 with sub-level 5 gives
        // false, and any level above 27 gives true whatever the sub-level.
        return ((BuildEx.VERSION.EMUI_SDK_INT == EMUI_SDK_27
            && BuildEx.VERSION.EMUI_SUB_SDK_INT >= EMUI_SUB_SDK_6)
            || BuildEx.VERSION.EMUI_SDK_INT > EMUI_SDK_27);
    }

    /**
     * set a system drawable as background of a child view
     *
     * @param view root view
     * @param viewID viewID
     * @param drawableId drawableID
     */
    public static void setViewBackgroundUseSystemRes(View view, int viewID, int drawableId) {
        if (view == null) {
            return;
        }
        View tempView = view.findViewById(viewID);
        // The drawable is applied only when the child exists and the vendor version passes
        // isSetSystemXmlDrawable; otherwise the child's background is left as it is.
        if (tempView != null && isSetSystemXmlDrawable()) {
            tempView.setBackgroundResource(drawableId);
        }
    }

    /**
     * 是否是曲面屏机型
     *
     * @return boolean
     */
    public static boolean isCurvedSideScreen() {
        // Reads the same property as isCurvedScreenInternalExist, so both return the same answer.
        return !TextUtils.isEmpty(SystemPropertiesEx.get("ro.config.hw_curved_side_disp", ""));
    }

    /**
     * 获取强调色
     *
     * @param context activity
     * @return int
     */
    public static int getColorAccent(Context context) {
        // A null context yields -1. On API 28 and below the platform colorAccent is used directly.
        // On newer builds the theme attribute is tried first, and the platform colorAccent is
        // passed as the fallback color to getSystemColorId.
        if (context == null) {
            Log.info(TAG, "getColorAccent context is null");
            return -1;
        }
        // 33620227 is a system theme attribute id
        return isEmeui9()
            ? Utils.setSystemColor(context, android.R.attr.colorAccent)
            : HwUtils.getSystemColorId(context, 33620227,
            Utils.setSystemColor(context, android.R.attr.colorAccent));
    }

    /**
     * vedri pad
     *
     * @return vedri pad
     */
    public static boolean isVerdiPad() {
        // Substring match on the product name property, so a name containing VRD or BZX anywhere
        // counts; an unset property gives false.
        String productName = SystemPropertiesEx.get(RO_PRODUCT_NAME, "");
        return !TextUtils.isEmpty(productName)
            && (productName.contains(DEVICE_VRD_NAME) || productName.contains(DEVICE_BZX_NAME));
    }
    /**
     * teton foldable
     *
     * @return teton foldable
     */
    public static boolean isTetonFoldScreen() {
        // Same substring rule as isVerdiPad, with TXL or TET.
        String productName = SystemPropertiesEx.get(RO_PRODUCT_NAME, "");
        return !TextUtils.isEmpty(productName)
            && (productName.contains(DEVICE_TXL_NAME) || productName.contains(DEVICE_TET_NAME));
    }

    /**
     * bali foldable
     *
     * @return bali foldable
     */
    public static boolean isBaliFoldScreen() {
        // Same substring rule, with BAL only.
        String productName = SystemPropertiesEx.get(RO_PRODUCT_NAME, "");
        return !TextUtils.isEmpty(productName) && productName.contains(DEVICE_BAL_NAME);
    }

    /**
     * 是否是大圆角款手机
     *
     * @return 是否是大圆角款手机
     */
    public static boolean isLargeFilletPhone() {
        // Same substring rule, with NEY only.
        String productName = SystemPropertiesEx.get(RO_PRODUCT_NAME, "");
        return !TextUtils.isEmpty(productName) && productName.contains(DEVICE_NEY_NAME);
    }

    /**
     * judge current language is Georgian or Sinhala or Malayalam
     *
     * @return true, is Georgian or Sinhala or Malayalam; false, is not Georgian or Sinhala or
     *     Malayalam.
     */
    public static boolean isGeorgianOrSinhalese() {
        // Only the language code of the default locale is compared and the country is ignored, so
        // ka-GE and ka with no country both match.
        return LANGUAGE_KA.equals(Locale.getDefault().getLanguage()) ||
            LANGUAGE_SI.equals(Locale.getDefault().getLanguage()) ||
            LANGUAGE_ML.equals(Locale.getDefault().getLanguage());
    }

    /**
     * 获取两边的距离
     *
     * @return margin
     **/
    public static int getDefaultMargin(Context context, Resources resources) {
        // 33620168 is a system theme attribute id
        return getDefaultMargin(context, 33620168);
    }

    /**
     * 获取两边的距离
     *
     * @return margin
     **/
    public static int getDefaultMargin(Context context, int layoutMarginRes) {
        // A null context or null resources gives 0.
        if (context == null) {
            Log.error(TAG, "getDefaultMargin, context is null.");
            return 0;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            Log.error(TAG, "getDefaultMargin, resources is null.");
            return 0;
        }
        // API 28 and below always use the app's padding_xl dimension; newer builds look up
        // layoutMarginRes in the theme first.
        if (isEmeui9()) {
            return (int) resources.getDimension(R.dimen.padding_xl);
        } else {
            TypedValue marginStart = new TypedValue();
            // getDimension is truncated by the int cast, while getDimensionPixelSize rounds. The
            // two branches can therefore differ by one pixel for the same dimension value.
            context.getTheme().resolveAttribute(layoutMarginRes, marginStart, true);
            // Without the system's margin attribute, the app's own dimension is used.
            return marginStart.resourceId == 0 ? (int) resources.getDimension(R.dimen.padding_xl)
                    : resources.getDimensionPixelSize(marginStart.resourceId);
        }
    }

    /**
     * 判断当前手机语言是否是国内
     *
     * @return boolean
     */
    public static boolean isChineseRegion() {
        // Only the country code of the default locale is passed to Utils; the language plays no
        // part.
        return Utils.isChineseRegion(Locale.getDefault().getCountry());
    }

    /**
     * 判断当前手机语言是否是中国大陆
     *
     * @return boolean
     */
    public static boolean isChineseMainland() {
        // Country code only, checked by Utils.isChineseCN.
        return Utils.isChineseCN(Locale.getDefault().getCountry());
    }

    /**
     * 判断当前手机语言是否是中国大陆香港澳
     *
     * @return boolean
     */
    public static boolean isChineseMainlandOrHkAndMo() {
        // Country code only, checked by Utils.isChineseCNHKMO.
        return Utils.isChineseCNHKMO(Locale.getDefault().getCountry());
    }

    /**
     * support AlertDialog Repaint in Landscape mode
     *
     * @param alertDialog AlertDialog
     */
    public static void repaintDialogInLandScreen(AlertDialog alertDialog) {
        if (alertDialog == null) {
            return;
        }
        // A dialog without a window is only logged. Otherwise FLAG_FULLSCREEN is passed as both
        // flag and mask, so only that bit changes.
        Window window = alertDialog.getWindow();
        if (window == null) {
            Log.error(TAG, "alertDialog window is null");
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 安全地启动activity
     *
     * @param context 上下文
     * @param intent 启动intent
     * @param tag 打印log使用的tag
     */
    public static void safeStartActivity(Context context, Intent intent, String tag) {
        // A null context or intent skips the launch silently. Both caught exceptions are logged
        // under the caller's tag instead of propagating.
        if (context == null || intent == null) {
            return;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.error(tag, "HwUtils safeStartActivity ActivityNotFoundException");
        } catch (IllegalStateException e) {
            Log.error(tag, "fragment not attached to Activity");
        }
    }

    /**
     * 安全地启动activity
     *
     * @param context 上下文
     * @param intent 启动intent
     * @param options 启动activity时带参
     * @param tag 打印log使用的tag
     */
    public static void safeStartActivity(Context context, Intent intent,
        ActivityOptions options, String tag) {
        // A null options object also skips the launch; there is no fallback to a launch without
        // options.
        if (context == null || intent == null || options == null) {
            return;
        }
        try {
            context.startActivity(intent, options.toBundle());
        } catch (ActivityNotFoundException e) {
            Log.error(tag, "HwUtils safeStartActivity ActivityNotFoundException");
        } catch (IllegalStateException e) {
            Log.error(tag, "fragment not attached to Activity");
        }
    }

    /**
     * 安全地启动activity
     *
     * @param context 上下文
     * @param intent 启动intent
     * @param tag 打印log使用的tag
     * @param packageName 被启动应用的包名
     * @param clickButton 点击按钮上报使用的关键字（位置和按钮的名字）
     * @param startType 事件启动类型统计
     */
    public static void safeStartActivity(Context context, Intent intent, String tag,
        String packageName, int clickButton, String startType) {
        if (context == null || intent == null) {
            return;
        }
        // A null or empty packageName is reported as "none".
        final String eventDefault = "none";
        String resultPkgName = eventDefault;
        if (!TextUtils.isEmpty(packageName)) {
            resultPkgName = packageName;
        }

        try {
            context.startActivity(intent);
            // The report follows the launch: result 0 only when startActivity returned, and 1 for
            // either caught exception. A null context or intent returns before any report is sent.
            CalendarReporter.reportHwExtendEventButtonClick(resultPkgName,
                0, clickButton, startType);
        } catch (ActivityNotFoundException e) {
            Log.error(tag, "utils safeStartActivity ActivityNotFoundException");
            CalendarReporter.reportHwExtendEventButtonClick(resultPkgName,
                1, clickButton, startType);
        } catch (IllegalStateException e) {
            Log.error(tag, "fragment not attached to Activity");
            CalendarReporter.reportHwExtendEventButtonClick(resultPkgName,
                1, clickButton, startType);
        }
    }

    /**
     * 安全地启动能力
     *
     * @param context 上下文
     * @param intent 启动intent
     * @return 0 启动成功，1 已知异常，2 其他异常，-1 参数为空
     */
    public static int safeStartAbility(Context context, Intent intent) {
        // Returns -1 for null input without trying, 0 on success, 1 for SecurityException,
        // IllegalStateException or IllegalArgumentException, and 2 for any other Exception.
        // Throwables that are not Exceptions are not caught.
        if (context == null || intent == null) {
            Log.warning(TAG, "safeStartAbility get null param");
            return SAFE_START_ABILITY_ERROR;
        }
        try {
            Log.info(TAG, "safeStartAbility start");
            AbilityUtils.startAbility(context, intent);
            return SAFE_START_ABILITY_SUCCESS;
        } catch (SecurityException | IllegalStateException | IllegalArgumentException e) {
            Log.error(TAG, "safeStartAbility checked Exception");
            return SAFE_START_ABILITY_CHECKED;
        } catch (Exception e) {
            Log.error(TAG, "safeStartAbility unchecked Exception");
            return SAFE_START_ABILITY_NOT_CHECKED;
        }
    }

    /**
     * 安全地启动能力
     *
     *@param context 上下文
     * @param intent 启动intent
     * @param tag 打印log使用的tag
     * @param packageName 被启动应用的包名
     * @param clickButton 点击按钮上报使用的关键字（位置和按钮的名字）
     * @param startType 事件启动类型统计
     */
    public static void safeStartAbility(Context context, Intent intent, String tag,
        String packageName, int clickButton, String startType) {
        // The launch runs before the package-name check, so an empty packageName changes only the
        // report, not the launch.
        int errorCode = safeStartAbility(context, intent);
        if (TextUtils.isEmpty(packageName)) {
            Log.warning(tag, "safeStartAbility empty pkgName");
            packageName = "none";
        }

        // Example: a null intent gives -1, which sends no report and only logs a warning; codes 1
        // and 2 both report as failure 1.
        if (errorCode == SAFE_START_ABILITY_SUCCESS) {
            CalendarReporter.reportHwExtendEventButtonClick(packageName,
                0, clickButton, startType);
        } else if (errorCode == SAFE_START_ABILITY_CHECKED
            || errorCode == SAFE_START_ABILITY_NOT_CHECKED) {
            CalendarReporter.reportHwExtendEventButtonClick(packageName,
                1, clickButton, startType);
        } else {
            Log.warning(tag, "errorCode is not match.");
        }
    }

    /**
     * get WeLink meeting link, or the first link if none matches
     */
    public static Optional<String> getWeLinkUrl(List<String> linkList) {
        // Returns the first link that passes isWeLinkUrl, skipping null entries. When none
        // matches, the first element is returned even though it does not match, and a null first
        // element gives Optional.empty. Example: ["a", "b"] gives Optional.of("a"); [null, "b"]
        // gives empty.
        String meetingLink = "";
        if (linkList == null || linkList.size() <= 0) {
            Log.warning(TAG, "getWeLinkUrl linklist is null");
            return Optional.empty();
        }
        for (String link : linkList) {
            if (link == null) {
                Log.warning(TAG, "getWeLinkUrl link is null");
                continue;
            }
            if (isWeLinkUrl(link)) {
                meetingLink = link;
                return Optional.of(meetingLink);
            }
        }
        return Optional.ofNullable(linkList.get(0));
    }

    /**
     * A WeLink meeting link.
     */
    public static boolean isWeLinkUrl(String link) {
        // A plain substring test, so the pattern may appear anywhere in the string. A null link
        // throws NullPointerException, which getWeLinkUrl avoids by skipping nulls.
        return link.contains("wemeeting.example/te") || link.contains("imeeting.example/meeting");
    }

    /**
     * start welink
     */
    public static void gotoWeLink(Context context, String link, String clickLog) {
        // Does nothing for a null context, an empty link, or when Utils reports that the target
        // app is missing.
        if (context == null || TextUtils.isEmpty(link)) {
            return;
        }
        if (!Utils.isWelinkAppExist(context)) {
            return;
        }
        // clickLog only replaces the log tag; nothing is reported here.
        String useTag = TAG;
        if (!TextUtils.isEmpty(clickLog)) {
            useTag = clickLog;
        }
        Uri meetingLink = Uri.parse(link);
        if (meetingLink == null) {
            return;
        }
        // The intent is pinned to one package, so no chooser appears. If that package cannot
        // handle the link, safeStartActivity logs the ActivityNotFoundException.
        final Intent intent = new Intent(Intent.ACTION_VIEW, meetingLink);
        intent.setPackage("com.huawei.works");
        safeStartActivity(context, intent, useTag);
    }

    /**
     * 在会议时间的判断
     *
     * @param startTime 日程开始时间
     * @param endTime 日程结束时间
     * @param turnOnAlertNotify 日程设置提醒开关
     * @return boolean
     */
    public static boolean isInMeetingTimeNew(long startTime, long endTime,
        boolean turnOnAlertNotify) {
        // With alerts on, the result is true while now lies inside [start, end], or else when now
        // falls on the same local calendar day as the start or the end. With alerts off, it is
        // true from ten minutes before start until end, with no same-day rule.
        boolean inMeetingTime = false;
        long currentTime = System.currentTimeMillis();
        if (turnOnAlertNotify) {
            inMeetingTime = currentTime >= startTime && currentTime <= endTime;
            if (!inMeetingTime) {
                // Year and day-of-year are compared together, so the same date in different years
                // does not match; all three instants use the default time zone. Example: a meeting
                // tomorrow 09:00-10:00 at now = today 20:00 gives false, and a meeting today
                // 09:00-10:00 at 20:00 gives true.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(currentTime);
                int currentYear = calendar.get(Calendar.YEAR);
                int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                calendar.setTimeInMillis(startTime);
                boolean startDayIsSame = currentYear == calendar.get(Calendar.YEAR)
                    && currentDayOfYear == calendar.get(Calendar.DAY_OF_YEAR);
                calendar.setTimeInMillis(endTime);
                boolean endDayIsSame = currentYear == calendar.get(Calendar.YEAR)
                    && currentDayOfYear == calendar.get(Calendar.DAY_OF_YEAR);
                inMeetingTime = startDayIsSame || endDayIsSame;
            }
        } else {
            // Example: start 10:00, end 11:00. At 09:52 the window opens at 09:50, so true; at
            // 09:45 false; at 11:01 false.
            inMeetingTime = currentTime >= (startTime - ALARM_WAITING_TIME)
                && currentTime <= endTime;
        }
        return inMeetingTime;
    }

    /**
     * 在会议时间的判断
     *
     * @param startTime 日程开始时间
     * @param endTime 日程结束时间
     * @return boolean
     */
    public static boolean isInMeetingTime(long startTime, long endTime) {
        // Dates are compared as yyyy-MM-dd strings in the default time zone. The result is true
        // when today matches the start or end date, or when now lies strictly between them, which
        // covers the middle days of multi-day events. Example: Mon 22:00 to Wed 02:00, now Tuesday
        // noon: no date matches, but inTime is true.
        String dataPattern = "yyyy-MM-dd";
        SimpleDateFormat dataFormat = new SimpleDateFormat(dataPattern);
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        boolean inTime = false;
        String currentDate = dataFormat.format(date);
        date.setTime(startTime);
        String startDate = dataFormat.format(date);
        date.setTime(endTime);
        String endDate = dataFormat.format(date);
        // The comparisons are strict, so at exactly startTime or endTime inTime is false, though
        // the date match still returns true there.
        inTime = currentTime > startTime && currentTime < endTime;
        return currentDate.equals(startDate) || currentDate.equals(endDate) || inTime;
    }

    /**
     * get app icon
     */
    public static Drawable getAppIcon(Context context) {
        // Loads the icon of this app's own package. The result is null for a null context, an
        // empty package name or a null ApplicationInfo, and the drawable stays null when either
        // caught lookup exception occurs.
        if (context == null || TextUtils.isEmpty(context.getPackageName())) {
            return null;
        }
        Drawable drawable = null;
        try {
            ApplicationInfo applicationInfo;
            applicationInfo = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), 0);
            if (applicationInfo == null) {
                return null;
            }
            drawable = applicationInfo.loadIcon(context.getPackageManager());
        } catch (PackageManager.NameNotFoundException e) {
            Log.error(TAG, "NameNotFoundException happen");
        } catch (Resources.NotFoundException e) {
            Log.error(TAG, "NotFoundException happen");
        }
        return drawable;
    }

    /**
     * 是否是中文繁体地区：港澳台
     *
     * @return boolean
     */
    public static boolean isTraditionalChineseRegion() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Requires the Chinese language plus a TW, HK or MO country code; for example en-HK gives
        // false and zh-HK gives true.
        boolean isHongKongOrTaiWan = "TW".equals(country)
            || "HK".equals(country)
            || ZONE_CODE_MO.equals(country);
        return LANGUAGE_CHINESE.equals(language) && isHongKongOrTaiWan;
    }

    /**
     * 是否是中文繁体地区：台湾
     *
     * @return boolean
     */
    public static boolean isTaiWan() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        return LANGUAGE_CHINESE.equals(language) && "TW".equals(country);
    }

    /**
     * 获取台湾清明节日对应字符串
     *
     * @param context activity
     * @param isLunar 是否显示农历
     * @return festivalString
     */
    private static String getTwQingMingString(Context context, boolean isLunar) {
        // Returns an empty string, not null, when lunar display is off, so the festival text
        // disappears instead of keeping the default name.
        if (isLunar) {
            return context.getString(R.string.qingming_lunar);
        }
        return "";
    }

    /**
     * 获取清明节日对应字符串
     *
     * @param context activity
     * @param festivalString 当前已经存在的节日字符串数据
     * @return festivalString
     */
    public static String getQingMingString(Context context, String festivalString) {
        // The alternate-calendar display id that, on the TW-customized build, selects the lunar
        // wording.
        final String calendarDisplayOfHuawei = "0001";

        // 参数保护
        if (context == null || TextUtils.isEmpty(festivalString)) {
            // A null context or empty text returns the input unchanged, including null.
            return festivalString;
        }
        // 匹配清明节日
        String qingMingString = context.getString(R.string.qingming);
        // Only text equal to the default Qingming string is rewritten; any other festival passes
        // through untouched.
        if (!qingMingString.equals(festivalString)) {
            return festivalString;
        }

        // 特殊处理， 显示节日字符串为农历或空
        if (isCustTW()) {
            boolean isLunar = calendarDisplayOfHuawei.equals(getChangedCalendarDisplayId(context));
            return getTwQingMingString(context, isLunar);
        }
        // 常规国家的处理
        // 关闭节假日开关，显示农历
        if (!SubscriptionUtils.showHolidaysBySwitch(context)) {
            return context.getString(R.string.qingming_lunar);
        }
        // 开启节假日开关
        // 繁体地区使用繁体显示
        if (isTraditionalChineseRegion()) {
            return context.getString(R.string.qingming_fan);
        }
        return festivalString;
    }

    /**
     * 获取widget清明节日对应字符串
     *
     * @param context activity
     * @param holidayName 当前已经存在的节日字符串数据
     * @param showHoliday 是否显示节假日
     * @param isLunar 是否显示农历
     * @return holidayName
     */
    public static String getWidgetQingMingString(Context context, String holidayName,
        boolean showHoliday, boolean isLunar) {
        // 参数保护
        if (context == null || TextUtils.isEmpty(holidayName)) {
            // Follows the same decision order as getQingMingString, but the holiday and lunar
            // flags come from the caller instead of the switch and the stored display id.
            return holidayName;
        }

        // 匹配清明节日
        String qingMingString = context.getString(R.string.qingming);
        if (!qingMingString.equals(holidayName)) {
            return holidayName;
        }

        // 特殊处理， 显示节日字符串为农历或空
        if (isCustTW()) {
            return getTwQingMingString(context, isLunar);
        }
        // 常规国家的处理
        // 关闭节假日开关，显示农历
        if (!showHoliday) {
            return context.getString(R.string.qingming_lunar);
        }
        // 开启节假日开关
        // 繁体地区使用繁体显示
        if (isTraditionalChineseRegion()) {
            return context.getString(R.string.qingming_fan);
        }
        return holidayName;
    }

    /**
     * 是否需要显示本地节日
     *
     * @return boolean
     */
    public static boolean isNeedShowLocalFestival() {
        // True for mainland China or for the zh TW/HK/MO regions of the default locale.
        return isChineseMainland() || isTraditionalChineseRegion();
    }

    /**
     * 日程事件在月视图中的截断处理
     *
     * @param dayNumberFestivalString 日程名字符串
     * @param dayNumberFestivalWidth 截断字符串的最大宽度
     * @return getDayNumberFestivalString
     */
    public static String getDayNumberFestivalString(String dayNumberFestivalString,
        float dayNumberFestivalWidth) {
        // 参数保护
        if (TextUtils.isEmpty(dayNumberFestivalString) || dayNumberFestivalWidth <= 0) {
            // Null or empty text, or a width of 0 or less, gives an empty string.
            return "";
        }

        // 日程名字最多显示3个字符，超过3个时缩略
        String resultString = dayNumberFestivalString;
        // Text of three characters or fewer is returned unchanged.
        if (dayNumberFestivalString.length() > DAY_NUMBER_FESTIVAL_MAX_SIZE) {
            TextPaint textPaint = new TextPaint();

            // 获取前3个字符的宽度，并按照该宽度截断日程字符串
            String prefixFestivalString = resultString;
            Rect rect = new Rect();
            // The bounds of the first three characters, measured with a default TextPaint, set the
            // ellipsize width, and the whole string is then ellipsized to fit it. The ellipsis
            // uses part of that width, so fewer than three characters may remain. Example: a
            // five-character name becomes its leading characters plus an ellipsis.
            textPaint.getTextBounds(prefixFestivalString, 0, DAY_NUMBER_FESTIVAL_MAX_SIZE, rect);
            int festivalWidth = rect.width();

            prefixFestivalString = TextUtils.ellipsize(prefixFestivalString, textPaint,
                festivalWidth, TextUtils.TruncateAt.END).toString();
            resultString = prefixFestivalString;
        }
        return resultString;
    }

    /**
     * 封装Uri.getQueryParameter(String str)
     *
     * @param uri 地址
     * @param str 关键字
     * @return String
     */
    public static String getQueryParameter(Uri uri, String str) {
        // A null uri or empty key gives "". Uri.getQueryParameter itself returns null when the key
        // is absent, so the result can still be null.
        if (uri == null || TextUtils.isEmpty(str)) {
            Log.error(TAG, "getQueryParameter: param is null");
            return "";
        }

        String string = "";
        try {
            // Getting a query parameter from a non-hierarchical URI, such as a mailto: one, throws
            // UnsupportedOperationException. That case is logged and the initial "" is returned.
            string = uri.getQueryParameter(str);
        } catch (UnsupportedOperationException e) {
            Log.error(TAG, "getQueryParameter: UnsupportedOperationException");
        } catch (Exception e) {
            Log.error(TAG, "getQueryParameter: other Exception");
        }
        return string;
    }

    /**
     * make toast text display on more lines
     *
     * @param text toast text
     * @return toastFormatToMoreLines
     */
    public static Toast toastFormatToMoreLines(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        // The message TextView id is looked up in the platform's own resources. When the toast has
        // no view or no view with that id, the toast is returned as made.
        int messageID = Resources.getSystem().getIdentifier("message", "id", "android");

        TextView textView = null;
        if (toast != null && toast.getView() != null) {
            textView = toast.getView().findViewById(messageID);
        }
        if (textView != null) {
            // 文本居中显示
            textView.setGravity(Gravity.CENTER);
        }
        return toast;
    }

    /**
     * 是否是备忘录应用的包名
     *
     * @return boolean
     */
    public static boolean isNotepadPackage(String packageName) {
        if (packageName == null) {
            return false;
        }
        // Substring checks, so any package name that merely contains either notepad package name
        // also matches.
        boolean huaweiNotepadExisted = packageName.contains(NOTEPAD_PACKAGENAME_HUAWEI);
        boolean androidNotepadExisted = packageName.contains(NOTEPAD_PACKAGENAME_ANDROID);
        return huaweiNotepadExisted || androidNotepadExisted;
    }

    /**
     * 设置新的点击的显示备用日历类型
     *
     * @param context activity
     * @param changedCalendarDisplayId 显示备用日历类型
     */
    public static void setClickedCalendarDisplayId(Context context,
        String changedCalendarDisplayId) {
        if (context == null) {
            return;
        }

        // The display id is stored only after setSharePrefUserModifiedCalendar has set the flag;
        // before that, calls have no effect.
        boolean userModifiedCalendar
            = SubscriptionUtils.getBoolean(context, USER_MODIFIED_ALTERNATE_CALENDAR, false);
        if (userModifiedCalendar) {
            setSharePrefCalendarDisplayId(context, changedCalendarDisplayId);
        }
    }

    /**
     * 将展示的备用日历类型保存到sp中
     *
     * @param context activity
     * @param displayId 显示备用日历类型
     */
    public static void setSharePrefCalendarDisplayId(Context context, String displayId) {
        if (context != null) {
            SubscriptionUtils.setString(context, "subscription_calendar_display_id", displayId);
        }
    }

    /**
     * 将用户是否修改过备用日历写入SharePreference
     *
     * @param context activity
     */
    public static void setSharePrefUserModifiedCalendar(Context context) {
        if (context != null) {
            SubscriptionUtils.setBoolean(context, USER_MODIFIED_ALTERNATE_CALENDAR, true);
        }
    }

    /**
     * 获取当前备用日历类型
     *
     * @param context activity
     * @return getChangedCalendarDisplayId
     */
    public static String getChangedCalendarDisplayId(Context context) {
        String changedCalendarDisplayId = getSharePrefCalendarDisplayId(context);
        // "-0001" is the sentinel for a missing preference or a null context, and it is replaced
        // here so callers never see it. Example: with nothing stored, the result is "0001" when
        // isChineseRegion is true and "0000" otherwise.
        if ("-0001".equals(changedCalendarDisplayId)) {
            changedCalendarDisplayId = getDefaultChangedDisplayId();
        }
        return changedCalendarDisplayId;
    }

    /**
     * 获取默认的备用日历类型
     *
     * @return 默认的备用日历类型
     */
    public static String getDefaultChangedDisplayId() {
        String changedCalendarDisplayId = "0000";
        if (HwUtils.isChineseRegion()) {
            changedCalendarDisplayId = "0001";
        }
        return changedCalendarDisplayId;
    }

    /**
     * 从SharePreference中读取设置的备用日历类型
     *
     * @param context activity
     * @return 当前的备用日历类型
     */
    public static String getSharePrefCalendarDisplayId(Context context) {
        if (context == null) {
            Log.warning(TAG, "context is null, can not get original display id, return default.");
            // The sentinel is also returned for a null context, so getChangedCalendarDisplayId
            // maps both cases to the default.
            return "-0001";
        }
        return SubscriptionUtils.getString(context,
            "subscription_calendar_display_id", "-0001");
    }

    /**
     * 设置拖拽事件响应接口
     *
     * @param viewId viewId
     * @param context context
     * @param eventDragForRouter eventDragForRouter
     */
    public static void setOnDragListenerToView(View viewId, final Activity context,
        final CalendarController.EventDragHandler eventDragForRouter) {
        if (viewId == null || context == null || eventDragForRouter == null) {
            return;
        }
        // The listener returns true for every non-null event, which keeps the view receiving the
        // drag through the drop. Only a drop with missing clip data, item or text returns false.
        viewId.setOnDragListener((view, dragEvent) -> {
            if (dragEvent == null) {
                return false;
            }
            // 当文件拖拽放下时，获取到ClipData数据进行解析
            if (dragEvent.getAction() == DragEvent.ACTION_DROP) {
                ClipData clipData = dragEvent.getClipData();
                if (clipData == null) {
                    return false;
                }
                // Only the first clip item is read, and its text becomes the new event's title
                // under the subject key.
                ClipData.Item item = clipData.getItemAt(0);
                if (item == null) {
                    return false;
                }
                Intent retrieveIntent = new Intent(INSERT_ACTION_TO_EVENT);
                CharSequence text = item.getText();
                if (text == null) {
                    return false;
                }
                retrieveIntent.putExtra(EVENT_TITLE_KEY, text.toString());
                // A value of -1 from the handler means no selected time, so beginTime is left out
                // of the intent.
                if (eventDragForRouter.getSelectTime() != -1) {
                    retrieveIntent.putExtra("beginTime", eventDragForRouter.getSelectTime());
                }
                // The explicit class makes the insert intent open this app's editor instead of
                // resolving the generic action.
                retrieveIntent.setClass(context, EditEventActivity.class);
                safeStartActivity(context, retrieveIntent, TAG);
            }
            return true;
        });
    }

    /**
     * queryIntentActivitiesSize
     *
     * @param context context
     * @param intent intent
     * @return size
     */
    public static int queryIntentActivitiesSize(Context context, Intent intent) {
        // A null context gives 0.
        if (context == null) {
            Log.error(TAG, " context is null in queryIntentActivitiesSize");
            return 0;
        }
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
        return infos.size();
    }

    /**
     * show fab in week view
     *
     * @param context context
     * @param originValue originValue
     * @return boolean
     */
    public static boolean isShowWeekFab(Context context, boolean originValue) {
        if (context == null) {
            return originValue;
        }
        // The flag is read from a dedicated preferences file named by WEEK_VIEW_FAB_KEY.
        // originValue is returned when the key is absent or when the context or preferences are
        // null.
        SharedPreferences sharedPreferences = context.getSharedPreferences(WEEK_VIEW_FAB_KEY, 0);
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(WEEK_VIEW_FAB_NEED_SHOW, originValue);
        }
        return originValue;
    }

    /**
     * load Interpolator
     *
     * @param context context
     * @param customInterpolatorId Interpolator id
     * @param internalInterpolatorId interpolator id
     * @return Interpolator
     */
    public static Interpolator loadInterpolator(Context context, int customInterpolatorId,
        int internalInterpolatorId) {
        Interpolator interpolator;
        try {
            // If the custom interpolator resource is missing, the internal id is tried instead; a
            // failure on that second load is not caught.
            interpolator = AnimationUtils.loadInterpolator(context, customInterpolatorId);
        } catch (Resources.NotFoundException e) {
            Log.error(TAG, "the resId is not found");
            interpolator = AnimationUtils.loadInterpolator(
                context, internalInterpolatorId);
        }
        return interpolator;
    }

    /**
     * 是否是台湾的机器
     *
     * @return boolean
     */
    public static boolean isCustTW() {
        String custHbc = "hbc.country";
        String original = SystemPropertiesEx.get(custHbc, "");
        String regex = "tw";
        // The comparison ignores case, so "TW" and "tw" both match; an unset property reads as ""
        // and gives false.
        boolean isTW = regex.equalsIgnoreCase(original);
        if (isTW) {
            return true;
        }
        return false;
    }

    /**
     * calendarPerformHwHapticFeedback
     *
     * @param view view
     * @param constant constant
     * @param flag flag
     */
    public static void calendarPerformHwHapticFeedback(View view, int constant, int flag) {
        if (view == null) {
            return;
        }
        // From vendor SDK level 25, the vendor call is used with both constant and flag. If that
        // method is absent at run time, the platform performHapticFeedback is called with flag.
        // Below that level, only the platform call runs.
        if (BuildEx.VERSION.EMUI_SDK_INT >= EMUI_11_0_0) {
            try {
                ViewEx.performHwHapticFeedback(view, constant, flag);
            } catch (NoSuchMethodError e) {
                view.performHapticFeedback(flag);
                Log.error(TAG, "performHwHapticFeedback reflect error: NoClassDefFoundError");
            }
        } else {
            view.performHapticFeedback(flag);
        }
    }

    /**
     * get version code
     *
     * @param context context
     * @param removePackageName removePackageName
     * @return version code
     */
    public static long getVersionCode(Context context, String removePackageName) {
        // Returns 0 for null input or for a package that is not installed.
        if (context == null || removePackageName == null) {
            return 0;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(removePackageName,
                PackageManager.GET_INSTRUMENTATION);
            return info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            Log.info(TAG, "name not found");
        }
        return 0;
    }

    /**
     * getVersionName
     *
     * @param context context
     * @param removePackageName removePackageName
     * @return String
     */
    public static String getVersionName(Context context, String removePackageName) {
        // Returns an empty string for a null context, an empty name or a package that is not
        // found.
        String versionName = "";
        if (context == null || TextUtils.isEmpty(removePackageName)) {
            return versionName;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(removePackageName,
                PackageManager.GET_INSTRUMENTATION);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.info(TAG, "name not found");
        }
        return "";
    }

    /**
     * getPhoneType
     *
     * @return String
     */
    public static String getPhoneType() {
        // Raw product name property; "" when unset.
        return SystemPropertiesEx.get(RO_PRODUCT_NAME, "");
    }

    /**
     * getSystemVersion
     *
     * @return String
     */
    public static String getSystemVersion() {
        // The checks run in order: OS brand, then manufacturer, then the vendor version string. A
        // device matching both of the first two therefore reports the brand form.
        if (isHarmonyOs()) {
            String harmonyOsVersionProp = "hw_sc.build.platform.version";
            // The platform version property follows the prefix; an unset property leaves only the
            // prefix.
            return "HarmonyOS_" + SystemPropertiesEx.get(harmonyOsVersionProp, "");
        }
        if (isHonorProduct()) {
            return "EmotionUI_11.0.1";
        }
        return  BuildEx.EMUI_VERSION;
    }

    private static boolean isHarmonyOs() {
        // Below level 25 the brand lookup is skipped. A method missing at run time is caught and
        // treated as false.
        if (EMUI_11_0_0 > BuildEx.VERSION.EMUI_SDK_INT) {
            return false;
        }
        try {
            return TextUtils.equals("harmony", com.huawei.system.BuildEx.getOsBrand());
        } catch (NoSuchMethodError e) {
            Log.error(TAG, "isHarmonyOs get exception");
        }
        return false;
    }

    private static boolean isHonorProduct() {
        // Manufacturer comparison that ignores case.
        return "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * getLanguage
     *
     * @return String
     */
    public static String getLanguage() {
        // Example: a zh_CN locale gives "zh-CN", and a locale without a country gives "zh-".
        return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }

    /**
     * safeSubString
     *
     * @param source source
     * @param beginIndex beginIndex
     * @param endIndex endIndex
     * @return String
     */
    public static String safeSubString(String source, int beginIndex, int endIndex) {
        if (source == null) {
            return "";
        }
        // Out-of-range indexes give "" instead of the StringIndexOutOfBoundsException that
        // substring would throw. Example: ("abcd", 1, 3) gives "bc", while ("abcd", 2, 5) and
        // ("abcd", 3, 1) give "".
        if (beginIndex < 0 || endIndex > source.length() || beginIndex > endIndex) {
            return "";
        }
        return source.substring(beginIndex, endIndex);
    }

    /**
     * 是否支持键盘操作
     *
     * @param context context
     * @return boolean
     */
    public static boolean isSupportKeyBoard(Context context) {
        // True on a PC screen or on a pad device.
        return CalendarApplication.isInPCScreen(context) || CalendarApplication.isPadDevice();
    }

    /**
     * carry-all时返回自定义的日期字符串
     *
     * @param times 日程开始及结束时间
     * @param tz 时区
     * @param allDay 是否是全天日程
     * @param context activity
     * @param flags 生成字符串的方式，主要是年月日的显示
     * @return string[2]
     */
    public static String[] getDisplayedDatetime(long[] times, String tz, boolean allDay,
        Context context, int flags) {
        // 参数保护
        if (context == null || tz == null || times == null || times.length < 2) {
            // Bad input yields a two-element array of nulls, not null.
            return new String[2];
        }

        String[] resultDisplayTime = new String[2];
        long startMillis = times[0];
        long endMillis = times[1];
        // The current time is set in the event's time zone, whose GMT offset drives the
        // today/tomorrow and single-day tests.
        long mNow = HwCustTime.getCurrentMillis();
        int timeFlags = Utils.getFlagsTime(context);
        CustTime mTimeZone = new CustTime(tz);
        mTimeZone.set(mNow);
        Resources resources = context.getResources();
        if (allDay) {
            // 全天日程时间从UTC转换到本地时间
            long displayedStartMillis = Utils.convertAlldayUtcToLocal(null, startMillis, tz);
            // One second is taken off the end so that an event ending at midnight of the next day
            // counts as a single day. Example: start 00:00 on the 5th and end 00:00 on the 6th
            // become 00:00 to 23:59:59 on the 5th, a single day.
            long displayedEndMillis = Utils.convertAlldayUtcToLocal(null,
                (endMillis - DateUtils.SECOND_IN_MILLIS), tz);
            // Index 0 holds the time line and index 1 the date line.
            resultDisplayTime[0] = resources.getString(R.string.all_day);
            // 判断开始时间是否是当天或者是明天
            if (Utils.singleDayEvent(displayedStartMillis, displayedEndMillis,
                new CustTime("GMT").getGmtoff())) {
                // Only single-day all-day events are checked against today and tomorrow. The
                // single-day test uses the GMT zone's offset on the converted instants.
                int dateState = Utils.isTodayOrTomorrow(context.getResources(),
                    displayedStartMillis, mNow, mTimeZone.getGmtoff());
                resultDisplayTime[1] = transpositionDisplayedDatetime(dateState, resources);
            }
            // If it is not today or tomorrow, format it.
            if (resultDisplayTime[1] == null) {
                // Multi-day all-day events, and single-day ones that are neither today nor
                // tomorrow, get a date range formatted in GMT.
                resultDisplayTime[1] = Utils.formatDateRange(context, displayedStartMillis,
                    displayedEndMillis, flags, "GMT");
            }
        } else if (Utils.singleDayEvent(startMillis, endMillis, mTimeZone.getGmtoff())) {
            // A timed event within one day gets its time range, formatted with the user's time
            // flags, at index 0. Index 1 gets today, tomorrow or a formatted date. Timed events
            // spanning several days match neither branch, and both entries stay null.
            resultDisplayTime[0] = Utils.formatDateRange(context, startMillis, endMillis,
                    timeFlags);

            int firstDate = Utils.isTodayOrTomorrow(context.getResources(),
                startMillis, mNow, mTimeZone.getGmtoff());
            resultDisplayTime[1] = transpositionDisplayedDatetime(firstDate, resources);

            // If it is not today or tomorrow, format it.
            if (resultDisplayTime[1] == null) {
                resultDisplayTime[1] = Utils.formatDateRange(context, startMillis,
                        endMillis, flags);
            }
        }
        return resultDisplayTime;
    }

    /**
     * Maps TODAY and TOMORROW to their strings and any other value to null, which callers use as
     * the cue to format a date. A null Resources gives "", which callers do not replace.
     */
    private static String transpositionDisplayedDatetime(int flags, Resources resources) {
        if (resources == null) {
            return "";
        }
        String result = null;
        if (flags == TODAY) {
            result = resources.getString(R.string.today);
        } else if (flags == TOMORROW) {
            result = resources.getString(R.string.tomorrow);
        }
        return result;
    }

    /**
     * getDisplayTimeContainsBeginAndEnd
     *
     * return Displayed String Contains Begin And End
     *
     * @param context context
     * @param millis millis
     * @param formatter formatter
     * @param title title
     * @param flags flags
     * @return String
     */
    public static String getDisplayTimeContainsBeginAndEnd(Context context, long millis,
        Formatter formatter, String title, int flags) {
        // A null context, formatter or title gives "".
        if (context == null || formatter == null || title == null) {
            return "";
        }
        // 全天日程
        String fieldZone = ((flags & DateUtils.FORMAT_UTC) != 0)
            ? CustTime.TIMEZONE_UTC : Utils.getTimeZone(context, null);
        // The zone is UTC when FORMAT_UTC is set in flags, otherwise the app's time zone from
        // Utils.
        StringBuffer preBuilder = new StringBuffer();
        // Start and end are both millis, so the text covers one instant, and the output reads
        // "title: date".
        String duration = HwDateUtilsEx.formatChinaDateRange(
            context, formatter, millis, millis, flags, fieldZone);
        preBuilder.append(title).append(": ").append(duration);
        return preBuilder.toString();
    }

    /**
     * safeFinishPendingResult
     *
     * @param result result
     * @param tag tag
     */
    public static void safeFinishPendingResult(BroadcastReceiver.PendingResult result, String tag) {
        if (result != null) {
            try {
                // A BadParcelableException thrown by finish is logged under the caller's tag
                // instead of propagating.
                result.finish();
            } catch (BadParcelableException e) {
                Log.error(tag, "PendingResult finish fail, BadParcelableException.");
            }
        }
    }

    /**
     * safeFinishActivity
     *
     * @param activity activity
     * @param tag tag
     */
    public static void safeFinishActivity(Activity activity, String tag) {
        if (activity != null) {
            try {
                // A BadParcelableException thrown by finish is logged under the caller's tag
                // instead of propagating.
                activity.finish();
            } catch (BadParcelableException e) {
                Log.error(tag, "PendingResult finish fail, BadParcelableException.");
            }
        }
    }

    /**
     * getDisplayColorFromCursor
     *
     * @param cursor cursor
     * @param index index
     * @param defaultColor defaultColor
     * @return int
     */
    public static int getDisplayColorFromCursor(Cursor cursor, int index, int defaultColor) {
        if (null == cursor) {
            return defaultColor;
        }
        // A closed cursor, or one positioned before the first or past the last row, returns
        // defaultColor without being read.
        if (!isGetValueFromCursorIsNormal(cursor)) {
            Log.warning(TAG, "get display color from cursor error, cursor is null.");
            return defaultColor;
        }
        try {
            // Only NumberFormatException is caught here; any other error from getInt propagates.
            return cursor.getInt(index);
        } catch (NumberFormatException e) {
            Log.warning(TAG, "get display color from cursor error, NumberFormatException.");
        }
        return defaultColor;
    }

    /**
     * isGetValueFromCursorIsNormal
     *
     * @param cursor cursor
     * @return boolean
     */
    public static boolean isGetValueFromCursorIsNormal(Cursor cursor) {
        // Valid positions run from 0 to getCount()-1, so an empty cursor with count 0 always
        // fails.
        if (null == cursor || cursor.isClosed() || cursor.getPosition() >= cursor.getCount()
            || cursor.getPosition() < 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断是否频繁操作
     *
     * @return true  频繁操作
     * @return false  非频繁操作
     */
    public static boolean isFastExecute() {
        long currentTime = System.currentTimeMillis();
        boolean isFast = false;
        // The timestamp is updated on every call, fast or not, so calls arriving every 50 ms keep
        // returning true. Example: calls at t, t+60 and t+200 ms return false, true and false.
        if ((currentTime - sLastExecuteTime) < MIN_EXECUTE_DELAY_TIME) {
            isFast = true;
        }
        sLastExecuteTime = currentTime;
        return isFast;
    }

    /**
     * 判断是否通知频繁操作
     *
     * @return true  频繁操作
     * @return false  非频繁操作
     */
    public static boolean isFastAlertForNotificationAlert() {
        long currentTime = System.currentTimeMillis();
        boolean isFast = false;
        // 间隔时间少于2s,则认为属于连续触发
        if ((currentTime - sLastPostNotificationTime) < MIN_ALERT_DELAY_TIME) {
            isFast = true;
        }
        sLastPostNotificationTime = currentTime;
        return isFast;
    }

    /**
     * 设置上一次弹出通知的时间
     *
     * @param lastPostNotificationTime  通知时间
     */
    public static void setLastPostNotificationTime(long lastPostNotificationTime) {
        // Moves the reference time used by isFastAlertForNotificationAlert. Setting it to the
        // current time makes any call in the next 2 s report fast; setting it to 0 makes the next
        // call report not fast.
        HwUtils.sLastPostNotificationTime = lastPostNotificationTime;
    }

    /**
     * Null until setSelectedTime is called. The stored reference is returned, so every caller sees
     * the same object.
     */
    public static CustTime getSelectedTime() {
        return sSelectedTime;
    }

    public static void setSelectedTime(CustTime selectedTime) {
        HwUtils.sSelectedTime = selectedTime;
    }

    public static int getCurrentFragmentType() {
        return sCurrentFragmentType;
    }

    /**
     * The stored value is -1 until this is first called.
     */
    public static void setCurrentFragmentType(int currentFragmentType) {
        HwUtils.sCurrentFragmentType = currentFragmentType;
    }

    /**
     * 根据key播报值
     *
     * @param context 上下文
     * @param keyOEM Oem Res
     * @param keyELabServices eLabs Res
     * @return String
     */
    public static String getGeneralBrandString(Context context, int keyOEM, int keyELabServices) {
        // Negative resource ids give "" before any lookup.
        if (context == null || keyOEM < 0 || keyELabServices < 0) {
            return "";
        }
        int keyRes;
        if (IS_BRAND_GENERAL_ENABLED) {
            // Example: with the property true, keyOEM is loaded and reformatted; otherwise
            // keyELabServices is returned exactly as stored.
            keyRes = keyOEM;
        } else {
            keyRes = keyELabServices;
        }

        String result;
        try {
            result = context.getResources().getString(keyRes);
        } catch (Resources.NotFoundException exception) {
            return "";
        }
        // When enabled, the format placeholder is filled with "", then the text is trimmed and
        // double spaces are collapsed. Example: "%s Calendar" becomes " Calendar" and then
        // "Calendar".
        return IS_BRAND_GENERAL_ENABLED
            ? String.format(Locale.ROOT, result, "").trim().replace("  ", " ") : result;
    }

    public static boolean isBrandGeneralEnabled() {
        return IS_BRAND_GENERAL_ENABLED;
    }

    /**
     * 根据所有宽度动态获取网格数（默认为4）
     *
     * @param context 应用上下文
     * @return 返回网格数， 默认以4网格大小显示
     */
    public static int getGridNum(Context context) {
        if (context == null) {
            Log.error(TAG, "getGridNum -> get null context");
            return PHONE_GRID_NUM;
        }
        // A null context gives PHONE_GRID_NUM (4). Otherwise the column system works from the
        // context, and the total column count for column type 11 is returned.
        HwColumnSystem hwColumnSystem = new HwColumnSystem(context);
        hwColumnSystem.setColumnType(11);
        return hwColumnSystem.getTotalColumnCount();
    }

    /**
     * 设置view的圆角
     * @param clipView 要设置圆角的View
     * @param radius   圆角半径
     * @param margin   左右的跟屏幕的边距，单位为px
     * @param topoff   顶部距离，单位为px
     */
    public static void setClipViewCornerRadius(View clipView, int radius, int margin, int topoff) {
        // A null view, a non-positive radius or a negative margin skips the setup and leaves
        // clipping as it was.
        if (clipView == null || radius <= 0 || margin < 0) {
            Log.error(TAG, "setClipViewCornerRadius -> input errors");
            return;
        }

        clipView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is skipped when the view is no wider than both margins together; for
                // example, margin 40 needs a width above 80 px.
                if (view == null || outline == null || view.getWidth() <= margin * 2) {
                    Log.error(TAG, "getOutline -> input errors");
                    return;
                }
                // The edges come from clipView's position in its parent, inset by margin on the
                // left and right and raised by topoff at the top. The bottom edge is not inset.
                int left = clipView.getLeft() + margin;
                int top = clipView.getTop() - topoff;
                int right = clipView.getRight() - margin;
                int bottom = clipView.getBottom();
                outline.setRoundRect(left, top, right, bottom, radius);
            }
        });
        // Clipping to the outline makes the rounded rect cut the view's content, not only its
        // shadow.
        clipView.setClipToOutline(true);
    }

    /**
     * 移除无障碍
     *
     * @param viewId 根布局的id
     */
    public static void removeContentDescription(View viewId) {
        if (viewId == null) {
            return;
        }
        // The right action container is hidden and the action button's content description is
        // cleared; views not found are skipped.
        LinearLayout layout = viewId.findViewById(R.id.hwsubheader_action_right_container);
        HwButton button = viewId.findViewById(R.id.hwsubheader_action_right);
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
        if (button != null) {
            button.setContentDescription(null);
        }
    }

    /**
     * 获取UDID，如果从getUDID中没获取到，尝试从getHarmonyUDID中获取
     *
     * @return String UDID 设备唯一ID
     */
    public static String getUdid() {
        String udid = null;
        try {
            // The second UDID source is used only when the first returns null or empty. A
            // SecurityException leaves whatever was read so far, so the result can be null or
            // empty.
            udid = BuildEx.getUDID();
            if (TextUtils.isEmpty(udid)) {
                Log.info(TAG, "getUdid get null from getUDID");
                udid = BuildEx.getHarmonyUDID();
            }
        } catch (SecurityException e) {
            Log.e(TAG, "getUdid get exception");
        }
        return udid;
    }

    /**
     * 设置webview相关属性。
     *
     * @param context 上下文
     */
    public static void setWebviewDataDirectory(Context context) {
        Log.info(TAG, "Start in HwUtils setWebviewDataDirectory");
        // Since API 28, processes of one app cannot share a WebView data directory, so each
        // process needs a distinct suffix set before WebView is first used in it.
        if (context != null && Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {
            String packageName = context.getPackageName();
            String processName = getProcessName(context, packageName);
            // A secondary process, whose name differs from the package, uses its process name as
            // the suffix. The main process keeps the default directory unless the previous pid
            // stored in preferences is still running. Example: stored 1200, current 1350, with
            // 1200 alive: 1350 is stored and used. If 1200 is gone, only the stored pid is
            // updated.
            if (!TextUtils.isEmpty(packageName) && !packageName.equals(processName)) {
                setDataDirectorySuffix(processName);
            } else {
                int oldPid = getCalendarPid(context, processName);
                int newPid = android.os.Process.myPid();
                if (oldPid != newPid) {
                    Log.info(TAG, "setDataDirectorySuffix processName: "
                        + processName + " oldPid: " + oldPid + " newPid: " + newPid);
                    // The new pid is stored before the running check, so the next start compares
                    // against this process.
                    setCalendarPid(context, processName, newPid);
                    if (isProcessIdRunning(context, oldPid)) {
                        setDataDirectorySuffix(String.valueOf(newPid));
                    }
                }
            }
        }
        Log.info(TAG, "end in HwUtils setWebviewDataDirectory");
    }

    /**
     * setCalendarPid
     *
     * @param context context
     * @param processName processName
     * @param pid pid
     */
    public static void setCalendarPid(Context context, String processName, int pid) {
        SharedPreferences preferences = context.getSharedPreferences(CALENDAR_SHARED_PREFERENCE,
            Context.MODE_PRIVATE);
        // apply writes to disk asynchronously, but getCalendarPid in this process sees the new
        // value at once.
        preferences.edit().putInt(processName, pid).apply();
    }

    /**
     * getCalendarPid
     *
     * @param context context
     * @param processName processName
     * @return int
     */
    public static int getCalendarPid(Context context, String processName) {
        SharedPreferences preferences = context.getSharedPreferences(CALENDAR_SHARED_PREFERENCE,
            Context.MODE_PRIVATE);
        // Returns -1 when no pid was stored, and isProcessIdRunning treats -1 as not running.
        return preferences.getInt(processName, -1);
    }

    /**
     * setDataDirectorySuffix
     *
     * @param dataDirectorySuffix dataDirectorySuffix
     */
    public static void setDataDirectorySuffix(String dataDirectorySuffix) {
        try {
            // WebView throws IllegalStateException once it is already in use in the process, and
            // IllegalArgumentException for a suffix containing a path separator. Both are logged
            // and ignored.
            WebView.setDataDirectorySuffix(dataDirectorySuffix);
            Log.info(TAG, "setDataDirectorySuffix: " + dataDirectorySuffix);
        } catch (IllegalStateException e) {
            Log.warning(TAG, "setWebviewDataDirectory->IllegalStateException");
        } catch (IllegalArgumentException e) {
            Log.warning(TAG, "setWebviewDataDirectory->IllegalArgumentException");
        } catch (Exception e) {
            Log.warning(TAG, "setWebviewDataDirectory->" + e.getClass().getSimpleName());
        }
    }

    /**
     * isProcessIdRunning
     *
     * @param context context
     * @param pid pid
     * @return boolean
     */
    public static boolean isProcessIdRunning(Context context, int pid) {
        // Scans the running app processes returned by ActivityManager for the pid. A null context
        // or pid -1 gives false.
        if (context == null || pid == -1) {
            return false;
        }
        String service = Context.ACTIVITY_SERVICE;
        if (context.getSystemService(service) instanceof ActivityManager) {
            ActivityManager manager = (ActivityManager) context.getSystemService(service);
            if (manager != null && manager.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo
                    : manager.getRunningAppProcesses()) {
                    if (processInfo != null && processInfo.pid == pid) {
                        return true;
                    }
                }
            } else {
                Log.info(TAG, "manager is null in isProcessIdRunning");
            }
        }
        return false;
    }

    /**
     * getProcessName
     *
     * @param context context
     * @param packageName packageName
     * @return String
     */
    public static String getProcessName(Context context, String packageName) {
        if (context == null) {
            Log.info(TAG, "context is null in getProcessName");
            return packageName;
        }
        String service = Context.ACTIVITY_SERVICE;
        if (context.getSystemService(service) instanceof ActivityManager) {
            ActivityManager manager = (ActivityManager) context.getSystemService(service);
            if (manager != null && manager.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo
                    : manager.getRunningAppProcesses()) {
                    // Matches this process's pid to find its name. The packageName argument is
                    // returned when no entry matches or the service or list is unavailable.
                    if (processInfo != null && processInfo.pid == android.os.Process.myPid()) {
                        return processInfo.processName;
                    }
                }
            } else {
                Log.info(TAG, "manager is null in getProcessName");
            }
        }
        return packageName;
    }

    /**
     * 设置当前item的圆角
     *
     * @param cardView 卡片的圆角
     * @param topView  卡片的上半部分
     * @param bottomView 卡片的底部视图
     * @param position item的位置
     */
    public static void setCornerLayout(View cardView, View topView, View bottomView,
        int position) {
        if (cardView == null && topView == null && bottomView == null) {
            return;
        }
        // Cases -1 to 2 set both backgrounds and bottomView's visibility: 0 uses shape_corner and
        // hides bottomView, 1 uses shape_corner_up and shows it, 2 uses shape_corner_down and
        // hides it, and -1 uses a plain card color and shows it. Any other position only shows
        // bottomView.
        switch (position) {
            case -1:
                topView.setBackgroundResource(R.drawable.list_item_left_right_padding_selector);
                cardView.setBackgroundResource(R.color.card_no_press_bg_color);
                bottomView.setVisibility(View.VISIBLE);
                break;
            case 0:
                topView.setBackgroundResource(R.drawable.list_item_has_padding_selector);
                cardView.setBackgroundResource(R.drawable.shape_corner);
                bottomView.setVisibility(View.GONE);
                break;
            case 1:
                topView.setBackgroundResource(R.drawable.list_item_left_right_top_padding_selector);
                cardView.setBackgroundResource(R.drawable.shape_corner_up);
                bottomView.setVisibility(View.VISIBLE);
                break;
            case 2:
                topView.setBackgroundResource(
                    R.drawable.list_item_left_right_bottom_padding_selector);
                cardView.setBackgroundResource(R.drawable.shape_corner_down);
                bottomView.setVisibility(View.GONE);
                break;
            default:
                bottomView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 是否支持农历同步
     *
     * @return true
     **/
    public static boolean isSupportLunarSync() {
        // Always true, with no device or locale condition.
        return true;
    }
}
