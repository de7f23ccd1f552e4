/*
 * Runs the launch and login screen. When a cookie is already stored, the logo animates and after
 * two seconds the user is sent to LiveListActivity with that cookie; otherwise the login panel is
 * shown. The activity registers itself as the WXRespRouterListener, so wxLoginResult receives the
 * code and state after the WeChat button sends its request. wxLoginResult builds a callback URL
 * for the presenter, which replies through loginSuccess, storing the user id and cookie before
 * moving on, or loginFailed. The phone button opens MobileLoginActivity. A storage permission
 * request made at startup can also trigger the delayed move when a cookie is present.
 */
package com.valravia.weishi.guide;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.R;
import com.valravia.weishi.base.BaseActivity;
import com.valravia.weishi.livelist.LiveListActivity;
import com.valravia.weishi.mobilelogin.MobileLoginActivity;
import com.valravia.weishi.utils.CookieUtil;
import com.valravia.weishi.utils.DeployUtil;
import com.valravia.weishi.weixin.WXOperationImpl;
import com.valravia.weishi.wxLogin.WXRespRouterListener;

public class WeiShiLoginActivity extends BaseActivity
        implements View.OnClickListener, WXLoginContract.View, WXRespRouterListener {

    private TextView wxLogin;
    private TextView phLogin;
    private ImageView wsLogo;
    private LinearLayout loginLL;
    private TextView wsVersion;
    private WXLoginContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A network type of 0 is handled as no connection. The stored cookie is then cleared, so
        // checkLoginState below returns false and the login panel is shown instead of skipping
        // ahead.
        int netType = validateNetWorkType();
        if (netType == 0) {
            Toast.makeText(this, "无网络,请检查网络设置", Toast.LENGTH_SHORT).show();
            CookieUtil.setCookie(this, "");
        }
        if (!checkLoginState()) {
            startLogoAnimation(false);
        } else {
            startLogoAnimation(true);
            new LoginThread().start();
        }

        // The presenter's constructor calls setPresenter on this activity, which is what lets
        // wxLoginResult send a request. Registering the listener next routes WeChat responses
        // here.
        new WXLoginPresenter(this);
        WXOperationImpl.getInstance().setWXRespRouterListener(this);

        // The answer arrives in onRequestPermissionsResult under code 1001.
        requestSystemPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1001);
    }


    @Override
    public void wxLoginResult(String code, String state) {
        showLoading("正在登录...");
        // For code abc and state xyz this gives the base URL followed by
        // callback/appauth?code=abc&state=xyz; the values are appended as received.
        String loginRequestUrl = AppConstants.getBaseUrl() + "callback/appauth?code=" + code + "&state=" + state;
        // No request is made while the presenter is unset. With no network, the loading message is
        // dismissed instead of sending.
        if (null != presenter) {
            int netType = validateNetWorkType();
            if (netType == 0) {
                dismissLoading("无网络,请检查网络设置");
            } else {
                presenter.login(loginRequestUrl);
            }
        }

    }

    @Override
    public void showWXLoginRespMessage(String s) {
        // The toast is posted to the UI thread so this callback can be invoked from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WeiShiLoginActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //---------------------------------loginPresenter call backs---------------------------
    @Override
    public void setPresenter(WXLoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loginSuccess(String cookie, String userId) {
        // The user id is kept both in storage and in the static AppConstants.userId. The cookie
        // saved here is what checkLoginState reads on the next start to skip the login panel.
        DeployUtil.saveUserId(this, userId);
        AppConstants.userId = userId;
        CookieUtil.setCookie(this, cookie);
        // LiveListActivity receives the cookie under the extra key cookie, the same key
        // LoginThread uses.
        Intent intent = new Intent(this, LiveListActivity.class);
        intent.putExtra("cookie", cookie);
        startActivity(intent);
        finish();
        dismissLoading("登录成功");
    }

    @Override
    public void loginFailed(int statusCode, String msg) {
        // The server message is shown as a toast, then the loading view closes with a generic
        // failure text.
        showToast(msg);
        dismissLoading("登录失败");
    }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_layout;
    }

    @Override
    protected void init() {
        setTitleVisibility(View.GONE);
        wxLogin = (TextView) findViewById(R.id.activity_login_wx_tv);
        phLogin = (TextView) findViewById(R.id.activity_login_phone_tv);
        wsLogo = (ImageView) findViewById(R.id.activity_login_logo_iv);
        loginLL = (LinearLayout) findViewById(R.id.activity_login__ll);
        wsVersion = (TextView) findViewById(R.id.activity_login_version);
        // Both buttons share onClick, which tells them apart by view id.
        wxLogin.setOnClickListener(this);
        phLogin.setOnClickListener(this);

        wsVersion.setText("Version: 1.0.7");

        if (!"RELEASE".equals("RELEASE")) {
            wsLogo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Each choice stores a deploy type and clears the cookie so the next start
                    // shows the login panel, then finishes and exits the process.
                    MaterialDialog dialog = new MaterialDialog.Builder(WeiShiLoginActivity.this)
                            .title("切换环境")
                            .content("请选择环境，并重启APP")
                            .positiveText("Test")
                            .neutralText("Beta")
                            .negativeText("Product")
                            .positiveColor(getResources().getColor(R.color.red_n))
                            .neutralColor(getResources().getColor(R.color.red_n))
                            .negativeColor(getResources().getColor(R.color.red_n))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    DeployUtil.setDeployType(WeiShiLoginActivity.this, AppConstants.DeployType.Test);
                                    CookieUtil.setCookie(WeiShiLoginActivity.this, "");
                                    WeiShiLoginActivity.this.finish();
                                    System.exit(0);
                                }
                            })
                            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    DeployUtil.setDeployType(WeiShiLoginActivity.this, AppConstants.DeployType.Beta);
                                    CookieUtil.setCookie(WeiShiLoginActivity.this, "");
                                    WeiShiLoginActivity.this.finish();
                                    System.exit(0);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    DeployUtil.setDeployType(WeiShiLoginActivity.this, AppConstants.DeployType.Product);
                                    CookieUtil.setCookie(WeiShiLoginActivity.this, "");
                                    WeiShiLoginActivity.this.finish();
                                    System.exit(0);
                                }
                            })
                            .build();
                    dialog.show();
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    @Override
    protected void backClick() {
    }

    /**
     * 检查登陆状态
     */
    private boolean checkLoginState() {
        boolean isLoggedIn = false;
        // TextUtils.isEmpty covers both a null and an empty cookie, so either counts as logged out
        // and makes the login panel visible.
        if (TextUtils.isEmpty(CookieUtil.getCookie(this))) {
            loginLL.setVisibility(View.VISIBLE);
        } else {
            loginLL.setVisibility(View.GONE);
            isLoggedIn = true;
        }
        return isLoggedIn;
    }

    /**
     * The logo grows from 30 percent height and 50 percent width while fading in, all over 1500
     * ms. With the flag set, the login panel also slides up from 1500 pixels below to its current
     * translationY in the same time.
     */
    private void startLogoAnimation(boolean isShowLogin) {
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(wsLogo, "scaleY", 0.3f, 1.0f);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(wsLogo, "scaleX", 0.5f, 1.0f);
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(wsLogo, "alpha", 0.0f, 1.0f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(oa3).with(oa1).with(oa2);
        animSet.setDuration(1500);
        animSet.start();

        if (isShowLogin) {
            float yTrans = loginLL.getTranslationY();
            ObjectAnimator oa4 = ObjectAnimator.ofFloat(loginLL, "translationY", 1500, yTrans);
            oa4.setDuration(1500);
            oa4.start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_login_wx_tv:
                // The WeChat request is only sent when there is a network; otherwise a toast
                // explains why nothing happens.
                int netType = validateNetWorkType();
                if (netType == 0) {
                    Toast.makeText(this, "无网络,请检查网络设置", Toast.LENGTH_SHORT).show();
                } else {
                    WXOperationImpl.getInstance().sendReq();
                }
                break;
            case R.id.activity_login_phone_tv:
                Intent mobileIntent = new Intent(this, MobileLoginActivity.class);
                // Request code 2001 is matched in onActivityResult.
                startActivityForResult(mobileIntent, 2001);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 200 from the phone login closes this screen too; any other result
        // leaves it open.
        if (requestCode==2001&&resultCode==200){
            this.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case 1001:
                // Only the first entry is checked because the request asks for a single
                // permission. The length checks guard against empty result arrays.
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        &&grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    // With permission granted and a stored cookie, the delayed move to the live
                    // list starts.
                    boolean isLoggedIn = checkLoginState();
                    if (isLoggedIn) {
                        new LoginThread().start();
                    }
                }else {
                    // Denying the permission closes the screen.
                    Toast.makeText(this,"微师需要小可爱开启权限哦~",Toast.LENGTH_SHORT).show();
                    this.finish();
                }
                break;
            default:
        }
    }

    /**
     * 设置2s 的启动界面
     */
    private class LoginThread extends Thread {
        @Override
        public void run() {
            try {
                // The 2000 ms pause keeps the splash visible. The navigation sits in finally, so
                // an interrupt only shortens the wait.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // The activity switch and finish are posted back to the UI thread. The cookie is
                // read at that moment rather than when the thread started.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(WeiShiLoginActivity.this, LiveListActivity.class);
                        intent.putExtra("cookie", CookieUtil.getCookie(WeiShiLoginActivity.this));
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }
    }
}
