/*
 * Process-wide singleton holding status-check settings and a queue of callbacks waiting for the
 * status to reach MODE_TWO. refreshIfExpired starts a StatusCheckThread once sessionTimeout has
 * passed since lastCheckTime, and checkRunning stops a second check from starting while the flag
 * is set. addCallback runs a callback at once when already in MODE_TWO; otherwise it trims the
 * queue, adds the callback with a timestamp and posts a single CleanupTask to the main-thread
 * handler a minute later.
 */
package com.adsdk.tracking.client.core;

import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

final class SessionTracker {
  static final Queue pendingTasks = new ConcurrentLinkedQueue();
  private static SessionTracker instance = null;
  /**
   * 30 minutes in milliseconds; checkInterval is one minute.
   */
  private long sessionTimeout = 1800000L;
  long checkInterval = 60000L;
  volatile int status = ModeConstants.MODE_ONE;
  volatile boolean paused = false;
  volatile boolean dirty = false;
  volatile int batchSize = 200;
  final AtomicBoolean expiryScheduled = new AtomicBoolean(false);
  volatile long lastCheckTime = 0;
  final AtomicInteger counter = new AtomicInteger(0);
  final AtomicBoolean checkRunning = new AtomicBoolean(false);
  Handler handler;

  private SessionTracker() {
    try {
      this.handler = new Handler(Looper.getMainLooper());
    } catch (Exception exc) {
      ErrorReporter.logError(exc);
    }
  }

  static synchronized SessionTracker getInstance() {
    SessionTracker sessionTracker;
    synchronized (SessionTracker.class) {
      if (instance == null) {
        instance = new SessionTracker();
      }
      sessionTracker = instance;
    }
    return sessionTracker;
  }

  final void refreshIfExpired() {
    if (System.currentTimeMillis() - this.lastCheckTime > this.sessionTimeout)
      runStatusCheck(0L);
  }

  private void runStatusCheck(long delay) {
    // Only the caller that flips the flag from false to true starts a thread; this method never
    // clears it.
    if (!this.checkRunning.compareAndSet(false, true)) {
      return;
    }
    TrackerUtil.logIdMessage(3, "OnOff", this, "Performing status check.");
    new StatusCheckThread(this, delay).start();
  }

  // Drops callbacks older than a minute and, if still 15 or more, the five oldest.
  static void trimQueue() {
    synchronized (pendingTasks) {
      long currentTimeMillis = System.currentTimeMillis();
      Iterator iterator = pendingTasks.iterator();
      while (iterator.hasNext()) {
        if (currentTimeMillis - ((TimedCallback) iterator.next()).timestamp >= 60000) {
          iterator.remove();
        }
      }
      // For example, with 17 fresh entries left, 12 remain afterwards.
      if (pendingTasks.size() >= 15) {
        for (int i = 0; i < 5; i++) {
          pendingTasks.remove();
        }
      }
    }
  }

  final void addCallback(StatusCallback statusCallback) {
    if (this.status == ModeConstants.MODE_TWO) {
      statusCallback.onEnabled();
      return;
    }
    trimQueue();
    pendingTasks.add(new TimedCallback(this, System.currentTimeMillis(), statusCallback));
    // Only the first call while the flag is false posts a cleanup, so many calls schedule one
    // task.
    if (this.expiryScheduled.compareAndSet(false, true)) {
      this.handler.postDelayed(new CleanupTask(this), 60000);
    }
  }
}
