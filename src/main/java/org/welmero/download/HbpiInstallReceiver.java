/*
 * Listens for an install broadcast and passes each entry of its bundle extra to AdPriorityUpdater
 * as a slot priority, using the bundle key and its int value, with the last argument false.
 * register must be called with a context before any broadcast is received.
 */
package org.welmero.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Set;

import org.welmero.config2.AdPriorityUpdater;

public class HbpiInstallReceiver extends BroadcastReceiver {

    public static void register(Context context){
        IntentFilter intentFilter = new IntentFilter("org.itkn.action.HBPI_INSTALLED");
        context.registerReceiver(new HbpiInstallReceiver(), intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions, a missing bundle, an empty key set and empty keys are ignored. A value
        // that is not an int reads as 0 through getInt's default.
        if ("org.itkn.action.HBPI_INSTALLED".equals(intent.getAction())) {
            Bundle bundle = intent.getBundleExtra("org.itkn.extra.BUNDLE");
            if(bundle == null) {
                return;
            }
            
            Set<String> keys = bundle.keySet();
            if(keys.isEmpty()) {
                return;
            }
            
            for(String key : keys) {
                if(!TextUtils.isEmpty(key)) {
                    AdPriorityUpdater.updateSlotPriority(context, key, bundle.getInt(key), false);
                }
            }
        }
    }
}
