// Stand-in for a Zurich offer list with its fetch time and lifetime.
package org.dions.zurich;

import java.util.ArrayList;
import java.util.List;

public class AdvertisingProfile {
    public List<AdvertisingItem> appList = new ArrayList<>();
    public long expireTime;
    public long timestamp;

    public boolean isExpired() {
        long age = System.currentTimeMillis() - timestamp;
        return age < 0 || age > expireTime;
    }
}
