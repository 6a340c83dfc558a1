package org.welmero;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The Neptune service of the main process, as a binder interface.
 */
public interface INeptune extends IInterface {

    void flushCache() throws RemoteException;

    void addProcesses(List<String> packages) throws RemoteException;

    void addProcess(String name) throws RemoteException;

    void removeProcesses(List<String> packages) throws RemoteException;

    abstract class INeptuneStub extends Binder implements INeptune {

        static final String DESCRIPTOR = "org.welmero.INeptune";

        public INeptuneStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The binder's own interface when it lives in this process. */
        public static INeptune asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof INeptune ? (INeptune) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
