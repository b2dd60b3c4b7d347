/*
 * Implements the HiCar SDK operation service for the calendar. Starting a HiCar session resets the
 * stored calendar id and has the HiCarDealDataService singleton set up its cards, and stopping the
 * session tears that singleton down. The media callbacks return the given bundle unchanged, and
 * isKeepConnect reports false.
 */
package com.huawei.calendar.hicar;

import android.os.Bundle;

import com.android.calendar.Log;
import com.huawei.hicarsdk.controller.AbstractCarOperationService;

import java.util.Optional;

/**
 * hicar服务
 */
public class ServiceHiCarMgr extends AbstractCarOperationService {
    @Override
    public void removeCard(int screenId) {
    }

    @Override
    public Bundle callMediaStart(Bundle data) {
        return getOptionalBundle(data);
    }

    /**
     * Returns the bundle as given, or null if it was null.
     */
    private Bundle getOptionalBundle(Bundle data) {
        Optional<Bundle> bundle = Optional.ofNullable(data);
        return bundle.orElse(null);
    }

    @Override
    public Bundle callMediaDestroy(Bundle data) {
        return getOptionalBundle(data);
    }

    @Override
    public Bundle callMediaRestart(Bundle data) {
        return getOptionalBundle(data);
    }

    @Override
    public boolean isKeepConnect() {
        return false;
    }

    @Override
    public void callBackApp(Bundle callbackApp) {
    }

    @Override
    public void hiCarStarted(Bundle hiCarSession) {
        Log.info("AbstractCarOperationService ", "hiCarStarted start");
        HiCarCalendarUtils.setCalendarNoneId(getApplicationContext());
        HiCarDealDataService.getInstance().initCard(getApplicationContext());
    }

    @Override
    public void hiCarStopped(Bundle hiCarSession) {
        Log.info("AbstractCarOperationService ", "hiCarStopped ");
        HiCarDealDataService.getInstance().onDestroy();
    }
}
