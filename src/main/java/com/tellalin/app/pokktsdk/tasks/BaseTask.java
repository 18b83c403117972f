/*
 * Runs one unit of background work per execute call on an AsyncTask and returns its TaskResult to
 * the callback on the main thread. A subclass supplies runInBackground; the execute methods post
 * to the main looper, build a fresh AsyncTask there and start it, after which onPostExecute passes
 * the result to deliverResult, which calls onSuccess or onFailure. Below API 11 a semaphore shared
 * by every BaseTask serializes the background work, taken before runInBackground and released
 * after delivery.
 */
package com.tellalin.app.pokktsdk.tasks;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.tellalin.app.pokktsdk.model.TaskResult;
import com.tellalin.app.pokktsdk.callbacks.TaskCallback;
import com.tellalin.sdk.debugging.Logger;

import java.util.concurrent.Semaphore;

public abstract class BaseTask<T> {
    protected Context context;
    protected TaskCallback callback;
    /**
     * Holds the AsyncTask from the latest execute call; each call replaces it.
     */
    private AsyncTask<T, Integer, TaskResult> currentTask = null;
    // Serializes task execution on devices below API 11
    private static Semaphore taskLock = new Semaphore(1);

    public BaseTask(Context context, TaskCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * A new AsyncTask is built per call because one AsyncTask instance can be executed only once.
     */
    private AsyncTask<T, Integer, TaskResult> createTask() {
        return new AsyncTask<T, Integer, TaskResult>() {
            @SafeVarargs
            @Override
            protected final TaskResult doInBackground(T... taskParams) {
                // If acquiring fails, the failure is only logged and the work still runs.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        Logger.i("Task Try Lock Acquire");
                        taskLock.acquire();
                        Logger.i("Task Lock Acquired");
                    } catch (Exception exception) {
                        Logger.printStackTrace("Failed to acquire lock", exception);
                    }
                }
                return runInBackground(taskParams);
            }

            @Override
            protected void onPostExecute(TaskResult taskResult) {
                onResultDelivered(taskResult);
            }

            @Override
            protected void onPreExecute() {
                onBeforeExecute();
            }

            // The lock is released only after the callback returns, so on old devices the next
            // task's background work also waits for this callback.
            protected void onResultDelivered(TaskResult result) {
                deliverResult(result);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    taskLock.release();
                    Logger.i("Task Lock Release");
                }
            }
        };
    }

    protected abstract TaskResult runInBackground(T... taskParams);

    protected void onBeforeExecute() {
    }

    /**
     * Nothing happens when the callback or result is null, or for a result type other than success
     * or failure.
     */
    protected final void deliverResult(TaskResult result) {
        if (callback != null && result != null) {
            switch (result.getResultType()) {
                case TASK_RESULT_SUCCESS:
                    callback.onSuccess(context, result.getResultData());
                    break;
                case TASK_RESULT_FAILURE:
                    callback.onFailure(context, result.getResultData());
                    break;
            }
        }
    }

    @SafeVarargs
    public final void execute(final T... params) {
        Logger.i("Execute Task");
        // Posting to the main looper lets any thread call execute, since AsyncTask must be created
        // and started on the main thread on older platform versions.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                currentTask = createTask();
                currentTask.execute(params);
            }
        });
    }

    @SafeVarargs
    public final void executeAdaptive(T... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeParallel(params);
        } else {
            execute(params);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void executeParallel(final T... params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void run() {
                currentTask = createTask();
                currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            }
        });
    }
}
