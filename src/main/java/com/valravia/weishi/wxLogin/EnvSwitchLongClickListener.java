/*
 * Long-press handler that lets the user pick the Test, Beta or Product environment from a dialog.
 * Each choice stores the deploy type through DeployUtil, clears the saved cookie, closes the
 * activity and ends the process. The choice therefore takes effect only on the next launch, when
 * values such as the WeChat app id in createWXApi are read from DeployUtil again.
 */
package com.valravia.weishi.wxLogin;

import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.R;
import com.valravia.weishi.utils.CookieUtil;
import com.valravia.weishi.utils.DeployUtil;

class EnvSwitchLongClickListener implements View.OnLongClickListener {
    final WeiShiLoginActivity activity;

    EnvSwitchLongClickListener(WeiShiLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        // The positive button maps to Test, neutral to Beta and negative to Product, all drawn in
        // the same red. Nothing changes if the dialog is dismissed without a button.
        new MaterialDialog.Builder(activity)
                .title("切换环境")
                .content("请选择环境，并重启APP")
                .positiveText("Test")
                .neutralText("Beta")
                .negativeText("Product")
                .positiveColor(activity.getResources().getColor(R.color.red_n))
                .neutralColor(activity.getResources().getColor(R.color.red_n))
                .negativeColor(activity.getResources().getColor(R.color.red_n))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        DeployUtil.setDeployType(activity, AppConstants.DeployType.Test);
                        // The cookie is emptied so no session cookie is carried into the newly
                        // chosen environment.
                        CookieUtil.setCookie(activity, "");
                        activity.finish();
                        // Ends the whole process, not just this screen, so the user has to reopen
                        // the app, as the dialog text asks.
                        System.exit(0);
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        DeployUtil.setDeployType(activity, AppConstants.DeployType.Beta);
                        CookieUtil.setCookie(activity, "");
                        activity.finish();
                        System.exit(0);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        DeployUtil.setDeployType(activity, AppConstants.DeployType.Product);
                        CookieUtil.setCookie(activity, "");
                        activity.finish();
                        System.exit(0);
                    }
                }).build().show();

        // Returning false reports the long press as not consumed.
        return false;
    }
}
