/*
 * Keeps the value that each setter replaced so callers can read both the current and the previous
 * value. setParameter also notifies listeners, while setParameterWithoutNotify only records the
 * change.
 */
package com.zenberix.livecore.utils;

/**
 * 储存数据的历史值
 */
public class LPSubscribeObjectWithLastValue<T> extends LPSubscribeObject<T> {
    private T last;

    /**
     * The implicit super() call passes through this(null), so the value and last both start as
     * null.
     */
    public LPSubscribeObjectWithLastValue() {
    }

    public LPSubscribeObjectWithLastValue(T parameter) {
        super(parameter);
        this.last = null;
    }

    @Override
    public void setParameter(T parameter) {
        this.last = this.parameter;
        this.parameter = parameter;
        notifyParameterChanged();
    }

    public void setParameterWithoutNotify(T parameter) {
        this.last = this.parameter;
        this.parameter = parameter;
    }

    public T getLastParameter() {
        return last;
    }
}
