/*
 * Runs an AsyncTask that hands each lifecycle step to an optional TaskListener. start runs before
 * execution, doInBackground gets the first Bundle argument, update gets the first progress value,
 * and result gets the background return value. Passing a BaseModel to the constructor registers
 * the task with that model through add. With no listener set, every callback is skipped and the
 * background step yields null.
 */
package com.huawei.calendarsubscription.presenter.task;

import android.os.AsyncTask;
import android.os.Bundle;

import com.huawei.calendarsubscription.model.BaseModel;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DataAsyncTask<T> extends AsyncTask<Bundle, Integer, T> {
    /**
     * Shared pool with 8 core and 10 maximum threads; because its queue is unbounded, work waits
     * in the queue once 8 threads are busy instead of growing the pool toward 10.
     */
    public final static Executor DEFAULT_EXECUTOR = new ThreadPoolExecutor(8, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue());

    private TaskListener<T> mTaskListener;

    public DataAsyncTask() {

    }

    public DataAsyncTask(BaseModel model) {
        model.add(this);
    }

    public DataAsyncTask setTaskListener(TaskListener<T> taskListener) {
        mTaskListener = taskListener;
        return this;
    }

    @Override
    protected T doInBackground(Bundle... param) {
        // Only param[0] is forwarded, so with a listener set the task must be executed with at
        // least one Bundle argument.
        return mTaskListener != null ? mTaskListener.doInBackground(param[0]) : null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mTaskListener != null) {
            mTaskListener.start();
        }
    }

    @Override
    protected void onPostExecute(T t) {
        if (mTaskListener != null) {
            mTaskListener.result(t);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mTaskListener != null) {
            mTaskListener.update(values[0]);
        }
    }

    public interface TaskListener<T> {
        T doInBackground(Bundle bundle);
        void start();
        void result(T result);
        void update(int percent);
    }

    /**
     * Supplies empty start and update so implementers only write doInBackground and result.
     */
    public abstract static class TaskListenerAdapter<T> implements TaskListener<T> {
        public void start() {

        }

        public void update(int percent) {
        }
    }

    /**
     * Interrupts the running background thread through cancel(true) unless the task is already
     * cancelled.
     */
    public void cancel() {
        if (!isCancelled()) {
            cancel(true);
        }
    }
}
