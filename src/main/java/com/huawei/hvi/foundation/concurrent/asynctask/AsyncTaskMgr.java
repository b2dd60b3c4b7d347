package com.huawei.hvi.foundation.concurrent.asynctask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步任务的顶级管理模块。
 * <p>
 * 为实现实现任务资源统一回收，编写一个异步任务的管理器，所有者对异步任务分组，每组包含多个任务。每次任务通过其组为单位进行追踪，一起关闭。 <br>
 * 任务模型为 <br>
 * Runnable可执行的操作--> 异步任务IAsyncTask--->异步任务组 IAsyncTaskGroup--- >任务管理IAsyncTaskMgr--->IAsyncTaskService <br>
 * <p>
 * 线程安全描述:<br>
 * 1、AsyncTaskService和AsyncTaskImpl之间正常调用，不需要加锁 <br>
 * 2、AsyncTask的cancel需要设置异步任务，并按需要判断是否关闭任务 <br>
 * 3、对于获取详细状态接口,线程池中强烈不建议往线程池中提交任务，可能会死锁
 * <p>
 *
 */
public final class AsyncTaskMgr {
    // 2 ~ 4个线程的核心线程池
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * CPU_COUNT - 1 clamped to 2..4; for example, 8 CPUs give 4, 4 CPUs give 3 and 2 CPUs give 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    // 最大线程数为CPU数*2 + 1
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_TIME = 30;
    /**
     * With an unbounded LinkedBlockingQueue, ThreadPoolExecutor adds threads beyond the core size
     * only when the queue is full, so in practice the pool stays at CORE_POOL_SIZE.
     */
    private static final ThreadPoolExecutor CORE_THREAD_POOL = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>());

    private static final String DEFAULT_GROUP = "Global-Async-Group";

    /**
     * Created when the class loads, so all groups created through it share CORE_THREAD_POOL by
     * default.
     */
    private static volatile AsyncTaskMgr instance = new AsyncTaskMgr();

    // 异步任务封装接口
    private IAsyncTaskService service;

    private AsyncTaskMgr() {
        this.service = new AsyncTaskCreator(CORE_THREAD_POOL).createAsyncTaskService();
    }

    private IAsyncTaskService getService() {
        return this.service;
    }

    /**
     * 创建一个默认的任务组
     */
    public static IAsyncTaskGroup defaultAsyncTaskGroup() {
        return getInstance().createAsyncTaskGroup(DEFAULT_GROUP);
    }

    /**
     * 创建一个异步任务组，包含多个异步任务 <br>
     * 通过组关闭，一次关闭所有任务，通过组提交任务 <br>
     * 用返回的指示关闭自身的生命周期 <br>
     *
     * @param groupName 任务组的名称
     * @return 返回值空代表出错，调用方必须检查，否则程序异常概不负责
     */
    public IAsyncTaskGroup createAsyncTaskGroup(String groupName) {
        return getService().createTaskGroup(groupName);
    }

    /**
     * 创建一个异步任务组，包含多个异步任务 <br>
     * 通过组关闭，一次关闭所有任务，通过组提交任务 <br>
     * 用返回的指示关闭自身的生命周期 <br>
     * 这个任务组是可以使用独立专有的线程池，而不是默认进程范围的公共线程池 <br>
     *
     * @param groupName 任务组的名称
     * @return 返回值空代表出错，调用方必须检查，否则程序异常概不负责
     */
    public IAsyncTaskGroup createAsyncTaskGroupWithNewExecutor(String groupName) {
        IAsyncTaskGroup taskGroup = getService().createTaskGroup(groupName);
        // Each call builds a separate pool sized like the shared one, with threads named after the
        // group.
        taskGroup.setExecutor(createDefaultExeutor(groupName));
        return taskGroup;
    }

    /**
     * 一次性关闭所有的任务，返回后不能创建任务
     */
    public void close() {
        getService().closeAllTaskGroup();
    }

    /**
     * 任务详细信息
     *
     * @param sb 用于输出详细信息
     */
    public void getDetailInfo(StringBuilder sb) {
        getService().getDetailInfo(sb);
    }

    public static AsyncTaskMgr getInstance() {
        return instance;
    }

    /**
     * 创建默认的线程池 <br>
     * 使用场景：为用户专有API提供有限个数的独立线程池
     *
     * @param poolName 线程池名称，用于线程命名
     * @return 新建的线程池
     */
    private static ExecutorService createDefaultExeutor(String poolName) {
        // 核心线程池策略
        return createExeutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), new DefaultThreadFactory(poolName));
    }

    /**
     * 创建自己特定的线程池，方便灵活使用
     *
     * @param corePoolSize 核心线程数
     * @param maximumPoolSize 最大线程数
     * @param keepAliveTime 空闲线程存活时间
     * @param unit 时间单位
     * @param workQueue 任务队列
     * @param threadFactory 线程工厂
     * @return 新建的线程池
     */
    private static ExecutorService createExeutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
        ThreadFactory threadFactory) {
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    // 实现一个默认线程工厂
    private static class DefaultThreadFactory implements ThreadFactory {
        private String name;

        // 原子计数器
        private final AtomicInteger mCount = new AtomicInteger(1);

        public DefaultThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            // The counter starts at 1, giving names such as "Deprecated:name AsyncTask #1".
            return new Thread(r, "Deprecated:" + name + " AsyncTask #" + mCount.getAndIncrement());
        }
    }
}
