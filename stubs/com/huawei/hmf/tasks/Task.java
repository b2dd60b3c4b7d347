// Stand-in for the vendor task library's Task: an asynchronous result that listeners are added to.
package com.huawei.hmf.tasks;

/**
 * The pending result of an asynchronous call. Each add method returns this task, so calls chain.
 */
public abstract class Task<TResult> {
    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
