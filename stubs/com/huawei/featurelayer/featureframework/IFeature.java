// Stand-in for the feature framework's IFeature: the type of every object a feature hands out.
package com.huawei.featurelayer.featureframework;

/**
 * An object provided by an installed feature.
 */
public interface IFeature {
}
