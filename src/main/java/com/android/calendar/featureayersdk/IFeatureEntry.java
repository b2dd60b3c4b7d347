package com.android.calendar.featureayersdk;

import android.content.Context;

/**
 * This is an abstract class that should be inherited to represent a Entry for features.
 * An implementation of IFeatureEntry means loading a specific feature.
 * Abstract methods should be implemented to represent specific feature API/SPI.
 * Feature developer should implement this class.
 */

public abstract class IFeatureEntry{
    private final Context mHostContext;

    /**
     * AppFeatureLoader creates subclasses by reflection through a constructor taking a single
     * Context. Every subclass must therefore keep such a constructor.
     */
    public IFeatureEntry(Context hostContext){
        mHostContext = hostContext;
    }

    /**
     * loadFeature will load the requested feature instance
     * @param clazz The class of feature which inherits from IFeature.
     * @return the inited instance of iFeature.
     */
    public abstract IFeature loadFeature(String clazz);

    /**
     * release feature.
     * @param iFeature iFeature instance that should be released
     */
    public abstract int releaseFeature(IFeature iFeature);
}
