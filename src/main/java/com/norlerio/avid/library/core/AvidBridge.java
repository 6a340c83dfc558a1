package com.norlerio.avid.library.core;

import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

public class AvidBridge {
    private AvidManager manager;
    private static String sessionId;

    /**
     * Creates a new AvidBridge that loads the script through the given manager.
     *
     * @param manager the AvidManager that owns the script loader
     */
    public AvidBridge(AvidManager manager) {
        this.manager = manager;
    }

    /**
     * Starts downloading the AVID script with the manager's script loader.
     */
    public void loadScript() {
        // executeOnExecutor exists only from API 11; on later releases plain execute() runs tasks
        // one at a time, so the thread pool keeps this download from queuing behind other tasks.
        if (Build.VERSION.SDK_INT >= 11) {
            manager.scriptLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AvidManager.SCRIPT_URL);
        } else {
            manager.scriptLoader.execute(AvidManager.SCRIPT_URL);
        }
    }

    public static String buildNativeViewStateCall(String state) {
        // The state is inserted as-is, so it must already be a valid JavaScript expression such as
        // a JSON string.
        return buildBridgeCall("setNativeViewState(" + state + ")");
    }

	public static void setSessionId(@NonNull String id) {
		sessionId = id;
	}

	public static boolean hasSessionId() {
		return !TextUtils.isEmpty(sessionId);
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static String buildBridgeCall(String payload) {
        // The guard makes the call a no-op when the page has not defined avidbridge yet, so it is
        // safe to evaluate before the script loads.
        return "javascript: if(window.avidbridge!==undefined){avidbridge." + payload + "}";
    }

	public static void logError(String message) {
		if (!TextUtils.isEmpty(message)) {
			Log.e("AVID", message);
		}
    }

	public static void logException(String name, Exception e) {
		// The result of this check is discarded; the error is logged even when name is empty.
		TextUtils.isEmpty(name);
		Log.e("AVID", name, e);
	}

	/**
	 * Return true if a native view is visible or false accounting for view transparency
	 * if running SDK 11 or greater.
	 *
	 * @param view  the native view
	 */
	public static boolean isViewVisible(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		// View alpha exists only from API 11, so older releases treat any VISIBLE view as visible.
		if (Build.VERSION.SDK_INT >= 11) {
			return view.getAlpha() > 0.0f;
		} else {
			return true;
		}
	}
}
