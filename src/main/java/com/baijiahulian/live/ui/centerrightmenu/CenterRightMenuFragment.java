/*
 * Wires the center-right menu's mark-point and screenshot buttons to the presenter. A mark is
 * requested only while cloud recording is on and class has started. A per-key flag, reset by a
 * 60-second timer, blocks repeat marks within a minute, and that cooldown starts when
 * markDotSuccess is called.
 */
package com.baijiahulian.live.ui.centerrightmenu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baijiahulian.live.ui.R;
import com.valravia.android.zenberix_basesdk.fragment.BaseFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;

import io.reactivex.Observable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class CenterRightMenuFragment extends BaseFragment implements CenterRightContract.View {
    public static final String TAG = CenterRightMenuFragment.class.getSimpleName();

    private CenterRightContract.Presenter presenter;

    private ImageView markPoint;
    private ImageView screenShot;

    //计时器状态
    private Map<String, AtomicBoolean> clickableWithKey = new ConcurrentHashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_center_right_menu;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initViews();
        initListeners();
    }

    private void initListeners() {
        markPoint.setOnClickListener(v->{
            VdsAgent.lambdaOnClick(v);
            if (presenter == null) {
                return;
            }
            if (presenter.getCloudRecordStatus() && presenter.getIsClassStart()) {
                // No flag yet, or the cooldown has ended: request the mark directly without
                // starting a cooldown.
                if (clickableWithKey.get(getString(R.string.live_mark_little_on_minute)) == null || clickableWithKey.get(getString(R.string.live_mark_little_on_minute)).get()) {
                    presenter.prepareMark();
                }else {
                    // The flag is false here, so checkClickable normally reports a repeat and
                    // returns false, leaving prepareMark uncalled.
                    if (checkClickable(getString(R.string.live_mark_little_on_minute))){
                        presenter.prepareMark();
                    }
                }
            } else{
                Toast toast = Toast.makeText(getActivity(), getString(R.string.live_mark_class_un_start), Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
            }
        });

        screenShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if(presenter != null){
                    presenter.snapshot();
                }
            }
        });
    }

    /**
     * Starts the cooldown after a successful mark; a second call within the minute reports a
     * repeat instead.
     */
    public void markDotSuccess() {
        checkClickable(getString(R.string.live_mark_little_on_minute));
    }

    private void initViews() {
        markPoint = (ImageView) view.findViewById(R.id.center_right_mark_point_bt);
        screenShot = (ImageView) view.findViewById(R.id.center_right_screenshot);
    }


    @Override
    public void setPresenter(CenterRightContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Creates the flag as true when it is absent. If the flag is true, this sets it false,
     * schedules a 60-second reset and returns true; for example, a success at 0 s blocks marks
     * until 60 s. If the flag is false, this reports a repeat to the presenter, passes the key
     * text to showToast and returns false.
     */
    private boolean checkClickable(String key) {
        if (!clickableWithKey.containsKey(key)) {
            clickableWithKey.put(key, new AtomicBoolean(true));
        }

        AtomicBoolean clickable = clickableWithKey.get(key);
        if (clickable.get()) {
            clickable.set(false);
            Observable.timer(60, TimeUnit.SECONDS).subscribe(new LPErrorPrintSubscriber<Long>() {
                @Override
                public void call(Long aLong) {
                    clickable.set(true);
                }

            });
            return true;
        } else {
            //已经标记
            if (presenter != null) {
                presenter.repeatDotAction();
            }
            showToast(key);
            return false;
        }

    }

}
