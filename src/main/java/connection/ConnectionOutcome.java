package connection;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelBase;

/**
 * How connecting to a service ended: an error code (0 for success) and a message, if any.
 */
public final class ConnectionOutcome extends ParcelBase {
    public static final Parcelable.Creator<ConnectionOutcome> CREATOR = new Parcelable.Creator<ConnectionOutcome>() {
        @Override
        public ConnectionOutcome createFromParcel(Parcel parcel) {
            return new ConnectionOutcome(parcel.readInt(), parcel.readString());
        }

        @Override
        public ConnectionOutcome[] newArray(int size) {
            return new ConnectionOutcome[size];
        }
    };

    public final int errorCode;
    public final String message;

    public ConnectionOutcome(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(errorCode);
        out.writeString(message);
    }
}
