package com.huawei.hvi.foundation.concurrent;

import com.huawei.hvi.foundation.utils.log.Log;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Support to packaged several series of asynchronous tasks, and the shared context can be
 * accessed in all asynchronous tasks.
 *
 */
public abstract class ProcessingHub<ContextType> {

    private static final String TAG = "ProcessingHub";

    private final ConcurrentLinkedQueue<TaskWrapper> taskWrappers = new ConcurrentLinkedQueue<>();

    /**
     * Bridges the hub's abstract callbacks into ConditionTask. onProcess gets the context from
     * getHubContext, not from the onExecute argument.
     */
    private final ConditionTask<ContextType> conditionTask =
            new ConditionTask<ContextType>() {
                @Override
                protected ContextType onInstantiateContext() {
                    return ProcessingHub.this.onInstantiateContext();
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void onExecute(ContextType context) {
                    ProcessingHub.this.onProcess(conditionTask.getHubContext());
                }
            };

    /**
     * Instantiate shared context
     *
     * @return shared context
     */
    protected abstract ContextType onInstantiateContext();

    /**
     * Will be executed at the end of all the tasks submitted to this hub.
     *
     * @param context used to get return value in sub-task.
     */
    protected abstract void onProcess(ContextType context);

    /**
     * Represents an asynchronous task used to interact with the shared context. This class has all
     * the properties of {@link AsyncTaskBase}. After this task is
     * canceled/failed/done, {@code this.notifyTaskFinish()} method should be explicitly called.
     * <p>
     * Note: the context object's generic is unchecked.
     *
     * @param <ContextType> type of the context
     */
    public abstract static class AsyncTaskBaseForHub<ContextType> extends AsyncTaskBase<Object, Object, Object> {

        /**
         * Starts at 1 and is shared by all hubs and task types, so every task's condition key is
         * distinct within the process.
         */
        private static final AtomicInteger TASK_INDEX = new AtomicInteger(1);
        private final ProcessingHub<ContextType> taskHub;
        private final int taskId;

        public AsyncTaskBaseForHub(ProcessingHub<ContextType> contextType) {
            this.taskHub = contextType;
            this.taskId = TASK_INDEX.getAndIncrement();
        }

        /**
         * Get shared context
         *
         * @return shared context
         */
        protected ContextType getHubContext() {
            return taskHub.conditionTask.getHubContext();
        }

        /**
         * Matches this task's condition in its hub. It must be called on cancel, failure and
         * completion, or that condition stays unmatched.
         */
        protected void notifyTaskFinish() {
            Log.i(TAG, "Task finished:" + taskId);
            taskHub.taskFinished(taskId);
        }
    }

    /**
     * Submit an asynchronous task.
     */
    public ProcessingHub submitTask(AsyncTaskBaseForHub<ContextType> contextType,
                                    Object... params) {
        TaskWrapper<ContextType> wrapper = TaskWrapper.from(contextType, params);

        taskWrappers.add(wrapper);
        // The condition is registered at submit time, before start(), so every condition exists
        // before any task can finish and match it. The key is the task id as a decimal string.
        conditionTask.registerCondition(String.valueOf(contextType.taskId));

        return this;
    }

    /**
     * Start all tasks.
     */
    public void start() {
        // Tasks are submitted in insertion order. Clearing afterwards means a second start() does
        // not resubmit them.
        for (TaskWrapper<ContextType> wrapper : taskWrappers) {
            Log.i(TAG, "start to execute task:" + wrapper.task.taskId);
            wrapper.task.submit(wrapper.params);
        }
        taskWrappers.clear();
    }

    /**
     * Notify the hub when the sub-task is completed.
     */
    private void taskFinished(int taskId) {
        // Uses the same decimal-string key that submitTask registered.
        conditionTask.matchCondition(String.valueOf(taskId));
    }

    /**
     * Internal wrapper for sub-task and its params.
     *
     * @param <ContextType> type of the context
     */
    private static class TaskWrapper<ContextType> {
        AsyncTaskBaseForHub<ContextType> task;
        Object[] params;

        static <ContextType> TaskWrapper from(AsyncTaskBaseForHub<ContextType> task,
                                              Object... params) {
            TaskWrapper<ContextType> wrapper = new TaskWrapper<>();
            wrapper.task = task;
            wrapper.params = params;
            return wrapper;
        }
    }
}
