/*
 * Creates two shared executors once, when the class is first loaded. Under an Android runtime each
 * is a ThreadPoolExecutor sized from the CPU count, with a 10 s keep-alive and idle core threads
 * allowed to time out; elsewhere each is a cached thread pool.
 */
package app.analytics.core;

import android.annotation.SuppressLint;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    public static final ExecutorService executor;
    public static final ExecutorService ioExecutor;

    private static boolean isAndroidRuntime() {
        // A missing property or a name without "android" (case-insensitive) selects cached pools.
        String vmName = System.getProperty("java.runtime.name");
        return vmName != null && vmName.toLowerCase(Locale.US).contains("android");
    }


    private static ExecutorService createPool() {
        // Because the LinkedBlockingQueue is unbounded, tasks queue once the core threads are
        // busy; for example, with 4 CPUs at most 5 threads run.
        ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAX_POOL_SIZE, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>()
        );
        // This lets an idle pool shrink to zero threads after 10 s.
        allowCoreTimeout(poolExecutor, true);
        return poolExecutor;
    }

    static {
        executor = !isAndroidRuntime() ? Executors.newCachedThreadPool() : createPool();
        ioExecutor = !isAndroidRuntime() ? Executors.newCachedThreadPool() : createPool(

        );
    }

    @SuppressLint("NewApi")
    private static void allowCoreTimeout(ThreadPoolExecutor executor, boolean allow) {
        executor.allowCoreThreadTimeOut(allow);
    }
}
