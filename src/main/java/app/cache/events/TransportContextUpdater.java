/*
 * Records when a transport context may next send by storing next_request_ms in the row keyed by
 * backend name and priority code, updating it in place or inserting it when none exists.
 */
package app.cache.events;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import priority.PriorityCodes;
import transport.TransportContext;

public final class TransportContextUpdater implements Analytics2.Transform {
    public final TransportContext context;
    public final long nextRequestMs;

    public TransportContextUpdater(long nextRequestMs, TransportContext context) {
        this.nextRequestMs = nextRequestMs;
        this.context = context;
    }

    @Override
    public final Object apply(Object obj) {
        long nextRequestMs = this.nextRequestMs;
        TransportContext context = this.context;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        ContentValues values = new ContentValues();
        values.put("next_request_ms", Long.valueOf(nextRequestMs));
        // Insert the row when no existing context row was updated
        if (database.update("transport_contexts", values, "backend_name = ? and priority = ?",
                new String[]{context.getBackendName(), String.valueOf(PriorityCodes.toCode(context.getPriority()))}) < 1) {
            // The insert reuses the same values with the key columns added; priority is stored as
            // its integer code, the same code the update's where clause matches as text.
            values.put("backend_name", context.getBackendName());
            values.put("priority", Integer.valueOf(PriorityCodes.toCode(context.getPriority())));
            database.insert("transport_contexts", null, values);
        }
        return null;
    }
}
