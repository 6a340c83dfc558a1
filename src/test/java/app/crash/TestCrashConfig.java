package app.crash;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import org.hera.crash.CrashConfig;
import org.hera.crash.EventLogger;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The app's side of the crash reporter in tests: a fixed host and a logger that keeps what it gets. */
class TestCrashConfig extends CrashConfig {
    final List<String> events = new ArrayList<String>();

    TestCrashConfig(Application application) {
        super(application, "Game", "2.3.1001", 23);
    }

    @Override
    public String getHost() {
        return "c1.appvendor.example";
    }

    @Override
    public String getDeviceId() {
        return "device-1";
    }

    @Override
    public String getInstallId() {
        return "install-1";
    }

    @Override
    protected EventLogger createEventLogger() {
        return new EventLogger() {
            @Override
            public void logEvent(int eventId, String tag, Bundle params) {
                events.add(eventId + " " + tag + " " + params.getString("exception"));
            }
        };
    }

    static void setNetwork(Application application, int type) {
        ConnectivityManager manager = application.getSystemService(ConnectivityManager.class);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(manager).setActiveNetworkInfo(info);
    }
}
