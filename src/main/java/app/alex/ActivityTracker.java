/*
 * Listens to every activity lifecycle callback of the application and turns them into analytics
 * events and commands sent through Alex and EventLogger. startedCount counts activities between
 * onStart and onStop, and each change goes to queryProcessCount, whose reply from the remote
 * AnalyticsService decides whether a stop counts as an ordinary stop or as the app leaving the
 * foreground. Resume and pause bracket a use-time measurement held in resumeTime. Create and
 * destroy bracket a live-time window held in liveStartTime and liveActivityCount. Per-activity
 * events are sent only for activities that pass isTrackable.
 */
package app.alex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;

import org.zenlatec.analytics.AnalyticsService;
import org.zenlatec.analytics.Config;
import org.zenlatec.analytics.util.DelayedTask;
import org.c.a.device.ProcessName;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
  /**
   * Matched against the activity's canonical class name in isTrackable; the whitelist is consulted
   * only while the whitelist property is on, and the blacklist only while it is off.
   */
  private static HashSet<String> activityWhitelist = new HashSet<>(10);
  private static HashSet<String> activityBlacklist = new HashSet<>(10);

  /**
   * Entries are added in onActivityStarted for trackable activities and removed in
   * onActivityStopped, which passes the removed id, or null, on to the stop reports.
   */
  private HashMap<Activity, String> activityIds = new HashMap<>(20);
  /**
   * Wall-clock time of the last stop for which queryProcessCount returned 0. It stays 0 until
   * then, so the first such stop sees a gap equal to the current time, which is far above 60000,
   * and takes the timed path.
   */
  private long lastStopTime;
  private static ConcurrentHashMap<String, Long> startTimes = new ConcurrentHashMap<>();
  private AtomicInteger startedCount = new AtomicInteger(0);
  private AtomicLong liveStartTime = new AtomicLong(0);
  private AtomicInteger liveActivityCount = new AtomicInteger(0);
  private AtomicLong resumeTime = new AtomicLong(0);


  static void registerCallbacks(Application application) {
    application.registerActivityLifecycleCallbacks(new ActivityTracker());
  }

  /**
   * Returns false whenever inner-event upload is off. Otherwise a class is accepted only if it is
   * whitelisted while the whitelist is on, or not blacklisted while it is off. For example, with
   * the whitelist off and an empty blacklist, every activity is tracked.
   */
  private static synchronized boolean isTrackable(Activity activity) {
    if (!Alex.getBooleanProperty(org.zenlatec.analytics.Config.ENABLE_UPLOAD_INNER_EVENT))
      return false;
    if(!Alex.getBooleanProperty(org.zenlatec.analytics.Config.ENABLE_ACTIVITY_TRACKER_WHITE_LIST))
      return !activityBlacklist.contains(activity.getClass().getCanonicalName());
    return activityWhitelist.contains(activity.getClass().getCanonicalName());
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    if (isTrackable(activity)) {
      reportActivityCreated(activity);
    }

    // The start time is set only while it is 0, so it marks the first create since the window was
    // last closed in onActivityDestroyed.
    if (Alex.getBooleanProperty(org.zenlatec.analytics.Config.ENABLE_TRACK_APP_LIVE_TIME)) {
      if (liveStartTime.get() == 0) {
        liveStartTime.set(System.currentTimeMillis());
      }
      liveActivityCount.incrementAndGet();
    }

  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  @Override
  public void onActivityStarted(Activity activity) {
    // The zero check runs before the increment, so only the move from no started activities to one
    // sends the report and the command.
    if (startedCount.get() == 0) {
      EventLogger.getTracker().reportCount("");
      Alex.sendCommand(2097152);
    }
    queryProcessCount(startedCount.incrementAndGet());

    if (isTrackable(activity)) {
      // The id is the current time in milliseconds as text, so two starts within the same
      // millisecond get equal ids.
      final String id = System.currentTimeMillis() + "";
      activityIds.put(activity, id);
      reportActivityStarted(activity, id);
    }
  }

  @Override
  public synchronized void onActivityResumed(Activity activity) {
    if (Alex.getBooleanProperty(org.zenlatec.analytics.Config.ENABLE_TRACK_APP_USE_TIME)){
      // elapsedRealtime is monotonic, so the duration computed at pause is unaffected by
      // wall-clock changes. The resume time is stored even when the bundle is not sent because the
      // process name is empty.
      resumeTime.set(SystemClock.elapsedRealtime());
      Bundle params = new Bundle();
      params.putInt("a_bg_cad_key", 16);
      String processName = ProcessName.getProcessName();
      if (!TextUtils.isEmpty(processName)) {
        params.putString("b_k_p_n", processName);
        Alex.sendBundle(params);
      }
    }
  }

  @Override
  public synchronized void onActivityPaused(final Activity activity) {
    if (Alex.getBooleanProperty(org.zenlatec.analytics.Config.ENABLE_TRACK_APP_USE_TIME)){
      final String  processName = ProcessName.getProcessName();
      if (!TextUtils.isEmpty(processName)) {
        Bundle params = new Bundle();
        params.putInt("a_bg_cad_key", 32);
        params.putString("b_k_p_n", processName);
        long resumeTimeT = resumeTime.get();
        if (resumeTimeT == 0){
          resumeTime.set(SystemClock.elapsedRealtime());
        }
        // The duration runs from the matching resume; for example, a resume at 5000 and a pause at
        // 8000 report 3000.
        params.putLong("b_k_p_u_t", SystemClock.elapsedRealtime() - resumeTimeT);
        Alex.sendBundle(params);
        // Cleared so that a pause with no resume in between can be recognised by the zero check
        // above.
        resumeTime.set(0);

        // A second bundle follows 1200 ms later. It carries the process name captured as a final
        // local, since the callback runs after this method has returned.
        DelayedTask.scheduleDelayed(1200, new Continuation<Void, Void>() {
          @Override
          public Void then(Task<Void> task) throws Exception {
            Bundle params = new Bundle();
            params.putInt("a_bg_cad_key", 8);
            params.putString("b_k_p_n", processName);
            Alex.sendBundle(params);
            return null;
          }
        });
      }
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    // The count is decremented before queryProcessCount, so the service records the count that
    // remains after this stop. A reply of 0 sends the 512 bundle and the timed logic.
    int count = startedCount.decrementAndGet();
    String id = activityIds.remove(activity);
    int processCount = queryProcessCount(count);
    if (processCount != 0) reportActivityStop(activity, id);
    else {
      final Bundle bundle = new Bundle();
      bundle.putInt("a_bg_cad_key", 512);
      Alex.sendBundle(bundle);
      long now = System.currentTimeMillis();
      // If the previous zero-reply stop was at most 60 s ago, for example last at 100000 and now
      // at 130000 giving 30000, the stop is reported plainly. A negative gap or one over 60000
      // goes to reportActivityStopTimed.
      long elapsedTime = now - lastStopTime;
      if (elapsedTime >= 0 && elapsedTime <= 60000)
        reportActivityStop(activity, id);
      else
        reportActivityStopTimed(activity, id, elapsedTime);
      lastStopTime = now;
    }
  }

  @Override
  public void onActivityDestroyed(final Activity activity) {
    if (Alex.getBooleanProperty(org.zenlatec.analytics.Config.ENABLE_TRACK_APP_LIVE_TIME)) {
      final String processName = ProcessName.getProcessName();
      final long destroyTime = System.currentTimeMillis();
      long startTime = liveStartTime.get();
      if (startTime == 0) {
        startTime = System.currentTimeMillis();
      }
      // When no window is open, startTime is read after destroyTime, so the difference is at most
      // 0 and nothing is sent.
      if (destroyTime - startTime > 0) {
        Bundle bundle = new Bundle();
        bundle.putInt("a_bg_cad_key", 256);
        bundle.putString("b_k_p_n", processName);
        bundle.putLong("b_k_s_t_p", startTime);
        bundle.putLong("b_k_e_t_p", destroyTime);
        Alex.sendBundle(bundle);
        // After a send, the window closes when the last live activity goes. Otherwise it restarts
        // at this destroy time, so the next report covers only the span that follows.
        if (liveActivityCount.decrementAndGet() == 0) {
          liveStartTime.set(0);
        } else {
          liveStartTime.set(destroyTime);
        }
      }
    }
  }

  /**
   * Returns the service's reply for this count and process id. It returns 0 when no service is
   * available or the binder call throws RemoteException, which sends onActivityStopped down its
   * zero-reply branch.
   */
  private int queryProcessCount(int count) {
    try {
      AnalyticsService service = Alex.getService(Alex.getContext());
      if (service != null)
        return service.recordCount(count, Process.myPid());
    } catch (RemoteException ignored) {}

    return 0;
  }

  private void reportActivityStopTimed(Activity activity, String id, long elapsedTime) {
    boolean tracked = true;
    // A gap is tracked only if it lies between 0 and the MAX_INTERVAL property. A tracked gap
    // sends the flushed stop event, and an untracked one sends reportActivityExit.
    if (elapsedTime < 0 ||
        elapsedTime > Alex.getLongProperty(Config.MAX_INTERVAL_MILLISECOND_FOR_ALL_ACTIVITY_STOPPED))
      tracked = false;
    // command starts at 1 and drops to 0 when the activity is trackable, and then three more bits
    // are ORed in. So an untrackable activity sends 1048643 and a trackable one sends 1048642.
    int command = 1;
    if (isTrackable(activity)) {
      if (tracked)
        reportActivityStopped(activity, id);
      else
        reportActivityExit(activity, id);
      command = 0;
    }
    command |= 2;
    command |= 64;
    command |= 1048576;
    Alex.sendCommand(command);
  }

  private void reportActivityStop(Activity activity, String id) {
    if (isTrackable(activity)) {
      reportActivityStopped(activity, id);
    }
  }

  /**
   * The key is the simple class name followed by the decimal CRC32 of the canonical name's bytes
   * in the platform default charset. For example, a CRC value of 305419896 gives the simple name
   * followed by 305419896.
   */
  private String buildActivityKey(Activity activity) {
    CRC32 crc = new CRC32();
    crc.update(activity.getClass().getCanonicalName().getBytes());
    long crcValue = crc.getValue();
    StringBuilder sb = new StringBuilder();
    sb.append(activity.getClass().getSimpleName());
    sb.append("");
    sb.append(crcValue);
    return sb.toString();
  }

  private void reportActivityCreated(Activity activity) {
    Bundle params = new Bundle();
    params.putString("", buildActivityKey(activity));
    EventLogger.getTracker().sendWithBundle(67262325, params);
  }

  /**
   * Start and stop events are built with flushImmediately, unlike the creation event, which is
   * sent straight through getTracker().
   */
  private void reportActivityStarted(Activity activity, String id) {
    Bundle params = new Bundle();
    params.putString("", buildActivityKey(activity));
    EventLogger.getTracker().build().flushImmediately().sendWithBundle(67261557, params);
  }

  private void reportActivityStopped(Activity activity, String id) {
    Bundle params = new Bundle();
    params.putString("", buildActivityKey(activity));
    EventLogger.getTracker().build().flushImmediately().sendWithBundle(67261813, params);
  }

  /**
   * Same event id as reportActivityStopped, but built without flushImmediately.
   */
  private void reportActivityExit(Activity activity, String id) {
    Bundle params = new Bundle();
    params.putString("", buildActivityKey(activity));
    EventLogger.getTracker().build().sendWithBundle(67261813, params);
  }
}
