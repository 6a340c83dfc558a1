/*
 * Stores one process-wide context for code that cannot get one passed in, rejecting activities.
 */
package org.uma;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * 持有全局Context的静态类.
 */
public class ApplicationContextHolder {

    private static Context context;

    /**
     * 不允许将activity设置为context
     * @param context 非Activity的context
     */
    public static void setContext(Context context) {
        // Rejecting activities keeps the static field from holding an activity after it is
        // destroyed.
        if (context instanceof Activity) {
            throw new IllegalArgumentException("context can not be a Activity");
        }
        ApplicationContextHolder.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static Application getApplication() {
        // Throws NullPointerException if setContext never ran, and the cast assumes the
        // application context is an Application.
        return (Application) context.getApplicationContext();
    }
}
