/*
 * Loads the holiday country list on a background thread from country_list.xml in the given
 * directory and turns each <country> element into a CountryRowInfo holding its <resource> language
 * entries. The displayed-country set is read from stored preferences before parsing. Each row
 * counts as downloaded when <code>/<code>.ics exists under the directory, and displayed codes with
 * no file are pruned from the set, which is then written back. When the local-festival option is
 * on, the row matching the system country is treated as downloaded and takes its switch state from
 * getSwitchState. The result is cached so that a restarted loader can deliver it at once.
 */
package com.android.calendar.hap.subscription.holidays;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.util.HwUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HolidayDataLoader extends AsyncTaskLoader<ArrayList<CountryRowInfo>> {

    private static final String TAG = "HolidayDataLoader";
    private String mDirectoryPath;
    private ArrayList<CountryRowInfo> mCountryRowData;
    private Context mContext;
    private HashSet<String> mDisplayCountrySet = new HashSet<>();

    public HolidayDataLoader(Context context, String directoryPath) {
        super(context);
        mContext = context;
        mDirectoryPath = directoryPath;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        if (mCountryRowData != null && !mCountryRowData.isEmpty()) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mCountryRowData);
        }
        // A reload runs when content has changed or nothing has been loaded yet; otherwise the
        // cached list stands.
        if (takeContentChanged() || mCountryRowData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
    }

    @Override
    public ArrayList<CountryRowInfo> loadInBackground() {
        String countryFilePath
                = Utils.getFilePath(mDirectoryPath, "country_list.xml");

        // A missing list file yields null and leaves any earlier cached result untouched.
        if (Utils.getFileExists(countryFilePath)) {
            // This must run before parsing, because parseCountryXML reads the set and prunes
            // entries from it.
            getDisplayCountry();
            mCountryRowData = parseCountryXML(countryFilePath);
            return mCountryRowData;
        } else {
            return null;
        }
    }

    /**
     * get all display country sets
     */
    private void getDisplayCountry() {
        // get display countries
        mDisplayCountrySet = (HashSet)SubscriptionUtils.getStringSet(mContext,
                "subscription_holiday_display_country", null);

        // A missing preference becomes an empty set, so contains and remove are safe during
        // parsing.
        if (mDisplayCountrySet == null) {
            mDisplayCountrySet = new HashSet<String>();
        }
    }

    private ArrayList<CountryRowInfo> parseCountryXML(String filePath) {
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        // refuse DOCTYPE declarations so that no external entities are resolved
        try {
            docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException exception) {
            // If the parser rejects the DOCTYPE feature, it falls back to leaving entity
            // references unexpanded.
            docBuilderFactory.setExpandEntityReferences(false);
        }

        DocumentBuilder docBuilder = null;
        try {
            docBuilder = docBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException parserConfigurationException) {
            Log.error(TAG, "parse country XML fail, ParserConfigurationException.");
        } catch (UnsupportedOperationException exception) {
            Log.error(TAG, "This parser does not support specification");
        }

        Document doc = null;
        if (docBuilder != null) {
            try {
                doc = docBuilder.parse(new File(filePath));
            } catch (SAXException exception) {
                Log.error(TAG, "parse country XML fail, SAXException.");
            } catch (IOException exception) {
                Log.error(TAG, "parse country XML fail, IOException.");
            }
        }

        // Any setup or parse failure above ends here as a null result.
        if (doc == null) {
            return null;
        }
        Element versionRoot = doc.getDocumentElement();
        if (versionRoot == null) {
            return null;
        }
        NodeList countryNodeList = versionRoot.getElementsByTagName("country");
        int nodeSize = countryNodeList.getLength();
        ArrayList<CountryRowInfo> listContent = new ArrayList<>(nodeSize);
        String systemCountryCode = Locale.getDefault().getCountry();
        CountryRowInfo countryRowInfo;
        for (int i = 0; i < nodeSize; i++) {
            Node node = countryNodeList.item(i);
            Element nodeElement = null;
            if (node instanceof Element) {
                nodeElement = (Element) node;
            }
            // A non-element node stops the parse and returns the rows collected so far.
            if (nodeElement == null) {
                Log.info(TAG, "parseCountryXML: language is null");
                return listContent;
            }

            String countryName = nodeElement.getAttribute("name");
            String version = nodeElement.getAttribute("year");

            if (!TextUtils.isEmpty(countryName)) {
                boolean checkedState = false;
                boolean isLocalZone = false;
                // The name attribute is compared with the system country code ignoring case, so
                // "cn" matches a device in CN.
                if (HwUtils.isNeedShowLocalFestival() &&
                        countryName.equalsIgnoreCase(systemCountryCode)) {
                    isLocalZone = true;
                    // get the local country's default state
                    checkedState = getSwitchState(countryName.toUpperCase(new Locale("EN")));
                }
                // Upper-casing uses an English locale, so the result does not depend on the
                // device's case rules.
                String countryCoder = countryName.toUpperCase(new Locale("EN"));

                countryRowInfo = new CountryRowInfo(countryCoder, version, mContext);

                String countryFileName = countryCoder + ".ics";
                String countryFilePath = Utils.getFilePath(mDirectoryPath, countryCoder);
                String countryFile = Utils.getFilePath(countryFilePath, countryFileName);
                boolean isDownload = Utils.getFileExists(countryFile);
                // The local country counts as downloaded even when its file is absent.
                countryRowInfo.mIsDownload = isDownload || isLocalZone;
                boolean isDisplay = mDisplayCountrySet.contains(countryCoder);
                if (isLocalZone) {
                    countryRowInfo.mIsDisplay = checkedState;
                } else {
                    countryRowInfo.mIsDisplay = isDisplay;
                }
                // For example, a stored set holding "FR" with no FR/FR.ics present leaves FR
                // switched off and removes FR from the set, which is saved below.
                if (isDisplay && !isDownload && !isLocalZone) {
                    countryRowInfo.mIsDisplay = false;
                    mDisplayCountrySet.remove(countryCoder);
                }

                NodeList languageNodeList = nodeElement.getElementsByTagName("resource");
                int languageCount = languageNodeList.getLength();
                for (int j = 0; j < languageCount; j++) {
                    Node languageNode = languageNodeList.item(j);
                    Element languageElement = null;
                    if (languageNode instanceof Element) {
                        languageElement = (Element) languageNode;
                    }
                    if (languageElement == null) {
                        Log.info(TAG, "parseCountryXML: language is null");
                        return listContent;
                    }
                    String languageCode = languageElement.getAttribute("name");
                    String isLanguageDefault
                            = languageElement.getAttribute("default");
                    boolean isDefault = false;
                    if (!TextUtils.isEmpty(isLanguageDefault)) {
                        // Only text that is "true" in any letter case gives a default language;
                        // any other value gives false.
                        isDefault = Boolean.parseBoolean(isLanguageDefault.toLowerCase());
                    }
                    countryRowInfo.setlanguageRes(new LanguageResInfo(languageCode, isDefault));
                }
                listContent.add(countryRowInfo);
            }
        }
        // An empty set is stored as null instead of as an empty set.
        if (!mDisplayCountrySet.isEmpty()) {
            SubscriptionUtils.setStringSet(mContext,
                    "subscription_holiday_display_country", mDisplayCountrySet);
        } else {
            SubscriptionUtils.setStringSet(mContext,
                    "subscription_holiday_display_country", null);
        }
        return listContent;
    }

    /**
     * A code already in the display set is on. Otherwise CN, TW and HK default to on until their
     * user-changed flag is set, and any other code is decided by the MO flag; for example, HK with
     * its flag still false returns true.
     */
    private boolean getSwitchState(String countryCode) {
        if (mDisplayCountrySet != null && mDisplayCountrySet.contains(countryCode)) {
            return true;
        }
        boolean getUserChangedState = false;
        if ("CN".equals(countryCode)) {
            getUserChangedState = SubscriptionUtils.getBoolean(mContext,
                    "key_china_check_state_user_changed", false);
            if (getUserChangedState) {
                return false;
            } else {
                return true;
            }
        } else if ("TW".equals(countryCode)) {
            getUserChangedState = SubscriptionUtils.getBoolean(mContext,
                    "key_tw_check_state_user_changed", false);
        } else if ("HK".equals(countryCode)) {
            getUserChangedState = SubscriptionUtils.getBoolean(mContext,
                    "key_hk_check_state_user_changed", false);
        } else {
            getUserChangedState = SubscriptionUtils.getBoolean(mContext,
                    "key_mo_check_state_user_changed", false);
        }
        if (getUserChangedState) {
            return false;
        }
        return true;
    }
}
