/*
 * Builds a dynamic calendar icon for a given time from two text keys: the day of the month and the
 * day of the week. The constructor fixes both day values from the timestamp and picks up an
 * optional customization object that can blank the weekday. prepareData turns the values into the
 * two DynamicIconData entries. getCanlendarBitMap hands these entries to DynamicIconDrawer.
 * createCalendarDrawable draws them as text under an adaptive icon when a calendar background
 * drawable exists, and otherwise uses a plain bitmap.
 */
package com.android.calendar.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.huawei.calendar.hicar.HiCarCalendarUtils;
import com.huawei.calendar.hicar.dynamic.HiCarDynamicIconDrawer;
import com.huawei.calendar.hicar.dynamic.IconBitmapUtils;
import com.huawei.cust.HwCustUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Optional;

/**
 * date calendar icon
 */
public class HandCanlendarIcon {
    private static final String TAG = "HandCanlendarIcon";
    private static final String PACKAGE = "com.android.calendar";
    private static final String TAG_DAY_OF_MONTH = "calendar";
    private static final String TAG_DAY_OF_WEEK = "day";
    private Context mContext;
    private long mTime;
    private int mDayOfMonth;
    private int mDayOfWeek;

    private HwCustHandleCalendarIcon mCust;

    public HandCanlendarIcon(Context context, long scanTime) {
        this.mContext = context;
        this.mTime = scanTime;
        // createObj may yield an object of another type or none; mCust then stays null and
        // prepareData skips the customization check.
        Object object = HwCustUtils.createObj(HwCustHandleCalendarIcon.class, new Object[0]);
        if (object instanceof HwCustHandleCalendarIcon) {
            mCust = (HwCustHandleCalendarIcon) object;
        }
        // The day fields are computed only here, so a later call reflects the construction time,
        // not the current date.
        caclMonthDay();
    }

    public Bitmap getCanlendarBitMap() {
        DynamicIconData[] iconDatas = prepareData();
        return DynamicIconDrawer.createBitmap(mContext, PACKAGE, iconDatas);
    }

    public Optional<Drawable> createCalendarDrawable() {
        DynamicIconData[] iconDatas = prepareData();
        Optional<Drawable> foregroundOpt = IconBitmapUtils.getCalendarBackground(mContext, PACKAGE);
        if (!foregroundOpt.isPresent()) {
            // Without a background drawable, the icon comes from the HiCar bitmap path and is
            // converted to a Drawable.
            Optional<Bitmap> opt = HiCarDynamicIconDrawer.createBitmap(mContext, PACKAGE, iconDatas);
            return opt.isPresent() ? HiCarCalendarUtils.bitmapToDrawable(opt.get(), mContext) : Optional.empty();
        }
        Drawable foreground = foregroundOpt.get();
        // The text layer is drawn at the foreground's intrinsic size so both adaptive-icon layers
        // have the same dimensions.
        Drawable backDrawable = HiCarDynamicIconDrawer.drawIconWithText(iconDatas, foreground.getIntrinsicWidth(),
            foreground.getIntrinsicHeight(), mContext).orElse(null);
        Drawable adaptiveIconDrawable = backDrawable != null ? new AdaptiveIconDrawable(foreground, backDrawable)
            : null;
        Optional<Bitmap> bitmapOpt = IconBitmapUtils.drawableToBitmap(adaptiveIconDrawable);
        // The adaptive icon is rasterized and wrapped again; the result is empty whenever
        // drawableToBitmap returns empty.
        return bitmapOpt.map(value -> new BitmapDrawable(value));
    }

    private void caclMonthDay() {
        // GregorianCalendar uses the default time zone, so the day values follow the device's
        // zone; DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(mTime);
        mDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        mDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
    }

    private DynamicIconData[] prepareData() {
        DynamicIconData[] datas = new DynamicIconData[2];
        // The key is the prefix plus the number, e.g. day 5 gives "calendar5".
        datas[0] = new DynamicIconData(TAG_DAY_OF_MONTH + mDayOfMonth, 0, 0);
        // Example: a Tuesday (DAY_OF_WEEK 3) under a CN locale gives "day3_ch", and under any
        // other locale "day3_en".
        String weekStr = TAG_DAY_OF_WEEK + mDayOfWeek + (isChinaLocal() ? "_ch" : "_en");
        datas[1] = new DynamicIconData(weekStr, 0, 0);

        if (mCust != null && mCust.isDisplayWeekNameInCalendarIcon(mContext)) {
            // When the customization returns true, the weekday entry is replaced by one with an
            // empty name.
            datas[1] = new DynamicIconData("", 0, 0);
        }

        return datas;
    }

    public static boolean isChinaLocal() {
        String defCountryName = Locale.getDefault().getCountry();
        // An empty country code counts as China too, and the comparison ignores case.
        return TextUtils.isEmpty(defCountryName) || defCountryName.equalsIgnoreCase("CN");
    }
}
