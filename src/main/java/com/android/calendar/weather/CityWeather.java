/*
 * Holds one weather reply for a city: a list of per-day entries, city info used for the display
 * name and the provider lookup, and one temperature unit shared by all entries. It is a plain
 * mutable holder with no checks. AppWeatherStrategy fills it in place, replacing the list and city
 * info before each parse, and reads it back for text and for the weather-app jump.
 */
package com.android.calendar.weather;

import java.util.List;

public class CityWeather {
    /**
     * Null until the first parse starts; getStateSn checks for null.
     */
    private CityinfoBean cityinfo;
    /**
     * One unit for all entries, placed after both the high and the low.
     */
    private String mTempUnit;
    /**
     * Null before the first parse; readers treat null the same as a list that is too short.
     */
    private List<WeatherBean> weatherBeans;

    public static class WeatherBean {
        private int mCurrHightemp;
        private int mCurrLowtemp;
        /**
         * Filled from day_index in the reply, but AppWeatherStrategy looks entries up by list
         * position.
         */
        private int mDayIndex;
        private String mWeatherNativeDes;

        public int getDayIndex() {
            return this.mDayIndex;
        }

        public void setDayIndex(int dayIndex) {
            this.mDayIndex = dayIndex;
        }

        public String getWeatherNativeDes() {
            return this.mWeatherNativeDes;
        }

        public void setWeatherNativeDes(String weatherNativeDes) {
            this.mWeatherNativeDes = weatherNativeDes;
        }

        public int getCurrHightemp() {
            return this.mCurrHightemp;
        }

        public void setCurrHightemp(int currHightemp) {
            this.mCurrHightemp = currHightemp;
        }

        public int getCurrLowtemp() {
            return this.mCurrLowtemp;
        }

        public void setCurrLowtemp(int currLowtemp) {
            this.mCurrLowtemp = currLowtemp;
        }
    }

    public static class CityinfoBean {
        private String mCityCode;
        /**
         * Holds the state name, or the city's native name when the state name is empty.
         */
        private String mStateNameCn;
        private String mTimeZone;

        public String getStateNameCn() {
            return this.mStateNameCn;
        }

        public void setStateNameCn(String stateNameCn) {
            this.mStateNameCn = stateNameCn;
        }

        public String getTimeZone() {
            return this.mTimeZone;
        }

        public void setTimeZone(String timeZone) {
            this.mTimeZone = timeZone;
        }

        public String getCityCode() {
            return this.mCityCode;
        }

        public void setCityCode(String cityCode) {
            this.mCityCode = cityCode;
        }
    }

    public String getTempUnit() {
        return this.mTempUnit;
    }

    public void setTempUnit(String tempUnit) {
        this.mTempUnit = tempUnit;
    }

    public CityinfoBean getCityinfo() {
        return this.cityinfo;
    }

    public void setCityinfo(CityinfoBean cityinfo) {
        this.cityinfo = cityinfo;
    }

    public List<WeatherBean> getWeather() {
        return this.weatherBeans;
    }

    public void setWeather(List<WeatherBean> weather) {
        this.weatherBeans = weather;
    }
}
