package app.crash;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import app.util.FileUtils;

import crash.upload.UploadBean;

import org.dorbevex.crash.upload.CrashUploadComponents;
import org.hera.crash.CrashConfig;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

/**
 * Catches the app's uncaught exceptions: writes a report, opens the upload prompt in the crash
 * process and ends the app's process. At start it also schedules the upload of earlier reports.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /** Event sent when a crash is caught; the tree names no id for it. */
    static final int EVENT_CRASH = 1;
    /** Delay of the first check for earlier reports after start. */
    static final long UPLOAD_CHECK_DELAY = 10 * 1000L;

    private static CrashHandler instance;

    private final Context context;
    private final CrashConfig config;

    CrashHandler(Context context, CrashConfig config) {
        this.context = context;
        this.config = config;
    }

    /** The upload prompt and the upload service run in processes named "...:crash...". */
    public static boolean isCrashProcess() {
        String process = FileUtils.currentProcess();
        return process != null && process.contains(":crash");
    }

    public static synchronized void init(Application application, CrashConfig config) {
        if (instance != null) {
            return;
        }
        instance = new CrashHandler(application, config);
        Thread.setDefaultUncaughtExceptionHandler(instance);
        new UploadScheduler(application, config).schedulePostCheck(UPLOAD_CHECK_DELAY);
    }

    static void fillUploadExtras(Intent intent, FileUtils.ReportSource source, CrashReport report, CrashConfig config) {
        UploadBean bean = new UploadBean();
        bean.host = config.getHost();
        bean.title = config.getAppName();
        bean.version = config.getVersionName();
        bean.appId = config.getApplication().getPackageName();
        bean.userId = config.getDeviceId();
        bean.crashId = FileUtils.appendSource(report != null ? report.crashId : UUID.randomUUID().toString(), source);
        bean.cacheEntry = report;
        intent.putExtra("upload_bean", bean);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            CrashReport report = writeReport(thread, error);
            Bundle params = new Bundle();
            params.putString("crash_id", report.crashId);
            params.putString("exception", error.getClass().getName());
            CrashEvents.sendEvent(config, EVENT_CRASH, params);

            Intent intent = new Intent(context, CrashUploadComponents.getUploadActivity());
            fillUploadExtras(intent, FileUtils.ReportSource.NORMAL, report, config);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable ignore) {
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private CrashReport writeReport(Thread thread, Throwable error) {
        String crashId = UUID.randomUUID().toString();
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        out.println("app: " + config.getAppName() + " " + config.getVersionName());
        out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        out.println("process: " + FileUtils.currentProcess() + ", thread: " + thread.getName());
        error.printStackTrace(out);
        out.flush();

        CrashDirs.ensureDirs(context);
        File file = CrashDirs.crashFile(context, crashId + ".txt");
        CrashReport.write(file, text.toString().getBytes());
        return new CrashReport(crashId, file);
    }
}
