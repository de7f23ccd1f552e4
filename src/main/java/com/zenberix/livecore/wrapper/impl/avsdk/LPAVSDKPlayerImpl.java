/*
 * Plays remote users' audio and video streams through a LivePlayer over either a UDP downlink or a
 * TCP CDN downlink, and moves streams to another server when the player reports trouble. Publish
 * events fill chmUserMediaModel. playAudio and playVideo read that model, choose the link type,
 * server, buffer and URL, and start the stream with livePlayer.playAV. The returned stream id goes
 * into chmUserStream, and for video the view goes into saVideoViewHolder; listeners are told
 * afterwards. Player callbacks turn a stream id back into a user by scanning chmUserStream, then
 * lag, switch or replay that user. Link type changes can replay every stream, and after release
 * the player and context are null, so no further calls may be made.
 */
package com.zenberix.livecore.wrapper.impl.avsdk;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixtavan.wenzaizhibo.liveplayer.LivePlayer;
import com.ixtavan.wenzaizhibo.liveplayer.ViESurfaceViewRenderer;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.context.LiveRoomImpl;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPLoginModel;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.LPVideoSizeModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLinkTypeChangeModel;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.utils.LPLogger;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.wrapper.exception.InvalidMediaStatusException;
import com.zenberix.livecore.wrapper.impl.LPPlayerBase;
import com.zenberix.livecore.wrapper.impl.LPPlayerView;
import com.zenberix.livecore.wrapper.listener.LPAVListener;
import com.zenberix.livecore.wrapper.listener.LPOnPlayReadyListener;
import com.zenberix.livecore.wrapper.listener.LPPlayerListener;
import com.zenberix.livecore.wrapper.model.LPAVMediaModel;
import com.zenberix.livecore.wrapper.model.LPMediaServerInfoModel;
import com.zenberix.livecore.wrapper.model.LPSwitchModel;
import com.zenberix.livecore.wrapper.model.LPXStreamReportInfo;
import com.zenberix.livecore.wrapper.model.LPXStreamStreamStatus;
import com.zenberix.livecore.wrapper.util.LPMediaUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * chmUserMediaModel, playerListeners and sdkContext are not declared here, so they come from
 * LPPlayerBase.
 */
public class LPAVSDKPlayerImpl extends LPPlayerBase {

    /**
     * getPlayUrl reads serverInfo.downLinkServerList at this index for every UDP URL, so it must
     * stay below that list's size; switchUdp neither reads nor moves it.
     */
    private int                                             currentUdpDownLinkIpAddrIndex = 0;
    /**
     * Gate for setLinkType: while false, every link type change is refused except the one
     * onLinkTypeForceChange makes by lifting the gate briefly.
     */
    private boolean                                         canSwitchDownLinkType = true;

    /**
     * Keyed by int user id, holding the stream currently playing for that user;
     * getUserIdByStreamId scans it to map player callbacks back to users.
     */
    private ConcurrentHashMap<Integer, LPAVMediaModel>      chmUserStream;
    /**
     * Per user, the key into cdnDomains (tcpIndex) or the position in downLinkServerList
     * (udpIndex) last used; the unused one is -1, and each switch advances the used one.
     */
    private ConcurrentHashMap<Integer, LPSwitchModel>       switchMap;

    /**
     * A user with an entry here counts as playing video for isVideoPlaying and replay;
     * playAVCloseInternal removes the entry.
     */
    private SparseArray<LPPlayerView>                       saVideoViewHolder;

    /**
     * Emits every accepted setLinkType call, even when the type did not change, and completes on
     * release.
     */
    private PublishSubject<LPConstants.LPLinkType>          publishSubjectLinkType;
    private LivePlayer                                      livePlayer;
    private LPMediaServerInfoModel                          serverInfo;
    private LPConstants.LPLinkType                          downLinkType;
    private Disposable                                      subscriptionOfMediaPrePublish;
    private Disposable                                      disposableOfDownLinkTypeChangeCommand;
    private LPOnPlayReadyListener                           onPlayReadyListener;
    private int                                             udpTotalSize                    = 0;
    private int                                             tcpTotalSize                    = 0;
    /**
     * Shared by all streams. onLag raises it by one while it is at most 4, so it runs from 1 up to
     * 5, and it is passed to playSetBufferingTime on a TCP downlink.
     */
    private long                                            tcpBuffer                       = 1l;
    /**
     * Address of the most recent stream start or TCP switch; getReportInfo reports it while the
     * downlink is TCP.
     */
    private String AVUrl = "";

    public LPAVSDKPlayerImpl(LivePlayer livePlayer, LPMediaServerInfoModel serverInfo, LPSDKContext sdkContext) {
        super(sdkContext);
        this.livePlayer = livePlayer;
        this.serverInfo = serverInfo;
        this.chmUserStream = new ConcurrentHashMap<>();
        this.chmUserMediaModel = new ConcurrentHashMap<>();
        this.saVideoViewHolder = new SparseArray<>();
        this.switchMap = new ConcurrentHashMap<>();
        this.publishSubjectLinkType = PublishSubject.create();
        this.udpTotalSize = serverInfo.downLinkServerList.size();
        this.tcpTotalSize = serverInfo.cdnDomains.size();
        // The switch and block thresholds come from the partner config and are handed to the
        // player before any stream starts.
        this.livePlayer.playSetThresholdParams(10000, sdkContext.getPartnerConfig().switchDownLinkThreshold,sdkContext.getPartnerConfig().blockThreshold);
        // This runs while canSwitchDownLinkType still holds its default true, so the server's
        // initial link type is applied even when the config later locks it. chmUserStream is still
        // empty, so replayAll returns at once.
        this.setLinkType(serverInfo.downLinkType);
        initLinkTypeSwitchable();
        subscribeObservers();
    }
    //当linkType可被覆盖(liveLinkTypeConsistency不为1)时,canSwitchDownLinkType为true
    //当linkType不可被覆盖(liveLinkTypeConsistency为1)时,canSwitchDownLinkType为false
    private void initLinkTypeSwitchable() {
        canSwitchDownLinkType = sdkContext.getPartnerConfig().liveLinkTypeConsistency != 1?true:false;
    }


    /* linkType不可被覆盖时,强制切换下行类型 */
    public void onLinkTypeForceChange(final LPResRoomLinkTypeChangeModel model) {
        if(this.sdkContext == null) {
            return;
        }
        if(sdkContext.getPartnerConfig().liveLinkTypeConsistency != 1) {
            return;
        }
        //强行又变为可以变化的源
        canSwitchDownLinkType = true;
        // The gate is lifted only for this call. Because liveLinkTypeConsistency is 1 here,
        // setLinkType just stores and emits the type without replayAll, and streams keep the
        // publisher's link type through getActualPlayLinkType.
        setLinkType(model.linkType);
        //再变回不可变
        canSwitchDownLinkType = false;
    }

    private void subscribeObservers() {
        // Each pre-publish event replaces or removes the user's LPMediaModel, keyed by the numeric
        // user id; the stream-start methods read only this map.
        subscriptionOfMediaPrePublish = sdkContext.getMediaVM().getMediaPublishPreSubject().subscribeWith(new LPErrorPrintSubscriber<LPMediaModel>() {
            @Override
            public void call(LPMediaModel mediaModel) {
                int uid = Integer.parseInt(mediaModel.getUser().getUserId());
                // With both audio and video off, the model is dropped, so later play calls for the
                // user start nothing; a stream already running is not closed here.
                if (!mediaModel.audioOn && !mediaModel.videoOn) {
                    chmUserMediaModel.remove(uid);
                }else {
                    chmUserMediaModel.put(uid, mediaModel);
                }
            }
        });

        // Link type commands from the global view model go through setLinkType, so they are
        // ignored while canSwitchDownLinkType is false.
        disposableOfDownLinkTypeChangeCommand = sdkContext.getGlobalVM().getPublishSubjectOfDownLinkTypeChangeCommand()
                .subscribe(new Consumer<LPConstants.LPLinkType>() {
                    @Override
                    public void accept(LPConstants.LPLinkType linkType) throws Exception {
                        setLinkType(linkType);
                    }
                });
    }

    private void unSubscribeObservers() {
        LPRxUtils.unSubscribe(this.subscriptionOfMediaPrePublish);
        LPRxUtils.unSubscribe(this.disposableOfDownLinkTypeChangeCommand);
        // Completing the subject ends observers of getObservableOfLinkType; with RxJava a later
        // onNext on a completed subject is ignored.
        this.publishSubjectLinkType.onComplete();
    }

    /**
     * No-op in this implementation, as are changeZOrderMediaOverlayByUserId and setNewLogView
     * below.
     */
    @Override
    public void setLayoutParams(RelativeLayout.LayoutParams layoutParams, RelativeLayout.LayoutParams noMediaParams) {

    }

    @Override
    public void changeZOrderMediaOverlayByUserId(String userId, boolean zOrderMediaOverlay) {

    }

    @Override
    public void setNewLogView(View view) {

    }

    @Override
    public void playAudio(String userId) {
        // The id must parse as an int, or Integer.parseInt throws NumberFormatException.
        playAudioInternal(Integer.parseInt(userId));
        printCurrentStream();
    }

    private void playAudioInternal(int userId) {
        // Closing first releases the old player stream and sends onPlayClose before the new
        // onPlayAudioSuccess. Unlike the video path, this happens even when the user has no media
        // model left.
        if (chmUserStream.containsKey(userId)) {
            // 如果有流就close
            playAVCloseInternal(userId);
        }
        if (chmUserMediaModel.get(userId) == null) {
            return;
        }
        Log.e("playAudioInternal", "userId=" + userId);
        // 按配置确定实际播放的链路类型
        LPConstants.LPLinkType playLinkType = getActualPlayLinkType(chmUserMediaModel.get(userId).link_type );
        int playIndex               = chmUserMediaModel.get(userId).publishIndex;
        String ipAction             = chmUserMediaModel.get(userId).publishServer.ipAddr;
        int port                    = chmUserMediaModel.get(userId).publishServer.port;
        int codec                   = chmUserMediaModel.get(userId).videoCodec;
        int bufferInternal          = 0;
        try{
            // The config value is multiplied before the cast, so a fractional value keeps its
            // fraction: 1.5 gives 1500, and 0.5 gives 500. If any part of
            // the config chain throws, the buffer falls back to 0.
            bufferInternal          = (int) ((downLinkType == LPConstants.LPLinkType.UDP?sdkContext.getPartnerConfig().avConfig.bufferUdpDefault:sdkContext.getPartnerConfig().avConfig.bufferTcpDefault) * 1000);
        }catch (Exception e){
            e.printStackTrace();
            bufferInternal = 0;
        }
        // While the local recorder has audio or video attached, the buffer is forced to 0 whatever
        // the config says.
        if(sdkContext.getAVManager().getRecorder().isAudioAttached()
                || sdkContext.getAVManager().getRecorder().isVideoAttached()){
            bufferInternal = 0;
        }
        if( playLinkType == LPConstants.LPLinkType.TCP) {
            // A UDP publisher played over TCP has no CDN address of its own, so the push value of
            // the lowest-keyed CDN domain is used when it is not empty.
            if(chmUserMediaModel.get(userId).link_type == LPConstants.LPLinkType.UDP) {
                String push = serverInfo.cdnDomains.firstEntry().getValue().push;
                if(!TextUtils.isEmpty(push)) {
                    ipAction = push;
                }
            }
            LPSwitchModel model                         = new LPSwitchModel();
            // tcpIndex starts at the CDN key whose push matches ipAction, so getNextTcpIpAddr
            // moves on from the domain now in use.
            model.tcpIndex                              = getTcpOriginIndex(ipAction, serverInfo.cdnDomains);
            model.udpIndex                              = -1;

            switchMap.put(userId, model);
        }
        else if(playLinkType == LPConstants.LPLinkType.UDP) {
            LPSwitchModel model                         = new LPSwitchModel();
            model.tcpIndex                              = -1;
            // getUdpOriginIndex always gives 0, so switchUdp's first pre-increment picks server 1
            // modulo the list size.
            model.udpIndex                              = getUdpOriginIndex( ipAction, serverInfo.downLinkServerList);

            switchMap.put(userId, model);
        }
        String url                                      = getPlayUrl( playLinkType, userId, playIndex,ipAction);
        this.AVUrl = ipAction;
        int streamId;
        // The second argument is true here; switchTcp passes its isOnlyPlayAudio flag in the same
        // place. Over TCP the address is carried by the URL, so ip, port and codec go as empty or
        // 0, while UDP passes the publisher's ip, port and codec.
        if(playLinkType == LPConstants.LPLinkType.TCP) {
            streamId                              = livePlayer.playAV(url, true, userId, "", 0, null, bufferInternal, 0);
        }else {

            streamId                              = livePlayer.playAV(url, true, userId, ipAction, port, null, bufferInternal, codec);
        }
        // A fresh model, so switch and block counts start from their defaults each time a stream
        // starts.
        LPAVMediaModel media                            = new LPAVMediaModel();
        media.streamId                                  = streamId;
        media.userLinkType                              = playLinkType;
        media.mediaType                                 = LPConstants.LPMediaType.Audio;
        media.userPublishIndex                          = playIndex;
        media.userIpAddr                                = ipAction;
        media.userPort                                  = port;
        chmUserStream.put(userId, media);
        Log.e("playAudioInternal", "ipAddr=" + media.userIpAddr);
        Log.e("playAudioInternal", "userPort=" + media.userPort);
        if (playerListeners == null) return;
        Iterator<LPPlayerListener> iterator = playerListeners.iterator();
        while (iterator.hasNext()) {
            LPPlayerListener listener = iterator.next();
            listener.onPlayAudioSuccess(String.valueOf(userId));
        }
    }

    private void printCurrentStream() {
        Iterator iterator = chmUserStream.keySet().iterator();
        while (iterator.hasNext()) {
            LPLogger.i("current playing:" + (int)iterator.next());
        }
    }

    /**
     * Returns false in every case; success is reported only through onPlayVideoSuccess.
     */
    @Override
    public boolean playVideo(IUserModel user, LPPlayerView videoView) {
        playVideoInternal(Integer.parseInt(user.getUserId()), videoView);
        printCurrentStream();
        return false;
    }

    private void playVideoInternal(int userId, LPPlayerView videoView) {
        // A null view is rejected before any lookup, even for a user with no media model.
        if(videoView == null) {
            throw new NullPointerException("video view is null");
        }
        LPMediaModel media = chmUserMediaModel.get(userId);
        // Unlike playAudioInternal, this check comes before the close, so a user without a model
        // keeps any stream already playing.
        if(media == null) return;
        if (chmUserStream.containsKey(userId)) {
            // 如果有流就close
            playAVCloseInternal(userId);
        }
        // A renderer is created only once per view and kept on it, so replays and switches reuse
        // the same surface.
        if(videoView.holderView == null) {
            videoView.setHolderView(ViESurfaceViewRenderer.CreateRenderer(sdkContext.getContext(), true));
        }
        // 按配置确定实际播放的链路类型
        LPConstants.LPLinkType playLinkType = getActualPlayLinkType(media.link_type);
        int playIndex               = media.publishIndex;
        String ipAction             = media.publishServer.ipAddr;
        int port                    = media.publishServer.port;
        int codec                   = media.videoCodec;
        int bufferInternal          = 0;
        try{
            bufferInternal          = (int) ((downLinkType == LPConstants.LPLinkType.UDP?sdkContext.getPartnerConfig().avConfig.bufferUdpDefault:sdkContext.getPartnerConfig().avConfig.bufferTcpDefault) * 1000);
        }catch (Exception e){
            e.printStackTrace();
            bufferInternal = 0;
        }

        if(sdkContext.getAVManager().getRecorder().isAudioAttached()
                || sdkContext.getAVManager().getRecorder().isVideoAttached()){
            bufferInternal = 0;
        }

        if( playLinkType == LPConstants.LPLinkType.TCP) {
            if(media.link_type == LPConstants.LPLinkType.UDP) {
                String push = serverInfo.cdnDomains.firstEntry().getValue().push;
                if(!TextUtils.isEmpty(push)) {
                    ipAction = push;
                }
            }
            LPSwitchModel model                         = new LPSwitchModel();
            model.tcpIndex                              = getTcpOriginIndex(ipAction, serverInfo.cdnDomains);
            model.udpIndex                              = -1;

            switchMap.put(userId, model);
        }
        else if(playLinkType == LPConstants.LPLinkType.UDP) {
            LPSwitchModel model                         = new LPSwitchModel();
            model.tcpIndex                              = -1;
            model.udpIndex                              = getUdpOriginIndex( ipAction, serverInfo.downLinkServerList);
            switchMap.put(userId, model);
        }
        String url                                      = getPlayUrl( playLinkType, userId, playIndex,ipAction);
        this.AVUrl = ipAction;
        // Video always passes false plus the publisher's ip, port and codec, whatever the link
        // type, along with the view's renderer.
        int streamId                                    = livePlayer.playAV(url, false, userId, ipAction, port, videoView.getHolderView(), bufferInternal, codec);
        long end = System.currentTimeMillis();
        // Logs the time since LiveRoomImpl.time for start-up timing.
        LPLogger.e("play_ana",end + " start pull: "+streamId+ " "+(end - LiveRoomImpl.time));

        // Stored after playAV, which makes isVideoPlaying true and lets switches and replays find
        // the view.
        saVideoViewHolder.put(userId, videoView);
        LPAVMediaModel m                                = new LPAVMediaModel();
        m.streamId                                      = streamId;
        m.userLinkType                                  = playLinkType;
        m.mediaType                                     = LPConstants.LPMediaType.Video;
        m.userPublishIndex                              = playIndex;
        m.userIpAddr                                    = ipAction;
        m.userPort                                      = port;
        chmUserStream.put(userId, m);
        if (playerListeners == null) return;
        for (LPPlayerListener listener : playerListeners) {
            listener.onPlayVideoSuccess(String.valueOf(userId));
        }
    }

    /**
     * Returns the key of the first CDN entry in ascending key order whose push equals domain, and
     * 0 when none matches or the map is empty. With keys 0, 1, 2 and a match at key 1, the result
     * is 1.
     */
    private int getTcpOriginIndex(String domain, TreeMap<Integer, LPLoginModel.LPNetworkCDN> cdnDomains) {
        if(cdnDomains == null || cdnDomains.size() <= 0) {
            return 0;
        }
        for (Map.Entry<Integer, LPLoginModel.LPNetworkCDN> entry : cdnDomains.entrySet())
        {
            if(domain.equals(entry.getValue().push)) {
                return entry.getKey();
            }
        }
        return 0;
    }

    /**
     * Both arguments are ignored and the result is always 0.
     */
    private int getUdpOriginIndex(String ipAddr, ArrayList<LPIpAddress> downLinkServerList) {
        return 0;
    }

    /**
     * When liveLinkTypeConsistency is 1 the publisher's type is kept; otherwise TCP publishers
     * stay on TCP and all others follow downLinkType. A UDP publisher with a TCP downlink plays
     * over TCP; a TCP publisher with a UDP downlink still plays over TCP.
     */
    private LPConstants.LPLinkType getActualPlayLinkType(LPConstants.LPLinkType playLinkType) {
        if(sdkContext.getPartnerConfig().liveLinkTypeConsistency == 1) {
            return playLinkType;
        }
        if(playLinkType == LPConstants.LPLinkType.TCP) {
            return LPConstants.LPLinkType.TCP;
        }
        return downLinkType;
    }

    private String getPlayUrl(LPConstants.LPLinkType linkType, int userId, int index, String ipAction) {
        String streamName = "";
        // The TCP URL combines a stream name built from room id, user id and publish index with
        // the pull value of the CDN domain whose push equals ipAction; the app name stays empty if
        // none matches.
        if(linkType == LPConstants.LPLinkType.TCP) {
            String appName = "";
            //拼流名
            streamName = LPMediaUtil.getStreamName(String.valueOf(serverInfo.roomId), String.valueOf(userId), index);
            //拼流域名
            for (LPLoginModel.LPNetworkCDN domain : serverInfo.cdnDomains.values()) {
                if(ipAction.equals(domain.push)) {
                    appName = domain.pull;
                    break;
                }
            }

            return LPMediaUtil.getTcpPlayUrl( appName, streamName );
        }
        // The UDP URL ignores user, index and ipAction, so every UDP stream gets the server at
        // currentUdpDownLinkIpAddrIndex.
        return LPMediaUtil.getUdpPlayUrl( serverInfo.downLinkServerList.get(currentUdpDownLinkIpAddrIndex).ipAddr, serverInfo.downLinkServerList.get(currentUdpDownLinkIpAddrIndex).port);
    }

    @Override
    public void playAVClose(String userId) {
        playAVCloseInternal(Integer.parseInt(userId));
        printCurrentStream();
    }

    private void playAVCloseInternal(int userId) {
        // Unknown users are ignored, and then no onPlayClose is sent.
        if (chmUserStream.containsKey(userId) == false) return;
        // Closes the player stream by its stored id, then drops the user from both the stream map
        // and the view map, so isVideoPlaying turns false.
        livePlayer.playAVClose(chmUserStream.get(userId).streamId);
        chmUserStream.remove(userId);
        if (saVideoViewHolder.get(userId) != null) {
            saVideoViewHolder.remove(userId);
        }

        if (playerListeners == null) return;
        Iterator<LPPlayerListener> iterator = playerListeners.iterator();
        while (iterator.hasNext()) {
            LPPlayerListener listener = iterator.next();
            listener.onPlayClose(String.valueOf(userId));
        }
    }

    @Override
    public LPConstants.LPLinkType getLinkType() {
        return downLinkType;
    }

    @Override
    public boolean setLinkType(LPConstants.LPLinkType linkType) {
        // Returns false without emitting while the type is locked.
        if(!canSwitchDownLinkType) {
            return false;
        }
        if(downLinkType != linkType) {
            // The new type is stored before the context check, so it sticks even when the method
            // then returns false.
            downLinkType = linkType;
            if(sdkContext == null || sdkContext.getPartnerConfig() == null) {
                return false;
            }
            // Replays every stream only when playback follows the downlink type; with consistency
            // 1, streams keep the publisher's type and need no restart.
            if(sdkContext.getPartnerConfig().liveLinkTypeConsistency != 1) {
                replayAll();
            }
        }
        // Runs on every accepted call, even when linkType equals the current type.
        publishSubjectLinkType.onNext(linkType);
        return true;
    }

    @Override
    public Observable<LPConstants.LPLinkType> getObservableOfLinkType() {
        return publishSubjectLinkType;
    }

    @Override
    public void rePlaySetBuffer() {
        if(this.chmUserStream.size() == 0) return;
        // Not a copy: the old map is kept aside and iterated, while close and replay calls write
        // into the new map installed next.
        ConcurrentHashMap<Integer, LPAVMediaModel> streamsClone = this.chmUserStream;
        this.chmUserStream = new ConcurrentHashMap<>();
        for (Map.Entry<Integer, LPAVMediaModel> entry : streamsClone.entrySet()){
            int userId = entry.getKey();
            LPAVMediaModel media = entry.getValue();
            // Each entry is put back before closing so playAVCloseInternal finds it and closes the
            // old player stream.
            chmUserStream.put(userId,media);
            // The view is read before closing, because playAVCloseInternal removes it and
            // playVideoInternal stores it again.
            LPPlayerView videoView = saVideoViewHolder.get(userId);
            if(media.mediaType == LPConstants.LPMediaType.Video && videoView != null) {
                // On a UDP downlink the stream is restarted, which reads the config buffer again;
                // on TCP only the shared tcpBuffer is reapplied, once per stream.
                if(downLinkType == LPConstants.LPLinkType.UDP) {
                    playAVCloseInternal(userId);
                    playVideoInternal(userId, videoView);
                }else{
                    livePlayer.playSetBufferingTime(tcpBuffer);
                }
            }else{
                if(downLinkType == LPConstants.LPLinkType.UDP) {
                    playAVCloseInternal(userId);
                    playAudioInternal(userId);
                }else{
                    livePlayer.playSetBufferingTime(tcpBuffer);
                }
            }
        }
        // Clears the old map, which now holds only entries that were processed and replaced.
        streamsClone.clear();
    }

    /**
     * Synchronized so two link type changes cannot swap chmUserStream at the same time; each entry
     * is re-put, closed and started again, as in rePlaySetBuffer.
     */
    private synchronized void replayAll() {
        if(this.chmUserStream.size() == 0) return;
        ConcurrentHashMap<Integer, LPAVMediaModel> streamsClone = this.chmUserStream;
        this.chmUserStream = new ConcurrentHashMap<>();
        for (Map.Entry<Integer, LPAVMediaModel> entry : streamsClone.entrySet()){
            int userId = entry.getKey();
            LPAVMediaModel media = entry.getValue();
            chmUserStream.put(userId,media);
            LPPlayerView videoView = saVideoViewHolder.get(userId);
            playAVCloseInternal(userId);
            // A video stream whose view is gone is restarted as audio. If the user's media model
            // was removed, the replay call returns and the stream stays closed.
            if(media.mediaType == LPConstants.LPMediaType.Video && videoView != null) {
                playVideoInternal(userId, videoView);
            }else{
                playAudioInternal(userId);
            }

        }


        streamsClone.clear();
    }

    @Override
    public int getCurrentUdpDownLinkIndex() {
        return currentUdpDownLinkIpAddrIndex;
    }

    @Override
    public void setCurrentUdpDownLinkIndex(int currentUdpDownLinkIndex) {
        this.currentUdpDownLinkIpAddrIndex = currentUdpDownLinkIndex;
    }

    /**
     * Unknown stream ids are logged and ignored without changing the buffer.
     */
    public void onLag(int streamId, int streamBlockCount, int streamLagTimes, LPAVListener listener) {
        int userId = 0;
        try {
            userId = getUserIdByStreamId(streamId);
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
            return;
        }
        // tcpBuffer grows on every lag report, even on a UDP downlink, but reaches the player only
        // when the downlink is TCP.
        if (tcpBuffer <= 4) {
            tcpBuffer++;
            if (downLinkType == LPConstants.LPLinkType.TCP) livePlayer.playSetBufferingTime(tcpBuffer);
        }

        if(listener != null) {
            listener.onPlayLag(userId, streamBlockCount, streamLagTimes);
        }

        // The block count from the player is stored on the user's current stream model.
        LPAVMediaModel media            = chmUserStream.get(userId);
        if(media.streamBlockCount != streamBlockCount) {
            media.streamBlockCount = streamBlockCount;
        }
    }

    public void onRenderVideoFrame(int streamId, LPAVListener listener ) {
        long end = System.currentTimeMillis();
        // The timing log runs even when the stream id is unknown; the lookup exception is caught
        // and printed below.
        LPLogger.e("play_ana",end + " first frame: "+streamId+ " "+(end - LiveRoomImpl.time));
        try {
            if(listener != null) {
                listener.onRenderVideoFrame(getUserIdByStreamId(streamId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TCP publishers are not switched here. streamSwitchCount grows only on a UDP downlink. The
     * listener sees it before the switch. switchTcp and switchUdp then store a new LPAVMediaModel,
     * and this model's switch count is copied to it.
     */
    public void onAVPlaySwitch(int streamId, LPAVListener listener) {
        int userId = 0;
        try {
            userId = getUserIdByStreamId(streamId);
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
            return;
        }
        if(chmUserMediaModel.get(userId) == null)
        {
            return;
        }
        if(chmUserMediaModel.get(userId).link_type ==LPConstants.LPLinkType.TCP){
            //如果是TCP 不在此处切换
            return;
        }
        // The model of the failing stream; it is replaced once a switch succeeds.
        LPAVMediaModel media     = chmUserStream.get(userId);
        if(downLinkType == LPConstants.LPLinkType.UDP) {
            media.streamSwitchCount++;
        }

        if(listener != null) {
            listener.onPlaySwitch(userId, media.userLinkType, media.mediaType, media.streamSwitchCount);
        }
        // The branch follows the link type the stream actually played on, not the one the
        // publisher used.
        if(media.userLinkType == LPConstants.LPLinkType.TCP) {
            switchTcp(userId, media.mediaType == LPConstants.LPMediaType.Audio );
        }else if(media.userLinkType == LPConstants.LPLinkType.UDP) {
            switchUdp(userId, media.mediaType == LPConstants.LPMediaType.Audio );
        }
        // If the switch returned early, this is still the old model and the count is unchanged.
        LPAVMediaModel switched  = chmUserStream.get(userId);
        if(switched != null) {
            switched.streamSwitchCount = media.streamSwitchCount;
        }
    }

    /**
     * Advances this user's tcpIndex by one and wraps once by subtracting the size. This assumes
     * keys that run without gaps. With keys 0 to 2 and tcpIndex 2, the index becomes 3, which is
     * absent, so 0 is used. tcpIndex is stored wrapped as 0. A switchMap entry for the user must
     * exist. The result is empty when there are no CDN domains.
     */
    private String getNextTcpIpAddr(int userId) {
        String ipAddr = "";
        TreeMap<Integer, LPLoginModel.LPNetworkCDN> cdnDomains = serverInfo.cdnDomains;
        if(cdnDomains != null && cdnDomains.size() > 0) {
            // With a single domain its push is returned without reading or moving tcpIndex.
            if(cdnDomains.size() == 1) {
                return cdnDomains.firstEntry().getValue().push;
            }
            LPSwitchModel model = switchMap.get(userId);
            int index = model.tcpIndex + 1;
            model.tcpIndex = index;
            if(cdnDomains.containsKey(index)) {
                return cdnDomains.get(index).push;
            }
            index -= cdnDomains.size();
            model.tcpIndex = index;
            if(cdnDomains.containsKey(index)) {
                return cdnDomains.get(index).push;
            }
        }
        return ipAddr;
    }

    /**
     * A held view is required only for video switches; audio-only switches play without a view.
     * The buffer is 0.
     */
    private void switchTcp(int userId, boolean isOnlyPlayAudio ) {
        LPPlayerView videoView = saVideoViewHolder != null?saVideoViewHolder.get(userId):null;
        LPMediaModel media  = chmUserMediaModel.get(userId);
        if( (videoView == null && !isOnlyPlayAudio) || media == null) return;
        // Closes the failing stream first; listeners see onPlayClose before the new success call.
        playAVCloseInternal(userId);
        LPConstants.LPLinkType playLinkType = getActualPlayLinkType(media.link_type);
        int playIndex               = chmUserMediaModel.get(userId).publishIndex;
        // Advances to the next CDN domain; the URL is built from its pull value by matching this
        // push address in getPlayUrl.
        String ipAction             = getNextTcpIpAddr(userId);
        int port                    = chmUserMediaModel.get(userId).publishServer.port;
        int codec                   = chmUserMediaModel.get(userId).videoCodec;
        String url                   = getPlayUrl( playLinkType, userId, playIndex, ipAction);
        this.AVUrl = ipAction;
        int streamId                 = livePlayer.playAV(url, isOnlyPlayAudio, userId, ipAction, port, videoView != null ? videoView.getHolderView() : null, 0, codec);
        if(!isOnlyPlayAudio) {
            if(videoView != null && saVideoViewHolder != null) {
                // Put back because playAVCloseInternal removed the view.
                saVideoViewHolder.put(userId, videoView);
            }
        }
        LPAVMediaModel m            = new LPAVMediaModel();
        m.streamId                  = streamId;
        m.userLinkType              = playLinkType;
        if(isOnlyPlayAudio) {
            m.mediaType             = LPConstants.LPMediaType.Audio;
        }else {
            m.mediaType             = LPConstants.LPMediaType.Video;
        }

        m.userPublishIndex           = playIndex;
        m.userIpAddr                 = ipAction;
        m.userPort                   = port;
        chmUserStream.put(userId, m);
        if (playerListeners == null) return;
        for (LPPlayerListener listener : playerListeners) {
            if(isOnlyPlayAudio) {
                listener.onPlayAudioSuccess(String.valueOf(userId));
            }else {
                listener.onPlayVideoSuccess(String.valueOf(userId));
            }
        }
    }

    private void switchUdp(int userId, boolean isOnlyPlayAudio ) {
        LPPlayerView videoView = saVideoViewHolder != null?saVideoViewHolder.get(userId):null;
        LPMediaModel mediaModel             = chmUserMediaModel.get(userId);
        if( (videoView == null && !isOnlyPlayAudio) || mediaModel == null) return;
        playAVCloseInternal(userId);
        // The buffering time given to the player depends only on whether the recorder has audio
        // attached: 200 when it does, 1000 otherwise.
        if(sdkContext.getAVManager().getRecorder().isAudioAttached()){
            livePlayer.playSetBufferingTime(200);
        }else{
            livePlayer.playSetBufferingTime(1000);
        }

        // 按配置确定实际播放的链路类型
        LPConstants.LPLinkType playLinkType = getActualPlayLinkType(mediaModel.link_type );
        int playIndex               = mediaModel.publishIndex;
        String ipAction             = mediaModel.publishServer.ipAddr;
        int port                    = mediaModel.publishServer.port;
        int codec                   = mediaModel.videoCodec;

        int index = 0;
        if(switchMap.containsKey( userId ) ) {
            LPSwitchModel sm = switchMap.get( userId );
            // Pre-increment, so the first switch after a stream start moves from position 0 to 1;
            // a user without an entry uses position 0.
            index = ++sm.udpIndex;
        }
        // The modulo wraps the index. With 3 servers, udpIndex 0 gives server 1, and udpIndex 2
        // becomes 3, so server 3 % 3 = 0 is used.
        String url                   = LPMediaUtil.getUdpPlayUrl(serverInfo.downLinkServerList.get(index%serverInfo.downLinkServerList.size()).ipAddr, serverInfo.downLinkServerList.get(index%serverInfo.downLinkServerList.size()).port);

        // The buffer comes from bufferUdpDefault times 1000 whatever the recorder state, and the
        // publisher's own address and port are passed with the URL of the chosen server.
        int streamId                 = livePlayer.playAV(url, isOnlyPlayAudio, userId, ipAction, port, videoView != null ? videoView.getHolderView() : null, (int) (sdkContext.getPartnerConfig().avConfig.bufferUdpDefault * 1000), codec );
        if(!isOnlyPlayAudio) {
            if(videoView != null && saVideoViewHolder != null) {
                saVideoViewHolder.put(userId, videoView);
            }
        }
        LPAVMediaModel m            = new LPAVMediaModel();
        m.streamId                  = streamId;
        m.userLinkType              = playLinkType;
        if(isOnlyPlayAudio) {
            m.mediaType             = LPConstants.LPMediaType.Audio;
        }else {
            m.mediaType             = LPConstants.LPMediaType.Video;
        }

        m.userPublishIndex           = playIndex;
        m.userIpAddr                 = ipAction;
        m.userPort                   = port;
        chmUserStream.put(userId, m);
        if (playerListeners == null) return;
        for (LPPlayerListener listener : playerListeners) {
            if(isOnlyPlayAudio) {
                listener.onPlayAudioSuccess(String.valueOf(userId));
            }else {
                listener.onPlayVideoSuccess(String.valueOf(userId));
            }
        }
    }

    public void onAVPlayFailed(int streamId, LPAVListener listener) {
        try {
            // Drops unknown stream ids before delegating; a failed play is then handled like a
            // switch request.
            getUserIdByStreamId(streamId);
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
            return;
        }
        onAVPlaySwitch(streamId, listener);
    }

    public void onAVPlaySuccess(int streamId) {
        if(onPlayReadyListener != null) {
            // Not wrapped in a try, so an unknown stream id lets InvalidMediaStatusException reach
            // the caller.
            onPlayReadyListener.ready(getUserIdByStreamId(streamId));
        }
    }

    public void onAVConnectFailed(int streamId, LPAVListener listener) {
        try {
            // Same handling as onAVPlayFailed: after the id check, a connect failure triggers a
            // server switch.
            getUserIdByStreamId(streamId);
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
            return;
        }
        onAVPlaySwitch(streamId, listener);
    }

    @Override
    public boolean isVideoPlaying(String id) {
        // A null or empty id throws NullPointerException; a non-numeric id throws
        // NumberFormatException.
        if(TextUtils.isEmpty(id)) throw new NullPointerException("userId == null");
        int userId = Integer.parseInt(id);
        LPPlayerView videoView = saVideoViewHolder.get(userId);
        // True whenever a view is held for the user, whatever the player stream's state.
        return videoView != null;
    }

    @Override
    public void replay(String id) {
        LPUserModel model = new LPUserModel();
        model.userId = id;
        if(isVideoPlaying(id)) {
            // The view must be read before playAVClose, which removes it from saVideoViewHolder.
            LPPlayerView videoView = saVideoViewHolder.get(Integer.parseInt(id));
            playAVClose(id);
            // playVideo reads only the user id, so a bare LPUserModel carrying the id is enough.
            playVideo(model, videoView);
        }
        else {
            playAVClose(id);
            playAudio(id);
        }

    }

    @Override
    public void mute() {
        livePlayer.setOutputMute(true);
    }

    @Override
    public void unMute() {
        livePlayer.setOutputMute(false);
    }

    /**
     * Linear scan of the current stream map returning the first user whose stream id matches; when
     * none matches, InvalidMediaStatusException names the id.
     */
    private int getUserIdByStreamId(int streamId) {
        Iterator iter = chmUserStream.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            LPAVMediaModel video = (LPAVMediaModel) entry.getValue();
            if(video.streamId == streamId) {
                return (int) entry.getKey();
            }
        }
        throw new InvalidMediaStatusException("INVALID_STREAM_ID " + streamId + " in lag");
    }


    @Override
    public ConcurrentHashMap<Integer, LPMediaModel> getChmUserMediaModel() {
        // Returns the live map itself, so callers see and can change later updates.
        return chmUserMediaModel;
    }

    @Override
    public ConcurrentHashMap<Integer, LPAVMediaModel> getChmUserStream() {
        // Returns the current map object; replayAll and rePlaySetBuffer install a new one, so a
        // reference kept by a caller stops tracking later streams.
        return chmUserStream;
    }

    @Override
    public void release() {
        // After this the player and context are null, so no play, switch or callback method may be
        // called again.
        super.release();
        unSubscribeObservers();

        chmUserStream.clear();
        saVideoViewHolder.clear();
        livePlayer = null;
        sdkContext = null;
    }

    @Override
    public LPXStreamReportInfo getReportInfo() {
        LPXStreamReportInfo reportInfo = new LPXStreamReportInfo();
        if(downLinkType == LPConstants.LPLinkType.TCP) {
            // On TCP the report carries the last address used to start a stream; on UDP it carries
            // the first downlink server, not the one at currentUdpDownLinkIpAddrIndex.
            reportInfo.ls = this.AVUrl;
        }else{
            if(serverInfo != null && serverInfo.downLinkServerList!=null && serverInfo.downLinkServerList.get(0)!= null)
            reportInfo.ls = serverInfo.downLinkServerList.get(0).getAll();
        }
        return reportInfo;
    }

    @Override
    public LPXStreamStreamStatus getStreamStatus() {
        // A new, empty status object on every call.
        return new LPXStreamStreamStatus();
    }

    /**
     * streamId is looked up as a stream id. width and height go unchanged to LPVideoSizeModel. Unknown ids are
     * logged and skipped.
     */
    public void onStreamVideoSizeChanged(int streamId, int width, int height) {
        // -1 marks a stream id that is not found; the timing log below still runs for it.
        int userId = -1;
        try {
            userId = getUserIdByStreamId(streamId);
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
        }
        long end = System.currentTimeMillis();
        LPLogger.e("play_ana",end + " video size: "+streamId+ " "+(end - LiveRoomImpl.time));
        if(userId == -1) {
            return;
        }
        // The first-frame event carries the user id as a string together with the reported size.
        publishFirstFrame(new LPVideoSizeModel(String.valueOf(userId), width, height));
    }

    public void onAVPlayReStart(int streamId) {
        replay(String.valueOf(streamId));
    }

}
