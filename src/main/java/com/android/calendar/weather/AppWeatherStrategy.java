/*
 * Connects the calendar to an external weather app through a bound AIDL service, asks it for
 * weather, and parses the JSON reply into a shared CityWeather that the getters read.
 * registerWeatherService binds, and onServiceConnected registers the callback.
 * grantGetWeatherInfoPermission, or the consent dialog's agree button, then calls getWeatherInfo.
 * The service answers through EventInfoRequestCallBack, which parses the reply and posts
 * EVENT_WEATHER or EDIT_NO_DATA_WEATHER to the handler given at construction. Consent is kept in
 * two shared preferences, a permission flag and the switch state, and
 * grantGetWeatherInfoPermission requests weather only when both are true. If mWeatherDate does not
 * hold a CityWeather, for instance before initWeatherDate has run, a non-empty reply is dropped
 * without any message.
 */
package com.android.calendar.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.SwitchPreference;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.calendar.CalendarReporter;
import com.android.calendar.EventInfoFragment;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.MyLinkMovementMethod;
import com.android.calendar.util.ResourceUtils;
import com.huawei.android.totemweather.aidl.IRequestCallBack;
import com.huawei.android.totemweather.aidl.IRequestCityWeather;
import com.huawei.android.totemweather.aidl.RequestData;
import com.huawei.calendar.utils.BundleUtils;
import com.huawei.calendar.utils.HwDialogUtils;
import com.huawei.calendar.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppWeatherStrategy extends IWeatherStrategy {
    private static final String BACKUP_CITYCODE = "citycode";
    private static final String BACKUP_CITYID = "cityid";
    private static final String CITYINFO = "cityinfo";
    private static final String GET_CITY_ID = "get_city_id";
    private static final String GOTO_CITY_ID = "goto_cityId";
    private static final String JUMP_TO_WEATHER = "com.huawei.android.totemweather.action.START_HOME";
    private static final String TAG = "AppWeatherStrategy";
    private static final String WEATHER_PACKAGE_NAME = "com.huawei.android.totemweather";
    public static final String USER_ALLOW_WEATHER_SERVICE_TIME = "user_allow_weather_service_time";
    public static final String WEATHER_INFO_FIRST_DISPLAY = "first_display";
    /**
     * Holds the result of the content provider lookup in processWeatherJump; jumpToWeather reads
     * the city id from it, with 0 given as the default.
     */
    private Bundle mBundleWithCityId;
    /**
     * Created once in the constructor; the same instance is registered and unregistered, each time
     * together with the app's package name.
     */
    private IRequestCallBack.Stub mCallBack;
    private Context mContext;
    private AlertDialog mDialog;
    private Handler mHandler;
    /**
     * These and mLongitude keep the coordinates from the last grantGetWeatherInfoPermission call,
     * so the dialog's agree button can request weather for them later.
     */
    private double mLatitude;
    private double mLongitude;
    /**
     * getWeatherInfo and bindService treat non-null as connected; it is set in onServiceConnected
     * and cleared on disconnect or in unBindService.
     */
    private IRequestCityWeather mRequestCityWeather = null;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName name) {
            try {
                if (AppWeatherStrategy.this.mContext == null) {
                    return;
                }
                AppWeatherStrategy.this.mRequestCityWeather.unregisterCallBack(AppWeatherStrategy.this.mCallBack, AppWeatherStrategy.this.mContext.getPackageName());
            } catch (RemoteException e) {
                Log.error(AppWeatherStrategy.TAG, "onServiceDisconnected has an exception : RemoteException. ");
            }
            AppWeatherStrategy.this.mRequestCityWeather = null;
            Log.info(AppWeatherStrategy.TAG, "onServiceConnectedFailed!!!");
        }

        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                if (AppWeatherStrategy.this.mContext == null) {
                    return;
                }
                Log.info(AppWeatherStrategy.TAG, "onServiceConnected!!!");
                AppWeatherStrategy.this.mRequestCityWeather = IRequestCityWeather.Stub.asInterface(service);
                AppWeatherStrategy.this.mRequestCityWeather.registerCallBack(AppWeatherStrategy.this.mCallBack, AppWeatherStrategy.this.mContext.getPackageName());
            } catch (NoSuchMethodError e) {
                Log.error(AppWeatherStrategy.TAG, "onServiceConnected has an Exception:NoSuchMethodError ");
            } catch (RemoteException e) {
                Log.error(AppWeatherStrategy.TAG, "onServiceConnected has an Exception:RemoteException ");
            }
            Log.info(AppWeatherStrategy.TAG, "onServiceConnectedSuccess!!!");
        }
    };

    /**
     * Keeps the application context rather than the passed one, so binding, unbinding and
     * preference access do not hold on to an activity.
     */
    public AppWeatherStrategy(Context context, Handler handler) {
        this.mContext = context.getApplicationContext();
        this.mCallBack = new EventInfoRequestCallBack();
        this.mHandler = handler;
    }

    @Override // com.android.calendar.weather.IWeatherStrategy
    public void grantGetWeatherInfoPermission(Activity activity, double latitude, double longitude) {
        Log.info(TAG, "mytestrf getWeatherInfo grantGetWeatherInfoPermission");
        // Returns before the coordinates are stored, so an earlier location stays in use.
        if (!HwUtils.isNeedShowWeather(activity)) {
            Log.warning(TAG, "grantGetWeather -> weather app is not exit");
            return;
        }
        // Stored before the dialog is shown, so the agree button requests weather for these
        // coordinates.
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        if (Utils.getSharedPreference(this.mContext, "first_display", true) && Utils.isNetworkAvailable(activity)) {
            permissionDialog(activity, null);
            Utils.setSharedPreference(this.mContext, "first_display", false);
            return;
        }
        boolean allow = Utils.getSharedPreference(this.mContext, "user_allow_show_weather_info", false);
        boolean chooseAgree = Utils.getSharedPreference(this.mContext, "checkbox_state_for_show_weather_info", false);
        if (allow && chooseAgree) {
            getWeatherInfo(latitude, longitude);
        }
    }

    /**
     * Does nothing until the service is connected, so a request made before onServiceConnected is
     * lost rather than queued. The answer arrives asynchronously through mCallBack, not as a
     * return value.
     */
    private void getWeatherInfo(double latitude, double longitude) {
        if (this.mRequestCityWeather == null || this.mContext == null) {
            Log.warning(TAG, "requestDataByType mCityWeatherManager is null");
            return;
        }
        try {
            RequestData requestData = new RequestData(this.mContext, latitude, longitude);
            requestData.setAllDay(true);
            // If either coordinate equals -10000, the request goes to getWeatherByType with city
            // type 4. For example, (-10000.0, 116.4) takes that branch, while (39.9, 116.4) is
            // sent to requestWeatherByLocation.
            if (latitude == -10000.0d || longitude == -10000.0d) {
                requestData.setCityType(4);
                this.mRequestCityWeather.getWeatherByType(requestData);
            } else {
                this.mRequestCityWeather.requestWeatherByLocation(requestData);
            }
            Log.info(TAG, "getWeatherInfo  ");
        } catch (RemoteException e) {
            Log.error(TAG, "getWeatherInfo has an RemoteException.");
        }
    }

    @Override // com.android.calendar.weather.IWeatherStrategy
    public void registerWeatherService() {
        bindService();
    }

    @Override // com.android.calendar.weather.IWeatherStrategy
    public void unRegisterWeatherService() {
        unBindService();
    }

    @Override // com.android.calendar.weather.IWeatherStrategy
    public void updateShowWeatherInfo(Object newValue, Activity context, SwitchPreference showWeatherInfo) {
        if (newValue instanceof Boolean) {
            boolean checked = ((Boolean) newValue).booleanValue();
            if (!Utils.isNetworkAvailable(context)) {
                if (Utils.getSharedPreference(context, "user_allow_show_weather_info", false) && Utils.getSharedPreference(context, "checkbox_state_for_show_weather_info", false)) {
                    Utils.setSharedPreference(context, "checkbox_state_for_show_weather_info", checked);
                    showWeatherInfo.setChecked(checked);
                    addPoint(checked);
                } else {
                    // Offline with no prior consent, the switch is reported as off whatever the
                    // user chose.
                    showWeatherInfo.setChecked(false);
                    Toast.makeText(context, R.string.connect_network_to_use, 0).show();
                    addPoint(false);
                }
            } else {
                if (!Utils.getSharedPreference(context, "user_allow_show_weather_info", false) && checked) {
                    permissionDialog(context, showWeatherInfo);
                } else {
                    // Closes a consent dialog that is still showing, for example when the user
                    // turns the switch off while it is open.
                    AlertDialog alertDialog = this.mDialog;
                    if (alertDialog != null && alertDialog.isShowing() && !context.isFinishing()) {
                        this.mDialog.dismiss();
                    }
                    addPoint(checked);
                }
                // Also runs after the dialog has only been shown, so the switch reads on while it
                // is open; the discard button then turns it off and clears both preferences.
                showWeatherInfo.setChecked(checked);
                Utils.setSharedPreference(context, "checkbox_state_for_show_weather_info", checked);
            }
        } else {
            Log.info(TAG, "newValue is not Boolean");
        }
    }

    /**
     * Binds only when no interface is held; when one is held, it only registers the callback
     * again. The bind result is only logged, so a failed bind leaves mRequestCityWeather null, and
     * getWeatherInfo then does nothing.
     */
    public void bindService() {
        if (this.mRequestCityWeather == null) {
            try {
                Intent intent = new Intent("com.huawei.totemweather.action.THIRD_REQUEST_WEATHER");
                intent.setClassName(WEATHER_PACKAGE_NAME, "com.huawei.android.totemweather.aidl.WeatherAidlService");
                boolean isBindService = this.mContext.bindService(intent, this.mConnection, 1);
                Log.info(TAG, "bindService isBindService :" + isBindService);
            } catch (SecurityException e) {
                Log.error(TAG, "bindService Fail!!!");
            }
        } else {
            try {
                if (this.mContext == null) {
                    return;
                }
                this.mRequestCityWeather.registerCallBack(this.mCallBack, this.mContext.getPackageName());
            } catch (NoSuchMethodError e) {
                Log.error(TAG, "onServiceConnected has an Exception:NoSuchMethodError ");
            } catch (RemoteException e) {
                Log.error(TAG, "onServiceConnected has an Exception:RemoteException ");
            }
        }
    }

    /**
     * Unregisters before unbinding, because the interface is cleared at the end and the callback
     * could not be removed afterwards. Unbinding a connection that was never bound throws
     * IllegalArgumentException, which is caught, so a repeated call only logs.
     */
    public void unBindService() {
        try {
            if (this.mRequestCityWeather != null) {
                this.mRequestCityWeather.unregisterCallBack(this.mCallBack, this.mContext.getPackageName());
            }
        } catch (RemoteException e) {
            Log.error(TAG, "unBindService -> unregister fail");
        }
        if (this.mConnection != null) {
            try {
                this.mContext.unbindService(this.mConnection);
            } catch (IllegalArgumentException e) {
                Log.error(TAG, "unBindService -> service not bound");
            }
        }
        this.mRequestCityWeather = null;
    }

    /**
     * Builds the consent dialog, with two keywords of the notice in bold and link handling on the
     * text. showWeatherInfo is null on the first-launch path, in which case discard only updates
     * the preferences.
     */
    private void permissionDialog(Activity activity, final SwitchPreference showWeatherInfo) {
        if (activity == null) {
            return;
        }
        View view = activity.getLayoutInflater().inflate(R.layout.weatherinfo_permission_dialog, null);
        String weatherNotice = activity.getString(R.string.weather_permission_notice_use);
        SpannableString ss = new SpannableString(weatherNotice);
        String keyWordstatus = activity.getString(R.string.calendar_weather_notice_text_Internet);
        ResourceUtils.setKeyWordsBold(activity, keyWordstatus, weatherNotice, ss);
        String keyWorkslocation = activity.getString(R.string.calendar_weather_notice_text_location);
        ResourceUtils.setKeyWordsBold(activity, keyWorkslocation, weatherNotice, ss);
        TextView textView = (TextView) view.findViewById(R.id.calendar_weather_notice_text_4);
        textView.setText(ss);
        textView.setMovementMethod(MyLinkMovementMethod.getInstance(activity));
        View title = activity.getLayoutInflater().inflate(R.layout.calendar_weather_notice_title_layout, null);
        TextView textTitle = (TextView) title.findViewById(R.id.calendar_weather_notice_title);
        this.mDialog = new AlertDialog.Builder(activity).setTitle(R.string.calendar_weather_notice_title).setView(view).setNegativeButton(activity.getText(R.string.discard_label), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int id) {
                // The switch is null when the dialog comes from grantGetWeatherInfoPermission.
                if (showWeatherInfo != null) {
                    showWeatherInfo.setChecked(false);
                }
                Utils.setSharedPreference(AppWeatherStrategy.this.mContext, "user_allow_show_weather_info", false);
                Utils.setSharedPreference(AppWeatherStrategy.this.mContext, "checkbox_state_for_show_weather_info", false);
                dialog.dismiss();
            }
        }).setPositiveButton(activity.getText(R.string.agree), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int id) {
                // Agree turns both flags on, clears first_display, stores the consent time in
                // milliseconds as a string, and then requests weather for the saved coordinates;
                // that request is skipped if the service is not connected yet.
                Utils.setSharedPreference(AppWeatherStrategy.this.mContext, "user_allow_show_weather_info", true);
                Utils.setSharedPreference(AppWeatherStrategy.this.mContext, "checkbox_state_for_show_weather_info", true);
                Utils.setSharedPreference(AppWeatherStrategy.this.mContext, "first_display", false);
                Utils.setSharedPreference(AppWeatherStrategy.this.mContext, "user_allow_weather_service_time", String.valueOf(System.currentTimeMillis()));
                AppWeatherStrategy appWeatherStrategy = AppWeatherStrategy.this;
                appWeatherStrategy.getWeatherInfo(appWeatherStrategy.mLatitude, AppWeatherStrategy.this.mLongitude);
                dialog.dismiss();
            }
        }).create();
        HwUtils.repaintDialogInLandScreen(this.mDialog);
        // Showing is skipped for a finishing activity, but mDialog is still assigned, so
        // disMissDialog can clear it.
        if (!activity.isFinishing()) {
            HwDialogUtils.safeDialogShow(activity, this.mDialog);
            UiUtils.getTextLinesAndSetSize(textTitle);
        }
    }

    @Override // com.android.calendar.weather.IWeatherStrategy
    public void disMissDialog(Activity context) {
        AlertDialog alertDialog = this.mDialog;
        if (!(alertDialog == null || context == null || context.isFinishing())) {
            alertDialog.dismiss();
        }
        this.mDialog = null;
    }

    @Override // com.android.calendar.weather.IWeatherStrategy
    public void updateWeatherPreference(Activity context, SwitchPreference showWeatherInfo) {
        boolean isPermissionArgeed = Utils.getSharedPreference(context, "user_allow_show_weather_info", false);
        boolean checked = Utils.getSharedPreference(context, "checkbox_state_for_show_weather_info", false);
        boolean showWeather = isPermissionArgeed && checked;
        showWeatherInfo.setChecked(showWeather);
    }

    @Override // com.android.calendar.weather.IWeatherStrategy
    public String processWeather(int index) {
        CityWeather cityWeather = getAppWeatherData();
        if (cityWeather == null) {
            Log.error(TAG, "processWeather cityWeather is null");
            return null;
        } else if (cityWeather.getWeather() == null || cityWeather.getWeather().size() <= index) {
            Log.error(TAG, "processWeather cityWeather.getWeather() is null or size = 0");
            return null;
        } else {
            CityWeather.WeatherBean weatherBean = cityWeather.getWeather().get(index);
            return this.mContext.getString(R.string.calendar_weather_info, weatherBean.getWeatherNativeDes(), Integer.valueOf(weatherBean.getCurrHightemp()), cityWeather.getTempUnit(), Integer.valueOf(weatherBean.getCurrLowtemp()), cityWeather.getTempUnit());
        }
    }

    @Override // com.android.calendar.weather.IWeatherStrategy
    public Object initWeatherDate() {
        if (this.mWeatherDate == null) {
            this.mWeatherDate = new CityWeather();
        }
        return this.mWeatherDate;
    }

    @Override // com.android.calendar.weather.IWeatherStrategy
    public void processWeatherJump(int index, final EventInfoFragment.UpdateWeatherCallback callBack) {
        CityWeather cityWeather = getAppWeatherData();
        if (cityWeather != null) {
            try {
                Bundle queryPara = new Bundle();
                // Before any result is parsed, getCityinfo() is null. The exception lands in the
                // catch below, which reports that no jump is possible.
                queryPara.putString(BACKUP_CITYCODE, cityWeather.getCityinfo().getCityCode());
                Uri uri = Uri.parse("content://com.huawei.android.weather");
                this.mBundleWithCityId = uri != null ? this.mContext.getContentResolver().call(uri, GET_CITY_ID, (String) null, queryPara) : null;
                Log.info(TAG, "handleMessage -- if weather city exist :" + (this.mBundleWithCityId != null));
                if (this.mBundleWithCityId != null) {
                    callBack.jumpWeather(true);
                } else {
                    callBack.jumpWeather(false);
                }
            } catch (Exception e) {
                Log.error(TAG, "jump weather view has fail");
                callBack.jumpWeather(false);
            }
        }
    }

    @Override // com.android.calendar.weather.IWeatherStrategy
    public void jumpToWeather() {
        try {
            Intent intent = new Intent();
            intent.setPackage(WEATHER_PACKAGE_NAME);
            intent.setAction(JUMP_TO_WEATHER);
            intent.putExtra(GOTO_CITY_ID, BundleUtils.getLong(this.mBundleWithCityId, BACKUP_CITYID, 0L));
            intent.setFlags(268468224);
            this.mContext.startActivity(intent);
            // Reached only if startActivity did not throw.
            CalendarReporter.reportProgrammeToWeatherDetail();
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, "Weather onClick , ActivityNotFoundException !");
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "Weather onClick , IllegalArgumentException !");
        }
    }

    /**
     * Stub callbacks run on a binder thread; jsonDataAnalysis passes results to the UI only
     * through mHandler messages.
     */
    private class EventInfoRequestCallBack extends IRequestCallBack.Stub {
        EventInfoRequestCallBack() {
        }

        @Override // com.huawei.android.totemweather.aidl.IRequestCallBack
        public void onRequestResult(String currentWeatherStr, RequestData requestData) throws RemoteException {
            Log.info(AppWeatherStrategy.TAG, "get the weatherData, and begain to resolve");
            AppWeatherStrategy.this.jsonDataAnalysis(currentWeatherStr);
        }
    }

    /**
     * Anything other than a CityWeather, including null, counts as no data, and each getter then
     * returns its empty result.
     */
    private CityWeather getAppWeatherData() {
        if (getWeatherDate() instanceof CityWeather) {
            return (CityWeather) getWeatherDate();
        }
        return null;
    }

    @Override // com.android.calendar.weather.IWeatherStrategy
    public boolean isEmptyWeatherDate(int index) {
        CityWeather appWeatherData = getAppWeatherData();
        return appWeatherData == null || appWeatherData.getWeather() == null || appWeatherData.getWeather().size() <= index;
    }

    @Override // com.android.calendar.weather.IWeatherStrategy
    public String getStateSn() {
        CityWeather cityWeather = getAppWeatherData();
        if (cityWeather == null || cityWeather.getCityinfo() == null) {
            Log.error(TAG, "getStateSn getAppWeatherData() or getCityinfo() is null");
            return "";
        }
        return cityWeather.getCityinfo().getStateNameCn();
    }

    @Override // com.android.calendar.weather.IWeatherStrategy
    public String getWeatherDescription(int index) {
        CityWeather cityWeather = getAppWeatherData();
        if (cityWeather == null) {
            Log.error(TAG, "getWeatherDescription getAppWeatherData() is null");
            return "";
        }
        List<CityWeather.WeatherBean> list = cityWeather.getWeather();
        if (list == null || list.size() <= index) {
            Log.error(TAG, "getWeatherDescription list is null or size = 0");
            return "";
        }
        return list.get(index).getWeatherNativeDes();
    }

    @Override // com.android.calendar.weather.IWeatherStrategy
    public String getWeatherTemperature(int index) {
        CityWeather cityWeather = getAppWeatherData();
        if (cityWeather == null) {
            Log.error(TAG, "getWeatherTemperature getAppWeatherData() is null");
            return "";
        }
        List<CityWeather.WeatherBean> list = cityWeather.getWeather();
        if (list == null || list.size() <= index) {
            Log.error(TAG, "getWeatherTemperature list is null or size = 0");
            return "";
        }
        CityWeather.WeatherBean item = list.get(index);
        return this.mContext.getString(R.string.weather_temperature_info, Integer.valueOf(item.getCurrHightemp()), cityWeather.getTempUnit(), Integer.valueOf(item.getCurrLowtemp()), cityWeather.getTempUnit());
    }

    @Override // com.android.calendar.weather.IWeatherStrategy
    public int getWeatherIcon(int index) {
        return R.drawable.ic_calendar_weather_cloudy;
    }

    @Override // com.android.calendar.weather.IWeatherStrategy
    public String getSwitchKey() {
        return "user_allow_show_weather_info";
    }

    /**
     * Runs on the binder thread for each reply. An empty reply, or a device where weather is not
     * to be shown, sends EDIT_NO_DATA_WEATHER with the raw string. EVENT_WEATHER is sent only when
     * at least one day entry was parsed.
     */
    private void jsonDataAnalysis(String jsonData) {
        Log.info(TAG, "get the weatherData, and begain to resolve " + jsonData);
        if (TextUtils.isEmpty(jsonData) || !HwUtils.isNeedShowWeather(this.mContext)) {
            Message msg = Message.obtain();
            msg.what = 4368;
            msg.obj = jsonData;
            this.mHandler.sendMessage(msg);
            return;
        }
        CityWeather currentWeatherData = getAppWeatherData();
        if (currentWeatherData == null) {
            return;
        }
        // The old list and city info are replaced before parsing, so days from an earlier reply
        // never mix with this one. A reply that fails partway leaves only what was parsed before
        // the failure.
        currentWeatherData.setWeather(new ArrayList());
        CityWeather.CityinfoBean cityinfoBean = new CityWeather.CityinfoBean();
        currentWeatherData.setCityinfo(cityinfoBean);
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray jsonArray = jsonObject.getJSONArray("weather");
            int jsonSize = jsonArray.length();
            for (int i = 0; i < jsonSize; i++) {
                JSONObject jsonInfo = jsonArray.getJSONObject(i);
                // Entries with a Pressure key are skipped; for example, an array of three with one
                // such entry gives two days.
                if (!jsonInfo.has("Pressure")) {
                    CityWeather.WeatherBean weather = new CityWeather.WeatherBean();
                    weather.setWeatherNativeDes(String.valueOf(jsonInfo.get("weather_native_des")));
                    // A decimal value such as 25.5 comes back from org.json as a Double, and a
                    // quoted number as a String. Either one fails the cast with
                    // ClassCastException, which the catch below handles.
                    weather.setCurrHightemp(((Integer) jsonInfo.get("curr_hightemp")).intValue());
                    weather.setCurrLowtemp(((Integer) jsonInfo.get("curr_lowtemp")).intValue());
                    weather.setDayIndex(((Integer) jsonInfo.get("day_index")).intValue());
                    if (currentWeatherData.getWeather() != null) {
                        currentWeatherData.getWeather().add(weather);
                    }
                }
            }
            String stateNameCn = String.valueOf(jsonObject.getJSONObject(CITYINFO).get("state_name_cn"));
            String cityName = String.valueOf(jsonObject.getJSONObject(CITYINFO).get("city_native_name"));
            // Uses the state name when it is present; otherwise the city name. For example, state
            // "" and city "X" gives "X".
            String showCityName = stateNameCn;
            if (TextUtils.isEmpty(stateNameCn)) {
                showCityName = cityName;
            }
            String cityCode = String.valueOf(jsonObject.getJSONObject(CITYINFO).get("city_code"));
            cityinfoBean.setStateNameCn(showCityName);
            cityinfoBean.setCityCode(cityCode);
            currentWeatherData.setTempUnit(jsonObject.getString("temp_unit"));
            if (currentWeatherData.getWeather() != null && currentWeatherData.getWeather().size() >= 1) {
                this.mHandler.sendEmptyMessage(4097);
            }
        } catch (JSONException | ClassCastException e) {
            Log.error(TAG, "jsonDataAnalysis，json analysis fail");
            Message msg = Message.obtain();
            msg.what = 4368;
            msg.obj = jsonData;
            this.mHandler.sendMessage(msg);
        }
    }
}
