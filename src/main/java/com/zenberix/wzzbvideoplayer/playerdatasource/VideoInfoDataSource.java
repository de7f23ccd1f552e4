/*
 * Resolves video playback data either from a VideoItem passed in or from a request made with sign,
 * partner, video, user and session values. The response becomes play items ordered from 1080P down
 * to SD, and a current item plus a CDN index give the URL returned by getUrl. make() requests
 * video info; on failure it makes one DCDN request, and only that second failure reaches the
 * listener's failure callback. Every successful path runs disposeData, which rebuilds the lists,
 * applies the preferred definitions, sets path and then reports ready. The CDN name and
 * custom-info methods return nothing useful here.
 */
package com.zenberix.wzzbvideoplayer.playerdatasource;

import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.wzzbvideoplayer.bean.PlayItem;
import com.zenberix.wzzbvideoplayer.bean.VideoItem;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;
import com.zenberix.wzzbvideoplayer.listeners.OnDataSourceStateChangeListener;
import com.zenberix.wzzbvideoplayer.log.BJFileLog;
import com.zenberix.wzzbvideoplayer.player.PlayerType;
import com.zenberix.wzzbvideoplayer.util.LPRxUtils;
import com.zenberix.wzzbvideoplayer.util.PlayerDataLoader;
import com.zenberix.wzzbvideoplayer.util.Utils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class VideoInfoDataSource implements DataSource {

    private String sign;
    private String partnerId;
    private String videoId;
    private String userNumber;
    private String timestamp;
    private String expiresIn;
    private String isEncrypted;
    private String sessionId;
    private String subRoomId;
    private String path;
    /**
     * Position in the current item's cdnList used by makPath; switchCDN advances it and
     * switchDefinition resets it to 0.
     */
    private int cdnIndex;
    private Disposable disposableOfGetVideoInfo;
    private Disposable disposableOfGetVideoInfoDCDN;
    /**
     * Video data, either passed to the first constructor or set by a successful response.
     */
    private VideoItem mVideoData;
    private PlayerDataLoader dataLoader;

    private OnDataSourceStateChangeListener onDataSourceReadyListener;

    private PlayerType playerType;

    private Iterable<VideoDefinition> preferredDefinitions;

    /**
     * Stays null until disposeData runs; getUrls and switchDefinition iterate it.
     */
    private List<PlayItem> playItems;
    /**
     * Kept in step with playItems and cleared in place, so a reference returned earlier by
     * getDefinitionList sees each rebuild.
     */
    private List<VideoDefinition> definitions = new ArrayList<>();
    private PlayItem currentItem;
    private VideoDefinition currentDefinition = VideoDefinition.UNKNOWN;

    /**
     * Processes the given item immediately. At that point no listener and no preferences are set,
     * so no ready callback fires and the highest available definition becomes current. No loader
     * or request parameters are created.
     */
    public VideoInfoDataSource(VideoItem videoItem) {
        mVideoData = videoItem;
        disposeData();
    }

    /**
     * Only stores the request values and creates the loader; the request starts in make().
     */
    public VideoInfoDataSource(String sign, String partnerId, String videoId, String userNumber, String timestamp, String expiresIn, String isEncrypted, String sessionId, String subRoomId) {
        this.sign = sign;
        this.partnerId = partnerId;
        this.videoId = videoId;
        this.userNumber = userNumber;
        this.timestamp = timestamp;
        this.expiresIn = expiresIn;
        this.isEncrypted = isEncrypted;
        this.sessionId = sessionId;
        this.subRoomId = subRoomId;
        this.dataLoader = new PlayerDataLoader();
    }

    @Override
    public String getUrl() {
        // Decodes the URL selected by makPath; null before any data is processed.
        return Utils.decodeUrl(path);
    }

    @Override
    public String[][] getUrls() {
        // Returns one row per play item in playItems order, each holding that item's decoded CDN
        // URLs; for example, 720P with 2 CDNs and SD with 1 gives rows of length 2 and 1.
        String[][] urls = new String[playItems.size()][];
        int index = 0;
        for (PlayItem item : playItems) {
            String[] urlArray = new String[item.cdnList.length];
            for (int i = 0; i < item.cdnList.length; i++) {
                urlArray[i] = Utils.decodeUrl(item.cdnList[i].enc_url);
            }
            urls[index] = urlArray;
            index++;
        }
        return urls;
    }

    @Override
    public void make() {
        // Reads playerType at call time, so it must be set first to take effect for this request.
        disposableOfGetVideoInfo = dataLoader.getVideoInfo(sign, partnerId, videoId, userNumber, timestamp,
                expiresIn, isEncrypted,sessionId, subRoomId, playerType)
                .subscribeWith(new OkResSubscribe<VideoItem>() {
                    @Override
                    public void onSuccess(VideoItem videoItem) {
                        LPRxUtils.dispose(disposableOfGetVideoInfo);
                        BJFileLog.d(VideoInfoDataSource.class, "getVideoInfo success");
                        mVideoData = videoItem;
                        disposeData();
                    }

                    @Override
                    public void onFailed(long code, String msg) {

                    }

                    @Override
                    protected void onFailed(boolean serverError, long code, String msg) {
                        BJFileLog.d(VideoInfoDataSource.class, "getVideoInfo failed");
                        // Instead of reporting failure, starts the single DCDN fallback request.
                        reMakeWithDCDN();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void reMakeWithDCDN() {
        // Same parameters sent to the DCDN variant; its failure is final.
        disposableOfGetVideoInfoDCDN = dataLoader.getVideoInfoDCDN(sign, partnerId, videoId, userNumber, timestamp,
                expiresIn, isEncrypted, sessionId, subRoomId, playerType)
                .subscribeWith(new OkResSubscribe<VideoItem>() {
                    @Override
                    public void onSuccess(VideoItem videoItem) {
                        LPRxUtils.dispose(disposableOfGetVideoInfoDCDN);
                        BJFileLog.d(VideoInfoDataSource.class, "getVideoInfoDCDN success");
                        mVideoData = videoItem;
                        disposeData();
                    }

                    @Override
                    public void onFailed(long code, String msg) {

                    }

                    @Override
                    protected void onFailed(boolean serverError, long code, String msg) {
                        // Runs the base handling, logs, and then passes the server flag, code and
                        // message to the listener if one is set.
                        super.onFailed(serverError, code, msg);
                        BJFileLog.d(VideoInfoDataSource.class, "getVideoInfoDCDN failed");
                        if (onDataSourceReadyListener != null) {
                            onDataSourceReadyListener.onDataSourceMakeFailed(serverError, code, msg);
                        }
                    }
                });
    }

    /**
     * Shared by the first constructor and both success callbacks, so every data source goes
     * through the same selection.
     */
    private void disposeData() {
        playItems = new ArrayList<>();
        definitions.clear();
        // Without play info the lists stay empty, currentItem and path keep their old values, and
        // no ready callback is sent.
        if (mVideoData != null && mVideoData.playInfo != null) {
            // Check order fixes the list order from highest to lowest definition, so index 0 is
            // the default choice.
            if (mVideoData.playInfo._1080P != null) {
                mVideoData.playInfo._1080P.definition = VideoDefinition._1080P;
                playItems.add(mVideoData.playInfo._1080P);
                definitions.add(VideoDefinition._1080P);
            }

            if (mVideoData.playInfo._720P != null) {
                mVideoData.playInfo._720P.definition = VideoDefinition._720P;
                playItems.add(mVideoData.playInfo._720P);
                definitions.add(VideoDefinition._720P);
            }

            if (mVideoData.playInfo.SHD != null) {
                mVideoData.playInfo.SHD.definition = VideoDefinition.SHD;
                playItems.add(mVideoData.playInfo.SHD);
                definitions.add(VideoDefinition.SHD);
            }

            if (mVideoData.playInfo.HD != null) {
                mVideoData.playInfo.HD.definition = VideoDefinition.HD;
                playItems.add(mVideoData.playInfo.HD);
                definitions.add(VideoDefinition.HD);
            }

            if (mVideoData.playInfo.SD != null) {
                mVideoData.playInfo.SD.definition = VideoDefinition.SD;
                playItems.add(mVideoData.playInfo.SD);
                definitions.add(VideoDefinition.SD);
            }

            // Default choice: if only HD and SD exist, HD becomes current.
            currentItem = playItems.size() > 0 ? playItems.get(0) : null;
            currentDefinition = currentItem != null ? currentItem.definition : VideoDefinition.UNKNOWN;

            // the first preferred definition that is available wins
            if (preferredDefinitions != null && preferredDefinitions.iterator().hasNext()) {
                for (VideoDefinition preferredDefinition : preferredDefinitions) {
                    PlayItem preferredItem = null;
                    for (PlayItem item : playItems) {
                        if (item.definition == preferredDefinition) {
                            preferredItem = item;
                        }
                    }

                    if (preferredItem != null) {
                        currentDefinition = preferredDefinition;
                        currentItem = preferredItem;
                        break;
                    }
                }
            }

            // Path is ready before the callback so the listener can call getUrl immediately.
            makPath();

            if (onDataSourceReadyListener != null) {
                onDataSourceReadyListener.onDataSourceMakeReady();
            }
        }
    }

    private void makPath() {
        // An empty path when there is no item, otherwise the encoded URL at cdnIndex.
        path = currentItem == null ? "" : currentItem.cdnList[cdnIndex].enc_url;
    }

    @Override
    public boolean switchCDN() {
        // Steps forward through the CDNs without wrapping: 2 CDNs allow one successful switch from
        // 0 to 1, after which the call returns false.
        if (currentItem != null && currentItem.cdnList != null && cdnIndex < currentItem.cdnList.length - 1) {
            cdnIndex++;
            makPath();
            return true;
        }
        return false;
    }

    @Override
    public boolean switchDefinition(VideoDefinition definition) {
        // An unknown definition returns false with state unchanged; a match resets to CDN 0
        // because the index referred to the old item's list.
        for (PlayItem item : playItems) {
            if (item.definition == definition) {
                currentItem = item;
                currentDefinition = item.definition;
                cdnIndex = 0;
                makPath();
                return true;
            }
        }

        return false;
    }

    @Override
    public List<VideoDefinition> getDefinitionList() {
        // Hands out the internal list itself, not a copy.
        return definitions;
    }

    @Override
    public void setDataSourceReadyListener(OnDataSourceStateChangeListener onDataSourceReadyListener) {
        this.onDataSourceReadyListener = onDataSourceReadyListener;
    }

    @Override
    public void setPreferredDefinitions(Iterable<VideoDefinition> preferredDefinitions) {
        this.preferredDefinitions = preferredDefinitions;
    }

    @Override
    public VideoDefinition getCurrentDefinition() {
        return currentDefinition;
    }

    @Override
    public String getVideoCdn() {
        // Always null here, unlike the empty string other callers may expect.
        return null;
    }

    @Override
    public void fillCustomInfo(CustomParams customParams) {}

    @Override
    public void retry() {

    }

    @Override
    public void release() {
        // Cancels any pending request of either kind so no later callback changes state.
        LPRxUtils.dispose(disposableOfGetVideoInfo);
        LPRxUtils.dispose(disposableOfGetVideoInfoDCDN);
    }

    @Override
    public void setPlayerType(PlayerType playerType) {
        this.playerType = playerType;
    }

    @Override
    public boolean isDirectStreaming() {
        // Always reports direct streaming.
        return true;
    }

}
