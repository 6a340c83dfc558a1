package org.zenlatec.analytics;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Fills the status the core collects from its listeners.
 */
public interface StatusListener extends IInterface {

    void fillStatus(Bundle status) throws RemoteException;
}
