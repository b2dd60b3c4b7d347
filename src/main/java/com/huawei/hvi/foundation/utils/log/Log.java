package com.huawei.hvi.foundation.utils.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Log类
 */
public final class Log {
    /**
     * Holds implementations registered per key, which only the overloads taking customKey consult.
     * ConcurrentHashMap rejects null keys and values, so add, remove and lookup all check for null
     * first.
     */
    private static Map<Object, ILog> customImps = new ConcurrentHashMap<>();

    /**
     * While this is null, every call without a registered custom key writes straight to
     * android.util.Log.
     */
    private static ILog impInstance = null;

    private Log() {

    }

    /**
     * Passing null restores the android.util.Log fallback. Implementations registered by key are
     * not affected.
     */
    public static void setImp(ILog imp) {
        impInstance = imp;
    }

    /**
     * 添加指定的客户key
     *
     * @param key key
     * @param customImp 实现类
     */
    public static void addCustomImp(Object key, ILog customImp) {
        if (key != null && customImp != null) {
            // A second registration under an equal key replaces the first, since keys are matched
            // by equals and hashCode.
            customImps.put(key, customImp);
        }
    }

    /**
     * 移除指定的客户key
     *
     * @param key key
     */
    public static void removeCustomImp(Object key) {
        if (key != null) {
            // Removing a key that was never added leaves the map unchanged.
            customImps.remove(key);
        }
    }

    /**
     * 调试日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     */
    public static void d(String tag, Object msg) {
        if (impInstance == null) {
            // String.valueOf turns a null message into the text "null" instead of throwing, and
            // calls toString on any other object.
            android.util.Log.d(tag, String.valueOf(msg));
        } else {
            impInstance.d(tag, msg);
        }
    }

    /**
     * 调试日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param downReport 是否上报
     */
    public static void d(String tag, Object msg, boolean downReport) {
        if (impInstance == null) {
            if (downReport) {
                android.util.Log.d(tag, String.valueOf(msg));
            }
        } else {
            impInstance.d(tag, msg, downReport);
        }
    }

    /**
     * 信息日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     */
    public static void i(String tag, Object msg) {
        if (impInstance == null) {
            android.util.Log.i(tag, String.valueOf(msg));
        } else {
            impInstance.i(tag, msg);
        }
    }

    /**
     * 信息日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param tr 异常
     */
    public static void i(String tag, Object msg, Throwable tr) {
        if (impInstance == null) {
            android.util.Log.i(tag, String.valueOf(msg), tr);
        } else {
            impInstance.i(tag, msg, tr);
        }
    }

    /**
     * 信息日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param downReport 是否上报
     */
    public static void i(String tag, Object msg, boolean downReport) {
        if (impInstance == null) {
            // Without an implementation, passing false drops the message entirely.
            if (downReport) {
                android.util.Log.i(tag, String.valueOf(msg));
            }
        } else {
            impInstance.i(tag, msg);
        }
    }

    /**
     * 信息日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param tr 异常
     * @param downReport 是否上报
     */
    public static void i(String tag, Object msg, Throwable tr, boolean downReport) {
        if (impInstance == null) {
            if (downReport) {
                android.util.Log.i(tag, String.valueOf(msg), tr);
            }
        } else {
            impInstance.i(tag, msg, tr, downReport);
        }
    }

    /**
     * 警告日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     */
    public static void w(String tag, Object msg) {
        if (impInstance == null) {
            android.util.Log.w(tag, String.valueOf(msg));
        } else {
            impInstance.w(tag, msg);
        }
    }

    /**
     * 警告日志
     *
     * @param tag 日志标签
     * @param tr 异常
     */
    public static void w(String tag, Throwable tr) {
        if (impInstance == null) {
            android.util.Log.w(tag, tr);
        } else {
            impInstance.w(tag, tr);
        }
    }

    /**
     * 警告日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param tr 异常
     */
    public static void w(String tag, Object msg, Throwable tr) {
        if (impInstance == null) {
            android.util.Log.w(tag, String.valueOf(msg), tr);
        } else {
            impInstance.w(tag, msg, tr);
        }
    }

    /**
     * 警告日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param downReport 是否上报
     */
    public static void w(String tag, Object msg, boolean downReport) {
        if (impInstance == null) {
            if (downReport) {
                android.util.Log.w(tag, String.valueOf(msg));
            }
        } else {
            impInstance.w(tag, msg);
        }
    }

    /**
     * 警告日志
     *
     * @param tag 日志标签
     * @param tr 异常
     * @param downReport 是否上报
     */
    public static void w(String tag, Throwable tr, boolean downReport) {
        if (impInstance == null) {
            if (downReport) {
                android.util.Log.w(tag, tr);
            }
        } else {
            impInstance.w(tag, tr);
        }
    }

    /**
     * 警告日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param tr 异常
     * @param downReport 是否上报
     */
    public static void w(String tag, Object msg, Throwable tr, boolean downReport) {
        if (impInstance == null) {
            if (downReport) {
                android.util.Log.w(tag, String.valueOf(msg), tr);
            }
        } else {
            impInstance.w(tag, msg, tr);
        }
    }

    /**
     * 错误日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     */
    public static void e(String tag, Object msg) {
        if (impInstance == null) {
            android.util.Log.e(tag, String.valueOf(msg));
        } else {
            impInstance.e(tag, msg);
        }
    }

    /**
     * 错误日志
     *
     * @param tag 日志标签
     * @param tr 异常
     */
    public static void e(String tag, Throwable tr) {
        if (impInstance == null) {
            // android.util.Log has no error overload that takes only a tag and a throwable, so an
            // empty message is passed with it.
            android.util.Log.e(tag, "", tr);
        } else {
            impInstance.e(tag, tr);
        }
    }

    /**
     * 错误日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param tr 异常
     */
    public static void e(String tag, Object msg, Throwable tr) {
        if (impInstance == null) {
            android.util.Log.e(tag, String.valueOf(msg), tr);
        } else {
            impInstance.e(tag, msg, tr);
        }
    }

    /**
     * 错误日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param downReport 是否上报
     */
    public static void e(String tag, Object msg, boolean downReport) {
        if (impInstance == null) {
            if (downReport) {
                android.util.Log.e(tag, String.valueOf(msg));
            }
        } else {
            impInstance.e(tag, msg, downReport);
        }
    }

    /**
     * 错误日志
     *
     * @param tag 日志标签
     * @param tr 异常
     * @param downReport 是否上报
     */
    public static void e(String tag, Throwable tr, boolean downReport) {
        if (impInstance == null) {
            if (downReport) {
                android.util.Log.e(tag, "", tr);
            }
        } else {
            impInstance.e(tag, tr, downReport);
        }
    }

    /**
     * 错误日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param tr 异常
     * @param downReport 是否上报
     */
    public static void e(String tag, Object msg, Throwable tr, boolean downReport) {
        if (impInstance == null) {
            if (downReport) {
                android.util.Log.e(tag, String.valueOf(msg), tr);
            }
        } else {
            impInstance.e(tag, msg, tr, downReport);
        }
    }

    /**
     * 健康分析
     *
     * @param tag 日志标签
     * @param healthType 健康类型
     * @param msgs 打印的消息
     */
    public static void analyzeReport(String tag, String healthType, Object msgs) {
        if (impInstance == null) {
            // This mirrors the ILog default, for example logging under the combined tag
            // "Net:Timeout" at info level.
            android.util.Log.i(tag + ":" + healthType, String.valueOf(msgs));
        } else {
            impInstance.analyzeReport(tag, healthType, msgs);
        }
    }

    /**
     * 是否调试版本
     *
     * @return boolean
     */
    public static boolean isDebuggable() {
        if (impInstance == null) {
            // With no implementation, the build is treated as non-debuggable, which matches the
            // ILog default.
            return false;
        } else {
            return impInstance.isDebuggable();
        }
    }

    /**
     * This sends health data to the implementation. Without one, the message is written at debug
     * level, while the ILog default for this method does nothing.
     */
    public static void analyzeHealthReport(String tag, Object msg) {
        if (impInstance == null) {
            android.util.Log.d(tag, String.valueOf(msg));
        } else {
            impInstance.analyzeHealthReport(tag, msg);
        }
    }

    /**
     * 调试日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param customKey 指定的客户key
     */
    public static void d(String tag, Object msg, Object customKey) {
        // A null or unregistered key falls through to the global path, which in turn falls back to
        // android.util.Log when no implementation is set.
        ILog customLog = getCustomLog(customKey);

        if (customLog != null) {
            customLog.d(tag, msg);
        } else {
            d(tag, msg);
        }
    }

    /**
     * 调试日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param downReport 是否上报
     * @param customKey 指定的客户key
     */
    public static void d(String tag, Object msg, boolean downReport, Object customKey) {
        ILog customLog = getCustomLog(customKey);

        if (customLog != null) {
            customLog.d(tag, msg, downReport);
        } else {
            d(tag, msg, downReport);
        }
    }

    /**
     * 信息日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param customKey 指定的客户key
     */
    public static void i(String tag, Object msg, Object customKey) {
        // A boolean third argument binds to i(String, Object, boolean) and a Throwable to
        // i(String, Object, Throwable), because exact primitive matches and more specific types
        // win. This overload is chosen only for other key types, so a Boolean or Throwable cannot
        // serve as a key through it.
        ILog customLog = getCustomLog(customKey);

        if (customLog != null) {
            customLog.i(tag, msg);
        } else {
            i(tag, msg);
        }
    }

    /**
     * 信息日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param tr 异常
     * @param customKey 指定的客户key
     */
    public static void i(String tag, Object msg, Throwable tr, Object customKey) {
        // The custom implementation receives the three-argument form, so the ILog default sets
        // downReport to true unless the implementation overrides it.
        ILog customLog = getCustomLog(customKey);

        if (customLog != null) {
            customLog.i(tag, msg, tr);
        } else {
            i(tag, msg, tr);
        }
    }

    /**
     * 信息日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param downReport 是否上报
     * @param customKey 指定的客户key
     */
    public static void i(String tag, Object msg, boolean downReport, Object customKey) {
        ILog customLog = getCustomLog(customKey);

        if (customLog != null) {
            customLog.i(tag, msg, downReport);
        } else {
            i(tag, msg, downReport);
        }
    }

    /**
     * 信息日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param tr 异常
     * @param downReport 是否上报
     * @param customKey 指定的客户key
     */
    public static void i(String tag, Object msg, Throwable tr, boolean downReport, Object customKey) {
        ILog customLog = getCustomLog(customKey);

        if (customLog != null) {
            customLog.i(tag, msg, tr, downReport);
        } else {
            i(tag, msg, tr, downReport);
        }
    }

    /**
     * 警告日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param customKey 指定的客户key
     */
    public static void w(String tag, Object msg, Object customKey) {
        ILog customLog = getCustomLog(customKey);

        if (customLog != null) {
            customLog.w(tag, msg);
        } else {
            w(tag, msg);
        }
    }

    /**
     * 警告日志
     *
     * @param tag 日志标签
     * @param tr 异常
     * @param customKey 指定的客户key
     */
    public static void w(String tag, Throwable tr, Object customKey) {
        // If the key's static type is itself Throwable, both this method and w(String, Object,
        // Throwable) apply, neither is more specific, and the call does not compile.
        ILog customLog = getCustomLog(customKey);

        if (customLog != null) {
            customLog.w(tag, tr);
        } else {
            w(tag, tr);
        }
    }

    /**
     * 警告日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param tr 异常
     * @param customKey 指定的客户key
     */
    public static void w(String tag, Object msg, Throwable tr, Object customKey) {
        ILog customLog = getCustomLog(customKey);

        if (customLog != null) {
            customLog.w(tag, msg, tr);
        } else {
            w(tag, msg, tr);
        }
    }

    /**
     * 警告日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param downReport 是否上报
     * @param customKey 指定的客户key
     */
    public static void w(String tag, Object msg, boolean downReport, Object customKey) {
        ILog customLog = getCustomLog(customKey);

        if (customLog != null) {
            customLog.w(tag, msg, downReport);
        } else {
            w(tag, msg, downReport);
        }
    }

    /**
     * 警告日志
     *
     * @param tag 日志标签
     * @param tr 异常
     * @param downReport 是否上报
     * @param customKey 指定的客户key
     */
    public static void w(String tag, Throwable tr, boolean downReport, Object customKey) {
        ILog customLog = getCustomLog(customKey);

        if (customLog != null) {
            customLog.w(tag, tr, downReport);
        } else {
            w(tag, tr, downReport);
        }
    }

    /**
     * 警告日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param tr  异常
     * @param downReport 是否上报
     * @param customKey 指定的客户key
     */
    public static void w(String tag, Object msg, Throwable tr, boolean downReport, Object customKey) {
        ILog customLog = getCustomLog(customKey);

        if (customLog != null) {
            customLog.w(tag, msg, tr, downReport);
        } else {
            w(tag, msg, tr, downReport);
        }
    }

    /**
     * 错误日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param customKey 指定的客户key
     */
    public static void e(String tag, Object msg, Object customKey) {
        ILog customLog = getCustomLog(customKey);

        if (customLog != null) {
            customLog.e(tag, msg);
        } else {
            e(tag, msg);
        }
    }

    /**
     * 错误日志
     *
     * @param tag 日志标签
     * @param tr 异常
     * @param customKey 指定的客户key
     */
    public static void e(String tag, Throwable tr, Object customKey) {
        ILog customLog = getCustomLog(customKey);

        if (customLog != null) {
            customLog.e(tag, tr);
        } else {
            e(tag, tr);
        }
    }

    /**
     * 错误日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param tr  异常
     * @param customKey 指定的客户key
     */
    public static void e(String tag, Object msg, Throwable tr, Object customKey) {
        ILog customLog = getCustomLog(customKey);

        if (customLog != null) {
            customLog.e(tag, msg, tr);
        } else {
            e(tag, msg, tr);
        }
    }

    /**
     * 错误日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param downReport 是否上报
     * @param customKey 指定的客户key
     */
    public static void e(String tag, Object msg, boolean downReport, Object customKey) {
        ILog customLog = getCustomLog(customKey);

        if (customLog != null) {
            customLog.e(tag, msg, downReport);
        } else {
            e(tag, msg, downReport);
        }
    }

    /**
     * 错误日志
     *
     * @param tag 日志标签
     * @param tr 异常
     * @param downReport 是否上报
     * @param customKey 指定的客户key
     */
    public static void e(String tag, Throwable tr, boolean downReport, Object customKey) {
        ILog customLog = getCustomLog(customKey);

        if (customLog != null) {
            customLog.e(tag, tr, downReport);
        } else {
            e(tag, tr, downReport);
        }
    }

    /**
     * 错误日志
     *
     * @param tag 日志标签
     * @param msg 打印的消息
     * @param tr  异常
     * @param downReport 是否上报
     * @param customKey 指定的客户key
     */
    public static void e(String tag, Object msg, Throwable tr, boolean downReport, Object customKey) {
        ILog customLog = getCustomLog(customKey);

        if (customLog != null) {
            customLog.e(tag, msg, tr, downReport);
        } else {
            e(tag, msg, tr, downReport);
        }
    }

    /**
     * 健康分析
     *
     * @param tag 日志标签
     * @param healthType 健康类型
     * @param msgs 消息体
     * @param customKey 指定的客户key
     */
    public static void analyzeReport(String tag, String healthType, Object msgs, Object customKey) {
        // A custom implementation that keeps the ILog default still combines the tag and health
        // type.
        ILog customLog = getCustomLog(customKey);

        if (customLog != null) {
            customLog.analyzeReport(tag, healthType, msgs);
        } else {
            analyzeReport(tag, healthType, msgs);
        }
    }

    /**
     * 是否调试版本
     *
     * @param customKey 指定的客户key
     * @return boolean
     */
    public static boolean isDebuggable(Object customKey) {
        // The per-key answer takes priority. An unknown key yields the global answer, which is
        // false when no implementation is set.
        ILog customLog = getCustomLog(customKey);

        if (customLog != null) {
            return customLog.isDebuggable();
        } else {
            return isDebuggable();
        }
    }

    /**
     * 上报健康数据
     *
     * @param tag 日志标签
     * @param msgs 消息体
     * @param customKey 指定的客户key
     */
    public static void analyzeHealthReport(String tag, Object msgs, Object customKey) {
        ILog customLog = getCustomLog(customKey);

        if (customLog != null) {
            customLog.analyzeHealthReport(tag, msgs);
        } else {
            analyzeHealthReport(tag, msgs);
        }
    }

    /**
     * Stage data uses the same fallback as health data: debug-level output when no implementation
     * is set, while the ILog default ignores it.
     */
    public static void analyzeStageReport(String tag, Object msg) {
        if (impInstance == null) {
            android.util.Log.d(tag, String.valueOf(msg));
        } else {
            impInstance.analyzeStageReport(tag, msg);
        }
    }

    /**
     * 上报阶段数据
     *
     * @param tag 日志标签
     * @param msgs 消息体
     * @param customKey 指定的客户key
     */
    public static void analyzeStageReport(String tag, Object msgs, Object customKey) {
        ILog customLog = getCustomLog(customKey);

        if (customLog != null) {
            customLog.analyzeStageReport(tag, msgs);
        } else {
            analyzeStageReport(tag, msgs);
        }
    }

    /**
     * 获取指定的客户的imp
     *
     * @param key 客户key
     * @return 指定的客户的imp
     */
    private static ILog getCustomLog(Object key) {
        // ConcurrentHashMap.get throws on a null key, so a null key maps to no custom
        // implementation here.
        return (key != null) ? (customImps.get(key)) : null;
    }
}
