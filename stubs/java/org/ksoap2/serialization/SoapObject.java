// Stand-in for ksoap2's org.ksoap2.serialization.SoapObject, written from PracticeLeagueAPI's
// calls: a request element, or a reply element with child elements, as ordered named properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /** The first child of that name; an absent child throws, as the callers expect. */
    public Object getProperty(String name) {
        for (PropertyInfo property : properties) {
            if (property.name.equals(name)) {
                return property.value;
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }

    /** For example "anyType{Id=5; Name=anyType{}; }"; an empty element reads "anyType{}". */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (PropertyInfo property : properties) {
            text.append(property.name).append('=').append(property.value).append("; ");
        }
        return text.append('}').toString();
    }
}
