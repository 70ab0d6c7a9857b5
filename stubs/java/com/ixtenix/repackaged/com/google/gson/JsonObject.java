// Stand-in for the maker's relocated copy of Gson: a thin wrapper handing on to the served Gson.
package com.ixtenix.repackaged.com.google.gson;

/**
 * Wraps a served Gson object; get gives a plain JsonElement even for a nested object or array, so
 * casting it fails, unlike Gson.
 */
public class JsonObject extends JsonElement {
    private final com.google.gson.JsonObject object;

    public JsonObject() {
        this(new com.google.gson.JsonObject());
    }

    private JsonObject(com.google.gson.JsonObject object) {
        super(object);
        this.object = object;
    }

    public void add(String property, JsonElement value) {
        object.add(property, value == null ? null : value.element);
    }

    public void addProperty(String property, String value) {
        object.addProperty(property, value);
    }

    public void addProperty(String property, Number value) {
        object.addProperty(property, value);
    }

    public void addProperty(String property, Boolean value) {
        object.addProperty(property, value);
    }

    public boolean has(String property) {
        return object.has(property);
    }

    public JsonElement get(String property) {
        com.google.gson.JsonElement value = object.get(property);
        return value == null ? null : new JsonElement(value);
    }
}
