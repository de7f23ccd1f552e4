/*
 * Fragment for the live-room control bar, with title, settings, announcement badge, screenshot,
 * mark-dot, exit, camera toggle and refresh buttons. init binds the views, wires click listeners
 * that forward to the presenter, then fills the title and hides the mark-dot button when the
 * presenter says so. Mark-dot clicks are gated on cloud recording plus class start, and by a
 * per-key 60-second cooldown kept in clickableWithKey. The cooldown starts when the presenter side
 * reports success through markDotSuccess. The announcement badge is shown only when the latest
 * announcement text differs from the copy stored for the current room.
 */
package com.baijiahulian.live.ui.mentoring.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.utils.SharePreferenceManagerUtil;
import com.valravia.android.zenberix_basesdk.fragment.BaseFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;

import io.reactivex.Observable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ControllerFragment extends BaseFragment implements ControllerContract.View {
    private TextView mTitleView;
    private ImageView mSettingView;
    private ImageView mAfficheView;
    private ImageView mAfficheNoticeView;
    private ImageView screenShot;
    private ImageView markPoint;
    private ImageView exitRoom;
    private ImageView ivVideo;//视频相关
    private ImageView ivRefresh;//刷新
    private ControllerContract.Presenter presenter;

    /**
     * Cooldown flags keyed by the mark-dot toast string, with true meaning a mark may be made. An
     * entry is created only by checkClickable, so before the first successful mark there is no
     * entry.
     */
    private Map<String, AtomicBoolean> clickableWithKey = new ConcurrentHashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.wzzb_liveplayer_mentoring_control;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        mTitleView = view.findViewById(R.id.fragment_mentoring_top_bar_title);
        mSettingView = view.findViewById(R.id.fragment_mentoring_top_bar_menu);
        mAfficheView = view.findViewById(R.id.fragment_mentoring_top_bar_affiche);
        mAfficheNoticeView = view.findViewById(R.id.fragment_mentoring_top_bar_affiche_notice);
        screenShot = view.findViewById(R.id.fragment_mentoring_screen_bt);
        markPoint = view.findViewById(R.id.fragment_mentoring_bottom_menu_mark_point);
        exitRoom = view.findViewById(R.id.fragment_mentoring_top_bar_back);
        ivVideo = view.findViewById(R.id.fragment_mentoring_video_status_change);
        ivRefresh = view.findViewById(R.id.fragment_mentoring_bottom_menu_room_refresh);
        // Listeners are wired before initData, and both use presenter, so setPresenter must
        // already have run or initData skips its work and clicks fail.
        onInitListeners();
        initData();
    }

    private void initData() {
        showClassTitle();
        //按配置隐藏打点入口
        if (presenter != null && presenter.isGoneMarkDot()) {
            markPoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPresenter(ControllerContract.Presenter presenter) {
        // The presenter is kept both in the base class and in this typed field, which the click
        // handlers use.
        setBasePresenter(presenter);
        this.presenter = presenter;
    }

    @Override
    public void showClassTitle() {
        // getLiveRoomParam is called up to three times; with no presenter, param or extra info,
        // the title keeps its layout text.
        if (presenter != null && presenter.getLiveRoomParam() != null && presenter.getLiveRoomParam().lPExtraInfo != null) {
            String title = presenter.getLiveRoomParam().lPExtraInfo.courseTitle;
            if (title != null) {
                mTitleView.setText(title);
            }
        }
    }

    @Override
    public void markDotSuccess() {
        // Starts the 60-second cooldown. On the first success the entry is created as true, then
        // set to false, and a timer restores it.
        checkClickable(getString(R.string.live_mark_little_on_minute));
    }

    @Override
    public void dismissAnnouncementNotice() {
        mAfficheNoticeView.setVisibility(View.GONE);
    }

    @Override
    public void notifyNewAnnouncement(IAnnouncementModel model) {
        // A null model or empty content hides the badge at the end of the method.
        if (model != null && !TextUtils.isEmpty(model.getContent())) {
            String lastContent = model.getContent();
            if (!TextUtils.isEmpty(model.getLink())) {
                // Link is appended straight to the content, e.g. content "A" and link "L" give
                // "AL", to match the stored form.
                lastContent = lastContent + model.getLink();
            }
            // The stored value is looked up by room id, which the presenter returns as "" when it
            // has no router.
            String last = SharePreferenceManagerUtil.loadLastAnnouncement(getContext(), presenter.getCurrentRoomId());
            // Any difference from the stored text, including no stored text, shows the badge; an
            // equal text falls through and hides it.
            if (!lastContent.equals(last)) {
                mAfficheNoticeView.setVisibility(View.VISIBLE);
                return;
            }
        }
        mAfficheNoticeView.setVisibility(View.GONE);
    }

    @Override
    public void closeCamera() {
        // The tag, not the icon, records the state that the ivVideo click handler reads.
        ivVideo.setTag("close");
        ivVideo.setImageResource(R.drawable.live_ic_mentoring_video_close);
    }

    @Override
    public void openCamera() {
        ivVideo.setTag("open");
        ivVideo.setImageResource(R.drawable.live_ic_mentoring_video);
    }

    private void onInitListeners() {
        screenShot.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            presenter.takeScreenShot();
        });

        markPoint.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            // Marking requires both cloud recording and a started class; otherwise only a toast is
            // shown.
            if (presenter.getCloudRecordStatus() && presenter.getIsClassStarted()) {
                // An existing false entry means a cooldown is running, so checkClickable normally
                // refuses and reports a repeat. A missing or true entry marks directly without
                // starting the cooldown, which waits for markDotSuccess.
                if (clickableWithKey.get(getString(R.string.live_mark_little_on_minute)) != null && !clickableWithKey.get(getString(R.string.live_mark_little_on_minute)).get()) {//初始化状态不用展示toast
                    if (checkClickable(getString(R.string.live_mark_little_on_minute))) {
                        presenter.mark();
                    }
                } else {
                    presenter.mark();
                }
            } else {
                showToast(getString(R.string.live_mark_class_un_start));
            }
        });

        exitRoom.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            presenter.exit();
        });

        mSettingView.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            presenter.navigateToSetting();
        });

        mAfficheView.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            presenter.navigateToAnnouncement();
            // The badge is hidden locally on open, whatever the presenter does.
            mAfficheNoticeView.setVisibility(View.GONE);
        });

        ivVideo.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            // Any tag other than "open", including the initial null tag, is treated as closed, so
            // the first tap turns the camera on.
            if ("open".equals(ivVideo.getTag())) {
                // When closing, the presenter is told first and the icon is updated after; when
                // opening, the icon changes first.
                presenter.changeCameraStatus(false);
                ivVideo.setTag("close");
                ivVideo.setImageResource(R.drawable.live_ic_mentoring_video_close);
            } else {
                ivVideo.setTag("open");
                ivVideo.setImageResource(R.drawable.live_ic_mentoring_video);
                presenter.changeCameraStatus(true);
            }
        });
        ivRefresh.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            presenter.refreshRoom();
        });
    }

    /**
     * 判断是否可以打点
     * 初始值为true
     * 成功打点之后为false
     * 打点失败之后依然为true
     * 成功打点之后一分钟之内不可打点
     */
    private boolean checkClickable(String key) {
        // The key is the mark-dot toast string, so it doubles as the message shown on a refused
        // click.
        if (!clickableWithKey.containsKey(key)) {
            clickableWithKey.put(key, new AtomicBoolean(true));
        }
        AtomicBoolean clickable = clickableWithKey.get(key);
        // true means no cooldown is running. The flag is cleared before the timer is subscribed,
        // so a second call in the same window sees false.
        if (clickable.get()) {
            clickable.set(false);
            // After 60 seconds the flag returns to true. If the timer never fires, the key stays
            // blocked.
            Observable.timer(60, TimeUnit.SECONDS).subscribe(new LPErrorPrintSubscriber<Long>() {
                @Override
                public void call(Long aLong) {
                    clickable.set(true);
                }
            });
            return true;
        } else {
            // A refused click is reported as a repeat, then the key string is shown as the toast.
            if (presenter != null) {
                presenter.repeatDotAction();
            }
            showToast(key);
            return false;
        }
    }

}
