/*
 * Holds an immutable status code, connection outcome and pending intent that cross processes in a
 * Parcel. writeToParcel frames three numbered fields inside an object header, and
 * StatusResultCreator reads them back by field id, so ids 1 to 3 must match on both sides.
 */
package parcel;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import connection.ConnectionOutcome;
import parcelwriter.ServiceLocator;

public final class StatusResult extends ParcelBase {

    public static final Parcelable.Creator<StatusResult> CREATOR = new StatusResultCreator();

    public final int statusCode;
    public final ConnectionOutcome connectionResult;
    public final PendingIntent pendingIntent;

    public StatusResult(int statusCode, ConnectionOutcome connectionResult, PendingIntent pendingIntent) {
        this.statusCode = statusCode;
        this.connectionResult = connectionResult;
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The returned start offset lets finishObjectHeader fill in the object's length after the
        // fields are written.
        int start = ServiceLocator.beginObjectHeader(out, 20293);
        int i = this.statusCode;
        // Header for field 1 (int, 4 bytes), followed by its value
        out.writeInt(262145);
        out.writeInt(i);
        ServiceLocator.writeParcelable(out, 2, this.connectionResult, flags, false);
        ServiceLocator.writeParcelable(out, 3, this.pendingIntent, flags, false);
        ServiceLocator.finishObjectHeader(out, start);
    }
}
