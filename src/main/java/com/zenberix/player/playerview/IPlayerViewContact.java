/*
 * Declares the two sides of the player contract. PlayerView lists the playback commands and the
 * loading and CDN notices a view must accept. IPlayer lists what a player presenter exposes: setup
 * by partner, video serial or URL; playback control; definition and rate; CDN switching; and
 * playback reporting. Only signatures are declared here, so the interface itself fixes no order of
 * calls.
 */
package com.zenberix.player.playerview;

import com.baijiahulian.common.networkv2.HttpException;
import com.zenberix.player.bean.CloudMarkPointModel;
import com.zenberix.player.bean.ReportInfo;
import com.zenberix.player.bean.SectionItem;
import com.zenberix.player.bean.VideoItem;

public interface IPlayerViewContact {

    interface PlayerView {

        void prepareAsync();
        void start();
        void pause();
        void initVideoDefinition();
        void setVideoItem(VideoItem videoItem);
        void onSwitchCDN(String ip);
        void onVideoLoading();
        void onVideoLoaded(HttpException e);

    }

    interface IPlayer {

        VideoItem getVideoItem();
        void setVideoItem(VideoItem videoItem);

        void initPartner(long partnerId, String videoIp, int deploy);

        void onSeekTo(int position);

        void initVideoUrl(String url);
        void onPlay(int startPosition);
        /**
         * Uses the same String-typed callback that PlayerInfoLoader.updateCNDIp delivers its
         * result through.
         */
        void requestCDNIp(PlayerInfoLoader.OnVideoInfoCallback<String> callback);

        void initVideoDefinition();
        /**
         * Signed variant whose arguments match the parameter set of PlayerInfoLoader's signed
         * load, all passed as strings.
         */
        void initVideoSerial(long vid,String sign,String userNumber,String timestamp,String expiresIn,String isEncrypted, String partnerId);
        /**
         * Token variant whose vid, token and deploy index match PlayerInfoLoader's token load.
         */
        void initVideoSerial(long vid, String token, int deploy);

        void setVideoDefinition(int videoDefinition);

        SectionItem nextSection();

        void setCustomSectionList(SectionItem [] sectionList);

        void onUpdatePlayPosition(int pos);
        void onVideoRate(boolean needVideoRate);

        void onUpdateDuration(int duration);

        boolean switchCDN();
        void onError(int what, int extra);

        void onBufferingUpdate(int percent, int contentType);

        boolean isCDNSwitchRound();

        void onCompletion();

        void onPause();

        void onDestroy();

        void playVideo();
        void pauseVideo();

        int getVideoDefinition();

        String getSelectedVideoUrl();

        void onPrepared();


        boolean needVideoRate();

        void onSetRate(int rate);

        int getVideoRate();

        void onFirstPlayReport(long time);

        void onWatchDataReport(long playToReadyTime,long bufferTimes);

        void onCaton(String detail);

        void onIjkCaton();

        void onBufferingBlock();
        //set up the base param of report.
        void setReportInfo(ReportInfo reportInfo);

        void setUserInfo(String info);

        boolean isPlayLocalVideo();

        void initUAString(String ua);

        void setCurUserOrigin(int userOrigin);
        //set the switch cdn reason type when switch request.
        void onSwitchCDNReasonReport(boolean isSuccess,PlayerInfoLoader.OnDnsRequestCallBack callBack);

        void onChangeContentType(int contentType);

        /**
         * The callback type comes from PlayerInfoLoader and is typed here to CloudMarkPointModel.
         */
        void requestCloudMarkPoint(String entityNumber,String entityType,PlayerInfoLoader.OnCloudMarkPointCallBack<CloudMarkPointModel> callBack);
    }

}
