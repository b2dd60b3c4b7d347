/*
 * Connects the phone calendar to a paired watch over the wear engine's peer-to-peer channel, in
 * both directions. To send, tryToSendMessage goes to getConnectedDevices, which takes the first
 * connected bonded device, registers mReceiver on it and hands it to sendMessage. sendMessage
 * skips the send when the device and file MD5 match the last ones, and otherwise pings the device
 * under a two-minute watchdog before sending. Incoming payloads go to mReceiver, which uses
 * getMessageType to classify them and then queues a sync job or fires a snooze or dismiss intent.
 * The last synced file MD5 and last checked device uuid live in shared preferences, so they
 * outlast the process-wide singleton.
 */
package com.huawei.calendar.hiwearsync;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.alerts.AlertUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.android.os.BuildEx;
import com.huawei.calendar.hiwearsync.bean.SyncMessage;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.wearengine.HiWear;
import com.huawei.wearengine.device.Device;
import com.huawei.wearengine.device.DeviceClient;
import com.huawei.wearengine.p2p.Message;
import com.huawei.wearengine.p2p.P2pClient;
import com.huawei.wearengine.p2p.PingCallback;
import com.huawei.wearengine.p2p.Receiver;
import com.huawei.wearengine.p2p.SendCallback;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * HiWear sync helper.
 *
 */
public class HiWearSyncHelper {
    /**
     * The separator between event type and event id.
     */
    public static final String SYNC_SEPARATOR = ":";

    /**
     * The event id.
     */
    public static final String EVENT_ID = "eventId";

    /**
     * The event alarm time.
     */
    public static final String ALARM_TIME = "alarmtime";

    /**
     * The event start time.
     */
    public static final String EVENT_START = "eventstart";

    /**
     * The event end time.
     */
    public static final String EVENT_END = "eventend";

    /**
     * A UUID is a universal unique identifier. It is used to uniquely identify a device.
     */
    public static final String UUID = "uuid";

    /**
     * The alert type of dismiss
     */
    public static final String ALERT_TYPE_DISMISS = "ALERT_TYPE:DISMISS";

    /**
     * The alert type of snooze
     */
    public static final String ALERT_TYPE_SNOOZE = "ALERT_TYPE:SNOOZE";

    /**
     * Shared preference key of the MD5 of the last synced file.
     */
    public static final String HIWEAR_SYNCED_FILE_MD5 = "hiwear_synced_file_md5";

    private static final String TAG = "HiWearSync";

    /**
     * Ping result that lets sendMessage go on to the actual send; any other ping result is passed
     * straight to the caller's callback.
     */
    private static final int PING_SUCCESS_CODE = 202;

    /**
     * Code reported to the send callback on every local failure: no bonded or connected device,
     * device query failure, unchanged file on the same device, or ping timeout. Also used as the
     * watchdog Handler's message "what".
     */
    private static final int PING_EXCEPTION_CODE = 203;

    /**
     * Peer package and fingerprint are set on the P2pClient in the constructor, before any ping,
     * send or receiver registration.
     */
    private static final String PEER_PKG_NAME = "com.huawei.ohos.calendar";
    private static final String PEER_PKG_NAME_SIGN =
            "com.huawei.ohos.calendar_BCgpfcWNSKWgvxsSILxooQZyAmKYsFQnM" +
                    "TibnfrKQqK9M0ABtXH+GbsOscsnVvVc5qIDiFEyEOYMSF7gJ7Vb5Mc=";

    /**
     * Preference key holding the uuid of the last device sendMessage checked; a change of device
     * forces a resend even when the file MD5 is unchanged.
     */
    private static final String HIWEAR_CHECKED_DEVICE_UUID = "hiwear_checked_device_uuid";

    /**
     * 1000 * 120 = 120000 ms, so a ping that has not answered within two minutes is reported as
     * PING_EXCEPTION_CODE.
     */
    private static final int MESSAGE_DELAY_TIME = 1000 * 120;

    /**
     * Plain-text payload from the watch, matched exactly before any JSON parsing is tried.
     */
    private static final String CALENDAR_START_SYNC = "Calendar Start Sync";

    /**
     * These two values double as the "type" field expected inside a JSON SyncMessage.
     */
    private static final String SYNC_MSG_TYPE_SNOOZE = "SYNC_MSG_TYPE_SNOOZE";

    private static final String SYNC_MSG_TYPE_DISMISS = "SYNC_MSG_TYPE_DISMISS";

    private static final String SYNC_MSG_TYPE_REQUEST_SYNC = "SYNC_MSG_TYPE_REQUEST_SYNC";

    /**
     * Returned by getMessageType for anything unrecognised; mReceiver's default branch logs it.
     */
    private static final String SYNC_MSG_TYPE_INVALID = "SYNC_MSG_TYPE_INVALID";

    private static final int FILE_MESSAGE_TYPE = 2;
    /**
     * Compared against BuildEx.VERSION.EMUI_SDK_INT in isUseDistributeKvStore.
     */
    private static final int EMUI_11_0_1_VERSION = 26;
    private static HiWearSyncHelper sSyncHelper;

    private Context mContext;

    private P2pClient mP2pClient;

    private DeviceClient mDeviceClient;

    /**
     * The same instance is registered per device and unregistered in cancelReceiveMessage, so it
     * must stay one field rather than a new object per call.
     */
    private Receiver mReceiver = new Receiver() {
        @Override
        public void onReceiveMessage(Message message) {
            if (message == null) {
                Log.info(TAG, "ReceiveMessage message is null");
                return;
            }
            byte[] data = message.getData();
            if (data == null) {
                Log.warning(TAG, "data is null");
                return;
            }
            // Payload bytes are read as UTF-8 text, both for the plain sync request and for JSON.
            String dataString = new String(data, StandardCharsets.UTF_8);
            String syncMessageType = getMessageType(dataString);
            switch (syncMessageType) {
                case SYNC_MSG_TYPE_REQUEST_SYNC:
                    Log.info(TAG, "ReceiveMessage , watch start calendar to sync");
                    // Clearing the stored MD5 makes the next sendMessage treat the file as
                    // changed, so the watch's explicit request is never skipped as a duplicate.
                    Utils.setSharedPreference(mContext, HIWEAR_SYNCED_FILE_MD5, "");
                    HiWearSyncJobController.getsInstance(mContext).requestSyncJob(new Bundle());
                    break;
                case SYNC_MSG_TYPE_SNOOZE:
                    Log.info(TAG, "ReceiveMessage , watch start to sync snooze");
                    // The whole raw JSON string is handed to AlertUtils, which parses the event
                    // details itself.
                    AlertUtils.createSnoozeIntent(mContext, dataString, false);
                    break;
                case SYNC_MSG_TYPE_DISMISS:
                    Log.info(TAG, "ReceiveMessage , watch start to sync dismiss");
                    AlertUtils.createDismissIntent(mContext, dataString, false);
                    break;
                default:
                    Log.error(TAG, "Unknown sync message type.");
                    break;
            }
        }
    };

    /**
     * Used only when getInstance gets a null context; falls back to the app-wide context from
     * Utils.
     */
    private HiWearSyncHelper() {
        this(Utils.getAppContext());
    }

    /**
     * With a null context the method returns early, leaving mContext and both clients null.
     */
    private HiWearSyncHelper(Context context) {
        if (context == null) {
            return;
        }
        Log.info(TAG, "HiWearSyncHelper init");
        mContext = context;
        mP2pClient = HiWear.getP2pClient(context);
        mP2pClient.setPeerPkgName(PEER_PKG_NAME);
        mP2pClient.setPeerFingerPrint(PEER_PKG_NAME_SIGN);
        mDeviceClient = HiWear.getDeviceClient(context);
    }

    /**
     * The first non-null context creates and caches the singleton from its application context. A
     * null context yields a fresh, uncached instance on each call.
     */
    public static HiWearSyncHelper getInstance(Context context) {
        Log.info(TAG, "HiWearSyncHelper getInstance");
        if (context != null) {
            if (sSyncHelper == null) {
                sSyncHelper = new HiWearSyncHelper(context.getApplicationContext());
            }
        } else {
            return new HiWearSyncHelper();
        }
        return sSyncHelper;
    }

    /**
     * Asks for bonded devices asynchronously and acts on the first one reporting isConnected. The
     * receiver is registered on that device before the send, so the watch's replies can reach
     * mReceiver. An empty list, no connected device, or a failed query each end in
     * executeFailCallback.
     */
    private void getConnectedDevices(final Message message, final SendCallback sendCallback, final String fileMd5) {
        Log.info(TAG, "getConnectedDevices");
        mDeviceClient.getBondedDevices().addOnSuccessListener(new OnSuccessListener<List<Device>>() {
            @Override
            public void onSuccess(List<Device> devices) {
                Log.info(TAG, "getConnectedDevices onSuccess");
                if (devices == null || devices.size() == 0) {
                    executeFailCallback(sendCallback);
                } else {
                    for (Device device : devices) {
                        if (device.isConnected()) {
                            registerRecevier(device);
                            sendMessage(device, message, sendCallback, fileMd5);
                            return;
                        }
                    }
                    Log.info(TAG, "getConnectedDevices has no connected device");
                    executeFailCallback(sendCallback);
                }
            }
        })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.info(TAG, "getConnectedDevices onFailure");
                    executeFailCallback(sendCallback);
                }
            });
    }

    /**
     * A null callback is tolerated here, so this can be called from any branch without checks.
     */
    private void executeFailCallback(SendCallback sendCallback) {
        Log.info(TAG, "execute fail branch callback when the sync conditions are not met.");
        if (sendCallback != null) {
            sendCallback.onSendResult(PING_EXCEPTION_CODE);
        }
    }

    /**
     * Register the Receiver in advance and get the connected devices
     */
    public void registerReceiverAdvance() {
        // Same device selection as getConnectedDevices, but it only registers mReceiver; every
        // failure is just logged and nothing is sent.
        mDeviceClient.getBondedDevices().addOnSuccessListener(new OnSuccessListener<List<Device>>() {
            @Override
            public void onSuccess(List<Device> devices) {
                Log.info(TAG, "registerReceiverAdvance getConnectedDevices onSuccess");
                if (devices == null || devices.size() == 0) {
                    return;
                } else {
                    for (Device device : devices) {
                        if (device.isConnected()) {
                            registerRecevier(device);
                            return;
                        }
                    }
                    Log.info(TAG, "registerReceiverAdvance getConnectedDevices has no connected device");
                    return;
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.info(TAG, " registerReceiverAdvance" + "getConnectedDevices onFailure");
            }
        });
    }

    /**
     * A null device is ignored. Registration success or failure is only logged, so a send may go
     * ahead even if registration failed.
     */
    private void registerRecevier(Device device) {
        if (device != null) {
            mP2pClient.registerReceiver(device, mReceiver)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.info(TAG, "registerReceiver onSuccess ");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.info(TAG, "registerReceiver onFailure e =" + e);
                    }
                });
        }
    }

    /**
     * Try to send message to watch device .
     *
     * @param message to send.
     * @param sendCallback send result callback
     * @param fileMd5 calendar file MD5
     */
    public void tryToSendMessage(Message message, SendCallback sendCallback, String fileMd5) {
        Log.info(TAG, "tryToSendMessage");
        // On this early return the callback is never invoked, so callers get no result when the KV
        // store path is active.
        if (message == null || isUseDistributeKvStore() || sendCallback == null) {
            Log.info(TAG, "tryToSendMessage message or sendCallback is null or iskvsync");
            return;
        }
        getConnectedDevices(message, sendCallback, fileMd5);
    }

    private void sendMessage(final Device device, final Message message, final SendCallback sendCallback,
        String fileMd5) {
        Log.info(TAG, "sendMessage");
        if (message == null || device == null || sendCallback == null) {
            Log.info(TAG, "sendMessage message or device or sendCallback is null");
            return;
        }
        Log.info(TAG, "sendMessageall device:" + device.toString());
        // Example with stored uuid "A" and stored MD5 "x". Device A with MD5 "x" is skipped with
        // PING_EXCEPTION_CODE. Device A with MD5 "y" goes on. Device B stores "B" and goes on
        // whatever the MD5. The MD5 preference is only cleared here in this code, never written.
        String oldFileMd5 = Utils.getSharedPreference(mContext, HIWEAR_SYNCED_FILE_MD5, "");
        String oldUuid = Utils.getSharedPreference(mContext, HIWEAR_CHECKED_DEVICE_UUID, "");
        if (!TextUtils.equals(device.getUuid(), oldUuid)) {
            Utils.setSharedPreference(mContext, HIWEAR_CHECKED_DEVICE_UUID, device.getUuid());
        } else {
            if (TextUtils.equals(fileMd5, oldFileMd5)) {
                Log.info(TAG, "HiWear Sync file and device all same to last once, end the request.");
                sendCallback.onSendResult(PING_EXCEPTION_CODE);
                return;
            }
            Log.debug(TAG, "do nothing");
        }
        // Watchdog on the main looper: if the ping callback does not run within
        // MESSAGE_DELAY_TIME, the sender still gets PING_EXCEPTION_CODE.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message message) {
                super.handleMessage(message);
                Log.warning(TAG, "ping callback function is not invoked in a timely manner.");
                sendCallback.onSendResult(PING_EXCEPTION_CODE);
            }
        };
        handler.sendEmptyMessageDelayed(PING_EXCEPTION_CODE, MESSAGE_DELAY_TIME);
        mP2pClient.ping(device, new PingCallback() {
            @Override
            public void onPingResult(int resultCode) {
                Log.info(TAG, "onPingResult resultCode =" + resultCode);
                // Removing the pending message first stops the watchdog from also reporting a
                // timeout after a timely ping result.
                handler.removeMessages(PING_EXCEPTION_CODE);
                if (resultCode == PING_SUCCESS_CODE) {
                    // The P2pClient reports the send outcome to the same callback, so callers see
                    // exactly one result on this path.
                    mP2pClient.send(device, message, sendCallback);
                } else {
                    sendCallback.onSendResult(resultCode);
                }
            }
        });
    }

    /**
     * cancel receive message .
     */
    public void cancelReceiveMessage() {
        // The null check covers instances built with a null context, whose P2pClient was never
        // created.
        if (mP2pClient != null) {
            mP2pClient.unregisterReceiver(mReceiver);
        }
    }


    /**
     * The exact plain-text request is checked first, since it is not JSON. Anything else is parsed
     * with Gson as a SyncMessage. A null parse result, a missing type, an unknown type or
     * malformed JSON all map to SYNC_MSG_TYPE_INVALID.
     */
    private String getMessageType(String dataString) {
        if (CALENDAR_START_SYNC.equals(dataString)) {
            return SYNC_MSG_TYPE_REQUEST_SYNC;
        }

        try {
            Gson gson = new Gson();
            SyncMessage syncMessage = gson.fromJson(dataString, SyncMessage.class);

            if (syncMessage == null) {
                return SYNC_MSG_TYPE_INVALID;
            }

            String syncMessageType = syncMessage.getType();
            if (syncMessageType == null) {
                Log.error(TAG, "Invalid sync message type");
                return SYNC_MSG_TYPE_INVALID;
            }
            switch (syncMessageType) {
                case SYNC_MSG_TYPE_SNOOZE:
                    return SYNC_MSG_TYPE_SNOOZE;
                case SYNC_MSG_TYPE_DISMISS:
                    return SYNC_MSG_TYPE_DISMISS;
                default:
                    Log.error(TAG, "Invalid sync message type: " + syncMessage.getType());
                    return SYNC_MSG_TYPE_INVALID;
            }
        } catch (JsonSyntaxException ex) {
            Log.error(TAG, "Invalid sync message: " + dataString);
            return SYNC_MSG_TYPE_INVALID;
        }
    }

    /**
     * Whether the distributed KV store is used instead of the HiWear P2P synchronization.
     *
     * @return true: EMUI SDK version is 26 or later, HiWear synchronization function not executed;
     *         false: HiWear synchronization function executed.
     */
    public static boolean isUseDistributeKvStore() {
        // For example, SDK 25 gives false and the P2P path runs; SDK 26 or higher gives true and
        // sends and sync job requests are skipped.
        boolean isNewConnect = BuildEx.VERSION.EMUI_SDK_INT >= EMUI_11_0_1_VERSION;
        Log.info(TAG, "isUseDistributeKvStore : " + isNewConnect);
        return isNewConnect;
    }
}
