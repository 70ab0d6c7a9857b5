// Stand-in for the maker's relocated copy of Gson: hands on to the served Gson's TypeToken.
package com.ixtenix.repackaged.com.google.gson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    private final Type type;

    protected TypeToken() {
        Type superclass = getClass().getGenericSuperclass();
        type = com.google.gson.reflect.TypeToken.get(
                ((ParameterizedType) superclass).getActualTypeArguments()[0]).getType();
    }

    public Type getType() {
        return type;
    }
}
