package com.huawei.hvi.foundation.concurrent;

import com.huawei.hvi.foundation.utils.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Task executed once when all registered conditions are matched
 *
 */
public abstract class ConditionTask<ContextType> {
    private static final String TAG = "ConditionTask";

    /**
     * Conditions are plain strings. A duplicate registration needs one match per copy, because
     * remove takes out one occurrence at a time.
     */
    private final List<String> taskConditions = new ArrayList<>();

    private final List<String> matchedConditions = new ArrayList<>();

    private final Object lock = new Object();

    private volatile boolean hasProcessed = false;

    private volatile boolean hasCanceled = false;

    private final ContextType hubContext;

    /**
     * onInstantiateContext runs inside this constructor, before any subclass field initializers
     * have run.
     */
    public ConditionTask() {
        hubContext = onInstantiateContext();
    }

    /**
     * To add an execution condition label
     *
     * @param conditions Condition string
     */
    public void registerCondition(String... conditions) {
        synchronized (lock) {
            for (String condition : conditions) {
                Log.i(TAG, "add task condition:" + condition);
                taskConditions.add(condition);
            }
        }
    }

    /**
     * Cancelled
     */
    public void cancel() {
        // Cancelling only stops a future execution. An onExecute that already ran is not undone.
        synchronized (lock) {
            hasCanceled = true;
        }
    }

    /**
     * The matching flag has been completed
     *
     * @param matchedCondition Matching condition string
     */
    public void matchCondition(String matchedCondition) {
        // If nothing was registered, the first match of any string triggers execution.
        // Unregistered strings are still recorded as matched.
        synchronized (lock) {
            taskConditions.remove(matchedCondition);
            matchedConditions.add(matchedCondition);
            if (taskConditions.isEmpty() && !hasProcessed && !hasCanceled) {
                Log.i(TAG, "all condition matched");
                // onExecute runs on the caller's thread while holding lock, so a concurrent
                // register, match or hasMatchCondition blocks until it returns.
                onExecute(hubContext);
                // Set only after onExecute returns. If onExecute throws, the flag stays false and
                // a later match can run it again.
                hasProcessed = true;
            }
        }
    }

    /**
     * To determine whether there is a flag
     *
     * @param conditionStr Conditional string
     * @return Returns true if there is a matching flag
     */
    public boolean hasMatchCondition(String conditionStr) {
        boolean hasMatch = false;
        synchronized (lock) {
            hasMatch = matchedConditions.contains(conditionStr);
            Log.i(TAG, "hasMatchCondition " + conditionStr + " is " + hasMatch);
        }
        return hasMatch;
    }

    /**
     * Get context object maintained by the hub
     *
     * @return the type of ContextType instance
     */
    public ContextType getHubContext() {
        return hubContext;
    }

    /**
     * Start threads
     *
     * @param context object execution context
     */
    protected abstract void onExecute(ContextType context);

    /**
     * Instantiate the context class
     *
     * @return the context object
     */
    protected abstract ContextType onInstantiateContext();
}
