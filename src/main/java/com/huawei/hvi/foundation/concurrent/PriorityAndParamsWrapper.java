package com.huawei.hvi.foundation.concurrent;

/**
 * Helper for wrapping a priority together with the actual params.
 */
final class PriorityAndParamsWrapper<Params> {

    private Params[] actualParams;

    private int priority;

    private PriorityAndParamsWrapper() {
    }

    /**
     * Build an object with priority and params.
     */
    static <Params> PriorityAndParamsWrapper from(int priority, Params[] actualParams) {
        PriorityAndParamsWrapper<Params> result = new PriorityAndParamsWrapper<>();
        result.actualParams = actualParams;
        result.priority = priority;
        return result;
    }

    Params[] getActualParams() {
        return actualParams;
    }

    int getPriority() {
        return priority;
    }
}
