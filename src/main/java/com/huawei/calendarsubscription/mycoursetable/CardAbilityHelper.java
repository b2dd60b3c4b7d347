/*
 * Refreshes the course-table cards by binding to a refresh service class inside the app's own
 * package. startCardRefresh queues a CardRefreshTask on a background executor, and the task only
 * starts the connection. onServiceConnected turns the binder into a CardRemoteService and posts
 * message 1 to a handler on the worker looper. Handling 1 refreshes every stored form id and then
 * posts message 0, which unbinds and clears the service. The two messages are always handled in
 * that order, so each task makes one connect, refresh and disconnect pass.
 */
package com.huawei.calendarsubscription.mycoursetable;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.huawei.calendarsubscription.aidl.CardRemoteService;
import com.huawei.calendarsubscription.helper.CardInfoHelper;
import com.huawei.calendarsubscription.utils.BackgroundTaskUtils;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.ohos.localability.AbilityUtils;

import java.util.List;

public class CardAbilityHelper {
    /**
     * Resolved against context.getPackageName(), so the bound service must live in the caller's
     * own package.
     */
    private static final String CARD_CLASS_NAME = "com.huawei.ohos.service.CourseTableRefreshService";

    /**
     * Connect card ability.
     *
     * @param context the context.
     * @param serviceConnection the ability connection task.
     */
    public static void connectCardAbility(
            Context context, ServiceConnection serviceConnection) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), CARD_CLASS_NAME));
        try {
            boolean isConnectSuccess = false;
            // The application context is preferred when it exists, and disconnectCardAbility makes
            // the same choice, so a connection is unbound through the same context it was bound
            // with.
            if (null != context.getApplicationContext()) {
                isConnectSuccess = AbilityUtils
                        .connectAbility(context.getApplicationContext(), intent, serviceConnection);
            } else {
                isConnectSuccess = AbilityUtils.connectAbility(context, intent, serviceConnection);
            }
            HwLog.info("CardJsonUtil", "AbilityUtils.connectAbility: " + isConnectSuccess);
        } catch (IllegalStateException e) {
            HwLog.error("CardJsonUtil", "IllegalStateException: caller is wrong state, can't start ability."
                    + HwLog.printException(e));
        } catch (SecurityException e) {
            HwLog.error("CardJsonUtil", "SecurityException: ability can not be found, can't start ability."
                    + HwLog.printException(e));
        } catch (IllegalArgumentException e) {
            HwLog.error("CardJsonUtil", "ability can't be found, can't connect ability"
                    + HwLog.printException(e));
        } catch (Exception e) {
            HwLog.error("CardJsonUtil", "can't connect ability" + HwLog.printException(e));
        }
    }

    /**
     * Disconnect card ability.
     *
     * @param context the context.
     * @param serviceConnection the connection of the ability to disconnect.
     */
    public static void disconnectCardAbility(
            Context context, ServiceConnection serviceConnection) {
        if (context == null || serviceConnection == null) {
            HwLog.error("CardJsonUtil", "disconnectCardAbility context or connection is null.");
            return;
        }
        try {
            // Mirrors the context choice in connectCardAbility so that unbinding matches the
            // original binding.
            if (context.getApplicationContext() != null) {
                AbilityUtils.disconnectAbility(context.getApplicationContext(), serviceConnection);
            } else {
                AbilityUtils.disconnectAbility(context, serviceConnection);
            }
        } catch (IllegalArgumentException e) {
            HwLog.error("CardJsonUtil", "Service not registered." + HwLog.printException(e));
        } catch (Exception e) {
            HwLog.error("CardJsonUtil", "disconnectCardAbility exception." + HwLog.printException(e));
        }
    }

    /**
     * Refresh all card.
     *
     * @param context the context.
     * @param service the card ability.
     */
    public static void refreshAllCards(Context context, CardRemoteService service) {
        if (context == null || service == null) {
            HwLog.error("CardJsonUtil", "refreshAllCard context or service is null.");
            return;
        }
        // Get all the current formIds
        List<Long> cardFormIds = CardInfoHelper.queryCardInfo(context);
        HwLog.error("CardJsonUtil", "refreshAllCard cardFormIds.size(): " + cardFormIds.size());
        for (Long formId : cardFormIds) {
            refreshCard(context, formId, service);
        }
    }

    /**
     * Refresh card.
     *
     * @param context the context.
     * @param formId the id of one card.
     * @param service the card ability.
     */
    public static void refreshCard(
            Context context, long formId, CardRemoteService service) {
        if (context == null || service == null) {
            HwLog.error("CardJsonUtil", "refresh card context or service is null.");
            return;
        }
        // Form ids below Integer.MAX_VALUE are skipped; for example 5 is skipped while 2147483648
        // is passed to the service.
        if (formId < Integer.MAX_VALUE) {
            HwLog.error("CardJsonUtil", "refreshCard return as invalid formId:" + formId);
            return;
        }
        HwLog.info("CardJsonUtil", "refreshCard formId is " + formId);
        try {
            // The current timetable data is fetched again for each card, so every card is sent the
            // data as it stands at that call.
            service.refreshCardData(CourseTimeTableUtils.getCurrentTimeData(), formId);
        } catch (RemoteException e) {
            HwLog.error("CardJsonUtil", "connectCardAbility refreshCard RemoteException.");
        } catch (Exception e) {
            HwLog.error("CardJsonUtil", "connectCardAbility refreshCard Exception.");
        }
    }

    /**
     * Start card refresh.
     * @param context the context.
     */
    public static void startCardRefresh(Context context) {
        // Returns at once; connecting and refreshing happen later, on the background executor and
        // then on the worker handler.
        BackgroundTaskUtils.execute(new CardRefreshTask(context));
    }

    static class CardRefreshTask implements Runnable {
        private Context context;
        private CardRemoteService cardService = null;
        private ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                HwLog.info("CardJsonUtil", "ability onServiceConnected");
                if (iBinder == null) {
                    HwLog.info("CardJsonUtil", "iBinder is null.");
                    return;
                }
                // If the binder cannot be converted, the failure is only logged, no refresh
                // message is posted and the connection stays bound.
                cardService = CardRemoteService.CardRemoteServiceStub.fromBinder(iBinder);
                if (cardService != null) {
                    // CardService connect success and refresh all cards
                    Message msg = Message.obtain();
                    msg.what = 1;
                    // Any pending refresh message is dropped first, so at most one refresh is
                    // queued for this task.
                    if (handler.hasMessages(1)) {
                        handler.removeMessages(1);
                    }
                    handler.sendMessage(msg);
                } else {
                    HwLog.error("CardJsonUtil", "refresh service is null");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                HwLog.info("CardJsonUtil", "ability onServiceDisconnected");
                cardService = null;
            }
        };

        /**
         * Bound to the worker thread's looper, so the refresh and the disconnect run one after
         * another on that thread and not on the thread that receives the connection callback.
         */
        private Handler handler = new Handler(BackgroundTaskUtils.WORKER_THREAD.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        HwLog.info("CardJsonUtil", "mHandler disconnectAbility");
                        // Unbinding here ends the pass; cardService is cleared as well because
                        // onServiceDisconnected is not relied on to run after an explicit unbind.
                        disconnectCardAbility(context, serviceConnection);
                        cardService = null;
                        break;
                    case 1:
                        // Uses the cardService stored in onServiceConnected; the disconnect
                        // message is posted only after every card has been refreshed.
                        refreshAllCards(context, cardService);
                        Message msgTmp = Message.obtain();
                        msgTmp.what = 0;
                        if (handler.hasMessages(0)) {
                            handler.removeMessages(0);
                        }
                        // Disconnect ability.
                        handler.sendMessage(msgTmp);
                        break;
                    default:
                        break;
                }
            }
        };

        CardRefreshTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Only starts the binding; the remaining steps are driven by the connection callback
            // and the handler messages.
            connectCardAbility(context, serviceConnection);
        }
    }
}
