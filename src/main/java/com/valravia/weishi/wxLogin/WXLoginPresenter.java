/*
 * Presenter for WeChat login. It sends the callback URL to WebServer.wxLogin and relays the
 * outcome to the view. Success passes the header cookie, cookie and user id from LoginModel, and
 * failure passes the code and description. Both outcomes go through DispatchAsync's runInMain
 * callback instead of calling the view from the HTTP callback itself.
 */
package com.valravia.weishi.wxLogin;

import com.zenberix.player.utils.DispatchAsync;
import com.valravia.weishi.model.LoginModel;
import com.valravia.weishi.network.WebServer;
import com.valravia.weishi.utils.HttpCallbackListener;

public class WXLoginPresenter implements WXLoginContract.Presenter{
    private WXLoginContract.View view;
    /**
     * Registers itself through view.setPresenter, so a caller need not keep the constructed
     * object.
     */
    WXLoginPresenter(WXLoginContract.View view){
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void login(String url) {
        WebServer.getInstance().wxLogin(url, new HttpCallbackListener<LoginModel>() {
            @Override
            public void onSuccess(final LoginModel data) {
                // This class never clears view, so the check only matters for a null view given to
                // the constructor.
                if (view != null) {
                    DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                        @Override
                        public void runInMain() {
                            view.loginSuccess(data.headerCookie, data.cookie, data.userId);
                        }
                    });
                }
            }

            @Override
            public void onFailed(final int code, final String desc) {
                if (view != null) {
                    DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
                        @Override
                        public void runInMain() {
                            view.loginFailed(code, desc);
                        }
                    });
                }
            }
        });
    }

    /**
     * Holds nothing to release.
     */
    @Override
    public void destroy(){

    }
}
