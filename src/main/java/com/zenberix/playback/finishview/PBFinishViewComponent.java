/*
 * Builds the end-of-playback screen: replay, exit and menu buttons, the finished session's title
 * and summary, and, when the engine holds more than one session, a horizontal strip of session
 * cards. bindStateGetter wires the buttons and fills the views from the status getter's custom
 * info. The adapter reads its cards straight from the engine's parameter list on every bind.
 * Choosing replay or a card raises a play-select event with an entity number and session id, asks
 * for the loading component, then releases this component. The card for the current session is
 * highlighted and may take its length from the player.
 */
package com.zenberix.playback.finishview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.pbvm.ZenbeRixPlayBackEngine;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.ui.event.UIEventKey;
import com.zenberix.playback.ui.listener.PlayerStatusGetter;
import com.zenberix.playback.util.RecyclerViewNoBugLinearLayoutManager;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.dralania.liveback.ui.util.VideoUtils;

/**
 * Registered under FINISH_VIEW_COMPONENT; its views are found once in onInitView and filled in
 * bindStateGetter.
 */
public class PBFinishViewComponent extends BaseComponent {
    private RecyclerView finishView;
    private LinearLayout rePlayTV;
    private ImageView cancel;
    private TextView mTitleTv;
    private TextView mSummary;
    private ImageView mLiveBackMenuBtn;


    public PBFinishViewComponent(Context context) {
        super(context);
    }

    @Override
    protected View onCreateComponentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.wzzb_gt_component_finish_view, null);
    }

    @Override
    protected void onInitView() {
        finishView = (RecyclerView) findViewById(R.id.activity_playback_finish_rv);
        rePlayTV = (LinearLayout) findViewById(R.id.activity_playback_finish_replay);
        cancel = (ImageView) findViewById(R.id.activity_playback_container_finish_cancel);
        mTitleTv = (TextView) findViewById(R.id.liveback_title_last);
        mSummary = (TextView) findViewById(R.id.liveback_summary_last);
        mLiveBackMenuBtn = (ImageView) findViewById(R.id.activity_playback_container_finish_menu);
    }

    @Override
    public void bindStateGetter(PlayerStatusGetter statusGetter) {
        super.bindStateGetter(statusGetter);
        // Replay reports entity number and session id (-80045), asks for the loading component
        // (-80038), then releases this component. Without custom info the ids are left out of the
        // bundle.
        rePlayTV.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            Bundle bundle1 = new Bundle();
            if (statusGetter.getCustomInfo() != null) {
                bundle1.putString("string_data", statusGetter.getCustomInfo().entityNumber);
                bundle1.putString("string_data1", statusGetter.getCustomInfo().sessionId);
            }
            notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_PLAY_GT_SELECT, bundle1);
            Bundle bundle = BundlePool.obtain();
            bundle.putSerializable("serializable_data", ComponentKey.LOADING_COMPONENT);
            notifyComponentEvent(UIEventKey.CUSTOM_CODE_ADD_NEW_COMPONENT, bundle);
            releaseComponent();
        });
        // Exit and menu only raise their events with an empty pooled bundle, leaving this
        // component in place.
        cancel.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_EXIT, BundlePool.obtain());
        });
        mLiveBackMenuBtn.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_MORE, BundlePool.obtain());
        });

        // Title and summary are each hidden when empty; without custom info they keep the layout's
        // defaults.
        if (statusGetter.getCustomInfo() != null) {
            String title = statusGetter.getCustomInfo().title;
            String summary = statusGetter.getCustomInfo().summary;

            int titleVisibility = TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE;
            mTitleTv.setVisibility(titleVisibility);
            VdsAgent.onSetViewVisibility((View) mTitleTv, titleVisibility);
            int summaryVisibility = TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE;
            mSummary.setVisibility(summaryVisibility);
            VdsAgent.onSetViewVisibility((View) mSummary, summaryVisibility);

            // summaryLen counts the summary plus the two brackets added below. A 3-character
            // summary gives 5, and with a 25-character title the total of 30 exceeds 26, so the
            // title is capped at 21 ems. A 24-character summary gives 26, which caps the title at
            // 26 ems.
            int summaryLen = TextUtils.isEmpty(summary) ? 0 : summary.length() + 2;
            if (summaryLen >= 26) {
                mTitleTv.setMaxEms(summaryLen);
            } else if (title != null && title.length() + summaryLen > 26) {
                mTitleTv.setMaxEms(26 - summaryLen);
            }

            mTitleTv.setText(title);
            // Brackets are added even when the summary is empty, though the view is hidden then.
            mSummary.setText("[" + summary + "]");
        }

        // The card strip appears only with two or more sessions; otherwise its whole container is
        // hidden.
        if (ZenbeRixPlayBackEngine.getInstance().getParams().size() > 1) {
            RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            finishView.setLayoutManager(layoutManager);
            finishView.setAdapter(new FinishViewAdapter());
            finishView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) finishView, View.VISIBLE);
        } else {
            View view = findViewById(R.id.activity_playback_finish_rl_tv);
            view.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(view, View.GONE);
        }
    }

    /**
     * Adapter over the engine's parameter list, which is read again at each call, so a position
     * indexes that list directly.
     */
    class FinishViewAdapter extends RecyclerView.Adapter<FinishHolder> {

        @NonNull
        @Override
        public FinishHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FinishHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_liveback_finish_view, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FinishHolder holder, final int position) {
            holder.pbContainerFinishRl.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) holder.pbContainerFinishRl, View.VISIBLE);
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.bg_2a2b37)
                    .error(R.drawable.default_playbacklist_pic);
            Glide.with(getContext())
                    .load(ZenbeRixPlayBackEngine.getInstance().getParams().get(position).getBIZParams().cover)
                    .apply(options)
                    .into(holder.pbContainerFinishIV);
            holder.pbContainerFinishRlTv.setText(ZenbeRixPlayBackEngine.getInstance().getParams().get(position).getBIZParams().sessionTitle);
            int duration;
            // A card is current when its session id, as a string, equals the custom info's session
            // id; that card shows the highlight, and a stored duration of 0 falls back to the
            // player's duration.
            if (statusGetter.getCustomInfo() != null && statusGetter.getCustomInfo().sessionId.equals(String.valueOf(ZenbeRixPlayBackEngine.getInstance().getParams().get(position).getVideoInfoParams().getSessionId()))) {
                //如果是当前回放，就获取当前回看视频回放时长
                duration = ZenbeRixPlayBackEngine.getInstance().getParams().get(position).getBIZParams().duration == 0 ? ZenbeRixPlayBackEngine.getInstance().getPlayer().getDuration() : ZenbeRixPlayBackEngine.getInstance().getParams().get(position).getBIZParams().duration;
                holder.pbContainerFinishRlBg.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility((View) holder.pbContainerFinishRlBg, View.VISIBLE);
            } else {
                //如果不是当前回放就获取列表返回时长字段
                duration = ZenbeRixPlayBackEngine.getInstance().getParams().get(position).getBIZParams().duration;
                holder.pbContainerFinishRlBg.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) holder.pbContainerFinishRlBg, View.GONE);
            }
            holder.pbContainerFinishIVTime.setText(VideoUtils.formatDuration(duration));
            // A card tap takes the same steps as replay, using the tapped card's entity number and
            // session id, read from the engine at tap time.
            holder.pbContainerFinishIV.setOnClickListener(view -> {
                VdsAgent.lambdaOnClick(view);
                Bundle bundle1 = new Bundle();
                bundle1.putString("string_data", ZenbeRixPlayBackEngine.getInstance().getParams().get(position).getVideoInfoParams().getEntityNumber());
                bundle1.putString("string_data1", String.valueOf(ZenbeRixPlayBackEngine.getInstance().getParams().get(position).getVideoInfoParams().getSessionId()));
                notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_PLAY_GT_SELECT, bundle1);
                Bundle bundle = BundlePool.obtain();
                bundle.putSerializable("serializable_data", ComponentKey.LOADING_COMPONENT);
                notifyComponentEvent(UIEventKey.CUSTOM_CODE_ADD_NEW_COMPONENT, bundle);
                releaseComponent();
            });
        }

        @Override
        public int getItemCount() {
            // The count follows the engine's list size at each call.
            return ZenbeRixPlayBackEngine.getInstance().getParams().size();
        }
    }

    /**
     * Holds each card's frame, cover, time label, highlight and title views, looked up once per
     * inflated item.
     */
    static class FinishHolder extends RecyclerView.ViewHolder {
        RelativeLayout pbContainerFinishRl;
        ImageView pbContainerFinishIV;
        TextView pbContainerFinishIVTime;
        TextView pbContainerFinishRlBg;
        TextView pbContainerFinishRlTv;

        public FinishHolder(View itemView) {
            super(itemView);
            pbContainerFinishRl = itemView.findViewById(R.id.activity_playback_finish_rl_pre);
            pbContainerFinishIV = itemView.findViewById(R.id.activity_playback_finish_rl_pre_iv);
            pbContainerFinishIVTime = itemView.findViewById(R.id.activity_playback_finish_rl_pre_time);
            pbContainerFinishRlBg = itemView.findViewById(R.id.activity_playback_finish_rl_pre_iv_bg);
            pbContainerFinishRlTv = itemView.findViewById(R.id.activity_playback_finish_rl_pre_tv);
        }
    }

    @Override
    public ComponentKey getKey() {
        return ComponentKey.FINISH_VIEW_COMPONENT;
    }
}
