// Stand-in for the car display SDK's CardMgr: the cards shown on the connected car's screen.
package com.huawei.hicarsdk.builder;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hicarsdk.exception.RemoteServiceNotRunning;
import com.huawei.hicarsdk.job.CreateCardBack;
import com.huawei.hicarsdk.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates, updates and removes cards on the car's screen. The cards are kept here, by id, as the
 * car would show them; without a connected car every call throws RemoteServiceNotRunning.
 */
public final class CardMgr {
    private static final Map<Integer, Bundle> CARDS = new HashMap<>();

    private static int sNextCardId = 1;

    private CardMgr() {
    }

    /**
     * Shows a new card and tells its id to callBack.
     */
    public static void createCard(Context context, CardBuilder cardBuilder, CreateCardBack callBack)
            throws RemoteServiceNotRunning {
        int cardId;
        synchronized (CARDS) {
            checkConnected(context);
            cardId = sNextCardId++;
            CARDS.put(cardId, cardBuilder.build());
        }
        if (callBack != null) {
            callBack.callBack(cardId);
        }
    }

    /**
     * Replaces the content of a card that the car shows.
     */
    public static void updateCard(Context context, int cardId, CardBuilder cardBuilder)
            throws RemoteServiceNotRunning {
        synchronized (CARDS) {
            checkConnected(context);
            CARDS.put(cardId, cardBuilder.build());
        }
    }

    /**
     * Removes a card from the car's screen.
     */
    public static void destoryCard(Context context, int cardId) throws RemoteServiceNotRunning {
        synchronized (CARDS) {
            checkConnected(context);
            CARDS.remove(cardId);
        }
    }

    /**
     * The card that the car shows under this id, as built; null when there is none.
     */
    public static Bundle getCard(int cardId) {
        synchronized (CARDS) {
            return CARDS.get(cardId);
        }
    }

    private static void checkConnected(Context context) throws RemoteServiceNotRunning {
        if (!CommonUtils.checkHiCarScreencastAndBind(context)) {
            throw new RemoteServiceNotRunning();
        }
    }
}
