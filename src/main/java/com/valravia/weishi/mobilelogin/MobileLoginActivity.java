/*
 * Shows the mobile login screen, checks the network and both input fields when the button is
 * clicked, and hands the phone number and password text to the presenter. The presenter created in
 * init registers itself back through setPresenter, so mobilePresenter stays null until that
 * constructor has run, and a click before then does nothing. Results come back through
 * loginSuccess, which stores the user id and cookie and opens the live list, or through
 * loginFailed, which shows the error code and message.
 */
package com.valravia.weishi.mobilelogin;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valravia.weishi.AppConstants;
import com.valravia.weishi.R;
import com.valravia.weishi.base.BaseActivity;
import com.valravia.weishi.livelist.LiveListActivity;
import com.valravia.weishi.utils.CookieUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class MobileLoginActivity extends BaseActivity implements MobileContract.View {

    /**
     * Null until init creates the presenter; the click handler checks it before every use.
     */
    private MobileContract.Presenter mobilePresenter;

    private EditText lgPhoneNumber;
    private EditText lgPassword;
    private Button lgButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_login;
    }

    @Override
    protected void init() {
        // the presenter registers itself through setPresenter
        new MobileLoginPresenter(this);
        setTitle("\u624b\u673a\u5feb\u6377\u767b\u5f55");
        setBackVisibility(true);
        lgPhoneNumber = findViewById(R.id.activity_mobile_login_input_phonenumber_tv);
        lgPassword = findViewById(R.id.activity_mobile_login_input_password_tv);
        lgButton = findViewById(R.id.activity_mobile_login_bt);
        lgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (mobilePresenter != null) {
                    // A network type of 0 counts as no connection: the login stops before any
                    // request, and a message is passed to dismissLoading.
                    if (validateNetWorkType() == 0) {
                        dismissLoading("\u65e0\u7f51\u7edc,\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
                        return;
                    }
                    // Both fields must be non-empty; otherwise a short toast is shown and no
                    // request is sent.
                    if (validateInput()) {
                        String phoneNumber = lgPhoneNumber.getText().toString();
                        String password = lgPassword.getText().toString();
                        // The loading state opened here is closed by dismissLoading in either
                        // loginSuccess or loginFailed.
                        showLoading("\u6b63\u5728\u767b\u5f55...");
                        mobilePresenter.login(phoneNumber, password);
                    }else {
                        Toast toast = Toast.makeText(MobileLoginActivity.this, "\u8bf7\u8f93\u5165\u8d26\u53f7\u548c\u5bc6\u7801", Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                    }
                }
            }
        });
    }

    /**
     * Returns false when either field is empty; whitespace-only text counts as non-empty because
     * TextUtils.isEmpty only checks for null or length 0.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(lgPhoneNumber.getText().toString()) || TextUtils.isEmpty(lgPassword.getText().toString())) {
            return false;
        }
        return true;
    }

    @Override
    protected void backClick() {
        finish();
    }

    @Override
    public void setPresenter(MobileContract.Presenter presenter) {
        mobilePresenter = presenter;
    }

    /**
     * The presenter passes LoginModel.headerCookie as token. The user id goes into AppConstants,
     * the token is saved through CookieUtil and also sent to LiveListActivity under the "cookie"
     * extra.
     */
    @Override
    public void loginSuccess(String token, String userId) {
        AppConstants.userId = userId;
        dismissLoading("\u767b\u5f55\u6210\u529f");
        CookieUtil.setCookie(this, token);
        Intent intent = new Intent(MobileLoginActivity.this, LiveListActivity.class);
        intent.putExtra("cookie", token);
        startActivity(intent);
        // Result code 200 is set before finish, so the calling activity receives it when this
        // screen closes.
        setResult(200);
        finish();
    }

    @Override
    public void loginFailed(int errorCode, String msg) {
        // Closes the loading state, then shows the code and message in one toast; for errorCode
        // 401 the text begins code=401msg=.
        dismissLoading("\u767b\u5f55\u5931\u8d25");
        Toast toast = Toast.makeText(this, "code=" + errorCode + "msg=" + msg, Toast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
    }
}
