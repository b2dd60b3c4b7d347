// Stand-in for the result tasks that the wear engine hands back: a task that is already done.
package com.huawei.wearengine;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;

/**
 * A task that has succeeded: success listeners added to it are called at once with its result.
 */
public final class EngineTask<TResult> extends Task<TResult> {
    private final TResult mResult;

    private EngineTask(TResult result) {
        mResult = result;
    }

    public static <TResult> EngineTask<TResult> succeeded(TResult result) {
        return new EngineTask<>(result);
    }

    @Override
    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        if (listener != null) {
            listener.onSuccess(mResult);
        }
        return this;
    }

    @Override
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
