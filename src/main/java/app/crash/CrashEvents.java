/*
 * Forwards a crash event to the config's event logger under the name "hera_crash", doing nothing
 * when the config or its logger is null.
 */
package app.crash;

import android.os.Bundle;

import org.hera.crash.CrashConfig;
import org.hera.crash.EventLogger;

public class CrashEvents {
    static void sendEvent(CrashConfig config, int eventType, Bundle params) {
        if (null != config)
        {
            EventLogger logger = config.getEventLogger();
            if (null != logger) {
                logger.logEvent(eventType, "hera_crash", params);
            }
        }
    }
}
