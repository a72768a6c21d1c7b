package app.telemetry.events;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import properties.BooleanEntry;
import properties.DateTimeEntry;
import properties.DoubleEntry;
import properties.LongEntry;
import properties.StringEntry;
import properties.TypedEntry;
import serialization.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Under the type tag "event", this adds an id and an optional list of typed properties to the
 * named-event fields.
 */
public class TrackedEvent extends NamedEvent {
    public UUID id;
    public List<TypedEntry> typedProperties;

    @Override
    public void writeJson(JSONStringer stringer) throws JSONException {
        super.writeJson(stringer);
        // readJson requires id back in UUID string form and throws if it is missing or malformed.
        stringer.key("id").value(id);
        JsonHelper.writeArray(stringer, "typedProperties", typedProperties);
    }

    @Override
    public void readJson(JSONObject object) throws JSONException {
        // The parent fields are read first, so they are already overwritten if a later step
        // throws.
        super.readJson(object);
        id = UUID.fromString(object.getString("id"));
        JSONArray arr = object.optJSONArray("typedProperties");
        // A missing "typedProperties" array leaves the field null, not empty, and equals treats
        // null and empty as different.
        List<TypedEntry> typedPropertiesLocal = null;
        if (arr != null) {
            typedPropertiesLocal = new ArrayList<TypedEntry>(arr.length());
            for (int i = 0; i < arr.length(); i++) {
                JSONObject itemObj = arr.getJSONObject(i);
                // Each entry's "type" chooses its class. Any other value aborts the whole read.
                String type = itemObj.getString("type");
                TypedEntry tp = null;
                if ("boolean".equals(type)) {
                    tp = new BooleanEntry();
                } else if ("dateTime".equals(type)) {
                    tp = new DateTimeEntry();
                } else if ("double".equals(type)) {
                    tp = new DoubleEntry();
                } else if ("long".equals(type)) {
                    tp = new LongEntry();
                } else if ("string".equals(type)) {
                    tp = new StringEntry();
                } else {
                    throw new JSONException("Unsupported type: " + type);
                }
                tp.readJson(itemObj);
                typedPropertiesLocal.add(tp);
            }
        }
        // The list is assigned only after every entry parses, so a failure keeps the previous
        // list.
        typedProperties = typedPropertiesLocal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so a subclass instance is never equal to this one.
        if (o == null || TrackedEvent.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TrackedEvent event = (TrackedEvent) o;

        if (id != null ? !id.equals(event.id) : event.id != null) return false;
        return typedProperties != null ? typedProperties.equals(event.typedProperties) : event.typedProperties == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The same fields as equals, so equal events hash alike.
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (typedProperties != null ? typedProperties.hashCode() : 0);
        return result;
    }

    @Override
    public String getType() {
        return "event";
    }
}
