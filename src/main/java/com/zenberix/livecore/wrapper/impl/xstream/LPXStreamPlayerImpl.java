/*
 * Routes a live room's remote media into player views. Each user's stream is kept in userStreams,
 * and the JSON options sent with each video stream decide its place: leftStreams, rightTopStreams
 * or full screen. Snap views are bound inside an LPXStreamVideoViews holder at one of two moments:
 * when playVideo gives a view and a stream is already known, or when the first frame arrives after
 * the view exists. For users other than the teacher, audio and video are requested from the room
 * only after both the source has arrived and a play call has been made; an LPXStreamAVArrivedModel
 * per user tracks both flags. Whiteboard data streams are tracked by ssrc and drawn in paint
 * views. setSJEnv must be called before the room callbacks, because several of them use the room
 * and render manager without checking them.
 */
package com.zenberix.livecore.wrapper.impl.xstream;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.norsaro.devicemanager.DeviceManager;
import com.norsaro.rendermanager.RenderManager;
import com.norsaro.rendermanager.videoRender.IRender;
import com.norsaro.room.Room;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.R;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.listener.OnXStreamPlayerCallback;
import com.zenberix.livecore.models.LPLoginModel;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.LPVideoSizeModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.utils.LPFileLog;
import com.zenberix.pbvm.utils.LPJsonUtils;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.wrapper.impl.LPPlayerBase;
import com.zenberix.livecore.wrapper.impl.LPPlayerView;
import com.zenberix.livecore.wrapper.listener.LPAVListener;
import com.zenberix.livecore.wrapper.model.LPAVMediaModel;
import com.zenberix.livecore.wrapper.model.LPMediaServerInfoModel;
import com.zenberix.livecore.wrapper.model.LPXStream;
import com.zenberix.livecore.wrapper.model.LPXStreamAVArrivedModel;
import com.zenberix.livecore.wrapper.model.LPXStreamDataMessageModel;
import com.zenberix.livecore.wrapper.model.LPXStreamReportInfo;
import com.zenberix.livecore.wrapper.model.LPXStreamStreamStatus;
import com.zenberix.livecore.wrapper.model.LPXStreamVideoOptionModel;
import com.zenberix.livecore.wrapper.model.LayoutParamsModel;
import com.zenberix.livecore.wrapper.util.ComputeLayoutUtil;
import com.zenberix.livecore.wrapper.util.LPMediaUtil;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Player implementation over a room, a device manager and a render manager. It uses
 * chmUserMediaModel inherited from LPPlayerBase as the source of each publisher's media state,
 * which setLinkType needs.
 */
public class LPXStreamPlayerImpl extends LPPlayerBase{
    //region fields and constructor
    private static final String TAG = LPXStreamPlayerImpl.class.getSimpleName();
    /**
     * Both managers stay null until setSJEnv is called. bindStreamWithView, unbindStreamWithView,
     * mute and unMute return or do nothing while they are null.
     */
    private DeviceManager deviceManager;
    private RenderManager renderManager;

    private boolean isNeedChangeTeacherZOrder = true;

    /**
     * Set to Left or RightTop only when a camera stream is created at that location, and never
     * reset, so it keeps the last camera placement. It decides which area the newLogView covers
     * and which side a whiteboard view takes in addWhiteboardView.
     */
    private LPConstants.NewLogoType newLogoLocation = LPConstants.NewLogoType.Null;
    /**
     * True between goneVideoView and visibilityVideoView. While it is true, a stream moved to the
     * left by onRemoteVideoStreamUpdated is given full-size params instead of layoutParamsLeft.
     */
    private boolean TeamworkHideMode = false;
    private OnXStreamPlayerCallback xStreamPlayerCallback;
    /**
     * Maps a data-stream ssrc to the uid that publishes it. It is filled by
     * onRemoteDataStreamCreated and emptied per ssrc by onRemoteDataStreamRemoved; playVideo
     * searches its values to find a whiteboard that arrived before the view.
     */
    private final HashMap<String, String> hmWhiteboard = new HashMap<String, String>();
    /**
     * Maps a data-stream ssrc to the paint view created on its first frame. Every value put here
     * is an LPXStreamSnapView, which is what the casts in goneVideoView and visibilityVideoView
     * rely on.
     */
    private final HashMap<String, IRender> hmWhiteboardRender = new HashMap<String, IRender>();
    /**
     * Maps a uid to its LPXStream. An entry can first appear in onRemoteVideoStreamCreated, in
     * onFirstVideoFrameReceived or in playVideo, whichever runs first, and the isBind and
     * isFirstFrameArrived flags record how far binding has got.
     */
    private HashMap<String, LPXStream> userStreams = new HashMap<>();

    private Room sjRoom;
    private View newLogView;
    /**
     * Both maps key by stream id and hold the owning uid together with the source type. A stream
     * id is looked up together with its owner, so an entry only affects views of that same uid.
     */
    private HashMap<String, Pair<String, LPXStreamSourceType>> rightTopStreams = new HashMap<>();
    private HashMap<String, Pair<String, LPXStreamSourceType>> leftStreams = new HashMap<>();
    /**
     * Cached area params. They are built lazily by getLeftLayoutParams and
     * getRighttopLayoutParams, or replaced by setLayoutParams and the flow-template layout
     * listener. computeFlowLayoutParams rewrites the right one from the camera geometry.
     */
    private RelativeLayout.LayoutParams layoutParamsLeft;
    private RelativeLayout.LayoutParams layoutParamsRight;
    /**
     * Per-uid record of whether audio or video has arrived and whether a play call was made. It is
     * cleared for a uid by playAVClose, so later arrivals need a new play call.
     */
    private HashMap<String, LPXStreamAVArrivedModel> arrivedStatusHashMap = new HashMap<>();
    /**
     * Holds a uid once per playVideo call, so duplicates are possible. isVideoPlaying and
     * removeFromPlayingHolder both scan all entries.
     */
    private List<String> playingHolder = new CopyOnWriteArrayList<>();
    /**
     * Starts from the server info. It is changed by setLinkType, and temporarily by playVideo when
     * it restarts the teacher pull over TCP.
     */
    private LPConstants.LPLinkType downLinkType; // 下行实际链路
    private LPMediaServerInfoModel mediaServerInfoModel;
    /**
     * Camera geometry from a teacher room message. computeFlowLayoutParams uses it ahead of
     * cameraOptionModel, which comes from the options of a stream created with the absolute
     * location.
     */
    private LPXStreamDataMessageModel cameraMessageModel;
    private LPXStreamVideoOptionModel cameraOptionModel;
    private Disposable subscriptionOfMediaPrePublish;

    /**
     * The subscription starts here, so the media map is being filled before setSJEnv is called;
     * release disposes it.
     */
    public LPXStreamPlayerImpl(LPSDKContext sdkContext, LPMediaServerInfoModel mediaServerInfoModel) {
        super(sdkContext);
        downLinkType = mediaServerInfoModel.downLinkType;
        this.mediaServerInfoModel = mediaServerInfoModel;
        subscribeObservers();
    }

    private void subscribeObservers() {
        // Keeps chmUserMediaModel in step with publish events: a user is stored while audio or
        // video is on and removed once both are off. setLinkType reads the teacher's entry from
        // this map, so it returns false until the teacher has published.
        subscriptionOfMediaPrePublish = sdkContext.getMediaVM().getMediaPublishPreSubject()
                .subscribeWith(new LPErrorPrintSubscriber<LPMediaModel>() {
                    @Override
                    public void call(LPMediaModel mediaModel) {
                        // The map is keyed by the numeric user id, so a user id that is not
                        // numeric makes parseInt throw a NumberFormatException inside the
                        // subscriber.
                        int userId = Integer.parseInt(mediaModel.getUser().getUserId());
                        if (mediaModel.audioOn || mediaModel.videoOn) {
                            chmUserMediaModel.put(userId, mediaModel);
                        } else {
                            chmUserMediaModel.remove(userId);
                        }
                    }
                });
    }

    private void unSubscribeObservers() {
        LPRxUtils.unSubscribe(subscriptionOfMediaPrePublish);
    }
    //endregion

    public void setSJEnv(Room room, DeviceManager deviceManager, RenderManager renderManager) {
        // These must be set before media callbacks arrive. The room is used without a null check
        // in the audio, video and data source handlers, in setLinkType and in release.
        this.sjRoom = room;
        this.renderManager = renderManager;
        this.deviceManager = deviceManager;
    }

    /**
     * 绑定对应的streams信息
     * @param userId
     * @param streamId
     */
    private void bindStreamWithView(String userId, String streamId, LPPlayerView playerView) {
        // Picks one of three placements. If streamId is registered in leftStreams for this user, a
        // split snap view goes into the left area. If it is registered in rightTopStreams, the
        // view goes into the right-top area. Otherwise a full-screen view is added under the
        // userId key, not the streamId key. Callers are playVideo and onFirstVideoFrameReceived.
        LPFileLog.d(LPXStreamPlayerImpl.class,"bindStreamWithView:userId = " + userId + "streamId = " + streamId);

        // Without a render manager nothing is created. The holder cast relies on playVideo having
        // installed an LPXStreamVideoViews on the player view.
        if (renderManager == null) return;
        // The draw-board size is the player view's current size, so it is 0 by 0 if the view has
        // not been laid out yet.
        Point drawBoardSize = new Point(playerView.getWidth(),playerView.getHeight());
        LPXStreamVideoViews viewHolder = (LPXStreamVideoViews) playerView.getHolderView();

        // The owner check means a stream id registered under another uid falls through to the
        // full-screen branch for this user.
        if (leftStreams.containsKey(streamId) && leftStreams.get(streamId).first.equals(userId)) {//视频放在左边
            viewHolder.setViewType(LPXStreamPlayerViewType.VIEW_TYPE_SPLIT);
            LPXStreamSourceType lpXStreamSourceType = leftStreams.get(streamId).second;
            boolean isFlowCamera = false;
            // isFlowCamera is true only for a camera source under the FLOW template; whiteboard
            // and paint sources and the other templates get false.
            if (lpXStreamSourceType == LPXStreamSourceType.CAMERA && LiveSDK.getTemplateType() == LPConstants.ClassTemplateType.FLOW) {
                isFlowCamera = true;
            }
            LPXStreamSnapView view = new LPXStreamSnapView(sdkContext.getContext().getApplicationContext(), drawBoardSize,lpXStreamSourceType,isFlowCamera);
            // Only the Fit aspect ratio changes the render model; for any other ratio the snap
            // view keeps whatever model it starts with.
            if(playerView.getAspectRatio() == LPConstants.LPAspectRatio.Fit){
                view.setRenderModel(IRender.RenderModel.RENDER_MODEL_FIT);
            }
            // The snap view is keyed by streamId, which is what onRemoteVideoStreamUpdated and
            // onRemoteVideoStreamRemoved look up later.
            viewHolder.addSnapView(streamId, view,getLeftLayoutParams(playerView));
            //newLogo位置
            if (newLogoLocation == LPConstants.NewLogoType.Left) {
                if(newLogView != null) {
                    newLogView.setLayoutParams(getLeftLayoutParams(playerView));
                    viewHolder.addNewLogView(newLogView);
                }
            }
            // These sizes are read only for the log message.
            int width1 = view.getLayoutParams().width;
            int height1 = view.getLayoutParams().height;
            LPFileLog.d(LPXStreamPlayerImpl.class,"bindStreamWithView leftViewuserId = "+userId+"streamId = "+streamId+" width = "+width1 + "height = "+height1);
        } else if (rightTopStreams.containsKey(streamId) && rightTopStreams.get(streamId).first.equals(userId)) {//视频放在右上角
            viewHolder.setViewType(LPXStreamPlayerViewType.VIEW_TYPE_SPLIT);
            LPXStreamSourceType lpXStreamSourceType = rightTopStreams.get(streamId).second;
            boolean isFlowCamera = false;
            if (lpXStreamSourceType == LPXStreamSourceType.CAMERA && LiveSDK.getTemplateType() == LPConstants.ClassTemplateType.FLOW) {
                isFlowCamera = true;
            }
            LPXStreamSnapView view = new LPXStreamSnapView(sdkContext.getContext().getApplicationContext(), drawBoardSize,lpXStreamSourceType,isFlowCamera);
            if(playerView.getAspectRatio() == LPConstants.LPAspectRatio.Fit){
                view.setRenderModel(IRender.RenderModel.RENDER_MODEL_FIT);
            }

            // In the DEEPLINK template, a drawable background sized to the same right-top params
            // is added to the holder before the snap view.
            if (LiveSDK.templateType == LPConstants.ClassTemplateType.DEEPLINK) {
                View background = new View(sdkContext.getContext());
                background.setBackgroundResource(R.drawable.live_bg_deeplink_video);
                background.setLayoutParams(getRighttopLayoutParams(playerView));
                viewHolder.addBackGroundView(background);
            }

            viewHolder.addSnapView(streamId, view, getRighttopLayoutParams(playerView));

            // Same rule as the left branch: the logo covers the right-top area only when the
            // camera stream was declared there.
            if (newLogoLocation == LPConstants.NewLogoType.RightTop) {
                if (newLogView != null) {
                    newLogView.setLayoutParams(getRighttopLayoutParams(playerView));
                    viewHolder.addNewLogView(newLogView);
                }
            }
            int width1 = view.getLayoutParams().width;
            int height1 = view.getLayoutParams().height;

            LPFileLog.d(LPXStreamPlayerImpl.class,"bindStreamWithView rightViewuserId = "+userId+"streamId = "+streamId+" width = "+width1 + "height = "+height1);
        } else { //全屏放大模式（主讲）
            // A full-screen view is always created with the FULLSCREEN type and isFlowCamera
            // false, whatever source it carries.
            LPXStreamSnapView view = new LPXStreamSnapView(sdkContext.getContext().getApplicationContext(), drawBoardSize,LPXStreamSourceType.FULLSCREEN,false);
            if(playerView.getAspectRatio() == LPConstants.LPAspectRatio.Fit){
                view.setRenderModel(IRender.RenderModel.RENDER_MODEL_FIT);
            }
            // Keyed by userId, which is why onRemoteVideoStreamRemoved also removes a snap view
            // under the uid.
            viewHolder.addSnapView(userId, view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            LPFileLog.d(LPXStreamPlayerImpl.class,"bindStreamWithView fullViewuserId = "+userId+"streamId = "+streamId);

        }
    }

    private void unbindStreamWithView(LPXStream stream) {
        // Nothing happens, not even clearing isBind, unless a render manager, a view and a holder
        // all exist.
        if (renderManager == null || stream == null || stream.view == null || stream.view.getHolderView() == null) return;
        stream.isBind = false;
        // Releasing the holder frees its views, but the stream keeps its entries in userStreams
        // and in the left and right maps, so a later playVideo can bind again.
        LPXStreamVideoViews viewHolder = (LPXStreamVideoViews) stream.view.getHolderView();
        viewHolder.release();
    }

    /**
     * 收到首帧视频时绑定视图并通知首帧
     * @param uid
     */
    public void onFirstVideoFrameReceived(String uid, String streamId,String extra) {
        // If the user already has a view that is not yet bound, it is bound now. In every other
        // case, including an existing entry that has no view, a fresh LPXStream marked
        // isFirstFrameArrived replaces it, so that playVideo binds when the view comes.
        if (userStreams.containsKey(uid) && userStreams.get(uid).view != null) {
            if (!userStreams.get(uid).isBind) {
                bindStreamWithView(uid, streamId,userStreams.get(uid).view);
                // The flag is cleared once the view is bound.
                userStreams.get(uid).isFirstFrameArrived = false;
            }
        } else {
            LPXStream stream = new LPXStream();
            stream.isFirstFrameArrived = true;
            userStreams.put(uid, stream);
        }
        //首帧位置
        LPConstants.FirstFrameType newLogoLocation = LPConstants.FirstFrameType.Null;
        if (leftStreams.get(streamId) != null && uid.equals(leftStreams.get(streamId).first)) {
            newLogoLocation = LPConstants.FirstFrameType.Left;
        } else if (rightTopStreams.get(streamId) != null && uid.equals(rightTopStreams.get(streamId).first)) {
            newLogoLocation = LPConstants.FirstFrameType.RightTop;
        }
        // The reported width and height are always 0 here; only the uid and the area are
        // meaningful.
        publishFirstFrame(new LPVideoSizeModel(uid, 0, 0, newLogoLocation));
        LPFileLog.e(LPXStreamPlayerImpl.class,"first frame:"+streamId);
    }

    /**
     * Unknown and null type strings map to FULLSCREEN, because equals is called on the literal.
     */
    private LPXStreamSourceType getSourceTypeFromString(String type){
        LPXStreamSourceType lpXStreamSourceType = LPXStreamSourceType.FULLSCREEN;
        if("whiteboard".equals(type)){
            lpXStreamSourceType = LPXStreamSourceType.WHITEBOARD;
        } else if("camera".equals(type)){
            lpXStreamSourceType = LPXStreamSourceType.CAMERA;
        } else if("paint".equals(type)){
            lpXStreamSourceType = LPXStreamSourceType.PAINT;
        }
        return lpXStreamSourceType;
    }
    /**
     * Records where a new remote video stream will be placed, before any frame arrives. A null
     * model, meaning the options did not parse, or the location full only ensures a userStreams
     * entry. left and righttop register the stream in the matching map, and a camera at either
     * location also sets the logo location. absolute, used by the flow layout, puts a whiteboard
     * on the left and a camera on the right with its own geometry. A pull report follows in every
     * case.
     */
    public void onRemoteVideoStreamCreated(String uid, String streamId, String options) {
        LPXStreamVideoOptionModel model = convertOptions(options);
        String sourceType = "default";
        LPFileLog.d(LPXStreamPlayerImpl.class,"onRemoteVideoStreamCreated:" + "userId = " + uid
                + " streamId = " + streamId + " sourceLocation = " + (model == null ? "full" : model.sourceLocation) + " sourceType = " + (model == null ? "default" : model.sourceType)
        );
        if (model == null || model.sourceLocation.equals("full")) {
            // 全屏模式
            if (!userStreams.containsKey(uid)) {
                // An existing entry is kept, so a view supplied earlier by playVideo is not lost.
                userStreams.put(uid, new LPXStream());
            }
        } else {
            if (model.sourceLocation.equals("left")) {// 左半屏
                leftStreams.put(streamId, Pair.create(uid,getSourceTypeFromString(model.sourceType)));
                if (model.sourceType.equals("camera")) {
                    newLogoLocation = LPConstants.NewLogoType.Left;

                }
            } else if (model.sourceLocation.equals("righttop")) {// 右半屏
                if (model.sourceType.equals("camera")) {
                    newLogoLocation = LPConstants.NewLogoType.RightTop;
                }
                rightTopStreams.put(streamId, Pair.create(uid,getSourceTypeFromString(model.sourceType)));
            } else if (model.sourceLocation.equals("absolute")) {// 流布局
                if (model.sourceType.equals("whiteboard")) {
                    // Under absolute, only whiteboard and camera sources are registered; any other
                    // source type is left unplaced and will bind full screen.
                    leftStreams.put(streamId, Pair.create(uid,getSourceTypeFromString(model.sourceType)));
                } else if (model.sourceType.equals("camera")) {
                    rightTopStreams.put(streamId, Pair.create(uid,getSourceTypeFromString(model.sourceType)));
                    // 缩小1000倍
                    model.locW = model.locW / 1000;
                    model.locH = model.locH / 1000;
                    model.locX = model.locX / 1000;
                    model.locY = model.locY / 1000;
                    cameraOptionModel = model;
                    computeFlowLayoutParams();
                }
            }
        }
        // The report carries a timestamp under the step key and the source name, or default when
        // the options did not parse.
        HashMap<String, String> props = new HashMap<>();
        props.put("step68", String.valueOf(System.currentTimeMillis()));
        props.put("source_name", model == null ? sourceType : model.sourceType);
        if (xStreamPlayerCallback != null) {
            xStreamPlayerCallback.onXStreamPullReport(props, "step68");
        }
    }

    /**
     * 远端流布局属性更新
     * @param uid
     * @param streamId
     * @param options
     */
    public void onRemoteVideoStreamUpdated(String uid, String streamId, String options) {
        // Full-screen and unparsable updates are ignored. Example: a stream registered in
        // leftStreams receives an update with righttop; its snap view gets layoutParamsRight and
        // its entry moves from leftStreams to rightTopStreams.
        LPXStreamVideoOptionModel model = convertOptions(options);
        if (model == null || model.sourceLocation.equals("full")){
            return;
        }
        String sourceType = model.sourceType;
        String location = model.sourceLocation;
        LPFileLog.d(LPXStreamPlayerImpl.class,"onRemoteVideoStreamUpdated:userId = " +uid + "streamId = " + streamId +" type" + sourceType + " location:" + location);
        //只处理视频布局在左右的切换
        LPXStream stream = userStreams.get(uid);
        // If the view or its snap view is not there yet, the method returns before the maps
        // change, so the stream stays registered at its first location and binds there later.
        if(stream == null || stream.view == null) return;
        LPXStreamVideoViews viewHolder = (LPXStreamVideoViews) stream.view.getHolderView();
        if (viewHolder == null) return;
        LPXStreamSnapView view = viewHolder.getSnapViewByStreamId(streamId);
        if(view == null) return;
        if (model.sourceLocation.equals("righttop")) {
            view.setLayoutParams(layoutParamsRight);
            Pair<String, LPXStreamSourceType> pair = leftStreams.get(streamId);
            // The map entry moves only when this uid owns it; the layout params above are applied
            // either way.
            if(pair != null && pair.first.equals(uid)) {
                leftStreams.remove(streamId);
                rightTopStreams.put(streamId,pair);
            }
        }
        if (model.sourceLocation.equals("left")) {
            // While teamwork hide mode is on, a stream moving to the left fills the whole holder
            // instead of the left area.
            if (TeamworkHideMode) {
                view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            } else {
                view.setLayoutParams(layoutParamsLeft);
            }
            Pair<String, LPXStreamSourceType> pair = rightTopStreams.get(streamId);
            if(pair != null && pair.first.equals(uid)) {
                rightTopStreams.remove(streamId);
                leftStreams.put(streamId,pair);
            }
        }
    }

    /**
     * Removes both the snap view keyed by streamId (split views) and the one keyed by uid
     * (full-screen view), unbinding and destroying each render before the area maps forget the
     * stream id. The userStreams entry stays, with isBind cleared.
     */
    public void onRemoteVideoStreamRemoved(String uid, String streamId) {
        LPXStream stream = userStreams.get(uid);
        if (stream == null) return;
        stream.isBind = false;
        // Returning here also skips removing the stream id from leftStreams and rightTopStreams.
        if (renderManager == null || stream.view == null || stream.view.getHolderView() == null)
            return;
        LPXStreamVideoViews viewHolder = (LPXStreamVideoViews) stream.view.getHolderView();

        // Only one of the two lookups is expected to find a view, depending on how the stream was
        // bound; both results are checked for null.
        LPXStreamSnapView view1 = viewHolder.removeSnapViewByStreamId(streamId);
        LPXStreamSnapView view2 = viewHolder.removeSnapViewByStreamId(uid);

        if(view1 != null) {
            renderManager.unbindRenderWithStream(view1);
            renderManager.destroyRender(view1);
        }

        if(view2 != null){
            renderManager.unbindRenderWithStream(view2);
            renderManager.destroyRender(view2);
        }

        leftStreams.remove(streamId);
        rightTopStreams.remove(streamId);
        LPFileLog.d(LPXStreamPlayerImpl.class,"onRemoteVideoStreamRemoved:userId = " + uid + "streamId = " + streamId);

    }

    @Override
    public void playAudio(String uid) {
        Log.d("BJLog", "playAudio userid = "+uid);
        // The teacher's audio is requested as soon as it arrives, so only other users go through
        // the arrival gate. When no teacher is known yet, this does nothing at all.
        if (sdkContext.getTeacherUser() != null && !uid.equals(sdkContext.getTeacherUser().userId)) {
            LPXStreamAVArrivedModel model = getAVArrivedModel(uid);
            // Marking the call first means a later onRemoteAudioSourceAdded will request the
            // stream; if audio has already arrived, it is requested now.
            model.isAudioPlayCalled = true;
            Log.d("BJLog", "playAudio userid = "+uid+" isAudioPlayCalled = "+model.isAudioPlayCalled+" model = "+model);
            if(model.isAudioArrived) {
                Log.d("BJLog", "playAudiohave prepare");
                model.requestAudioStreams(sjRoom);
            }
        }
    }

    /**
     * Returns true when a stream entry already existed and was bound here, and false when a new
     * entry was created and binding must wait for the first frame. It also gates media requests,
     * installs the teacher's flow-layout listener, switches the teacher's downlink and attaches
     * any early whiteboard.
     */
    @Override
    public boolean playVideo(IUserModel user, LPPlayerView playerView) {
        //获取userId
        final String uid = user.getUserId();

        boolean isRequestStream = true;
        final boolean isTeacher = sdkContext.getTeacherUser() != null && uid.equals(sdkContext.getTeacherUser().userId);
        //当视频提前到达时，请求视频流
        if (!isTeacher) {
            // For users other than the teacher, both play flags are set and whatever media has
            // already arrived is requested. Media that arrives later is requested by the
            // source-added handlers.
            LPXStreamAVArrivedModel model = getAVArrivedModel(uid);
            model.isAudioPlayCalled = true;
            model.isVideoPlayCalled = true;
            if (model.isVideoArrived) {
                model.requestVideoStreams(sjRoom);
            }
            if(model.isAudioArrived) {
                model.requestAudioStreams(sjRoom);
            }
        }

        if (isTeacher) {
            // Runs with the teacher view's size and position, and only under the FLOW template. It
            // recomputes both area params, applies the camera geometry, and moves only the first
            // left and the first right-top snap view this teacher owns.
            playerView.lpVideoViewListener = (width, height, positionX, positionY) -> {
                if (LiveSDK.templateType != LPConstants.ClassTemplateType.FLOW) return;
                LayoutParamsModel lpModel = ComputeLayoutUtil.computeMultiStreamLayoutParams(width, height, sdkContext.getContext());
                layoutParamsLeft = lpModel.layoutParamsLeft;
                layoutParamsRight = lpModel.layoutParamsRight;
                computeFlowLayoutParams();
                if (userStreams == null) return;
                LPXStream stream = userStreams.get(uid);
                if (stream == null || stream.view == null || stream.view.getHolderView() == null)
                    return;
                LPXStreamVideoViews viewHolder = (LPXStreamVideoViews) stream.view.getHolderView();
                // 左半屏
                for (Map.Entry<String, Pair<String, LPXStreamSourceType>> left : leftStreams.entrySet()) {
                    if (uid.equals(left.getValue().first)) {
                        LPXStreamSnapView snapView = viewHolder.getSnapViewByStreamId(left.getKey());
                        if(snapView != null){
                            // setLayoutParams is posted to the view's message queue, while
                            // requestLayout runs at once, before the posted params are applied.
                            snapView.post(() -> snapView.setLayoutParams(layoutParamsLeft));
                            snapView.requestLayout();
                        }
                        LPFileLog.d(LPXStreamPlayerImpl.class,"playVideo layoutParamsLeft.width = "+layoutParamsLeft.width + " layoutParamsLeft.height = "+layoutParamsLeft.height
                                + " layoutParamsLeft.left = " + layoutParamsLeft.leftMargin + " layoutParamsLeft.top = " + layoutParamsLeft.topMargin
                                + " layoutParamsLeft.right = " + layoutParamsLeft.rightMargin + " layoutParamsLeft.bottom = " + layoutParamsLeft.bottomMargin
                        );
                        break;
                    }
                }
                // 右半屏
                for (Map.Entry<String, Pair<String, LPXStreamSourceType>> rightTop : rightTopStreams.entrySet()) {
                    if (uid.equals(rightTop.getValue().first)) {
                        LPXStreamSnapView snapView = viewHolder.getSnapViewByStreamId(rightTop.getKey());
                        if(snapView != null) snapView.post(() -> snapView.setLayoutParams(layoutParamsRight));
                        LPFileLog.d(LPXStreamPlayerImpl.class,"playVideo layoutParamsRight.width = "+layoutParamsRight.width + " layoutParamsRight.height = "+layoutParamsRight.height
                                + " layoutParamsLeft.left = " + layoutParamsRight.leftMargin + " layoutParamsLeft.top = " + layoutParamsRight.topMargin
                                + " layoutParamsLeft.right = " + layoutParamsRight.rightMargin + " layoutParamsLeft.bottom = " + layoutParamsRight.bottomMargin
                        );
                        break;
                    }
                }
            };
        }

        // A new holder is created on every call and replaces the player view's holder; an earlier
        // holder is not released here.
        LPXStream stream = userStreams.get(uid);
        LPXStreamVideoViews viewHolder = new LPXStreamVideoViews(sdkContext.getContext(), renderManager);
        setBackgroundColor(viewHolder);
        // A known stream binds every left and right-top stream this user owns. If neither loop
        // switched the holder to the split type, it binds one full-screen view with an empty
        // stream id.
        if (stream != null) {//设置viewholder
            stream.view = playerView;
            stream.view.setHolderView(viewHolder);
            // 查询左半屏
            for (Map.Entry<String, Pair<String, LPXStreamSourceType>> entry : leftStreams.entrySet()) {
                if (uid.equals(entry.getValue().first)) {
                    bindStreamWithView(uid, entry.getKey(), stream.view);
                    viewHolder.setViewType(LPXStreamPlayerViewType.VIEW_TYPE_SPLIT);
                }
            }
            // 查询右半屏
            for (Map.Entry<String, Pair<String, LPXStreamSourceType>> entry : rightTopStreams.entrySet()) {
                if (uid.equals(entry.getValue().first)) {
                    bindStreamWithView(uid, entry.getKey(), stream.view);
                    viewHolder.setViewType(LPXStreamPlayerViewType.VIEW_TYPE_SPLIT);
                }
            }

            if(viewHolder.getViewType() == LPXStreamPlayerViewType.VIEW_TYPE_FULL){
                // isBind is set only on the full-screen path, so split-bound streams keep isBind
                // false.
                stream.isBind = true;
                bindStreamWithView(uid, "", stream.view);
            }

            stream.isFirstFrameArrived = false;
            LPFileLog.d(LPXStreamPlayerImpl.class,"playVideo leftorright:userId = "+uid);
        } else {
            // No stream is known yet: the view is stored so that onFirstVideoFrameReceived can
            // bind it. STUDY and MENTORING also request any already-arrived media from the arrival
            // record.
            isRequestStream = false;
            LPXStream lpXStream = new LPXStream();
            lpXStream.view = playerView;
            lpXStream.view.setHolderView(viewHolder);
            userStreams.put(uid, lpXStream);
            LPFileLog.d(LPXStreamPlayerImpl.class,"playVideo no Stream:userId = "+uid);
            if (LiveSDK.getTemplateType() == LPConstants.ClassTemplateType.STUDY
                    || LiveSDK.getTemplateType() == LPConstants.ClassTemplateType.MENTORING) {
                LPXStreamAVArrivedModel model = getAVArrivedModel(uid);
                if(model.isVideoArrived) {
                    model.requestVideoStreams(sjRoom);
                }
                if(model.isAudioArrived) {
                    model.requestAudioStreams(sjRoom);
                }
            }
        }
        // The uid is added even if it is already present; removeFromPlayingHolder later removes
        // every copy.
        playingHolder.add(uid);
        LPFileLog.d(LPXStreamPlayerImpl.class,"playVideo:userId = "+uid);

        // 切换教师下行链路
        if (isTeacher && downLinkType == LPConstants.LPLinkType.TCP) {
            LPFileLog.d(LPXStreamPlayerImpl.class,"playVideo:switch link"+uid);
            downLinkType = LPConstants.LPLinkType.UDP;
            if (!setLinkType(LPConstants.LPLinkType.TCP)) {
                downLinkType = LPConstants.LPLinkType.TCP;
            }
        }

        //查询是否有白板发布者
        if (hmWhiteboard.containsValue(uid)) {
            String streamID = null;
            for (Map.Entry<String, String> entry : hmWhiteboard.entrySet()) {
                if (entry.getValue().equals(uid)) {
                    streamID = entry.getKey();
                    break;
                }
            }
            LPXStream lpXStream = userStreams.get(uid);
            IRender view = hmWhiteboardRender.get(streamID);
            // The instanceof check also covers a stream id with no stored render.
            if (streamID != null && lpXStream != null && view instanceof LPXStreamSnapView) {
                addWhiteboardView(streamID, (LPXStreamSnapView) view, lpXStream);
                publishFirstFrame(new LPVideoSizeModel(uid, 0, 0, LPConstants.FirstFrameType.Left));
            }
        }
        return isRequestStream;
    }
    private void setBackgroundColor(View view) {
        // Masks the screen-size bits of the configuration.
        int size = sdkContext.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // LARGE and XLARGE screens pass, SMALL and NORMAL do not; only STANDARD-template holders
        // on such screens get the fixed background color.
        boolean is10Chrome = (size >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        //大屏标准模板设置背景色
        if (is10Chrome && (LiveSDK.templateType == LPConstants.ClassTemplateType.STANDARD)) {
            view.setBackgroundColor(Color.parseColor("#f3f4f5"));
        }
    }

    @Override
    public void playAVClose(String uid) {
        LPFileLog.d(LPXStreamPlayerImpl.class,"playAVClose:userId = "+uid);
        // Arrival flags are dropped first, so media that arrives after this needs a new play call
        // before it is requested.
        arrivedStatusHashMap.remove(uid);
        LPXStream stream = userStreams.get(uid);
        if (stream == null) return;
        // The teacher's entry is removed only when no first frame is pending. A frame that arrived
        // before any view keeps its entry, so the next playVideo binds immediately. Entries of
        // other users always stay.
        if (!stream.isFirstFrameArrived && sdkContext.getTeacherUser() != null && uid.equals(sdkContext.getTeacherUser().userId)) {
            userStreams.remove(uid);
        }
        unbindStreamWithView(stream);
        removeFromPlayingHolder(uid);
    }

    private void removeFromPlayingHolder(String uid) {
        // Iteration uses the copy-on-write snapshot, so removing during the loop does not throw.
        // Each pass removes one copy of the uid, and the loop visits every copy, so all copies are
        // gone at the end.
        for (String item : playingHolder) {
            if (item.equals(uid)) {
                playingHolder.remove(item);
            }
        }
    }

    @Override
    public boolean isVideoPlaying(String uid) {
        // True if the uid appears at least once; the loop keeps scanning after a match.
        boolean result = false;
        for (String item : playingHolder) {
            if (item.equals(uid)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void mute() {
        // Does nothing until setSJEnv has supplied a device manager; unMute follows the same rule.
        if (deviceManager != null){
            deviceManager.muteSpeaker();
        }
    }
    @Override
    public void unMute() {
        if(deviceManager != null)
            deviceManager.unMuteSpeaker();
    }

    @Override
    public ConcurrentHashMap<Integer, LPAVMediaModel> getChmUserStream() {
        // A fresh empty map is returned on each call; nothing put into it reaches this player.
        return new ConcurrentHashMap<>();
    }

    @Override
    public ConcurrentHashMap<Integer, LPMediaModel> getChmUserMediaModel() {
        // Likewise a fresh empty map, not the inherited chmUserMediaModel that the publish
        // subscription fills.
        return new ConcurrentHashMap<>();
    }

    @Override
    public void release() {
        // The base class is released first. Then every stored holder and player view is released,
        // room media is stopped only for a TCP downlink, the area and arrival maps are cleared and
        // the publish subscription is disposed.
        super.release();
        for (LPXStream lpXStream : userStreams.values()) {
            if (lpXStream.view != null) {
                if (lpXStream.view.getHolderView() instanceof LPXStreamVideoViews) {
                    ((LPXStreamVideoViews)lpXStream.view.getHolderView()).release();
                }
                lpXStream.view.release();
            }
        }
        if (downLinkType == LPConstants.LPLinkType.TCP) {
            sjRoom.stopMedia();
        }
        userStreams.clear();
        leftStreams.clear();
        rightTopStreams.clear();
        LPFileLog.d(LPXStreamPlayerImpl.class,"release:");
        arrivedStatusHashMap.clear();
        unSubscribeObservers();
    }

    //region 链路切换、获取状态
    private String getPlayUrl(LPConstants.LPLinkType linkType,int teacherId,int publishIndex,String teacherPushDomain) {
        // For TCP, the stream name is built from the room id, the teacher id and the publish
        // index, and the pull domain of the CDN entry whose push domain matches the teacher's is
        // used. The domain stays empty when none matches, and .flv is appended. Any other link
        // type plays from the first downlink server, so that list must not be empty.
        if (linkType == LPConstants.LPLinkType.TCP) {
            String stream_name = LPMediaUtil.getStreamName(String.valueOf(mediaServerInfoModel.roomId), String.valueOf(teacherId), publishIndex);
            String cdn = "";
            for (LPLoginModel.LPNetworkCDN cdnItem : mediaServerInfoModel.cdnDomains.values()) {
                if (teacherPushDomain.equals(cdnItem.push)) {
                    cdn = cdnItem.pull;
                    break;
                }
            }
            return LPMediaUtil.getXStreamTcpPlayUrl(cdn, stream_name) + ".flv";
        }
        return LPMediaUtil.getUdpPlayUrl(mediaServerInfoModel.downLinkServerList.get(0).ipAddr, mediaServerInfoModel.downLinkServerList.get(0).port);
    }


    private LPConstants.LPLinkType getActualPlayLinkType(LPConstants.LPLinkType linkType) {
        // A TCP media link is always played over TCP; any other link type follows the current
        // downlink. In setLinkType this runs after downLinkType has just become TCP, so there it
        // always yields TCP.
        if (linkType == LPConstants.LPLinkType.TCP) {
            return LPConstants.LPLinkType.TCP;
        }
        return downLinkType;
    }
    @Override
    public LPConstants.LPLinkType getLinkType() {
        return this.downLinkType;
    }
    @Override
    public boolean setLinkType(LPConstants.LPLinkType linkType) {
        //校验合法性
        if (sdkContext == null
                || sdkContext.getPartnerConfig() == null
                || sdkContext.getTeacherUser() == null
                || sdkContext.getTeacherUser().userId == null) {
            return false;
        }
        // The teacher id must be numeric, because the media map is keyed by the parsed integer.
        LPMediaModel mediaModel =  chmUserMediaModel.get(Integer.parseInt(sdkContext.getTeacherUser().userId));
        if(mediaModel == null) return false;
        //链路变化时切换拉流方式
        if (downLinkType != linkType) {
            // The new type is stored before the restart, so getActualPlayLinkType below already
            // sees it.
            downLinkType = linkType;
            if (downLinkType == LPConstants.LPLinkType.TCP) {
                sjRoom.leaveRoom();
                // The push domain of the first CDN entry decides which pull domain getPlayUrl
                // picks.
                String push = mediaServerInfoModel.cdnDomains.firstEntry().getValue().push;
                String stream_url = getPlayUrl(getActualPlayLinkType(mediaModel.link_type),Integer.parseInt(sdkContext.getTeacherUser().userId),mediaModel.publishIndex,push);
                // Any running media is stopped before the new CDN URL is started for the teacher
                // id.
                sjRoom.stopMedia();
                sjRoom.startMedia(sdkContext.getTeacherUser().userId, stream_url, true);
                HashMap<String, String> props = new HashMap<>();
                props.put("step62", String.valueOf(System.currentTimeMillis()));
                props.put("switch_cdn", stream_url);
                if (xStreamPlayerCallback != null) {
                    xStreamPlayerCallback.onXStreamPullReport(props, "step62");
                }
            } else {
                sjRoom.stopMedia();
                if (xStreamPlayerCallback != null) {
                    // Rejoining uses the current user's id, not the teacher's.
                    xStreamPlayerCallback.joinRoom(Integer.parseInt(sdkContext.getCurrentUser().userId));
                }
            }
        }
        return true;
    }
    @Override
    public LPXStreamReportInfo getReportInfo() { return new LPXStreamReportInfo(); }
    @Override
    public LPXStreamStreamStatus getStreamStatus() {
        return new LPXStreamStreamStatus();
    }
    //endregion
    @Override
    public void setNewLogView(View view) {
        // Only stored here; bindStreamWithView places it over the camera's area when a split
        // stream binds.
        newLogView = view;
    }


    @Override
    public void setLayoutParams(RelativeLayout.LayoutParams layoutParamsLeft,
                                RelativeLayout.LayoutParams layoutParamsRight) {
        // Both params are stored before the flow computation, which under FLOW may replace the
        // right ones with the camera-geometry box.
        this.layoutParamsLeft = layoutParamsLeft;
        this.layoutParamsRight = layoutParamsRight;
        computeFlowLayoutParams();
    }

    @Override
    public void onSizeChanged(String uid) {
        // Reapplies the cached area params to every left and right-top snap view this user owns.
        // Unlike the flow listener, it does not stop at the first match.
        if (userStreams == null || userStreams.get(uid) == null
                || userStreams.get(uid).view == null || userStreams.get(uid).view.getHolderView() == null) return;
        LPXStreamVideoViews viewHolder = (LPXStreamVideoViews) userStreams.get(uid).view.getHolderView();
        // 左半屏
        for (Map.Entry<String, Pair<String, LPXStreamSourceType>> left : leftStreams.entrySet()) {
            if (uid.equals(left.getValue().first)) {
                LPXStreamSnapView snapView = viewHolder.getSnapViewByStreamId(left.getKey());
                if(snapView != null) snapView.setLayoutParams(layoutParamsLeft);
            }
        }
        // 右半屏
        for (Map.Entry<String, Pair<String, LPXStreamSourceType>> rightTop : rightTopStreams.entrySet()) {
            if (uid.equals(rightTop.getValue().first)) {
                LPXStreamSnapView snapView = viewHolder.getSnapViewByStreamId(rightTop.getKey());
                if(snapView != null) snapView.setLayoutParams(layoutParamsRight);
            }
        }
        View view = viewHolder.getNewLogView();
        if(view != null) {
            // The logo goes to the left area only for a left camera; any other value, including
            // Null, puts it in the right-top area.
            if(newLogoLocation == LPConstants.NewLogoType.Left) {
                view.setLayoutParams(layoutParamsLeft);
            } else {
                view.setLayoutParams(layoutParamsRight);
            }
        }
    }

    public void onXStreamLag(int state, LPAVListener listener) {
        // A lag state is forwarded only when a listener is given.
        if (listener == null) return;
        listener.onXStreamPlayLag(state);
    }

    private LPXStreamVideoOptionModel convertOptions(String options) {
        // Callers treat a null result as no layout information: full screen on creation, and
        // ignored on update or data add.
        return LPJsonUtils.parseString(options, LPXStreamVideoOptionModel.class);
    }

    private RelativeLayout.LayoutParams getLeftLayoutParams(LPPlayerView playerView) {
        // Once built, the params are cached and returned as they are, so later size changes only
        // apply through setLayoutParams or the flow listener.
        if (layoutParamsLeft != null) return layoutParamsLeft;
        if (LiveSDK.templateType == LPConstants.ClassTemplateType.FLOW) {
            // Integer division happens before the multiply. A 720-pixel-high view gives 720/9*16 =
            // 1280 under FLOW, and 720/3*4 = 960 for other templates, each with the parent's full
            // height.
            int width = playerView.getHeight() / 9 * 16;
            return layoutParamsLeft = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            int width = playerView.getHeight() / 3 * 4;
            return layoutParamsLeft = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
    }

    private RelativeLayout.LayoutParams getRighttopLayoutParams(LPPlayerView playerView) {
        // Under FLOW, the left params are made to exist first so that the flow computation has a
        // base.
        if (layoutParamsRight != null) return layoutParamsRight;
        if (LiveSDK.templateType == LPConstants.ClassTemplateType.FLOW) {
            if (layoutParamsLeft == null) {
                int width = playerView.getHeight() / 9 * 16;
                layoutParamsLeft = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
            }
            computeFlowLayoutParams();
        }
        // Example: a 1600 by 720 view leaves 1600 - 960 = 640 px beside a 4:3 left area. The box
        // is 640 wide and 640/4*3 = 480 high, with a left margin of 960.
        int width = playerView.getWidth() - playerView.getHeight() / 3 * 4;
        layoutParamsRight = new RelativeLayout.LayoutParams(width, width / 4 * 3);
        layoutParamsRight.setMargins(playerView.getHeight() / 3 * 4, 0, 0, 0);
        return layoutParamsRight;
    }

    /**
     * 基于sj的音频数据
     * @param sourceType:mixer/screen, "": WAC_AUDIO_TYPE_CAPTURE;"mixer":WAC_AUDIO_TYPE_MIX;"screen":WAC_AUDIO_TYPE_SCREEN;"mediacodec":WAC_AUDIO_TYPE_MEDIA_CODEC;
     * @param ssrc audioSSrc
     */
    public void onRemoteAudioSourceAdded(String uid, String ssrc,String sourceType) {
        // For users other than the teacher, a source type containing mixer is requested at once
        // and never recorded. Other audio is recorded in the arrival model and requested only if
        // play was already called, otherwise by playAudio or playVideo later. The teacher's audio
        // is requested directly. A missing teacher counts as not the teacher here.
        LPFileLog.d(LPXStreamPlayerImpl.class, "onRemoteAudioSourceAdded" + (sdkContext.getTeacherUser() == null ? " teacher:no " : " teacher:yes ") + uid + " " + ssrc);
        //没有播放过音频
        if (sdkContext.getTeacherUser() == null || !uid.equals(sdkContext.getTeacherUser().userId)){
            if(sourceType != null && sourceType.contains("mixer")){
                sjRoom.requestAudioStream(ssrc);
                return;
            }
            LPXStreamAVArrivedModel model = getAVArrivedModel(uid);
            model.isAudioArrived = true;
            // The ssrc is kept so that requestAudioStreams can request it when the play call
            // comes.
            model.audioSsrc.add(ssrc);
            boolean isAudioPlayCalled = model.isAudioPlayCalled;
            String modelString = String.valueOf(model);
            LPFileLog.d(LPXStreamPlayerImpl.class,"onRemoteAudioSourceAdded userid = "+uid+" isAudioPlayCalled = "+isAudioPlayCalled+" model = "+modelString);
            if (model.isAudioPlayCalled) {
                LPFileLog.d(LPXStreamPlayerImpl.class,"onRemoteAudioSourceAdded prepare call userid = "+uid);
                sjRoom.requestAudioStream(ssrc);
            }
        } else {
            sjRoom.requestAudioStream(ssrc);
        }
    }

    public void onRemoteVideoSourceAdded(String uid, String ssrc) {

        // Works like the audio handler, without the mixer shortcut: the teacher's video is
        // requested at once, and other users' video waits for a play call. A pull report with a
        // timestamp is sent for every source, including the teacher's.
        LPFileLog.d(LPXStreamPlayerImpl.class, "onRemoteVideoSourceAdded" + (sdkContext.getTeacherUser() == null ? " teacher:no " : " teacher:yes ") + uid + " " + ssrc);
        //有用户上麦，保存媒体信息
        if (sdkContext.getTeacherUser() == null || !uid.equals(sdkContext.getTeacherUser().userId)){
            LPXStreamAVArrivedModel model = getAVArrivedModel(uid);
            model.isVideoArrived = true;
            model.videoSsrc.add(ssrc);
            if (model.isVideoPlayCalled) {
                //请求视频流
                sjRoom.requestVideoStream(ssrc);
            }
        } else {
            sjRoom.requestVideoStream(ssrc);
        }
        HashMap<String, String> props = new HashMap<>();
        props.put("step56", String.valueOf(System.currentTimeMillis()));
        if (xStreamPlayerCallback != null) {
            xStreamPlayerCallback.onXStreamPullReport(props, "step56");
        }
    }

    private LPXStreamAVArrivedModel getAVArrivedModel(String uid) {
        // Returns the existing record or creates and stores one. Lookups from play calls therefore
        // create records too, and those later receive arrivals.
        LPXStreamAVArrivedModel model;
        String arrivedStatus = String.valueOf(arrivedStatusHashMap);

        LPFileLog.d(LPXStreamPlayerImpl.class,"getAVArrivedModel"+"arrivedStatusHashMap = "+arrivedStatus +"userId = "+uid);

        if (!arrivedStatusHashMap.containsKey(uid)) {
            String status = String.valueOf(arrivedStatusHashMap);
            LPFileLog.d(LPXStreamPlayerImpl.class,"getAVArrivedModel"+"arrivedStatusHashMap = "+status +"userId = "+uid);
            model = new LPXStreamAVArrivedModel();
            arrivedStatusHashMap.put(uid,model);
        } else {
            model = arrivedStatusHashMap.get(uid);
        }
        return model;
    }

    public void setXStreamPlayerCallback(OnXStreamPlayerCallback xStreamPlayerCallback) {
        this.xStreamPlayerCallback = xStreamPlayerCallback;
    }

    public void onDataMessage(String dataType, String uid, String ssrc, String dataPayload) {
        LPFileLog.d(LPXStreamPlayerImpl.class,"onDataMessage"+"dataType = "+dataType +"userId = "+uid + "streamId = "+ssrc+ " json = "+dataPayload);
        // Only roomMessage data sent by the current teacher is handled; anything else returns
        // before parsing.
        if (!dataType.equals("roomMessage")) return;

        if (sdkContext == null
                || sdkContext.getTeacherUser() == null
                || !uid.equals(sdkContext.getTeacherUser().userId)) return;
        LPXStreamDataMessageModel model = LPJsonUtils.parseString(dataPayload, LPXStreamDataMessageModel.class);
        if (model == null || model.messageType == null) return;
        // Layout updates apply only under the FLOW template.
        if (model.messageType.equals("sourceLayoutUpdated") && LiveSDK.templateType == LPConstants.ClassTemplateType.FLOW) {
            // 缩小1000倍
            model.content.locH = model.content.locH / 1000;
            model.content.locX = model.content.locX / 1000;
            model.content.locW = model.content.locW / 1000;
            model.content.locY = model.content.locY / 1000;
            // The geometry is stored even if the area params are not known yet, so the next flow
            // computation, from setLayoutParams or the layout listener, uses it.
            cameraMessageModel = model;
            if (layoutParamsLeft == null || layoutParamsRight == null) return;
            computeFlowLayoutParams();
            // The recomputed right params go only to the snap view whose stream id matches the
            // message's source ssrc in the teacher's holder.
            if (userStreams == null || userStreams.get(uid) == null
                    || userStreams.get(uid).view == null || userStreams.get(uid).view.getHolderView() == null
                    || ((LPXStreamVideoViews) userStreams.get(uid).view.getHolderView()).getSnapViewByStreamId(model.content.sourceSSrc) == null) return;
            ((LPXStreamVideoViews) userStreams.get(uid).view.getHolderView()).getSnapViewByStreamId(model.content.sourceSSrc).setLayoutParams(layoutParamsRight);
        }
    }

    private void computeFlowLayoutParams() {
        // Does nothing without left params or outside FLOW. The right box is placed inside the
        // left area, using the left params' width and height as pixel sizes.
        if (layoutParamsLeft == null || LiveSDK.templateType != LPConstants.ClassTemplateType.FLOW) return;
        if (cameraMessageModel != null) {
            // Example: left 1280 by 720 with no margins and a camera at locX 0.75, locY 0, locW
            // 0.25, locH 0.25 gives a 320 by 180 box. Its margins are left 960, top 0, right 1280
            // - 320 - 960 = 0 and bottom 720 - 180 - 0 = 540.
            layoutParamsRight = new RelativeLayout.LayoutParams((int) (cameraMessageModel.content.locW * layoutParamsLeft.width), (int) (cameraMessageModel.content.locH * layoutParamsLeft.height));
            layoutParamsRight.setMargins((int) (cameraMessageModel.content.locX * layoutParamsLeft.width) + layoutParamsLeft.leftMargin,
                    (int) (cameraMessageModel.content.locY * layoutParamsLeft.height) + layoutParamsLeft.topMargin,
                    layoutParamsLeft.width - layoutParamsRight.width - (int) (cameraMessageModel.content.locX * layoutParamsLeft.width) + layoutParamsLeft.rightMargin,
                    layoutParamsLeft.height - layoutParamsRight.height - (int) (cameraMessageModel.content.locY * layoutParamsLeft.height) + layoutParamsLeft.bottomMargin);
        } else if (cameraOptionModel != null && cameraOptionModel.sourceLocation.equals("absolute")) {
            // The stream-option geometry is used only when no room message has supplied geometry
            // and the stream was placed absolutely; the same arithmetic applies.
            layoutParamsRight = new RelativeLayout.LayoutParams((int) (cameraOptionModel.locW * layoutParamsLeft.width), (int) (cameraOptionModel.locH * layoutParamsLeft.height));
            layoutParamsRight.width = (int) (cameraOptionModel.locW * layoutParamsLeft.width);
            layoutParamsRight.height = (int) (cameraOptionModel.locH * layoutParamsLeft.height);
            layoutParamsRight.setMargins((int) (cameraOptionModel.locX * layoutParamsLeft.width) + layoutParamsLeft.leftMargin,
                    (int) (cameraOptionModel.locY * layoutParamsLeft.height) + layoutParamsLeft.topMargin,
                    layoutParamsLeft.width - layoutParamsRight.width - (int) (cameraOptionModel.locX * layoutParamsLeft.width) + layoutParamsLeft.rightMargin,
                    layoutParamsLeft.height - layoutParamsRight.height - (int) (cameraOptionModel.locY * layoutParamsLeft.height) + layoutParamsLeft.bottomMargin);
        }
    }

    @Override
    public void goneVideoView() {
        // Acts only on the teacher's holder, and needs the teacher's stream and view.
        if (userStreams == null || sdkContext == null || sdkContext.getTeacherUser() == null || sdkContext.getTeacherUser().userId == null || userStreams.get(sdkContext.getTeacherUser().userId) == null
                || userStreams.get(sdkContext.getTeacherUser().userId).view == null)
            return;
        LPXStreamVideoViews viewHolder = (LPXStreamVideoViews) userStreams.get(sdkContext.getTeacherUser().userId).view.getHolderView();
        // Setting the mode first means later left updates from onRemoteVideoStreamUpdated also
        // fill the holder.
        TeamworkHideMode = true;
        // 左半屏
        boolean hasCamera = leftStreams.size() == 0;
        for (Map.Entry<String, Pair<String, LPXStreamSourceType>> left : leftStreams.entrySet()) {
            if (sdkContext.getTeacherUser().userId.equals(left.getValue().first)) {
                LPXStreamSnapView snapView = viewHolder.getSnapViewByStreamId(left.getKey());
                if(snapView != null) {
                    // The teacher's left-area views fill the whole holder, while right-top views
                    // are hidden below.
                    snapView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                }
            }
        }
        // 右半屏
        for (Map.Entry<String, Pair<String, LPXStreamSourceType>> rightTop : rightTopStreams.entrySet()) {
            if (sdkContext.getTeacherUser().userId.equals(rightTop.getValue().first)) {
                LPXStreamSnapView snapView = viewHolder.getSnapViewByStreamId(rightTop.getKey());
                if (snapView != null) {

                    snapView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) snapView, View.GONE);
                    if (snapView.getSourceType() == LPXStreamSourceType.CAMERA) {
                        hasCamera = true;
                    }

                }
            }
        }
        //主界移动
        if(hasCamera && hmWhiteboardRender.size() > 0){
            Set<Map.Entry<String, IRender>> entries = hmWhiteboardRender.entrySet();
            Iterator<Map.Entry<String, IRender>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, IRender> next = iterator.next();
                // The cast holds because onFirstDataFrameReceived only stores LPXStreamSnapView
                // instances.
                LPXStreamSnapView value = (LPXStreamSnapView) next.getValue();
                value.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    @Override
    public void visibilityVideoView() {
        // The reverse of goneVideoView. It also needs the left params, because the left views and
        // whiteboards are restored to them.
        if (userStreams == null || sdkContext == null || sdkContext.getTeacherUser() == null
                || sdkContext.getTeacherUser().userId == null || layoutParamsLeft == null || userStreams.get(sdkContext.getTeacherUser().userId) == null
                || userStreams.get(sdkContext.getTeacherUser().userId).view == null)
            return;
        LPXStreamVideoViews viewHolder = (LPXStreamVideoViews) userStreams.get(sdkContext.getTeacherUser().userId).view.getHolderView();
        TeamworkHideMode = false;
        // 左半屏
        boolean hasCamera = leftStreams.size() == 0;
        for (Map.Entry<String, Pair<String, LPXStreamSourceType>> left : leftStreams.entrySet()) {
            if (sdkContext.getTeacherUser().userId.equals(left.getValue().first)) {
                LPXStreamSnapView snapView = viewHolder.getSnapViewByStreamId(left.getKey());
                if(snapView != null) {
                    snapView.setLayoutParams(layoutParamsLeft);
                }
            }
        }
        // 右半屏
        for (Map.Entry<String, Pair<String, LPXStreamSourceType>> rightTop : rightTopStreams.entrySet()) {
            if (sdkContext.getTeacherUser().userId.equals(rightTop.getValue().first)) {
                LPXStreamSnapView snapView = viewHolder.getSnapViewByStreamId(rightTop.getKey());
                if (snapView != null) {
                    // Right-top views become visible again, keeping the params they had when
                    // hidden.
                    snapView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility((View) snapView, View.VISIBLE);
                    if (snapView.getSourceType() == LPXStreamSourceType.CAMERA) {
                        hasCamera = true;
                    }
                }
            }
        }
        //主界移动
        if(hasCamera && hmWhiteboardRender.size() > 0){
            Set<Map.Entry<String, IRender>> entries = hmWhiteboardRender.entrySet();
            Iterator<Map.Entry<String, IRender>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, IRender> next = iterator.next();
                LPXStreamSnapView value = (LPXStreamSnapView) next.getValue();
                value.setLayoutParams(layoutParamsLeft);
            }
        }
    }


    /**
     * 远端数据流到达，请求数据流
     * @param userId 发布者id user_id
     * @param streamTopic 流的topic
     * @param extra
     */
    public void onRemoteDataSourceAdded(String userId, String streamTopic, String extra) {
        // Under FLOW, an absolutely placed data source is registered in leftStreams for its
        // publisher. The data stream is requested in every case.
        LPXStreamVideoOptionModel model = convertOptions(extra);
        if(LiveSDK.templateType == LPConstants.ClassTemplateType.FLOW && model != null && model.sourceLocation.equals("absolute")){
            leftStreams.put(streamTopic,Pair.create(userId,getSourceTypeFromString(model.sourceType)));
        }
        sjRoom.requestDataStream(streamTopic);
    }

    public void onRemoteDataStreamCreated(String uid,String ssrc) {
        // Records the publisher so the first data frame can find the user's view.
        hmWhiteboard.put(ssrc, uid);
    }

    public void onFirstDataFrameReceived(String ssrc,String dataType) {
        // Only paint data creates a view. It is built with a fixed 320 by 240 board size and
        // isFlowCamera true.
        if(!dataType.equals("paint")) return;
        LPXStreamSnapView view = new LPXStreamSnapView(sdkContext.getContext().getApplicationContext(), new Point(320,240),LPXStreamSourceType.PAINT,true);
        String uid = hmWhiteboard.get(ssrc);
        LPXStream lpXStream = userStreams.get(uid);
        LPFileLog.d(LPXStreamPlayerImpl.class,"onFirstDataFrameReceived:" + ssrc + " stream view added = " +((lpXStream != null && lpXStream.view != null)));
        //更新流的UI
        if(lpXStream != null && lpXStream.view != null) {
            addWhiteboardView(ssrc, view, lpXStream);
            publishFirstFrame(new LPVideoSizeModel(uid, 0, 0, LPConstants.FirstFrameType.Left));
        }

        // The view is stored and bound to the ssrc in both cases, so drawing starts before it is
        // attached. The render manager is used without a null check.
        hmWhiteboardRender.put(ssrc,view);
        renderManager.bindRenderWithStream(view,ssrc);

    }
    private void addWhiteboardView(String ssrc, LPXStreamSnapView view, LPXStream lpXStream){
        // MENTORING and STUDY, or missing params, call both getters. These return the cached
        // params when present and build them from this player view otherwise.
        if (LiveSDK.getTemplateType() == LPConstants.ClassTemplateType.MENTORING
                || LiveSDK.getTemplateType() == LPConstants.ClassTemplateType.STUDY
                || layoutParamsLeft == null || layoutParamsRight == null){
            getLeftLayoutParams(lpXStream.view);
            getRighttopLayoutParams(lpXStream.view);
        }
        int width = layoutParamsLeft.width;
        int height = layoutParamsLeft.height;
        LPFileLog.d(LPXStreamPlayerImpl.class,"addWhiteboardView layoutParamsLeft:"+ width+"*"+height);
        LPXStreamVideoViews viewHolder = (LPXStreamVideoViews) lpXStream.view.getHolderView();
        if (viewHolder != null) {
            // With the camera on the left, the whiteboard takes the right-top area; for every
            // other logo location it takes the left area.
            if (newLogoLocation == LPConstants.NewLogoType.Left) {//摄像头在左侧，白板放右侧
                viewHolder.addSnapView(ssrc, view, layoutParamsRight);
            } else {
                viewHolder.addSnapView(ssrc, view, layoutParamsLeft);
            }
        }
    }
    public void onRemoteDataStreamRemoved(String uid,String ssrc) {
        // The room stops the data stream before the render is unbound and destroyed. Both ssrc
        // maps are then cleared; the paint view stays in any holder it was added to.
        sjRoom.removeDataStream(ssrc, "");
        IRender view = hmWhiteboardRender.get(ssrc);
        if(view != null) {
            renderManager.unbindRenderWithStream(view);
            renderManager.destroyRender(view);
        }
        hmWhiteboardRender.remove(ssrc);
        hmWhiteboard.remove(ssrc);
    }

    /**
     * Does nothing for this player.
     */
    @Override
    public void changeZOrderMediaOverlayByUserId(String userId, boolean isOverlay) {}
}
