package org.zenlatec.analytics;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The analytics core's binder interface ("xAlex"), as clients call it. The Stub hands each call to
 * the core's own method name.
 */
public interface AnalyticsService extends IInterface {

    void initAnalytics(String configClass) throws RemoteException;

    void logEvent(String module, int eventId, Bundle extras, int level, int uploadMode, long time,
            boolean realtime, boolean cacheEnabled) throws RemoteException;

    void logEventBatch(String module, int eventId, Bundle extras, int level, int uploadMode, long time,
            boolean realtime, boolean cacheEnabled) throws RemoteException;

    void countEvent(String name) throws RemoteException;

    int getDefaultUploadMode() throws RemoteException;

    int recordCount(int count, int pid) throws RemoteException;

    void addListener(StatusListener listener) throws RemoteException;

    void sendBundle(Bundle bundle) throws RemoteException;

    long getLongProperty(int config) throws RemoteException;

    boolean getBooleanProperty(int config) throws RemoteException;

    boolean isEnabled() throws RemoteException;

    boolean isTracking() throws RemoteException;

    void setTrackingEnabled(boolean enabled) throws RemoteException;

    /**
     * A local binder: the core runs in the app's process.
     */
    abstract class Stub extends Binder implements AnalyticsService {

        static final String DESCRIPTOR = "org.zenlatec.analytics.AnalyticsService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AnalyticsService asInterface(IBinder binder) {
            return binder == null ? null : (AnalyticsService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public abstract void initialize(String configClass);

        public abstract void trackEvent(String module, int eventId, Bundle extras, int level, int uploadMode,
                long time, boolean realtime, boolean cacheEnabled);

        public abstract void trackEventNow(String module, int eventId, Bundle extras, int level, int uploadMode,
                long time, boolean realtime, boolean cacheEnabled);

        public abstract void setUserId(String userId);

        public abstract void clearUserId(String name);

        public abstract int getUploadMode();

        public abstract void registerListener(StatusListener listener);

        public abstract void unregisterListener(StatusListener listener);

        public abstract void processBundle(Bundle bundle);

        public abstract void setIntValue(int id, int value);

        public abstract long getLongValue(int id);

        public abstract boolean getBooleanValue(int id);

        public abstract void setEnabled(boolean enabled);

        public abstract boolean isUploadAllowed();

        public abstract void setUploadAllowed(boolean allowed);

        @Override
        public void initAnalytics(String configClass) {
            initialize(configClass);
        }

        @Override
        public void logEvent(String module, int eventId, Bundle extras, int level, int uploadMode, long time,
                boolean realtime, boolean cacheEnabled) {
            trackEvent(module, eventId, extras, level, uploadMode, time, realtime, cacheEnabled);
        }

        @Override
        public void logEventBatch(String module, int eventId, Bundle extras, int level, int uploadMode, long time,
                boolean realtime, boolean cacheEnabled) {
            trackEventNow(module, eventId, extras, level, uploadMode, time, realtime, cacheEnabled);
        }

        @Override
        public void countEvent(String name) {
            clearUserId(name);
        }

        @Override
        public int getDefaultUploadMode() {
            return getUploadMode();
        }

        @Override
        public void addListener(StatusListener listener) {
            registerListener(listener);
        }

        @Override
        public void sendBundle(Bundle bundle) {
            processBundle(bundle);
        }

        @Override
        public long getLongProperty(int config) {
            return getLongValue(config);
        }

        @Override
        public boolean getBooleanProperty(int config) {
            return getBooleanValue(config);
        }

        @Override
        public boolean isTracking() {
            return isUploadAllowed();
        }

        @Override
        public void setTrackingEnabled(boolean enabled) {
            setUploadAllowed(enabled);
        }
    }
}
