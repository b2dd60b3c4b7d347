package com.huawei.calendarsubscription.plugin.api;

import android.content.Context;
import android.net.Uri;

/**
 * 定义调用外部插件的方法列表
 *
 */
public interface IPluginService {
    /**
     * 获取加载插件版本号
     *
     * @return 版本号
     */
    int getPluginVersion();

    /**
     * 启动我的课程
     *
     * @param context 上下文
     * @param uri 调用Uri
     * @param data 入参
     */
    void startCourseActivity(Context context, Uri uri, String data);
}
