package com.ixtavan.dov.vod;

/**
 * A player option set before the player exists, applied once it is created.
 */
public abstract class OptionNode {
    private final int mName;

    protected OptionNode(int name) {
        mName = name;
    }

    public int getName() {
        return mName;
    }

    public abstract Object getValue();
}
