/*
 * Static helpers for abilities and device identifiers, most of which forward their arguments
 * unchanged to AbilityProxy.INSTANCE and return its result. Only disconnectAbility and the two
 * device identifier getters do their own work. The getters look up an IBinder through
 * SystemServices.getDeviceIdService, send a request Parcel and read a reply laid out as an int
 * status followed by a string. Any failure along that path is reported as an empty Optional and
 * never as an exception.
 */
package com.huawei.ohos.localability;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;
import java.util.Optional;

import ohos.ohos.ohos.ohos.ohos.AbilityProxy;
import ohos.ohos.ohos.ohos.ohos.SystemServices;

/**
 * Ability
 */
public class AbilityUtils {
    /**
     * PARAM_KEY_INSTALL_ON_DEMAND
     */
    public static final String PARAM_KEY_INSTALL_ON_DEMAND = "ohos.extra.param.key.INSTALL_ON_DEMAND";
    /**
     * PARAM_KEY_INSTALL_WITH_BACKGROUND
     */
    public static final String PARAM_KEY_INSTALL_WITH_BACKGROUND = "ohos.extra.param.key.INSTALL_WITH_BACKGROUND";

    /**
     * connect ability
     *
     * @param context context
     * @param intent intent
     * @param connection ServiceConnection
     * @return true or false
     */
    public static boolean connectAbility(Context context, Intent intent, ServiceConnection connection) {
        // The boolean from the proxy is passed back unchanged; this class adds no checks of its
        // own.
        return AbilityProxy.INSTANCE.connectAbility(context, intent, connection);
    }

    /**
     * disconnectAbility
     *
     * @param context context
     * @param connection ServiceConnection
     */
    public static void disconnectAbility(Context context, ServiceConnection connection) {
        Log.d("AbilityProxy", "AbilityProxy::disconnectAbility");
        // A null context fails fast with IllegalArgumentException after an error log, so callers
        // see a clear cause instead of a NullPointerException from unbindService.
        if (context == null) {
            Log.e("AbilityProxy", "AbilityProxy::disconnectAbility context is null!");
            throw new IllegalArgumentException("context is null, can't disconnect ability");
        }
        // Unbinding goes straight to the Android Context and not through AbilityProxy. Android
        // throws IllegalArgumentException if this connection was never bound on that context.
        context.unbindService(connection);
    }

    /**
     * get device serialId
     *
     * @return serialId
     */
    public static Optional<String> getDeviceSerialID() {
        IBinder bundleMgrProxy = SystemServices.getDeviceIdService();
        // A missing service is only logged as a warning; control falls through to the final empty
        // Optional.
        if (bundleMgrProxy == null) {
            Log.w("DeviceInfo", "getDeviceSerialID failed, bundleMgr is null");
        } else {
            // Both parcels come from the pool and are recycled in the finally block. This covers
            // the normal path, the non-zero status return and the RemoteException return.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String deviceSerialId = "";
            try {
                // The interface token is written first because the receiving Binder checks it
                // before reading the request.
                data.writeInterfaceToken("ohos.system.IDeviceId");
                // Transaction code 2 selects this query; flags 0 makes the call synchronous, so
                // the reply is filled before transact returns.
                bundleMgrProxy.transact(2, data, reply, 0);
                int errCode = reply.readInt();
                // A non-zero status means the string that follows is not read and the result is
                // empty.
                if (errCode != 0) {
                    Log.e("DeviceInfo", "getDeviceSerialID failed error code is: " + errCode);
                    return Optional.empty();
                }
                deviceSerialId = reply.readString();
            } catch (RemoteException e) {
                Log.e("DeviceInfo", "getDeviceSerialID RemoteException occur");
                return Optional.empty();
            } finally {
                data.recycle();
                reply.recycle();
            }
            // readString can yield null, which becomes an empty Optional rather than
            // Optional.of(null).
            if (deviceSerialId != null) {
                return Optional.of(deviceSerialId);
            }
        }
        return Optional.empty();
    }

    /**
     * get device UDID
     *
     * @return UDID
     */
    public static Optional<String> getDeviceUDID() {
        // Same request and reply handling as getDeviceSerialID, except that this method sends
        // transaction code 1 and uses different log text.
        IBinder bundleMgrProxy = SystemServices.getDeviceIdService();
        if (bundleMgrProxy == null) {
            Log.w("DeviceInfo", "getDeviceUdid failed, bundleMgr is null");
        } else {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String deviceUdId = "";
            try {
                data.writeInterfaceToken("ohos.system.IDeviceId");
                bundleMgrProxy.transact(1, data, reply, 0);
                int errCode = reply.readInt();
                if (errCode != 0) {
                    Log.e("DeviceInfo", "getDeviceUdid failed error code is: " + errCode);

                    return Optional.empty();
                }
                deviceUdId = reply.readString();
            } catch (RemoteException e) {
                Log.e("DeviceInfo", "getDeviceUDID RemoteException occur");
                return Optional.empty();
            } finally {
                data.recycle();
                reply.recycle();
            }
            // Only a non-null string read from a reply with status 0 reaches this return.
            if (deviceUdId != null) {
                return Optional.of(deviceUdId);
            }
        }
        return Optional.empty();
    }

    /**
     * get launch intents from bundle name.
     *
     * @param bundleName bundleName
     * @return launch intents
     */
    public static List<Intent> getLaunchIntents(String bundleName) {
        return AbilityProxy.INSTANCE.getLaunchIntents(bundleName);
    }

    /**
     * start  Ability.
     *
     * @param context context
     * @param intent intent
     */
    public static void startAbility(Context context, Intent intent) {
        AbilityProxy.INSTANCE.startAbility(context, intent);
    }

    /**
     * start  Ability for result.
     *
     * @param context context
     * @param intent intent
     * @param requestCode requestCode
     */
    public static void startAbilityForResult(Context context, Intent intent, int requestCode) {
        AbilityProxy.INSTANCE.startAbilityForResult(context, intent, requestCode);
    }

    /**
     * start  Ability with wait.
     *
     * @param context context
     * @param intent intent
     */
    public static void startAbilityMaywait(Context context, Intent intent) {
        // The third argument is always true here; callers cannot choose a different value.
        AbilityProxy.INSTANCE.startAbilityMayWait(context, intent, true);
    }

    /**
     * start foreground Ability.
     *
     * @param context context
     * @param intent intent
     */
    public static void startForegroundAbility(Context context, Intent intent) {
        AbilityProxy.INSTANCE.startForegroundAbility(context, intent);
    }

    /**
     * stop Ability.
     *
     * @param context context
     * @param intent intent
     * @return true or false
     */
    public static boolean stopAbility(Context context, Intent intent) {
        // The proxy's boolean result is returned unchanged.
        return AbilityProxy.INSTANCE.stopAbility(context, intent);
    }
}
