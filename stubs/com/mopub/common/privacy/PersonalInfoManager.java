// Stand-in for MoPub's consent manager: keeps whether personal information may be collected.
package com.mopub.common.privacy;

public class PersonalInfoManager {
    private boolean consent;

    public boolean canCollectPersonalInformation() {
        return consent;
    }

    public void grantConsent() {
        consent = true;
    }

    public void revokeConsent() {
        consent = false;
    }
}
