/*
 * Manages worker implementations by name. allocWorker takes one from an idle queue or creates a
 * new one, records it under the name in ALLOC_WORKERS, and returns a WorkerThread bound to that
 * name. releaseWorker removes the name, cleans the worker, and then either caches it for reuse
 * while fewer than four are idle or destroys it. A name stays taken until it is released, so each
 * successful allocWorker needs a matching releaseWorker with the same name. currentNum counts
 * allocated workers under the class lock and is compared with maxNum only to log a warning.
 */
package com.huawei.hvi.foundation.concurrent;

import com.huawei.hvi.foundation.utils.StringUtils;
import com.huawei.hvi.foundation.utils.log.Log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * WorkerThread管理者
 *
 */
public final class WorkerThreadFactory {
    private static final String TAG = "WorkerThreadFactory";

    /**
     * 最大待命线程数
     */
    private static final int MAX_IDLE_WORKERS_NUM = 4;

    /**
     * 空闲线程池
     */
    private static final ConcurrentLinkedQueue<WorkerThreadImpl> IDLE_WORKERS = new ConcurrentLinkedQueue<>();

    /**
     * 已分配线程池
     */
    private static final ConcurrentHashMap<String, WorkerThreadImpl> ALLOC_WORKERS = new ConcurrentHashMap<>();

    /**
     * 当前分配数量
     */
    private static int currentNum = 0;

    /**
     * 上限数
     */
    private static int maxNum = 0;

    /**
     * Zero, the default, turns the over-limit warning off. The limit never blocks allocation; it
     * only triggers a log in allocWorker.
     */
    public static void setMaxNum(int max) {
        maxNum = max;
    }

    /**
     * 分配一个工作者线程，分配后需要记得进行release
     *
     * @param name 表征能被正确分配或释放的唯一标识
     * @return 工作者线程
     */
    public static WorkerThread allocWorker(String name) {
        // 名字不能为空，否则不方便释放及观察
        if (StringUtils.isEmpty(name)) {
            Log.w(TAG, "can not alloc by empty name");
            // Empty names and duplicates get a WorkerThread over NullWorkerThreadImpl rather than
            // null.
            return new WorkerThread(NullWorkerThreadImpl.get(), name);
        }

        // 不允许重复分配，防止记录无法管理
        // A name that is already allocated is refused. The caller must release it before
        // allocating it again.
        if (ALLOC_WORKERS.containsKey(name)) {
            Log.e(TAG, "same worker existed when alloc: " + name);
            return new WorkerThread(NullWorkerThreadImpl.get(), name);
        }

        WorkerThreadImpl workerThreadImpl = IDLE_WORKERS.poll();
        if (workerThreadImpl == null) {
            Log.i(TAG, "no idle worker, alloc new one:" + name);
            workerThreadImpl = new WorkerThreadImpl();
        } else {
            Log.i(TAG, "alloc worker from cache:" + name);
            workerThreadImpl.releaseInterrupt();
        }
        workerThreadImpl.setName(name);

        final WorkerThreadImpl oldValue = ALLOC_WORKERS.putIfAbsent(name, workerThreadImpl);
        // putIfAbsent returns the existing mapping, which catches a same-name allocation that slipped in
        // between the containsKey check and here.
        if (oldValue != null) {
            Log.e(TAG, "alloc same worker before release: " + name);
            // The losing worker was never stored, so it is cleaned and destroyed here rather than
            // cached, and the earlier holder keeps the name.
            workerThreadImpl.clean();
            workerThreadImpl.destroy();
            return new WorkerThread(NullWorkerThreadImpl.get(), name);
        }
        synchronized (WorkerThreadFactory.class) {
            currentNum += 1;
            // With maxNum 3, the fourth live allocation logs a warning but still succeeds.
            if (maxNum != 0 && currentNum > maxNum) {
                Log.i(TAG, "WorkerThread allocWorker too much!");
            }
        }

        return new WorkerThread(workerThreadImpl, name);
    }

    /**
     * 回收工作者线程
     *
     * @param name 被分配的名，如果名未被记录，则什么也不做
     */
    public static void releaseWorker(String name) {
        if (StringUtils.isEmpty(name)) {
            Log.w(TAG, "can not release by empty name");
            return;
        }

        // 查找被分配的线程
        final WorkerThreadImpl impl = ALLOC_WORKERS.remove(name);

        // A second release of the same name finds nothing and returns here, so currentNum is
        // decremented only once per allocation.
        if (impl == null) {
            Log.w(TAG, "release unknown worker:" + name);
            return;
        }

        synchronized (WorkerThreadFactory.class) {
            currentNum -= 1;
        }

        // 清理处理器，停止线程执行，可以重复使用
        // 清理所有待处理事件，接下来的情况也不可能再有回调了
        impl.clean();

        // 要是空闲池差不多了，那就销毁线程，而不是继续缓存
        if (IDLE_WORKERS.size() >= MAX_IDLE_WORKERS_NUM) {
            // With four workers already idle, the next released worker is destroyed instead of
            // cached.
            Log.i(TAG, "idle workers beyond limit, destroy:" + name);
            impl.destroy();
        } else {
            Log.i(TAG, "cache idle worker:" + name);
            IDLE_WORKERS.add(impl);
        }
    }

    /**
     * 清除信息
     *
     * @param name 正在使用的名
     */
    public static void cleanWorkerMsg(String name) {
        if (StringUtils.isEmpty(name)) {
            Log.w(TAG, "can not cleanWorkerMsg by empty name");
            return;
        }
        // The worker stays allocated under its name; only cleanMsg is applied to it.
        final WorkerThreadImpl impl = ALLOC_WORKERS.get(name);

        if (impl == null) {
            Log.i(TAG, "cleanWorkerMsg unknown worker:" + name);
            return;
        }

        // 清理所有待处理事件，不能再处理
        impl.cleanMsg();
    }
}
