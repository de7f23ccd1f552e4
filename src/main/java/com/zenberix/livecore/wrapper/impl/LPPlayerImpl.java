/*
 * Plays remote users' audio and video streams through a LivePlayer and keeps them on the current
 * downlink type: either a CDN (TCP) or a UDP downlink server. A subscription to the SDK's media
 * models keeps a per-user map of who is publishing. The public play and close calls switch to the
 * main thread and look up that map. They compute buffering and a URL, open a stream and record it
 * in avMediaModels under the user id. Player callbacks carry only a stream handle, which is mapped
 * back to a user id by scanning avMediaModels; unknown handles are mostly logged and dropped.
 * Link-type changes, buffer resets and switch requests close and reopen streams using the per-user
 * rotation indexes kept in switchModels.
 */
package com.zenberix.livecore.wrapper.impl;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.ixtavan.wenzaizhibo.liveplayer.LivePlayer;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPLoginModel;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.LPVideoSizeModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLinkTypeChangeModel;
import com.zenberix.livecore.utils.LPBackPressureBufferedSubscriber;
import com.zenberix.livecore.utils.LPLogger;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.url.UrlBuilder;
import com.zenberix.livecore.wrapper.exception.InvalidMediaStatusException;
import com.zenberix.livecore.wrapper.listener.LPAVListener;
import com.zenberix.livecore.wrapper.listener.LPOnPlayReadyListener;
import com.zenberix.livecore.wrapper.listener.LPPlayerListener;
import com.zenberix.livecore.wrapper.model.LPAVMediaModel;
import com.zenberix.livecore.wrapper.model.LPMediaServerInfoModel;
import com.zenberix.livecore.wrapper.model.LPSwitchModel;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * Play, close and replay requests are posted to the Android main thread. The package-private on…
 * and notify… methods are player callbacks and run on whichever thread invokes them.
 */
public class LPPlayerImpl implements LPPlayer {
    /**
     * Capacity of the backpressure buffer on the incoming media-model stream.
     */
    private static final int THRESHOLD = 1000;
    /**
     * Passed to playSetBufferingTime first on every play, then replaced by the value chosen for
     * the current downlink type.
     */
    private static final int MIN_THRESHOLD = 300;
    private static final int MAX_THRESHOLD = 1000;
    /**
     * Buffering time for a UDP downlink while the local recorder has audio or video attached;
     * MAX_THRESHOLD is used when neither is attached.
     */
    private static final int MAGIC_THRESHOLD = 200;
    /**
     * Checked before incrementing in onStreamLag, so bufferingTimeStep climbs 1, 2, 3, 4, 5 and
     * then stays put.
     */
    private static final long BUFFERING_TIME_THRESHOLD = 4;

    /**
     * Index into downLinkServerList used only when buildStreamUrl builds a UDP URL; it is not
     * wrapped, so it must stay within the list.
     */
    private int udpDownLinkIndex = 0;
    /**
     * Gates setLinkType. It is set false when the partner config's liveLinkTypeConsistency is 1,
     * and then only onRoomLinkTypeChanged can change the link type.
     */
    private boolean linkTypeUpdatable = true;
    private LivePlayer livePlayer;
    private LPMediaServerInfoModel mediaServerInfo;
    /**
     * Current downlink type; null until the constructor's setLinkType call assigns it.
     */
    private LPConstants.LPLinkType downLinkType;
    /**
     * Streams currently open, one per user id, holding the player's stream handle. rePlaySetBuffer
     * and switchAllStreams replace the map object itself.
     */
    private ConcurrentHashMap<Integer, LPAVMediaModel> avMediaModels;
    /**
     * Latest publish info for each user whose audio or video is on; play calls do nothing for
     * users missing here.
     */
    private ConcurrentHashMap<Integer, LPMediaModel> mediaModels;

    /**
     * Views of users playing video; an entry here is what isVideoPlaying reports.
     */
    private SparseArray<View> videoViews;
    private PublishSubject<LPConstants.LPLinkType> linkTypeSubject;
    private LPSDKContext sdkContext;
    private LPOnPlayReadyListener playReadyListener;
    private Subscription mediaSubscription;
    private ArrayList<LPPlayerListener> playerListeners;
    private PublishSubject<LPVideoSizeModel> videoSizeSubject;
    private int downLinkServerCount = 0;
    private int cdnDomainCount = 0;
    private long bufferingTimeStep = 1;//grows by one on every lag, up to 5
    /**
     * Per-user rotation state for onStreamSwitch: tcpIndex walks the CDN keys and udpIndex walks
     * downLinkServerList, with -1 marking the side not in use.
     */
    private ConcurrentHashMap<Integer, LPSwitchModel> switchModels;

    /**
     * Maps and subjects are created before setLinkType because setLinkType may reach
     * switchAllStreams. setLinkType runs while linkTypeUpdatable still has its initial true, so
     * the server's downlink type is always applied once. Only afterwards may
     * updateLinkTypeUpdatable lock it. The value emitted here reaches no one, since nothing can
     * subscribe to the PublishSubject yet.
     */
    LPPlayerImpl(LivePlayer livePlayer, LPMediaServerInfoModel mediaServerInfo, LPSDKContext sdkContext) {
        this.livePlayer = livePlayer;
        this.mediaServerInfo = mediaServerInfo;
        this.sdkContext = sdkContext;
        avMediaModels = new ConcurrentHashMap<>();
        mediaModels = new ConcurrentHashMap<>();
        videoViews = new SparseArray<>();
        switchModels = new ConcurrentHashMap<>();
        linkTypeSubject = PublishSubject.create();
        videoSizeSubject = PublishSubject.create();
        downLinkServerCount = mediaServerInfo.downLinkServerList.size();
        cdnDomainCount = mediaServerInfo.cdnDomains.size();
        setLinkType(mediaServerInfo.downLinkType);
        updateLinkTypeUpdatable();
        subscribeObservers();
    }

    /**
     * Locks link-type changes in consistency mode (liveLinkTypeConsistency == 1) and allows them
     * otherwise.
     */
    private void updateLinkTypeUpdatable() {
        linkTypeUpdatable = sdkContext.getPartnerConfig().liveLinkTypeConsistency != 1;
    }

    /**
     * Applies a room-wide link type only in consistency mode by briefly unlocking setLinkType. In
     * that mode setLinkType skips switchAllStreams, so open streams keep their link until
     * reopened. Outside consistency mode the change is ignored here.
     */
    public void onRoomLinkTypeChanged(LPResRoomLinkTypeChangeModel changeModel) {
        if (sdkContext != null && sdkContext.getPartnerConfig().liveLinkTypeConsistency == 1) {
            linkTypeUpdatable = true;
            setLinkType(changeModel.linkType);
            linkTypeUpdatable = false;
        }
    }

    /**
     * Keeps mediaModels in step with the SDK's media models, with up to THRESHOLD items buffered
     * when the consumer falls behind.
     */
    private void subscribeObservers() {
        mediaSubscription = sdkContext.getMediaVM()
                .getObservableOfMediaModel()
                .onBackpressureBuffer(THRESHOLD)
                .subscribe(new LPBackPressureBufferedSubscriber<LPMediaModel>() {
                    @Override
                    public void call(LPMediaModel media) {
                        // User ids must be numeric strings; the map is keyed by the parsed int.
                        int userId = Integer.parseInt(media.getUser().getUserId());
                        // A user with both audio and video off is forgotten, but any open stream
                        // for that user is left as is.
                        if (media.audioOn || media.videoOn) {
                            mediaModels.put(userId, media);
                        } else {
                            if (mediaModels.containsKey(userId)) {
                                mediaModels.remove(userId);
                            }
                        }
                    }
                });
    }

    /**
     * Completing the subjects sends onCompleted to link-type and video-size subscribers.
     */
    private void unSubscribeObservers() {
        LPRxUtils.unSubscribe(mediaSubscription);
        linkTypeSubject.onCompleted();
        videoSizeSubject.onCompleted();
    }

    /**
     * The id is parsed on the caller's thread, so a non-numeric id throws there. The play itself
     * runs later on the main thread.
     */
    @Override
    public void playAudio(String userId) {
        Observable.just(Integer.parseInt(userId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer id) {
                        playAudioInternal(id);
                        logPlayingStreams();
                    }
                });
    }

    /**
     * Opens an audio stream for the user, replacing any stream already open for them, so each user
     * has at most one entry in avMediaModels. Nothing happens if the user has no media model.
     * Listeners see onPlayClose for the old stream before onPlayAudioSuccess.
     */
    private void playAudioInternal(final int id) {
        if (avMediaModels.containsKey(id)) {
            closeStream(id);
        }
        if (mediaModels.get(id) != null) {
            LPConstants.LPLinkType userLinkType = resolveLinkType(mediaModels.get(id).link_type);
            int publishIndex = mediaModels.get(id).publishIndex;
            String ip = mediaModels.get(id).publishServer.ipAddr;
            int port = mediaModels.get(id).publishServer.port;
            livePlayer.playSetBufferingTime(MIN_THRESHOLD);
            // A TCP downlink uses the lag-driven bufferingTimeStep. A UDP downlink uses 200 while
            // this device is also recording and 1000 otherwise.
            if (downLinkType == LPConstants.LPLinkType.TCP) {
                livePlayer.playSetBufferingTime(bufferingTimeStep);
            } else {
                if (sdkContext.getAVManager().getRecorder().isAudioAttached()
                        || sdkContext.getAVManager().getRecorder().isVideoAttached()) {
                    livePlayer.playSetBufferingTime(MAGIC_THRESHOLD);
                } else {
                    livePlayer.playSetBufferingTime(MAX_THRESHOLD);
                }
            }

            // A UDP publisher resolved to TCP has no CDN address of its own. Its ip is replaced by
            // the push domain of the lowest-keyed CDN so the CDN lookup below can match, unless
            // that domain is empty. Example: publisher on UDP, downlink TCP, consistency mode off
            // → resolveLinkType gives TCP and ip becomes the first CDN's push domain.
            if (userLinkType == LPConstants.LPLinkType.TCP) {
                if (mediaModels.get(id).link_type == LPConstants.LPLinkType.UDP) {
                    String pushDomain = mediaServerInfo.cdnDomains.firstEntry().getValue().push;
                    ip = TextUtils.isEmpty(pushDomain) ? ip : pushDomain;
                }
                LPSwitchModel lpSwitchModel = new LPSwitchModel();
                // Key of the CDN whose push domain equals ip, or 0 if none matches;
                // nextPushAddress advances from here.
                lpSwitchModel.tcpIndex = findCdnIndex(ip, mediaServerInfo.cdnDomains);
                lpSwitchModel.udpIndex = -1;
                switchModels.put(id, lpSwitchModel);
            } else if (userLinkType == LPConstants.LPLinkType.UDP) {
                LPSwitchModel lpSwitchModel = new LPSwitchModel();
                lpSwitchModel.tcpIndex = -1;
                lpSwitchModel.udpIndex = findIpIndex(ip, mediaServerInfo.downLinkServerList);
                switchModels.put(id, lpSwitchModel);
            }
            String url = buildStreamUrl(userLinkType, id, publishIndex, ip);
            // The second playAV argument is true for audio. Over TCP the URL alone locates the
            // stream, so no ip or port is passed; over UDP the publisher's ip and port are.
            int streamId = userLinkType == LPConstants.LPLinkType.TCP ?
                    livePlayer.playAV(url, true, id, "", 0, null) :
                    livePlayer.playAV(url, true, id, ip, port, null);

            LPAVMediaModel changeModel = new LPAVMediaModel();
            changeModel.streamId = streamId;
            changeModel.userLinkType = userLinkType;
            changeModel.mediaType = LPConstants.LPMediaType.Audio;
            changeModel.userPublishIndex = publishIndex;
            // The stored ip may be a CDN push domain rather than the publisher's server address.
            changeModel.userIpAddr = ip;
            changeModel.userPort = port;
            avMediaModels.put(id, changeModel);
            if (playerListeners != null) {
                for (LPPlayerListener listener : playerListeners) {
                    listener.onPlayAudioSuccess(id);
                }
            }
        }
    }

    /**
     * Logs the user id of each open stream after every play or close.
     */
    private void logPlayingStreams() {
        for (int userId : avMediaModels.keySet()) {
            LPLogger.i("current playing:" + userId);
        }
    }

    @Override
    public void playVideo(String userId, final View view) {
        // The view is captured as-is and checked only on the main thread.
        Observable.just(Integer.parseInt(userId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer id) {
                        playVideoInternal(id, view);
                        logPlayingStreams();
                    }
                });
    }

    /**
     * Same flow as playAudioInternal, but it also registers the view and passes ip and port to
     * playAV for both link types. A null view throws before any stream is touched.
     */
    private void playVideoInternal(int id, View view) {
        int streamId;
        if (view == null) {
            throw new NullPointerException("video view is null");
        } else if (mediaModels.get(id) != null) {
            if (mediaModels.get(id) != null) {
                if (avMediaModels.containsKey(id)) {
                    closeStream(id);
                }
                LPConstants.LPLinkType userLinkType = resolveLinkType(mediaModels.get(id).link_type);
                int publishIndex = mediaModels.get(id).publishIndex;
                String ip = mediaModels.get(id).publishServer.ipAddr;
                int port = mediaModels.get(id).publishServer.port;
                livePlayer.playSetBufferingTime(MIN_THRESHOLD);
                if (downLinkType == LPConstants.LPLinkType.TCP) {
                    livePlayer.playSetBufferingTime(bufferingTimeStep);
                } else {
                    if (sdkContext.getAVManager().getRecorder().isAudioAttached()
                            || sdkContext.getAVManager().getRecorder().isVideoAttached()) {
                        livePlayer.playSetBufferingTime(MAGIC_THRESHOLD);
                    } else {
                        livePlayer.playSetBufferingTime(MAX_THRESHOLD);
                    }
                }

                if (userLinkType == LPConstants.LPLinkType.TCP) {
                    if (mediaModels.get(id).link_type == LPConstants.LPLinkType.UDP) {
                        String pushDomain = mediaServerInfo.cdnDomains.firstEntry().getValue().push;
                        ip = TextUtils.isEmpty(pushDomain) ? ip : pushDomain;
                    }
                    LPSwitchModel lpSwitchModel = new LPSwitchModel();
                    lpSwitchModel.tcpIndex = findCdnIndex(ip, mediaServerInfo.cdnDomains);
                    lpSwitchModel.udpIndex = -1;
                    switchModels.put(id, lpSwitchModel);
                } else if (userLinkType == LPConstants.LPLinkType.UDP) {
                    LPSwitchModel lpSwitchModel = new LPSwitchModel();
                    lpSwitchModel.tcpIndex = -1;
                    lpSwitchModel.udpIndex = findIpIndex(ip, mediaServerInfo.downLinkServerList);
                    switchModels.put(id, lpSwitchModel);
                }

                String url = buildStreamUrl(userLinkType, id, publishIndex, ip);
                // The second argument false marks video, and the stream renders into view.
                streamId = livePlayer.playAV(url, false, id, ip, port, view);
                // The view is recorded so rePlaySetBuffer, switchAllStreams and switchTo… can
                // reopen video into the same view.
                videoViews.put(id, view);
                LPAVMediaModel changeModel = new LPAVMediaModel();
                changeModel.streamId = streamId;
                changeModel.userLinkType = userLinkType;
                changeModel.mediaType = LPConstants.LPMediaType.Video;
                changeModel.userPublishIndex = publishIndex;
                changeModel.userIpAddr = ip;
                changeModel.userPort = port;
                avMediaModels.put(id, changeModel);
                if (playerListeners != null) {
                    for (LPPlayerListener listener : playerListeners) {
                        listener.onPlayVideoSuccess(id);
                    }
                }
            }
        }
    }

    /**
     * Scans CDNs in ascending key order and returns the key of the first whose push domain equals
     * ip. It returns 0 when none matches or the map is null or empty; ip must not be null.
     */
    private int findCdnIndex(String ip, TreeMap<Integer, LPLoginModel.LPNetworkCDN> cdns) {
        if (cdns != null && cdns.size() > 0) {
            for (Map.Entry<Integer, LPLoginModel.LPNetworkCDN> entry : cdns.entrySet()) {
                if (ip.equals(entry.getValue().push)) {
                    return entry.getKey();
                }
            }
        }
        return 0;
    }

    private int findIpIndex(String push, ArrayList<LPIpAddress> downLinkServerList) {
        return 0;
    }

    /**
     * In consistency mode each publisher keeps its own link type. Otherwise TCP publishers stay on
     * TCP and all others follow downLinkType. Example: publisher UDP with downlink TCP → TCP;
     * publisher TCP with downlink UDP → TCP.
     */
    private LPConstants.LPLinkType resolveLinkType(LPConstants.LPLinkType usersLinkType) {
        if (sdkContext.getPartnerConfig().liveLinkTypeConsistency == 1) {
            return usersLinkType;
        }
        return usersLinkType == LPConstants.LPLinkType.TCP ?
                LPConstants.LPLinkType.TCP : downLinkType;
    }

    /**
     * For TCP, builds the pull url of the CDN whose push domain matches push ("" if none matches);
     * otherwise builds the url of the current UDP downlink server.
     */
    private String buildStreamUrl(LPConstants.LPLinkType linkType, int userId, int publishIndex, String push) {
        // The UDP branch ignores userId, publishIndex and push and uses only udpDownLinkIndex.
        String url;
        if (linkType == LPConstants.LPLinkType.TCP) {
            // The stream name is built from the room id, the user id and the publish index, so
            // reopening the same user yields the same name.
            String streamId = UrlBuilder.buildStreamName(String.valueOf(mediaServerInfo.roomId), String.valueOf(userId), publishIndex);
            TreeMap<Integer, LPLoginModel.LPNetworkCDN> cdns = mediaServerInfo.cdnDomains;
            String pull = "";
            for (LPLoginModel.LPNetworkCDN lpNetworkCDN : cdns.values()) {
                if (push.equals(lpNetworkCDN.push)) {
                    pull = lpNetworkCDN.pull;
                    break;
                }
            }
            url = UrlBuilder.buildTcpUrl(pull, streamId);
        } else {
            String ipAddr = mediaServerInfo.downLinkServerList.get(udpDownLinkIndex).ipAddr;
            int port = mediaServerInfo.downLinkServerList.get(udpDownLinkIndex).port;
            url = UrlBuilder.buildUdpUrl(ipAddr, port);
        }
        return url;
    }

    /**
     * Runs on the main thread; an id with no open stream is a no-op.
     */
    @Override
    public void playAVClose(String userId) {
        Observable.just(Integer.parseInt(userId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer id) {
                        closeStream(id);
                        logPlayingStreams();
                    }
                });
    }

    /**
     * Only acts on an open stream: it closes the player stream by its handle, drops the stream
     * record and any view, and notifies listeners with onPlayClose. The user's mediaModels and
     * switchModels entries are kept, so a later reopen continues the same server rotation.
     */
    private void closeStream(int id) {
        if (avMediaModels.containsKey(id)) {
            livePlayer.playAVClose(avMediaModels.get(id).streamId);
            avMediaModels.remove(id);
            if (videoViews.get(id) != null) {
                videoViews.remove(id);
            }
            if (playerListeners != null) {
                for (LPPlayerListener listener : playerListeners) {
                    listener.onPlayClose(id);
                }
            }
        }
    }

    @Override
    public LPConstants.LPLinkType getLinkType() {
        return downLinkType;
    }

    /**
     * Returns whether the change was allowed, not whether the type changed. When allowed, the type
     * is emitted even if unchanged. A real change outside consistency mode reopens every stream.
     * Example: consistency off, TCP → UDP with two streams open → both are closed and reopened,
     * and resolveLinkType now yields UDP for non-TCP publishers.
     */
    @Override
    public boolean setLinkType(LPConstants.LPLinkType type) {
        boolean setUdp = linkTypeUpdatable;
        if (linkTypeUpdatable) {
            if (downLinkType != type) {
                downLinkType = type;
                if (sdkContext.getPartnerConfig().liveLinkTypeConsistency != 1) {
                    switchAllStreams();
                }
            }
            linkTypeSubject.onNext(type);
        }
        return setUdp;
    }

    @Override
    public Observable<LPConstants.LPLinkType> getObservableOfLinkType() {
        // Hot subject: subscribers receive only link types set after they subscribe.
        return linkTypeSubject;
    }

    /**
     * 重新设置播放缓冲：UDP 下重新拉流，TCP 下只更新缓冲时间
     */
    @Override
    public void rePlaySetBuffer() {
        // Each entry is first copied into a fresh map so closeStream can find it. Closing and
        // reopening then mutate only the new map, never the one being iterated. If the user's
        // media model is gone, the stream is closed and not reopened. A video stream without a
        // recorded view is reopened as audio.
        if (avMediaModels.size() == 0) {
            return;
        }
        ConcurrentHashMap<Integer, LPAVMediaModel> oldMediaStreams = this.avMediaModels;
        this.avMediaModels = new ConcurrentHashMap<>();
        for (Map.Entry<Integer, LPAVMediaModel> entry : oldMediaStreams.entrySet()) {
            final int id = entry.getKey();
            LPAVMediaModel changeModel = entry.getValue();
            avMediaModels.put(id, changeModel);
            View videoView = videoViews.get(id);
            if (changeModel.mediaType == LPConstants.LPMediaType.Video && videoView != null) {
                if (downLinkType == LPConstants.LPLinkType.UDP) {
                    closeStream(id);
                    playVideoInternal(id, videoView);
                } else {
                    // Over TCP no stream is reopened; the current bufferingTimeStep is simply
                    // applied again.
                    livePlayer.playSetBufferingTime(bufferingTimeStep);
                }
            } else {
                if (downLinkType == LPConstants.LPLinkType.UDP) {
                    closeStream(id);
                    playAudioInternal(id);
                } else {
                    livePlayer.playSetBufferingTime(bufferingTimeStep);
                }
            }
        }
        oldMediaStreams.clear();
    }

    /**
     * Synchronized: it swaps avMediaModels and reopens every stream, then clears the old map, as
     * in rePlaySetBuffer. Unlike that method it always closes and reopens, whatever the downlink
     * type. The view is read before closeStream because closing removes it.
     */
    private synchronized void switchAllStreams() {
        if (avMediaModels.size() == 0) {
            return;
        }
        ConcurrentHashMap<Integer, LPAVMediaModel> oldMediaStreams = this.avMediaModels;
        this.avMediaModels = new ConcurrentHashMap<>();
        for (Map.Entry<Integer, LPAVMediaModel> entry : oldMediaStreams.entrySet()) {
            int userId = entry.getKey();
            LPAVMediaModel changeModel = entry.getValue();
            avMediaModels.put(userId, changeModel);
            View videoView = videoViews.get(userId);
            closeStream(userId);
            if (changeModel.mediaType == LPConstants.LPMediaType.Video && videoView != null) {
                playVideoInternal(userId, videoView);
            } else {
                playAudioInternal(userId);
            }
        }
        oldMediaStreams.clear();
    }

    @Override
    public int getCurrentUdpDownLinkIndex() {
        return udpDownLinkIndex;
    }

    @Override
    public void setCurrentUdpDownLinkIndex(int currentUdpDownLinkIndex) {
        // Not bounds-checked; the next UDP URL built by buildStreamUrl uses it directly.
        this.udpDownLinkIndex = currentUdpDownLinkIndex;
    }

    /**
     * Stream handles unknown to avMediaModels are logged and ignored. Each lag raises
     * bufferingTimeStep by one until it reaches 5. The new value is applied at once only on a TCP
     * downlink; UDP plays use fixed thresholds instead. The block count reported by the player is
     * stored on the stream record.
     */
    void onStreamLag(int streamHandle, int streamBlockCount, final LPAVListener avListener) {
        int userId;
        try {
            userId = findUserIdByStreamId(streamHandle);
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
            return;
        }

        if (bufferingTimeStep <= BUFFERING_TIME_THRESHOLD) {
            bufferingTimeStep += 1;
            if (downLinkType == LPConstants.LPLinkType.TCP) {
                livePlayer.playSetBufferingTime(bufferingTimeStep);
            }
        }
        if (avListener != null) {
            avListener.onPlayLag(userId, streamBlockCount);
        }
        LPAVMediaModel changeModel = avMediaModels.get(userId);
        if (changeModel.streamBlockCount != streamBlockCount) {
            changeModel.streamBlockCount = streamBlockCount;
        }
    }

    /**
     * 切换到下一个服务器重新拉流，推流端使用 TCP 的流不切换
     */
    void onStreamSwitch(int streamHandle, final LPAVListener avListener) {
        // Reports the switch to avListener, then reopens the stream on the next server for its
        // recorded link type. The switch count grows only while the downlink is UDP. Users without
        // a media model are ignored.
        int userId;
        try {
            userId = findUserIdByStreamId(streamHandle);
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
            return;
        }
        if (mediaModels.get(userId) == null || mediaModels.get(userId).link_type == LPConstants.LPLinkType.TCP) {
            return;
        }
        LPAVMediaModel changeModel = avMediaModels.get(userId);
        if (downLinkType == LPConstants.LPLinkType.UDP) {
            changeModel.streamSwitchCount = changeModel.streamSwitchCount + 1;
        }
        if (avListener != null) {
            avListener.onPlaySwitch(userId, changeModel.userLinkType, changeModel.mediaType, changeModel.streamSwitchCount);
        }
        if (changeModel.userLinkType == LPConstants.LPLinkType.TCP) {
            switchToTcp(userId, changeModel.mediaType == LPConstants.LPMediaType.Audio);

        } else if (changeModel.userLinkType == LPConstants.LPLinkType.UDP) {
            switchToUdp(userId, changeModel.mediaType == LPConstants.LPMediaType.Audio);
        }
    }

    /**
     * Advances the user's tcpIndex and maps it onto a CDN key with modulo over the CDN count,
     * returning that CDN's push domain, or "" if no CDN has that key. Example: 3 CDNs keyed 0–2
     * and tcpIndex 2 → 3 % 3 = 0, wrapping to key 0. Requires a switchModels entry for the user
     * and a non-empty cdnDomains.
     */
    private String nextPushAddress(int id) {
        TreeMap<Integer, LPLoginModel.LPNetworkCDN> cdnList = mediaServerInfo.cdnDomains;
        LPSwitchModel lpSwitchModel = switchModels.get(id);
        lpSwitchModel.tcpIndex += 1;
        LPLoginModel.LPNetworkCDN networkCDN = cdnList.get(lpSwitchModel.tcpIndex % cdnList.size());
        return networkCDN != null ? networkCDN.push : "";
    }

    /**
     * The view is read before closeStream removes it. The reopened stream uses the next CDN's push
     * domain, and buildStreamUrl turns it into that CDN's pull URL. Audio also receives ip and
     * port here, unlike playAudioInternal.
     */
    private void switchToTcp(int id, final boolean isAudio) {
        View view = videoViews.get(id);
        closeStream(id);
        LPConstants.LPLinkType changeUserLinkType = resolveLinkType(mediaModels.get(id).link_type);
        int changePublishIndex = mediaModels.get(id).publishIndex;
        String changeUserIpAddr = nextPushAddress(id);
        int changeUserPort = mediaModels.get(id).publishServer.port;
        String changeUrl = buildStreamUrl(changeUserLinkType, id, changePublishIndex, changeUserIpAddr);
        int changeStreamId = livePlayer.playAV(changeUrl, isAudio, id, changeUserIpAddr, changeUserPort, view);
        if (view != null) {
            videoViews.put(id, view);
        }
        LPAVMediaModel changeModel = new LPAVMediaModel();
        changeModel.streamId = changeStreamId;
        changeModel.userLinkType = changeUserLinkType;
        if (isAudio) {
            changeModel.mediaType = LPConstants.LPMediaType.Audio;
        } else {
            changeModel.mediaType = LPConstants.LPMediaType.Video;
        }
        changeModel.userPublishIndex = changePublishIndex;
        changeModel.userIpAddr = changeUserIpAddr;
        changeModel.userPort = changeUserPort;
        avMediaModels.put(id, changeModel);
        if (playerListeners != null) {
            for (LPPlayerListener listener : playerListeners) {
                if (isAudio) {
                    listener.onPlayAudioSuccess(id);
                } else {
                    listener.onPlayVideoSuccess(id);
                }
            }
        }
    }

    private void switchToUdp(int id, final boolean isAudio) {
        View view = videoViews.get(id);
        closeStream(id);
        // Buffering is set to 0 while this device records audio and to 1 otherwise, replacing the
        // thresholds used by the play methods.
        if (sdkContext.getAVManager().getRecorder().isAudioAttached()) {
            livePlayer.playSetBufferingTime(0);
        } else {
            livePlayer.playSetBufferingTime(1);
        }
        LPConstants.LPLinkType changeUserLinkType = resolveLinkType(mediaModels.get(id).link_type);
        int changePublishIndex = mediaModels.get(id).publishIndex;
        String changeUserIpAddr = mediaModels.get(id).publishServer.ipAddr;
        int changeUserPort = mediaModels.get(id).publishServer.port;
        // Each switch moves this user to the next downlink server, wrapping by the list size.
        // Example: udpIndex 2 with 3 servers → 3 % 3 = 0, the first server. Without a switch
        // entry, server 0 is used.
        int downServerIndex = 0;
        if (switchModels.containsKey(id)) {
            LPSwitchModel lpSwitchModel = switchModels.get(id);
            lpSwitchModel.udpIndex = lpSwitchModel.udpIndex + 1;
            downServerIndex = lpSwitchModel.udpIndex;
        }
        String downServerIp = mediaServerInfo.downLinkServerList.get(downServerIndex % mediaServerInfo.downLinkServerList.size()).ipAddr;
        int downServerPort = mediaServerInfo.downLinkServerList.get(downServerIndex % mediaServerInfo.downLinkServerList.size()).port;
        String changeUrl = UrlBuilder.buildUdpUrl(downServerIp, downServerPort);
        // The URL points at the chosen downlink server, while the publisher's ip and port are
        // still what is passed and recorded.
        int changeStreamId = livePlayer.playAV(changeUrl, isAudio, id, changeUserIpAddr, changeUserPort, view);
        if (view != null) {
            videoViews.put(id, view);
        }
        LPAVMediaModel changeModel = new LPAVMediaModel();
        changeModel.streamId = changeStreamId;
        changeModel.userLinkType = changeUserLinkType;
        if (isAudio) {
            changeModel.mediaType = LPConstants.LPMediaType.Audio;
        } else {
            changeModel.mediaType = LPConstants.LPMediaType.Video;
        }
        changeModel.userPublishIndex = changePublishIndex;
        changeModel.userIpAddr = changeUserIpAddr;
        changeModel.userPort = changeUserPort;
        avMediaModels.put(id, changeModel);
        if (playerListeners != null) {
            for (LPPlayerListener listener : playerListeners) {
                if (isAudio) {
                    listener.onPlayAudioSuccess(id);
                } else {
                    listener.onPlayVideoSuccess(id);
                }
            }
        }
    }

    /**
     * Forwards a play failure to avListener by user id; unknown handles are logged and dropped.
     */
    void notifyPlayFailed(int streamHandle, final LPAVListener avListener) {
        int id;
        try {
            id = findUserIdByStreamId(streamHandle);
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
            return;
        }
        if (avListener != null) {
            avListener.onAVPlayFailed(id);
        }
    }

    /**
     * Reports the user id of a stream that started playing, but only when a ready listener is set.
     */
    void onAVPlaySuccess(int streamHandle) {
        if (playReadyListener != null) {
            playReadyListener.ready(findUserIdByStreamId(streamHandle));
        }
    }

    /**
     * Forwards a connect failure to avListener by user id; unknown handles are logged and dropped.
     */
    void notifyConnectFailed(int streamHandle, final LPAVListener avListener) {
        int id;
        try {
            id = findUserIdByStreamId(streamHandle);
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
            return;
        }
        if (avListener != null) {
            avListener.onAVConnectFailed(id);
        }
    }

    @Override
    public void addPlayerListener(LPPlayerListener listener) {
        if (playerListeners == null) {
            playerListeners = new ArrayList<>();
        }
        if (!playerListeners.contains(listener)) {
            playerListeners.add(listener);
        }
    }

    @Override
    public void removePlayerListener(LPPlayerListener listener) {
        if (playerListeners != null && playerListeners.contains(listener)) {
            playerListeners.remove(listener);
        }
    }

    @Override
    public boolean isVideoPlaying(String userId) {
        if (TextUtils.isEmpty(userId)) {
            throw new NullPointerException("userId == null");
        }
        int id = Integer.parseInt(userId);
        return videoViews.get(id) != null;
    }

    @Override
    public void setOnPlayReadyListener(LPOnPlayReadyListener playReadyListener) {
        this.playReadyListener = playReadyListener;
    }

    @Override
    public void replay(String userId) {
        if (isVideoPlaying(userId)) {
            View view = videoViews.get(Integer.parseInt(userId));
            playAVClose(userId);
            playVideo(userId, view);
        } else {
            playAVClose(userId);
            playAudio(userId);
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

    @Override
    public Observable<LPVideoSizeModel> getObservableOfVideoSizeChange() {
        return videoSizeSubject.asObservable().distinct();
    }

    /**
     * Linear scan over open streams. It throws InvalidMediaStatusException when no stream has this
     * handle, which most callers catch.
     */
    private int findUserIdByStreamId(int handle) {
        for (Map.Entry<Integer, LPAVMediaModel> entry : avMediaModels.entrySet()) {
            if (entry.getValue().streamId == handle) {
                return entry.getKey();
            }
        }
        throw new InvalidMediaStatusException("INVALID_STREAM_ID " + handle + " in lag");
    }

    /**
     * Returns the live map that the media subscription keeps updating.
     */
    public ConcurrentHashMap<Integer, LPMediaModel> getMediaModels() {
        return mediaModels;
    }

    @Override
    public ConcurrentHashMap<Integer, LPAVMediaModel> getChmUserStream() {
        return avMediaModels;
    }

    /**
     * Unsubscribes first so no media model arrives while the maps are cleared. Afterwards
     * livePlayer and sdkContext are null, and any method that uses them throws
     * NullPointerException.
     */
    public void release() {
        unSubscribeObservers();
        if (playerListeners != null) {
            playerListeners.clear();
            playerListeners = null;
        }
        mediaModels.clear();
        avMediaModels.clear();
        videoViews.clear();
        livePlayer = null;
        sdkContext = null;
    }

    /**
     * -1 marks an unknown handle, which emits nothing. Otherwise the size is published under the
     * user id as a string.
     */
    void onStreamVideoSizeChanged(int streamHandle, int width, int height) {
        int id = -1;
        try {
            id = findUserIdByStreamId(streamHandle);
        } catch (InvalidMediaStatusException e) {
            e.printStackTrace();
        }
        if (id != -1) {
            videoSizeSubject.onNext(new LPVideoSizeModel(String.valueOf(id), width, height));
        }
    }
}
