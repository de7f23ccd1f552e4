/*
 * Loading screen that enters the room as soon as it is initialised. init calls LiveSDK.enterRoom
 * with the room id, user, sign and partner id taken from the presenter, then passes the returned
 * LiveRoom back to the presenter. The presenter's launch listener then calls itemStart, itemFinish
 * and the other view methods, and each call adds one line to a growing log in a TextView.
 * showSwitchDownLink makes the switch tip visible; tapping it switches the down link once and
 * hides the tip. setPresenter must be called before init, or no room is entered.
 */
package com.baijiahulian.live.ui.loading;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baijiahulian.live.ui.R;
import com.valravia.android.zenberix_basesdk.fragment.BaseFragment;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LiveRoom;

/**
 * 直播间loading界面：进入教室并显示启动日志
 */
public class LoadingFragment extends BaseFragment implements LoadingContract.View {
    public static final String TAG = LoadingFragment.class.getSimpleName();

    private LoadingContract.Presenter presenter;
    private TextView loadingLogTv;
    /**
     * Holds every log line so far; each update rewrites the whole TextView from it.
     */
    private final StringBuilder logBuilder = new StringBuilder();

    @Override
    public void setPresenter(LoadingContract.Presenter presenter) {
        super.setBasePresenter(presenter);
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_loading;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        loadingLogTv = (TextView) $.id(R.id.fragment_loading_log).view();
        Bundle args = getArguments();
        // The tech support line shows unless the arguments set show_tech_support to false; with no
        // arguments it shows.
        boolean showTechSupport = args == null || args.getBoolean("show_tech_support", true);
        $.id(R.id.fragment_loading_tech_support).visibility(showTechSupport ? View.VISIBLE : View.GONE);
        // Without a presenter there is nothing to enter, so the buttons stay unbound and the log
        // stays empty.
        if (presenter == null) {
            return;
        }
        $.id(R.id.fragment_loading_back).clicked(v -> presenter.back());
        $.id(R.id.fragment_loading_switch_tip).clicked(v -> {
            presenter.switchDownLinkType();
            $.id(R.id.fragment_loading_switch_tip).gone();
        });
        // 进入直播间，启动进度通过 launchListener 回调
        LiveRoom liveRoom = LiveSDK.enterRoom(
                getActivity(),
                presenter.getRoomId(),
                presenter.getUser().getNumber(),
                presenter.getUser().getName(),
                presenter.getUser().getActualName(),
                presenter.getUser().getType(),
                presenter.getUser().getAvatar(),
                presenter.getSign(),
                presenter.getPartnerId(),
                presenter.getLaunchListener());
        // The room object is handed over as soon as enterRoom returns, so the router has it for
        // later calls such as the down link switch.
        presenter.setLiveRoom(liveRoom);
    }

    @Override
    public void itemStart(String msg) {
        showLoadingLog(msg);
    }

    @Override
    public void itemFinish(String msg) {
        showLoadingLog(msg + getString(R.string.live_loading_log_success));
    }

    @Override
    public void launchFailed(String msg) {
        showLoadingLog(msg + getString(R.string.live_loading_log_failed));
    }

    /**
     * The retry count is not shown; each reconnect only adds one line.
     */
    @Override
    public void launchReconnect(String msg, int times) {
        showLoadingLog(msg + getString(R.string.live_loading_log_reconnect));
    }

    @Override
    public void launchFinish(String msg) {
        showLoadingLog(msg + getString(R.string.live_loading_log_success));
    }

    @Override
    public void showSwitchDownLink() {
        $.id(R.id.fragment_loading_switch_tip).visible();
    }

    /**
     * Lines that arrive before init has found the TextView are dropped, not kept in the builder.
     */
    private void showLoadingLog(String log) {
        if (loadingLogTv == null) {
            return;
        }
        logBuilder.append(log).append("\n");
        loadingLogTv.setText(logBuilder.toString());
    }
}
