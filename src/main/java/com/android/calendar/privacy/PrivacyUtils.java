/*
 * Builds privacy statement addresses from the default locale. getPrivacyUrl appends fixed and
 * locale query parameters to a given host. getOobePrivacyUrl builds a bundled asset path chosen by
 * map type and, when listed, by language. Both get their language code from getLanguageCode.
 */
package com.android.calendar.privacy;

import android.text.TextUtils;

import java.util.Locale;

public class PrivacyUtils {
    private static final String TAG = "PrivacyUtils";
    private static final String OOBE_HOST_START_STRING = "file:///android_asset/oobe/calendar-privacy-statement";
    private static final String OOBE_URL_END_STRING = ".htm";
    private static final String GAODE_STRING = "gaode";
    private static final String BAIDU_STRING = "baidu";
    private static final String[] SUPPORT_LANGUAGE_FOR_OOBE = {
        "bo-cn", "en-us", "ug-cn", "zh-cn", "zh-hk", "zh-tw"
    };
    private static final int GAODE_MAP_TYPE_VALUE = 0;

    private PrivacyUtils() {
    }

    public static String getPrivacyUrl(String string, String contentTag, String version) {
        StringBuilder builder = new StringBuilder();
        // No separator is inserted after the host, and the values are not encoded. For example,
        // host H, tag "di", version V and locale zh-CN give
        // Hcountry=CN&language=zh-cn&branchid=0&contenttag=di&version=V.
        builder.append(string)
                .append("country=CN")
                .append("&language=")
                .append(getLanguageCode())
                .append("&branchid=0")
                .append("&contenttag=")
                .append(contentTag)
                .append("&version=")
                .append(version);
        return builder.toString();
    }

    public static String getOobePrivacyUrl(int mapType) {
        StringBuilder builder = new StringBuilder();
        if (mapType == GAODE_MAP_TYPE_VALUE) {
            builder.append(OOBE_HOST_START_STRING).append("-").append(GAODE_STRING);
        } else {
            builder.append(OOBE_HOST_START_STRING).append("-").append(BAIDU_STRING);
        }
        String languageCode = getLanguageCode();
        boolean isSupport = false;
        // The language code is matched case-insensitively against the fixed list.
        for (String supportLanguage : SUPPORT_LANGUAGE_FOR_OOBE) {
            if (supportLanguage.equalsIgnoreCase(languageCode)) {
                isSupport = true;
                break;
            }
        }
        // For example, map type 0 with en-US gives the prefix, "-gaode-en-us" and then ".htm".
        // With fr-FR, which is not listed, the name ends at the map part before ".htm".
        if (isSupport) {
            builder.append("-").append(languageCode).append(OOBE_URL_END_STRING);
        } else {
            builder.append(OOBE_URL_END_STRING);
        }
        return builder.toString();
    }

    private static String getLanguageCode() {
        Locale locale = Locale.getDefault();
        // The country is lowercased. An empty country still keeps the dash, so a bare "en" locale
        // yields "en-".
        String languageCode = locale.getLanguage() + "-" + toLowerCase(locale.getCountry());
        String languageTag = locale.toLanguageTag();
        // A Traditional Chinese script tag outside HK and TW falls back to Hong Kong. For example,
        // zh-Hant-MO yields "zh-hk".
        if (!TextUtils.isEmpty(languageTag) && languageTag.contains("zh-Hant")) {
            String country = locale.getCountry();
            if (!TextUtils.equals(country, "HK")
                    && !TextUtils.equals(country, "TW")) {
                languageCode = locale.getLanguage() + "-" + "HK".toLowerCase();
            }
        }
        return languageCode;
    }

    private static String toLowerCase(String country) {
        if (TextUtils.isEmpty(country)) {
            return "";
        }
        return country.toLowerCase(Locale.ENGLISH);
    }
}
