/*
 * Callbacks for a login code with its state, or a message to display.
 */
package com.valravia.weishi.guide;

/**
 * 微信的返回接口
 * */
public interface WXRespRouterListener {
    void wxLoginResult(String code,String state);
    void showWXLoginRespMessage(String msg);
}
