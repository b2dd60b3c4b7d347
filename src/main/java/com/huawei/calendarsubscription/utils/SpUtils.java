/*
 * Wraps one private SharedPreferences file for typed reads and writes, plus lists stored as Gson
 * JSON strings. When the context is null or the key empty, the scalar getters return the caller's
 * default and the setters do nothing; the list helpers skip these checks. All writes go through
 * apply, so they are committed asynchronously.
 */
package com.huawei.calendarsubscription.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SpUtils {

    /**
     * recommend_courses
     */
    public static final String RECOM_KEY = "recommend_courses";

    /**
     * cur_template_id
     */
    public static final String TIMETABLE_CUR_TEMPLATE_ID = "cur_template_id";

    /**
     * Every method here reads and writes this one file, opened in private mode.
     */
    private static final String SUBSCRIPTION_PREFERENCES_NAME = "subscription_settings_preferences";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defValue;
        }

        return getSubScriptionSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = getSubScriptionSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defValue;
        }

        return getSubScriptionSharedPreferences(context).getInt(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }

        // A null value is ignored rather than stored, so an existing entry under the key is kept,
        // not cleared.
        if (value == null) {
            return;
        }

        SharedPreferences.Editor editor = getSubScriptionSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getString(Context context, String key, String defValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defValue;
        }
        return getSubScriptionSharedPreferences(context).getString(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences.Editor editor = getSubScriptionSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static SharedPreferences getSubScriptionSharedPreferences(Context context) {
        return context.getSharedPreferences(
                SUBSCRIPTION_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Unlike the setters above, context and key are not checked, so a null context fails here. The
     * list is written as one JSON string under the key, which getList later reads back.
     */
    public static <T> void setList(Context context, String key, List<T> list) {
        Type type = new TypeToken<List<T>>() {
        }.getType();
        String jsonStr = new Gson().toJson(list, type);
        SharedPreferences.Editor editor = getSubScriptionSharedPreferences(context).edit();
        editor.putString(key, jsonStr);
        editor.apply();
    }

    /**
     * 读取保存的列表
     *
     * @param context 上下文
     * @param key     key
     * @param clazz   clazz
     * @return 返回一个List
     */
    public static <T> List<T> getList(Context context, String key, Class<T> clazz) {
        // Any failure while reading or parsing, and a null result from GsonUtil, yields a new
        // empty list, so callers never receive null. A key that was never written is read as null
        // and passed to GsonUtil.
        List<T> list;
        try {
            String jsonStr = getSubScriptionSharedPreferences(context).getString(key, null);
            list = GsonUtil.toList(jsonStr, clazz);
        } catch (Exception e) {
            return new ArrayList<>();
        }
        return list == null ? new ArrayList<>() : list;
    }
}
