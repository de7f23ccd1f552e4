/*
 * Key/value pair whose equality check allows a wildcard value.
 */
package com.zenberix.livecore.models;

public class LPKVModel{
    public String key;
    public String value;

    public LPKVModel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public LPKVModel() {
    }

    /**
     * Keys must match exactly. A value of "*" in the argument matches any value here, so
     * ("k","v").equals(("k","*")) is true, while the reverse call compares "*" with "v" and is
     * false.
     */
    @Override
    public boolean equals(Object o) {
        if(o == null) return false;
        if(o instanceof LPKVModel ){
            LPKVModel lpkvModel = (LPKVModel) o;
            if(key.equals(lpkvModel.key)){
                if("*".equals(lpkvModel.value)){
                    return true;
                }
                return value.equals(lpkvModel.value);
            }
        }
        return false;
    }
}
