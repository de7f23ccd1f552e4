/*
 * Hand-built reflective description of a generic type, such as raw List.class with argument
 * String.class for List<String>, usable wherever a java.lang.reflect.Type is expected.
 */
package com.baijiahulian.live.ui.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ParameterizedTypeImpl implements ParameterizedType {
    private Type mRaw;
    private Type[] mTypes;
    public ParameterizedTypeImpl(Class raw, Type... types) {
        this.mRaw = raw;
        // A null varargs array becomes an empty one, so getActualTypeArguments never returns null.
        this.mTypes = types == null ? new Type[0] : types;
    }
    @Override
    public Type[] getActualTypeArguments() {
        return mTypes;
    }

    @Override
    public Type getOwnerType() {
        // A null owner marks it as a top-level type.
        return null;
    }
    @Override
    public Type getRawType() {
        return mRaw;
    }
}
