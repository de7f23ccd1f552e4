/*
 * Fetches playback data for a room from the sign, partner, class, user and session values given to
 * the constructor. It turns the response into play items ordered from 1080P down to SD, then
 * tracks a current item and a CDN index that together produce the URL the player reads. make()
 * sends the request through the data loader. If it fails, one fallback DCDN request follows, and
 * the listener's failure callback fires only when that also fails. A successful response goes
 * through disposeData, which rebuilds the item and definition lists, picks the current item,
 * computes path and then reports ready. The player type is read when make() sends the request,
 * while the preferred definitions and the listener are read when the response arrives.
 */
package com.zenberix.wzzbvideoplayer.playerdatasource;

import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.wzzbvideoplayer.bean.PBRoomData;
import com.zenberix.wzzbvideoplayer.bean.PlayItem;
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

public class RoomInfoDataSource implements DataSource {

    private String sign;
    private String partnerId;
    private String classId;
    private String userNumber;
    private String timestamp;
    private String expiresIn;
    private String isEncrypted;
    private String sessionId;
    private String subRoomId;
    private String path;
    /**
     * Position in the current item's cdnList that makPath and getVideoCdn read; switchCDN advances
     * it and switchDefinition resets it to 0.
     */
    private int cdnIndex;
    private Disposable disposableOfGetVideoInfo;
    private Disposable disposableOfGetVideoInfoDCDN;
    /**
     * Last successful response, from either the main or the DCDN request; fillCustomInfo reads it
     * directly.
     */
    private PBRoomData mPBRoomData;
    private PlayerDataLoader dataLoader;

    private OnDataSourceStateChangeListener onDataSourceReadyListener;

    private PlayerType playerType;

    /**
     * Ordered preferences; disposeData selects the first entry that matches an available item,
     * otherwise it keeps the highest definition.
     */
    private Iterable<VideoDefinition> preferredDefinitions;

    /**
     * Null until a response is processed; getUrls and switchDefinition iterate it, so both depend
     * on data having arrived.
     */
    private List<PlayItem> playItems;
    /**
     * Holds one entry per item in playItems, in the same order; it is cleared in place rather than
     * replaced, so a list returned earlier by getDefinitionList shows the new contents.
     */
    private List<VideoDefinition> definitions = new ArrayList<>();
    private PlayItem currentItem;
    private VideoDefinition currentDefinition = VideoDefinition.UNKNOWN;

    /**
     * Only stores the request values and creates the loader; no network call happens until make().
     */
    public RoomInfoDataSource(String sign, String partnerId,String classId, String userNumber, String timestamp, String expiresIn, String isEncrypted, String sessionId, String subRoomId) {
        this.sign = sign;
        this.partnerId = partnerId;
        this.classId = classId;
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
        // Decodes the encoded URL chosen by makPath; path stays null until a response is
        // processed, and is empty when no item exists.
        return Utils.decodeUrl(path);
    }

    @Override
    public String[][] getUrls() {
        // Builds one row per play item in playItems order, each holding that item's decoded CDN
        // URLs; for example, 1080P with 3 CDNs and SD with 2 gives rows of length 3 and 2.
        String[][] urls = new String[playItems.size()][];
        int index = 0;
        for (PlayItem item : playItems) {
            String[] urlArray = new String[item.cdnList.length];
            for (int i = 0; i < item.cdnList.length; i++) {
                urlArray[i] = Utils.decodeUrl(item == null ? "" : item.cdnList[i].enc_url);
            }
            urls[index] = urlArray;
            index++;
        }
        return urls;
    }

    @Override
    public void make() {
        // Uses the player type set at the moment of the call; later calls to setPlayerType do not
        // affect this request.
        disposableOfGetVideoInfo = dataLoader.getPlaybackInfo(sign, partnerId, classId,userNumber, timestamp,expiresIn, isEncrypted,sessionId, subRoomId, playerType)
                .subscribeWith(new OkResSubscribe<PBRoomData>() {
                    @Override
                    public void onSuccess(PBRoomData pbRoomData) {
                        BJFileLog.d(RoomInfoDataSource.class, "getPlaybackInfo success");
                        // Drops the finished subscription before handling the data.
                        LPRxUtils.dispose(disposableOfGetVideoInfo);
                        mPBRoomData = pbRoomData;
                        disposeData();
                    }

                    @Override
                    public void onFailed(long code, String msg) {

                    }

                    @Override
                    protected void onFailed(boolean serverError, long code, String msg) {
                        BJFileLog.d(RoomInfoDataSource.class, "getPlaybackInfo failed");
                        reMakeWithDCDN();
                    }
                });
    }

    private void reMakeWithDCDN() {
        // Sends the same parameters to the DCDN variant of the playback-info request; this is the
        // last attempt.
        disposableOfGetVideoInfoDCDN = dataLoader.getPlaybackInfoDCDN(sign, partnerId,classId, userNumber, timestamp,expiresIn, isEncrypted,sessionId,subRoomId, playerType)
                .subscribeWith(new OkResSubscribe<PBRoomData>() {
                    @Override
                    public void onSuccess(PBRoomData pbRoomData) {
                        BJFileLog.d(RoomInfoDataSource.class, "getPlaybackInfoDCDN success");
                        LPRxUtils.dispose(disposableOfGetVideoInfoDCDN);
                        mPBRoomData = pbRoomData;
                        disposeData();
                    }

                    @Override
                    public void onFailed(long code, String msg) {

                    }

                    @Override
                    protected void onFailed(boolean serverError, long code, String msg) {
                        // Runs the base handling first, then logs, then forwards the server flag,
                        // code and message to the listener if one is set.
                        super.onFailed(serverError, code, msg);
                        BJFileLog.d(RoomInfoDataSource.class, "getPlaybackInfoDCDN failed");
                        if (onDataSourceReadyListener != null) {
                            onDataSourceReadyListener.onDataSourceMakeFailed(serverError, code, msg);
                        }
                    }
                });
    }

    /**
     * Called only after a successful response; it rebuilds the items, selects the current one,
     * computes path and signals ready.
     */
    private void disposeData() {
        playItems = new ArrayList<>();
        definitions.clear();
        // With no play info the lists end up empty, currentItem and path keep their earlier
        // values, and the listener is not told that the source is ready.
        if (mPBRoomData != null  &&  mPBRoomData.playInfo != null) {
            // The order of these checks fixes the list order from highest to lowest, so index 0 is
            // the best definition available.
            if (mPBRoomData.playInfo._1080P != null) {
                mPBRoomData.playInfo._1080P.definition = VideoDefinition._1080P;
                playItems.add(mPBRoomData.playInfo._1080P);
                definitions.add(VideoDefinition._1080P);
            }

            if (mPBRoomData.playInfo._720P != null) {
                mPBRoomData.playInfo._720P.definition = VideoDefinition._720P;
                playItems.add(mPBRoomData.playInfo._720P);
                definitions.add(VideoDefinition._720P);
            }

            if (mPBRoomData.playInfo.SHD != null) {
                mPBRoomData.playInfo.SHD.definition = VideoDefinition.SHD;
                playItems.add(mPBRoomData.playInfo.SHD);
                definitions.add(VideoDefinition.SHD);
            }

            if (mPBRoomData.playInfo.HD != null) {
                mPBRoomData.playInfo.HD.definition = VideoDefinition.HD;
                playItems.add(mPBRoomData.playInfo.HD);
                definitions.add(VideoDefinition.HD);
            }

            if (mPBRoomData.playInfo.SD != null) {
                mPBRoomData.playInfo.SD.definition = VideoDefinition.SD;
                playItems.add(mPBRoomData.playInfo.SD);
                definitions.add(VideoDefinition.SD);
            }

            // Default choice: with only 720P and SD present, currentItem is the 720P item.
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

            // Path is set before the ready callback, so getUrl already returns the chosen stream
            // inside onDataSourceMakeReady.
            makPath();

            if (onDataSourceReadyListener != null) {
                onDataSourceReadyListener.onDataSourceMakeReady();
            }
        }
    }

    private void makPath() {
        // An empty path when there is no item; otherwise the encoded URL of the CDN entry at
        // cdnIndex.
        path = currentItem == null ? "" : currentItem.cdnList[cdnIndex].enc_url;
    }

    @Override
    public boolean switchCDN() {
        // Moves to the next CDN without wrapping: with 3 CDNs the index goes 0→1→2 and the calls
        // return true, then the next call returns false and leaves the index at 2.
        if (currentItem != null && currentItem.cdnList != null && cdnIndex < currentItem.cdnList.length - 1) {
            cdnIndex++;
            makPath();
            return true;
        }
        return false;
    }

    @Override
    public boolean switchDefinition(VideoDefinition definition) {
        // Returns false and changes nothing when the definition is not available. A match starts
        // again at CDN 0, because the index belonged to the previous item's list.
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
        // Returns the live internal list, which disposeData refills on each response.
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
        // Names the CDN of the entry at cdnIndex, or returns an empty string before any item is
        // selected.
        return currentItem != null ? currentItem.cdnList[cdnIndex].cdn : "";
    }

    @Override
    public void fillCustomInfo(CustomParams customParams) {
        // Copies values from the stored response, including the signal URL and the current CDN,
        // into the caller's params.
        customParams.videoId = String.valueOf(mPBRoomData.videoId);
        customParams.groupId = mPBRoomData.group;
        customParams.snapshotIndex = mPBRoomData.snapshotIndex;
        customParams.snapshotPrefix = mPBRoomData.snapshotPrefix;
        customParams.signal = mPBRoomData.signal.all.url;
        customParams.cdn = getVideoCdn();
    }

    @Override
    public void retry() {
    }

    @Override
    public void release() {
        // Cancels whichever of the two requests is still pending, so no callback updates state
        // after release.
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
