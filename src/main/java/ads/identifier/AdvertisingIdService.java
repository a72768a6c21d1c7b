/*
 * Binder interface to read an identifier string and set an opt-out flag.
 */
package ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface
{
    String getAdvertisingId() throws RemoteException;

    boolean setOptOut(boolean z) throws RemoteException;
}
