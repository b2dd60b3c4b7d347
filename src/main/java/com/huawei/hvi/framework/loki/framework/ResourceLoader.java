/*
 * Merges plugin APK paths into the asset manager behind the application's Resources objects, so
 * plugin resources resolve through the host's own Resources. It also replaces the activity
 * thread's Instrumentation with a wrapper that repeats that merge as each activity is created.
 * injectResource builds the path list with the host APK first and installs the merged asset
 * manager in each live Resources the platform tracks. On API 24+ it then repoints cached
 * ResourcesImpl entries, and finally rebuilds the themes of activities already running. Static
 * fields carry state between those steps and later calls: the path list, the injected flag, the
 * platform's ResourcesImpl map and the impl of the application's Resources. Every framework member
 * is reached by reflection through the name constants, with branches chosen by SDK level.
 */
package com.huawei.hvi.framework.loki.framework;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.UiAutomation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.TestLooperManager;
import android.os.UserHandle;
import android.util.ArrayMap;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.huawei.hvi.foundation.utils.ArrayUtils;
import com.huawei.hvi.foundation.utils.CastUtils;
import com.huawei.hvi.foundation.utils.ReflectionUtils;
import com.huawei.hvi.foundation.utils.log.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Merges the resources of plugin APKs into the host application's resources.
 */
final class ResourceLoader {
    private static final String TAG = "LOKI_RLDR";

    /**
     * Framework class and member names used with reflection; the getDeclaredField and
     * getDeclaredMethod lookups below throw a reflective exception when the running platform lacks
     * the named member.
     */
    private static final String CLASS_ACTIVITY_THREAD = "android.app.ActivityThread";

    private static final String CLASS_RESOURCES_MANAGER = "android.app.ResourcesManager";

    private static final String FIELD_RESOURCES_IMPL = "mResourcesImpl";

    private static final String FIELD_ASSETS = "mAssets";

    private static final String METHOD_ADD_ASSET_PATH = "addAssetPath";

    private static final String FIELD_TYPED_ARRAY_POOL = "mTypedArrayPool";

    private static final String METHOD_ACQUIRE = "acquire";

    private static final String FIELD_LOADED_APK = "mLoadedApk";

    private static final String FIELD_ACTIVITY_THREAD = "mActivityThread";

    private static final String FIELD_THEME = "mTheme";

    private static final String METHOD_ADD_ASSET_PATHS = "addAssetPaths";

    private static final String METHOD_CURRENT_ACTIVITY_THREAD = "currentActivityThread";

    private static final String METHOD_GET_INSTANCE = "getInstance";

    private static final String METHOD_ENSURE_STRING_BLOCKS = "ensureStringBlocks";

    private static final String METHOD_EXEC_START_ACTIVITY = "execStartActivity";

    private static final String METHOD_INITIALIZE_THEME = "initializeTheme";

    private static final String FIELD_ACTIVE_RESOURCES = "mActiveResources";

    private static final String FIELD_RESOURCE_REFERENCES = "mResourceReferences";

    private static final String FIELD_RESOURCE_IMPLS = "mResourceImpls";

    private static final String METHOD_CREATE_THEME = "createTheme";

    /**
     * Reflective handle to AssetManager.addAssetPath(String), looked up on first use by
     * addAssetPath and reused afterwards; volatile so a handle stored by one thread is visible to
     * others, though two threads may each perform the lookup once.
     */
    private static volatile Method assetManagerAddAssetPathMethod;

    /**
     * Handle to AssetManager.addAssetPaths(String[]), cached the same way but only looked up and
     * used below API 28.
     */
    private static volatile Method assetManagerAddAssetPathsMethod;

    /**
     * Set true by injectResource after a successful merge and false after a failed one; the
     * Instrumentation wrapper reads it on every activity creation, and the one-argument
     * ensurePluginResourcesInject returns early while it is false.
     */
    private static boolean isResourceInjected;

    /**
     * Host APK path at index 0 followed by each plugin's APK path in list order; rebuilt on every
     * injectResource call and reused by ensurePluginResourcesInject when later Resources objects
     * are repointed.
     */
    private static String[] pluginResourcePaths;

    /**
     * ResourcesImpl behind the application context's Resources, recorded by doMerge on API 24+
     * only when Resources has no mAssets field of its own; ensureCacheResources puts it in place
     * of collected cache entries and skips entries that already hold it.
     */
    private static Object mergedResourcesImpl;

    /**
     * The ResourcesManager's own mResourceImpls map, the same object the platform holds, captured
     * on API 24+ during mergeResources; ensureCacheResources edits its values in place.
     */
    private static ArrayMap<Object, WeakReference<Object>> resourceImpls;

    /**
     * Replaces the activity thread's mInstrumentation with an InstrumentationWrapper that
     * delegates to the current instance, so later activity creation passes through the wrapper.
     * Any failure, including a null activity thread (getClass then throws), is caught and logged
     * before the field is written, leaving the original Instrumentation in place.
     */
    void hookInstrumentation(final Context context) {
        try {
            Object activityThread = getActivityThread(context);
            Field field = activityThread.getClass().getDeclaredField("mInstrumentation");
            ReflectionUtils.setAccessible(field, true);
            Instrumentation instrumentation = (Instrumentation) field.get(activityThread);
            // The old instance becomes the wrapper's delegate, so calls the wrapper does not alter
            // still reach it unchanged.
            field.set(activityThread, new InstrumentationWrapper(instrumentation));
            Log.i(TAG, "hook instrumentation success");
        } catch (Throwable ex) {
            Log.e(TAG, "Failed to hook instrumentation");
        }
    }

    /**
     * Injects the resources of the given plugins and resets the theme of existing activities.
     *
     * @param context Context
     * @param pluginInfoList plugins whose APK resources are merged
     * @param activities activities whose theme is reset
     * @return true if the injection succeeded
     */
    boolean injectResource(Context context, List<PluginInfo> pluginInfoList,
            List<WeakReference<Activity>> activities) {
        // Runs outside the try, so an exception while building the path list reaches the caller
        // instead of producing a false result.
        modifyPluginResourcePaths(context, pluginInfoList);
        try {
            Log.i(TAG, "inject plugin resources:" + Arrays.toString(pluginResourcePaths));
            // mergeResources returns quietly on invalid input but wraps any reflective failure in
            // IllegalStateException, which the catch below turns into a false result with the
            // injected flag cleared.
            mergeResources(context.getApplicationContext(), pluginResourcePaths);
            // Must follow mergeResources, which fills resourceImpls and mergedResourcesImpl that
            // this step reads; called earlier it would only log and return.
            ensureCacheResources(context);
            // Themes are rebuilt after the Resources objects are repointed, so each new theme is
            // created against the merged assets.
            resetThemeOfExistActivities(activities);
            Log.i(TAG, "inject plugin resource success");
            // The flag is set only after every step has completed, so the wrapper never re-merges
            // on the strength of a half-finished injection.
            setIsResourceInjected(true);
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "inject plugin resource exception", ex);
            setIsResourceInjected(false);
            return false;
        }
    }

    /**
     * The array has one slot more than the plugin list: slot 0 holds the host APK's own path so
     * host resources remain in the merged asset manager, then each plugin's apkPath follows. For
     * plugins A and B the result is [host path, A's apkPath, B's apkPath]; for an empty list it is
     * just [host path].
     */
    private static void modifyPluginResourcePaths(Context context, List<PluginInfo> pluginInfoList) {
        pluginResourcePaths = new String[pluginInfoList.size() + 1];
        pluginResourcePaths[0] = context.getPackageResourcePath();
        int index = 1;
        for (PluginInfo pluginInfo : pluginInfoList) {
            pluginResourcePaths[index] = pluginInfo.apkPath;
            index++;
        }
    }

    private static void setIsResourceInjected(boolean isInjected) {
        isResourceInjected = isInjected;
    }

    /**
     * Each entry is a weak reference, so activities that were already collected arrive as null and
     * are skipped inside resetThemeOfActivity.
     */
    private void resetThemeOfExistActivities(List<WeakReference<Activity>> activities) {
        Log.i(TAG, "resetThemeOfExistActivities");
        for (WeakReference<Activity> activityRef : activities) {
            resetThemeOfActivity(activityRef.get());
        }
    }

    /**
     * Clears ContextThemeWrapper.mTheme and calls initializeTheme so the activity builds its theme
     * again from its current resources. Below API 24 it also points the previously fetched Theme
     * object at a new theme created from the application's asset manager. Reflective failures are
     * logged, and any step already done before the failure stays applied.
     */
    private void resetThemeOfActivity(Activity activity) {
        if (activity == null) {
            Log.i(TAG, "this activity is be recycled");
            return;
        }
        Log.i(TAG, "resetThemeOfActivity");
        // 将mTheme属性置空
        Context applicationContext = activity.getApplicationContext();
        // Fetched before mTheme is cleared, so this is the old Theme object, which the pre-N
        // branch below updates in place for holders that still reference it.
        Resources.Theme theme = activity.getTheme();
        // The application's asset manager, which after the merge holds the host path and every
        // plugin path.
        AssetManager assets = applicationContext.getAssets();
        try {
            Field themeField = ContextThemeWrapper.class.getDeclaredField(FIELD_THEME);
            themeField.setAccessible(true);
            themeField.set(activity, null);
            // 执行 initializeTheme 方法,重新获取新主题
            Method initializeThemeMethod =
                    ContextThemeWrapper.class.getDeclaredMethod(METHOD_INITIALIZE_THEME);
            initializeThemeMethod.setAccessible(true);
            initializeThemeMethod.invoke(activity);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // CreateTheme并将这次的theme指针赋给theme
                Method createThemeMethod = AssetManager.class.getDeclaredMethod(METHOD_CREATE_THEME);
                createThemeMethod.setAccessible(true);
                // createTheme returns a theme handle from the merged asset manager; writing it
                // into the old Theme's mTheme field makes that existing object use the new handle.
                Object themePtr = createThemeMethod.invoke(assets);
                Field mTheme = Resources.Theme.class.getDeclaredField(FIELD_THEME);
                mTheme.setAccessible(true);
                mTheme.set(theme, themePtr);
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException
                | NoSuchFieldException ex) {
            Log.e(TAG, "resetThemeOfActivity fail ", ex);
        }
    }

    /**
     * On API 24+ walks the platform's cached ResourcesImpl map. Entries whose impl was collected
     * are given a weak reference to mergedResourcesImpl and counted in counter1. Live impls other
     * than the merged one get the application's merged asset manager in mAssets and are counted in
     * counter2 only when that actually changes the field. With three entries, one collected, one
     * already merged and one on an old asset manager, the log shows counter1:1 and counter2:1.
     * Below API 24, or before mergeResources has captured both values, it does nothing.
     */
    static void ensureCacheResources(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        if (resourceImpls == null || mergedResourcesImpl == null) {
            Log.w(TAG, "resourceImpls or mergedResourcesImpl is null");
            return;
        }
        AssetManager mergedAssetManager = context.getApplicationContext().getAssets();
        int counter1 = 0;
        int counter2 = 0;
        // The loop only replaces values under keys that already exist; it never adds or removes a
        // key.
        for (Object key : resourceImpls.keySet()) {
            WeakReference<Object> ref = resourceImpls.get(key);
            if (ref == null) {
                continue;
            }
            Object resourceImpl = ref.get();
            // An entry that already holds the merged impl needs no change.
            if (resourceImpl == mergedResourcesImpl) {
                continue;
            }
            if (resourceImpl == null) {
                // A collected impl leaves its key free to reuse, so it is pointed at the merged
                // impl instead of staying empty.
                resourceImpls.put(key, new WeakReference<>(mergedResourcesImpl));
                counter1++;
                continue;
            }
            try {
                // The field is looked up on the impl's runtime class only; if that class does not
                // declare mAssets the lookup throws, the error is logged and the entry is left as
                // it was.
                Field assetsField = resourceImpl.getClass().getDeclaredField(FIELD_ASSETS);
                ReflectionUtils.setAccessible(assetsField, true);
                Object assetManager = assetsField.get(resourceImpl);
                // Identity comparison: impls already sharing the merged asset manager are left
                // untouched and are not counted.
                if (assetManager != mergedAssetManager) {
                    ReflectionUtils.setAccessible(assetsField, true);
                    assetsField.set(resourceImpl, mergedAssetManager);
                    counter2++;
                }
            } catch (NoSuchFieldException | IllegalAccessException ex) {
                Log.e(TAG, "reset mAssets of resourcesImpl failed", ex);
            }
        }
        Log.i(TAG, "changed resourceImpls value, counter1:" + counter1 + ", counter2:" + counter2);
    }

    /**
     * Convenience form that acts only after a successful injection.
     */
    static void ensurePluginResourcesInject(Context context) {
        ensurePluginResourcesInject(context, false);
    }

    /**
     * Points one context's Resources at an asset manager holding pluginResourcePaths, then
     * reapplies that Resources' current configuration and display metrics. With force false it
     * returns at once unless injectResource has succeeded; force true runs it regardless of the
     * flag. A null Resources returns silently, and every other failure is caught and logged, never
     * thrown.
     */
    static void ensurePluginResourcesInject(Context context, boolean force) {
        if (!isResourceInjected && !force) {
            return;
        }

        try {
            Resources resources = context.getResources();
            if (resources == null) {
                return;
            }
            // Below API 24 this is a fresh AssetManager holding only the listed paths; on 24+ it
            // is the context's existing asset manager with the paths added to it.
            AssetManager assetManager = mergeAssetManager(context, pluginResourcePaths);
            try {
                // mAssets
                final Field assetsField = Resources.class.getDeclaredField(FIELD_ASSETS);
                ReflectionUtils.setAccessible(assetsField, true);
                // Older platforms keep the asset manager directly on Resources; when that field is
                // missing or cannot be set, the catch moves the assignment into the backing
                // ResourcesImpl.
                assetsField.set(resources, assetManager);
            } catch (Throwable ignored) {
                replaceAssetManagerForResourcesImpl(resources, assetManager);
            }
            // Reapplies the unchanged configuration and metrics after the asset manager swap, as
            // doMerge also does for each Resources it repoints.
            resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
            Log.i(TAG, "replace assets of resource success");
        } catch (Throwable ex) {
            Log.e(TAG, "replace assets of resource exception", ex);
        }
    }

    /**
     * Used when Resources has no usable mAssets field: reads Resources.mResourcesImpl and stores
     * the asset manager in that impl's mAssets. If the impl's runtime class does not declare
     * mAssets, it looks one superclass up. Returns the impl so doMerge can remember the one behind
     * the application's Resources; reflective failures propagate to the caller.
     */
    private static Object replaceAssetManagerForResourcesImpl(Resources resources, AssetManager assetManager)
            throws NoSuchFieldException, IllegalAccessException {
        Field resourcesImplField = Resources.class.getDeclaredField(FIELD_RESOURCES_IMPL);
        resourcesImplField.setAccessible(true);
        Object resourcesImpl = resourcesImplField.get(resources);
        Field assetsField;
        try {
            assetsField = resourcesImpl.getClass().getDeclaredField(FIELD_ASSETS);
        } catch (NoSuchFieldException nfe) {
            assetsField = resourcesImpl.getClass().getSuperclass().getDeclaredField(FIELD_ASSETS);
        }
        assetsField.setAccessible(true);
        assetsField.set(resourcesImpl, assetManager);
        return resourcesImpl;
    }

    /**
     * Adds an asset path to the given asset manager through reflection.
     *
     * @param assetManager assetManager param
     * @param assetPath assetPath param
     * @return the cookie returned by addAssetPath, or 0 on failure
     */
    private static int addAssetPath(AssetManager assetManager, String assetPath) {
        // Lazy lookup: the method is resolved on the first call and the cached handle is reused
        // after that.
        if (assetManagerAddAssetPathMethod == null) {
            assetManagerAddAssetPathMethod = getMethod(AssetManager.class, METHOD_ADD_ASSET_PATH,
                    new Class<?>[] {String.class});
        }
        // The lookup gave no method, so no path is added and the caller receives 0.
        if (assetManagerAddAssetPathMethod == null) {
            Log.w(TAG, "assetManagerAddAssetPathMethod is null");
            return 0;
        }
        // A null result from the reflective call also yields 0, so 0 covers both a missing method
        // and a call that returned nothing.
        Object result = invoke(assetManagerAddAssetPathMethod, assetManager, assetPath);
        if (result == null) {
            Log.w(TAG, "invoke assetManagerAddAssetPathMethod result is null");
            return 0;
        }
        // The boxed Integer result is unboxed to the cookie for this path.
        return (int) result;
    }

    /**
     * Adds every path to the asset manager and returns one cookie per path. Below API 28 a single
     * reflective addAssetPaths(String[]) call does the work; from 28 on each path goes through
     * addAssetPath in turn, so a failed path shows as 0 in its own slot. For paths [host, A] on
     * API 28 the result is [host cookie, A cookie], or [host cookie, 0] if A's call returned null.
     * The caller shown discards the result.
     */
    private static int[] addAssetPaths(AssetManager assetManager, String[] splitApkPaths) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            if (assetManagerAddAssetPathsMethod == null) {
                assetManagerAddAssetPathsMethod = getMethod(AssetManager.class, METHOD_ADD_ASSET_PATHS,
                        new Class<?>[]{String[].class});
            }
            if (assetManagerAddAssetPathsMethod == null) {
                Log.w(TAG, "assetManagerAddAssetPathsMethod is null");
                // An empty array signals that no path was added because the method could not be
                // found.
                return new int[0];
            }
            // The array is wrapped in an Object[] so the varargs call passes it as a single
            // argument instead of spreading its strings into separate arguments.
            return (int[]) invoke(assetManagerAddAssetPathsMethod, assetManager, new Object[]{splitApkPaths});
        }
        int[] result = new int[splitApkPaths.length];
        for (int i = 0; i < splitApkPaths.length; i++) {
            result[i] = addAssetPath(assetManager, splitApkPaths[i]);
        }
        return result;
    }

    /**
     * Builds the merged asset manager and installs it in each live Resources the platform tracks.
     * From API 19 that set comes from the ResourcesManager singleton, using the values of
     * mActiveResources or else the mResourceReferences list; on API 24+ mResourceImpls is also
     * captured into resourceImpls. Below API 19 it reads ActivityThread.mActiveResources instead.
     * Invalid input is logged and ignored, while any reflective failure is rethrown as
     * IllegalStateException.
     */
    @SuppressWarnings("unchecked")
    private static void mergeResources(Context context, String[] splitApkPaths) {
        Log.i(TAG, "mergeResources, SDK_INT: " + Build.VERSION.SDK_INT);
        Object activityThread = getActivityThread(context);
        // A null activity thread here means getActivityThread's lookup failed; a null or empty
        // path array also ends here with nothing merged.
        if (context == null || activityThread == null || ArrayUtils.isEmpty(splitApkPaths)) {
            Log.w(TAG, "mergeResources params is invalid");
            return;
        }
        AssetManager assetManager = mergeAssetManager(context, splitApkPaths);
        try {
            // ensureStringBlocks is invoked on the merged asset manager only below API 28, before
            // it is handed to any Resources; from 28 on the method is not looked up at all.
            if (Build.VERSION.SDK_INT < 28) {
                Method ensureStringBlocks = AssetManager.class.getDeclaredMethod(METHOD_ENSURE_STRING_BLOCKS);
                ensureStringBlocks.setAccessible(true);
                ensureStringBlocks.invoke(assetManager);
            }
            Collection<WeakReference<Resources>> references;
            if (Build.VERSION.SDK_INT >= 19) {
                Class<?> resourcesManagerClass = Class.forName(CLASS_RESOURCES_MANAGER);
                Method mGetInstance = resourcesManagerClass.getDeclaredMethod(METHOD_GET_INSTANCE);
                mGetInstance.setAccessible(true);
                // getInstance is static, so it is invoked with a null receiver and returns the
                // ResourcesManager singleton.
                Object resourcesManager = mGetInstance.invoke(null);
                try {
                    Field fMActiveResources = resourcesManagerClass
                            .getDeclaredField(FIELD_ACTIVE_RESOURCES);
                    fMActiveResources.setAccessible(true);
                    ArrayMap<?, WeakReference<Resources>> activeResources19 =
                            (ArrayMap<?, WeakReference<Resources>>) fMActiveResources.get(resourcesManager);
                    // values() is a view backed by the live platform map; doMerge copies it into
                    // an array before iterating.
                    references = activeResources19.values();
                } catch (NoSuchFieldException ignore) {
                    // without mActiveResources the resources are kept in mResourceReferences
                    final Field mResourceReferences =
                            resourcesManagerClass.getDeclaredField(FIELD_RESOURCE_REFERENCES);
                    mResourceReferences.setAccessible(true);
                    references = (Collection<WeakReference<Resources>>) mResourceReferences.get(
                            resourcesManager);
                }
                // 24 mResourceImpls
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Field resourceImplsField =
                            resourcesManagerClass.getDeclaredField(FIELD_RESOURCE_IMPLS);
                    resourceImplsField.setAccessible(true);
                    resourceImpls = (ArrayMap<Object, WeakReference<Object>>) resourceImplsField
                            .get(resourcesManager);
                }
            } else {
                // Below API 19 the table of active Resources is held by the activity thread
                // itself, as a HashMap.
                Field fMActiveResources =
                        activityThread.getClass().getDeclaredField(FIELD_ACTIVE_RESOURCES);
                fMActiveResources.setAccessible(true);
                HashMap<?, WeakReference<Resources>> activeResources =
                        (HashMap<?, WeakReference<Resources>>) fMActiveResources.get(activityThread);
                references = activeResources.values();
            }
            doMerge(context, assetManager, references);
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns an asset manager holding every given path. Below API 24 it constructs a new
     * AssetManager reflectively and adds the paths to it; from 24 on it adds them to the context's
     * existing asset manager, so every Resources already sharing that manager sees the plugin
     * paths as well.
     */
    private static AssetManager mergeAssetManager(Context context, String[] splitApkPaths) {
        AssetManager assetManager;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Log.d(TAG, "new asset manager instance");
            assetManager = CastUtils.cast(ReflectionUtils.newInstance(AssetManager.class),
                    AssetManager.class);
        } else {
            Log.d(TAG, "get asset manager from app");
            // a WebView is created before the app's asset manager is taken
            new WebView(context);
            assetManager = context.getAssets();
        }
        // The cookies are ignored; a path that fails to add still leaves the manager returned with
        // the remaining paths.
        addAssetPaths(assetManager, splitApkPaths);
        return assetManager;
    }

    /**
     * Installs the asset manager in each still-reachable Resources and reapplies its
     * configuration, then on API 21+ empties each one's typed-array pool. References are copied
     * into an array first, so the loops work on a snapshot rather than the platform's live
     * collection. Where Resources has no mAssets field, the ResourcesImpl is patched instead, and
     * on API 24+ the impl of the context's own Resources is recorded in mergedResourcesImpl for
     * ensureCacheResources.
     */
    @SuppressWarnings("unchecked")
    private static void doMerge( Context context, AssetManager assetManager,
            Collection<WeakReference<Resources>> references)
            throws NoSuchFieldException, IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
        final WeakReference<Resources>[] copies = new WeakReference[references.size()];
        references.toArray(copies);
        int size = copies.length;
        for (int i = 0; i < size; i++) {
            // Collected Resources give null and are skipped in both passes.
            final Resources resources = copies[i].get();
            if (resources != null) {
                try {
                    final Field mAssets = Resources.class.getDeclaredField(FIELD_ASSETS);
                    mAssets.setAccessible(true);
                    mAssets.set(resources, assetManager);
                } catch (Throwable ignore) {
                    Object resourceImpl = replaceAssetManagerForResourcesImpl(resources, assetManager);
                    // Identity comparison with the context's Resources; since mergeResources
                    // passes the application context, this records the application's impl.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && resources == context.getResources()) {
                        mergedResourcesImpl = resourceImpl;
                    }
                }
                resources.updateConfiguration(resources.getConfiguration(),
                        resources.getDisplayMetrics());
            }
        }
        // The second pass runs only after every Resources has been repointed. Pooled TypedArray
        // objects are acquired until the pool returns null, which takes them out of the pool so
        // later requests obtain new ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (int i = 0; i < size; i++) {
                final Resources resources = copies[i].get();
                if (resources != null) {
                    // drain the typed array pool
                    final Field mTypedArrayPool =
                            Resources.class.getDeclaredField(FIELD_TYPED_ARRAY_POOL);
                    mTypedArrayPool.setAccessible(true);
                    final Object origTypedArrayPool = mTypedArrayPool.get(resources);
                    final Method acquire =
                            origTypedArrayPool.getClass().getMethod(METHOD_ACQUIRE);
                    acquire.setAccessible(true);
                    while (true) {
                        // The loop ends only once acquire returns null, which happens when the
                        // pool is empty.
                        if (acquire.invoke(origTypedArrayPool) == null) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Prefers the static currentActivityThread(). If that returns null, it reads the context's
     * public mLoadedApk field and then that object's mActivityThread. Any failure, such as a
     * context class without mLoadedApk, is logged and gives null, which mergeResources treats as
     * invalid input and which makes hookInstrumentation end in its catch.
     */
    private static Object getActivityThread(Context context) {
        try {
            final Class<?> activityThread = Class.forName(CLASS_ACTIVITY_THREAD);
            final Method currentActivityThread =
                    activityThread.getMethod(METHOD_CURRENT_ACTIVITY_THREAD);
            currentActivityThread.setAccessible(true);
            Object thread = currentActivityThread.invoke(null);
            if (thread != null) {
                Log.w(TAG, "getActivityThread from currentActivityThread()");
                return thread;
            }
            // getField finds only public fields, including inherited ones, on the context's
            // runtime class.
            final Field mLoadedApk = context.getClass().getField(FIELD_LOADED_APK);
            mLoadedApk.setAccessible(true);
            Object apk = mLoadedApk.get(context);
            Field mActivityThreadField = apk.getClass().getDeclaredField(FIELD_ACTIVITY_THREAD);
            mActivityThreadField.setAccessible(true);
            return mActivityThreadField.get(apk);
        } catch (Throwable e) {
            Log.e(TAG, "getActivityThread exception", e);
            return null;
        }
    }

    /**
     * Looks the method up through ReflectionUtils and marks it accessible; addAssetPath and
     * addAssetPaths check the result for null before using it.
     */
    private static Method getMethod(Class clazz, String methodName, Class[] params) {
        Method method = ReflectionUtils.getMethod(clazz, methodName, params);
        ReflectionUtils.setAccessible(method, true);
        return method;
    }

    /**
     * Unchecked cast to whatever type the caller expects; a mismatch surfaces as a
     * ClassCastException at the call site, not inside this method.
     */
    @SuppressWarnings("unchecked")
    private static <T> T invoke(Method method, Object receiver, Object... args) {
        return (T) ReflectionUtils.invoke(method, receiver, args);
    }

    /**
     * wrapper instrumentation for activity
     */
    protected static class InstrumentationWrapper extends Instrumentation {

        /**
         * The Instrumentation that was installed before the wrapper. Every override forwards to
         * it; only the newActivity overloads, both callActivityOnCreate overloads and
         * callActivityOnStop add behaviour, and the exec* methods reach it through reflection.
         */
        private Instrumentation mBase;

        /**
         * Counts failed class loads across both newActivity overloads; it is used only in the log
         * message.
         */
        private int mCounter = 0;

        public InstrumentationWrapper(Instrumentation base) {
            mBase = base;
        }

        @Override
        public TestLooperManager acquireLooperManager(Looper looper) {
            return mBase.acquireLooperManager(looper);
        }

        @Override
        public String getProcessName() {
            return mBase.getProcessName();
        }

        /**
         * When the requested class loads with the given loader, creation is delegated unchanged;
         * otherwise the base creates a DummyActivity in its place, so a class that cannot be
         * loaded yet does not abort activity creation.
         */
        @Override
        public Activity newActivity(ClassLoader cl, String className, Intent intent)
                throws ClassNotFoundException, IllegalAccessException, InstantiationException {
            if(judgeActivityValidation(cl, className)){
                return mBase
                        .newActivity(cl, className, intent);
            }else{
                return getDummyActivity(cl, className, intent);
            }
        }

        /**
         * Same check for the long overload, but the replacement goes through the three-argument
         * newActivity without the context, token or other arguments, and null is returned if
         * DummyActivity itself cannot be loaded.
         */
        @Override
        public Activity newActivity(Class<?> clazz, Context context, IBinder token,
                Application application, Intent intent, ActivityInfo info, CharSequence title,
                Activity parent, String id, Object lastNonConfigurationInstance)
            throws InstantiationException, IllegalAccessException {
            if (judgeActivityValidation(clazz.getClassLoader(), clazz.getName())) {
                return mBase.newActivity(clazz, context, token, application, intent, info, title, parent, id, lastNonConfigurationInstance);
            }else {
                try {
                    return getDummyActivity(clazz.getClassLoader(), clazz.getName(), intent);
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "can't load class DummyActivity!!!", e);
                    return null;
                }
            }
        }

        private Activity getDummyActivity(ClassLoader cl, String className, Intent intent)
                throws IllegalAccessException, InstantiationException, ClassNotFoundException {
            // The replacement's class name is resolved with the caller's loader, while the
            // original intent is kept.
            return mBase.newActivity(cl, DummyActivity.class.getName(), intent);
        }

        /**
         * Class.forName with initialize true also runs static initializers, so an initializer
         * failure counts as invalid, as does any Exception or LinkageError. Each failure
         * increments mCounter and returns false.
         */
        private boolean judgeActivityValidation(ClassLoader cl, String className) {
            try {
                Class.forName(className, true, cl);
                return true;
            }catch (Exception | LinkageError ex) {
                mCounter++;
                Log.i(TAG, "framework not init yet, i save you " + mCounter + " times, " + className);
                return false;
            }
        }

        @Override
        public UiAutomation getUiAutomation() {
            return mBase.getUiAutomation();
        }

        @Override
        public UiAutomation getUiAutomation(int flags) {
            return mBase.getUiAutomation(flags);
        }

        @Override
        public void onCreate(Bundle arguments) {
            mBase.onCreate(arguments);
        }

        @Override
        public void start() {
            mBase.start();
        }

        @Override
        public void onStart() {
            mBase.onStart();
        }

        @Override
        public boolean onException(Object obj, Throwable e) {
            return mBase.onException(obj, e);
        }

        @Override
        public void sendStatus(int resultCode, Bundle results) {
            mBase.sendStatus(resultCode, results);
        }

        @Override
        public void finish(int resultCode, Bundle results) {
            mBase.finish(resultCode, results);
        }

        @Override
        public void setAutomaticPerformanceSnapshots() {
            mBase.setAutomaticPerformanceSnapshots();
        }

        @Override
        public void startPerformanceSnapshot() {
            mBase.startPerformanceSnapshot();
        }

        @Override
        public void endPerformanceSnapshot() {
            mBase.endPerformanceSnapshot();
        }

        @Override
        public void onDestroy() {
            mBase.onDestroy();
        }

        @Override
        public Context getContext() {
            return mBase.getContext();
        }

        @Override
        public ComponentName getComponentName() {
            return mBase.getComponentName();
        }

        @Override
        public Context getTargetContext() {
            return mBase.getTargetContext();
        }

        @Override
        public boolean isProfiling() {
            return mBase.isProfiling();
        }

        @Override
        public void startProfiling() {
            mBase.startProfiling();
        }

        @Override
        public void stopProfiling() {
            mBase.stopProfiling();
        }

        @Override
        public void setInTouchMode(boolean inTouch) {
            mBase.setInTouchMode(inTouch);
        }

        @Override
        public void waitForIdle(Runnable recipient) {
            mBase.waitForIdle(recipient);
        }

        @Override
        public void waitForIdleSync() {
            mBase.waitForIdleSync();
        }

        @Override
        public void runOnMainSync(Runnable runner) {
            mBase.runOnMainSync(runner);
        }

        @Override
        public Activity startActivitySync(Intent intent) {
            return mBase.startActivitySync(intent);
        }

        @Override
        public void addMonitor(ActivityMonitor monitor) {
            mBase.addMonitor(monitor);
        }

        @Override
        public ActivityMonitor addMonitor(IntentFilter filter, ActivityResult result, boolean block) {
            return mBase.addMonitor(filter, result, block);
        }

        @Override
        public ActivityMonitor addMonitor(String cls, ActivityResult result, boolean block) {
            return mBase.addMonitor(cls, result, block);
        }

        @Override
        public void addResults(Bundle results) {
            mBase.addResults(results);
        }

        @Override
        public boolean checkMonitorHit(ActivityMonitor monitor, int minHits) {
            return mBase.checkMonitorHit(monitor, minHits);
        }

        @Override
        public Activity waitForMonitor(ActivityMonitor monitor) {
            return mBase.waitForMonitor(monitor);
        }

        @Override
        public Activity waitForMonitorWithTimeout(ActivityMonitor monitor, long timeOut) {
            return mBase.waitForMonitorWithTimeout(monitor, timeOut);
        }

        @Override
        public void removeMonitor(ActivityMonitor monitor) {
            mBase.removeMonitor(monitor);
        }

        @Override
        public boolean invokeMenuActionSync(Activity targetActivity, int id, int flag) {
            return mBase.invokeMenuActionSync(targetActivity, id, flag);
        }

        @Override
        public boolean invokeContextMenuAction(Activity targetActivity, int id, int flag) {
            return mBase.invokeContextMenuAction(targetActivity, id, flag);
        }

        @Override
        public void sendStringSync(String text) {
            mBase.sendStringSync(text);
        }

        @Override
        public void sendKeySync(KeyEvent event) {
            mBase.sendKeySync(event);
        }

        @Override
        public void sendKeyDownUpSync(int key) {
            mBase.sendKeyDownUpSync(key);
        }

        @Override
        public void sendCharacterSync(int keyCode) {
            mBase.sendCharacterSync(keyCode);
        }

        @Override
        public void sendPointerSync(MotionEvent event) {
            mBase.sendPointerSync(event);
        }

        @Override
        public void sendTrackballEventSync(MotionEvent event) {
            mBase.sendTrackballEventSync(event);
        }

        @Override
        public Application newApplication(ClassLoader cl, String className, Context context)
                throws InstantiationException, IllegalAccessException, ClassNotFoundException {
            return mBase.newApplication(cl, className, context);
        }

        @Override
        public void callApplicationOnCreate(Application app) {
            mBase.callApplicationOnCreate(app);
        }

        @Override
        public void callActivityOnDestroy(Activity activity) {
            mBase.callActivityOnDestroy(activity);
        }

        @Override
        public void callActivityOnRestoreInstanceState(Activity activity,
                                                       Bundle savedInstanceState) {
            mBase.callActivityOnRestoreInstanceState(activity, savedInstanceState);
        }

        @Override
        public void callActivityOnPostCreate(Activity activity, Bundle savedInstanceState) {
            mBase.callActivityOnPostCreate(activity, savedInstanceState);
        }

        @Override
        public void callActivityOnNewIntent(Activity activity, Intent intent) {
            mBase.callActivityOnNewIntent(activity, intent);
        }

        @Override
        public void callActivityOnStart(Activity activity) {
            mBase.callActivityOnStart(activity);
        }

        @Override
        public void callActivityOnRestart(Activity activity) {
            mBase.callActivityOnRestart(activity);
        }

        @Override
        public void callActivityOnResume(Activity activity) {
            mBase.callActivityOnResume(activity);
        }

        @Override
        public void callActivityOnStop(Activity activity) {
            // Runtime exceptions thrown while stopping the activity are logged with their message
            // and swallowed, so they do not propagate to the caller.
            try{
                mBase.callActivityOnStop(activity);
            } catch (RuntimeException e) {
                Log.e(TAG, "callActivityOnStop err:" + e.getMessage());
            }
        }

        @Override
        public void callActivityOnSaveInstanceState(Activity activity, Bundle outState) {
            mBase.callActivityOnSaveInstanceState(activity, outState);
        }

        @Override
        public void callActivityOnPause(Activity activity) {
            mBase.callActivityOnPause(activity);
        }

        @Override
        public void callActivityOnUserLeaving(Activity activity) {
            mBase.callActivityOnUserLeaving(activity);
        }

        @Override
        public void startAllocCounting() {
            mBase.startAllocCounting();
        }

        @Override
        public void stopAllocCounting() {
            mBase.stopAllocCounting();
        }

        @Override
        public Bundle getAllocCounts() {
            return mBase.getAllocCounts();
        }

        @Override
        public Bundle getBinderCounts() {
            return mBase.getBinderCounts();
        }

        @Override
        public Activity startActivitySync(Intent intent, Bundle options) {
            return mBase.startActivitySync(intent, options);
        }

        @Override
        public void callActivityOnCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
            // Once injection has succeeded, the activity's Resources are repointed before the base
            // runs onCreate, so resources requested during onCreate can resolve from plugin APKs.
            if (isResourceInjected) {
                ensurePluginResourcesInject(activity);
            }
            mBase.callActivityOnCreate(activity, icicle, persistentState);
        }

        @Override
        public void callActivityOnCreate(final Activity activity, final Bundle icicle) {
            // Same repointing for the overload without a persistent state.
            if (isResourceInjected) {
                ensurePluginResourcesInject(activity);
            }
            mBase.callActivityOnCreate(activity, icicle);
        }

        @Override
        public void callActivityOnRestoreInstanceState(Activity activity,
                                                       Bundle savedInstanceState, PersistableBundle persistentState) {
            mBase.callActivityOnRestoreInstanceState(activity, savedInstanceState,
                    persistentState);
        }

        @Override
        public void callActivityOnPostCreate(Activity activity, Bundle savedInstanceState,
                                             PersistableBundle persistentState) {
            mBase.callActivityOnPostCreate(activity, savedInstanceState, persistentState);
        }

        @Override
        public void callActivityOnSaveInstanceState(Activity activity, Bundle outState,
                                                    PersistableBundle outPersistentState) {
            mBase.callActivityOnSaveInstanceState(activity, outState, outPersistentState);
        }

        @Override
        public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                String target, Intent intent, int requestCode, Bundle options, UserHandle user) {
            // The Method is looked up on the base instance on every call, with no caching, and the
            // result is cast to ActivityResult.
            Method method = ReflectionUtils.getDeclaredMethod(mBase, METHOD_EXEC_START_ACTIVITY,
                Context.class, IBinder.class, IBinder.class, String.class, Intent.class,
                    int.class, Bundle.class, UserHandle.class);
            return (ActivityResult) ReflectionUtils.invoke(method, mBase, who, contextThread, token, target, intent, requestCode, options, user);
        }

        @Override
        public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                Activity target, Intent intent, int requestCode, Bundle options) {
            Method method = ReflectionUtils.getDeclaredMethod(mBase, METHOD_EXEC_START_ACTIVITY,
                    Context.class, IBinder.class, IBinder.class, Activity.class, Intent.class,
                    int.class, Bundle.class);
            // Same reflective forwarding for the overload that takes an Activity target and no
            // UserHandle.
            return (ActivityResult) ReflectionUtils.invoke(method, mBase, who, contextThread, token, target, intent, requestCode, options);
        }

        @Override
        public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                String target, Intent intent, int requestCode, Bundle options) {
            Method method = ReflectionUtils.getDeclaredMethod(mBase, METHOD_EXEC_START_ACTIVITY,
                    Context.class, IBinder.class, IBinder.class, String.class, Intent.class,
                    int.class, Bundle.class);
            // Same reflective forwarding for the String-target overload without a UserHandle.
            return (ActivityResult) ReflectionUtils.invoke(method, mBase, who, contextThread, token, target, intent, requestCode, options);
        }

        @Override
        public void execStartActivities(Context who, IBinder contextThread, IBinder token,
            Activity target, Intent[] intents, Bundle options) {
            // Forwards reflectively; the base's return value, if any, is discarded.
            Method method = ReflectionUtils.getDeclaredMethod(mBase, "execStartActivities",
                Context.class, IBinder.class, IBinder.class, Activity.class, Intent[].class, Bundle.class);
            ReflectionUtils.invoke(method, mBase, who, contextThread, token, target, intents, options);
        }

        @Override
        public int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token,
            Activity target, Intent[] intents, Bundle options, int userId) {
            Method method = ReflectionUtils.getDeclaredMethod(mBase, "execStartActivitiesAsUser",
                Context.class, IBinder.class, IBinder.class, Activity.class, Intent[].class, Bundle.class, int.class);
            // The boxed result is unboxed to int, so a null result from the reflective call throws
            // NullPointerException here.
            return (Integer) ReflectionUtils.invoke(method, mBase, who, contextThread, token, target, intents, options,userId);
        }

        public void onEnterAnimationComplete() {
            Method onEnterAnimationCompleteMethod = ReflectionUtils.getDeclaredMethod(mBase, "onEnterAnimationComplete");
            ReflectionUtils.invoke(onEnterAnimationCompleteMethod, mBase);
        }

        public ActivityResult execStartActivityAsCaller(Context who, IBinder contextThread, IBinder token,
            Activity target, Intent intent, int requestCode, Bundle options, IBinder resultWho,
            boolean ignoreTargetSecurity, int userId) {
            // Also declared without @Override; its ten arguments are passed to the base in the
            // same order through a fresh reflective lookup on each call.
            Method method = ReflectionUtils.getDeclaredMethod(mBase, "execStartActivityAsCaller",
                Context.class, IBinder.class, IBinder.class, Activity.class, Intent.class, int.class,
                Bundle.class, IBinder.class, boolean.class, int.class);
            return (ActivityResult) ReflectionUtils.invoke(method, mBase, who, contextThread, token,
                target, intent, requestCode, options, resultWho, ignoreTargetSecurity, userId);
        }
    }
}
