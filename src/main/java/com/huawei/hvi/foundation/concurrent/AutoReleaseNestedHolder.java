package com.huawei.hvi.foundation.concurrent;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder of nested references
 *
 **/
public final class AutoReleaseNestedHolder {
    /**
     * Strong references that live exactly as long as the holder. Entries are never removed, and
     * depositing the same object twice keeps both entries.
     */
    private final List<Object> nestedObject = new ArrayList<>();

    private AutoReleaseNestedHolder() {}

    /**
     * Create a new AutoReleaseNestedHolder object
     *
     * @return AutoReleaseNestedHolder an object holding nested references
     */
    public static AutoReleaseNestedHolder create() {
        return new AutoReleaseNestedHolder();
    }

    /**
     * Nested references, this is used to maintain the life cycle of mutual references
     * which are automatically released
     *
     * @param object nested object
     */
    void deposit(Object object) {
        // No synchronization, so deposits from several threads at once are not protected.
        nestedObject.add(object);
    }
}
