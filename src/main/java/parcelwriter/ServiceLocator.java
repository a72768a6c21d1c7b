package parcelwriter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes an object to a Parcel as numbered fields. Each field starts with a header int: the field
 * id in the low 16 bits and the size in the high 16 bits, or 0xFFFF there and the size in the next
 * int. parcelable.ParcelReader reads the same layout.
 */
public final class ServiceLocator {
    private ServiceLocator() {
    }

    /**
     * Starts the object (header id 20293 for an object) and returns where its fields begin; pass
     * that to finishObjectHeader once they are written.
     */
    public static int beginObjectHeader(Parcel out, int headerId) {
        return beginVariableData(out, headerId);
    }

    public static void finishObjectHeader(Parcel out, int start) {
        finishVariableData(out, start);
    }

    /**
     * Writes value as field id. A null value is written as an empty field when writeNull is true
     * and left out otherwise.
     */
    public static void writeParcelable(Parcel out, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                out.writeInt(id);
            }
            return;
        }
        int start = beginVariableData(out, id);
        value.writeToParcel(out, flags);
        finishVariableData(out, start);
    }

    private static int beginVariableData(Parcel out, int id) {
        out.writeInt(0xFFFF0000 | id);
        // The size is filled in by finishVariableData.
        out.writeInt(0);
        return out.dataPosition();
    }

    private static void finishVariableData(Parcel out, int start) {
        int end = out.dataPosition();
        out.setDataPosition(start - 4);
        out.writeInt(end - start);
        out.setDataPosition(end);
    }
}
