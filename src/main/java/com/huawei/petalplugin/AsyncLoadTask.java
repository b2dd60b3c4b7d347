/*
 * Wraps AsyncTask so that the work and its lifecycle events go to a pluggable LoadCallback.
 * onPreExecute calls onStart, doInBackground calls doLoad with the first Bundle, progress values
 * go to onProgress, and onPostExecute hands the result to onResult. Without a callback the task
 * does nothing and yields null. CallbackAdapter gives empty onStart and onProgress, so callers
 * only write doLoad and onResult.
 */
package com.huawei.petalplugin;

import android.os.AsyncTask;
import android.os.Bundle;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncLoadTask<T> extends AsyncTask<Bundle, Integer, T> {
    /**
     * Shared pool for these tasks. Because the queue is unbounded, ThreadPoolExecutor never grows
     * past the 8 core threads, so the maximum of 10 is never reached.
     */
    public static final Executor executor = new ThreadPoolExecutor(8, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue());
    private LoadCallback<T> callback;

    @Override
    protected T doInBackground(Bundle... bundleArr) {
        return doLoad(bundleArr);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        notifyProgress(values);
    }

    /**
     * Returns this, so setCallback can be chained before execute or executeOnExecutor.
     */
    public AsyncLoadTask<T> setCallback(LoadCallback<T> loadCallback) {
        callback = loadCallback;
        return this;
    }

    protected T doLoad(Bundle... bundleArr) {
        LoadCallback<T> loadCallback = callback;
        if (loadCallback != null) {
            // At least one Bundle must be passed when the task is started; an empty array throws
            // ArrayIndexOutOfBoundsException. Any further Bundles are ignored.
            return loadCallback.doLoad(bundleArr[0]);
        }
        return null;
    }
    protected void onPreExecute() {
        super.onPreExecute();
        LoadCallback<T> loadCallback = callback;
        if (loadCallback != null) {
            loadCallback.onStart();
        }
    }

    protected void onPostExecute(T result) {
        LoadCallback<T> loadCallback = callback;
        if (loadCallback != null) {
            try {
                loadCallback.onResult(result);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected void notifyProgress(Integer... in) {
        LoadCallback<T> loadCallback = callback;
        if (loadCallback != null) {
            // Only the first progress value is forwarded.
            loadCallback.onProgress(in[0]);
        }
    }

    public interface LoadCallback<T> {
        T doLoad(Bundle in);

        void onStart();

        void onProgress(int in);

        void onResult(T in) throws IOException;
    }

    public static abstract class CallbackAdapter<T> implements LoadCallback<T> {
        public void onStart() {
        }

        public void onProgress(int i) {
        }
    }
}
