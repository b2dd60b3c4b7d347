/*
 * Location client contract: after init with a context, the caller sets options and a listener,
 * then starts and stops location updates, and onDestroy ends the client. No method returns a
 * location, so results reach the caller only through HwMapLocationListener.
 */
package com.huawei.featurelayer.sharedfeature.map;

import android.content.Context;

import com.huawei.featurelayer.sharedfeature.map.location.HwMapLocationClientOption;
import com.huawei.featurelayer.sharedfeature.map.location.HwMapLocationListener;

/**
 * The location client behind {@link com.huawei.featurelayer.sharedfeature.map.location.HwMapLocationClient}.
 */
public interface ILocationClient {
    void init(Context context);

    void startLocation();

    void stopLocation();

    void onDestroy();

    void setLocationOption(HwMapLocationClientOption option);

    void setLocationListener(HwMapLocationListener listener);

    void unRegisterLocationListener(HwMapLocationListener listener);
}
