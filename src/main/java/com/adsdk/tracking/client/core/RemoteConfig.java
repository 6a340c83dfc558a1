/*
 * Builds tracking settings from a JSON string. Key "sa" must be "on" or one of two fixed values
 * that also turn on debug, or verbose together with debug. Even then, tracking is enabled only if
 * the OS is not excluded and the package is not blocked. "in" sets the sample threshold, and "al"
 * can set an allowed flag on the core singleton. Any exception during parsing leaves tracking
 * disabled.
 */
package com.adsdk.tracking.client.core;

import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

final class RemoteConfig {
    RemoteConfig(String jsonString) {
        // A null string keeps the field defaults: disabled, with threshold 200.
        if (jsonString == null) {
            return;
        }

        try {
            final JSONObject json = new JSONObject(jsonString);
            // getString throws when "sa" is missing, which jumps to the catch block, so none of
            // the later keys are read.
            final String strictAppId = json.getString("sa");
            final boolean debugEnabled = strictAppId.equals("3f2ae9c1894282b5e0222f0d06bbf457191f816f");
            final boolean verboseEnabled = strictAppId.equals("8f1d08a2d6496191a5ebae8f0590f513e2619489");
            final boolean enabled = strictAppId.equals("on") || debugEnabled || verboseEnabled;

            // The two helpers treat their own errors differently: an OS check error counts as
            // excluded, but a package check error counts as not blocked.
            if (enabled && !isOsExcluded(json) && !isPackageBlocked(json)) {
                this.enabled = true;
                this.debug = debugEnabled;
                this.verbose = verboseEnabled;

                // Verbose implies debug, so isDebug is true whenever isVerbose is.
                if (this.verbose) {
                    this.debug = true;
                }
            }

            if (json.has("in")) {
                final int threshold = json.getInt("in");
                // Out-of-range values such as 50 or 2000 are ignored, and the previous threshold
                // stays.
                if (threshold >= 100 && threshold <= 1000) {
                    this.sampleThreshold = threshold;
                }
            }

            // The allow list is read even when tracking stays disabled, and it writes to the core
            // singleton rather than to this object.
            if (isPackageAllowed(json)) {
                ((MoatCore)ComponentRegistry.getInstance()).packageAllowed = true;
            }
        } catch (Exception error) {
            // A failure after the settings were applied still clears enabled and debug and
            // restores threshold 200.
            enabled = false;
            debug = false;
            sampleThreshold = 200; // Fallback to default
            ErrorReporter.logError(error);
        }
    }

    private static boolean isOsExcluded(final JSONObject json) {
        try {
            // API levels below 16 are excluded before the JSON list is consulted.
            if (16 > Build.VERSION.SDK_INT) {
                return true;
            }

            if (json.has("ob")) {
                final JSONArray badOSVersions = json.getJSONArray("ob");
                final int length = badOSVersions.length();
                for (int i = 0; i < length; i += 1) {
                    // For example, "ob": [21, 23] excludes devices on API 21 or 23.
                    if (badOSVersions.getInt(i) == Build.VERSION.SDK_INT) {
                        return true;
                    }
                }
            }

            return false;
        } catch (Exception e) {
            return true;
        }
    }

    private static boolean isPackageBlocked(final JSONObject json) {
        try {
            if (json.has("ap")) {
                final String pkgName = new AppInfo().getPackageName();
                final JSONArray badPackages = json.getJSONArray("ap");
                final int length = badPackages.length();
                for (int i = 0; i < length; i += 1) {
                    final String badPkgName = badPackages.getString(i);

                    // contentEquals requires exactly the same characters, so there is no prefix or
                    // case-insensitive matching.
                    if (badPkgName.contentEquals(pkgName)) {
                        return true;
                    }
                }
            }
        } catch (Exception error) {
            ErrorReporter.logError(error);
        }

        return false;
    }

    private static boolean isPackageAllowed(final JSONObject json) {
        try {
            if (json.has("al")) {
                final String pkgName = new AppInfo().getPackageName();
                final JSONArray allowedPackages = json.getJSONArray("al");
                final int length = allowedPackages.length();
                for (int i = 0; i < length; i += 1) {
                    final String goodPkgName = allowedPackages.getString(i);

                    if (goodPkgName.contentEquals(pkgName)) {
                        return true;
                    }
                }
            }
        } catch (Exception error) {
            ErrorReporter.logError(error);
        }

        return false;
    }

    final boolean isDebug() {
        return debug;
    }

    final boolean isVerbose() {
        return verbose;
    }

    final int getSampleThreshold() {
        return sampleThreshold;
    }

    final int getLevel() {
        if (enabled) {
            return ModeConstants.MODE_TWO;
        }

        return ModeConstants.MODE_ONE;
    }

    private boolean enabled = false;
    private boolean debug = false;
    private boolean verbose = false;
    private int sampleThreshold = 200;
}
