/*
 * Stores account-related boolean flags in one private shared-preferences file and removes dialog
 * fragments by tag. HwIdManager reads and writes the network-use keys through getBoolean and
 * setBoolean.
 */
package com.android.calendar.hap.account;

import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.calendar.Log;
import com.android.calendar.util.HwUtils;

public class HwIdUtils {
	public static final String KEY_ACCOUNT_CHANGED = "account_changed";

	public static final String KEY_DIALOG_CANCEL = "is_dialog_cancel";

	/**
	 * allowed to use network
	 */
	public static final String KEY_ALLOW_USE_NETWORK = "allow_use_network";

	/**
	 * Set to true by HwIdManager.dispose on every dispose.
	 */
	public static final String KEY_NETWORK_USE_REMINDER_ONCE = "network_use_not_reminded_once";

	/**
	 * When true, dispose leaves KEY_ALLOW_USE_NETWORK as it is.
	 */
	public static final String KEY_NETWORK_USE_NOT_REMINDER = "network_use_not_reminded";

	public static final int FORCE_FETCH = 1;

	private static final String TAG = HwIdUtils.class.getSimpleName();

	private static final String ACCOUNT_SETTINGS_PREFERENCES_NAME = "account_settings_preferences";

	private HwIdUtils() {

	}

	/**
	 * Every flag lives in this one private file.
	 */
	private static SharedPreferences getAccountSettingsPreferences(
			Context context) {
		return context.getSharedPreferences(ACCOUNT_SETTINGS_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key,
			boolean defaultValue) {
		// A missing key yields defaultValue.
		return getAccountSettingsPreferences(context).getBoolean(key,
				defaultValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		SharedPreferences sharePrefs = HwIdUtils
				.getAccountSettingsPreferences(context);
		SharedPreferences.Editor editor = sharePrefs.edit();
		editor.putBoolean(key, value);
		// apply writes to disk asynchronously, but the in-memory value changes at once, so a
		// following getBoolean sees it.
		editor.apply();
	}

	/**
	 * Does nothing unless a fragment with this tag exists; the transaction is committed only after
	 * a removal.
	 */
	public static void removeDialog(String tag, FragmentManager fragment) {
		if (fragment == null) {
			return;
		}
		FragmentTransaction transaction = fragment.beginTransaction();
		Fragment oldFragment = (Fragment) fragment.findFragmentByTag(tag);
		if (oldFragment != null) {
			Log.info("HwIdUtil", "removeDialog:" + tag);
			transaction.remove(oldFragment);
			// Only logs; the commit below runs either way.
			if (HwUtils.isFastExecute() && ActivityManager.isUserAMonkey()) {
				Log.warning(TAG, "It's fast execute on monkey testing in removeDialog");
			}
			Log.info(TAG, "in removeDialog HwIdUtils");
			transaction.commit();
		}
	}
}
