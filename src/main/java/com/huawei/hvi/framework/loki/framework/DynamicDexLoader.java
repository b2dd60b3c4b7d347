package com.huawei.hvi.framework.loki.framework;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Adds apk files to the dex path of an existing class loader, so their classes load through it.
 */
final class DynamicDexLoader {
    private DynamicDexLoader() {
    }

    /**
     * Append the files to the loader's dex path list
     *
     * @param loader a BaseDexClassLoader
     * @param optimizedDir directory for optimized dex, null for the default
     * @param files apk or dex files
     * @throws DynamicLoaderException when the loader has no dex path list
     */
    static void loadDex(ClassLoader loader, File optimizedDir, List<File> files) throws DynamicLoaderException {
        try {
            Field pathListField = Class.forName("dalvik.system.BaseDexClassLoader").getDeclaredField("pathList");
            pathListField.setAccessible(true);
            Object pathList = pathListField.get(loader);
            Method addDexPath = pathList.getClass().getDeclaredMethod("addDexPath", String.class, File.class);
            addDexPath.setAccessible(true);
            for (File file : files) {
                addDexPath.invoke(pathList, file.getAbsolutePath(), optimizedDir);
            }
        } catch (ReflectiveOperationException | IllegalArgumentException | NullPointerException e) {
            throw new DynamicLoaderException("load dex failed", e);
        }
    }
}
