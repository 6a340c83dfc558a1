package org.galvalor.stark.nativeads.factory;

import android.text.TextUtils;

import java.lang.reflect.Constructor;

import org.galvalor.stark.nativeads.CustomEventNative;

/**
 * Makes a network adapter from its class name (CustomEventType.mClassName) through its no-arg
 * constructor. An empty name gives null.
 */
public class AdSourceFactory {

    public static CustomEventNative create(String className) throws Exception {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        Class<? extends CustomEventNative> cls = Class.forName(className).asSubclass(CustomEventNative.class);
        Constructor<? extends CustomEventNative> constructor = cls.getDeclaredConstructor((Class[]) null);
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    public static CustomEventNative createCustomEvent(String className) throws Exception {
        return create(className);
    }
}
