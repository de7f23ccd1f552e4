/*
 * Builds one video tile as a FrameLayout. The constructor's isRecord flag puts either an
 * LPRecorderView or an LPPlayerView at the bottom of the stack. A centered loading/notice overlay
 * goes above it, and a name strip is pinned to the bottom edge. Children added later draw on top,
 * so the overlay and the name stay over the video surface. Callers switch the overlay between a
 * connecting spinner and a camera-off notice through the two state methods, and reach the surface
 * through its getter.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.utils.DisplayUtils;
import com.valravia.android.zenberix_basesdk.util.SVGALoader;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.opensource.svgaplayer.SVGAImageView;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.wrapper.impl.LPPlayerView;
import com.zenberix.livecore.wrapper.impl.LPRecorderView;

public class VideoRenderView extends FrameLayout{

    private LPPlayerView lpPlayerView;
    private  LPRecorderView recorderView;
    private TextView tvName;
    private LinearLayout.LayoutParams flLp;
    private Context context;
    /**
     * Starts at -1 as a not-yet-loaded marker. The surface init path swaps in the live_white color
     * before initOtherViews reads it for the name text.
     */
    int color_2 = -1;
    private SVGAImageView loadingSiv;
    private View loadingView;
    private ImageView mediaChangeIv;
    private TextView mediaChangeState;

    public VideoRenderView(@NonNull Context context) {
        this(context , false);
    }

    public VideoRenderView(@NonNull Context context, boolean isRecord) {
        this(context,null , isRecord);
    }

    public VideoRenderView(@NonNull Context context, @Nullable AttributeSet attrs, boolean isRecord) {
        this(context, attrs, 0 , isRecord);
    }

    public VideoRenderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr , boolean isRecord) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Only one of the two surfaces is created, so for a given instance one of getRecorderView
        // and getLPPlayerView returns null.
        if (!isRecord){
            initVideoView();
        }else {
            initRecordView();
        }
        // Must follow the surface setup for two reasons: color_2 is loaded there, and adding the
        // overlays after the surface keeps them drawn above it.
        initOtherViews();
    }

    private void initRecordView(){
        // These are LinearLayout params that wrap content, and they stay until resetLayoutParams
        // replaces them with explicit sizes.
        flLp = new LinearLayout.LayoutParams(
           LinearLayout.LayoutParams.WRAP_CONTENT,
           LinearLayout.LayoutParams.WRAP_CONTENT
        );
        setLayoutParams(flLp);

        if(color_2 == -1){
            color_2 = ContextCompat.getColor(getContext(), R.color.live_white);
        }

        recorderView = new LPRecorderView(context);
        // Surface-backed rendering with a media-overlay Z order, the same setup as the player
        // branch in initVideoView.
        recorderView.setViewType(LPConstants.LPVideoViewType.SURFACE_VIEW);
        recorderView.setZOrderMediaOverlay(true);
        addView(recorderView);

    }
    private void initVideoView() {
        flLp = new LinearLayout.LayoutParams(
           LinearLayout.LayoutParams.WRAP_CONTENT,
           LinearLayout.LayoutParams.WRAP_CONTENT
        );
        setLayoutParams(flLp);

        if(color_2 == -1){
            color_2 = ContextCompat.getColor(getContext(), R.color.live_white);
        }

        lpPlayerView = new LPPlayerView(context);
        lpPlayerView.setViewType(LPConstants.LPVideoViewType.SURFACE_VIEW);
        lpPlayerView.setZOrderMediaOverlay(true);
        addView(lpPlayerView);


    }

    private void initOtherViews() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Inflated with no root, so the layout root's own params are not applied and the centered
        // MATCH_PARENT params below are set explicitly.
        loadingView = LayoutInflater.from(context).inflate(R.layout.item_video_render_connect_noitce, null, false);
        mediaChangeIv= loadingView.findViewById(R.id.item_video_render_notice_iv);
        loadingSiv = loadingView.findViewById(R.id.item_video_render_load_siv);
        mediaChangeState = loadingView.findViewById(R.id.item_video_render_notice_state);
        layoutParams.gravity = Gravity.CENTER;
        loadingView.setLayoutParams(layoutParams);
        addView(loadingView);

        tvName = new TextView(getContext());
        // The name strip is 30dp tall, and gravity BOTTOM anchors it to the lower edge. Padding of
        // 8dp top and 7dp bottom leaves a 15dp band for the single text line.
        LayoutParams layoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(getContext(), 30));
        layoutParams1.gravity = Gravity.BOTTOM;
        tvName.setGravity(Gravity.LEFT);
        tvName.setTextColor(color_2);
        tvName.setPadding(DisplayUtils.dip2px(getContext(), 10),DisplayUtils.dip2px(getContext(), 8), 0,DisplayUtils.dip2px(getContext(), 7));
        tvName.setLines(1);
        tvName.setTextSize(11);
        // The background comes from SkinManager, so the shadow behind the name follows the active
        // skin.
        tvName.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.live_ic_video_speak_shadow));
        tvName.setLayoutParams(layoutParams1);
        tvName.setTextColor(getResources().getColor(R.color.live_white));
        addView(tvName);
        // Runs last because it needs loadingSiv, which is found in the inflated overlay above.
        initViews();
    }

    public TextView getTvName() {
        return tvName;
    }


    private void initViews() {

        // The animation asset is named by a string resource and loaded into the spinner view of
        // the overlay.
        SVGALoader.getInstance().loadIS(context,getResources().getString(R.string.live_skin_video_render_loading) , loadingSiv);
    }

    public void setNameAndGroup(String name, String group){

        // Name and group are joined with no separator, so "Host" and "G1" give "HostG1". The
        // result is kept to one line of at most 8 ems, and a null argument shows as the text null
        // through string concatenation.
        tvName.setMaxEms(8);
        tvName.setSingleLine();
        tvName.setText(name + group);

    }
    public void resetLayoutParams(int width , int height){
        // Width and height go straight into new LinearLayout params, so they are pixel sizes or
        // the MATCH_PARENT/WRAP_CONTENT constants.
        flLp = new LinearLayout.LayoutParams(width, height);
        setLayoutParams(flLp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public LPRecorderView getRecorderView() {
        return recorderView;
    }

    public LPPlayerView getLPPlayerView() {
        return lpPlayerView;
    }

    public View getLoadingView() {
        return loadingView;
    }

    /**
     * 设置摄像头已关闭状态
     * */
    public void changeVideoFalseState(){
        // Shows the overlay with the static icon in place of the spinner and sets the camera-off
        // text. Each visibility change is also reported to VdsAgent.
        loadingView.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(loadingView, VISIBLE);
        loadingSiv.setVisibility(GONE);
        mediaChangeIv.setVisibility(VISIBLE);
        mediaChangeState.setText("已关闭摄像头");
        mediaChangeState.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(mediaChangeState, VISIBLE);
    }
    /**
     * 设置状态为加载中
     * */
    public void changeLoadingState(){
        // The inverse of changeVideoFalseState: the spinner is shown, the icon is hidden and the
        // connecting text is set. Neither method hides the overlay; getLoadingView exposes it so
        // callers can.
        loadingView.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(loadingView, VISIBLE);
        loadingSiv.setVisibility(VISIBLE);
        mediaChangeIv.setVisibility(GONE);
        mediaChangeState.setText("连接中...");
        mediaChangeState.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(mediaChangeState, VISIBLE);
    }
}
