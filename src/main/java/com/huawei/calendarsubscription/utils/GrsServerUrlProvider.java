package com.huawei.calendarsubscription.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.GrsClient;

import java.util.Locale;

/**
 *  get grs server Url
 */
public class GrsServerUrlProvider {
    private static final String logTag = "o";
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile GrsServerUrlProvider instance = null;
    private volatile String country;
    private GrsClient grsClient;

    public static GrsServerUrlProvider getInstance() {
        if (instance == null) {
            synchronized (GrsServerUrlProvider.class) {
                if (instance == null) {
                    instance = new GrsServerUrlProvider();
                }
            }
        }
        return instance;
    }

    /**
     * To refresh the country.
     */
    public synchronized void refreshCountry() {
        // refresh country
        String curCountry = SystemPropertiesEx.get("ro.hw.country", "");
        if (TextUtils.isEmpty(curCountry)) {
            // if we can't get current country code, then we shall use last country code
            return;
        }
        // A fixed English locale keeps upper-casing independent of the device language.
        curCountry = curCountry.toUpperCase(new Locale("EN"));
        // if country is changed or client is null, re init client
        if (!curCountry.equalsIgnoreCase(country) || null == grsClient) {
            GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
            grsBaseInfo.setSerCountry(curCountry);
            Context context = Utils.getAppContext();
            // Returning before country is set means the next call retries building the client.
            if (null == context) {
                HwLog.error(logTag, "invalid init params for context is null");
                return;
            }
            grsClient = new GrsClient(context, grsBaseInfo);
        }
        country = curCountry;
    }

    /**
     * Get server URL.
     *
     * @param serverName The server name.
     * @param company The company name.
     * @return The server URL
     */
    public synchronized String getServerUrl(String serverName, String company) {
        // Returns an empty string when serverName is empty, network use is not allowed, or no
        // client could be built.
        HwLog.info(logTag, "getServerUrl");
        if (TextUtils.isEmpty(serverName)) {
            return "";
        }
        String result = "";
        if (isNetworkAllowed()) {
            // Refreshed on every lookup so a country change is picked up before resolving the URL.
            refreshCountry();
            if (null != grsClient) {
                result = grsClient.synGetGrsUrl(serverName, company);
            }
        }
        return result;
    }

    /**
     * Network access depends on the user having allowed subscriptions.
     */
    public static boolean isNetworkAllowed() {
        boolean isAllowAccessNet = TrueSubscriptionUtils.isUserAllowSubscription(Utils.getAppContext());
        if (!isAllowAccessNet) {
            HwLog.error(logTag, "isAllowAccessNet not all access Internet");
            return false;
        }
        return true;
    }
}
