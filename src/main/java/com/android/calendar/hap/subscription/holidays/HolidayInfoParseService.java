/*
 * Runs as a queued background job that turns one country's holiday iCalendar file into plain-text
 * holiday lists, one per language. onCreate sets up the holidays folder under the inner storage
 * path, a themed context for toasts and the holiday helper. onHandleWork takes a country code from
 * the intent, builds the path of that country's .ics file and passes it to parseHolidayInfo.
 * parseHolidayInfo calls parseIcsFile, which reads and parses the file, clears old output files
 * and writes one "date/name" line per event into each language file. It then stores the year
 * range, reloads the helper, broadcasts a view refresh and records the country for display.
 */
package com.android.calendar.hap.subscription.holidays;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import androidx.core.app.SafetyJobIntentService;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.hap.vcalendar.VCalParser;
import com.huawei.calendar.holiday.model.HolidayDownloadData;
import com.huawei.calendar.utils.IntentUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Job service whose per-instance fields are set in onCreate and read by every later onHandleWork
 * call.
 */
public class HolidayInfoParseService extends SafetyJobIntentService {

    private static final String TAG = "HolidayInfoParseService";

    /**
     * Used both to rejoin the lines read from the .ics file and to end every line written to the
     * language files.
     */
    private static final String LINE_SEPARATOR = "\r\n";

    /**
     * Names of top-level calendar properties holding the data's first and last year, read by
     * saveStartYearEndYear.
     */
    private static final String KEY_START_YEAR = "STARTYEAR";

    private static final String KEY_END_YEAR = "ENDYEAR";

    /**
     * Intent extra key holding the country code; it is uppercased before use, so "cn" and "CN"
     * select the same file.
     */
    public static final String PARSE_FILE_NAME = "parse_file_name";

    /**
     * Stays null when the first storage path entry is null.
     */
    private String mDirectoryPath;

    /**
     * Themed context used only to show the toast when the holidays folder is missing.
     */
    private ContextThemeWrapper mThemeContext;

    /**
     * Helper asked to reload a country's holidays after its file is parsed.
     */
    private ICalHolidayCalendar mSubscripHolidayHelper;

    /**
     * 启动入口
     *
     * @param context-context
     * @param intent-intent
     */
    public static void enqueueWork(Context context, Intent intent) {
        // Null input is logged and dropped rather than thrown.
        if (context == null || intent == null) {
            Log.warning(TAG, "context or intent is null, start service fail");
            return;
        }
        try {
            // All work for this service is queued under the fixed job id 112; an
            // IllegalArgumentException from the framework is logged and not passed to the caller.
            enqueueWork(context, HolidayInfoParseService.class, 112, intent);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "enqueueWork occur IllegalArgumentException");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String[] paths = Utils.getInnerSdcardPath(this);
        if (paths[0] != null) {
            mDirectoryPath = paths[0] + "/Calendar/holidays";
        }
        // The theme is looked up by name at runtime; getIdentifier returns 0 when no such resource
        // exists.
        int id = getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null);
        mThemeContext = new ContextThemeWrapper(getApplicationContext(), id);
        mSubscripHolidayHelper = new ICalHolidayCalendar(this);
        // Without the holidays folder there is nothing to parse, so a toast is shown and the
        // service stops itself.
        if (!Utils.getDirectoryExists(mDirectoryPath)) {
            Toast.makeText(mThemeContext, R.string.open_holiday_file_failed, Toast.LENGTH_SHORT)
                    .show();
            stopSelf();
        }
    }

    @Override
    public void onHandleWork(Intent intent) {
        if (intent == null) {
            return;
        } else {
            String countryCode = IntentUtils.getStringExtra(intent, PARSE_FILE_NAME);
            if (!TextUtils.isEmpty(countryCode)) {
                // 英语 en
                Locale loc = new Locale("EN");
                countryCode = countryCode.toUpperCase(loc);
                // Example: extra "cn" becomes "CN", giving the file CN.ics inside a CN subfolder
                // of the holidays folder.
                String directoryPath = Utils.getFilePath(mDirectoryPath, countryCode);
                String fileName = countryCode + ".ics";
                String filePath = Utils.getFilePath(directoryPath, fileName);
                parseHolidayInfo(filePath, countryCode);
                // 保存国家名称
                SubscriptionUtils.addStringToSet(this,
                        "subscription_holiday_display_country", null,
                        countryCode);
            }
        }
    }

    /**
     * 解析文件
     *
     * @param filePath-ics 文件路径
     * @param countlyCode
     */
    private void parseHolidayInfo(String filePath, String countlyCode) {
        File file = new File(filePath);
        // A missing or unreadable file skips the parse, the reload, the broadcast and the map
        // refresh.
        if (file.exists() && file.canRead()) {
            parseIcsFile(filePath, countlyCode);
            // parseIcsFile reports no result, so the reload and broadcast follow whether or not
            // parsing succeeded.
            mSubscripHolidayHelper.reloadHolidaysByCountryCode(countlyCode);
            Intent intent = new Intent("com.android.calendar.view.refresh");
            // setPackage keeps the broadcast inside this app, and only receivers holding the given
            // permission get it.
            intent.setPackage(getPackageName());
            sendBroadcast(intent, "com.android.calendar.huawei.permission.CALENDAR_ACCESS");
            // Only these three country codes also refresh the downloaded holiday map.
            if ("CN".equals(countlyCode)
                    || "HK".equals(countlyCode)
                    || "MO".equals(countlyCode)) {
                HolidayDownloadData.refreshHolidayMap(getApplicationContext(), countlyCode);
            }
        }
    }

    /**
     * 解析ics文件
     *
     * @param filePath-ics 文件路径
     */
    public void parseIcsFile(String filePath, final String countlyCode) {
        File file = new File(filePath);
        // 判断文件是否存在并且可读
        if (file.exists() && file.canRead()) {
            FileInputStream finStream = null;
            InputStreamReader isReader = null;
            BufferedReader reader = null;
            StringBuilder builder = new StringBuilder();
            boolean isCloseFailed;
            try {
                finStream = new FileInputStream(file);
                isReader = new InputStreamReader(finStream, "UTF-8");
                reader = new BufferedReader(isReader);
                // size counts characters, not bytes, and leaves out line breaks.
                int size = 0;
                String strLine;
                while ((strLine = reader.readLine()) != null) {
                    size += strLine.length();
                    // 读到了文件的内容大小，超过规定的大小，就直接不读取了
                    if (size >= 1073741824) {
                        Log.error(TAG, "ics_file's size is much bigger, we can not read all of it");
                        break;
                    }
                    builder.append(strLine).append(LINE_SEPARATOR);
                }
            } catch (UnsupportedEncodingException | FileNotFoundException e) {
                Log.error(TAG, "read file occur UnsupportedEncodingException or FileNotFoundException");
            } catch (IOException e) {
                Log.error(TAG, "read file occur IOException");
                return;
            } finally {
                // 关闭流
                isCloseFailed = safeClose(finStream) | safeClose(isReader) | safeClose(reader);
            }
            // Any failed close ends the method before a single output file is touched.
            if (isCloseFailed) {
                return;
            }
            Map<String, FileOutputStream> fileNameMap = null;
            try {
                VCalParser.Component calendar = VCalParser.parseCalendar(builder.toString(), null);
                // 获取首选语言
                if (calendar.getFirstProperty("PREFERRED_LANGUAGE") == null) {
                    Log.warning(TAG, "get preferred is null");
                    return;
                }
                String defaultLanguage = calendar.getFirstProperty("PREFERRED_LANGUAGE").getValue();
                if (TextUtils.isEmpty(defaultLanguage)) {
                    Log.warning(TAG, "get default language is null");
                    return;
                }
                String parentPath = file.getParent();
                if (parentPath != null) {
                    // Clears the previous output so languages dropped from the new file leave no
                    // stale lists; the .ics source survives because its name contains "ics".
                    deleteAllLanguageFile(parentPath);
                }
                fileNameMap = new HashMap<>();
                final String defaultLanguageFileName = "default";
                // The "default" file receives the SUMMARY text of every event, whatever the
                // preferred language is.
                File defaultLanguageFile = new File(Utils.getFilePath(parentPath, defaultLanguageFileName));
                if (defaultLanguageFile.exists() || defaultLanguageFile.createNewFile()) {
                    fileNameMap.put(defaultLanguageFileName,
                            new FileOutputStream(defaultLanguageFile));
                }
                final File defaultFile = new File(Utils.getFilePath(parentPath, defaultLanguage));
                // The language name becomes a file name, so it must resolve directly inside the
                // folder; "de" passes, while "../de" or "a/de" is rejected and gets no file.
                if (!isInsideDirectory(parentPath, defaultFile)) {
                    Log.warning(TAG, "preferred language is not a valid file name");
                } else if (defaultFile.exists() || defaultFile.createNewFile()) {
                    fileNameMap.put(defaultLanguage, new FileOutputStream(defaultFile));
                }
                List<VCalParser.Component> componentsList = calendar.getComponents();
                VCalParser.Component firstChild = null;
                // Only the first component's RESOURCES decide which language files are opened; a
                // language that appears only in later events has no stream, and its lines are
                // dropped.
                if (componentsList != null && componentsList.size() > 0) {
                    firstChild = componentsList.get(0);
                }
                if (firstChild == null) {
                    Log.warning(TAG, "get first child is null");
                    return;
                }
                List<VCalParser.Property> propertyList = firstChild.getProperties("RESOURCES");
                // key(language), value(output stream)
                if (propertyList != null && !propertyList.isEmpty()) {
                    for (VCalParser.Property parameter : propertyList) {
                        String language = null;
                        if (parameter != null && parameter.getFirstParameter("LANGUAGE")
                                != null) {
                            language = parameter.getFirstParameter("LANGUAGE").value;
                        } else {
                            // A resource without a LANGUAGE parameter is keyed by the empty
                            // string, which matches the empty key used when writing below.
                            language = "";
                        }
                        File file2 = new File(Utils.getFilePath(parentPath, language));
                        if (!isInsideDirectory(parentPath, file2)) {
                            Log.warning(TAG, "language is not a valid file name");
                            continue;
                        }
                        // Reusing an existing entry keeps one stream per language, so a language
                        // equal to the preferred one is not reopened and truncated.
                        if (!fileNameMap.containsKey(language) && (file2.exists() || file2.createNewFile())) {
                            fileNameMap.put(language, new FileOutputStream(file2));
                        }
                    }
                }
                if (componentsList == null) {
                    Log.warning(TAG, "componentsList is null");
                    return;
                }
                int size2 = componentsList.size();
                // Declared outside the loop, so an event without SUMMARY reuses the previous
                // event's summary.
                String summary = "";
                for (int i = 0; i < size2; i++) {
                    VCalParser.Component component = componentsList.get(i);
                    VCalParser.Property dtStart = component.getFirstProperty("DTSTART");
                    VCalParser.Property property = component.getFirstProperty("SUMMARY");
                    if (property != null) {
                        summary = property.getValue();
                    }
                    FileOutputStream os1 = fileNameMap.get(defaultLanguageFileName);
                    if (os1 != null && dtStart != null) {
                        // Each line is the DTSTART value, a separator and the text, e.g.
                        // "20240101" and "New Year" give "20240101/New Year\r\n".
                        os1.write((dtStart.getValue() + File.separator + summary + LINE_SEPARATOR)
                                .getBytes("UTF-8"));
                    }
                    FileOutputStream os2 = fileNameMap.get(defaultLanguage);
                    if (os2 != null && dtStart != null) {
                        os2.write((dtStart.getValue() + File.separator + summary + LINE_SEPARATOR)
                                .getBytes("UTF-8"));
                    }
                    // Each RESOURCES value is the event name in one language, written to the file
                    // for that language.
                    List<VCalParser.Property> resourceList =
                            component.getProperties("RESOURCES");
                    if (resourceList == null) {
                        continue;
                    }
                    // key(language),val(content)
                    for (VCalParser.Property resource : resourceList) {
                        String key = "";
                        if (resource.getFirstParameter("LANGUAGE") != null) {
                            key = resource.getFirstParameter("LANGUAGE").value;
                        }
                        FileOutputStream osTemp = fileNameMap.get(key);
                        if (osTemp != null && dtStart != null) {
                            osTemp.write(
                                    (dtStart.getValue() + File.separator + resource.getValue()
                                            + LINE_SEPARATOR)
                                            .getBytes("UTF-8"));
                        }
                    }
                }
                // Runs only if every write succeeded, since an IOException skips it.
                saveStartYearEndYear(calendar, countlyCode);
            } catch (IOException e) {
                Log.error(TAG, "fOutStream error occur IOException");
            } catch (VCalParser.FormatException e) {
                Log.error(TAG, "fOutStream error occur FormatException");
            } finally {
                // The finally block closes every opened stream, on early returns and on exceptions
                // too.
                if (fileNameMap != null && !fileNameMap.isEmpty()) {
                    for (Map.Entry<String, FileOutputStream> entry : fileNameMap.entrySet()) {
                        FileOutputStream fileOutputStream = entry.getValue();
                        safeClose(fileOutputStream);
                    }
                }
            }
        }
    }

    /**
     * True only when the canonical parent of the file equals the canonical folder, so only direct
     * children pass; a null folder means the current directory, and any IOException counts as
     * outside.
     */
    private static boolean isInsideDirectory(String parentPath, File file) {
        try {
            String base = new File(parentPath == null ? "." : parentPath).getCanonicalPath();
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && base.equals(parent.getPath());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true only when close threw; a null argument counts as success.
     */
    private boolean safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioException) {
                Log.error(TAG, "closeable close failed! ");
                return true;
            }
        }
        return false;
    }

    /**
     * 保存解析文件中气的 Startyear 和 Endyear
     *
     * @param calendar-calendar
     * @param countryCode
     */
    private void saveStartYearEndYear(VCalParser.Component calendar, final String countryCode) {
        if (calendar == null) {
            Log.warning(TAG, "component is null");
            return;
        }

        // Both years must be present and non-empty before anything is stored.
        if (calendar.getFirstProperty(KEY_START_YEAR) == null) {
            Log.info(TAG, "save start year and end year fail, start year is not exist.");
            return;
        }

        if (calendar.getFirstProperty(KEY_END_YEAR) == null) {
            Log.info(TAG, "save start time and end time fail, end year is not exist.");
            return;
        }

        String startTimeStr = calendar.getFirstProperty(KEY_START_YEAR).getValue();
        String endTimeStr = calendar.getFirstProperty(KEY_END_YEAR).getValue();
        if (TextUtils.isEmpty(startTimeStr) || TextUtils.isEmpty(endTimeStr)) {
            Log.error(TAG, "save start time and end time fail, year is empty.");
            return;
        }

        // Keys carry the country code, e.g. "subscription_holiday_data_start_year_CN"; if only the
        // end year fails to parse, the start year has already been stored.
        try {
            SubscriptionUtils.setInt(getApplicationContext(),
                    "subscription_holiday_data_start_year_"
                            + countryCode,
                    Integer.parseInt(startTimeStr));
            SubscriptionUtils.setInt(getApplicationContext(),
                    "subscription_holiday_data_end_year_"
                            + countryCode,
                    Integer.parseInt(endTimeStr));
        } catch (NumberFormatException e) {
            Log.error(TAG, "save start time and end time fail, NumberFormatException.");
        }
    }

    /**
     * Deletes every regular file in the folder whose name lacks "ics"; subfolders and files whose
     * names contain "ics" stay.
     */
    private void deleteAllLanguageFile(String parentPath) {
        File directory = new File(parentPath);
        if (!directory.exists() || !directory.isDirectory()) {
            return;
        }
        // A null listing, which listFiles returns when the folder cannot be read, skips the loop.
        if (directory.listFiles() != null && directory.listFiles().length != 0) {
            for (File file : directory.listFiles()) {
                if (file == null || !file.exists() || !file.isFile()) {
                    continue;
                }
                String name = file.getName();
                // Files with an empty name or one containing "ics" are kept and logged.
                if (!TextUtils.isEmpty(name) && !name.contains("ics")) {
                    if (!file.delete()) {
                        Log.error(TAG, "deleteAllLanguageFile | delete fialed : " + name);
                    }
                } else {
                    Log.error(TAG, "deleteAllLanguageFile | not delete : " + name);
                }
            }
        }
    }
}
