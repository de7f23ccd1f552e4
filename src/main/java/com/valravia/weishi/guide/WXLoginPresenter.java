package com.valravia.weishi.guide;

import com.valravia.weishi.model.LoginModel;
import com.valravia.weishi.network.WebServer;
import com.valravia.weishi.utils.HttpCallbackListener;

public class WXLoginPresenter implements WXLoginContract.Presenter {
    private WXLoginContract.View view;

    /**
     * Registering on the view here is what gives the activity its presenter. wxLoginResult does
     * nothing until this constructor has run.
     */
    WXLoginPresenter(WXLoginContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void login(String url) {
        // On success, headerCookie and userId from the result go to the view unchanged. On failure,
        // the status code and message are passed through.
        WebServer.getInstance().wxLogin(url, new HttpCallbackListener<LoginModel>() {
            @Override
            public void onSuccess(LoginModel result) {
                if (null != view) {
                    view.loginSuccess(result.headerCookie, result.userId);
                }
            }

            @Override
            public void onFailed(int statusCode, String msg) {
                if (null != view) {
                    view.loginFailed(statusCode, msg);
                }
            }
        });
    }

    @Override
    public void destroy() {

    }
}
