// Stand-in for the vendor task library's OnFailureListener: the callback of a task that failed.
package com.huawei.hmf.tasks;

/**
 * Called with the error of a task that failed.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
