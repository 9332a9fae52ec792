/*
 * Shared worker pool for running jobs off the UI thread, and a main-looper handler for posting
 * their results back.
 */
package app.webview;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步任务执行者
 */
public class TaskExecutor {

    public static final int MIN_POOL_SIZE = 4; //最小线程数
    public static final int MAX_POOL_SIZE = 6; //最大线程数
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Four core threads take tasks first. Further tasks wait in the 100-slot queue, and only when
     * it is full are up to two extra threads started; those exit after 1000 ms idle. Example: with
     * 6 busy threads and 100 queued tasks, the next task reaches the empty rejection handler and
     * is discarded without error.
     */
    public static ExecutorService executor =
            new ThreadPoolExecutor(
                    MIN_POOL_SIZE,
                    MAX_POOL_SIZE,
                    1000,
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingDeque<>(100),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "network_executor");
                        }
                    },
                    new RejectedExecutionHandler() {
                        @Override
                        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                            // ignore handle it
                        }
                    });

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

}
