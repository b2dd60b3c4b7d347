package com.huawei.featurelayer.sharedfeature.map.location;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwLog;
import com.huawei.featurelayer.sharedfeature.map.ILocationClientOption;

/**
 * provide parameters, mode, priority, extended functions, etc., to control the behaviors of device location.
 */
public class HwMapLocationClientOption {
    private static final String TAG = "HwMapLocationClient";
    /**
     * This is null when the feature could not be obtained. Then every setter logs and discards its
     * value, so settings made on this wrapper are lost without any exception.
     */
    private ILocationClientOption mClientOption;

    /**
     * constructor for map location client option.
     */
    public HwMapLocationClientOption() {
        mClientOption = FeatureUtil.getFeature(ILocationClientOption.class);
    }

    /**
     * get the location client option.
     * @return the location client option.
     */
    public Object getLocationClientOption() {
        if (mClientOption == null) {
            HwLog.e(TAG, "error, getLocationClientOption client option is null");
            return null;
        }

        // This yields the delegate's native option object, or null when there is no delegate.
        // Callers must cast it themselves.
        return mClientOption.getLocationClientOption();
    }

    /**
     * set the location mode.
     */
    public void setLocationMode(int mode) {
        if (mClientOption == null) {
            HwLog.e(TAG, "error, setLocationMode client option is null");
            return;
        }
        // The mode is forwarded without checking. Which values are valid is decided by the
        // delegate.
        mClientOption.setLocationMode(mode);
    }

    /**
     * set the need address flag.
     */
    public void setNeedAddress(boolean needAddress) {
        if (mClientOption == null) {
            HwLog.e(TAG, "error, setNeedAddress client option is null");
            return;
        }
        mClientOption.setNeedAddress(needAddress);
    }

    /**
     * set the location interval.
     */
    public void setInterval(long interval) {
        if (mClientOption == null) {
            HwLog.e(TAG, "error, setInterval client option is null");
            return;
        }
        // The interval is forwarded unchanged, with no range check on zero or negative values.
        mClientOption.setInterval(interval);
    }

    /**
     * set the gps flag.
     */
    public void setGpsFirst(boolean gpsFirst) {
        if (mClientOption == null) {
            HwLog.e(TAG, "error, setGpsFirst client option is null");
            return;
        }
        mClientOption.setGpsFirst(gpsFirst);
    }

    /**
     * set the http time out param.
     */
    public void setHttpTimeOut(int timeOut) {
        if (mClientOption == null) {
            HwLog.e(TAG, "error, setHttpTimeOut client option is null");
            return;
        }
        // The timeout is forwarded unchanged, with no range check.
        mClientOption.setHttpTimeOut(timeOut);
    }

    /**
     * set the location once.
     */
    public void setOnceLocation(boolean onceLocation) {
        if (mClientOption == null) {
            HwLog.e(TAG, "error, setOnceLocation client option is null");
            return;
        }
        // Whether this flag interacts with setInterval or setOnceLocationLatest is handled by the
        // delegate, not by this wrapper.
        mClientOption.setOnceLocation(onceLocation);
    }

    /**
     * set the location once latest.
     */
    public void setOnceLocationLatest(boolean onceLocationLatest) {
        if (mClientOption == null) {
            HwLog.e(TAG, "error, setOnceLocationLatest client option is null");
            return;
        }
        mClientOption.setOnceLocationLatest(onceLocationLatest);
    }

    /**
     * set the wifi scan.
     */
    public void setWifiScan(boolean wifiScan) {
        if (mClientOption == null) {
            HwLog.e(TAG, "error, setWifiScan client option is null");
            return;
        }
        mClientOption.setWifiScan(wifiScan);
    }

    /**
     *set the wifi active scan.
     */
    public void setWifiActiveScan(boolean wifiActiveScan) {
        if (mClientOption == null) {
            HwLog.e(TAG, "error, setWifiActiveScan client option is null");
            return;
        }
        mClientOption.setWifiActiveScan(wifiActiveScan);
    }

    /**
     * set the location cache enable.
     */
    public void setLocationCacheEnable(boolean locationCacheEnable) {
        if (mClientOption == null) {
            HwLog.e(TAG, "error, setLocationCacheEnable client option is null");
            return;
        }
        mClientOption.setLocationCacheEnable(locationCacheEnable);
    }
}
