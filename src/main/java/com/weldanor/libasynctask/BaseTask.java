package com.weldanor.libasynctask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A background task. setUiBeforeLoading() runs on the calling thread before the work, call() runs
 * on a worker thread and setDataAfterLoading(T) gets its result.
 * <p>
 * startAsync(url) returns at once and delivers the result on the main thread. startSync(url,
 * timeout) blocks its caller until call() ends or the timeout passes and returns the result. Like
 * startAsync, it hands the result to setDataAfterLoading through the main looper (as AsyncTask's
 * get() leaves onPostExecute to the main thread), so on the main thread the caller's own code
 * after startSync runs first. It never waits for the main looper, so it can be called from the
 * main thread, from a Filter thread, from another task's call() or from inside another task's
 * setDataAfterLoading.
 * <p>
 * A cancelled task gets no setDataAfterLoading call; subclasses reset their UI in cancel().
 */
public abstract class BaseTask<T> implements Callable<T> {

    // Unbounded, so a task that starts another synchronously can never starve the pool.
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "BaseTask");
        thread.setDaemon(true);
        return thread;
    });

    private volatile String urlString;
    private volatile boolean cancelled;
    private volatile Future<T> future;

    public BaseTask() {
    }

    /**
     * The work, on a worker thread. It may poll isCancelled().
     */
    @Override
    public abstract T call();

    /**
     * The result of call(); not called after cancel.
     */
    public abstract void setDataAfterLoading(T result);

    /**
     * Before call(), on the thread that starts the task.
     */
    public void setUiBeforeLoading() {
    }

    public String getUrlString() {
        return urlString;
    }

    public void startAsync(String url) {
        urlString = url;
        setUiBeforeLoading();
        future = EXECUTOR.submit(() -> {
            final T result = callSafely();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!isCancelled()) {
                    setDataAfterLoading(result);
                }
            });
            return result;
        });
    }

    /**
     * Returns the result of call(), or null when it did not end within timeoutMs or was cancelled.
     */
    public T startSync(String url, int timeoutMs) {
        urlString = url;
        setUiBeforeLoading();
        Future<T> task = EXECUTOR.submit(this::callSafely);
        future = task;
        T result;
        try {
            result = task.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            e.printStackTrace();
            cancel(true);
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            cancel(true);
            return null;
        } catch (Exception e) {
            // cancelled while waiting
            e.printStackTrace();
            return null;
        }
        if (isCancelled()) {
            return null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isCancelled()) {
                setDataAfterLoading(result);
            }
        });
        return result;
    }

    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        Future<T> task = future;
        if (task != null) {
            task.cancel(mayInterruptIfRunning);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private T callSafely() {
        try {
            return call();
        } catch (RuntimeException e) {
            // Delivered as an empty result: the subclass reports from the state call() left.
            e.printStackTrace();
            return null;
        }
    }
}
