/*
 * Reads the first column of the cursor's next row as a long and pairs it with the stored row id in
 * a StorageStats; the cursor must hold a row.
 */
package app.cache.events;

import android.database.Cursor;

import metrics.StorageStats;

public final class CursorLongMapper implements Analytics2.Transform {
    public final long rowId;

    public CursorLongMapper(long rowId) {
        this.rowId = rowId;
    }

    @Override
    public final Object apply(Object obj) {
        long rowId = this.rowId;
        Cursor cursor = (Cursor) obj;
        cursor.moveToNext();
        long value = cursor.getLong(0);
        return new StorageStats(value, rowId);
    }
}
