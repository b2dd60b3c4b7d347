/*
 * Manages the "subscription" plugin on the loki plugin framework. It starts the framework when the
 * plugin is present and looks up a newer build through LokiPluginInitializer, then downloads it on
 * a background task and installs whatever files sit in the external cache folder. It also decides
 * from remote configuration whether the plugin should load at all. Fetch and install results are
 * posted as messages to a main-looper Handler, which picks a dialog, a toast or a silent action
 * from the triggerType stored by the last checkAndDownLoadNewVersion call. That call also stores
 * the Activity weak reference that the install, dialog, toast and progress helpers read, so it has
 * to run before downloadResourceFile or startInstallPlugin.
 */
package com.huawei.calendarsubscription.plugin.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.huawei.calendarsubscription.R;
import com.huawei.calendarsubscription.model.PluginConfigModel;
import com.huawei.calendarsubscription.mycoursetable.alarm.CourseAlarmHelper;
import com.huawei.calendarsubscription.utils.BackgroundTaskUtils;
import com.huawei.calendarsubscription.utils.HarmonyUtils;
import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.PluginUtil;
import com.huawei.calendarsubscription.utils.SpUtils;
import com.huawei.calendarsubscription.utils.Utils;
import com.huawei.calendarsubscription.view.helper.ConfigurationService;
import com.huawei.hvi.foundation.utils.FileUtils;
import com.huawei.hvi.framework.loki.framework.ExternalPluginInfo;
import com.huawei.hvi.framework.loki.framework.PluginCfgInfo;
import com.huawei.hvi.framework.loki.framework.PluginInfo;
import com.huawei.hvi.framework.loki.framework.PluginManager;
import com.huawei.petalplugin.AppInfoUtils2;
import com.huawei.petalplugin.LokiPluginInitializer;
import com.huawei.petalplugin.ResourceFileCallback;
import com.huawei.petalplugin.ResourceListCallback;
import com.huawei.petalplugin.beans.ResourceFile;
import com.huawei.petalplugin.contants.FrameType;
import com.huawei.uikit.hwcheckbox.widget.HwCheckBox;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class PluginUpdateHelper {

    /**
     * The one shared instance, created lazily by getInstance; it keeps the chosen ResourceFile,
     * the progress dialog and the installFinish flag between the fetch, download and install
     * steps.
     */
    private static volatile PluginUpdateHelper instance;
    private static final String TAG = "PluginUpdateHelper";
    private static final String PLUGIN_NAME = "subscription";
    /**
     * Name of the folder under the application's external cache directory that startInstallPlugin
     * scans for plugin files to install.
     */
    private static final String SUBSCRIPTION_APP_FILE_NAME = "loki";
    /**
     * Signature string passed with every plugin file to ExternalPluginInfo.from during
     * installation.
     */
    private static final String SIGN_INFO = "5847832319B14EE04C8D55A5687819BD7F8C4558F697A236B47467A0B0658725";
    /**
     * Activity passed to the last checkAndDownLoadNewVersion call, held weakly so this long-lived
     * helper does not keep it alive; every UI helper returns early once it has been cleared.
     */
    private WeakReference<Context> mActivityWeakReference;
    /**
     * Entry whose plugin name matched PLUGIN_NAME in the latest fetch; downloadResourceFile only
     * logs and returns while this is still null.
     */
    private ResourceFile mResourceFile;
    private ProgressDialog progressDialog;

    /**
     * Trigger values decide how the handler reacts: DEFAULT downloads and installs silently, CARD
     * and H5 show a download confirmation with different texts, and DIALOG (or any other value)
     * shows the dialog with an ignore-this-version checkbox.
     */
    public static final int TRIGGER_DEFAULT = 0;
    public static final int TRIGGER_CARD = 1;
    public static final int TRIGGER_H5 = 2;
    public static final int TRIGGER_DIALOG = 3;
    /**
     * 弹窗下载界面
     */
    private final int MSG_DOWNLOAD_DIALOG = 0x10;
    /**
     * 弹窗安装完成提示
     */
    private final int MSG_INSTALL_FINISH_DIALOG = 0x11;
    /**
     * 弹窗提示重启app以使用插件。
     */
    private final int MSG_RESTART_DIALOG = 0x12;

    private final int MSG_SHOW_TOAST = 0x13;

    /**
     * 升级成功的标志
     */
    private boolean installFinish = false;

    /**
     * Key under which SpUtils keeps the version the user chose to skip; a fetched version equal to
     * it is not offered again unless forceShow is true.
     */
    private static final String KEY_IGNORE_VERSION = "ignore_version";
    /**
     * 触发点，取值见TRIGGER_*常量。
     */
    private int triggerType = 0;

    /**
     * 构造方法
     */
    private PluginUpdateHelper() {
    }

    /**
     * 获取单例
     */
    public static PluginUpdateHelper getInstance() {
        if (instance == null) {
            instance = new PluginUpdateHelper();
        }
        return instance;
    }

    /**
     * 初始化插件
     */
    public void initPlugin(final Context context) {
        // The framework is initialised only when the plugin already exists, so in that case course
        // alarms are not refreshed from here either.
        if (!pluginIsExist()) {
            HwLog.info(TAG, "pluginIsInstalled: false");
            return;
        }
        List<PluginCfgInfo> cfgInfoList = PluginUtil.getPluginCfgInfo(context);
        PluginManager.getInstance().init(context, cfgInfoList, new PluginManager.InitListener() {
            @Override
            public void onInit(boolean success, int resultCode, Map<String, ClassLoader> cls) {
                HwLog.info(TAG, "loki framework init result:" + success + ",code = " + resultCode);
                // Course alarms are refreshed on every init callback, whether success is true or
                // false.
                CourseAlarmHelper.refreshCourseAlarm(context);
            }
        });
    }

    /**
     * 检查并下载新版本
     */
    public void checkAndDownLoadNewVersion(Context context, int triggerType, boolean forceShow) {
        // An Activity is required because this context is stored and later used to build dialogs
        // and toasts.
        if (!(context instanceof Activity)) {
            HwLog.warn(TAG, "context of the activity that needs to be transferred.");
            return;
        }
        this.triggerType = triggerType;
        mActivityWeakReference = new WeakReference<>(context);
        // Once an install has succeeded in this process, any later check shows the restart prompt
        // instead of fetching again.
        if (installFinish) {
            sendHandler(MSG_RESTART_DIALOG, "");
            return;
        }

        // Every entry in the fetched list is examined, so several entries named PLUGIN_NAME can
        // each post a message; the last match is the one left in mResourceFile.
        LokiPluginInitializer.fetchResourceFiles(FrameType.LOKI_PLUGIN, new ResourceListCallback() {
            @Override
            public void onSuccess(List<ResourceFile> resourceFileList) {
                HwLog.debug(TAG, "getResourceFileList onSuccess: ");
                if (resourceFileList == null) {
                    HwLog.warn(TAG, "getResourceFileList not find plugin file");
                    return;
                }
                for (ResourceFile resourceFile : resourceFileList) {
                    if (PLUGIN_NAME.equals(resourceFile.getPluginName())) {
                        mResourceFile = resourceFile;
                        PluginInfo pluginInfo = PluginManager.getInstance().getActivePluginInfoByName(PLUGIN_NAME);
                        // Only the first eight characters of the fetched version are compared with
                        // the active plugin's version. For example, "12345678abc" becomes
                        // "12345678", which matches an active version of 12345678 and leads to the
                        // calendar_plugin_version_now toast instead of a download offer.
                        String versionNew = getPluginVersion(resourceFile.getVersion());
                        if (pluginInfo != null && versionNew.equals(String.valueOf(pluginInfo.getVersion()))) {
                            sendHandler(MSG_SHOW_TOAST, context.getResources().getString(R.string.calendar_plugin_version_now));
                            continue;
                        }
                        // A version the user chose to ignore is skipped only when forceShow is
                        // false; with forceShow true the download message is still sent.
                        if (versionNew.equals(SpUtils.getString(context, KEY_IGNORE_VERSION, "")) && !forceShow) {
                            continue;
                        }
                        sendHandler(MSG_DOWNLOAD_DIALOG, versionNew);
                    }
                }
            }

            @Override
            public void onFailure() {
                HwLog.warn(TAG, "getResourceFileList onFailure: ");
            }
        });
    }

    /**
     * 下载新的版本文件
     */
    public void downloadResourceFile() {
        if (mResourceFile == null) {
            HwLog.warn(TAG, "downloadResourceFile: the ResourceFile is null.");
            return;
        }
        // The download call is made from a background task. On success the progress dialog is
        // closed and installation starts at once. On failure the dialog is only closed and the
        // failure logged, with no message to the user.
        BackgroundTaskUtils.submit(() -> {
            LokiPluginInitializer.downloadPlugin(FrameType.LOKI_PLUGIN, mResourceFile.getPluginName(),
                    mResourceFile.getUrl(),
                    mResourceFile.getVersion(), mResourceFile.getFileCheck(), new ResourceFileCallback() {
                        @Override
                        public void onSuccess(File downLoadFile) {
                            dismissProgressDialog();
                            HwLog.info(TAG, "downloadResourceFile onSuccess");
                            startInstallPlugin();
                        }

                        @Override
                        public void onFailure() {
                            dismissProgressDialog();
                            HwLog.warn(TAG, "downloadResourceFile onFailure");
                        }
                    });
        });
    }

    /**
     * 开始安装插件
     */
    public void startInstallPlugin() {
        // mActivityWeakReference is set by checkAndDownLoadNewVersion, so that call has to come
        // before this one.
        Context context = mActivityWeakReference.get();
        if (context == null) {
            HwLog.warn(TAG, "startInstallPlugin:the activity is null.");
            return;
        }
        // Installation reads every file in the external cache "loki" folder rather than the File
        // handed to the download callback; the folder is created if it is missing, and an empty
        // folder ends the attempt with only a log line.
        File targetFolder = new File(context.getApplicationContext().getExternalCacheDir(), SUBSCRIPTION_APP_FILE_NAME);
        FileUtils.makeSureFullDirExist(targetFolder);
        File[] files = targetFolder.listFiles();
        if (files == null || files.length == 0) {
            HwLog.info(TAG, "NO plugin found in " + FileUtils.getCanonicalPath(targetFolder));
            return;
        }
        for (File file : files) {
            ExternalPluginInfo info = getExternalPluginInfoByFile(file, SIGN_INFO);
            // Each file is installed on its own, and each install that reports success with code 0
            // posts the install-finished message.
            PluginManager.getInstance().install(context.getApplicationContext(), info, (success, code) -> {
                HwLog.info(TAG, "install plugin result:" + success + ",code = " + code + ", plugin:"
                        + FileUtils.getCanonicalPath(file));
                if (success && code == 0) {
                    sendHandler(MSG_INSTALL_FINISH_DIALOG, "");
                }
            });
        }
    }

    /**
     * 通过handler发送消息
     *
     * @param msgId 消息ID
     * @param obj 附加数据
     */
    private void sendHandler(final int msgId, String obj) {
        Message msg = Message.obtain();
        msg.what = msgId;
        msg.obj = obj;
        // A still-queued message with the same id is dropped first, so only the newest of each
        // type waits; two install successes arriving before the main thread runs produce a single
        // dialog.
        if (mHandler.hasMessages(msgId)) {
            mHandler.removeMessages(msgId);
        }
        mHandler.sendMessage(msg);
    }

    /**
     * Bound to the main looper, so dialogs and toasts are created on the UI thread whichever
     * thread called sendHandler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DOWNLOAD_DIALOG:
                    AlertDialog dialog = null;
                    // The default trigger skips any confirmation and starts the download directly,
                    // without a progress dialog.
                    if (triggerType == TRIGGER_DEFAULT) {
                        downloadResourceFile();
                        return;
                    } else if (triggerType == TRIGGER_CARD) {
                        dialog = getDownLoadDialog(R.string.calendar_plugin_tips, R.string.calendar_plugin_update_new_tips);
                    } else if (triggerType == TRIGGER_H5) {
                        dialog = getDownLoadDialog(R.string.calendar_plugin_dialog_title, R.string.calendar_plugin_update_tips);
                    } else {
                        // The version comes from the message so that ticking the checkbox stores
                        // exactly the version that was offered.
                        String versionStr = msg.obj.toString();
                        dialog = getCheckDownLoadDialog(versionStr);
                    }
                    if (dialog != null) {
                        dialog.show();
                    }
                    break;
                case MSG_INSTALL_FINISH_DIALOG:
                    // The flag is set before the trigger check, so even a silent default-trigger
                    // install makes later checks show the restart prompt.
                    installFinish = true;
                    if (triggerType == TRIGGER_DEFAULT) {
                        return;
                    }
                    AlertDialog installDialog = getTipsDialog(R.string.calendar_plugin_install_finish, R.string.calendar_plugin_install_finish_msg);
                    if (installDialog != null) {
                        installDialog.show();
                    }
                    break;
                case MSG_RESTART_DIALOG:
                    if (triggerType == TRIGGER_DEFAULT) {
                        return;
                    }
                    AlertDialog restartDialog = getTipsDialog(R.string.calendar_plugin_version_update, R.string.calendar_plugin_version_update_msg);
                    if (restartDialog != null) {
                        restartDialog.show();
                    }
                    break;
                case MSG_SHOW_TOAST:
                    // Toasts are sent only for the already-current case, and the default and
                    // dialog triggers suppress them.
                    if (triggerType == TRIGGER_DEFAULT || triggerType == TRIGGER_DIALOG) {
                        return;
                    }
                    String msgStr = msg.obj.toString();
                    showToast(msgStr);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the dialog from the dialog_alert_tips layout. Its button1 closes it and, if the
     * checkbox is ticked, records versionStr as ignored. Its button2 closes it, shows the progress
     * dialog and starts the download.
     */
    private AlertDialog getCheckDownLoadDialog(final String versionStr) {
        Context context = mActivityWeakReference.get();
        if (context == null) {
            HwLog.warn(TAG, "getDialog: the activity is null.");
            return null;
        }
        View view = View.inflate(context, R.layout.dialog_alert_tips, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        HwCheckBox checkBox = view.findViewById(R.id.checkBox);
        view.findViewById(R.id.button1).setOnClickListener(v -> {
            if (checkBox.isChecked()) {
                SpUtils.setString(context, KEY_IGNORE_VERSION, versionStr);
            }
            dialog.dismiss();
        });
        view.findViewById(R.id.button2).setOnClickListener(v -> {
            dialog.dismiss();
            showProgressDialog();
            downloadResourceFile();
        });
        return dialog;
    }

    /**
     * Plain confirmation used by the card and H5 triggers: the positive button shows progress and
     * downloads, while the negative one only closes the dialog.
     */
    private AlertDialog getDownLoadDialog(int titleId, int msgId) {
        Context context = mActivityWeakReference.get();
        if (context == null) {
            HwLog.warn(TAG, "getDialog: the activity is null.");
            return null;
        }
        return new AlertDialog.Builder(context)
        .setTitle(titleId)
        .setMessage(msgId)
        .setPositiveButton(R.string.calendar_plugin_download, (dialog, which) -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            showProgressDialog();
            downloadResourceFile();
        })
        .setNegativeButton(R.string.calendar_plugin_cancel, (dialog, which) -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        }).create();
    }

    /**
     * Shared by the install-finished and restart prompts: the positive button closes the dialog
     * and calls Utils.exitTracelessModeAndRebootApp, while the negative one only closes it.
     */
    private AlertDialog getTipsDialog(int titleId, int msgId) {
        Context context = mActivityWeakReference.get();
        if (context == null) {
            HwLog.warn(TAG, "getDialog: the activity is null.");
            return null;
        }
        return new AlertDialog.Builder(context)
        .setTitle(titleId)
        .setMessage(msgId)
        .setPositiveButton(R.string.calendar_plugin_restart, (dialog, which) -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            Utils.exitTracelessModeAndRebootApp();
        })
        .setNegativeButton(R.string.calendar_plugin_restart_later, (dialog, which) -> {
            if (dialog != null) {
                dialog.dismiss();
            }

        }).create();
    }

    private void showToast(String msgStr) {
        Context context = mActivityWeakReference.get();
        if (context == null) {
            HwLog.warn(TAG, "showToast: the activity is null.");
            return;
        }
        Toast.makeText(context, msgStr, Toast.LENGTH_SHORT).show();
    }

    private void showProgressDialog() {
        Context context = mActivityWeakReference.get();
        if (context == null) {
            HwLog.warn(TAG, "showProgressDialog: the activity is null.");
            return;
        }

        // Any earlier progress dialog is closed first, so the field never loses track of one that
        // is still showing.
        dismissProgressDialog();

        progressDialog =
                ProgressDialog.show(context, "", context.getResources().getString(R.string.calendar_plugin_downloading));
    }

    /**
     * Does nothing when no dialog was shown or it is already closed, so both download callbacks
     * may call it even when the default trigger skipped showProgressDialog.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Keeps the first eight characters of the version string, for example "12345678.1" gives
     * "12345678".
     */
    private String getPluginVersion(String versionStr) {
        return versionStr.substring(0, 8);
    }

    private ExternalPluginInfo getExternalPluginInfoByFile(File file, String signature) {
        // Every file gets the same signature and flag; only the path differs.
        return ExternalPluginInfo.from(file.getPath(), signature, true);
    }

    /**
     * 判断是否要加载插件
     */
    public boolean isLoadPlugin(Context context) {
        boolean isAppVersionsList;
        boolean isOsVersionsList;
        boolean isModelList;
        PluginConfigModel pluginConfig = ConfigurationService.getInstance().getQueryPluginConfig(context);
        // Missing configuration means the plugin is loaded.
        if (pluginConfig == null) {
            HwLog.warn(TAG, "isLoadPlugin pluginConfig is null.");
            return true;
        }
        String nowAppVersion = AppInfoUtils2.getVersionName(Utils.getAppContext());
        String nowHarmonyVersion = HarmonyUtils.getHarmonyVersion();
        String nowEmuiVersion = HarmonyUtils.getEmuiVersion();
        String nowModel = Build.MODEL;
        // Versions are matched exactly with List.contains; the OS list checked depends on
        // isHarmonyOs, using getOsVersions in that case and getEmuiVersions otherwise.
        isAppVersionsList = pluginConfig.getAppVersions().contains(nowAppVersion);
        if (HarmonyUtils.isHarmonyOs()) {
            isOsVersionsList = pluginConfig.getOsVersions().contains(nowHarmonyVersion);
        } else {
            isOsVersionsList = pluginConfig.getEmuiVersions().contains(nowEmuiVersion);
        }
        HwLog.info(TAG, "isLoadPlugin isAppVersionsList: " + isAppVersionsList + " isOsVersionsList: " + isOsVersionsList);
        // A listed app version or OS version means the plugin is not loaded. Otherwise it loads
        // only when the device model is listed. List entries and Build.MODEL are both upper-cased
        // with Locale.ROOT before they are compared.
        if (!isAppVersionsList && !isOsVersionsList) {
            isModelList = pluginConfig.getModelList().stream().map(s -> s.toUpperCase(Locale.ROOT)).collect(
                    Collectors.toList()).contains(nowModel.toUpperCase(Locale.ROOT));
            HwLog.warn(TAG, "isLoadPlugin: isModelList :" + isModelList);
            return isModelList;
        }

        return false;
    }

    /**
     * 卸载所有插件
     */
    public static void removePlugin() {
        // Removes every installed plugin through LokiPluginInitializer, not only the one named
        // PLUGIN_NAME.
        LokiPluginInitializer.uninstallAll();
    }

    /**
     * 判断插件是否存在
     */
    public static boolean pluginIsExist() {
        // Used by initPlugin to decide whether the framework is started at all.
        return LokiPluginInitializer.isPluginExist(PLUGIN_NAME);
    }
}
