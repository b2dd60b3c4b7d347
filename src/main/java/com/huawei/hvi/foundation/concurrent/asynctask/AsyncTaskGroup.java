/*
 * Tracks a group of tasks run on an ExecutorService, keyed by ids drawn from an atomic counter.
 * submit creates a task, registers it, hands it to the executor and stores the returned Future;
 * when the task ends, its listener removes it from the map. The task's AtomicLong id also marks
 * ownership: end handling and cancelAllTask swap it to -1 and act only if it was still valid, so a
 * task already ended or cancelled is skipped. Closing sets working to false before cancelling, so
 * later submits return null; close also unregisters the group from its service, while closeOnly
 * does not.
 */
package com.huawei.hvi.foundation.concurrent.asynctask;

import com.huawei.hvi.foundation.utils.log.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 异步任务组
 *
 */
class AsyncTaskGroup implements IAbstractAsyncTaskGroup {
    private static final int HAHMAP_INIT_CAPACITY = 10;
    /**
     * Upper bound handed to the id generator.
     */
    private static final long MAX_TASK_ID = Long.MAX_VALUE;
    private static final String DEFAULT_TASKNAME = "anonymous";
    private static final String TAG = "AsyncTaskGroup";

    // 任务组信息
    private long groupId;
    private String groupName;
    // 线程池
    private ExecutorService executor;
    // 任务创建工厂
    private IAsyncTaskCreator creator;

    // 所属任务服务
    private IAbstractAsyncTaskService service;

    // 当前可以接收有效请求
    private AtomicBoolean working = new AtomicBoolean(true);
    // 异步任务ID
    private AtomicLong taskIdSeq;

    // 所有任务
    private final Map<Long, IAbstractAsyncTask> allTasks;

    // 允许的最大异步任务数
    private volatile long maxLimit = -1;

    /**
     * The tasklistener field initializer runs before this body despite its later position, so it
     * is ready when createAsyncTask uses it.
     */
    AsyncTaskGroup(long groupId, String groupName, ExecutorService executor, IAbstractAsyncTaskService service, IAsyncTaskCreator creator) {
        this.allTasks = new ConcurrentHashMap<>(HAHMAP_INIT_CAPACITY);
        this.taskIdSeq = new AtomicLong(0);
        this.groupId = groupId;
        this.groupName = groupName;
        this.executor = executor;
        this.service = service;
        this.creator = creator;
    }

    @Override
    public void cancel(long taskId, boolean mayInterruptRunning) {
        cancelTask(taskId, mayInterruptRunning);
    }

    /**
     * 取消任务
     *
     * @param taskId 任务ID
     * @param mayInterruptRunning 是否打断正在执行的任务
     */
    private void cancelTask(long taskId, boolean mayInterruptRunning) {
        IAbstractAsyncTask task = allTasks.get(taskId);
        if (task == null) {
            return;
        }

        // 重置ID，防止任务完毕后去执行移除
        task.setTaskId(-1L);

        Future future = task.getFuture();
        if (future != null) {
            future.cancel(mayInterruptRunning);
            // The task's id was set to -1 just before, so its end listener will not try to remove
            // it a second time.
            allTasks.remove(taskId);
            Log.d(TAG, this.groupId + " cancel async task:" + taskId + " succeed.");
        } else {
            Log.e(TAG, this.groupId + " cancel async task:" + taskId + " can not get future, proc failed!");
        }
    }

    @Override
    public void remove(long taskId) {
        IAsyncTask task = allTasks.remove(taskId);
        if (task != null) {
            Log.d(TAG, this.groupName + " remove async task:" + taskId + " succeed.");
        } else {
            Log.d(TAG, this.groupName + " remove async task:" + taskId + " can not find it!");
        }
    }

    @Override
    public void closeOnly() {
        if (working.get()) {
            working.set(false); // 需要先设置，防止执行线程不等待
            cancelAllTask(false);
        }
    }

    @Override
    public String name() {
        return this.groupName;
    }

    @Override
    public IAsyncTask submit(Runnable runnable) {
        return submit(runnable, DEFAULT_TASKNAME);
    }

    /**
     * 产生一个异步任务
     *
     * @param runnable 任务可执行对象
     * @param taskName 任务名称
     * @param listener 任务事件监听器，可为空
     * @return 已登记到任务组的异步任务
     */
    private IAbstractAsyncTask createAsyncTask(Runnable runnable, String taskName, TaskEventNotify listener) {
        // The observer always carries the group's end listener, so finished tasks leave allTasks;
        // a caller's listener is registered at its head.
        TaskEventNotifyObserver observer = new TaskEventNotifyObserver(tasklistener);
        if (listener != null) {
            observer.registToHead(listener);
        }

        // Created with id -1, and only gets a valid id once it claims a free slot in the map.
        IAbstractAsyncTask taskObj = creator.createAsyncTask(runnable, -1, taskName, this);
        long tskId;
        for (; ; ) {
            tskId = createTaskId();
            taskObj.setTaskId(tskId);

            // put returns any task already holding this id. In that case it is put back and the
            // loop draws a new id; for example, if id 7 is taken, the next id from the counter is
            // tried.
            IAbstractAsyncTask existingTask = allTasks.put(tskId, taskObj);
            if (existingTask == null) {
                // 设置各类执行中的消息处理器
                taskObj.setListener(observer);
                break;
            }

            // 已经存在就撤销
            allTasks.put(tskId, existingTask);
        }
        return taskObj;
    }

    @Override
    public IAsyncTask submit(Runnable runnable, String taskName) {
        return submit(runnable, taskName, null);
    }

    @Override
    public IAsyncTask submit(Runnable runnable, TaskEventNotify listener) {
        return submit(runnable, DEFAULT_TASKNAME, listener);
    }

    @Override
    public IAsyncTask submit(Runnable runnable, String taskName, TaskEventNotify listener) {
        boolean inworking = working.get();
        if (!inworking) {
            Log.e(TAG, this.groupName + " submit frobidden, because of task group closed.");
            return null;
        }

        // A non-positive limit, including the default -1, means no limit. For example, with a
        // limit of 3 and three tracked tasks, submit returns null.
        if ((maxLimit > 0) && (maxLimit <= allTasks.size())) {
            Log.e(TAG, this.groupName + " submit forbidden because of task group maxlimit.");
            return null;
        }

        // 每次产生新的任务，能够清楚的表征当前任务，多次调用会多次创建多次运行
        IAbstractAsyncTask taskObj = createAsyncTask(runnable, taskName, listener);

        long taskIdentifier = taskObj.getTaskId().get();
        boolean succeed = false;
        Future future = null;

        try {
            // 线程池直接是异步接口，调用submit后直接返回，不会在此处等待直到任务完成
            future = executor.submit(taskObj);
            // The Future is stored only after submit returns, so a fast task may end first; end
            // handling uses only the id, not the Future.
            taskObj.setFuture(future);
        } catch (RejectedExecutionException exp) {
            // 线程池拒绝执行时只记录日志
            Log.e(TAG, this.groupName + " submit " + taskName + " taskid:" + taskIdentifier + "  rejected!" + exp);
        } finally {
            if (future != null) {
                succeed = true;
                Log.d(TAG, this.groupName + " submit " + taskName + " taskid:" + taskIdentifier + " task succeed.");
            } else {
                Log.e(TAG, this.groupName + " submit " + taskName + " taskid:" + taskIdentifier + " task failed!");
            }
        }

        // 失败被拒绝的任务不参与统计
        if (!succeed) {
            // A rejected task is dropped from the count but still returned to the caller, although
            // it will never run.
            allTasks.remove(taskObj.getTaskId().get());
        }
        return taskObj;
    }

    /**
     * 队列里面的所有任务全部取消不执行
     *
     * @param mayInterruptRunning：是否打断正在执行的任务
     */
    private void cancelAllTask(boolean mayInterruptRunning) {
        for (Map.Entry<Long, IAbstractAsyncTask> lstEntry : allTasks.entrySet()) {
            long taskId = lstEntry.getKey();
            IAbstractAsyncTask task = lstEntry.getValue();

            // Claim the task by swapping its id to -1. A task that already ended or was cancelled
            // reads -1 and is skipped.
            long tmpTaskId = task.getTaskId().getAndSet(-1L);
            if (tmpTaskId >= 0) {
                Future future = task.getFuture();
                if (future != null) {
                    Log.d(TAG, this.groupName + " cancelAllTask for taskid:" + taskId);
                    future.cancel(mayInterruptRunning);
                } else {
                    Log.e(TAG, this.groupName + " cancelAllTask failed, can not get future for taskid:" + taskId);
                }
            }
        }
        // Clears every entry, including the skipped ones whose end handling already ran or is
        // running.
        allTasks.clear();
        Log.d(TAG, this.groupName + "cancelAllTask finished!");
    }

    @Override
    public void close(boolean mayInterruptRunning) {
        if (working.get()) {
            working.set(false); // 需要先设置
            cancelAllTask(mayInterruptRunning);
            // Only close removes the group from its service; closeOnly leaves it registered.
            service.removeTaskGroup(this.groupId);
        }
    }

    @Override
    public boolean isClosed() {
        return !working.get();
    }

    @Override
    public int getAsyncTaskNum() {
        return allTasks.size();
    }

    @Override
    public void setMaxAsyncTaskNum(int max) {
        // Zero or a negative value disables the limit check in submit.
        maxLimit = max;
    }

    @Override
    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public void getDetailInfo(StringBuilder sb) {
        sb.append("groupid:").append(groupId);
        sb.append(" groupname:").append(groupName);
        sb.append(" tasknum:").append(allTasks.size());
        sb.append('\n');

        // ConcurrentHashMap iteration tolerates tasks ending during the dump; entries removed
        // meanwhile may or may not appear.
        for (Map.Entry<Long, IAbstractAsyncTask> lstEntry : allTasks.entrySet()) {
            IAbstractAsyncTask task = lstEntry.getValue();
            task.getDetailInfo(sb);
        }
    }

    /**
     * 生成一个任务ID
     *
     * @return id
     */
    private long createTaskId() {
        // The acceptor rejects any id still present in allTasks, so a live id is not handed out
        // twice.
        return AsyncTaskUtils.createId(taskIdSeq, MAX_TASK_ID, new Acceptor<Long>() {
            @Override
            public boolean accept(Long o) {
                return !allTasks.containsKey(o);
            }
        });
    }

    private TaskEventNotify tasklistener = new TaskEventNotify() {
        @Override
        public void taskEnded(IAsyncTask asyncTask) {
            if (asyncTask == null) {
                return;
            }

            if (!(asyncTask instanceof IAbstractAsyncTask)) {
                return;
            }

            AtomicLong value = ((IAbstractAsyncTask) asyncTask).getTaskId();
            // Swapping to -1 means a concurrent cancel or cancelAllTask finds the task already
            // ended and does not repeat the work.
            long taskId = value.getAndSet(-1L);
            if (taskId >= 0) {
                remove(taskId);
                Log.d(TAG, groupName + " remove taskId:" + taskId + " taskname:" + asyncTask.name());
            } else {
                Log.d(TAG, groupName + " remove taskId:" + taskId + " taskname:" + asyncTask.name() + " had canceled by other thread.");
            }
        }
    };
}
