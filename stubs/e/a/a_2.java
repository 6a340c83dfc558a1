// Adapter: the Play Install Referrer client (com.android.installreferrer 1.1.2) under the short names the code uses.
package e.a;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

public class a_2 {

    private final InstallReferrerClient client;

    a_2(InstallReferrerClient client) {
        this.client = client;
    }

    /** newBuilder(context) */
    public static Builder a(Context context) {
        return new Builder(context);
    }

    /** startConnection */
    public void a(final c_2 listener) {
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                listener.a(responseCode);
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                listener.a();
            }
        });
    }

    /** getInstallReferrer */
    public d_2 b() throws RemoteException {
        return new d_2(client.getInstallReferrer());
    }

    /** endConnection */
    public void a() {
        client.endConnection();
    }

    public static class Builder {
        private final InstallReferrerClient.Builder builder;

        Builder(Context context) {
            builder = InstallReferrerClient.newBuilder(context);
        }

        /** build */
        public a_2 a() {
            return new a_2(builder.build());
        }
    }
}
