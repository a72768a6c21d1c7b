package base;

import android.os.Parcelable;

/**
 * Parcelable whose parcels carry no file descriptors.
 */
public abstract class BaseObject implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
