/*
 * Listener contract that is told when card content loading starts and then receives the loaded
 * card list.
 */
package com.huawei.calendarsubscription.cardcontentmanager;

import java.util.ArrayList;

public class SubCardCallbacks {
    public interface CardContentListener {
        void onStart();

        void onResult(ArrayList<SubCardContentInfo> cardContentList);
    }
}
