/*
 * Factory that builds a new AppWeatherStrategy for the given context and handler on every call.
 */
package com.android.calendar.weather;

import android.content.Context;
import android.os.Handler;

public class WeatherInfoUtils {
    public static IWeatherStrategy getInstance(Context context, Handler mHandler) {
        return new AppWeatherStrategy(context, mHandler);
    }
}
