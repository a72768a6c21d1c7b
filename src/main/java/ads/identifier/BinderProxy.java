/*
 * Wraps an IBinder and runs one synchronous transaction per call. The request Parcel is recycled
 * in the finally block whatever happens. The reply comes back after readException has rethrown any
 * exception the remote side wrote, and the caller then owns the reply and recycles it.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface 
{
    public final IBinder remote;

    public BinderProxy(IBinder binder) 
    {
        this.remote = binder;
    }

    @Override
    public final IBinder asBinder() 
    {
        return this.remote;
    }

    public final Parcel transact(int i, Parcel parcel) throws RemoteException 
    {
        Parcel obtain = Parcel.obtain();
        try 
        {
            this.remote.transact(i, parcel, obtain, 0);
            obtain.readException();
            return obtain;
        } 
        catch (RuntimeException e) 
        {
            // On a RuntimeException, which includes one rethrown by readException, the reply is
            // recycled here because the caller never receives it.
            obtain.recycle();
            throw e;
        } 
        finally 
        {
            parcel.recycle();
        }
    }
}
