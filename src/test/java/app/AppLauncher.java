package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.StandInServer;

import com.game.app.UnityPlayerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts the program: the stand-in back end, then the app under Robolectric, which creates the Application the manifest names. The launcher does the host's part only: it opens the game's launcher activity, shows the app's log on the console and runs the
 * main looper for {@code -Dlauncher.seconds} (default 15) so that the app's scheduled work runs, then ends.
 * Not a test: run it with {@code mvn -B -q test -Dtest=AppLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @BeforeClass
    public static void startBackEnd() throws Exception {
        StandInServer.main(new String[0]);
        ShadowLog.stream = System.out;
    }

    @Test
    public void run() throws Exception {
        System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getName());
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        long millis = Long.getLong("launcher.seconds", 15) * 1000;
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("Stopped after " + millis / 1000 + " s");
    }

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppLauncher.class).wasSuccessful() ? 0 : 1);
    }
}
