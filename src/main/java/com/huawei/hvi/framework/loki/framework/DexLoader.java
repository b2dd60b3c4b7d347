/*
 * Keeps the list of active plugins and injects their APK files into the class loader that loaded
 * PluginManager, using DynamicDexLoader.loadDex. loadPlugin must run before the no-argument
 * injectClassloader, because that overload injects only what loadPlugin has collected. The other
 * overload injects a list the caller passes in. A reflection helper finds a field by name, trying
 * public fields first and then declared fields up the class hierarchy.
 */
package com.huawei.hvi.framework.loki.framework;

import android.text.TextUtils;

import com.huawei.hvi.foundation.utils.log.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DexLoader {
    private static final String TAG = PluginConstant.TAG_PREFIX + "DLDR";

    private List<ClassLoader> pluginClassloaders = new ArrayList<>();

    /**
     * Grows with each loadPlugin call and nothing here removes entries, so calling it again with
     * the same plugin adds that plugin a second time.
     */
    private List<PluginInfo> activePluginInfo = new ArrayList<>();

    /** Loki-Sdk请求动态加载插件 */
    public Map<String, ClassLoader> pluginDynamicDexClassLoaders = new HashMap<>();

    /**
     * 获取动态加载插件CLassLoader
     * @return Map<String, ClassLoader>
     */
    public Map<String, ClassLoader> getPluginDynamicDexClassLoaders() {
        return pluginDynamicDexClassLoaders;
    }

    /**
     * Clears the dynamic class loader map and appends activeInfo to activePluginInfo; no code is
     * loaded until injectClassloader runs.
     */
    void loadPlugin(List<PluginInfo> activeInfo) {
        Log.i(TAG, "loadPlugin start");

        pluginDynamicDexClassLoaders.clear();
        for (PluginInfo activePlugin : activeInfo) {
            activePluginInfo.add(activePlugin);
        }
        Log.i(TAG, "loadPlugin end");
    }

    void injectClassloader() {
        injectPluginClassloader(activePluginInfo);
    }

    void injectClassloader(List<PluginInfo> activeInfo) {
        injectPluginClassloader(activeInfo);
    }

    /**
     * An empty list returns early, and a load failure is only logged, so callers get no signal
     * that injection failed.
     */
    private void injectPluginClassloader(List<PluginInfo> activeInfo) {
        if (activeInfo.isEmpty()) {
            Log.i(TAG, "No plugin classloader to inject");
            return;
        }

        ClassLoader pluginManagerLoader = PluginManager.class.getClassLoader();
        List<File> files = new ArrayList<>(activeInfo.size());
        for (PluginInfo info : activeInfo) {
            files.add(new File(info.apkPath));
        }
        try {
            DynamicDexLoader.loadDex(pluginManagerLoader, null, files);
        } catch (DynamicLoaderException e) {
            Log.e(TAG, "Failed to injectPluginClassloader");
        }
    }

    /**
     * Looks up a public field first, then declared fields along the class hierarchy.
     */
    private static Field getField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        try {
            return clazz.getField(fieldName);
        } catch (NoSuchFieldException e) {
            for (Class<?> cls = clazz; cls != null; cls = cls.getSuperclass()) {
                try {
                    return cls.getDeclaredField(fieldName);
                } catch (NoSuchFieldException ex) {
                    // ignore, go to next
                }
            }
        }
        // Reached only when no class from clazz up to the root declares the field; the null
        // parameter types leave out the " with parameters" part, giving for example "Field mFoo
        // not found in class X".
        throw new NoSuchFieldException(buildNoSuchException("Field", fieldName, clazz, (Class[]) null));
    }

    private static String buildNoSuchException(String what, String name, Class<?> clazz, Class<?>... parameterTypes) {
        StringBuilder sb = new StringBuilder(128);
        sb.append(what);
        if (!TextUtils.isEmpty(name)) {
            sb.append(' ').append(name);
        }
        if (parameterTypes != null) {
            sb.append(" with parameters ").append(Arrays.asList(parameterTypes));
        }
        sb.append(" not found in ").append(clazz);
        return sb.toString();
    }

}
