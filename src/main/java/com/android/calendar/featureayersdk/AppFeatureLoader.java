package com.android.calendar.featureayersdk;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * This is a loader for AppFeatureLayer feature usage.It supports loading a feature that inherits from
 * IFeature.
 * Init should be called first to set a Context object for loading.
 * When loading the feature, we should provide a FeatureEntry which inherits from IFeatureEntry and a feature class
 * inherits from IFeature.
 * FeatureEntry loading:provides API for loading/releasing a specific feature.
 * Feature loading:provides an IFeatureEntry for one package.This package contains APIs of
 * specific features.
 */
public final class AppFeatureLoader {
    public static final int SUCCESS = 0;

    static final String TAG = "FLTAG.AFL";

    private static Context sContext;

    private AppFeatureLoader() {}

    /**
     * init should be called first to set a Context object for loading.
     * @param ctx Current Context for loading a feature.
     * @return returns success if init successfully.
     */
    public static int init(Context ctx) {
        sContext = ctx;
        return SUCCESS;
    }

    /**
     * loadFeatureEntry for successfully loading,the entryClazz must inherit from IFeatureEntry
     *
     * @param entryClazz package of FeatureEntry which inherits from IFeatureEntry.
     *
     * @return IFeatureEntry.Return the class which extends IFeatureEntry if successfully loaded and return null if fail.
     */
    private static IFeatureEntry loadFeatureEntry(String entryClazz) {
        try {
            ClassLoader cl = sContext.getClassLoader();
            Class<?> clazz = cl.loadClass(entryClazz);
            Constructor<?> construct = clazz.getDeclaredConstructor(Context.class);
            if (construct.newInstance(sContext) instanceof IFeatureEntry) {
                return (IFeatureEntry) construct.newInstance(sContext);
            }
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Log.e(TAG, "IFeatureEntry loadClass Exception!");
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.e(TAG, "loadFeatureEntry newInstance Exception!");
        } catch (java.lang.InstantiationException e) {
            Log.e(TAG, "loadFeatureEntry newInstance Exception!");
        }
        return null;
    }

    /**
     * loadFeature for successfully loading,the entryClazz must inherit from IFeatureEntry
     * @param entryClazz Class of FeatureEntry which inherits from IFeatureEntry.
     * @param clazz The class of feature which inherits from IFeature.
     * @return the loaded and initialized instance of iFeature.
     */

    public static IFeature loadFeature(String entryClazz, String clazz){
        IFeature iFeature = null;
        Log.i(TAG, "loadFeature entryClazz:" + entryClazz + " clazz:" + clazz);
        if(entryClazz != null && clazz != null){
            IFeatureEntry iFeatureEntry = loadFeatureEntry(entryClazz);
            if(iFeatureEntry != null){
                iFeature = iFeatureEntry.loadFeature(clazz);
            }
            if(iFeature == null){
                Log.i(TAG, "loadFeature fail, iFeature is null");
            }
        }
        return iFeature;
    }

    /**
     * release feature. it not support currently
     * @param iFeature iFeature instance that should be released
     * @return returns success.
     */
    public static int releaseFeature(IFeature iFeature) {
        return 0;
    }
}
