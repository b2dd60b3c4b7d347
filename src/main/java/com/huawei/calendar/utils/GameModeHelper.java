/*
 * Reports whether game do-not-disturb is in effect, which needs both the secure setting
 * game_dnd_mode to equal 1 and ActivityManagerEx.isGameDndOn to return true. The setting is read
 * first, so the system call is skipped when the switch is off. A missing setting reads as 2,
 * meaning off, and a missing extension API reads as false.
 */
package com.huawei.calendar.utils;

import android.content.Context;
import android.provider.Settings;

import com.android.calendar.Log;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.util.NoExtAPIException;

public class GameModeHelper {
    private static final String GAME_DND_MODE = "game_dnd_mode";
    private static final int GAME_DND_MODE_CLOSE = 2;
    private static final int GAME_DND_MODE_OPEN = 1;
    private static final String TAG = "GameModeHelper";

    public static boolean isInGameDndOn(Context context) {
        return isGameDndSwitchOn(context) && isGameDndOn();
    }

    private static boolean isGameDndOn() {
        boolean gameDnd = false;
        try {
            gameDnd = ActivityManagerEx.isGameDndOn();
        } catch (NoExtAPIException e) {
            Log.error(TAG, "NoExtAPIException!");
        }
        Log.info(TAG, "gameDndOn: " + gameDnd);
        return gameDnd;
    }

    private static boolean isGameDndSwitchOn(Context context) {
        if (context == null) {
            Log.error(TAG, "context == null");
            return false;
        }
        int gameDnd = Settings.Secure.getInt(context.getContentResolver(), GAME_DND_MODE, GAME_DND_MODE_CLOSE);
        boolean isGameDndSwitchOn = gameDnd == GAME_DND_MODE_OPEN;
        Log.info(TAG, "game_dnd_mode = " + isGameDndSwitchOn);
        return isGameDndSwitchOn;
    }
}
