/*
 * Routes background work to shared executors: a high-priority pool whose thread count can grow
 * without limit, a fixed normal pool, a fixed low-priority pool, a scheduled timer pool, named
 * group pools created on demand, and an executor for value-returning callables. Runnable
 * submissions go through submitInner, which picks a pool by group name first and priority second,
 * wraps the task in PriorityRunnable and returns a Cancelable over the resulting Future.
 * Main-thread and timer submissions wrap the task the same way before posting it to the main
 * Handler or the scheduler. Each pool's afterExecute hook calls handleThreadException, which reads
 * a finished FutureTask so that an exception stored in the future gets logged.
 */
package com.huawei.hvi.foundation.concurrent;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.huawei.hvi.foundation.utils.StringUtils;
import com.huawei.hvi.foundation.utils.log.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 统一的线程池，不能支持的需要和框架准提交
 *
 *
 */
public final class ThreadPoolUtil {

    private static final String TAG = "ThreadPoolUtil";

    /**
     * 用于耗时埋点的线程池追踪TAG
     */
    private static final String MTAG = "ThreadMeasure";

    /**
     * 主线程名
     */
    private static final String MAIN_THREAD_NAME = "main";

    /**
     * 定时任务线程名
     */
    private static final String TIMER_THREAD_NAME = "timer";

    /**
     * 常规线程池空闲结束时间
     */
    private static final int NORMAL_GROUP_POOL_KEEP_ALIVE_SECONDS = 30;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    // 通用线程池数量
    private static final int NORMAL_POOL_SIZE = CPU_COUNT;

    /**
     * Group pools default to the CPU count minus one, clamped to 2..4: with 8 cores min(7, 4) = 4,
     * and with 2 cores min(1, 4) = 1 is raised to 2.
     */
    private static final int NORMAL_GROUP_POOL_SIZE = Math.max(2, Math.min(NORMAL_POOL_SIZE - 1, 4));

    private static final int EMERGENCY_POOL_SIZE = 2;

    private static final int BACKGROUND_POOL_SIZE = 2;

    // 紧急线程池
    private static final ThreadPoolExecutor EMERGENCY_THREAD_POOL =
            new ThreadPoolExecutor(EMERGENCY_POOL_SIZE, Integer.MAX_VALUE,
                    60L, TimeUnit.SECONDS,
                    new SynchronousQueue<>(),
                    new PriorityGroupedThreadFactory(Thread.MAX_PRIORITY, null)) {
                // Two core threads, an unlimited maximum and a SynchronousQueue mean a task is
                // never queued. It is handed to an idle thread or a new thread is started, and
                // extra threads end after 60 idle seconds. afterExecute runs on the worker thread
                // right after each task.
                @Override
                protected void afterExecute(Runnable r, Throwable t) {
                    handleThreadException("EMERGENCY_THREAD_POOL", r, t);
                }
            };

    // 通用线程池
    private static final ThreadPoolExecutor NORMAL_THREAD_POOL =
            new ThreadPoolExecutor(NORMAL_POOL_SIZE, NORMAL_POOL_SIZE,
                    0L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),
                    new PriorityGroupedThreadFactory(Thread.NORM_PRIORITY, null)) {
                // Core equals max and the LinkedBlockingQueue is unbounded, so at most CPU_COUNT
                // threads run and further tasks wait in the queue. With a keep-alive of 0 and no
                // core timeout, these threads are never retired.
                @Override
                protected void afterExecute(Runnable r, Throwable t) {
                    handleThreadException("NORMAL_THREAD_POOL", r, t);
                }
            };

    // 后台线程池
    private static final ThreadPoolExecutor BACKGROUND_THREAD_POOL =
            new ThreadPoolExecutor(BACKGROUND_POOL_SIZE, BACKGROUND_POOL_SIZE,
                    0L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),
                    new PriorityGroupedThreadFactory(Thread.MIN_PRIORITY, null)) {
                // Same fixed shape as the normal pool but capped at two threads, so low-priority
                // work never occupies more than two workers at once.
                @Override
                protected void afterExecute(Runnable r, Throwable t) {
                    handleThreadException("BACKGROUND_THREAD_POOL", r, t);
                }
            };

    // 调度线程池
    private static final ScheduledThreadPoolExecutor SCHEDULED_THREAD_POOL =
            new ScheduledThreadPoolExecutor(NORMAL_POOL_SIZE, new TimerThreadFactory()) {
                // Core size is the CPU count. ScheduledThreadPoolExecutor queues on an unbounded
                // delay queue, so it never grows past these core threads.
                @Override
                protected void afterExecute(Runnable r, Throwable t) {
                    // A periodic task stays pending between runs, so only a finished future is
                    // read here; reading a pending one would block the timer thread.
                    if (!(r instanceof Future) || ((Future<?>) r).isDone()) {
                        handleThreadException("SCHEDULED_THREAD_POOL", r, t);
                    }
                }
            };

    // 结果处理线程池
    private static ExecutorService callableThreadPool;

    /**
     * asyncMode true gives FIFO scheduling for forked tasks that are never joined. The null
     * handler leaves uncaught worker errors to the default handler.
     */
    private static final ForkJoinPool FORK_JOIN_POOL = new ForkJoinPool(NORMAL_POOL_SIZE,
            ForkJoinPool.defaultForkJoinWorkerThreadFactory, null, true);

    /**
     * Bound to the main looper at class load, so posts reach the main thread no matter which
     * thread first touches this class.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    // 分组线程池
    private static final Map<String, ThreadPoolExecutor> GROUP_THREAD_POOLS = new HashMap<>();
    /**
     * Guards every read and write of GROUP_THREAD_POOLS, which is a plain HashMap and not
     * thread-safe on its own.
     */
    private static final Object GROUP_LOCK = new Object();

    static {
        // Chooses the executor behind call(): the ForkJoinPool on API 21 and above, otherwise a
        // group pool named hvi-callableThreadPool with default size and priority. This static
        // block must stay below GROUP_THREAD_POOLS and GROUP_LOCK, because static initializers run
        // in textual order and getGroupedThreadPool reads both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            callableThreadPool = FORK_JOIN_POOL;
        } else {
            callableThreadPool = getGroupedThreadPool("hvi-callableThreadPool", -1, -1);
        }
    }

    private ThreadPoolUtil() {
    }

    /**
     * 异常捕获处理，Callable才会捕获异常
     *
     * @param name     线程池名
     * @param runnable 执行任务
     * @param throwable 异常
     */
    private static void handleThreadException(String name, Runnable runnable, Throwable throwable) {
        // 通用异常检测，只检测Future，其它已经自己处理了
        if (throwable == null && runnable instanceof FutureTask) {
            // A task submitted through submit() runs inside a FutureTask that stores its exception
            // instead of throwing it, so afterExecute receives a null throwable. Calling get() on
            // the finished task rethrows that exception wrapped in ExecutionException, or throws
            // CancellationException if the task was canceled. get() does not wait here, because
            // the task has already completed when afterExecute runs.
            try {
                // 这里为了获取异常才去get的(Runnable跑完也可能在有其它线程调用get，所以不用担心)
                ((FutureTask) runnable).get();
            } catch (CancellationException ce) {
                // 已取消的，一般不算错误
                Log.w(TAG, name + ":CancellationException");
            } catch (ExecutionException ee) {
                // The cause is the exception the task itself threw. A null cause is not logged.
                final Throwable cause = ee.getCause();
                if (cause != null) {
                    if (cause instanceof CancellationException) {
                        // 已取消的，一般不算错误
                        Log.w(TAG, name + ":CancellationException");
                    } else {
                        Log.e(TAG, name, cause);
                    }
                }
            } catch (InterruptedException ie) {
                // Restores the interrupt flag that get() cleared when it threw, so later code on
                // this worker can still see it.
                Thread.currentThread().interrupt();
            } catch (Throwable other) {
                Log.e(TAG, name, other);
            } finally {
                if (throwable != null) {
                    if (throwable instanceof CancellationException) {
                        // 已取消的，一般不算错误
                        Log.w(TAG, name + ":CancellationException");
                    } else {
                        Log.e(TAG, name, throwable);
                    }
                }
            }
        }
    }

    /**
     * 通用线程池执行runnable
     *
     * @param runnable
     * @return Cancelable
     */
    public static Cancelable submit(Runnable runnable) {
        // Normal priority and no group route the task to NORMAL_THREAD_POOL.
        return submitInner(runnable, Thread.NORM_PRIORITY, null);
    }

    /**
     * 通用线程池执行runnable，并指定group，可用于大量短命任务的执行
     * 如：不停启动个线程做下载任务，到结束，容易资源浪费，可以使用本方法，其它短小任务，统一申请group，可重用线程执行
     *
     * @param group
     * @param runnable
     */
    public static Cancelable submitWithGroup(String group, Runnable runnable) {
        // A non-empty group overrides the priority: the task goes to that group's pool, which is
        // created with default size and priority on first use. A group that StringUtils.isEmpty
        // reports as empty falls back to NORMAL_THREAD_POOL.
        return submitInner(runnable, Thread.NORM_PRIORITY, group);
    }

    /**
     * 通用线程池执行runnable，拥有返回值
     *
     * @param callable
     * @param <T>
     * @return Future
     */
    public static <T> Future<T> call(Callable<T> callable) {
        // Unlike the runnable paths, the callable gets no priority or lifecycle wrapping. The
        // returned Future carries its result or exception back to the caller.
        return callableThreadPool.submit(callable);
    }

    /**
     * 移除指定分组线程池，应该最好保证之前已经执行结束后或不再使用才触发移除，否则线程池会在任务执行前一直维持
     *
     * @param group 组名
     */
    public static void shutdownGroup(String group) {
        ThreadPoolExecutor pool = null;
        // Only the map removal is done under the lock; shutdown runs outside it so other group
        // lookups are not held up.
        synchronized (GROUP_LOCK) {
            pool = GROUP_THREAD_POOLS.remove(group);
        }

        // 不要wait调用者的runnable
        if (pool != null) {
            // shutdown() lets queued and running tasks finish but accepts no new ones. Because the
            // entry was removed, a later lookup with the same name builds a fresh pool.
            pool.shutdown();
            Log.i(TAG, "group thread pool shutdown:" + group);
        }
    }

    /**
     * 紧急线程池执行runnable，优先级高
     *
     * @param runnable
     */
    public static Cancelable emergencySubmit(Runnable runnable) {
        // MAX_PRIORITY routes the task to EMERGENCY_THREAD_POOL.
        return submitInner(runnable, Thread.MAX_PRIORITY, null);
    }

    /**
     * 后台线程池执行runnable，优先级低
     *
     * @param runnable
     */
    public static Cancelable backgroundSubmit(Runnable runnable) {
        // MIN_PRIORITY routes the task to BACKGROUND_THREAD_POOL, where PriorityRunnable also
        // lowers the worker to the Android background priority before running it.
        return submitInner(runnable, Thread.MIN_PRIORITY, null);
    }

    /**
     * 主线程执行runnable
     *
     * @param runnable
     */
    public static Cancelable postToMain(Runnable runnable) {
        // 这里直接将生命周期包裹后传入，主线程执行的时候已经经过判断了
        Measurable m = MeasurableRunnable.makeMeasurable(AutoReleaseRunnable.transfer(LifecycleRunnable.transfer(runnable)));
        // The submit time is stamped before post(), so it comes before any run of m on the main
        // thread.
        m.recordSubmitTime();
        recordSubmitLog(m.getId(), MAIN_THREAD_NAME, -1, 0, getRunnableMethod(runnable));
        MAIN_HANDLER.post(m);
        // The Cancelable is given both the handler and the exact wrapper object that was posted.
        // Handler removes a posted runnable only by that same instance, not by the caller's
        // original runnable.
        return PostCancelable.from(MAIN_HANDLER, m);
    }

    /**
     * 主线程执行runnable，并设置延迟时间
     *
     * @param runnable
     * @param delayMillis 延迟毫秒
     */
    public static Cancelable postToMainDelayed(Runnable runnable, long delayMillis) {
        // 这里直接将生命周期包裹后传入，主线程执行的时候已经经过判断了
        Measurable m = MeasurableRunnable.makeMeasurable(AutoReleaseRunnable.transfer(LifecycleRunnable.transfer(runnable)));
        recordSubmitLog(m.getId(), MAIN_THREAD_NAME, -1, 0, getRunnableMethod(runnable));
        // Handler.postDelayed counts delayMillis on the uptime clock, so time spent in deep sleep
        // does not count toward the delay.
        MAIN_HANDLER.postDelayed(m, delayMillis);
        return PostCancelable.from(MAIN_HANDLER, m);
    }

    /**
     * 延迟执行runnable
     *
     * @param runnable
     * @param delay
     * @param unit
     */
    public static Cancelable schedule(Runnable runnable, long delay, TimeUnit unit) {
        // Scheduled tasks skip PriorityRunnable, so they run at whatever priority the timer thread
        // already has.
        Measurable m = MeasurableRunnable.makeMeasurable(AutoReleaseRunnable.transfer(LifecycleRunnable.transfer(runnable)));
        recordSubmitLog(m.getId(), TIMER_THREAD_NAME, -1, 0, getRunnableMethod(runnable));
        return SubmitCancelable.from(SCHEDULED_THREAD_POOL
                .schedule(m, delay, unit));
    }

    /**
     * 延迟周期执行runnable
     *
     * @param runnable
     * @param initialDelay
     * @param delay
     * @param unit
     */
    public static Cancelable scheduleAtFixedRate(Runnable runnable, long initialDelay, long delay, TimeUnit unit) {
        // Here delay is the period between run starts. If one run overruns the period, the next
        // starts late rather than at the same time. A run that throws cancels all later runs.
        Measurable m = MeasurableRunnable.makeMeasurable(AutoReleaseRunnable.transfer(LifecycleRunnable.transfer(runnable)));
        recordSubmitLog(m.getId(), TIMER_THREAD_NAME, -1, 0, getRunnableMethod(runnable));
        return SubmitCancelable.from(SCHEDULED_THREAD_POOL
                .scheduleAtFixedRate(m, initialDelay, delay, unit));
    }

    /**
     * 准备任务真正执行的地方，避免多处调用导致的需要修改
     *
     * @param group
     * @param priority
     * @return
     */
    static ThreadPoolExecutor getThreadPool(String group, int priority) {
        // Package-private entry to the same group-then-priority selection that submitInner uses.
        return getThreadPoolInner(group, priority);
    }

    /**
     * 获取分组线程池，默认2～4核，默认优先级5，尽量使用有固定名字的线程池，以便于查找原因
     *
     * @param group    分组名，作为名字和线程池控制
     * @param coreSize 不设置则使用默认值（2～4）
     * @param priority 设置线程优先级
     * @return 返回线程池
     */
    public static ThreadPoolExecutor getGroupedThreadPool(String group, int coreSize, int priority) {
        // Any coreSize of zero or below, such as the -1 passed by internal callers, selects
        // NORMAL_GROUP_POOL_SIZE.
        if (coreSize <= 0) {
            coreSize = NORMAL_GROUP_POOL_SIZE;
        }

        // Only -1 means default priority; any other value goes to the thread factory unchanged.
        if (priority == -1) {
            priority = Thread.NORM_PRIORITY;
        }

        synchronized (GROUP_LOCK) {
            // Size and priority apply only when a group is first created. A later call with
            // different values gets the existing pool unchanged.
            ThreadPoolExecutor pool = GROUP_THREAD_POOLS.get(group);
            if (pool == null) {
                // Core equals max over an unbounded queue, so the group runs at most coreSize
                // threads and queues everything beyond that.
                pool = new ThreadPoolExecutor(coreSize, coreSize, NORMAL_GROUP_POOL_KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<>(),
                        new PriorityGroupedThreadFactory(priority, group)) {
                    @Override
                    protected void afterExecute(Runnable r, Throwable t) {
                        handleThreadException("GROUP_THREAD_POOLS:" + group, r, t);
                    }
                };
                // Even core threads end after 30 idle seconds, so an idle group keeps no threads
                // alive while it stays in the map.
                pool.allowCoreThreadTimeOut(true);
                GROUP_THREAD_POOLS.put(group, pool);
            }
            return pool;
        }
    }

    private static ThreadPoolExecutor getThreadPoolInner(String group, int priority) {
        // The group is checked first, so a grouped task's priority does not affect which pool it
        // goes to. PriorityRunnable still applies that priority to the thread.
        if (!StringUtils.isEmpty(group)) {
            // 放入分组线程池
            return getGroupedThreadPool(group, -1, -1);
        } else {
            // 放入优先级线程池
            if (priority == Thread.MAX_PRIORITY) {
                return EMERGENCY_THREAD_POOL;
            } else if (priority == Thread.MIN_PRIORITY) {
                return BACKGROUND_THREAD_POOL;
            } else {
                return NORMAL_THREAD_POOL;
            }
        }
    }

    private static Cancelable submitInner(Runnable runnable, int priority, String group) {
        // A null task is logged and answered with a Cancelable over a null future, instead of
        // throwing.
        if (runnable == null) {
            Log.e(TAG, "submit: Task is null, priority:" + PriorityGroupedThreadFactory.getPriorityName(priority)
                    + ", group:" + group);
            return SubmitCancelable.from(null);
        }

        final ThreadPoolExecutor pool = getThreadPoolInner(group, priority);
        // The queue length is sampled before submission, so it counts the tasks already waiting,
        // not this one.
        final int currentQueueSize = pool.getQueue().size();
        // pool.submit wraps this PriorityRunnable again in a FutureTask, and that FutureTask is
        // what handleThreadException later reads.
        final PriorityRunnable r = new PriorityRunnable(runnable, priority);
        r.recordSubmitTime();
        r.recordQueueNum(currentQueueSize);
        recordSubmitLog(r.getId(), group, currentQueueSize, priority, getRunnableMethod(runnable));

        try {
            return SubmitCancelable.from(pool.submit(r));
        } catch (RejectedExecutionException re) {
            Log.e(TAG, "submit: Task is rejected, priority:" + PriorityGroupedThreadFactory.getPriorityName(priority)
                    + ", group:" + group);
            return SubmitCancelable.from(null);
        }
    }

    /**
     * 耗时埋点
     *
     * @param id           执行单元ID
     * @param group        组
     * @param currentQueueSize   排队线程数
     * @param priority     优先级
     * @param runnableMethod 执行者
     */
    private static void recordSubmitLog(long id, String group, int currentQueueSize, int priority, String runnableMethod) {
    }

    /**
     * Adapts a pool Future to Cancelable. cancel(true) also interrupts the worker if the task is
     * already running.
     */
    private static final class SubmitCancelable implements Cancelable {
        private Future<?> futureTask;

        private SubmitCancelable(Future<?> futureTask) {
            this.futureTask = futureTask;
        }

        static SubmitCancelable from(Future<?> futureTask) {
            return new SubmitCancelable(futureTask);
        }

        @Override
        public void cancel() {
            if (futureTask != null) {
                futureTask.cancel(true);
            } else {
                Log.e(TAG, "future not set, cannot cancel");
            }
        }

        @Override
        public boolean isCanceled() {
            if (futureTask != null) {
                return futureTask.isCancelled();
            } else {
                Log.e(TAG, "future not set, same as canceled");
                return false;
            }
        }
    }

    /**
     * 优先级、带分组的线程工厂
     */
    private static class PriorityGroupedThreadFactory implements ThreadFactory {
        /**
         * Thread numbering starts at 1 for each factory, giving names such as x-norm-def-1 for the
         * normal pool or x-emrg-def-2 for the second emergency thread.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        PriorityGroupedThreadFactory(int priority, String group) {
            // A null group becomes def; other group names are lowercased before they go into the
            // prefix.
            String groupByLowerCase = (group == null) ? "def" : StringUtils.str2LowerCase(group);
            namePrefix = "x-" + getPriorityName(priority) + "-" + groupByLowerCase + "-";
        }

        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, namePrefix + threadNumber.getAndIncrement());
            // A new thread inherits daemon status from the thread that creates it, so the flag is
            // cleared to keep workers non-daemon whoever triggers their creation.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }

            // This handler sees only exceptions that escape a task's run. Tasks submitted through
            // submit() keep their exceptions inside the future instead.
            t.setUncaughtExceptionHandler((thread, e) -> Log.e(TAG, "UncaughtException:" + thread.getName(), e));
            return t;
        }

        /**
         * Any priority other than MAX or MIN, including a group priority such as 7, is named norm.
         */
        static String getPriorityName(int priority) {
            String name;
            if (priority == Thread.MAX_PRIORITY) {
                name = "emrg";
            } else if (priority == Thread.MIN_PRIORITY) {
                name = "back";
            } else {
                name = "norm";
            }
            return name;
        }
    }

    /**
     * 延时周期任务工厂
     */
    private static class TimerThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        TimerThreadFactory() {
            namePrefix = "x-timer-";
        }

        /**
         * Same non-daemon and uncaught-handler setup as PriorityGroupedThreadFactory, but with the
         * fixed prefix x-timer-.
         */
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, namePrefix + threadNumber.getAndIncrement());
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            t.setUncaughtExceptionHandler((thread, e) -> Log.e(TAG, "UncaughtException:" + thread.getName(), e));
            return t;
        }
    }

    /**
     * Holds the wrapped task together with the Android thread priority to apply on the worker
     * before each run. The Measurable calls delegate to the inner wrapper.
     */
    private static class PriorityRunnable implements Measurable {
        private final int threadPriorityInner;
        private final Measurable runnableInner;

        PriorityRunnable(Runnable r, int priority) {
            runnableInner = MeasurableRunnable.makeMeasurable(AutoReleaseRunnable.transfer(LifecycleRunnable.transfer(r)));
            // Only MIN_PRIORITY maps to THREAD_PRIORITY_BACKGROUND. MAX and NORM both get
            // THREAD_PRIORITY_DEFAULT, so emergency tasks are not raised above default at the
            // process level.
            if (priority == Thread.MIN_PRIORITY) {
                threadPriorityInner = Process.THREAD_PRIORITY_BACKGROUND;
            } else {
                threadPriorityInner = Process.THREAD_PRIORITY_DEFAULT;
            }
        }

        @Override
        public void recordSubmitTime() {
            if (runnableInner == null) {
                Log.w(TAG, "inner runnable is null, can NOT record submit");
                return;
            }

            runnableInner.recordSubmitTime();
        }

        @Override
        public void recordQueueNum(int num) {
            if (runnableInner == null) {
                Log.w(TAG, "inner runnable is null, can NOT record queue");
                return;
            }

            runnableInner.recordQueueNum(num);
        }

        @Override
        public long getId() {
            if (runnableInner == null) {
                Log.w(TAG, "inner runnable is null, can NOT getId");
                return -1L;
            }

            return runnableInner.getId();
        }

        @Override
        public void run() {
            if (runnableInner == null) {
                Log.w(TAG, "inner runnable is null, can NOT run");
                return;
            }

            // The priority is set on every run because pool threads are reused; otherwise a thread
            // lowered by an earlier background task would stay lowered.
            Process.setThreadPriority(threadPriorityInner);
            runnableInner.run();
        }
    }

    /**
     * 获取任务的类名
     *
     * @param r
     * @return 类名，任务为空时返回空串
     */
    private static String getRunnableMethod(Runnable r) {
        // getCanonicalName returns null for anonymous and local classes, so the result can be null
        // even for a non-null task.
        return (r == null) ? "" : r.getClass().getCanonicalName();
    }
}
