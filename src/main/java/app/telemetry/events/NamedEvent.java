/*
 * Adds a required name to App Center log-with-properties records. write appends the name to the
 * parent's JSON, and read fills it back from the same key. equals and hashCode include the name on
 * top of the parent's own comparison.
 */
package app.telemetry.events;

import com.microsoft.appcenter.ingestion.models.LogWithProperties;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public abstract class NamedEvent extends LogWithProperties {
    public String name;

    @Override
    public void write(JSONStringer stringer) throws JSONException {
        super.write(stringer);
        // The name is written after the parent's fields, and read reads it back in the same
        // order.
        stringer.key("name").value(name);
    }

    @Override
    public void read(JSONObject object) throws JSONException {
        super.read(object);
        // JSONObject.getString throws JSONException when the key is absent, so a record with no
        // name cannot be read.
        name = object.getString("name");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this compares exact runtime classes, events of two different subclasses are
        // never equal, even with the same name.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NamedEvent that = (NamedEvent) o;

        return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
