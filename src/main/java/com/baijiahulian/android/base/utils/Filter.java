/*
 * Predicate that decides whether an item matches a given keyword.
 */
package com.baijiahulian.android.base.utils;

public interface Filter<T> {
    boolean onFilter(T paramT, String keyword);
}
