// Adapter: ReferrerDetails (com.android.installreferrer 1.1.2) under the short names the code uses.
package e.a;

import com.android.installreferrer.api.ReferrerDetails;

public class d_2 {
    private final ReferrerDetails details;

    d_2(ReferrerDetails details) {
        this.details = details;
    }

    /** getInstallReferrer */
    public String a() {
        return details.getInstallReferrer();
    }

    /** getReferrerClickTimestampSeconds */
    public long b() {
        return details.getReferrerClickTimestampSeconds();
    }

    /** getInstallBeginTimestampSeconds */
    public long c() {
        return details.getInstallBeginTimestampSeconds();
    }
}
