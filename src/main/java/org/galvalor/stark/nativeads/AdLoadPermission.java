/*
 * Lets the host app veto each ad load: if the StarkSDK options carry an allow-loader listener, its
 * answer for the unit id and ad type decides, otherwise loading is allowed.
 */
package org.galvalor.stark.nativeads;

import org.galvalor.stark.common.StarkOptions;
import org.galvalor.stark.common.StarkSDK;

public class AdLoadPermission {
    public static boolean isAdAllowed(final String adUnitId, final StarkOptions.StarkAdType starkAdType) {
        StarkOptions starkOptions = StarkSDK.getStarkOptions();
        if (starkOptions != null) {
            StarkOptions.IAllowLoaderAdListener listener = starkOptions.shouldIAllowLoaderAd();
            if (listener != null) {
                return listener.isAllowLoaderAd(adUnitId, starkAdType);
            }
        }
        return true;
    }
}
