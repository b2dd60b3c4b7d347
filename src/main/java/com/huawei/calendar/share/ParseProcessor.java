/*
 * Reads a vcs calendar file named by a ParseRequest and parses it on whatever thread calls run(),
 * turning each accepted event into an EventInfo kept in an ImportHelper.ImportData. run() marks
 * the request running, reads the whole file into one string and hands it to VCalParser with this
 * object as listener: onCalendarParsed builds the header info, parser and import data,
 * onEachEventParsed adds events, and onParseFinished closes the job. Progress goes out as Handler
 * messages (started, header, finish, failed) and, when set, through a ParseStepListener. The
 * status fields inherited from ProcessorBase are shared between the read loop, the callbacks and
 * cancel().
 */
package com.huawei.calendar.share;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.android.calendar.Log;
import com.android.calendar.hap.importexport.ProcessorBase;
import com.android.calendar.hap.vcalendar.CalendarFactory;
import com.android.calendar.hap.vcalendar.CalendarInfo;
import com.android.calendar.hap.vcalendar.CalendarParser;
import com.android.calendar.hap.vcalendar.EventInfo;
import com.android.calendar.hap.vcalendar.VCalParser;
import com.huawei.calendar.R;
import com.huawei.calendar.customaccount.CustomUtils;
import com.huawei.calendar.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ParseProcessor extends ProcessorBase implements VCalParser.VcsParseListener {
    private static final String TAG = "ParseProcessor";

    // vcs 对象
    private ImportHelper.ImportData mImportData;

    /**
     * Carries the file URI string and the status seen by callers; run() does nothing while this
     * status is STATE_RUNNING.
     */
    private ParseRequest mParseRequest;

    /**
     * Chosen by CalendarFactory from the calendar header in onCalendarParsed; until then
     * onEachEventParsed drops every event.
     */
    private CalendarParser mParser;

    /**
     * May be null, in which case sendMessage sends nothing.
     */
    private Handler mHandler;

    /**
     * Built from the header in onCalendarParsed; getTimeZone returns an empty string until then.
     */
    private CalendarInfo mCalendarInfo;

    private ParseStepListener mParseStepListener;

    public ParseProcessor(ParseRequest parseRequest, Context context, Handler handler) {
        mParseRequest = parseRequest;
        mContext = context;
        mHandler = handler;
    }

    public ParseRequest getParseRequest() {
        return mParseRequest;
    }

    @Override
    public boolean isWaitingState(int flag) {
        // The flag argument is ignored; the answer depends only on whether the request status is
        // 0, as Request.isWaiting defines it.
        return mParseRequest.isWaiting();
    }

    /**
     * 设置流程状态
     *
     * @param state state
     */
    @Override
    public void setRequestStatus(int state) {
        mParseRequest.setStatus(state);
    }

    @Override
    public void run() {
        // A second run on a request already marked running only logs and returns, so one request
        // is not parsed twice at once.
        if (mParseRequest.isState(STATE_RUNNING)) {
            Log.warning(TAG, "The process is running.");
            return;
        }
        this.mParseRequest.setStatus(STATE_RUNNING);
        sendMessage(ImportHelper.WHAT_PARSE_STARTED, -1, -1, null);
        try {
            runInternal();
        } catch (OutOfMemoryError e) {
            // An out-of-memory error while reading or parsing is turned into an ordinary failure
            // instead of leaving run().
            mStatus = FAILURE;
            Log.error(TAG, "OutOfMemoryError thrown during import");
        } finally {
            // status 0 means the parse failed
            if (mStatus == FAILURE) {
                // Only FAILURE leads here; a cancelled read leaves mStatus at CANCEL, so no failed
                // message is sent for it.
                this.mParseRequest.setStatus(STATE_FAILED);
                sendMessage(ImportHelper.WHAT_PARSE_FAILED, -1, -1,
                        getDescription(R.string.fail_reason_unknown));
            }
        }
    }

    private void runInternal() {
        parseDataFromVcsFile(mParseRequest);
    }

    @Override
    public boolean cancel(boolean isFilnish) {
        // Besides setting the flag that the read loop checks after each line, the static
        // VCalParser.cancel() is called to stop a parse already under way; the return value is
        // always false.
        mCancelled = true;
        VCalParser.cancel();
        return false;
    }

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public boolean isDone() {
        return mDone;
    }

    /**
     * Opens the URI through the ContentResolver, reads it as UTF-8 line by line into one string
     * and parses that string; results come back through this class's listener callbacks.
     */
    private void parseDataFromVcsFile(ParseRequest parseRequest) {
        InputStream fin = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            String filePath = parseRequest.getFilePath();
            Uri uri = Uri.parse(filePath);
            Log.info(TAG, "parseDataFromVcsFile: filePath = " + uri);
            fin = mContext.getContentResolver().openInputStream(uri);
            isr = new InputStreamReader(fin, StandardCharsets.UTF_8);
            reader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line = null;
            int sumSize = 0;
            // upper bound on the number of characters read from the vcs file
            int oneG = 1024 * 1024 * 1024;
            while ((line = reader.readLine()) != null) {
                // Counts characters, not bytes, and leaves the line separators out; the limit is
                // 1024 * 1024 * 1024 = 1073741824 characters.
                sumSize += line.length();
                if (sumSize >= oneG) {
                    Log.error(TAG, "vcs_file's size is much bigger, we can not read all of it");
                    // Breaking out still parses the text gathered so far; the line that crossed
                    // the limit is not appended.
                    break;
                }
                sb.append(line);
                sb.append(System.lineSeparator());
                // Returning here still runs the finally block, so the streams are closed on cancel
                // too.
                if (isCancelled()) {
                    mStatus = CANCEL;
                    return;
                }
            }
            String content = sb.toString();
            VCalParser.parseCalendar(content, this);
        } catch (VCalParser.FormatException | IOException | SecurityException e) {
            Log.error(TAG, "parseDataFromVcsFile: getException", e);
            // Setting FAILURE here is what makes run() set STATE_FAILED and send the failed
            // message from its finally block.
            mStatus = FAILURE;
            mDone = true;
            if (mParseStepListener != null) {
                mParseStepListener.onParseFail();
            }
        } finally {
            // Closed outermost first, each on its own, since any of them can still be null when
            // opening the stream failed.
            CommonUtils.close(reader, TAG, "import processor reader close fail");
            CommonUtils.close(isr, TAG, "import processor isr close fail");
            CommonUtils.close(fin, TAG, "import processor fin close fail");
        }
    }

    private String getDescription(int resId) {
        if (mContext != null) {
            return mContext.getString(resId, "");
        }
        return "";
    }

    private <E> void sendMessage(int what, int arg1, int arg2, E obj) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(what, arg1, arg2, obj);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * @param parseStepListener parseStepListener
     */
    public void setParseStepListener(ParseStepListener parseStepListener) {
        mParseStepListener = parseStepListener;
    }

    /**
     * 获取所有事件
     *
     * @return 事件列表
     */
    public List<EventInfo> getAllEvents() {
        // Before onCalendarParsed has run there is no import data, so callers get a new empty list
        // rather than null.
        if (mImportData != null) {
            return mImportData.getAllEventsList();
        }
        return new ArrayList<>();
    }

    ImportHelper.ImportData getImportData() {
        return mImportData;
    }

    /**
     * 获取导入类型
     *
     * @return ImportType
     */
    public int getImportType() {
        if (mImportData != null) {
            return mImportData.getImportType();
        }
        // Falls back to the plain events type until a header has been parsed.
        return ImportHelper.TYPE_IMPORT_EVENTS;
    }

    /**
     * @return 获取时区
     */
    public String getTimeZone() {
        if (mCalendarInfo != null) {
            return mCalendarInfo.getTimezone();
        }
        return "";
    }

    public boolean isParseFinished() {
        if (mImportData != null) {
            return mImportData.isParseFinished();
        }
        return false;
    }

    @Override
    public void onCalendarParsed(VCalParser.Component component) {
        if (component == null) {
            Log.warning(TAG, "onCalendarParsed: calendar is null.");
            return;
        }
        // Each header callback replaces the calendar info, parser and import data, so events
        // gathered under an earlier header are no longer held here.
        mCalendarInfo = new CalendarInfo(component);
        mParser = CalendarFactory.getCalendarParser(mCalendarInfo);
        mImportData = new ImportHelper.ImportData();
        // Account import needs custom-account support and both HWCALENDARDISPLAYNAME and
        // HWCALENDARCOLOR on the calendar; lacking either, the data is imported as plain events.
        if (CustomUtils.getInstance(mContext).isSupportCustomAccount()
                && component.getPropertyNames().contains("HWCALENDARDISPLAYNAME")
                && component.getPropertyNames().contains("HWCALENDARCOLOR")) {
            mImportData.setImportType(ImportHelper.TYPE_IMPORT_ACCOUNT);
            String accountDisplayName = component.getFirstProperty("HWCALENDARDISPLAYNAME").getValue();
            mImportData.setAccountDisplayName(accountDisplayName);
            try {
                // A color that is not a decimal integer is only logged; the type stays account and
                // no color is set.
                int accountColor = Integer.parseInt(component.getFirstProperty("HWCALENDARCOLOR").getValue());
                mImportData.setAccountColor(accountColor);
            } catch (NumberFormatException e) {
                Log.error(TAG, "onCalendarParsed color occurred NumberFormatException");
            }
        } else {
            mImportData.setImportType(ImportHelper.TYPE_IMPORT_EVENTS);
        }
        if (component.getPropertyNames().contains("EVENTSCOUNT")) {
            try {
                // When EVENTSCOUNT is absent or not a number, setEventsCount is never called.
                int count = Integer.parseInt(component.getFirstProperty("EVENTSCOUNT").getValue());
                mImportData.setEventsCount(count);
            } catch (NumberFormatException e) {
                Log.error(TAG, "onCalendarParsed count occurred NumberFormatException");
            }
        }
    }

    @Override
    public void onEachEventParsed(VCalParser.Component component) {
        // Events reported before a usable header are dropped.
        if (mImportData == null || mParser == null) {
            Log.error(TAG, "onEachEventParsed: HeaderData is null");
            return;
        }

        try {
            EventInfo info = new EventInfo();
            // Events the parser rejects, by returning false or throwing FormatException, are
            // skipped without failing the import.
            boolean ok = mParser.parseEvent(component, info, mCalendarInfo);
            if (ok) {
                mImportData.addEvent(info);
                // Sends the header data as soon as the list first holds MAX_HEADER_EVENTS events,
                // so the receiver can show it before parsing ends; the size equals that value only
                // once, so it is not resent.
                if (mImportData.getAllEventsList().size() == ImportHelper.MAX_HEADER_EVENTS) {
                    sendMessage(ImportHelper.WHAT_PARSE_HEADER, -1, -1, mImportData);
                }
                if (mParseStepListener != null) {
                    mParseStepListener.onEachEventParsed(info);
                }
            }
        } catch (VCalParser.FormatException e) {
            Log.error(TAG, "onEachEventParsed: FormatException");
        }
    }

    @Override
    public void onParseFinished() {
        // Without a header the request is left unfinished and no messages are sent.
        if (mImportData == null) {
            Log.error(TAG, "onEachEventParsed: HeaderData is null");
            return;
        }
        mStatus = SUCCESS;
        mDone = true;
        mImportData.setParseFinished(true);
        this.mParseRequest.setStatus(STATE_SUCCESS);
        int size = mImportData.getAllEventsList().size();
        // Covers files with fewer events than MAX_HEADER_EVENTS, whose header message was never
        // sent; e.g. 3 events against a larger limit send it here, then a finish message with arg1
        // = 3.
        if (size < ImportHelper.MAX_HEADER_EVENTS) {
            sendMessage(ImportHelper.WHAT_PARSE_HEADER, -1, -1, mImportData);
        }
        sendMessage(ImportHelper.WHAT_PARSE_FINISH, size, -1, null);
        if (mParseStepListener != null) {
            mParseStepListener.onParseFinished();
        }
    }

    @Override
    public int getType() {
        return IMPORT_TYPE;
    }

    @Override
    public boolean isImportType() {
        return true;
    }

    /**
     * 解析过程中进度监听
     */
    public interface ParseStepListener {
        void onEachEventParsed(EventInfo eventInfo);

        void onParseFinished();

        void onParseFail();
    }
}
