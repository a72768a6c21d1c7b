/*
 * Rebuilds a StatusResult from a Parcel by reading field headers until the object's end offset. It
 * fills the status code, connection outcome and pending intent by field id and skips unknown ids.
 * Missing fields stay 0 or null, and a repeated id overwrites the earlier value.
 */
package parcel;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import connection.ConnectionOutcome;
import parcelable.ParcelReader;

public final class StatusResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        int statusCode = 0;
        ConnectionOutcome connectionResult = null;
        PendingIntent pendingIntent = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits of the header hold the field id
            int fieldId = (char) header;
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        ParcelReader.skipField(parcel, header);
                    } else {
                        pendingIntent = ParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    }
                } else {
                    connectionResult = ParcelReader.createParcelable(parcel, header, ConnectionOutcome.CREATOR);
                }
            } else {
                statusCode = ParcelReader.readInt(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new StatusResult(statusCode, connectionResult, pendingIntent);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns an array of the requested length with every element null.
        return new StatusResult[i];
    }
}
