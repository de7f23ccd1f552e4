/*
 * Callback for WeChat login: either the auth code with its state, or a message to show.
 */
package com.valravia.weishi.wxLogin;

public interface WXRespRouterListener {
    void wxLoginResult(
            String code, //微信的code
            String state);

    void showWXLoginRespMessage(String message);
}
