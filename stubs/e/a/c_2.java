// Adapter: InstallReferrerStateListener (com.android.installreferrer 1.1.2) under the short names the code uses.
package e.a;

public interface c_2 {
    /** onInstallReferrerServiceDisconnected */
    void a();

    /** onInstallReferrerSetupFinished */
    void a(int responseCode);
}
