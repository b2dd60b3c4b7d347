/*
 * Keeps a list of card form ids as Long values in shared preferences under the key
 * "fa_card_info_list". insertCardInfo and deleteCardInfo each read the whole list, change it and
 * write it back, and queryCardInfo returns the stored list, which the card refresh code walks to
 * refresh every card.
 */
package com.huawei.calendarsubscription.helper;

import android.content.Context;

import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.SpUtils;
import com.huawei.calendarsubscription.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class CardInfoHelper {
    private static final String TAG = "CardInfoHelper";
    private static final String FA_CARD_INFO_LIST = "fa_card_info_list";
    /**
     * Add card information
     * @param cardInfo card information
     */
    public static void insertCardInfo(Context context, long cardInfo) {
        if (context == null) {
            HwLog.error(TAG, "insertCardInfo context is null");
            return;
        }

        // Ids of zero or below are rejected before the stored list is read.
        if (cardInfo <= 0) {
            HwLog.error(TAG, "insertCardInfo formId is null.");
            return;
        }

        // The list is read through the application context but written through the caller's
        // context; an id already present is not appended, so inserting the same id twice keeps one
        // entry.
        List<Long> cardInfoList = queryCardInfo(Utils.getAppContext());
        if (!cardInfoList.contains(cardInfo)) {
            cardInfoList.add(cardInfo);
            SpUtils.setList(context, FA_CARD_INFO_LIST, cardInfoList);
        }
    }

    /**
     * Delete card information
     * @param cardId card information
     */
    public static void deleteCardInfo(Context context, long cardId) {
        if (context == null) {
            HwLog.error(TAG, "deleteCardInfo content is null");
            return;
        }
        List<Long> cardInfoList = queryCardInfo(Utils.getAppContext());
        // Every entry equal to cardId is removed, and the list is written back even when nothing
        // matched.
        cardInfoList.removeIf((Predicate<Long>) e -> isSameFormId(cardId, e));
        SpUtils.setList(context, FA_CARD_INFO_LIST, cardInfoList);
    }

    private static boolean isSameFormId(long cardId, Long e) {
        return e.longValue() == cardId;
    }

    /**
     * Query all card information stored in shared preferences
     */
    public static List<Long> queryCardInfo(Context context) {
        List<Long> cardInfoList = new ArrayList<>();
        if (context == null) {
            HwLog.error(TAG, "queryCardInfo content is null");
            return cardInfoList;
        }
        // The value returned is whatever SpUtils.getList gives for this key.
        cardInfoList = SpUtils.getList(context, FA_CARD_INFO_LIST, Long.class);
        return cardInfoList;
    }
}
