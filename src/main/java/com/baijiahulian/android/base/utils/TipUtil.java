/*
 * Shows one shared progress HUD over the current activity's content view for success, error,
 * loading and progress tips. initialize must run before any other method, because every method
 * uses the static application and HUD it sets. The HUD is also dismissed whenever the top activity
 * changes, so it does not linger on the next screen.
 */
package com.baijiahulian.android.base.utils;

import android.content.Context;
import android.view.ViewGroup;

import com.baijiahulian.android.base.BaseApplication;
import com.baijiahulian.android.base.activity.BaseActivity;
import com.baijiahulian.android.base.exceptions.ExceptionUtil;
import com.baijiahulian.android.base.exceptions.NetworkException;
import com.baijiahulian.android.base.network.NetworkConfig;
import com.baijiahulian.android.base.user.UserAccount;
import com.baijiahulian.android.base.view.svprogresshud.SVProgressHUD;

import rx.functions.Action1;

public class TipUtil {
    private static BaseApplication sApplication;
    private static SVProgressHUD sProgressHUD;

    public static void initialize(Context context) {
        // The application context must be a BaseApplication, or this cast throws
        // ClassCastException.
        sApplication = (BaseApplication) context.getApplicationContext();
        sProgressHUD = new SVProgressHUD(sApplication);
        sApplication.subscribeTopActivityChanged()
                .distinctUntilChanged()
                .subscribe(new Action1<BaseActivity>() {
                    @Override
                    public void call(BaseActivity baseActivity) {
                        checkAndDismiss();
                    }
                });
    }

    private static void checkAndDismiss() {
        if (sProgressHUD.isShowing()) {
            sProgressHUD.dismissImmediately();
        }
    }

    private static ViewGroup getCurrentDecor() {
        // Null when there is no current activity, and the show methods then display nothing.
        return sApplication.getCurrentActivity() == null ? null : (ViewGroup) sApplication.getCurrentActivity().getWindow().getDecorView().findViewById(android.R.id.content);
    }

    public static void showSuccess(String message) {
        // Dismissing without animation first keeps only one tip on screen.
        checkAndDismiss();
        ViewGroup viewGroup = getCurrentDecor();
        if (viewGroup != null) {
            sProgressHUD.showSuccessInViewWithStatus(viewGroup, message, SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        }
    }

    public static void showError(String message) {
        checkAndDismiss();
        ViewGroup viewGroup = getCurrentDecor();
        if (viewGroup != null) {
            sProgressHUD.showErrorInViewWithStatus(viewGroup, message, SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        }
    }

    public static void showError(NetworkException e) {
        // Interrupted responses show no tip. Local failures use the tip ExceptionUtil builds from
        // the original exception. Other codes show the message and code, so message "timeout" with
        // code 500 gives "timeout(500)".
        if (e.getCode() != NetworkConfig.CODE_REQUEST_Response_interrupt) {
            StringBuilder sb = new StringBuilder();
            if (e.getCode() == NetworkConfig.CODE_REQUEST_Exception_Local) {
                Exception exception = e.getOriginException();
                sb.append(ExceptionUtil.getTipWithException(sApplication, exception));
            } else {
                sb.append(e.getMessage()).append("(").append(e.getCode()).append(")");
            }
            showError(sb.toString());
        }
    }

    public static void showErrorWithBeLogout() {
        // Reads the shared LOGOUT constant, whose code and reason were set by the last
        // UserAccountImpl.logout. The plain logout() leaves code -2, so no tip is shown;
        // logout(401, "expired") would show "expired(401)".
        UserAccount.UserAccountState userAccount = UserAccount.UserAccountState.LOGOUT;
        if (userAccount.getCode() != UserAccount.CODE_USER_LOGOUT) {
            StringBuilder sb = new StringBuilder();
            sb.append(userAccount.getReason()).append("(").append(userAccount.getCode()).append(")");
            showError(sb.toString());
        }
    }

    public static void showLoading(String message) {
        checkAndDismiss();
        ViewGroup viewGroup = getCurrentDecor();
        if (viewGroup != null) {
            sProgressHUD.showInViewWithStatus(viewGroup, message, SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        }
    }

    public static void showProgress(String message, int progress) {
        // A HUD that is already showing, of any kind, only gets its text replaced. Otherwise a new
        // progress HUD is shown, or nothing if there is no activity. "Uploading" at 42 reads
        // "Uploading(42%)".
        if (!sProgressHUD.isShowing()) {
            ViewGroup viewGroup = getCurrentDecor();
            if (viewGroup == null) {
                return;
            }
            sProgressHUD.showInViewWithProgress(viewGroup, message + "(" + progress + "%)", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        } else {
            sProgressHUD.setText(message + "(" + progress + "%)");
        }
        setProgress(progress);
    }

    private static void setProgress(int progress) {
        // Max is fixed at 100, so progress is read as a percentage from 0 to 100.
        sProgressHUD.getProgressBar().setMax(100);
        sProgressHUD.getProgressBar().setProgress(progress);
    }

    public static void dismiss(boolean anim) {
        if (anim) {
            sProgressHUD.dismiss();
        } else {
            sProgressHUD.dismissImmediately();
        }
    }
}
