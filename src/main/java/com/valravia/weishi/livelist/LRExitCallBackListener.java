/*
 * Single-method callback whose implementers receive one boolean success flag through lpCallBack.
 */
package com.valravia.weishi.livelist;

public interface LRExitCallBackListener {
    public void lpCallBack(boolean isSuccess);
}
