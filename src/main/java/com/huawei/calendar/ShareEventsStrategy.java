package com.huawei.calendar;

/**
 * 日历用于分享日程的策略接口
 */
public interface ShareEventsStrategy {

}
