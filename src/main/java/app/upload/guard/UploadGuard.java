package app.upload.guard;

import app.alex.InfoDelegate;
import app.analytics.core.AnalyticsManager;

import org.zenlatec.analytics.AnalyticsConfig.UploadMode;

/**
 * Holds uploads back while collecting is off or uploading is not allowed; timed uploads also
 * wait when the app uploads only on request.
 */
public class UploadGuard {

    public static boolean isRestricted(InfoDelegate config) {
        AnalyticsManager core = AnalyticsManager.getInstance();
        return !core.isEnabled() || !core.isUploadAllowed();
    }

    public static boolean isTimedUploadRestricted(InfoDelegate config) {
        return isRestricted(config)
                || (config != null && config.getUploadMode() == UploadMode.EXPLICIT_ONLY.ordinal());
    }
}
