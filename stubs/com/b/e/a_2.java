// Stand-in for an AppLovin ad, under the short name the code uses: the zone it was loaded for.
package com.b.e;

public class a_2 {
    final String zoneId;

    public a_2(String zoneId) {
        this.zoneId = zoneId;
    }
}
