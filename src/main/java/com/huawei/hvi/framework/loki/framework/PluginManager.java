/*
 * Singleton that loads plugin packages into the running app and tracks framework initialisation.
 * prepare hooks instrumentation and records activities created before init. init validates its
 * arguments and moves the state from Uninit to InitStarted under a monitor. A background task then
 * collects config, activates plugins and loads their dex and native libraries, and a main-thread
 * task injects class loaders, libraries and resources, sets the final state and notifies queued
 * listeners. Odex of pending plugins follows in the background; install checks the signature,
 * installs, and for instantRun plugins repeats the load path for that plugin alone.
 */
package com.huawei.hvi.framework.loki.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.huawei.hvi.foundation.concurrent.ThreadPoolUtil;
import com.huawei.hvi.foundation.utils.StringUtils;
import com.huawei.hvi.foundation.utils.log.Log;
import com.huawei.hvi.framework.loki.framework.signature.SignatureValidator;

import dalvik.system.DexClassLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class PluginManager {
    private static final String TAG = "LOKI_PMGR";

    /**
     * 全局单例管理类
     */
    private static final PluginManager INSTANCE = new PluginManager();

    /**
     * Filled by collect and read by holder.activate, dealInstantRun and the error check in
     * notifyInitResult; the full init and single-plugin installs share this one instance.
     */
    private InfoCollector collector = new InfoCollector();

    private PluginHolder holder = new PluginHolder();

    private PluginInstaller installer = new PluginInstaller();

    private DexLoader dexLoader = new DexLoader();

    private SoLibraryLoader soLibraryLoader = new SoLibraryLoader();

    private ResourceLoader resLoader = new ResourceLoader();

    /**
     * isInitStarted reads this volatile field directly, while the other state queries go through
     * getInitState and its read lock.
     */
    private volatile InitState frameworkInitState = InitState.Uninit;

    private ReentrantReadWriteLock reentrantReadWriteLock = new ReentrantReadWriteLock();

    private ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();

    private ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();

    // 创建插件框架初始化前启动的Activity弱引用对象
    private List<WeakReference<Activity>> activitiesBeforeInitReference = new ArrayList<>();

    /**
     * Guards initListeners and the check-then-set of the state in init.
     */
    private final Object lock = new Object();

    private List<InitListener> initListeners = new ArrayList<>();

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    public boolean isInitStarted() {
        // True for InitStarted(1), InitSuccess(2) and InitFailed(3), so it also holds after init
        // has ended.
        return frameworkInitState.getValue() >= InitState.InitStarted.getValue();
    }

    public boolean isInitFinished() {
        // Only InitSuccess(2) and InitFailed(3) are above InitStarted(1), so this means a final
        // result exists.
        return getInitState() > InitState.InitStarted.getValue();
    }

    public boolean isInitSuccess() {
        return getInitState() == InitState.InitSuccess.getValue();
    }

    /**
     * 在Application 中添加代理操作
     *
     * @param context 应用上下文
     */
    public void prepare(Context context) {
        // 添加对应于Activity的代理保护操作
        protectUninitState(context);

        //Odex 处理过之前需要监听activity 生命周期早于插件init 调用
        registerActivityLifeCycleCallBack(context);

    }

    /** 监听Activity 生命周期回调 ，记录在插件init前创建的Activity 保存下来
     * @param context 应用上下文，须为Application
     */
    private void registerActivityLifeCycleCallBack(Context context) {
        // With a non-Application context no callbacks are registered and early activities go
        // unrecorded, though the instrumentation hook in protectUninitState has already been
        // installed.
        if(!(context instanceof Application)){
            Log.e(TAG,"pls use application context when call PluginManager.getInstance().prepare()");
            return ;
        }
        ((Application)context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks(){
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // A weak reference keeps this list from holding an activity alive after it
                // finishes.
                activitiesBeforeInitReference.add(new WeakReference<>(activity));
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the first matching entry is removed, and the loop breaks at once because
                // removing from an ArrayList inside a for-each would throw
                // ConcurrentModificationException on the next step.
                for (WeakReference<Activity> weakRef:  activitiesBeforeInitReference) {
                    if(weakRef.get() == activity){
                        activitiesBeforeInitReference.remove(weakRef);
                        break;
                    }
                }
            }
        });
    }

    /**
     * 添加对应于Activity的代理保护操作
     *
     * @param context 应用上下文
     */
    private void protectUninitState(Context context) {
        // 在本Resource中对应Activity资源相关的创建方法进行代理保护操作
        resLoader.hookInstrumentation(context);
    }

    /**
     * 以异步方式进行插件框架初始化操作
     *
     * @param context     应用上下文
     * @param cfgInfo     传入的插件配置信息
     * @param initListener 异步初始化进度监听器
     */
    public void init(final Context context, final List<PluginCfgInfo> cfgInfo, InitListener initListener) {
        // A null context or listener returns without calling any listener, so the caller gets no
        // result at all.
        if (context == null) {
            Log.e(TAG, "Context can NOT be null");
            return;
        }
        if (initListener == null) {
            Log.e(TAG, "NO init listener passed");
            return;
        }
        // init()操作中对应的PluginCfgInfo信息不能为空
        if (cfgInfo == null || cfgInfo.isEmpty()) {
            Log.e(TAG, "Plugin cfg info can NOT be null");
            // Code 2001 marks missing config; dealInstantRun reports the same code when a plugin's
            // config cannot be found.
            initListener.onInit(false, 2001, null);
            return;
        }
        // Checking and changing the state under one monitor means that of several concurrent init
        // calls only one reaches initInBackground; the rest are queued.
        synchronized (lock) {
            // 某些情况下init()操作可能已经完成
            if (isInitFinished()) {
                Log.e(TAG, "Framework init has already finished");
                if (isInitSuccess()) {
                    // Late callers get an immediate answer with code 0 or 2003, never the
                    // 2002/2004/2005 codes produced by notifyInitResult.
                    initListener.onInit(true, 0, dexLoader.getPluginDynamicDexClassLoaders());
                } else {
                    initListener.onInit(false, 2003, null);
                }
                return;
            }
            // 某些情况下init()操作可能已经启动
            if (isInitStarted()) {
                Log.e(TAG, "Framework init has already started, waiting...");
                // This listener is called by notifyInitResult once the running init finishes.
                addPendingInitListener(initListener);
                return;
            }
            // The listener is queued before the state changes, inside the same lock, so it is in
            // the list before notifyInitResult can copy it.
            addPendingInitListener(initListener);
            // 正式开始运行
            setInitState(InitState.InitStarted);
        }
        // Submission happens outside the monitor, so the lock is held only for the state
        // transition.
        initInBackground(context, cfgInfo);
    }

    public void ensureCacheResources(Context context){
        // Skipped unless init has reached InitSuccess; a failed or running init leaves resources
        // untouched.
        if (!isInitSuccess()) {
            Log.w(TAG, "loki framework NOT init success yet");
            return;
        }
        ResourceLoader.ensureCacheResources(context);
    }

    /**
     * 在后台线程中启动插件框架初始化操作
     *
     * @param context     主Application上下文
     * @param cfgInfo     指定的对应于插件的初始化配置信息
     */
    private void initInBackground(final Context context, final List<PluginCfgInfo> cfgInfo) {

        // 首先需要再后台线程中启动初始化工作
        ThreadPoolUtil.submitWithGroup("loki", new Runnable() {
            public void run() {
                // collect must run before activate because activate reads from the collector; the
                // resulting active list then drives both dex and so loading.
                collector.collect(context, cfgInfo);
                // 基于对应的采集结果进行具体的插件信息提取工作
                holder.activate(context, cfgInfo, collector);
                // 获取对应的插件提取信息后开始进行对应的具体工作
                List<PluginInfo> activePlugins = holder.getActivePluginInfo();
                // 进行对应的DexElement的操作
                dexLoader.loadPlugin(activePlugins);
                // 进行对应的SoLibrary操作
                soLibraryLoader.loadPluginSo(activePlugins);

                // 添加对应的插件中ClassLoader和Resource操作
                injectClassLoaderAndResInMain(context, activePlugins);
            }
        });
    }

    /**
     * 在异步线程中需要添加对应的回调监听器对应处理，在初始化完成时进行回调操作
     *
     * @param initListener 要添加的插件初始化监听器
     */
    private void addPendingInitListener(InitListener initListener) {
        synchronized (lock) {
            initListeners.add(initListener);
        }
    }

    /**
     * 通知对应的插件初始化结果
     *
     * @param initRet 插件初始化结果判定
     */
    private void notifyInitResult(boolean initRet) {
        // 在锁内复制并清空监听器列表，再在锁外进行回调

        List<InitListener> meListeners = null;
        // The list is copied and cleared under the lock and callbacks run outside it; listeners
        // added during the callbacks are not part of this copy.
        synchronized (lock) {
            meListeners = new ArrayList<>(initListeners);
            initListeners.clear();
        }

        // Later checks overwrite earlier ones, so collector error 2004 beats holder error 2005,
        // which beats 2002. For example, initRet true with holder.isError() true reports result
        // true with code 2005.
        int errorCode = 0;
        if (!initRet) {
            errorCode = 2002;
        }
        if(holder.isError()){
            errorCode = 2005;
        }
        if(collector.isError()){
            errorCode = 2004;
        }

        for (InitListener listener : meListeners) {
            // The class loader map is passed even when initRet is false.
            listener.onInit(initRet, errorCode, dexLoader.getPluginDynamicDexClassLoaders());
        }
        meListeners.clear();
    }

    /**
     * 向主Application中进行插件框架的注入操作
     *
     * @param context          主Applicatin
     * @param activePluginInfo 具有效的插件信息列表
     *
     *                         其中对应的ClassLoader的注入需要及时进行具体工作
     *                         后台线程中具体的DexElement需要添加到主application中
     */
    private void injectClassLoaderAndResInMain(final Context context, final List<PluginInfo> activePluginInfo) {

        Log.i(TAG, "will inject classloader in main thread");
        // 添加对应的主循环代理操作
        ThreadPoolUtil.postToMain(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "inject classloader start");
                // 开始进行对应的注入工作
                dexLoader.injectClassloader();
                // 对应的SO库的注入
                soLibraryLoader.injectSoLib();

                // 开始进行对应的资源注入工作
                boolean initRet = resLoader.injectResource(context, activePluginInfo, activitiesBeforeInitReference);
                // 对应的框架初始化结果由资源注入结果决定

                InitState nextState = initRet ? InitState.InitSuccess : InitState.InitFailed;
                // Cleared after resource injection has consumed the early activities, whatever the
                // result.
                activitiesBeforeInitReference.clear();
                // The final state is set before listeners are notified, so an init call arriving
                // meanwhile is answered directly instead of queuing into a list that was already
                // copied.
                setInitState(nextState);
                notifyInitResult(initRet);

                // 进行odex操作
                invokeOdexInBackground(context);

                Log.i(TAG, "inject classloader end");
            }
        });
    }

    /**
     * 在后台线程中进行odex操作启动
     *
     * @param context 主Applications句柄
     */
    private void invokeOdexInBackground(final Context context) {
        Log.i(TAG, "invokeOdexInBackground");
        ThreadPoolUtil.submitWithGroup("loki", new Runnable() {
            public void run() {
                // 获取pendingList 中的plugin信息
                List<PluginInfo> pendingPlugins = holder.getPendingPluginInfo();
                Log.i(TAG, "odex pending plugins: " + pendingPlugins.size());
                for (PluginInfo plugin : pendingPlugins) {
                    // 基于对应的信息进行odex操作
                    Log.i(TAG, plugin.apkPath + " odex start");
                    // Building a DexClassLoader with an output path for optimised code makes the
                    // runtime prepare the dex into that path; the loader object itself is
                    // discarded.
                    @SuppressWarnings("unused")
                    DexClassLoader dexClassLoader = new DexClassLoader(plugin.apkPath,
                        PluginFileUtil.makeOatPath(plugin.apkPath), null,
                        PluginManager.class.getClassLoader());

                    // 进行对应的SoLib 解压操作
                    if(plugin.hasSoLib && !SoLibUnzipHelper.getInstance().unzipAndCopySo(context, plugin.apkPath,
                                PluginFileUtil.getLibPath(plugin.apkPath))) {
                        Log.w(TAG, plugin.apkPath + " unzip or copy so failed");
                        continue;
                    }
                    // 标记为准备好
                    PluginFileUtil.makePluginPreparedFlag(context, plugin.name, plugin.version);
                    Log.i(TAG, plugin.apkPath + " odex end");
                }
            }
        });

    }

    /**
     * 获取插件框架的状态信息
     *
     * @return 对应插件框架的InitState状态
     */
    private int getInitState() {
        // Paired with the write lock in setInitState.
        readLock.lock();
        try {
            return this.frameworkInitState.getValue();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 设置插件框架当前的状态信息
     *
     * @param nextState 需要设为的状态
     */
    private void setInitState(InitState nextState) {
        // Writers take the exclusive lock, so the assignment never overlaps a getInitState read.
        writeLock.lock();
        this.frameworkInitState = nextState;
        writeLock.unlock();
    }

    /**
     * 获取当前所有有效的PluginInfo列表信息
     *
     * @return 有效的PluginInfo列表信息
     */
    public List<PluginInfo> getActivePluginInfo() {
        return holder.getActivePluginInfo();
    }

    public PluginInfo getActivePluginInfoByName(String name) {
        // An empty or null name returns null without reading the holder.
        if (StringUtils.isEmpty(name)) {
            return null;
        }

        List<PluginInfo> activePlugins = getActivePluginInfo();
        // Linear search that returns the first active plugin whose name matches exactly.
        for (PluginInfo plugin : activePlugins) {
            if (name.equals(plugin.name)) {
                return plugin;
            }
        }
        return null;
    }

    public boolean isPluginActvie(String name){
        // A plugin counts as active only if the holder's active list contains an entry with this
        // name.
        return getActivePluginInfoByName(name) != null;
    }

    /***************** 外接接口 ************************/

    /**
     * 插件框架初始化过程中的初始化监听器
     */
    public interface InitListener {
        /**
         * 初始化结果回调操作
         *
         * @param result 初始化结果信息
         * @param errorCode 错误码
         * @param classLoaderMap 插件的ClassLoader对应关系
         */
        public void onInit(boolean result, int errorCode, Map<String, ClassLoader> classLoaderMap);
    }

    public interface InstallListener {
        public void onInstall(boolean isSuccess, int errorCode);
    }

    /**
     * Values rise in lifecycle order, which the numeric comparisons in isInitStarted and
     * isInitFinished rely on.
     */
    private enum InitState {
        /**
         * 插件框架初始化的状态信息包含：未初始化、初始化开始、初始化成功、初始化失败
         */
        Uninit(0), InitStarted(1), InitSuccess(2), InitFailed(3);

        InitState(int value) {
            this.value = value;
        }

        private int value;

        int getValue() {
            return value;
        }
    }

    /**
     * A null listener returns before any work; otherwise signature checking and installation both
     * run on the background pool.
     */
    public void install(final Context context, final ExternalPluginInfo externalPluginInfo, final InstallListener installListener) {
        if (installListener == null) {
            Log.w(TAG, "install listener can NOT be null");
            return;
        }
        ThreadPoolUtil.submitWithGroup("loki", new Runnable() {
            public void run() {
                if (!SignatureValidator.validateSplit(context,
                        externalPluginInfo.signInfo, externalPluginInfo.filePath)) {
                        Log.e(TAG,"signature verify failed!");
                        // Code 1004 marks a signature mismatch, and the installer is never called.
                        installListener.onInstall(false, 1004);
                        return;
                }
                // 进行对应的安装操作
                installer.install(context, externalPluginInfo, new PluginInstaller.InstallCallback() {
                    @Override
                    public void onInstall(boolean success, int errorCode, String pluginName) {
                        Log.i(TAG, "onInstall isNeedInit = " + externalPluginInfo.instantRun );
                        // With instantRun the installed plugin is loaded into the running process;
                        // otherwise the installer's result is passed on unchanged.
                        if (externalPluginInfo.instantRun) {
                            //install ok && isNeedInit:need init
                            dealInstantRun(success, errorCode, pluginName, installListener, context);

                        }else {
                            Log.w(TAG, "install end");
                            installListener.onInstall(success, errorCode);
                        }
                    }
                });
            }
        });
    }

    private void dealInstantRun(final boolean success, final int errorCode,
                                final String pluginName, final InstallListener installListener,
                                final Context context) {
        /* 检验配置信息中 是否存在infoCollector.getPluginCfgInfoByName(pluginName); */
        PluginCfgInfo pluginCfgInfo = collector.getPluginCfgInfoByName(pluginName);
        if (pluginCfgInfo == null) {
            installListener.onInstall(false, 2001);
            Log.w(TAG, "onInstall pluginCfgInfo  is null ");
            return;
        }

        // 如果安装失败,
        if (!success || errorCode != 0) {
            Log.w(TAG, "install and init failure");
            installListener.onInstall(false, errorCode);
            return;
        }

        Log.i(TAG, "install success start init");
        // 否则需要首先执行一次初始化操作
        List<PluginCfgInfo> cfgInfoList = new ArrayList<PluginCfgInfo>();
        cfgInfoList.add(pluginCfgInfo);
        // 开始进行Init Operation
        initSinglePluginInBackground(context, cfgInfoList, pluginName, installListener);
    }

    /**
     * 在后台进行单个插件加载的操作
     *
     *  @param context 主Application对应的Context
     * @param cfgInfo 要安装的插件对应的配置信息
     * @param name 要安装的插件的名字
     * @param installListener 单个插件安装对应的监听器
     */
    private void initSinglePluginInBackground(final Context context, final List<PluginCfgInfo> cfgInfo,
                                              final String name, final InstallListener installListener) {
        Log.i(TAG, "initSinglePlugInBackground");
        ThreadPoolUtil.submitWithGroup("loki", new Runnable() {
            public void run() {
                Log.i(TAG, "initSinglePlugInBackground collect start");
                // Same order as initInBackground: collect, then activate, then load. Only the
                // named plugin goes to the loaders.
                collector.collect(context, cfgInfo);
                // 基于对应的采集结果进行具体的插件信息提取工作
                // 对应的具体执行流程同initInBackground()中的过程
                holder.activate(context, cfgInfo, collector);
                List<PluginInfo> pluginInfos = new ArrayList<PluginInfo>();
                PluginInfo activePluginInfo = holder.getActivePluginInfoByName(name);
                // 仅关注当前插件对应的信息
                pluginInfos.add(activePluginInfo);

                // 进行对应的DexElement的操作
                dexLoader.loadPlugin(pluginInfos);
                // 进行对应的SoLibrary操作
                soLibraryLoader.loadPluginSo(pluginInfos);

                // 添加对应的插件中ClassLoader和Resource操作
                injectSingleClassLoaderAndResInMain(context, pluginInfos, installListener);

            }
        });
    }

    /**
     * 向主Application中进行单个插件框架的注入操作
     *
     * @param context          主Applicatin
     * @param activePluginInfo 具有效的插件信息列表
     */
    private void injectSingleClassLoaderAndResInMain(final Context context,
                                                     final List<PluginInfo> activePluginInfo, final InstallListener installListener) {
        Log.i(TAG, "injectSingleClassLoaderAndResInMain will inject classloader in main thread");
        // 添加对应的主循环代理操作
        ThreadPoolUtil.postToMain(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "injectSingleClassLoaderAndResInMain inject classloader start");
                // 开始进行对应的注入工作
                dexLoader.injectClassloader(activePluginInfo);
                // 对应的SO库的注入
                soLibraryLoader.injectNewPluginSoLib(activePluginInfo);
                if (installListener != null) {
                    installListener.onInstall(true, 0);
                }
                // Early activities recorded so far are dropped here as well.
                activitiesBeforeInitReference.clear();

                Log.i(TAG, "injectSingleClassLoaderAndResInMain inject classloader end");
            }
        });
    }

    /**
     * Plugin中植入插件动态资源
     * @param isRelease 是否需要释放
     */
    public void ensurePluginResourcesInject(Context context, boolean isRelease) {
        // Only runs after a successful init; otherwise it logs and returns.
        if (!isInitSuccess()) {
            Log.w(TAG, "loki framework NOT init success yet");
            return;
        }
        ResourceLoader.ensurePluginResourcesInject(context, isRelease);
    }

}
