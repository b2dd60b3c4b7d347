package com.huawei.hvi.foundation.utils.invokestat;

/**
 * Invoke Stat Listener
 */
public interface InvokeStatListener {
    /**
     * 调用栈报告
     *
     * @param invokeName 接口名称
     * @param reportInfo 报告内容
     */
    void reportInvokeStackTrace(String invokeName, String reportInfo);
}
