/*
 * Gesture component that drives PBGestureChangeView. Volume and brightness gestures fill the
 * icon-and-bar panel, while seek slides and show-picture events run checkPoint. checkPoint shows a
 * marker card when a dot lies within two seconds of the position, and otherwise a snapshot
 * thumbnail with the time. Dot lists arrive through a component event and stay in fields until
 * replaced. The thumbnail URL comes from a binary search over snapshot seconds, and oldPointIndex
 * avoids reloading a snapshot still on screen. Hide requests and finger-up both go to the view's
 * setHideRunnable.
 */
package com.zenberix.playback.gesture;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;

import com.zenberix.playback.model.PBDotModel;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.gesture.GestureComponent;
import com.dralania.liveback.ui.util.VideoUtils;

import com.zenberix.playback.ui.event.UIEventKey;
import java.util.List;

/**
 * 新手势库
 *
 */
public class PBGestureComponent extends GestureComponent {
    private PBGestureChangeView gtGestureChangeView;//手势布局
    
    /**上一个预览图index，避免重复加载图片*/
    private int oldPointIndex;
    /**视频打点list*/
    private List<PBDotModel> allDotList;
    /**学生打点list*/
    private List<PBDotModel> stuDotList;
    
    public PBGestureComponent(Context context) {
        super(context);
    }
    
    /**
     * 控件
     */
    @Override
    protected void onInitView() {
        super.onInitView();
        // Looked up after the parent has set up its views; most handlers use it without a null
        // check, so this must run first.
        gtGestureChangeView = (PBGestureChangeView) findViewById(R.id.layout_liveback_bottom_gt_control_gesture_show);
    }
    
    @Override
    protected void slideProgressEvent(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        super.slideProgressEvent(e1, e2, distanceX, distanceY);
        // A seek shows the time strip rather than the bar. Without custom info there is nothing to
        // look up, so the method returns.
        gtGestureChangeView.setDurationVisiBility();
        if (null == statusGetter.getCustomInfo()) {
            return;
        }
        // Dots and thumbnails are only checked when the custom info is not flagged offline.
        if (!statusGetter.getCustomInfo().isOffline) {
            checkPoint(currentDuration);
        }
    }
    
    /**
     * GestureEvent
     */
    @Override
    public void onComponentEvent(int eventCode, Bundle bundle) {
        super.onComponentEvent(eventCode, bundle);
        switch (eventCode) {
            case UIEventKey.CUSTOM_CODE_REQUEST_HIDE_PICTURE:
                if (null != gtGestureChangeView) {
                    gtGestureChangeView.setHideRunnable();
                }
                // The hide request also carries the current position under "int_data", stored in
                // the inherited field.
                mCurrentPosition = bundle.getInt("int_data");
                break;
            case UIEventKey.CUSTOM_CODE_REQUEST_SEND_DOT_LIST:
                // The second list holds the student's own dots; checkPoint needs its size for the
                // "index/total" label.
                allDotList = (List<PBDotModel>) bundle.getSerializable("serializable_data");
                stuDotList = (List<PBDotModel>) bundle.getSerializable("serializable_data1");
                break;
            //打点回调
            case UIEventKey.CUSTOM_CODE_REQUEST_SHOW_PICTURE:
                // Position, in seconds, to match against dots and snapshots.
                int etime = bundle.getInt("int_data");
                checkPoint(etime);
                break;
            default:
                break;
        }
    }
    
    /**
     * 设置音量的view
     */
    @Override
    protected void setVolumeEventView(int max, int volume) {
        gtGestureChangeView.setPBVisibility();
        // The volume is scaled to twelve steps: max 15 and volume 5 give 12 / 15 * 5 = 4.
        gtGestureChangeView.setProgress((int) (12 / Float.parseFloat(String.valueOf(max)) * volume));
        if (volume == 0) {
            gtGestureChangeView.setImageResource(R.drawable.liveback_ic_gesture_volume_no);
        } else {
            gtGestureChangeView.setImageResource(R.drawable.liveback_ic_gesture_volume_have);
        }
        // Transparent backdrop, and the next hide request is delayed.
        gtGestureChangeView.show(true);
    }
    
    /**
     * 设置亮度的view
     */
    @Override
    protected void setBrightnessEventView(float brightness) {
        gtGestureChangeView.setPBVisibility();
        // The brightness fraction is scaled to twelve steps: 0.5 gives 12 / 100 * 0.5 * 100 = 6.
        gtGestureChangeView.setProgress((int) (12 / Float.parseFloat(String.valueOf(100)) * brightness * 100));
        gtGestureChangeView.setImageResource(R.drawable.liveback_ic_gesture_brightness);
        gtGestureChangeView.show(true);
    }
    
    
    /**
     * 手指抬起
     */
    @Override
    protected void scrollUpEvent() {
        super.scrollUpEvent();
        if (null != gtGestureChangeView) {
            gtGestureChangeView.setHideRunnable();
        }
    }
    
    /**
     * 检查打点
     *
     * @param second
     */
    private void checkPoint(int second) {
        
        //查找与second相差不到2秒的打点
        PBDotModel pointData = null;
        // The first dot whose second differs by less than 2, so by 0 or 1, wins, and list order
        // breaks ties. For position 100, a dot at 98 is skipped and one at 101 is taken.
        if (null != allDotList) {
            for (PBDotModel t : allDotList) {
                if (Math.abs(t.second - second) < 2) {
                    pointData = t;
                    break;
                }
            }
        }
        if (null != pointData) {
            // A null or "0" type is the student's own mark, labelled "pointIndex/student dot
            // count", for example "3/10".
            if (null == pointData.type || pointData.type.equals("0")) {
                //学生标记
                String previewContent = pointData.pointIndex + "/" + stuDotList.size();
                gtGestureChangeView.setPointView("我的标记", R.drawable
                        .ic_preview_mark, R.drawable.bg_preview_blue1_5dp);
                gtGestureChangeView.setPreviewContent(previewContent);
                gtGestureChangeView.setContentTextColor(R.color.liveback_white);
            } else if (pointData.type.equals("1") || pointData.type.equals("3") || pointData.type.equals("2")) {
                //老师标记
                String title = pointData.title;
                // Teacher titles longer than 11 characters are cut to 11 plus "...".
                if (title.length() > 11) {
                    title = title.substring(0, 11) + "...";
                }
                String previewContent = title;
                gtGestureChangeView.setPointView("老师标记", R.drawable
                        .ic_preview_mark, R.drawable.bg_preview_blue1_5dp);
                gtGestureChangeView.setPreviewContent(previewContent);
                gtGestureChangeView.setContentTextColor(R.color.liveback_white);
            } else {
                // Other types record the dot second and clear the text first; the null call also
                // hides any stars or score left from before.
                gtGestureChangeView.setPointSecond(pointData.second);
                //先清空附加文本
                gtGestureChangeView.setPreviewContent(null);
                String title = "";
                int icon = 0;
                int color = 0;
                switch (pointData.type) {
                    case "104":
                        //随堂测
                        title = "随堂测" + pointData.pointIndex;
                        icon = R.drawable.ic_point_practice;
                        color = R.drawable.bg_preview_blue_5dp;
                        break;
                    case "101":
                        //互动题
                        title = "互动题" + pointData.pointIndex;
                        icon = R.drawable.ic_point_practice;
                        color = R.drawable.bg_preview_blue_5dp;
                        break;
                    case "107":
                        //测试卷
                        title = "测试卷" + pointData.pointIndex;
                        icon = R.drawable.ic_point_practice;
                        color = R.drawable.bg_preview_blue_5dp;
                        break;
                    case "111":
                        //互动卡
                        title = "互动卡" + pointData.pointIndex;
                        icon = R.drawable.ic_point_practice;
                        color = R.drawable.bg_preview_blue_5dp;
                        break;
                    case "109":
                        //语音评测
                        title = "语音评测" + pointData.pointIndex;
                        icon = R.drawable.ic_audio_practice;
                        color = R.drawable.bg_preview_red_5dp;
                        break;
                    case "110":
                        //答题卡
                        title = "答题卡" + pointData.pointIndex;
                        icon = R.drawable.ic_point_practice;
                        color = R.drawable.bg_preview_blue_5dp;
                        break;
                    case "105":
                        // 红包
                        title = "红包" + pointData.pointIndex;
                        icon = R.drawable.ic_envelope;
                        color = R.drawable.bg_preview_orange_5dp;
                        // A single space keeps the text line visible but empty, and it is tinted
                        // orange.
                        gtGestureChangeView.setPreviewContent(" ");
                        gtGestureChangeView.setContentTextColor(R.color.liveback_preview_orange);
                        break;
                    default:
                        // An unknown type returns before setPointView, so the panel is not
                        // switched, although the dot second and the cleared text remain.
                        return;
                }
                gtGestureChangeView.setPointView(title, icon, color);
            }
            
        } else {
            // With no nearby dot, the snapshot thumbnail is tried; a null URI keeps the image
            // already shown.
            if (null != statusGetter.getCustomInfo()) {
                String uri = getPreviewUrl(statusGetter.getCustomInfo().snapshotPrefix, statusGetter.getCustomInfo()
                        .snapshotIndex, second);
                if (null != uri) {
                    gtGestureChangeView.setPreviewImage(uri);
                }
            }
            // The flag passed for the position is true when mDuration is at least 3600.
            gtGestureChangeView.setControlDuration(VideoUtils.formatDuration(second, mDuration >= 3600),
                    VideoUtils.formatDuration(mDuration));
            // Black backdrop, and the preview flag makes the next hide request act at once.
            gtGestureChangeView.show(false);
        }
    }
    
    /**
     * snapshotIndex holds snapshot seconds as numeric strings, and the search relies on them
     * ascending; a non-numeric entry makes Integer.parseInt throw. The search finds mid with
     * index[mid] <= second < index[mid+1] and returns the later snapshot, mid+1. With
     * {0,10,20,30}: 15 gives "20", while 35 or a second before the first entry falls through to
     * the last, "30".
     */
    private String getPreviewUrl(String snapshotPrefix, String[] snapshotIndex, int second) {
        //二分查找法
        String uri = null;
        if (snapshotIndex == null || snapshotPrefix == null || snapshotIndex.length == 0) {
            return null;
        } else {
            // The default is the last snapshot, which is also the result for a single-entry array,
            // since the loop never runs.
            uri = snapshotPrefix + snapshotIndex[snapshotIndex.length - 1] + ".jpg?x-oss-process=image/crop,x_0,y_0,w_960,h_720";
        }
        int high = snapshotIndex.length - 1;
        int low = 0;
        while (low < high) {
            int mid = (low + high) / 2;
            if (second >= Integer.parseInt(snapshotIndex[mid]) && second < Integer.parseInt(snapshotIndex[mid + 1])) {
                // Same snapshot as last time and the thumbnail box still shown, so null tells the
                // caller to skip reloading.
                if (mid + 1 == oldPointIndex && gtGestureChangeView.isImageShowing()) {
                    return null;
                }
                oldPointIndex = mid + 1;
                uri = snapshotPrefix + snapshotIndex[mid + 1] + ".jpg?x-oss-process=image/crop,x_0,y_0,w_960,h_720";
                break;
            } else {
                if (second < Integer.parseInt(snapshotIndex[mid])) {
                    high = mid;
                } else {
                    // Because low moves to mid rather than mid+1, once low equals high - 1 mid
                    // would repeat forever; this break ends the loop and keeps the default URI.
                    if (mid == high - 1) {
                        break;
                    }
                    low = mid;
                }
            }
        }
        return uri;
    }
    
    
}
