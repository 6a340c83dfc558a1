/*
 * Central singleton that connects the session registry, the script manager, the screen monitor and
 * the view tracker. init binds an application context once. The first session registered while no
 * script session id exists starts AvidManager. Its onReady callback tells each session the script
 * is ready and starts tracking if any session is active. Screen changes then start or pause the
 * view tracker's ticks, and when no active session remains everything is torn down and the context
 * cleared.
 */
package com.norlerio.avid.library.core;

import android.app.Activity;
import android.content.Context;

import com.norlerio.avid.library.core.activity.ActivityTracker;
import com.norlerio.avid.library.core.registry.SessionListener;
import com.norlerio.avid.library.core.registry.SessionRegistry;
import com.norlerio.avid.library.core.session.SessionConfig;
import com.norlerio.avid.library.core.session.internal.AdSession;
import com.norlerio.avid.library.core.utils.JsonUtils;

public final class AvidController implements ReadyListener, SessionListener, ScreenStateListener {

    private static AvidController instance = new AvidController();

	private static Context appContext;

	public static AvidController getInstance() {
        return instance;
    }

    public final void init(Context context) {
        // Only the first call after a teardown does any setup; later calls are ignored until
        // onSessionEnded sets appContext back to null.
        if (appContext == null) {
            appContext = context.getApplicationContext();

			ScreenStateMonitor.getInstance().startListening(appContext);
            SessionRegistry.getInstance().setListener(this);
            JsonUtils.init(appContext);
        }
    }

    public static void registerSession(SessionConfig sessionConfig, AdSession session) {
		SessionRegistry.getInstance().registerSession(sessionConfig, session);
    }

    public static AdSession getSession(String sessionId) {
        return SessionRegistry.getInstance().findSession(sessionId);
    }

    public static void trackActivity(Activity activity) {
        ActivityTracker.getInstance().addActivity(activity);
    }

	/*
	* Start tracking for sessions
	* 1. Start listening to screen events
	* 2. Start tracking views
	*/
	private void startTracking() {
		ScreenStateMonitor.getInstance().setListener(this);
		ScreenStateMonitor.getInstance().enable();
		// Passes begin only while the screen is on; otherwise onScreenStateChanged starts them
		// when the screen unlocks.
		if (ScreenStateMonitor.getInstance().isScreenOn()) {
            ViewTracker.getInstance().start();
        }
    }

	@Override
	public final void onReady() {
		if (!SessionRegistry.getInstance().isEmpty()) {
			// This controller receives no registry callbacks while sessions are being told the
			// script is ready, and is reattached right after the loop.
			SessionRegistry.getInstance().setListener(null);
			// let every session know that the script is ready
			for (AdSession session : SessionRegistry.getInstance().getSessions()) {
				session.getBridgeManager().onScriptReady();
			}
			SessionRegistry.getInstance().setListener(this);
			if (SessionRegistry.getInstance().hasActiveSessions()) {
				startTracking();
			}
		}
	}

	@Override
	public final void onScreenStateChanged(boolean isScreenOn) {
		if (isScreenOn) {
            ViewTracker.getInstance().start();
		} else {
            ViewTracker.getInstance().clearTickHandler();
		}
	}

	@Override
	public final void onSessionStarted(SessionRegistry sessionRegistry) {
		if (!sessionRegistry.isEmpty()) {
			// Once the script has supplied a session id, new sessions do not restart the manager.
			if (!AvidBridge.hasSessionId()) {
				AvidManager.getInstance().setListener(this);
				AvidManager.getInstance().start(appContext);
			}
		}
	}

	@Override
	public final void onSessionEnded(SessionRegistry sessionRegistry) {
		if (sessionRegistry.hasActiveSessions() && AvidBridge.hasSessionId()) {
			startTracking();
		} else {
			// The bridge's session id is not cleared here, so a later session skips reloading the
			// script.
			ActivityTracker.getInstance().clear();
            ViewTracker.getInstance().stop();
			ScreenStateMonitor.getInstance().reset();
			AvidManager.getInstance().stop();
			appContext = null;
		}
	}
}
