/*
 * Login screen offering WeChat login, mobile login and links to the user agreement. onCreate warns
 * when there is no network, animates the logo, builds the clickable agreement text, creates the
 * presenter and registers itself as the listener on the WXOperationImpl singleton. Tapping WeChat
 * login requires network and a checked agreement box, then calls sendReq. The SDK reply comes back
 * through WXOperationImpl.sendResp into wxLoginResult, which builds a callback URL for
 * presenter.login. On loginSuccess the user id and cookie are saved, a "userSignin" event is sent
 * through RNMessageUtil, and the screen closes.
 */
package com.valravia.weishi.wxLogin;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valravia.WSProtocol;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.R;
import com.valravia.weishi.base.BaseActivity;
import com.valravia.weishi.livelist.WSMainActivity;
import com.valravia.weishi.rn.RNMessageUtil;
import com.valravia.weishi.utils.CookieUtil;
import com.valravia.weishi.utils.DeployUtil;
import com.valravia.weishi.weixin.WXOperationImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WeiShiLoginActivity extends BaseActivity implements View.OnClickListener, WXLoginContract.View, WXRespRouterListener {

    private WXLoginContract.Presenter presenter;
    private LinearLayout wxLogin, mobileLogin, loginLL;
    private TextView wsVersion, wsProtocol, phLogin;
    private ImageView wsLogo;
    private CheckBox isAgreeProtocal;

    private String cookie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status and navigation flags are only applied from API level 19 up.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        int state = validateNetWorkType();
        // A result of 0 is treated as no network. The toast is shown and the stored cookie is
        // emptied, but the screen still continues.
        if (state == 0) {
            Toast.makeText(WeiShiLoginActivity.this, "无网络,请检查网络设置", Toast.LENGTH_SHORT).show();
            CookieUtil.setCookie(WeiShiLoginActivity.this, "");
        }
        //检查登录状态
        if (!checkLoginState()) {
            // With isReLogin false, only the logo animates; true also slides the login panel in.
            startLogoAnimation(false);
        } else {
            startLogoAnimation(true);
        }
        userAgreement(WeiShiLoginActivity.this.getResources().getString(R.string.user_login_protocol));
        // The constructor hands itself to setPresenter, which fills the presenter field, so its
        // return value is not kept.
        new WXLoginPresenter(this);
        // Registers this screen on the singleton so WeChat results and messages reach it. This
        // must happen before sendReq runs, since sendReq calls the listener without a null check.
        WXOperationImpl.getInstance().setWXRespRouterListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_layout;
    }

    @Override
    protected void init() {
        setTitleVisibility(View.GONE);
        wxLogin = (LinearLayout) findViewById(R.id.wx_login_ll);
        mobileLogin = (LinearLayout) findViewById(R.id.mobile_login);
        wsVersion = (TextView) findViewById(R.id.activity_login_version);
        phLogin = (TextView) findViewById(R.id.activity_login_phone_tv);
        wsLogo = (ImageView) findViewById(R.id.activity_login_logo_iv);
        loginLL = (LinearLayout)findViewById(R.id.activity_login__ll);
        wsProtocol = (TextView) findViewById(R.id.activity_login_protocol);
        isAgreeProtocal = (CheckBox) findViewById(R.id.activity_login_checkbox);
        wxLogin.setOnClickListener(this);
        mobileLogin.setOnClickListener(this);
        phLogin.setOnClickListener(this);
        wsProtocol.setOnClickListener(this);
        wsVersion.setText("     ");
    }

    @Override
    protected void backClick() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private boolean checkLoginState() {
        //TODO 检查cookie
        return false;
    }

    /**
     * Fades the logo from alpha 0 to 1 while scaling it from 0.3 in Y and 0.5 in X up to full
     * size, all together over 1500 ms. For a re-login, the login panel also slides from 1500 px
     * down back to the translationY it had when the animation started.
     */
    private void startLogoAnimation(boolean isReLogin) {
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(wsLogo, "scaleY", 0.3f, 1);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(wsLogo, "scaleX", 0.5f, 1);
        ObjectAnimator alaphAnimator = ObjectAnimator.ofFloat(wsLogo, "alpha", 0.0f, 1);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alaphAnimator).with(scaleYAnimator).with(scaleXAnimator);
        animatorSet.setDuration(1500);
        animatorSet.start();
        if(isReLogin){
            float logoY = loginLL.getTranslationY();
            ObjectAnimator rLogoAnimator = ObjectAnimator.ofFloat(loginLL,"translationY", 1500, logoY);
            rLogoAnimator.setDuration(1500);
            rLogoAnimator.start();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the WeChat button checks the network. Both login buttons require the agreement box,
        // and tapping the agreement text ticks that box.
        switch (v.getId()) {
            case R.id.wx_login_ll:
                if (validateNetWorkType() == 0) {
                    Toast.makeText(WeiShiLoginActivity.this, "无网络,请检查网络设置", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isAgreeProtocal.isChecked()) {
                    Toast.makeText(WeiShiLoginActivity.this, "请阅读并同意下方协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                WXOperationImpl.getInstance().sendReq();
                break;
            case R.id.mobile_login:
                if (!isAgreeProtocal.isChecked()) {
                    Toast.makeText(WeiShiLoginActivity.this, "请阅读并同意下方协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, String> params = new HashMap<>();
                // The map is empty, so the event body is the JSON text "{}".
                JSONObject object = new JSONObject(params);
                new RNMessageUtil().sendEvent("mobileLogin", object.toString());
                // Mobile login continues outside this screen, so the activity closes right after
                // sending the event.
                finish();
                break;
            case R.id.activity_login_protocol:
                isAgreeProtocal.setChecked(true);
                break;
            case R.id.activity_login_phone_tv:
                Intent intent = new Intent(WeiShiLoginActivity.this, WSMainActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 2001, result 200 closes the screen and 401 shows the no-network toast. Any
        // other request or result is ignored.
        if (requestCode == 2001 && resultCode == 200) {
            finish();
        } else if (requestCode == 2001 && resultCode == 401) {
            Toast.makeText(WeiShiLoginActivity.this, "无网络,请检查网络设置", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Waits 2 seconds and then, on the UI thread, sends "userSignin" with AppConstants.userId and
     * the cookie field if CookieUtil holds a non-empty cookie, then closes the screen.
     */
    private class LoginThread extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                WeiShiLoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!CookieUtil.getCookie(WeiShiLoginActivity.this).equals("")) {
                            Map<String, String> params = new HashMap<>();
                            params.put("userId", AppConstants.userId);
                            params.put("cookie", WeiShiLoginActivity.this.cookie);
                            String body = new JSONObject(params).toString();
                            new RNMessageUtil().sendEvent("userSignin", body);
                        }
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Shows the loading state, then builds the callback URL by plain concatenation with no
     * encoding. For example, code "abc" and state "0a1b" give base +
     * "callback/appauth?code=abc&state=0a1b". With no network the loading state is dismissed with
     * a message and no request is sent.
     */
    @Override
    public void wxLoginResult(String code, String state) {
        showLoading("正在登录...");
        String wxCallbackUrl = AppConstants.getBaseUrl() + "callback/appauth?code=" + code + "&state=" + state;
        if (presenter != null) {
            int status = validateNetWorkType();
            if (status == 0) {
                dismissLoading("无网络,请检查网络设置");
                return;
            } else {
                presenter.login(wxCallbackUrl);
            }
        }
    }

    @Override
    public void showWXLoginRespMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WeiShiLoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void setPresenter(WXLoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The header cookie is what gets saved through CookieUtil. The body cookie is kept in the
     * field and sent in the "userSignin" event. The user id is stored both through DeployUtil and
     * in the static AppConstants.userId.
     */
    @Override
    public void loginSuccess(String headerCookie, String cookie, String userId) {
        this.cookie = cookie;
        DeployUtil.saveUserId(this, userId);
        AppConstants.userId = userId;

        CookieUtil.setCookie(WeiShiLoginActivity.this, headerCookie);
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("cookie", cookie);
        String body = new JSONObject(params).toString();
        new RNMessageUtil().sendEvent("userSignin", body);
        dismissLoading("登录成功");
        finish();
    }

    /**
     * The error code is not used; only the description is shown before the loading state is
     * dismissed.
     */
    @Override
    public void loginFailed(int code, String desc) {
        showToast(desc);
        dismissLoading("登录失败");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request 1001, anything other than a granted WRITE_EXTERNAL_STORAGE as the first
        // result shows a toast and closes the screen.
        if (requestCode == 1001) {
            if (permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                Toast.makeText(WeiShiLoginActivity.this, "账号不存在", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Makes two parts of the agreement text clickable. They are drawn in red without underline,
     * and they open WSProtocol with type 1 or 2. The fixed ranges 7–13 and 14–20 only line up if
     * the string resource puts both titles there, and text shorter than 20 characters makes
     * setSpan throw IndexOutOfBoundsException.
     */
    private void userAgreement(String str) {
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        ClickableSpan protocolSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WeiShiLoginActivity.this, WSProtocol.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.color_F74040));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan protocolSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WeiShiLoginActivity.this, WSProtocol.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.color_F74040));
                ds.setUnderlineText(false);
            }
        };
        builder.setSpan(protocolSpan1, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(protocolSpan2, 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        wsProtocol.setText(builder);
        // A transparent highlight keeps a tapped link from being tinted, and LinkMovementMethod is
        // needed for the spans to receive clicks at all.
        wsProtocol.setHighlightColor(getResources().getColor(R.color.transparent));
        wsProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        builder.clearSpans();
    }
}
