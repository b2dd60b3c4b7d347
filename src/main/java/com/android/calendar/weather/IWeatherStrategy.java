/*
 * Defines the contract for a weather source: service lifecycle, user consent and the switch
 * preference, per-day text by index, and a jump into a weather app. The shared data lives in
 * mWeatherDate, which a subclass creates in initWeatherDate and reads through getWeatherDate. The
 * two public message codes are what AppWeatherStrategy sends to its handler: EVENT_WEATHER when
 * data is ready, and EDIT_NO_DATA_WEATHER when a reply is empty or cannot be parsed.
 */
package com.android.calendar.weather;

import android.app.Activity;
import android.preference.SwitchPreference;

import com.android.calendar.CalendarReporter;
import com.android.calendar.EventInfoFragment;

public abstract class IWeatherStrategy {
    public static final int EDIT_NO_DATA_WEATHER = 4368;
    public static final int EVENT_WEATHER = 4097;
    private static final String TAG = "IweatherStrategy";
    public static final int WEATHER_MIN_SIZ = 1;
    /**
     * Public and untyped, so any value can be stored; AppWeatherStrategy treats anything other
     * than a CityWeather as no data.
     */
    public Object mWeatherDate;

    public abstract void disMissDialog(Activity activity);

    public abstract String getStateSn();

    public abstract String getSwitchKey();

    public abstract String getWeatherDescription(int i);

    public abstract int getWeatherIcon(int i);

    public abstract String getWeatherTemperature(int i);

    public abstract void grantGetWeatherInfoPermission(Activity activity, double latitude, double longitude);

    public abstract Object initWeatherDate();

    public abstract boolean isEmptyWeatherDate(int i);

    public abstract void jumpToWeather();

    public abstract String processWeather(int i);

    public abstract void processWeatherJump(int i, EventInfoFragment.UpdateWeatherCallback updateWeatherCallback);

    public abstract void registerWeatherService();

    public abstract void unRegisterWeatherService();

    public abstract void updateShowWeatherInfo(Object obj, Activity activity, SwitchPreference switchPreference);

    public abstract void updateWeatherPreference(Activity activity, SwitchPreference switchPreference);

    public Object getWeatherDate() {
        return this.mWeatherDate;
    }

    /**
     * Reports the switch state to CalendarReporter, 1 for on and 0 for off.
     */
    void addPoint(boolean checked) {
        if (checked) {
            CalendarReporter.reportSetWeatherForecastSwitch(1);
        } else {
            CalendarReporter.reportSetWeatherForecastSwitch(0);
        }
    }
}
