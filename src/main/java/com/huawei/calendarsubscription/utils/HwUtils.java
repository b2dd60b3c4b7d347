/*
 * Provides static device and locale checks plus small helpers for the rest of the app.
 * Curved-screen, foldable and tablet detection read system properties, and a missing property
 * counts as "not present". The region checks look at the default Locale, either by itself or
 * through Utils. Two helpers log a failure or return a default instead of throwing: one reads a
 * declared field by reflection and one starts an activity. No state is kept between calls.
 */
package com.huawei.calendarsubscription.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hms.android.SystemUtils;
import com.huawei.hms.framework.common.SystemPropUtils;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Locale;

/**
 * 华为Utils兼容类
 *
 */
public class HwUtils {
    /**
     * 特定的中文语言
     */
    public static final String LANGUAGE_CHINESE = "zh";

    /**
     * Log tag for getField warnings; safeStartActivity logs under the caller's tag instead.
     */
    private static final String TAG = "HwUtils";

    /**
     * A non-empty value of this system property is taken to mean a curved side display exists.
     */
    private static final String CURVED_SCREEN_PROPERTY = "ro.config.hw_curved_side_disp";

    /**
     * Only static members, so instances are never created.
     */
    private HwUtils() {

    }

    /**
     * 获取对像的成员值
     *
     * @param object 对象
     * @param clazz 对象的类
     * @param name 成员名称
     * @return 成员值
     */
    public static Object getField(Object object, final Class<? extends Object> clazz,
        final String name) {
        // getDeclaredField searches only clazz itself, not its superclasses, so the field must be
        // declared there. Every failure is logged and turned into a null return rather than an
        // exception.
        return AccessController.doPrivileged(new PrivilegedAction() {
            // Starts as null, so any caught failure below falls through to return null.
            private Object obj = null;

            @Override
            public Object run() {
                try {
                    Field field = clazz.getDeclaredField(name);
                    // Needed to read private or protected fields; without it field.get throws
                    // IllegalAccessException for non-public members.
                    field.setAccessible(true);
                    // For a static field object may be null. For an instance field a null object
                    // throws NullPointerException, which the RuntimeException branch catches, so
                    // the result is null.
                    obj = field.get(object);
                } catch (NoSuchFieldException e) {
                    HwLog.warn(TAG, "getField-> error, NoSuchFieldException");
                } catch (IllegalAccessException e) {
                    HwLog.warn(TAG, "getField-> error, IllegalAccessException");
                } catch (IllegalArgumentException e) {
                    HwLog.warn(TAG, "getField-> error, IllegalArgumentException");
                } catch (RuntimeException e) {
                    HwLog.warn(TAG, "getField-> error, RuntimeException");
                }
                return obj;
            }
        });

    }

    /**
     * 是否存在内置的曲面屏
     *
     * @return 是否存在内置的曲面屏
     */
    public static boolean isCurvedScreenInternalExist() {
        // The "" default means an unset property gives false.
        return !TextUtils.isEmpty(SystemPropertiesEx.get(CURVED_SCREEN_PROPERTY, ""));
    }

    /**
     * 是否曲面屏
     *
     * @return 是否曲面屏
     */
    public static boolean isCurvedSideScreen() {
        return !(TextUtils.isEmpty(SystemPropertiesEx.get(CURVED_SCREEN_PROPERTY, "")));
    }

    /**
     * 是否中国区，不包含香港和澳门
     *
     * @return 是否中国区
     */
    public static boolean isChineseMainland() {
        // Only the country part of the default locale is passed, so the language plays no part
        // here.
        return Utils.isChineseCN(Locale.getDefault().getCountry());
    }

    /**
     * 是否中国大陆、香港、澳门区域
     *
     * @return 是否满足条件
     */
    public static boolean isChineseMainlandOrHkAndMo() {
        return Utils.isChineseCNHKMO(Locale.getDefault().getCountry());
    }

    /**
     * 安全的activity跳转
     *
     * @param context context
     * @param intent intent
     * @param tag 调用者的标识
     */
    public static void safeStartActivity(Context context, Intent intent, String tag) {
        // With a null context or intent nothing is started and nothing is logged.
        if (context == null || intent == null) {
            return;
        }
        // Only these two exceptions are caught and logged; any other exception reaches the caller.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            HwLog.error(tag, "utils safeStartActivity ActivityNotFoundException");
        } catch (IllegalStateException e) {
            HwLog.error(tag, "fragment not attached to Activity");
        }
    }

    /**
     * 是否中国台湾，香港，澳门区域
     *
     * @return 是否中国台湾，香港，澳门区域
     */
    public static boolean isTraditionalChineseRegion() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Exact upper-case match on the region code.
        boolean isTraditional = "TW".equals(country) || "HK".equals(country) || "MO"
            .equals(country);
        // Both parts must hold: zh_TW gives true, while en_HK and zh_CN give false.
        return LANGUAGE_CHINESE.equals(language) && isTraditional;
    }

    /**
     * 是否需要显示本地节假日信息
     *
     * @return 是否需要显示本地节假日信息
     */
    public static boolean isNeedShowLocalFestival() {
        return isChineseMainland() || isTraditionalChineseRegion();
    }

    /**
     * 安全的substring
     *
     * @param originalString 原始的字符串
     * @param start 开始字符
     * @param end 结束字符（不包含）
     * @return 处理后字符串
     */
    public static String safeSubString(String originalString, int start, int end) {
        if (originalString == null) {
            // A null input gives "" rather than throwing.
            return "";
        }
        // Out-of-range indices give "" instead of an exception. For "abcdef", (2, 4) gives "cd",
        // (4, 2) gives "" and (0, 7) gives "". Equal start and end also give "".
        if (start < 0 || end > originalString.length() || start > end) {
            return "";
        }
        return originalString.substring(start, end);
    }

    /**
     * 是否大陆版本，是否支持常驻服务
     *
     * @return true 支持，否则不支持
     */
    public static boolean isSupportResidentService() {
        return Utils.getIsChinaVersion();
    }

    /**
     * 是否pad设备
     *
     * @param context Context
     * @return true If this device is tablet else false.
     */
    public static boolean isPad(Context context) {
        if (context == null) {
            return false;
        }
        // Foldables are never reported as pads, even when the characteristics property says
        // tablet.
        if (HwUtils.isFoldableScreenDevice()) {
            return false;
        } else {
            // Exact match only; the "UNKNOWN" fallback from getCharacteristics gives false.
            return "tablet".equals(HwUtils.getCharacteristics());
        }
    }

    /**
     * 是否是折叠屏设备
     *
     * @return true:是折叠屏设备   false:不是折叠屏设备
     */
    public static boolean isFoldableScreenDevice() {
        // Either of the two properties being non-empty marks the device as foldable.
        return (!SystemUtils.getSystemProperties("ro.config.hw_fold_disp", "")
            .isEmpty()
            || !SystemUtils.getSystemProperties("persist.sys.fold.disp.size", "")
            .isEmpty());
    }

    /**
     * 返回当前设备类型
     *
     * @return 当前设备类型，tablet/phone/watch
     */
    public static String getCharacteristics() {
        // "UNKNOWN" is the default passed when the property cannot be read.
        return SystemPropUtils
            .getProperty("get", "ro.build.characteristics", "android.os.SystemProperties",
                "UNKNOWN");
    }
}
