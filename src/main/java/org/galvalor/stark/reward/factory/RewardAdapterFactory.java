package org.galvalor.stark.reward.factory;

import android.text.TextUtils;

import java.lang.reflect.Constructor;

import org.galvalor.stark.reward.RewardAdapter;

/**
 * Makes a reward adapter from its class name through its no-argument constructor; an empty name
 * gives null.
 */
public class RewardAdapterFactory {

    public static RewardAdapter getAdapter(String className) throws Exception {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        Class<? extends RewardAdapter> cls = Class.forName(className).asSubclass(RewardAdapter.class);
        Constructor<? extends RewardAdapter> constructor = cls.getDeclaredConstructor((Class[]) null);
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
