// Stand-in for ksoap2-android's SoapObject, a library that can't be had here: only what the app uses.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A SOAP element read from a response: its child elements are named properties (in document order,
 * names may repeat) and its XML attributes are named attributes. toString() gives
 * "name{prop=value; ...}", so an empty element read without a type is "anyType{}".
 */
public class SoapObject {

    private final String name;
    private final List<String> propertyNames = new ArrayList<String>();
    private final List<Object> propertyValues = new ArrayList<Object>();
    private final List<String> attributeNames = new ArrayList<String>();
    private final List<Object> attributeValues = new ArrayList<Object>();

    /**
     * Same parameters as the library's; the namespace is not kept, as nothing reads it.
     */
    public SoapObject(String namespace, String name) {
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public void addAttribute(String name, Object value) {
        attributeNames.add(name);
        attributeValues.add(value);
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    /**
     * The first property with this name; throws when there is none.
     */
    public Object getProperty(String name) {
        int index = propertyNames.indexOf(name);
        if (index < 0)
            throw new RuntimeException("illegal property: " + name);
        return propertyValues.get(index);
    }

    public boolean hasProperty(String name) {
        return propertyNames.contains(name);
    }

    /**
     * The attribute with this name; throws when there is none.
     */
    public Object getAttribute(String name) {
        int index = attributeNames.indexOf(name);
        if (index < 0)
            throw new RuntimeException("illegal property: " + name);
        return attributeValues.get(index);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(name).append('{');
        for (int i = 0; i < propertyValues.size(); i++)
            builder.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        return builder.append('}').toString();
    }
}
