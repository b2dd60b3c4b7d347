/*
 * Process-wide entry point that counts calls by statistic type and name. Callers register a config
 * list per type, and optionally a filter list of names and a listener. addInvokeRecord drops calls
 * for a type with no config and for filtered names. It passes the rest to one InvokeStatistician
 * per type-and-name key, which decides when to report through the listener. A statistician keeps
 * the config list it got when first created, so configs registered later do not reach existing
 * keys.
 */
package com.huawei.hvi.foundation.utils.invokestat;

import com.huawei.hvi.foundation.utils.ArrayUtils;
import com.huawei.hvi.foundation.utils.log.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 接口调用次数统计工具
 */
public class InvokeStat {
    private static final String TAG = "InvokeStat";

    /**
     * 调用次数的配置信息
     */
    private Map<Integer, List<InvokeStatConfig>> statConfigListMap = new ConcurrentHashMap<>();

    /**
     * 需要过滤的接口名称列表
     */
    private Map<Integer, List<String>> filterNameListMap = new ConcurrentHashMap<>();

    /**
     * 保存每个接口调用信息的集合
     */
    private Map<String, InvokeStatistician> invokeStatisticianMap = new HashMap<>();

    /**
     * 上报用的监听器
     */
    private InvokeStatListener listener;

    private static final InvokeStat INSTANCE = new InvokeStat();

    /**
     * 构造函数
     */
    private InvokeStat() {
    }

    /**
     * 获取InvokeStat实例
     *
     * @return InvokeStat实例
     */
    public static InvokeStat getInstance() {
        return INSTANCE;
    }

    /**
     * 设置调用次数的配置信息
     *
     * @param type           统计类型
     * @param countConfigist 配置信息列表
     */
    public void setInvokeStatConfig(int type, List<InvokeStatConfig> countConfigist) {
        // An empty list is ignored, so an existing config for the type is kept rather than
        // cleared.
        if (ArrayUtils.isEmpty(countConfigist)) {
            return;
        }

        Log.i(TAG, "setInvokeStatConfig, configType = " + type + ", configList = " + countConfigist);
        // The list object is stored as given and replaces any earlier list for the type;
        // InvokeStatistician later sorts this same list in place.
        statConfigListMap.put(type, countConfigist);
    }

    /**
     * 设置需要过滤的接口名列表
     *
     * @param type         统计类型
     * @param filterNames 需要过滤的接口名列表
     */
    public void setFilterInvokeName(int type, List<String> filterNames) {
        if (ArrayUtils.isEmpty(filterNames)) {
            return;
        }

        Log.d(TAG, "setFilterInvokeNames: " + filterNames);
        // Replaces any earlier filter list for the type; an empty list leaves the old one in
        // place.
        filterNameListMap.put(type, filterNames);
    }

    /**
     * 设置监听器，用于上报接口
     *
     * @param listener 监听器
     */
    public void setListener(InvokeStatListener listener) {
        // The current listener is read on every addInvokeRecord, so a change also affects
        // statisticians that already exist.
        this.listener = listener;
    }

    /***
     * 添加调用接口记录
     *
     * @param type 统计类型
     * @param name 接口名称
     */
    public void addInvokeRecord(int type, final String name) {
        // 获取次数统计的配置信息
        List<InvokeStatConfig> configList = statConfigListMap.get(type);
        if (ArrayUtils.isEmpty(configList)) {
            Log.i(TAG, "addInvokeRecord: " + name + ", configList is empty, ignore.");
            return;
        }

        // 获取过滤的接口列表，如果为该接口为待过滤接口则不处理
        List<String> filterNameList = filterNameListMap.get(type);
        if (ArrayUtils.isNotEmpty(filterNameList)) {
            if (filterNameList.contains(name)) {
                Log.i(TAG, "addInvokeRecord: " + name + ", is in filterNameList, ignore.");
                return;
            }
        }

        Log.d(TAG, "addInvokeRecord, configType = " + type + ", invokerName = " + name);
        // Type and name together form the key; type 1 with name "getUser" gives "IS_1_getUser", so
        // the same name under two types is counted separately.
        String key = "IS_" + type + "_" + name;
        InvokeStatistician invokeStatistician = null;
        // HashMap is not thread-safe, so lookup and insert run under the map's lock; this keeps
        // one statistician per key when threads race.
        synchronized (invokeStatisticianMap) {
            // 获取接口调用信息的存储结构
            invokeStatistician = invokeStatisticianMap.get(key);
            if (invokeStatistician == null) {
                invokeStatistician = new InvokeStatistician(configList);
                invokeStatisticianMap.put(key, invokeStatistician);
            }
        }

        // Called outside the map lock; the statistician does its own locking around its counters.
        invokeStatistician.addInvokeRecord(name, listener);
    }
}
