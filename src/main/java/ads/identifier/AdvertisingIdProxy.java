/*
 * Client-side proxy for a remote identifier service. Each call writes the interface token and its
 * arguments into a fresh Parcel, sends it through the inherited transact with a transaction code
 * (1 to read the identifier, 2 to set opt-out), reads a single value from the reply and recycles
 * the reply.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends BinderProxy implements AdvertisingIdService 
{
    public AdvertisingIdProxy(IBinder binder) 
    {
        super(binder);
    }

    @Override
    public final String getAdvertisingId() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        // transact has already recycled data by the time it returns, so only the reply is recycled
        // here, after the string has been read.
        Parcel transact = transact(1, data);
        String readString = transact.readString();
        transact.recycle();
        return readString;
    }

    @Override
    public final boolean setOptOut(boolean z)throws RemoteException
    {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        // The boolean travels as an int (1 for true, 0 for false), and the reply is decoded the
        // same way, with any non-zero value read as true.
        data.writeInt(z ? 1 : 0);
        Parcel transact = transact(2, data);
        boolean z2 = transact.readInt() != 0;
        transact.recycle();
        return z2;
    }
}
