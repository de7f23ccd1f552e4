/*
 * Shows a tap-through guide overlay on top of playback and then removes itself. Views are inflated
 * and looked up first, and bindStateGetter then reads the custom parameters to choose which tip to
 * show. If there are no parameters, it releases the component at once. When entityType is "2", one
 * tip is shown and hides itself and the overlay on tap. Otherwise, taps on the overlay step
 * through three image tips in order. Each step asks for the controller to be shown and reports a
 * click statistic, and the last tap releases the component.
 */
package com.zenberix.playback.ui.component.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.ui.event.UIEventKey;
import com.zenberix.playback.ui.listener.PlayerStatusGetter;
import com.zenberix.playback.util.PBActionStatistics;

public class GuideComponent extends BaseComponent {
    /**
     * Overlay root whose click listener drives the three-step tip sequence.
     */
    private RelativeLayout guideView;
    /**
     * Single tip used only when entityType is "2"; its own click dismisses it.
     */
    private RelativeLayout liveBackVideoTip;
    /**
     * The three step tips below hold the current step only through which one is VISIBLE; the
     * overlay click handler reads them to pick the next step.
     */
    private ImageView liveBackShowMarkTip;
    private ImageView liveBackMakeMarkTip;
    private ImageView liveBackSnapShotTip;

    public GuideComponent(Context context) {
        super(context);
    }

    @Override
    protected View onCreateComponentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.wzzb_playback_guide, null, false);
    }

    @Override
    protected void onInitView() {
        guideView = (RelativeLayout) findViewById(R.id.wzzb_guide_gesture_view);
        liveBackVideoTip = (RelativeLayout) findViewById(R.id.layout_live_back_video_tip);
        liveBackShowMarkTip = (ImageView) findViewById(R.id.center_right_show_mark_point_tip);
        liveBackMakeMarkTip = (ImageView) findViewById(R.id.center_right_make_mark_point_tip);
        liveBackSnapShotTip = (ImageView) findViewById(R.id.center_right_snap_shot_tip);
    }

    @Override
    public void bindStateGetter(PlayerStatusGetter statusGetter) {
        super.bindStateGetter(statusGetter);
        CustomParams customParams=statusGetter.getCustomInfo();
        if (customParams!=null){
            // entityType "2" takes the single-tip path; any other value starts the sequence at the
            // show-mark tip.
            if (customParams.entityType.equals("2")){
                guideView.setVisibility(View.VISIBLE);
                liveBackVideoTip.setVisibility(View.VISIBLE);
            } else {
                guideView.setVisibility(View.VISIBLE);
                liveBackShowMarkTip.setVisibility(View.VISIBLE);
            }
        }else {
            // With no custom parameters, no tip can be chosen, so the component is released
            // instead of shown.
            releaseComponent();
        }
    }

    @Override
    public ComponentKey getKey() {
        return ComponentKey.GUIDE_COMPONENT;
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();
        liveBackVideoTip.setOnClickListener(v -> {
            // Hides both the tip and the overlay; this path does not release the component.
            liveBackVideoTip.setVisibility(View.GONE);
            guideView.setVisibility(View.GONE);
        });
        guideView.setOnClickListener(v -> {
            // Step order is show-mark, then make-mark, then snapshot, and the first VISIBLE tip in
            // that order is the current step. For example, with show-mark visible, a tap hides it
            // and shows make-mark.
            if (liveBackShowMarkTip.getVisibility()==View.VISIBLE){
                notifyComponentEvent( UIEventKey.CUSTOM_CODE_REQUEST_SHOW_CONTROLLER , null);
                liveBackShowMarkTip.setVisibility(View.GONE);
                liveBackMakeMarkTip.setVisibility(View.VISIBLE);
                // Each step reports its own fixed statistics identifier with the click.
                PBActionStatistics.getInstance().onClickReport(getContext(), "4988429613885440");
            }else if (liveBackMakeMarkTip.getVisibility()==View.VISIBLE){
                notifyComponentEvent( UIEventKey.CUSTOM_CODE_REQUEST_SHOW_CONTROLLER , null);
                liveBackMakeMarkTip.setVisibility(View.GONE);
                liveBackSnapShotTip.setVisibility(View.VISIBLE);
                PBActionStatistics.getInstance().onClickReport(getContext(), "4439980269922304");
            } else {
                // Reached when neither of the first two tips is visible, which is the snapshot
                // step; the overlay goes INVISIBLE and the component releases itself.
                notifyComponentEvent( UIEventKey.CUSTOM_CODE_REQUEST_SHOW_CONTROLLER , null);
                liveBackSnapShotTip.setVisibility(View.GONE);
                guideView.setVisibility(View.INVISIBLE);
                PBActionStatistics.getInstance().onClickReport(getContext(), "4439982543169536");
                releaseComponent();
            }
        });
    }
}
