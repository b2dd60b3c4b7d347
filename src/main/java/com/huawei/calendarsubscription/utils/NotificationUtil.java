/*
 * Sets up and posts course notifications. initNotificationManager creates the COURSE_CHANNEL_ID
 * channel on API 26 and later, and must run before sendCourseNotification there: the system drops
 * notifications posted to a channel that does not exist. isNotificationEnabled and
 * checkNotificationEnable read the app-wide notification switch. When it is off they open a system
 * notification settings screen for this package. One NotificationManager is cached in a static
 * field and shared by channel creation and posting.
 */
package com.huawei.calendarsubscription.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.huawei.calendarsubscription.R;
import com.huawei.calendarsubscription.view.activity.ThirdApiActivity;
import com.huawei.secure.android.common.intent.SafeIntent;

/**
 * 通知工具类
 *
 */

public class NotificationUtil {
    /**
     * 课程通知栏ID
     */
    public static final String COURSE_CHANNEL_ID = "courseNotification";
    /**
     * System action that opens the channel settings screen; the package is passed in the
     * "packageName" extra.
     */
    private static final String SYSTEM_MANAGER_ACTION =
        "huawei.intent.action.NOTIFICATIONALLCHANNELSETTINGS";
    private static final String PACKAGE_NAME = "packageName";
    private static final String TAG = "NotificationUtil";
    /**
     * Set lazily by the first getNotificationManager call and reused afterwards.
     */
    private static NotificationManager notificationManager;

    /**
     * 初始化的时候创建对应的通知渠道
     *
     * @param context Context
     */
    public static void initNotificationManager(Context context) {
        // Channels exist only from API 26; older releases skip creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建课程通知渠道
            createNotificationChannel(context, COURSE_CHANNEL_ID, context
                .getString(R.string.calendar_notify_text), NotificationManager.IMPORTANCE_HIGH);
        }
    }

    /**
     * 创建通道
     *
     * @param context Context
     * @param channelID 渠道ID
     * @param channelName 渠道名
     * @param level 等级
     */
    public static void createNotificationChannel(Context context,
        String channelID, String channelName, int level) {
        // Calls API 26 channel methods, so it is only reached through the version check in
        // initNotificationManager.
        NotificationManager notificationManager = getNotificationManager(context);
        NotificationChannel channel = notificationManager.getNotificationChannel(channelID);
        // Recreates the channel when it is missing or when its name differs from the current
        // string, for example after a language change. Re-creating with the same ID updates the
        // name; the system keeps an existing channel's importance.
        if (channel == null || !channelName.equals(channel.getName())) {
            NotificationChannel newChannel = new NotificationChannel(channelID, channelName, level);
            newChannel.enableVibration(true);
            newChannel.setBypassDnd(true);
            newChannel.enableLights(true);
            notificationManager.createNotificationChannel(newChannel);
        }
    }

    /**
     * 消息管理是否打开
     *
     * @param context context
     * @return true 为通知已打开
     */
    public static boolean isNotificationEnabled(Context context) {
        NotificationManagerCompat notification = NotificationManagerCompat.from(context);
        boolean noticeStatus = notification.areNotificationsEnabled();
        HwLog.debug(TAG, "notice is open ? " + noticeStatus);
        return noticeStatus;
    }

    /**
     * 检测消息管理是否打开
     *
     * @param context context
     */
    public static void checkNotificationEnable(Context context) {
        boolean noticeStatus = isNotificationEnabled(context);
        // Opens settings only when notifications are off; otherwise nothing happens.
        if (!noticeStatus) {
            toSetting(context);
        }
    }

    /**
     * 跳转到设置页面
     *
     * @param context context
     */
    public static void toSetting(Context context) {
        if (context != null) {
            Intent intent = new Intent();
            // NEW_TASK lets a non-Activity context start the settings screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(SYSTEM_MANAGER_ACTION);
            intent.putExtra(PACKAGE_NAME, context.getPackageName());
            SafeIntent safeIntent = new SafeIntent(intent);
            try {
                context.startActivity(safeIntent);
            } catch (Exception e) {
                HwLog.error(TAG, "startActivity: " + e.getMessage());
            }
        }
    }

    /**
     * 发送课程通知
     *
     * @param context Context
     * @param content 通知的内容
     */
    public static void sendCourseNotification(Context context, String content) {
        // 设置通知栏点击进入页面请求
        Intent resultIntent = new Intent(context, ThirdApiActivity.class);
        // Marks the start as coming from a tap on the notification.
        resultIntent.putExtra("START_ACTIVITY", "1");
        PendingIntent resultPendingIntent = PendingIntent
            .getActivity(context, 0, resultIntent, 0);
        NotificationCompat.Builder builder =
            new NotificationCompat.Builder(context, COURSE_CHANNEL_ID)
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.calendar_notify_title_text))
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notify)
                .setContentIntent(resultPendingIntent);
        Notification notification = builder.build();
        NotificationManager notificationManager = getNotificationManager(context);
        // The ID comes from the current time in milliseconds, so posts at different times get
        // different IDs and do not replace each other. The int cast keeps only the low 32 bits, so
        // an ID can be negative.
        notificationManager.notify((int) System.currentTimeMillis(), notification);
    }

    /**
     * 获得NotificationManager
     *
     * @param context Context
     * @return NotificationManager
     */
    public static NotificationManager getNotificationManager(Context context) {
        // Later calls return the cached manager and ignore their context argument.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
}
