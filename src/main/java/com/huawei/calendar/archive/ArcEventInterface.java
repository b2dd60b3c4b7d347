package com.huawei.calendar.archive;

import android.database.Cursor;

import java.util.List;
import java.util.Optional;

/**
 * Archiving contract covering archive runs, archived quarters and their events, and the
 * auto-archive switch. ArchiveHistoryFragment calls getArchivedQuarters, getAutoEnable and
 * setAutoEnable from a pool thread, off the UI thread.
 */
public interface ArcEventInterface {

    /**
     * 开启一次归档
     */
    void startArchiving();

    /**
     * 获取归档小象限元数据
     * @return 返回归档小象限元数据给UI层，以便展示。
     */
    List<QuarterlyData> getArchivedQuarters();

    /**
     * 删除归档小象限以及其内部归档事件
     * @param data 小象限数据
     */
    void deleteArchivedQuarters(QuarterlyData data);

    /**
     * 年范围,月范围得归档事件
     * @param data 年范围或者月范围
     * @param reminderId reminderId
     * @return 归档的事件数据
     */
    Optional<Cursor> getArchivedEvents(QuarterlyData data, String reminderId);

    /**
     * 小象限得归档事件
     * @param data 小象限数据
     * @return 归档事件
     */
    Optional<Cursor> getArchivedEvents(QuarterlyData data);

    /**
     * 更新归档设置，即页面上的开关接口
     * @param enable 是否开
     */
    void setAutoEnable(boolean enable);

    /**
     * 获取是否开启归档
     *
     * @return true,是开
     */
    boolean getAutoEnable();

    /**
     * 获取云同步状态
     *
     * @return 云同步状态
     */
    int getCloudSyncState();

}
