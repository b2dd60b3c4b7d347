/*
 * Builds, in the background, the rows of a calendar subscription list for a loader. Rows come in
 * order: a fixed no-calendar row ("0000"), a fixed "0001" row, ICU-backed calendars, then entries
 * read from calendar_list.xml in the directory. A HwCustCalendarDataLoader hook, when one is
 * created, can hide rows and refine the list before the XML rows are added. A row is marked as the
 * shown calendar when its id matches the stored display id. The result is cached in
 * mCalendarRowDatas, which onStartLoading hands back on later starts instead of reloading.
 */
package com.android.calendar.hap.subscription.calendars;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.text.TextUtils;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.hap.subscription.icu4j.ICU4JFactory;
import com.android.calendar.util.HwUtils;
import com.huawei.cust.HwCustUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CalendarDataLoader extends AsyncTaskLoader<ArrayList<CalendarRowInfo>> {
    private static final String CALENDAR_LIST = "calendar_list.xml";
    private static final String CALENDAR_LIST_ATTR_YEAR_MONTH = "year_month";
    private static final String CALENDAR_LIST_TAG = "calendar";
    private static final String CALENDAR_LIST_TAG_FORMAT = "format";
    private static final String TAG = "CalendarDataLoader";
    /**
     * Cached result of the last load: null until loadInBackground first finishes, then redelivered
     * by onStartLoading.
     */
    private ArrayList<CalendarRowInfo> mCalendarRowDatas;
    /**
     * Optional customization hook, set in loadInBackground; fillIcuCalendars asks it whether to
     * hide rows, so it must be set before that call.
     */
    private HwCustCalendarDataLoader mCustCalendarDataLoaderes;
    private Context mContext;
    /**
     * Directory holding calendar_list.xml and one "<id>.csv" file per downloaded calendar; a row
     * counts as downloaded only when its csv exists here.
     */
    private String mDirectoryPath;

    public CalendarDataLoader(Context context, String directoryPath) {
        super(context);
        this.mContext = context;
        this.mDirectoryPath = directoryPath;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Only a non-empty cache is delivered; an empty but non-null list is neither delivered nor
        // reloaded unless a content change is pending.
        if (!(this.mCalendarRowDatas == null || this.mCalendarRowDatas.isEmpty())) {
            deliverResult(this.mCalendarRowDatas);
        }
        // takeContentChanged also clears the pending flag. A null cache means no load has finished
        // yet, so the first start always loads.
        if (takeContentChanged() || this.mCalendarRowDatas == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
    }

    @Override
    public ArrayList<CalendarRowInfo> loadInBackground() {
        ArrayList<CalendarRowInfo> calendarRowDatas = new ArrayList<>();
        String calendarDisplayId = HwUtils.getSharePrefCalendarDisplayId(this.mContext);

        // For "-0001" only the clicked id is updated; the local calendarDisplayId keeps "-0001"
        // for the row checks below.
        if ("-0001".equals(calendarDisplayId)) {
            HwUtils.setClickedCalendarDisplayId(this.mContext, HwUtils.getDefaultChangedDisplayId());
        } else {
            // Ids other than the two built-in ones that ICU cannot supply need a downloaded csv.
            // Example: stored id "X" with no X.csv resets both the preference and the local value
            // to "0000", so the no-calendar row becomes the selected one.
            if (!"0000".equals(calendarDisplayId) && !"0001".equals(calendarDisplayId)) {
                if (!ICU4JFactory.isICUSupported(calendarDisplayId)) {
                    // Fall back to no calendar when the selected one has not been downloaded
                    if (!Utils.getFileExists(Utils.getFilePath(this.mDirectoryPath, calendarDisplayId + ".csv"))) {
                        HwUtils.setSharePrefCalendarDisplayId(this.mContext, "0000");
                        calendarDisplayId = "0000";
                    }
                }
            }
        }
        // The last argument selects this row only when the effective id is "0000".
        calendarRowDatas.add(new CalendarRowInfo(this.mContext.getString(R.string.no_calendar_display_name), "0000", null, true, "0000".equals(calendarDisplayId)));
        // Array layout shared with fillIcuCalendars: index 0 display name, 1 id, 2 left null, 3
        // local display name.
        String[] calendarNames0 = new String[4];
        calendarNames0[0] = this.mContext.getString(R.string.chinese_lunar_display_name);
        calendarNames0[1] = "0001";
        String calendarName = SubscriptionUtils.getCalendarLocalDisplayName(this.mContext, "0001");
        calendarNames0[3] = calendarName;
        calendarRowDatas.add(new CalendarRowInfo(calendarNames0, true, "0001".equals(calendarDisplayId)));
        // createObj's result is kept only if it has the hook type; otherwise the field keeps
        // whatever an earlier load stored.
        Object custCalendarDataLoaderes = HwCustUtils.createObj(HwCustCalendarDataLoader.class, new Object[]{this});
        if (custCalendarDataLoaderes instanceof HwCustCalendarDataLoader) {
            this.mCustCalendarDataLoaderes = (HwCustCalendarDataLoader) custCalendarDataLoaderes;
        }
        fillIcuCalendars(calendarRowDatas, calendarDisplayId);
        HwCustCalendarDataLoader hwCustCalendarDataLoader = this.mCustCalendarDataLoaderes;
        if (hwCustCalendarDataLoader != null) {
            // Refinement replaces the list, and only the rows added so far pass through it; rows
            // from calendar_list.xml are appended afterwards.
            calendarRowDatas = hwCustCalendarDataLoader.refineCalendarSubscriptionList(calendarRowDatas);
        }
        String filePath = Utils.getFilePath(this.mDirectoryPath, CALENDAR_LIST);
        if (Utils.getFileExists(filePath)) {
            parseCalendarListFile(calendarRowDatas, filePath, calendarDisplayId);
        }
        this.mCalendarRowDatas = calendarRowDatas;
        return calendarRowDatas;
    }

    /**
     * Appends rows from the XML file at path. A parser setup, parse or I/O failure is logged and
     * leaves the list unchanged. A null or empty clicked id is treated as "0000".
     */
    private void parseCalendarListFile(ArrayList<CalendarRowInfo> calendarRowDatas, String path, String clickedCalendarDisplayId) {
        String choiceDisplayId = "0000";
        DocumentBuilder dBuilder = null;
        Document doc = null;
        Element root = null;
        if (!TextUtils.isEmpty(clickedCalendarDisplayId)) {
            choiceDisplayId = clickedCalendarDisplayId;
        }

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Entity references stay as reference nodes instead of being replaced by their
            // content.
            factory.setExpandEntityReferences(false);
            dBuilder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            Log.error(TAG, "parseCalendarListFile ParserConfigurationException");
        }

        if (dBuilder != null) {
            try {
                doc = dBuilder.parse(new File(path));
            } catch (SAXException e2) {
                Log.error(TAG, "parseCalendarListFile SAXException");
            } catch (IOException e3) {
                Log.error(TAG, "parseCalendarListFile IOException");
            }
        }

        if (doc != null) {
            root = doc.getDocumentElement();
        }

        if (root == null) {
            return;
        }
        // getElementsByTagName matches <calendar> elements at any depth under the root, in
        // document order.
        getCalendarList(calendarRowDatas, choiceDisplayId, root.getElementsByTagName(CALENDAR_LIST_TAG));
    }

    /**
     * Adds one row per <calendar> element that has a non-empty id that ICU cannot supply and a
     * non-empty name. ICU-supported ids are skipped because fillIcuCalendars already added them.
     * The loop ends early at the first item that is not an Element.
     */
    private void getCalendarList(ArrayList<CalendarRowInfo> calendarRowDatas, String calendarDisplayId, NodeList calendarList) {
        if (calendarList == null || calendarRowDatas == null) {
            return;
        }

        int len = calendarList.getLength();
        for (int i = 0; i < len; i++) {
            Node stateNode = calendarList.item(i);
            Element ele = null;
            if (stateNode instanceof Element) {
                ele = (Element) stateNode;
            }

            if (ele == null) {
                Log.info(TAG, "getCalendarList: country is null");
                return;
            }

            String calendarId = ele.getAttribute("id");
            if (!(TextUtils.isEmpty(calendarId) || ICU4JFactory.isICUSupported(calendarId))) {
                String name = ele.getAttribute("name");
                if (!TextUtils.isEmpty(name)) {
                    CalendarRowInfo rowData = new CalendarRowInfo(name, calendarId);
                    boolean isCalendarDownload = Utils.getFileExists(Utils.getFilePath(this.mDirectoryPath, calendarId + ".csv"));
                    rowData.setDownLoad(isCalendarDownload);
                    // Must run before the isDisplay check below, which reads the flag it sets.
                    setInfoHasDisplay(calendarDisplayId, calendarId, rowData, isCalendarDownload);
                    setFormatReg(ele, rowData);
                    if (rowData.isDisplay()) {
                        // Only the shown calendar's year_month format is saved; if that element
                        // has no such format, whatever getFromatReg returns for an unset value is
                        // stored.
                        SubscriptionUtils.setString(this.mContext, "subscription_calendar_display_format_regular", rowData.getFromatReg());
                    }
                    rowData.setLocalDisplayName(SubscriptionUtils.getCalendarLocalDisplayName(this.mContext, calendarId));
                    calendarRowDatas.add(rowData);
                }
            }
        }
    }

    /**
     * Scans every descendant <format> element; each one named "year_month" overwrites the row's
     * format, so the last match in document order wins.
     */
    private void setFormatReg(Element ele, CalendarRowInfo rowData) {
        NodeList nl = ele.getElementsByTagName(CALENDAR_LIST_TAG_FORMAT);
        int len = nl.getLength();
        for (int i = 0; i < len; i++) {
            Node item = nl.item(i);
            if (item instanceof Element) {
                Element format = (Element) item;
                if (CALENDAR_LIST_ATTR_YEAR_MONTH.equals(format.getAttribute("name"))) {
                    rowData.setFormatReg(format.getTextContent());
                }
            }
        }
    }

    /**
     * A row is shown only if its id equals the display id and its csv exists. Example: matching id
     * but no csv, so the first call sets true and the second sets it back to false.
     */
    private void setInfoHasDisplay(String calendarDisplayId, String calendarId, CalendarRowInfo rowData, boolean isCalendarDownload) {
        boolean hasDisplay = calendarId.equals(calendarDisplayId);
        rowData.setHasDisplay(hasDisplay);
        if (hasDisplay && !isCalendarDownload) {
            rowData.setHasDisplay(false);
        }
    }

    /**
     * Adds one row per available ICU calendar type, selected when its id equals the clicked id. A
     * type is skipped, with a log entry, if it has no id, no instance for the default locale, an
     * empty display name, or if the hook hides it as Hebrew or Japanese.
     */
    private void fillIcuCalendars(ArrayList<CalendarRowInfo> calendarRowDatas, String clickedCalendarDisplayId) {
        ICU4JFactory.CalandarType[] type = ICU4JFactory.getAvailableCalendars();
        if (type.length == 0) {
            Log.info(TAG, "fillIcuCalendars->no need to fill ICU calendars");
            return;
        }
        int len = type.length;
        for (int i = 0; i < len; i++) {
            String icuId = ICU4JFactory.getCalendarId(type[i]);
            if (TextUtils.isEmpty(icuId)) {
                Log.warning(TAG, "fillIcuCalendars-> no id at " + type[i].name());
            } else if (ICU4JFactory.getInstance(type[i], Locale.getDefault()) == null) {
                Log.warning(TAG, "fillIcuCalendars-> no calendar at " + icuId);
            } else {
                String displayName = getDisplayName(this.mContext, icuId);
                if (TextUtils.isEmpty(displayName)) {
                    Log.warning(TAG, "fillIcuCalendars-> icu calendar with empty name " + icuId);
                } else {
                    HwCustCalendarDataLoader hwCustCalendarDataLoader = this.mCustCalendarDataLoaderes;
                    if (hwCustCalendarDataLoader != null && hwCustCalendarDataLoader.isHideHebrew(type[i])) {
                        Log.debug(TAG, "fillIcuCalendars-> mCustCalendarDataLoaderes isHideHebrew.");
                    } else {
                        HwCustCalendarDataLoader hwCustCalendarDataLoader2 = this.mCustCalendarDataLoaderes;
                        if (hwCustCalendarDataLoader2 != null && hwCustCalendarDataLoader2.isHideJapanese(type[i])) {
                            Log.debug(TAG, "fillIcuCalendars-> mCustCalendarDataLoaderes isHideJapanese.");
                        } else {
                            // Under an Arabic default locale, "0019" uses a separate string
                            // instead of the shared name from getDisplayName.
                            if ("0019".equals(icuId) && "ar".equals(Locale.getDefault().getLanguage())) {
                                displayName = this.mContext.getString(R.string.islamic_calendar_display_name);
                            }
                            calendarRowDatas.add(new CalendarRowInfo(new String[]{displayName, icuId, null, displayName}, true, TextUtils.equals(icuId, clickedCalendarDisplayId)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a calendar id to its display string; unknown ids get the no-calendar name, and a null
     * context or id returns "", which fillIcuCalendars treats as a reason to skip.
     */
    public static String getDisplayName(Context context, String calType) {
        if (context == null || calType == null) {
            Log.warning(TAG, "getDisplayName: context or id is not null");
            return "";
        }
        switch (calType) {
            // These four ids share a single display name.
            case "0010":
            case "0011":
            case "0012":
            case "0019":
                return context.getString(R.string.islamic_hijilai_calendar_display_name);
            case "0013":
                return context.getString(R.string.buddhist_calendar_display_name);
            case "0014":
                return context.getString(R.string.persian_calendar_display_name);
            case "0016":
                return context.getString(R.string.japanese_calendar_display_name);
            case "0017":
                return context.getString(R.string.hebrew_calendar_display_name);
            case "0018":
                return context.getString(R.string.indian_national_calendar_display_name);
            default:
                return context.getString(R.string.no_calendar_display_name);
        }
    }
}
