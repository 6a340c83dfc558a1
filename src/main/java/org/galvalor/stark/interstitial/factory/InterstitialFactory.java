/*
 * Builds CustomEventInterstitial adapters from a class name by reflection. createByClassName loads
 * the class, checks that it extends CustomEventInterstitial, and passes it to the shared
 * instance's instantiate, which calls its no-argument constructor.
 */
package org.galvalor.stark.interstitial.factory;

import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.galvalor.stark.interstitial.CustomEventInterstitial;
import org.galvalor.stark.interstitial.common.Preconditions2;

public class InterstitialFactory {

    /**
     * Static so createByClassName can reach the overridable instantiate. Replacing it changes how
     * every adapter is built.
     */
    protected static InterstitialFactory instance = new InterstitialFactory();

    public static CustomEventInterstitial createByClassName(String classNameString) throws
            ClassNotFoundException,
            IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        CustomEventInterstitial customEventInterstitial = null;
        // A null or empty name returns null instead of throwing.
        if (!TextUtils.isEmpty(classNameString)) {
            Class<?> inflateClass = Class.forName(classNameString);
            // asSubclass throws ClassCastException, which is unchecked and not in the throws list,
            // when the class does not extend CustomEventInterstitial.
            Class cls = inflateClass.asSubclass(CustomEventInterstitial.class);
            customEventInterstitial = instance.instantiate(cls);
        }
        return customEventInterstitial;
    }

    protected CustomEventInterstitial instantiate(Class<? extends CustomEventInterstitial> cls) throws
            IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        Preconditions2.checkNotNull(cls);
        // A null parameter-type array selects the no-argument constructor. NoSuchMethodException
        // results if the class has none.
        Constructor<? extends CustomEventInterstitial> javaClassConstructor = cls.getDeclaredConstructor((Class[]) null);
        // Needed because adapters such as AdmobInterstitial are package-private classes in another
        // package, so their implicit constructors are not public.
        javaClassConstructor.setAccessible(true);
        return javaClassConstructor.newInstance();
    }
}
