package com.huawei.hvi.foundation.utils.log;

/**
 * 日志实现
 */
public interface ILog {
    /**
     * 调试日志
     *
     * @param tag 日志标签
     * @param msg 消息
     * @param downReport 是否上报
     */
    void d(String tag, Object msg, boolean downReport);

    /**
     * 调试日志
     *
     * @param tag 日志标签
     * @param msg 消息
     */
    default void d(String tag, Object msg) {
        // Two-argument overloads report by default, so implementations only need to supply the
        // abstract forms that take downReport.
        d(tag, msg, true);
    }

    /**
     * 信息日志
     *
     * @param tag 日志标签
     * @param msg 消息
     * @param downReport 是否上报
     */
    void i(String tag, Object msg, boolean downReport);

    /**
     * 信息日志
     *
     * @param tag 日志标签
     * @param msg 消息
     */
    default void i(String tag, Object msg) {
        i(tag, msg, true);
    }

    /**
     * 信息日志
     *
     * @param tag 日志标签
     * @param msg 消息
     * @param tr 异常
     */
    default void i(String tag, Object msg, Throwable tr) {
        // A throwable without a flag is reported as well, so all info paths end in an abstract
        // form with an explicit flag.
        i(tag, msg, tr, true);
    }

    /**
     * 信息日志
     *
     * @param tag 日志标签
     * @param msg 消息
     * @param tr 异常
     * @param downReport 是否上报
     */
    void i(String tag, Object msg, Throwable tr, boolean downReport);

    /**
     * 警告日志
     *
     * @param tag 日志标签
     * @param msg 消息
     * @param downReport 是否上报
     */
    void w(String tag, Object msg, boolean downReport);

    /**
     * 警告日志
     *
     * @param tag 日志标签
     * @param msg 消息
     */
    default void w(String tag, Object msg) {
        w(tag, msg, true);
    }

    /**
     * 警告日志
     *
     * @param tag 日志标签
     * @param tr 异常
     */
    default void w(String tag, Throwable tr) {
        // Overload resolution picks the Throwable form over the Object message form here, so the
        // exception reaches the tr parameter instead of being logged as a message.
        w(tag, tr, true);
    }

    /**
     * 警告日志
     *
     * @param tag 日志标签
     * @param msg 消息
     * @param tr 异常
     */
    default void w(String tag, Object msg, Throwable tr) {
        w(tag, msg, tr, true);
    }

    /**
     * 警告日志
     *
     * @param tag 日志标签
     * @param tr 异常
     * @param downReport 是否上报
     */
    default void w(String tag, Throwable tr, boolean downReport) {
        // An empty message is supplied so that every warning carrying a throwable ends in the
        // abstract four-argument form.
        w(tag, "", tr, downReport);
    }

    /**
     * 警告日志
     *
     * @param tag 日志标签
     * @param msg 消息
     * @param tr 异常
     * @param downReport 是否上报
     */
    void w(String tag, Object msg, Throwable tr, boolean downReport);

    /**
     * 错误日志
     *
     * @param tag 日志标签
     * @param msg 消息
     * @param downReport 是否上报
     */
    void e(String tag, Object msg, boolean downReport);

    /**
     * 错误日志
     *
     * @param tag 日志标签
     * @param msg 消息
     */
    default void e(String tag, Object msg) {
        e(tag, msg, true);
    }

    /**
     * 错误日志
     *
     * @param tag 日志标签
     * @param tr 异常
     */
    default void e(String tag, Throwable tr) {
        e(tag, tr, true);
    }

    /**
     * 错误日志
     *
     * @param tag 日志标签
     * @param msg 消息
     * @param tr 异常
     */
    default void e(String tag, Object msg, Throwable tr) {
        e(tag, msg, tr, true);
    }

    /**
     * 错误日志
     *
     * @param tag 日志标签
     * @param tr 异常
     * @param downReport 是否上报
     */
    default void e(String tag, Throwable tr, boolean downReport) {
        e(tag, "", tr, downReport);
    }

    /**
     * 错误日志
     *
     * @param tag 日志标签
     * @param msg 消息
     * @param tr 异常
     * @param downReport 是否上报
     */
    void e(String tag, Object msg, Throwable tr, boolean downReport);

    /**
     * 健康分析
     *
     * @param tag 日志标签
     * @param healthType 健康类型
     * @param msgs 消息
     */
    default void analyzeReport(String tag, String healthType, Object msgs) {
        // The health type is folded into the tag, so tag "Player" and type "Start" log under
        // "Player:Start" at info level with reporting on.
        i(tag + ":" + healthType, msgs);
    }

    /**
     * 上报健康数据
     *
     * @param tag 日志标签
     * @param msg 消息
     */
    default void analyzeHealthReport(String tag, Object msg) {
    }

    /**
     * 上报阶段数据
     *
     * @param tag 日志标签
     * @param msg 消息
     */
    default void analyzeStageReport(String tag, Object msg) {
    }

    /**
     * 是否调试版本
     *
     * @return boolean
     */
    default boolean isDebuggable ()
    {
        // Implementations that do not override this report a non-debuggable build.
        return false;
    }
}
