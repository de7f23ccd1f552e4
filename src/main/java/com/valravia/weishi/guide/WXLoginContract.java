package com.valravia.weishi.guide;

import com.valravia.weishi.base.BasePresenter;
import com.valravia.weishi.base.BaseView;

/**
 * Pairs the login screen with its presenter: the presenter takes a login URL and reports back
 * through loginSuccess or loginFailed.
 */
public class WXLoginContract {
    interface View extends BaseView<Presenter> {
        void loginSuccess(String cookie, String userId);

        void loginFailed(int statusCode, String msg);

    }

    interface Presenter extends BasePresenter{
        void login(String url);
    }
}
