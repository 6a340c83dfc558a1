// Stand-in for the measurement SDK's tracker proxy (outside code): forwards calls to the tracker built once the SDK is on.
package com.adsdk.tracking.client.core;

import com.adsdk.tracking.client.core.base.util.Optional;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

final class TrackerProxy implements InvocationHandler, StatusCallback {
    private final WebTrackerSource source;
    private volatile Optional tracker = Optional.empty();

    private TrackerProxy(WebTrackerSource source) {
        this.source = source;
    }

    /** A proxy of iface; until the status is on, or when no tracker could be built, its calls do nothing. */
    static Object create(WebTrackerSource source, Class iface) {
        TrackerProxy handler = new TrackerProxy(source);
        SessionTracker.getInstance().addCallback(handler);
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class[]{iface}, handler);
    }

    @Override
    public void onEnabled() {
        try {
            tracker = source.newTracker();
        } catch (Exception e) {
            ErrorReporter.logError(e);
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        Optional current = tracker;
        if (current.isPresent()) {
            try {
                return method.invoke(current.get(), args);
            } catch (InvocationTargetException e) {
                if (!(e.getCause() instanceof Exception)) {
                    throw e.getCause();
                }
                ErrorReporter.logError((Exception) e.getCause());
            }
        }
        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
    }
}
