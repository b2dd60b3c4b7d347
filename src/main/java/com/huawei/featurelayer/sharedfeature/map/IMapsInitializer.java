/*
 * Declares map set-up calls: two int-returning queries, two initialize overloads that may throw
 * RemoteException, and three setters taking a boxed Boolean or an HwCoordType.
 */
package com.huawei.featurelayer.sharedfeature.map;

import android.content.Context;
import android.os.RemoteException;

/**
 * Map set-up behind {@link HwMapsInitializer}.
 */
public interface IMapsInitializer {
    int enableAutoSwitchProvider();

    int getProviderType();

    void initialize() throws RemoteException;

    void initialize(Context context) throws RemoteException;

    void setDownloadCoordinateConvertLibrary(Boolean bDown);

    void setNetworkEnabled(Boolean bEnable);

    void setCoordType(HwCoordType type);
}
