/*
 * Abstract hook for SecondaryActivator: setData receives key-value pairs, then go receives the
 * context and device id.
 */
package org.pelrivel;

import android.content.Context;

public abstract class ShumengDelegate {
    public ShumengDelegate() {

    }

    public abstract void go(Context context, String deviceId, String userIp);

    public abstract void setData(String key, String value);
}
