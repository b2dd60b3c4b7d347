// Stand-in for the result tasks that the wear engine hands back: a task that is already done.
package com.huawei.wearengine;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;

/**
 * A finished task: listeners added to it are called at once with its result or its error.
 */
public final class EngineTask<TResult> extends Task<TResult> {
    private final TResult mResult;

    private final Exception mError;

    private EngineTask(TResult result, Exception error) {
        mResult = result;
        mError = error;
    }

    public static <TResult> EngineTask<TResult> succeeded(TResult result) {
        return new EngineTask<>(result, null);
    }

    public static <TResult> EngineTask<TResult> failed(Exception error) {
        return new EngineTask<>(null, error);
    }

    @Override
    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        if (mError == null && listener != null) {
            listener.onSuccess(mResult);
        }
        return this;
    }

    @Override
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (mError != null && listener != null) {
            listener.onFailure(mError);
        }
        return this;
    }
}
