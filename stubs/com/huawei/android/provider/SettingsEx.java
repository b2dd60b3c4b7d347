// Stand-in for the vendor framework's SettingsEx: vendor settings read from the platform's system settings table.
package com.huawei.android.provider;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Settings helpers. A plain phone keeps the vendor settings in the system settings table.
 */
public class SettingsEx {
    private SettingsEx() {
    }

    /**
     * Returns the setting of the given user as an int, or the default when it is not set. An app
     * reads the settings of the user it runs as.
     */
    public static int getIntForUser(ContentResolver resolver, String name, int def, int userId) {
        return Settings.System.getInt(resolver, name, def);
    }

    /**
     * The vendor system settings.
     */
    public static class Systemex {
        private Systemex() {
        }

        public static int getInt(ContentResolver resolver, String name, int def) {
            return Settings.System.getInt(resolver, name, def);
        }

        public static String getString(ContentResolver resolver, String name) {
            return Settings.System.getString(resolver, name);
        }
    }
}
