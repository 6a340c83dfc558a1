package com.gardevio.module.jobscheduler.daemon;

import com.gardevio.common.BaseDaemon;

/**
 * The JobScheduler daemon module, under the name its events carry.
 */
public abstract class JobSchedulerDaemon extends BaseDaemon {
}
