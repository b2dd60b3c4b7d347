/*
 * Holds a minimum app version, a minimum provider version and a compatibility flag word as plain
 * mutable ints. There is no validation, and the no-argument constructor sets all three to zero.
 */
package com.huawei.calendar.compatible.info;

public class CompatConstraint {

    private int mMinAppVersion;

    private int mMinProviderVersion;

    private int mCompatFlags;

    public CompatConstraint() {
        // All-zero means no version floor and no flags set; callers must call the setters to
        // impose a constraint.
        this(0, 0, 0);
    }

    public CompatConstraint(int appVersion, int providerVersion, int flags) {
        mMinAppVersion = appVersion;
        mMinProviderVersion = providerVersion;
        mCompatFlags = flags;
    }

    public int getMinAppVersion() {
        return mMinAppVersion;
    }

    public void setMinAppVersion(int minAppVersion) {
        this.mMinAppVersion = minAppVersion;
    }

    public int getMinProviderVersion() {
        return mMinProviderVersion;
    }

    public void setMinProviderVersion(int providerVersion) {
        this.mMinProviderVersion = providerVersion;
    }

    public int getCompatFlags() {
        return mCompatFlags;
    }

    public void setCompatFlags(int compatFlags) {
        this.mCompatFlags = compatFlags;
    }

    @Override
    public String toString() {
        // The printed label is CompatConfig rather than the class name, which matters when
        // searching logs for this output.
        return "CompatConfig{" + "mMinAppVersion=" + mMinAppVersion + ", mMinProviderVersion=" + mMinProviderVersion + ", mCompatFlags=" + mCompatFlags + '}';
    }
    
}
