/*
 * Helpers for sharing, exporting and importing calendar data as vCalendar files. An exported file
 * is turned into a FileProvider content URI and offered through a chooser of matching apps, with
 * messaging packages left out. Export hands its intent to CalendarService and keeps a one-shot
 * listener, which startShare calls once a non-empty file path arrives. Import progress uses a
 * loading dialog and a task record in the default SharedPreferences: file path, id, notification
 * tag and notification id. If that record is still present, a reload notification is posted whose
 * action sends NOTIFICATION_SHARE_RELOAD back to the service. All state is static and shared
 * across callers: the listener, two dialogs, the notification manager and the export-cancel flag.
 */
package com.android.calendar.hap.importexport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.calendar.CalendarUtils;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.huawei.android.content.IntentExEx;
import com.huawei.calendar.utils.HwDialogUtils;
import com.huawei.calendar.utils.IntentUtils;
import com.huawei.calendar.utils.LanguageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ShareUtils {
    public static final int CANCEL = 2;

    public static final int SHARE_FILE = 0;

    public static final int SHARE_TEXT = 1;

    public static final String TEXT_PLAIN = "text/plain";

    public static final String START_LOADING = "loading";

    /**
     * Action set on the service intent behind the reload notification's button, so the service can
     * tell that this button started it.
     */
    public static final String NOTIFICATION_SHARE_RELOAD = "com.huawei.import.reload";

    /**
     * Extra key that carries the PendingIntent request code inside the service intent built by
     * getAction.
     */
    public static final String CALL_CODE_KEY = "requestCode";

    public static final int MAX = 10000;

    public static final int EXPORT_LOADING_COUNT = 150;

    private static final String TAG = "ShareUtils";

    private static final String AUTHORITIES = "com.android.calendar.files";

    private static final String TYPE = "text/x-vcalendar";

    private static final String PACKAGE_NAME_OF_MMS = "com.android.mms";

    private static final String PACKAGE_NAME_OF_GOOGLE_MESSAGE = "com.google.android.apps.messaging";

    private static final int NOTIFYCATION_ID = 100;

    private static final String PATTERN = "yyyy-MM-dd HH:mm";

    private static final String PATTERN_S = "yyyy-MM-dd";

    private static final int DEFAULT = 0;

    /**
     * Preference keys for a pending import task. The path and id keys together decide whether a
     * task counts as interrupted; the tag and id of its notification let that notification be
     * cancelled later.
     */
    private static final String TASK_KEY = "tash_path";

    private static final String TASK_ID_KEY = "tash_id";

    private static final String TASK_NOTIFICATION_TAG = "task_tag";

    private static final String TASK_NOTIFICATION_ID = "task_channelId";

    private static final String INTENT_EX_CLASS_NAME = "com.huawei.android.content.IntentExEx";

    private static final int LIST_DEFAULT_SIZE = 10;

    /**
     * Set by startExport and cleared after one successful startShare call, so each export delivers
     * its file at most once.
     */
    private static OnExportCompleteListener sListener;

    /**
     * Kept so startShareActivity can dismiss the exporting dialog before it opens the chooser.
     */
    private static AlertDialog sExportingDialog;

    /**
     * Created by showLoadingDialog and dismissed by onImportResults.
     */
    private static AlertDialog sLoadingDialog;

    /**
     * Created lazily in sendReloadNotifycation. Until then cancelReloadNotifycation does nothing.
     */
    private static NotificationManager sNotificationManager;

    /**
     * Reset to false by startExport and set to true by the exporting dialog's discard button. It
     * is read through isExportCanceled.
     */
    private static boolean sIsExportCanceled = false;

    public interface OnExportCompleteListener {

        void onFinish(String data);

    }

    /**
     * Hands the file path to the pending listener only if the path names an existing file longer
     * than zero bytes. Otherwise the listener is kept and an error is logged.
     */
    public static void startShare(String data) {
        if (sListener != null && fileEmpty(data)) {
            sListener.onFinish(data);
            sListener = null;
        } else {
            Log.error(TAG, "context or file error");
        }
    }

    /**
     * The exporting dialog is dismissed first, even when the activity or file check below fails,
     * so a progress dialog is never left on screen.
     */
    public static void startShareActivity(Activity activity, String data) {
        if (sExportingDialog != null && sExportingDialog.isShowing()) {
            sExportingDialog.dismiss();
        }
        if (activity == null || activity.isFinishing() || !fileEmpty(data)) {
            Log.error(TAG, "context or file error");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(TYPE);
        try {
            // getUriForFile throws IllegalArgumentException when the path lies outside the roots
            // configured for this authority. That case is caught below and only logged.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, AUTHORITIES,
                    new File(data)));
            startActivityFilter(filterApp(activity, intent), activity);
        } catch (IllegalArgumentException ee) {
            Log.error(TAG, "getUriForFile FAILD");
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, "Activity is not found");
        }
    }

    /**
     * Builds one LabeledIntent per activity that can handle the intent, in the order the package
     * manager returns them. Entries with no activity info, and messaging packages (matched by
     * substring), are dropped. A null argument or no matches gives an empty list.
     */
    public static List filterApp(Context content, Intent intent) {
        List lists = new ArrayList<LabeledIntent>(LIST_DEFAULT_SIZE);
        if (content == null || intent == null) {
            Log.error(TAG, "filterApp param error");
            return lists;
        }
        PackageManager pm = content.getPackageManager();
        List<ResolveInfo> resolutions = pm.queryIntentActivities(intent, DEFAULT);
        if (resolutions == null || resolutions.size() <= 0) {
            return lists;
        }
        Iterator<ResolveInfo> iterator = resolutions.iterator();
        while (iterator.hasNext()) {
            ResolveInfo info = iterator.next();
            ActivityInfo acInfo = info.activityInfo;
            if (acInfo == null || acInfo.packageName == null) {
                continue;
            }
            // Messaging apps are left out of the share targets
            if (acInfo.packageName.contains(PACKAGE_NAME_OF_MMS)
                    || acInfo.packageName.contains(PACKAGE_NAME_OF_GOOGLE_MESSAGE)) {
                continue;
            }
            // The same intent object is pointed at each candidate in turn before being wrapped
            // with that candidate's label and icon.
            intent.setComponent(new ComponentName(acInfo.packageName, acInfo.name));
            if (Utils.isClassExist(INTENT_EX_CLASS_NAME)) {
                // The flag is added only when the extension class can be loaded at runtime. This
                // avoids a failure on builds that do not provide it.
                IntentExEx.addHwFlags(intent, 16);
            }
            lists.add(new LabeledIntent(intent, acInfo.packageName, info.loadLabel(pm), info.icon));
        }
        return lists;
    }

    /**
     * Turns the candidate list into a chooser: the list is reversed, its first entry becomes the
     * chooser's target and the rest go in as initial intents. For example, [A, B, C] becomes [C,
     * B, A]; C is the target and B, A are shown as extra choices. The list passed in is modified.
     * An empty list shows nothing.
     */
    public static void startActivityFilter(List<LabeledIntent> lists, Context context) {
        if (lists == null || context == null) {
            Log.error(TAG, "startActivityFilter param error");
            return;
        }
        if (lists.size() <= 0) {
            return;
        }
        Collections.reverse(lists);
        Intent intent = Intent.createChooser(lists.remove(0),
                context.getResources().getString(R.string.event_share_text));
        // The array is sized after the removal, so it holds exactly the remaining entries.
        LabeledIntent[] labels = new LabeledIntent[lists.size()];
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, lists.toArray(labels));

        try {
            context.startActivity(intent);
        } catch (Resources.NotFoundException e) {
            Log.warning(TAG, "shareImg resource not found");
        } catch (ActivityNotFoundException e) {
            Log.warning(TAG, "shareImg Activity not found");
        }
    }

    /**
     * Requires an Activity context. Otherwise nothing starts and any previous listener is kept,
     * although the cancel flag has already been reset.
     */
    public static void startExport(Context context, Intent data, OnExportCompleteListener lis) {
        sIsExportCanceled = false;
        if (!(context instanceof Activity) || data == null) {
            Log.error(TAG, "startExport ERROR");
            return;
        }
        sListener = lis;
        // Reuses the caller's intent, with its action and extras, as the service intent by
        // redirecting it to CalendarService.
        data.setClass(context, CalendarService.class);
        context.startService(data);
    }

    /**
     * Marks the intent so that showLoadingDialog, on the activity it starts, shows the progress
     * dialog.
     */
    public static void startLoadingActivity(Context context, Intent intent) {
        if (intent != null) {
            intent.putExtra(START_LOADING, true);
        }
        Utils.safeStartActivity(context, intent, TAG);
    }

    /**
     * Counts the events in one calendar by querying every event row with that calendar id. A null
     * cursor or a missing calendar permission both give 0, and the cursor is closed on every path.
     */
    public static int getCalendarCount(long calendarId) {
        ContentResolver resolver = Utils.getAppContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(CalendarContract.Events.CONTENT_URI, null,
                    CalendarContract.Events.CALENDAR_ID + " = ?",
                    new String[] {String.valueOf(calendarId)}, null);
            if (cursor == null) {
                return DEFAULT;
            }
            return cursor.getCount();
        } catch (SecurityException e) {
            Log.error(TAG, "Some permission error may happened!");
            return DEFAULT;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Acts only when a saved task record exists, meaning the import did not finish and clear it.
     * It posts a failure notification with a button, then clears the record.
     */
    public static void sendReloadNotifycation(Context context) {
        Log.info(TAG, "sendReloadNotifycation");
        if (!isTaskEventInterrupts()) {
            return;
        }
        if (context == null) {
            return;
        }
        if (sNotificationManager == null) {
            sNotificationManager = context.getSystemService(NotificationManager.class);
        }
        Notification.Builder builder = new Notification.Builder(context, "calendar_notification_main_channel_id");
        builder.setAutoCancel(true)
                .setContentTitle(context.getString(R.string.import_calendar_Failed))
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .addAction(getAction(context, NOTIFICATION_SHARE_RELOAD,
                        context.getString(R.string.icloud_sync_dialog_ok_btn), ShareUtils.CANCEL));
        sNotificationManager.notify(NOTIFYCATION_ID, builder.build());
        // Must run before removeTaskEvent, because it reads the saved notification tag and id from
        // the same preferences that removeTaskEvent deletes. It also depends on the manager
        // created above.
        cancelLastInsertNotification();
        removeTaskEvent();
    }

    private static void cancelLastInsertNotification() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Utils.getAppContext());
        String tag = sp.getString(TASK_NOTIFICATION_TAG, "");
        int channelId = sp.getInt(TASK_NOTIFICATION_ID, 0);
        // An empty tag and id 0 are used when no record is stored.
        sNotificationManager.cancel(tag, channelId);
    }

    public static void cancelReloadNotifycation() {
        if (sNotificationManager != null) {
            sNotificationManager.cancel(NOTIFYCATION_ID);
        }
    }

    /**
     * Ends an import: dismisses the loading dialog if it is showing, clears the task record and
     * shows a toast. A true argument gives the finished message; false gives the failed message.
     */
    public static void onImportResults(boolean waiting) {
        if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
            try {
                // dismiss can throw IllegalArgumentException when the dialog's window is no longer
                // attached. The toast and cleanup still go ahead after it is caught.
                sLoadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.error(TAG, "no window");
            }
        }
        Context context = Utils.getAppContext();
        if (context == null) {
            return;
        }
        removeTaskEvent();
        if (waiting) {
            showToast(context.getString(R.string.vcal_import_finished), context);
        } else {
            showToast(context.getString(R.string.vcal_import_failed_1), context);
        }
    }

    public static void showToast(final String info, Context context) {
        if (context == null) {
            return;
        }
        // Looks up a theme resource by name and wraps the context in it for the toast.
        // getIdentifier returns 0 when no such resource exists.
        int theme = context.getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null);
        Context themeWrapper = new ContextThemeWrapper(context, theme);
        Toast.makeText(themeWrapper, info, Toast.LENGTH_SHORT).show();
    }

    /**
     * Saves the task only when it has a path and a positive id. This is the same condition
     * isTaskEventInterrupts later checks, so a saved record always counts as pending.
     */
    public static void saveTaskEvent(String data, long id, String tag, int channelId) {
        if (data == null || id <= 0L) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Utils.getAppContext());
        CalendarUtils.setSharedPreference(sp, TASK_KEY, data);
        CalendarUtils.setSharedPreference(sp, TASK_ID_KEY, id);
        CalendarUtils.setSharedPreference(sp, TASK_NOTIFICATION_TAG, tag);
        CalendarUtils.setSharedPreference(sp, TASK_NOTIFICATION_ID, channelId);
    }

    public static String getSaveTackEventFlePath() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Utils.getAppContext());
        return sp.getString(TASK_KEY, null);
    }

    public static long getSaveTackEventId() {
        Log.info(TAG, "getSaveTackEventId");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Utils.getAppContext());
        return sp.getLong(TASK_ID_KEY, DEFAULT);
    }

    public static void removeTaskEvent() {
        Log.info(TAG, "removeTaskEvent");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Utils.getAppContext());
        CalendarUtils.removeValueFromSharedPreference(sp, TASK_KEY);
        CalendarUtils.removeValueFromSharedPreference(sp, TASK_ID_KEY);
        CalendarUtils.removeValueFromSharedPreference(sp, TASK_NOTIFICATION_TAG);
        CalendarUtils.removeValueFromSharedPreference(sp, TASK_NOTIFICATION_ID);
    }

    /**
     * Formats epoch milliseconds in the default time zone and locale, either as date only
     * ("yyyy-MM-dd") or with hours and minutes ("yyyy-MM-dd HH:mm").
     */
    public static String stampToDate(long times, boolean isDate) {
        String pattern = isDate ? PATTERN_S : PATTERN;
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        Date date = new Date(times);
        return format.format(date);
    }

    public static void showToastDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Log.info(TAG, "showToastDialog");
        // The export limit MAX is formatted for the current locale before it is put into the
        // message.
        String max = LanguageUtils.int2Thousands(MAX, Locale.getDefault());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setNeutralButton(R.string.icloud_sync_dialog_ok_btn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setMessage(activity.getString(R.string.calendar_export_upper_string, max)).setCancelable(true);
        HwDialogUtils.safeDialogShow(activity, builder.create());
    }

    /**
     * Shows a non-cancelable progress dialog. Its only button sets the shared cancel flag, which
     * export code can poll through isExportCanceled.
     */
    public static void showExportingDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Log.info(TAG, "showToastDialog");
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_share_exporting,
                null);
        TextView textView = (TextView) view.findViewById(R.id.exporting_text);
        textView.setText(activity.getString(R.string.exporting_vcard_description, ""));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setNeutralButton(R.string.discard_label, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sIsExportCanceled = true;
                dialog.dismiss();
            }
        }).setView(view).setCancelable(false);
        // Stored so startShareActivity can dismiss this dialog later.
        sExportingDialog = builder.create();
        HwDialogUtils.safeDialogShow(activity, sExportingDialog);
    }

    public static boolean isExportCanceled() {
        return sIsExportCanceled;
    }

    public static void showLoadingDialog(Activity activity, Intent intent) {
        if (activity == null || activity.isFinishing() || intent == null) {
            return;
        }
        // The extra is read and then cleared on the same intent, so the dialog shows once and not
        // again if this intent is handled a second time.
        boolean isLoading = IntentUtils.getBooleanExtra(intent, START_LOADING, false);
        IntentUtils.putBooleanExtra(intent, START_LOADING, false);
        if (isLoading) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(R.layout.dialog_share_progress).setCancelable(true);
            sLoadingDialog = builder.create();
            HwDialogUtils.safeDialogShow(activity, sLoadingDialog);
        }
    }

    /**
     * Builds a notification button that starts CalendarService with the given action.
     * FLAG_UPDATE_CURRENT makes a later call with the same request code replace the extras of the
     * existing PendingIntent.
     */
    private static Notification.Action getAction(Context context, String action, String title,
                                                 int requestCode) {
        Intent service = new Intent(context, CalendarService.class);
        service.setAction(action);
        service.putExtra(CALL_CODE_KEY, requestCode);
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode,
                    service, PendingIntent.FLAG_UPDATE_CURRENT);
        return new Notification.Action.Builder(null, title, pendingIntent).build();
    }

    private static boolean isTaskEventInterrupts() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Utils.getAppContext());
        return sp.getString(TASK_KEY, null) != null && sp.getLong(TASK_ID_KEY, DEFAULT) > DEFAULT;
    }

    /**
     * Returns true only for an existing regular file longer than zero bytes, so a null path, a
     * directory or an empty file all fail the callers' checks.
     */
    private static boolean fileEmpty(String data) {
        if (data == null) {
            return false;
        }
        File file = new File(data);
        return file.isFile() && file.exists() && file.length() > DEFAULT;
    }
}
