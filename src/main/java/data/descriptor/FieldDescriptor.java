/*
 * Value type that pairs a field name with a map of properties keyed by class. equals and hashCode
 * use both the name and the whole map, so two descriptors with the same name but different
 * properties are unequal. of(name) builds a descriptor with an empty map. Both name and properties
 * must be non-null for equals, hashCode and toString to work.
 */
package data.descriptor;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor 
{

    public final String name;
    public final Map<Class<?>, Object> properties;

    public FieldDescriptor(String name, Map<Class<?>, Object> properties) 
    {
        this.name = name;
        // The map is stored by reference, so changing it later changes this descriptor's equals
        // and hashCode results.
        this.properties = properties;
    }

    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof FieldDescriptor)) {
            return false;
        } else {
            FieldDescriptor descriptor = (FieldDescriptor)other;
            return this.name.equals(descriptor.name) && this.properties.equals(descriptor.properties);
        }
    }

    public final int hashCode() {
        return this.name.hashCode() * 31 + this.properties.hashCode();
    }

    public final String toString() {
        String nameText = this.name;
        String propertiesText = String.valueOf(this.properties.values());
        // toString prints only the map's values, not its keys. The capacity passed to
        // StringBuilder is only a presizing hint, because the builder grows as needed.
        return (new StringBuilder(14 + nameText.length() + propertiesText.length())).append("FieldDescriptor{name=").append(nameText).append(", properties=").append(propertiesText).append("}").toString();
    }
}
