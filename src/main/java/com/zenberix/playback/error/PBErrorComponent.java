/*
 * Shows the player's error overlay with the failing code and message, and lets the user retry
 * playback or leave the page. onInitView binds the three views and hides the root, so it must run
 * before showError, dismissError or onInitListeners, which all dereference those fields. showError
 * and dismissError toggle the root view and the container together and write or clear the message.
 * Tapping the container asks for a loading component, stamps a retry time, hides the overlay and
 * then calls requestReplay; tapping back sends an exit request with no payload.
 */
package com.zenberix.playback.error;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.ui.component.error.ErrorComponent;
import com.zenberix.playback.ui.event.UIEventKey;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.wzzbvideoplayer.statistics.PlayerStatisticsHelper;

/**
 * 播放器操作View——错误提示View
 */
public class PBErrorComponent extends ErrorComponent {

    private TextView mErrorContainer, mErrorTxt;
    private ImageView back;

    public PBErrorComponent(Context context) {
        super(context);
    }

    @Override
    public void showError(int code, String msg) {
        View view = getView();
        view.setVisibility(View.VISIBLE);
        // Each setVisibility is followed by the matching VdsAgent call with the same value, so the
        // tracking SDK sees the same visibility change.
        VdsAgent.onSetViewVisibility(view, View.VISIBLE);
        mErrorContainer.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mErrorContainer, View.VISIBLE);
        // For code 500 and msg "timeout" the text reads "( code : 500  msg : timeout )"; a null
        // msg prints as "null".
        String error = "( code : " + code + "  msg : " + msg + " )";
        mErrorTxt.setText(error);
    }

    @Override
    public void dismissError() {
        View view = getView();
        view.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(view, View.GONE);
        mErrorContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mErrorContainer, View.GONE);
        mErrorTxt.setText("");
    }

    @Override
    protected View onCreateComponentView(Context context) {
        // Inflated with no parent; the base component owns where the view is attached.
        return LayoutInflater.from(context).inflate(R.layout.wzzb_layout_pb_room_play_error, null);
    }

    @Override
    protected void onInitView() {
        mErrorTxt = (TextView) findViewById(R.id.ayout_liveback_control_error_info_txt);
        mErrorContainer = (TextView) findViewById(R.id.ayout_liveback_control_error_info_container);
        back = (ImageView) findViewById(R.id.wzzb_component_error_back);
        View view = getView();
        // The overlay starts hidden and stays so until showError is called.
        view.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(view, View.GONE);
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();
        // The order matters: the loading component is requested first, then the overlay is hidden,
        // then requestReplay runs, so the loader is already in place when the replay begins.
        mErrorContainer.setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            Bundle bundle = BundlePool.obtain();
            bundle.putSerializable("serializable_data", ComponentKey.LOADING_COMPONENT);
            notifyComponentEvent(UIEventKey.CUSTOM_CODE_ADD_NEW_COMPONENT, bundle);
            // 为重新请求记录重新请求时间
            PlayerStatisticsHelper.saveStep("step0", System.currentTimeMillis());

            dismissError();
            requestReplay();
        });

        // 发送退出页面事件
        back.setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_EXIT, null);
        });
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
