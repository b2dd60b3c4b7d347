/*
 * Wraps a Runnable as a task that records its creation, start and end times, and after running
 * notifies its listener so the owning group can drop it. The AtomicLong id is shared with the
 * group: -1 means not yet registered, ended or cancelled. cancel swaps the id to -1 before
 * forwarding, so only the first caller reaches the group.
 */
package com.huawei.hvi.foundation.concurrent.asynctask;

import com.huawei.hvi.foundation.utils.log.Log;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 异步任务信息
 *
 */
class AsyncTaskImpl implements IAbstractAsyncTask {
    private static final String TAG = "AsyncTask";

    // 任务信息
    private String taskName;

    // 任务事件监听器
    private TaskEventNotify notify;

    // 所属的任务组
    private IAbstractAsyncTaskGroup group;

    // 任务可执行对象
    private Runnable runnable;

    // 任务ID
    private AtomicLong taskId;

    // 任务执行结果
    private volatile Future future;

    // 任务执行时间
    private long beginTime;
    private long endTime;

    // 创建时间
    private long createTime;

    AsyncTaskImpl(Runnable runnable, long taskId, String tName, IAbstractAsyncTaskGroup group) {
        // Starts at -1 and is then set to the given id; the group passes -1 and assigns the real
        // id later.
        this.taskId = new AtomicLong(-1L);
        this.runnable = runnable;
        this.taskId.set(taskId);
        this.taskName = tName;
        this.group = group;
        this.createTime = System.currentTimeMillis();
    }

    @Override
    public Future getFuture() {
        return future;
    }

    @Override
    public void setFuture(Future future) {
        this.future = future;
    }

    @Override
    public String name() {
        return taskName;
    }

    @Override
    public void cancel(boolean mayInterruptRunning) {
        // 原子地将ID置为无效，避免重复取消
        if (this.group != null) {
            // getAndSet makes repeated or concurrent cancels forward at most once.
            long tmpId = this.taskId.getAndSet(-1L);
            if (tmpId >= 0) {
                this.group.cancel(tmpId, mayInterruptRunning);
            }
        }
    }

    @Override
    public void getDetailInfo(StringBuilder sb) {
        // Prints -1 once the task has ended or been cancelled, since those paths reset the id.
        sb.append(" taskid:").append(taskId.get());
        sb.append(" taskname:").append(taskName);
        sb.append(" createtime:").append(createTime).append("(ms)");
        sb.append(" begintime:").append(beginTime).append("(ms)");
        sb.append(" endtime:").append(endTime).append("(ms)");
        sb.append('\n');
    }

    @Override
    public void setTaskId(long tid) {
        this.taskId.set(tid);
    }

    @Override
    public AtomicLong getTaskId() {
        return this.taskId;
    }

    @Override
    public void setListener(TaskEventNotify listener) {
        this.notify = listener;
    }

    @Override
    public void run() {
        // Captured before running because end handling or a cancel may reset the id to -1 before
        // the log below is written.
        long tmpTskId = this.taskId.get();
        preTaskRun();

        try {
            // Only Exceptions are caught and logged; an Error still propagates, but the finally
            // block below notifies the listener first.
            if (runnable != null) {
                runnable.run();
            }
        } catch (Exception e) {
            // 任务异常只记录日志，不向外抛出
            Log.e(TAG, "run taskId:" + tmpTskId + " taskname:" + taskName + " exception:" + e);
        } finally {
            // Runs in finally, so the end time and the listener notification happen however
            // runnable.run exits.
            endTime = System.currentTimeMillis();
            postTaskRun();
        }
    }

    @Override
    public void preTaskRun() {
        beginTime = System.currentTimeMillis();
    }

    @Override
    public void postTaskRun() {
        if (notify != null) {
            notify.taskEnded(this);
        }
    }
}
