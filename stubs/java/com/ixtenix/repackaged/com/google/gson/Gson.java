// Stand-in for the maker's relocated copy of Gson: a thin wrapper handing on to the served Gson.
package com.ixtenix.repackaged.com.google.gson;

import java.lang.reflect.Type;

public class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
