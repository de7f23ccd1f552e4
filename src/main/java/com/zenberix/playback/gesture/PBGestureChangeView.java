/*
 * Playback gesture overlay that inflates one layout and switches among sub-panels. The panels are
 * a centre icon with a progress bar for volume and brightness, a dot card with title, icon,
 * background and either text, stars or a score, and a thumbnail preview with a time label. Callers
 * pick a panel with setImageResource, setPointView, setLoading or setPreviewImage, fill it through
 * the setters, call show, and later call setHideRunnable. The isPreviewShow flag set by show
 * decides whether the hide is immediate or delayed by duration milliseconds. Every visibility
 * change is also reported to VdsAgent.
 */
package com.zenberix.playback.gesture;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valravia.android.zenberix_basesdk.util.ImageLoader;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.gesture.WSeekBar;
import com.valravia.android.zenberix_basesdk.util.DisplayUtils;
import com.zenberix.playback.util.PBConstants;

/**
 * 视频回看，手势封装
 */
public class PBGestureChangeView extends LinearLayout {
    
    private static final String TAG = "gesturetest";
    
    private ImageView iv_center;//更改亮度，音量的图片
    private WSeekBar pb;//音量、亮度的进度条
    private LinearLayout previewProgress;
    private RelativeLayout relativeLayoutCenter;
    private RelativeLayout previewCenterPoint;
    private RelativeLayout previewCenter;
    private TextView previewDuration;//时间预览
    private LinearLayout previewLoading;//预览背景
    private ImageView previewImage;//预览图片
    private TextView previewTitle;//标题
    private TextView previewContent;//内容
    private ImageView previewRightIcon;
    private LinearLayout previewContentImage;
    private TextView previewScore;
    
    /**
     * Stored by setPointSecond and read back through getPointSecond; nothing else in this view
     * reads it.
     */
    private int pointSecond;// 打点秒
    
    /**
     * True after show(false) and false after show(true); setHideRunnable uses it to choose between
     * hiding at once and hiding after a delay.
     */
    private boolean isPreviewShow;//是否显示预览
    
    /**
     * A single instance is kept so removeCallbacks can cancel the pending hide before it is posted
     * again.
     */
    private HideRunnable mHideRunnable;//隐藏
    /**
     * Delay in milliseconds for the delayed hide; defaults to one second and is changed through
     * setDuration.
     */
    private int duration = 1000;
    
    public PBGestureChangeView(Context context) {
        super(context);
        init(context);
    }
    
    public PBGestureChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    /**
     * Every setter dereferences the child views found here, so they would throw if used before
     * init ran; both constructors call it.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wzzb_gt_gesture_change, this);
        //findViewById
        iv_center = findViewById(R.id.iv_center);
        pb = findViewById(R.id.layout_liveback_gesture_change_pb);
        previewProgress = findViewById(R.id.layout_preview_duration);
        relativeLayoutCenter = findViewById(R.id.layout_center_conctol);
        previewCenterPoint = findViewById(R.id.layout_preview_point);
        previewDuration = findViewById(R.id.text_duration);
        previewLoading = findViewById(R.id.layout_preview_image);
        previewImage = findViewById(R.id.image_preview);
        previewTitle = findViewById(R.id.text_preview_title);
        previewContent = findViewById(R.id.text_preview_content);
        previewRightIcon = findViewById(R.id.preview_point_icon);
        previewContentImage = findViewById(R.id.layout_voice_grade);
        previewCenter = findViewById(R.id.preview_center);
        previewScore = findViewById(R.id.text_preview_score);
        mHideRunnable = new HideRunnable();
        
        // The overlay starts hidden and appears only when show is called.
        setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(this, View.GONE);
    }
    
    /**
     * 显示
     */
    public void show(boolean isGone) {
        // The flag is updated before the early return, so the hide path follows the latest call
        // even while already visible, though the background is then left unchanged.
        isPreviewShow = !isGone;
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        // For example, show(false) gives the preview a black backdrop, while show(true) keeps
        // volume and brightness over a transparent one.
        if (!isGone) {
            setBackgroundColor(getResources().getColor(R.color.liveback_preview_black_bg));
        } else {
            setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(this, View.VISIBLE);
    }
    
    /**
     * 隐藏
     */
    public void setHideRunnable() {
        // Preview mode hides immediately without touching the pending runnable.
        if (isPreviewShow) {
            setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this, View.GONE);
        } else {
            // Removing before posting restarts the timer on each call, so with the default 1000
            // the overlay disappears one second after the last request, not the first.
            if (mHideRunnable != null) {
                removeCallbacks(mHideRunnable);
                postDelayed(mHideRunnable, duration);
            }
        }
        
    }
    
    /**
     * 显示进度条
     */
    public void setPBVisibility() {
        pb.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(pb, View.VISIBLE);
    }
    
    /**
     * 隐藏
     */
    public void setDurationVisiBility() {
        // Hides only the progress bar, leaving the rest of the overlay as it is; the seek path
        // calls this.
        pb.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(pb, View.GONE);
    }
    
    /**
     * 设置进度
     */
    public void setProgress(int position) {
        // The value goes straight to the seek bar; the gesture component scales volume and
        // brightness to twelve steps before calling.
        pb.setProgress(position);
        Log.d(TAG, "setProgress: " + position);
    }
    
    /**
     * 预览 控制进度
     */
    public void setControlDuration(String d, String totalDuration) {
        // Reveals the time strip and writes the formatted position into it.
        previewProgress.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(previewProgress, View.VISIBLE);
        previewDuration.setText(d);
    }
    
    
    /**
     * 预览隐藏的时间
     *
     * @param duration
     */
    public void setDuration(int duration) {
        // Only later delayed hides use the new value; an already posted runnable keeps its old
        // delay.
        this.duration = duration;
    }
    
    /**
     * 设置中间的图片
     */
    public void setImageResource(int resId) {
        // Switches to the centre-icon panel by hiding the dot card, its wrapper, the time strip
        // and the thumbnail box.
        iv_center.setImageResource(resId);
        relativeLayoutCenter.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(relativeLayoutCenter, View.VISIBLE);
        previewCenter.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(previewCenter, View.GONE);
        previewCenterPoint.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(previewCenterPoint, View.GONE);
        previewProgress.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(previewProgress, View.GONE);
        previewLoading.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(previewLoading, View.GONE);
    }
    
    /**
     * 设置点信息
     */
    public void setPointView(String title, int icon, int color) {
        // Switches to the dot-card panel: the icon panel, time strip and thumbnail box are hidden
        // while the card and its wrapper are shown.
        relativeLayoutCenter.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(relativeLayoutCenter, View.GONE);
        previewCenterPoint.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(previewCenterPoint, View.VISIBLE);
        previewCenter.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(previewCenter, View.VISIBLE);
        previewProgress.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(previewProgress, View.GONE);
        previewLoading.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(previewLoading, View.GONE);
        // An empty title, or an icon or colour of -1 or below, keeps what the card already shows;
        // setPointView("", -1, -1) only switches panels.
        if (!TextUtils.isEmpty(title)) {
            setPreviewTitle(title);
        }
        if (icon > -1) {
            setRightIcon(icon);
        }
        if (color > -1) {
            setPreviewBackgroundDrawable(color);
        }
    }
    
    /**
     * 预览加载中
     */
    public void setLoading(String time) {
        // Same layout as setPreviewImage, but the image itself is hidden and the box gets a white
        // rounded background, acting as a placeholder while no snapshot is available.
        previewCenterPoint.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(previewCenterPoint, View.GONE);
        previewCenter.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(previewCenter, View.VISIBLE);
        relativeLayoutCenter.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(relativeLayoutCenter, View.GONE);
        previewProgress.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(previewProgress, View.VISIBLE);
        previewLoading.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(previewLoading, View.VISIBLE);
        previewImage.setVisibility(View.GONE);
        previewLoading.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.wzzb_preview_white_5dp));
    }
    
    /**
     * 预览加载时间图片
     */
    public void setPreviewImage(String uri) {
        // Shows the thumbnail panel with the image visible and loads the URI through ImageLoader,
        // using loading_image as the placeholder.
        previewCenterPoint.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(previewCenterPoint, View.GONE);
        relativeLayoutCenter.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(relativeLayoutCenter, View.GONE);
        previewCenter.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(previewCenter, View.VISIBLE);
        previewProgress.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(previewProgress, View.VISIBLE);
        previewLoading.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(previewLoading, View.VISIBLE);
        previewImage.setVisibility(View.VISIBLE);
        ImageLoader.loadImageWithLoading(getContext(), uri, previewImage, 0, R.drawable.loading_image);
    }
    
    /**
     * 预览加载标题
     */
    public void setPreviewTitle(String title) {
        previewTitle.setText(title);
    }
    
    /**
     * 预览内容
     */
    public void setPreviewContent(String content) {
        // Text mode hides the star row and the score, so text replaces any earlier voice result.
        // Passing null leaves an empty text view, which the component uses to clear it.
        previewContentImage.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(previewContentImage, View.GONE);
        previewScore.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(previewScore, View.GONE);
        previewContent.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(previewContent, View.VISIBLE);
        previewContent.setText(content);
        
    }
    
    /**
     * 右方图标
     */
    public void setRightIcon(int drawable) {
        previewRightIcon.setImageResource(drawable);
    }
    
    /**
     * 预览背景
     */
    public void setPreviewBackgroundDrawable(int drawable) {
        // Takes a drawable resource id, not a colour, and paints the dot card with it.
        previewCenterPoint.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), drawable));
    }
    
    /**
     * 内容文字颜色
     */
    public void setContentTextColor(int color) {
        // Takes a colour resource id and resolves it through the resources.
        previewContent.setTextColor(getResources().getColor(color));
    }
    
    /**
     * 设置语音评测结果：1 星级，2 分数
     */
    public void setAudioStatus(PBConstants.PointStatus mStatus) {
        // Type 1 draws maxStarCount stars. A count of zero or less, such as the model default of
        // -1, draws none.
        if (mStatus.scoreType == 1) {
            previewContent.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(previewContent, View.GONE);
            previewContentImage.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(previewContentImage, View.VISIBLE);
            // Clearing first stops stars from piling up when the same view is filled again.
            previewContentImage.removeAllViews();
            for (int i = 0; i < mStatus.maxStarCount; i++) {
                ImageView imageView = new ImageView(getContext());
                // The first starCount positions get ic_voice_star_open and the rest get
                // ic_voice_star; starCount 2 with maxStarCount 3 gives open, open, plain.
                if (i >= mStatus.starCount) {
                    imageView.setImageResource(R.drawable.ic_voice_star);
                    previewContentImage.addView(imageView);
                    if (i > 0) {
                        // The layout params exist only after addView, which creates LinearLayout
                        // params, so adding must come before this cast. Every star after the first
                        // gets a 6dp left gap.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        layoutParams.leftMargin = DisplayUtils.dip2px(getContext(), 6.0f);
                        imageView.setLayoutParams(layoutParams);
                    }
                } else {
                    imageView.setImageResource(R.drawable.ic_voice_star_open);
                    previewContentImage.addView(imageView);
                    if (i > 0) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        layoutParams.leftMargin = DisplayUtils.dip2px(getContext(), 6.0f);
                        imageView.setLayoutParams(layoutParams);
                    }
                }
                
            }
        } else if (mStatus.scoreType == 2) {
            // Type 2 shows the percent score with a 分 suffix, so 85 becomes "85分"; any other type
            // changes nothing.
            previewContent.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(previewContent, View.GONE);
            previewScore.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(previewScore, View.VISIBLE);
            previewScore.setText(mStatus.percentScore + "分");
        }
        
    }
    
    /**
     * 设置打点秒
     */
    public void setPointSecond(int currentPointSecond) {
        pointSecond = currentPointSecond;
    }
    
    /**
     * 获取打点秒
     */
    public int getPointSecond() {
        return pointSecond;
    }
    
    /**
     * 是否正在显示
     */
    public boolean isImageShowing() {
        // isShown is true only when the thumbnail box and all its ancestors are visible in an
        // attached window. The component uses it to avoid reloading a snapshot already on screen.
        return previewLoading.isShown();
    }
    
    /**
     * 隐藏Runnable
     */
    private class HideRunnable implements Runnable {
        
        @Override
        public void run() {
            // Hides the whole overlay whatever panel is active.
            setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(PBGestureChangeView.this, View.GONE);
        }
    }
    
    
}
