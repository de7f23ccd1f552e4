/*
 * Works as the launch screen. Each time it resumes, it waits one second and then either opens
 * WSMainActivity or shows the user agreement dialog, depending on the stored agreement status. The
 * dialog calls back into userAgree, which starts the SDKs, records consent and moves on, or into
 * userReject, which ends the process. Pausing cancels any pending check, so the check only runs
 * while this screen stays in front.
 */
package com.valravia.weishi.guide;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil;
import com.valravia.weishi.App;
import com.valravia.weishi.R;
import com.valravia.weishi.dialog.UserAgreementDialog;
import com.valravia.weishi.livelist.WSMainActivity;
import com.valravia.weishi.utils.HubbleUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;

public class MainActivity extends AppCompatActivity implements UserAgreementDialog.UserAgreementInterface {
    private static final String FIRST_IN_APP = "weishi_first_in";
    private final Handler handler = new Handler();
    private UserAgreementDialog agreementDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //桌面图标启动 防止重复启动Application
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        setContentView(R.layout.activity_main);
    }

    private void navigateToRNActivity() {
        // Dropping any earlier pending check means repeated resumes leave at most one check
        // queued.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the check while the dialog is already showing, so a second dialog is never
                // opened over it.
                if (agreementDialog != null && agreementDialog.isShowing()) {
                    return;
                }
                // The status becomes "1" only in userAgree. The empty default sends first-time
                // users to the dialog.
                if (getPreferences().getString("user_agreement_status", "")
                        .equals("1") || isFinishing()) {
                    jumpToWsMainActivity();
                } else {
                    UserAgreementDialog dialog = agreementDialog = new UserAgreementDialog(MainActivity.this);
                    dialog.setUserAgreementInterface(MainActivity.this);
                    dialog.show();
                    VdsAgent.showDialog((Dialog) dialog);
                }
            }
        }, 1000);
    }

    @Override
    protected  void onResume() {
        super.onResume();
        navigateToRNActivity();
    }

    @Override
    protected void onPause() {
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void userAgree() {
        // The SDKs are started and the agreement is recorded before the main screen opens. Each
        // edit is committed synchronously, and the version and report keys are removed once the
        // user agrees.
        App.getInstance().initSDK(true);
        SharedPreferencesUtil.getInstance().putData(getApplicationContext(), FIRST_IN_APP, false);
        getEditor().putString("user_agreement_status", "1").commit();
        getEditor().putString("user_agreement_agree_time", String.valueOf(System.currentTimeMillis())).commit();
        getEditor().remove("user_agreement_version").commit();
        getEditor().remove("user_agreement_report").commit();
        HubbleUtils.initHubbleStatistic(getApplicationContext());
        GrowingIO.getInstance().enableDataCollect();
        GrowingIO.getInstance().setAndroidIdEnable(true);
        jumpToWsMainActivity();
    }

    @Override
    public void userReject() {
        // Rejecting kills the whole process rather than finishing this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void jumpToWsMainActivity() {
        Intent intent = new Intent(MainActivity.this, WSMainActivity.class);
        startActivity(intent);
        finish();
    }

    private SharedPreferences getPreferences() {
        // The file name is the package name plus "_preferences", which is the same file Android's
        // default shared preferences use.
        return getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences", MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }
}
