package app.crash;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.hera.crash.CrashConfig;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** The app's side of the crash reporter in tests: the handler and config of the app's own start. */
class CrashTesting {

    /** Runs the app's crash init for this test's app (init runs once a process) and gives the app's config. */
    static CrashConfig appConfig(Application application) {
        ReflectionHelpers.setStaticField(CrashHandler.class, "instance", null);
        ReflectionHelpers.callInstanceMethod(application, "initCrashHandler");
        return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(CrashHandler.class, "instance"), "config");
    }

    static void setNetwork(Application application, int type) {
        ConnectivityManager manager = application.getSystemService(ConnectivityManager.class);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(manager).setActiveNetworkInfo(info);
    }
}
