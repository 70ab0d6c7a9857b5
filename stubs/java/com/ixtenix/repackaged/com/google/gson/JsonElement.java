// Stand-in for the maker's relocated copy of Gson: a thin wrapper handing on to the served Gson.
package com.ixtenix.repackaged.com.google.gson;

public class JsonElement {
    final com.google.gson.JsonElement element;

    JsonElement(com.google.gson.JsonElement element) {
        this.element = element;
    }

    public String getAsString() {
        return element.getAsString();
    }

    public boolean getAsBoolean() {
        return element.getAsBoolean();
    }

    @Override
    public String toString() {
        return element.toString();
    }
}
