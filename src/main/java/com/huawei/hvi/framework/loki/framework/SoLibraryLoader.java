/*
 * Makes plugins' native libraries findable through this class's own class loader by appending
 * their directories, via reflection, to the nativeLibraryPathElements array inside the loader's
 * DexPathList. .so files are found by recursive scans of each plugin's lib directory and recorded
 * in libPaths. loadPluginSo only records them, injectSoLib() injects everything recorded, and
 * injectNewPluginSoLib records and injects just the files it newly found. Each injection re-reads
 * pathList and the field handle into instance fields that expandArray then writes through, so
 * those reads must come before it.
 */
package com.huawei.hvi.framework.loki.framework;

import com.huawei.hvi.foundation.utils.ArrayUtils;
import com.huawei.hvi.foundation.utils.ReflectionUtils;
import com.huawei.hvi.foundation.utils.log.Log;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Plugins' library loader.
 */
final class SoLibraryLoader {
    private static final String TAG = "LOKI_SOLD";

    /**
     * Set again on each injection; expandArray uses it as the object whose field is replaced.
     */
    private Object pathList;

    /**
     * Cached by getNativeLibraryPathElementsFromPathList; expandArray writes the merged array
     * through it.
     */
    private Field nativeLibraryPathElementsFiled;

    /**
     * Stays null until loadPluginSo or injectNewPluginSoLib records a file.
     */
    private List<File> libPaths;

    /**
     * 主要用于加载各插件so的文件路径
     *
     * @param plugins plugins
     */
    void loadPluginSo(List<PluginInfo> plugins) {
        Log.i(TAG, "load plugin so start");
        for (PluginInfo plugin : plugins) {
            // Only records files in libPaths; nothing reaches the class loader until injectSoLib()
            // is called.
            findOutAllSo(new File(PluginFileUtil.getLibPath(plugin.apkPath)));
        }
        Log.i(TAG, "load plugin so end");
    }

    /**
     * Recursive scan that appends every regular file ending in .so under dir to libFiles. A
     * directory that is missing or cannot be listed adds nothing.
     */
    private void findSo(File dir, List<File> libFiles) {
        if (!dir.isDirectory()) {
            return;
        }

        File[] files = dir.listFiles();

        if (files == null) {
            return;
        }

        // 遍历目录下文件
        for (File file : files) {
            if (file.isDirectory()) {
                findSo(file, libFiles);
            }

            // A subdirectory is not a regular file, so once it has been scanned it is skipped
            // here.
            if (!file.isFile()) {
                continue;
            }

            if (file.getAbsolutePath().endsWith(".so")) {
                libFiles.add(file);
            }
        }
    }

    /**
     * The same scan as findSo, but each match goes into libPaths through addToLibPaths.
     */
    private void findOutAllSo(File dir) {
        if (!dir.isDirectory()) {
            return;
        }

        File[] files = dir.listFiles();

        if (files == null) {
            return;
        }

        // 遍历目录下文件
        for (File file : files) {
            if (file.isDirectory()) {
                findOutAllSo(file);
            }

            if (!file.isFile()) {
                continue;
            }

            if (file.getAbsolutePath().endsWith(".so")) {
                addToLibPaths(file);
            }
        }
    }

    private void addToLibPaths(File soFile) {
        if (libPaths == null) {
            libPaths = new ArrayList<>();
        }
        libPaths.add(soFile);
    }

    /**
     * 查找新添加插件的so文件并注入
     *
     * @param plugins plugins
     */
    void injectNewPluginSoLib(List<PluginInfo> plugins) {
        if (ArrayUtils.isEmpty(plugins)) {
            Log.i(TAG, "loadLibs: no plugin need load");
            return;
        }

        List<File> newLibFiles = new ArrayList<>();
        for (PluginInfo pluginPkg : plugins) {
            File libDir = new File(PluginFileUtil.getLibPath(pluginPkg.apkPath));
            findSo(libDir, newLibFiles);
        }

        if (newLibFiles.isEmpty()) {
            Log.w(TAG, "loadLibs: no plugin lib path load");
            return;
        }

        if (libPaths == null) {
            libPaths = new ArrayList<>();
        }

        // New files are recorded, so a later injectSoLib() also covers them, and they are injected
        // right away as well.
        libPaths.addAll(newLibFiles);
        injectSoLib(newLibFiles);
    }

    /**
     * 注入所有已记录的so文件
     */
    void injectSoLib() {
        if (ArrayUtils.isEmpty(libPaths)) {
            Log.i(TAG, "loadLibs: no lib file need to load");
            return;
        }

        injectSoLib(libPaths);
    }

    /**
     * pathList is read first because getNativeLibraryPathElementsFromPathList reads the field from
     * it. Any failure while building or merging elements is logged, and the loader's array is left
     * as it was, since the write is the last step.
     */
    private void injectSoLib(List<File> libFiles) {
        pathList = getPathListFromClassLoader();
        if (pathList == null) {
            Log.e(TAG, "can't inject so lib file, pathList is null!");
            return;
        }

        Object[] nativeElements = getNativeLibraryPathElementsFromPathList();
        if (nativeElements == null) {
            Log.e(TAG, "can't inject so lib file, nativeElements is null!");
            return;
        }

        try {
            Object[] newElements = makePluginNativeLibraryElements(getSoDirs(libFiles));
            expandArray(nativeElements, newElements);
        } catch (Exception e) {
            Log.e(TAG, "expand so array error", e);
        }
    }

    /**
     * Elements are built from directories, so each .so file is reduced to its parent directory and
     * duplicates collapse: /p/lib/arm/a.so and /p/lib/arm/b.so give the single directory
     * /p/lib/arm. The HashSet does not keep input order.
     */
    private List<File> getSoDirs(List<File> libFiles) {
        if (libFiles == null || libFiles.isEmpty()) {
            return new ArrayList<>();
        }

        Set<File> dirSet = new HashSet<>();
        for (File libFile : libFiles) {
            dirSet.add(libFile.getParentFile());
        }

        return new ArrayList<>(dirSet);
    }

    /**
     * Also caches the field handle that expandArray later writes through.
     */
    private Object[] getNativeLibraryPathElementsFromPathList() {
        Object[] nativeElements = null;
        try {
            Class cls = pathList.getClass();
            nativeLibraryPathElementsFiled = ReflectionUtils
                    .getDeclaredField(cls, "nativeLibraryPathElements");
            nativeLibraryPathElementsFiled.setAccessible(true);
            nativeElements = (Object[]) nativeLibraryPathElementsFiled.get(pathList);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "get nativeLibraryPathElements object failed", e);
        }
        return nativeElements;
    }

    /**
     * get pathList from this class's classLoader(BaseDexClassLoader)
     *
     * @return pathList
     */
    private Object getPathListFromClassLoader() {
        // Reads the pathList field declared on DexClassLoader's superclass from the loader that
        // loaded this class; the cast assumes that loader is a BaseDexClassLoader.
        Object pathList = null;
        try {
            Field field = ReflectionUtils
                    .getDeclaredField(DexClassLoader.class.getSuperclass(), "pathList");
            field.setAccessible(true);
            pathList = field.get((BaseDexClassLoader) SoLibraryLoader.class.getClassLoader());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "get pathList object failed", e);
        }
        return pathList;
    }

    /**
     * Builds one element per directory with the first public constructor of the
     * NativeLibraryElement class. A one-parameter constructor gets only the directory; any other
     * gets the directory plus null. Reflection failures propagate to injectSoLib.
     */
    private Object[] makePluginNativeLibraryElements(List<File> libFiles) throws Exception {
        Object[] nativeLibraryElements;
        Class cls = Class.forName("dalvik.system.DexPathList$NativeLibraryElement");
        Constructor<?> constructor = cls.getConstructors()[0];
        constructor.setAccessible(true);
        Class<?>[] parameterTypes = constructor.getParameterTypes();
        int length = parameterTypes.length;
        int size = libFiles.size();
        nativeLibraryElements = new Object[size];
        // 遍历添加so文件
        for (int index = 0; index < size; index++) {
            Log.i(TAG, "so file path " + libFiles.get(index).getAbsolutePath());
            if (length == 1) {
                nativeLibraryElements[index] = constructor.newInstance(libFiles.get(index));
            } else {
                nativeLibraryElements[index] = constructor.newInstance(libFiles.get(index), null);
            }
        }
        return nativeLibraryElements;
    }

    // 数组合并方法
    private void expandArray(Object[] nativeElements, Object[] newElements)
            throws IllegalAccessException {
        // The new array keeps the existing component type so it can be assigned back to the typed
        // field. Existing elements stay at the front and plugin directories follow, so 3 existing
        // plus 2 new gives length 5.
        Class<?> clazz = nativeElements.getClass().getComponentType();
        int newLength = nativeElements.length + newElements.length;
        Object[] result = (Object[]) Array.newInstance(clazz, newLength);
        System.arraycopy(nativeElements, 0, result, 0, nativeElements.length);
        System.arraycopy(newElements, 0, result, nativeElements.length, newElements.length);
        nativeLibraryPathElementsFiled.set(pathList, result);
        Log.i(TAG, "expand so elements success");
    }
}
