// Stand-in for an Athene offer list with its fetch time.
package org.dions.libathene;

import java.util.ArrayList;
import java.util.List;

public class AdAtheneProfile {
    public List<AdAtheneInfo> adList = new ArrayList<>();
    public long timestamp;
    long expireMillis;

    public boolean isExpired() {
        long age = System.currentTimeMillis() - timestamp;
        return age < 0 || age > expireMillis;
    }
}
