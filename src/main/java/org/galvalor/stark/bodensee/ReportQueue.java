package org.galvalor.stark.bodensee;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.galvalor.stark.bodensee.report.BaseReporterEvent;

public class ReportQueue {
    private static LinkedBlockingQueue<BaseReporterEvent> queue = new LinkedBlockingQueue<>();
    private static volatile boolean reporting;
    //handle the events will report it, the event will be removed once it got reported
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Events are dropped, not queued, when no reporter is set or either argument is null.
     */
    public static synchronized void add(Context applicationContext, BaseReporterEvent event) {
        if (applicationContext != null && event != null && StarkEventsReporter.hasInitReporter()) {
            queue.offer(event);
            // Queued events are drained on the single executor thread in FIFO order.
            processQueue(applicationContext.getApplicationContext());
        }
    }

    private static void processQueue(final Context applicationContext) {
        Log.i("PlanBEventsReporter", "handleReportEvent isReporting = " + reporting);
        // Every event schedules a drain; the single executor runs them in turn, so an event added
        // while a drain is finishing is not left in the queue.
        if (applicationContext == null) {
            return;
        }
        final Context appContext = applicationContext.getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!StarkEventsReporter.hasInitReporter()) return;
                try {
                    // The flag is set inside the task, so several add calls before it runs each
                    // schedule a drain; the single thread runs them one after another.
                    reporting = true;
                    Log.i("PlanBEventsReporter", "handleReportEvent isExecuting");
                    while (!queue.isEmpty()) {
                        BaseReporterEvent event = queue.take();
                        event.report(appContext);
                    }
                } catch (Throwable e) {
                    Log.d("PlanBEventsReporter", "handleReportEvent makeSome Error " + e.toString());
                }
                reporting = false;
            }
        });
    }
}
