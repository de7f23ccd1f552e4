package com.baijiahulian.android.base.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands a value to the registered filters; it counts as filtered once one of them takes it.
 */
public class FilterManager<T> {
    private List<Filter<T>> mFilters = new CopyOnWriteArrayList<>();

    public void registerFilter(Filter<T> filter) {
        if (filter != null) {
            mFilters.add(filter);
        }
    }

    public boolean sendNext(T param, String keyword) {
        for (Filter<T> filter : mFilters) {
            if (filter.onFilter(param, keyword)) {
                return true;
            }
        }
        return false;
    }
}
