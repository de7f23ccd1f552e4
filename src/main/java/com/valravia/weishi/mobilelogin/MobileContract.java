/*
 * Declares the mobile login contract: a presenter that starts a login from a phone number and
 * code, and a view that gets the success or failure callback.
 */
package com.valravia.weishi.mobilelogin;

import com.valravia.weishi.base.BasePresenter;
import com.valravia.weishi.base.BaseView;

public class MobileContract {

    interface Presenter extends BasePresenter {
        void login(String mobile, String verifyCode);
    }

    interface View extends BaseView<Presenter> {
        void loginFailed(int errorCode, String msg);
        void loginSuccess(String cookie, String userId);
    }
}
