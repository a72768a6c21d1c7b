/*
 * Extends the named event with a UUID id and an optional list of typed properties, logged with the
 * type "event". write appends the id and the property list after the inherited fields. read
 * restores them in the same order, rebuilding each property from its "type" field. equals and
 * hashCode compare the id and the property list on top of the inherited fields.
 */
package app.telemetry.events;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.microsoft.appcenter.ingestion.models.json.JSONUtils;
import com.microsoft.appcenter.ingestion.models.properties.BooleanTypedProperty;
import com.microsoft.appcenter.ingestion.models.properties.DateTimeTypedProperty;
import com.microsoft.appcenter.ingestion.models.properties.DoubleTypedProperty;
import com.microsoft.appcenter.ingestion.models.properties.LongTypedProperty;
import com.microsoft.appcenter.ingestion.models.properties.StringTypedProperty;
import com.microsoft.appcenter.ingestion.models.properties.TypedProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TrackedEvent extends NamedEvent {
    public UUID id;
    public List<TypedProperty> typedProperties;

    @Override
    public void write(JSONStringer stringer) throws JSONException {
        super.write(stringer);
        // read requires id back in UUID string form and throws if it is missing or malformed.
        stringer.key("id").value(id);
        JSONUtils.writeArray(stringer, "typedProperties", typedProperties);
    }

    @Override
    public void read(JSONObject object) throws JSONException {
        super.read(object);
        id = UUID.fromString(object.getString("id"));
        // A missing array leaves typedProperties null rather than an empty list. equals and
        // hashCode treat null as its own value.
        JSONArray arr = object.optJSONArray("typedProperties");
        List<TypedProperty> typedPropertiesLocal = null;
        if (arr != null) {
            typedPropertiesLocal = new ArrayList<TypedProperty>(arr.length());
            for (int i = 0; i < arr.length(); i++) {
                JSONObject itemObj = arr.getJSONObject(i);
                // Only the five type strings below are accepted. Any other type throws
                // JSONException, which ends the whole read.
                String type = itemObj.getString("type");
                TypedProperty tp = null;
                if ("boolean".equals(type)) {
                    tp = new BooleanTypedProperty();
                } else if ("dateTime".equals(type)) {
                    tp = new DateTimeTypedProperty();
                } else if ("double".equals(type)) {
                    tp = new DoubleTypedProperty();
                } else if ("long".equals(type)) {
                    tp = new LongTypedProperty();
                } else if ("string".equals(type)) {
                    tp = new StringTypedProperty();
                } else {
                    throw new JSONException("Unsupported type: " + type);
                }
                // Each property reads its own fields from the same object that carried its "type"
                // key.
                tp.read(itemObj);
                typedPropertiesLocal.add(tp);
            }
        }
        // The list is assigned only after every item has been parsed. If an item fails,
        // typedProperties keeps its old value, but name and id have already been replaced.
        typedProperties = typedPropertiesLocal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class must be exactly TrackedEvent, so a subclass instance never equals a
        // TrackedEvent.
        if (o == null || TrackedEvent.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TrackedEvent event = (TrackedEvent) o;

        if (id != null ? !id.equals(event.id) : event.id != null) return false;
        return typedProperties != null ? typedProperties.equals(event.typedProperties) : event.typedProperties == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (id != null ? id.hashCode() : 0);
        // The list's hashCode depends on each property's hashCode, in list order, so equal lists
        // hash alike.
        result = 31 * result + (typedProperties != null ? typedProperties.hashCode() : 0);
        return result;
    }

    @Override
    public String getType() {
        return "event";
    }
}
