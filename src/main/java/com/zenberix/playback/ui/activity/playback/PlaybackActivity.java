/*
 * Playback screen that inflates its layout and attaches the playback view to the engine in init,
 * after hiding system bars and logging a timing step. While resumed it follows audio focus,
 * playing on gain and pausing on loss. Permission results go to the view as an event bundle. Back
 * presses open a reusable exit confirmation, and the router's exit call can bypass it. onDestroy
 * tears down the view, the dialog and the helper singletons.
 */
package com.zenberix.playback.ui.activity.playback;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valravia.android.zenberix_basesdk.activity.WzzbBaseActivity;
import com.zenberix.playback.playback.PlaybackView;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.event.UIEventKey;
import com.zenberix.playback.ui.listener.PlaybackRouterListener;
import com.dralania.liveback.ui.util.AudioFocusUtil;
import com.zenberix.playback.util.NetWatchUtil;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.wzzbvideoplayer.statistics.PlayerStatisticsHelper;

/**
 * 回放界面
 */

public class PlaybackActivity extends WzzbBaseActivity implements PlaybackRouterListener {

    private PlaybackView pbView;
    private MaterialDialog exitDialog;

    /**
     * Set to true in init and to false once instance state is saved.
     */
    private boolean shouldRelease = true;

    @Override
    protected int getLayoutId() {
        return R.layout.wzzb_playback_layout;
    }

    @Override
    protected void initViews() {
        // The layout must contain this id as a PlaybackView, or the cast fails.
        pbView = (PlaybackView) fvbId(R.id.wzzb_layout_playback_playbackview);
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        adjustLayout(getWindow());
        // Records the step name with the current wall-clock time in milliseconds.
        frameReport();

        pbView.attachPlaybackEngine();

        shouldRelease = true;
    }

    private void frameReport() {
        PlayerStatisticsHelper.saveStep("step11", System.currentTimeMillis());
    }

    private void adjustLayout(Window window) {
        int currentUiVisibility = window.getDecorView().getSystemUiVisibility();
        int uiVisibility = currentUiVisibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // These four flags need API 16, so older devices only get navigation hiding.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        window.getDecorView().setSystemUiVisibility(uiVisibility);
    }

    @Override
    protected void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The bundle comes from a pool. Permissions, request code and grant results go under these
        // keys, and the event is sent only if the view exists.
        Bundle bundle = BundlePool.obtain();
        bundle.putStringArray("string_data", permissions);
        bundle.putInt("int_data", requestCode);
        bundle.putIntArray("string_data1", grantResults);
        if (pbView != null) {
            pbView.onPlayEvent(UIEventKey.CUSTOM_CODE_RESULT_PERMISSION, bundle);
        }
    }

    @Override
    public void exit(boolean hasExit) {
        // true skips the confirmation and goes straight to the default back handling; false shows
        // the exit dialog.
        if (hasExit) {
            super.onBackPressed();
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered again on each resume. Focus changes play or pause only once the view is
        // initialized.
        AudioFocusUtil.requestFocus(this, new AudioFocusUtil.OnAudioFocusListener() {
            @Override
            public void onGainFocus() {
                if (pbView != null && pbView.isInitialized()) {
                    pbView.requestPlay();
                }
            }

            @Override
            public void onLossFocus(int focusChange) {
                if (pbView != null && pbView.isInitialized()) {
                    pbView.requestPause();
                }
            }
        });
    }

    @Override
    protected void onActivityRenderOver() {

    }

    @Override
    public void onBackPressed() {

        // Built once and reused. The positive button calls super.onBackPressed, bypassing this
        // override so the dialog does not open again.
        if (exitDialog == null) {
            exitDialog = new MaterialDialog.Builder(this)
                    .title("提示")
                    .content("确定要退出教室吗？")
                    .contentColor(getResources().getColor(R.color.liveback_chat_student_name))
                    .positiveColor(getResources().getColor(R.color.liveback_orange_200))
                    .positiveText("确定退出")
                    .negativeColor(getResources().getColor(R.color.liveback_text_color))
                    .negativeText("取消")
                    .onPositive((dialog, which) -> {
                        super.onBackPressed();
                    })
                    .onNegative((dialog, which) -> {
                        dialog.dismiss();
                    }).build();
        }

        Window window = exitDialog.getWindow();
        if (window != null) {
            // The dialog window takes input focus only once shown, so showing it does not bring
            // back the system bars. Its system bars are hidden like the activity's.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            adjustLayout(window);
        }
        // Shown only if not already visible, so repeated back presses do not stack it.
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
        // Once the dialog is shown, the window is made focusable again.
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    protected void onNetStateChanged() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        shouldRelease = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The view, the dialog and the audio-focus, network-watch and statistics helpers are
        // released. The dialog is nulled so a later back press would build a new one.
        if (pbView != null) {
            pbView.destroy();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }

        AudioFocusUtil.release();
        NetWatchUtil.getInstance().release();
        PBActionStatistics.getInstance().release();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
