/*
 * Holds one weather strategy for the whole process. Registering creates the strategy through
 * WeatherInfoUtils if none exists and registers its service; unregistering tears it down and
 * clears it. The permission and dialog calls forward to the current strategy and are ignored until
 * registration.
 */
package com.android.calendar.weather;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

public class WeatherInfoHelper {
    /**
     * volatile lets double-checked locking in getInstance publish a fully built object.
     */
    private static volatile WeatherInfoHelper sWeatherInfoHelper = null;

    private IWeatherStrategy mWeatherStrategy = null;

    private WeatherInfoHelper() {
    }

    public static WeatherInfoHelper getInstance() {
        if (sWeatherInfoHelper == null) {
            synchronized (WeatherInfoHelper.class) {
                if (sWeatherInfoHelper == null) {
                    sWeatherInfoHelper = new WeatherInfoHelper();
                }
            }
        }
        return sWeatherInfoHelper;
    }

    /**
     * A null context returns the current strategy, possibly null, without registering; repeated
     * calls reuse the strategy but register again.
     */
    public IWeatherStrategy registerWeatherDataRequestCallback(Context context, Handler mHandler) {
        if (context == null) {
            return mWeatherStrategy;
        }
        if (mWeatherStrategy == null) {
            mWeatherStrategy = WeatherInfoUtils.getInstance(context, mHandler);
        }
        mWeatherStrategy.registerWeatherService();
        return mWeatherStrategy;
    }

    public void unRegisterWeatherDataRequestCallback() {
        if (mWeatherStrategy != null) {
            mWeatherStrategy.unRegisterWeatherService();
            mWeatherStrategy = null;
        }
    }

    public void grantGetWeatherInfoPermission(Activity activity, double latitude, double longitude) {

        if (activity != null && mWeatherStrategy != null) {
            mWeatherStrategy.grantGetWeatherInfoPermission(activity, latitude, longitude);
        }
    }

    public void disMissDialog(Activity activity) {
        if (activity != null && mWeatherStrategy != null) {
            mWeatherStrategy.disMissDialog(activity);
        }
    }

}
