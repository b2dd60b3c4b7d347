package com.huawei.support.widget.lunar;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;

/**
 * Name tables of the Chinese calendar used to decode the lunar data files, and quiet closing of
 * their streams. Every table is indexed from 0.
 */
public final class LunarUtils {
    /**
     * The ten heavenly stems.
     */
    public static final String[] TIAN_GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};

    /**
     * The twelve earthly branches.
     */
    public static final String[] DI_ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};

    /**
     * The zodiac animals, in the order of the earthly branches.
     */
    public static final String[] ZODIAC = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};

    /**
     * Lunar months one to twelve.
     */
    public static final String[] LUNAR_MONTH = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月",
        "九月", "十月", "冬月", "腊月"};

    /**
     * Lunar days one to thirty.
     */
    public static final String[] LUNAR_DAY = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九",
        "初十", "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十", "廿一", "廿二", "廿三",
        "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};

    /**
     * Western months one to twelve, two digits each.
     */
    public static final String[] WESTERN_MONTH = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10",
        "11", "12"};

    /**
     * Western days one to thirty-one, two digits each.
     */
    public static final String[] WESTERN_DAY = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10",
        "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27",
        "28", "29", "30", "31"};

    private static final String TAG = "LunarUtils";

    private LunarUtils() {
    }

    public static void closeInputStream(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            Log.e(TAG, "close input stream failed.");
        }
    }

    public static void closeBufferedReader(BufferedReader reader) {
        if (reader == null) {
            return;
        }
        try {
            reader.close();
        } catch (IOException e) {
            Log.e(TAG, "close reader failed.");
        }
    }
}
