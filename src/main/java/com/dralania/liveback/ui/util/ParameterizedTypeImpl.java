/*
 * Builds a ParameterizedType at runtime from a raw class and type arguments. For example,
 * List.class with String.class describes List<String>. A null argument array becomes an empty one,
 * and the owner type is always null.
 */
package com.dralania.liveback.ui.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ParameterizedTypeImpl implements ParameterizedType {
    private Type[] mTypes;
    private Type mRaw;

    public ParameterizedTypeImpl(Class raw, Type... types) {
        mRaw = raw;
        // Keeps the caller's array itself, so later changes to that array show up in
        // getActualTypeArguments.
        mTypes = types == null ? new Type[0] : types;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return mTypes;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }

    @Override
    public Type getRawType() {
        return mRaw;
    }
}
