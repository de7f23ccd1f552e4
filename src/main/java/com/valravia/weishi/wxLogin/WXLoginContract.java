/*
 * Pairs the login view and presenter. The presenter takes a callback URL, and the view receives
 * either cookies and a user id or an error code and description.
 */
package com.valravia.weishi.wxLogin;

import com.valravia.weishi.base.BasePresenter;
import com.valravia.weishi.base.BaseView;

public class WXLoginContract {
    interface View extends BaseView<Presenter> {
        void loginSuccess(String headerCookie, String cookie, String userId);

        void loginFailed(int code, String desc);
    }

    interface Presenter extends BasePresenter {
        void login(String url);
    }

}
