package org.welmero;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The remote config values of the process that fetched them, as a binder interface.
 */
public interface INeptuneRemoteConfig extends IInterface {

    String getString(String key, String defValue) throws RemoteException;

    long getLong(String key, long defValue) throws RemoteException;

    double getDouble(String key, double defValue) throws RemoteException;

    abstract class RemoteConfigStub extends Binder implements INeptuneRemoteConfig {

        static final String DESCRIPTOR = "org.welmero.INeptuneRemoteConfig";

        public RemoteConfigStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The binder's own interface when it lives in this process. */
        public static INeptuneRemoteConfig asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof INeptuneRemoteConfig ? (INeptuneRemoteConfig) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
