// Stand-in for the maker's relocated copy of Gson: a thin wrapper handing on to the served Gson.
package com.ixtenix.repackaged.com.google.gson;

public class JsonArray extends JsonElement {
    private final com.google.gson.JsonArray array;

    public JsonArray() {
        this(new com.google.gson.JsonArray());
    }

    private JsonArray(com.google.gson.JsonArray array) {
        super(array);
        this.array = array;
    }

    public void add(JsonElement element) {
        array.add(element == null ? null : element.element);
    }
}
