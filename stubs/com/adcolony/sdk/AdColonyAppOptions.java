// Stand-in for AdColony's app options, under the short setter names the code uses: a(String) the GDPR consent
// string, a(boolean) whether GDPR applies.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    String gdprConsentString;
    boolean gdprRequired;

    public AdColonyAppOptions a(String consentString) {
        gdprConsentString = consentString;
        return this;
    }

    public AdColonyAppOptions a(boolean required) {
        gdprRequired = required;
        return this;
    }
}
