/*
 * Turns the view's login request into a mobileLogin call on the WebServer singleton and relays
 * that call's callback to the view. The constructor registers this presenter with the view, and
 * destroy clears the view reference so any reply that arrives later is dropped.
 */
package com.valravia.weishi.mobilelogin;

import com.valravia.weishi.model.LoginModel;
import com.valravia.weishi.network.WebServer;
import com.valravia.weishi.utils.HttpCallbackListener;

import java.util.HashMap;
import java.util.Map;

public class MobileLoginPresenter implements MobileContract.Presenter {

    private MobileContract.View view;

    public MobileLoginPresenter(MobileContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void destroy() {
        this.view = null;
    }

    @Override
    public void login(String mobileNo, String mobileCode) {
        // The request uses the keys mobile and verifyCode, and the second argument is sent as
        // verifyCode.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobileNo);
        map.put("verifyCode", mobileCode);
        WebServer.getInstance().mobileLogin(map, new HttpCallbackListener<LoginModel>() {
            @Override
            public void onSuccess(LoginModel loginModel) {
                // view is null after destroy, so a late reply reaches no view.
                if (view != null) {
                    view.loginSuccess(loginModel.headerCookie, loginModel.userId);
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                if (view != null) {
                    view.loginFailed(errorCode, msg);
                }
            }
        });
    }
}
