/*
 * Carries everything one upload needs and is Serializable so it can travel in intent extras and
 * fragment arguments.
 */
package crash.upload;

import android.support.annotation.Nullable;

import app.crash.CrashReport;

import app.util.FileUtils;

import java.io.Serializable;

public final class UploadBean implements Serializable {

    public String host;
    public String title;
    public String crashId;
    public String appId;
    public String version;
    public String userId;
    public String extra;

    @Nullable
    public CrashReport cacheEntry;

    public UploadBean() {
    }

    /**
     * Copies every field and shares the same cacheEntry object, but tags the crash id with the
     * given report source through FileUtils.appendSource.
     */
    UploadBean(UploadBean other, FileUtils.ReportSource source) {
        this.host = other.host;
        this.title = other.title;
        this.crashId = FileUtils.appendSource(other.crashId, source);
        this.appId = other.appId;
        this.version = other.version;
        this.userId = other.userId;
        this.extra = other.extra;
        this.cacheEntry = other.cacheEntry;
    }

    @Override
    public String toString() {
        return "";
    }
}
