/*
 * Turns a video id and token into a queued download. initDownloadPartner must run first: it
 * creates the PlayerInfoLoader and stores the deploy value that every later lookup passes along.
 * Each public lookup delegates to a private overload with serial id 0, asks the loader for the
 * video's VideoItem, and reports back through one of the two listener interfaces. For a download,
 * a successful lookup is checked with hasThisDefinition, getDownloadUrl picks the first CDN
 * address of the requested quality, and getVideoDownloadKey names the task before addVideoTask
 * queues it. Quality codes 0 to 4 mean the same quality in all three helpers, but their fallbacks
 * for other codes differ.
 */
package com.zenberix.downloader.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.baijiahulian.common.networkv2.HttpException;
import com.zenberix.downloader.DownloadClient;
import com.zenberix.downloader.request.GetRequest;
import com.zenberix.player.bean.VideoItem;
import com.zenberix.player.playerview.PlayerInfoLoader;
import com.zenberix.player.utils.Utils;

import java.util.List;
import java.util.UUID;

public class VideoDownloadManager extends DownloadManager {

    private PlayerInfoLoader infoLoader;

    private int deploy;

    /**
     * Created lazily by getInstance. Because the field is public, it can also be read or replaced
     * directly.
     */
    public static VideoDownloadManager mInstance;

    /**
     * The outer null test skips locking once the instance exists. The inner test, inside the class
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static VideoDownloadManager getInstance() {
        if (mInstance == null) {
            synchronized (VideoDownloadManager.class) {
                if (mInstance == null) {
                    mInstance = new VideoDownloadManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Until this runs, infoLoader is null and every lookup fails with the not-initialized message.
     * The device uuid is read from private preferences and is generated only when none is stored,
     * so the same id is reused across launches.
     */
    public void initDownloadPartner(long partnerId, int deploy) {
        SharedPreferences sp = DownloadClient.getContext().getApplicationContext().getSharedPreferences("wenzaizhibo_video_player", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply writes to disk in the background, but the stored value is visible to later
            // reads at once.
            sp.edit().putString("uuid", uuid).apply();
        }

        infoLoader = new PlayerInfoLoader(partnerId, uuid);
        this.deploy = deploy;
    }

    //无加密视频
    public static final int VIDEO_NOT_ENCRYPT = 0;
    //加密视频
    public static final int VIDEO_ENCRYPT     = 1;

    /**
     * Public entry point. The serial id is always 0.
     */
    public void getVideoDefinitionById(final int videoId, final String vidoToken , final OnVideoDefinitionListener listener) {
        getVideoDefinitionById(0L, videoId, vidoToken, listener);
    }

    /**
     * On success the listener is called only if the item and its definition list are both
     * non-null; otherwise it hears nothing at all.
     */
    private void getVideoDefinitionById(final long serialId, final int videoId, final String vidoToken , final OnVideoDefinitionListener listener) {
        if (infoLoader == null) {
            if (listener != null) {
                listener.onVideoDefinitionFailed("sdk未初始化");
            }
        } else {
            infoLoader.load(videoId, serialId, deploy, vidoToken, new PlayerInfoLoader.OnVideoInfoCallback<VideoItem>() {
                @Override
                public void onFailure(HttpException exception) {
                    if (listener != null) {
                        listener.onVideoDefinitionFailed(exception.getMessage());
                    }
                }

                @Override
                public void onSuccess(VideoItem data) {
                    if (listener != null && data != null && data.definition != null) {
                        listener.onVideoDefinitionSuccess(data.definition);
                    }
                }
            });
        }
    }

    /**
     * Same as the next overload, with an empty extraInfo.
     */
    public void addDownloadVideoTask(final String fileName, final int videoId, final String vidoToken, final int type,
            int encryptType ,OnVideoInfoGetListener listener) {
        addDownloadVideoTask(fileName, 0L, videoId, vidoToken, type, encryptType,"", listener);
    }

    public void addDownloadVideoTask(final String fileName, final int videoId, final String vidoToken, final int type,
            int encryptType,String extraInfo ,OnVideoInfoGetListener listener) {
        addDownloadVideoTask(fileName, 0L, videoId, vidoToken, type, encryptType,extraInfo, listener);
    }

    /**
     * Error codes: -999 when the manager is not initialized, -998 when the quality is absent,
     * otherwise the HTTP exception's code. A null VideoItem on success reports nothing.
     */
    private void addDownloadVideoTask(final String fileName, final long serialId, final int videoId, final String vidoToken, final int type,
            int encryptType, String extraInfo,OnVideoInfoGetListener listener) {
        if (infoLoader == null) {
            if (listener != null) {
                listener.onVideoInfoGetFailed(new VideoNetExceptionBean(-999,"sdk未初始化"));
            }
        } else {
            infoLoader.load(videoId, serialId, deploy, vidoToken, new PlayerInfoLoader.OnVideoInfoCallback<VideoItem>() {
                @Override
                public void onFailure(HttpException exception) {
                    VideoNetExceptionBean netExceptionBean = new VideoNetExceptionBean(exception.getCode(), exception.getMessage());
                    if (listener != null) {
                        listener.onVideoInfoGetFailed(netExceptionBean);
                    }
                }

                @Override
                public void onSuccess(VideoItem data) {
                    if (data != null) {
                        if  (hasThisDefinition(data,type)) {
                            // The chosen quality entry is known to be non-null here.
                            // getDownloadUrl also reads the first element of its cdnList.
                            GetRequest getRequest = new GetRequest(getDownloadUrl(data, type));
                            // The key joins the video id and quality, so one video at different
                            // qualities yields separate tasks. For example, video 42 at type 1
                            // gives "42_hd".
                            addVideoTask(fileName, getVideoDownloadKey(videoId, type), getRequest, null, videoId, type, encryptType, vidoToken,extraInfo);
                            if (listener != null) {
                                // Success is reported only after the task has been handed to
                                // addVideoTask.
                                listener.onVideoInfoGetSuccess();
                            }
                        }else {
                            if (listener != null) {
                                listener.onVideoInfoGetFailed(new VideoNetExceptionBean(-998,"无此清晰度视频"));
                            }
                        }
                    }
                }
            });
        }
    }



    /**
     * Appends a quality suffix to the id. Any code outside 0..4 falls back to "low", so video 42
     * with type 7 gives "42_low".
     */
    public String getVideoDownloadKey(final long videoId, final int type) {
        String taskKey = String.valueOf(videoId) + "_";
        switch (type) {
            case 0:   taskKey += "low"; break;
            case 1:  taskKey += "hd"; break;
            case 2:  taskKey += "superhd"; break;
            case 3:  taskKey += "720p"; break;
            case 4: taskKey += "1080p"; break;
            default: taskKey += "low"; break;
        }
        return taskKey;
    }

    /**
     * Takes enc_url from the first CDN entry of the chosen quality and passes it through
     * Utils.decodeUrl. Codes outside 0..4 use the high quality. The caller must ensure playInfo
     * and the quality entry exist.
     */
    public String getDownloadUrl(VideoItem videoItem, final int type){
        String url;
        switch (type) {
            case 0: url = videoItem.playInfo.low.cdnList[0].enc_url; break;
            case 1: url = videoItem.playInfo.high.cdnList[0].enc_url; break;
            case 2: url = videoItem.playInfo.superHD.cdnList[0].enc_url; break;
            case 3: url = videoItem.playInfo._720p.cdnList[0].enc_url; break;
            case 4: url = videoItem.playInfo._1080p.cdnList[0].enc_url; break;
            default: url = videoItem.playInfo.high.cdnList[0].enc_url;
        }

        return Utils.decodeUrl(url);
    }

    /**
     * Returns true only when playInfo and the entry for the given code both exist. Unlike the
     * other two helpers, an unknown code yields false, so addDownloadVideoTask rejects it with
     * -998.
     */
    public boolean hasThisDefinition(VideoItem videoItem, final int type){
        if (videoItem.playInfo == null){
            return false;
        }
        switch (type) {
            case 0:
                if (videoItem.playInfo.low == null){
                    return false;
                }
                break;
            case 1:
                if (videoItem.playInfo.high == null){
                    return false;
                }
                break;
            case 2:
                if (videoItem.playInfo.superHD == null){
                    return false;
                }
                break;
            case 3:
                if (videoItem.playInfo._720p == null) {
                    return false;
                }
                break;
            case 4:
                if (videoItem.playInfo._1080p == null){
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }
    /**
     * Callbacks for getVideoDefinitionById. Success carries the list of available definitions.
     */
    public interface OnVideoDefinitionListener {

        void onVideoDefinitionSuccess(List<VideoItem.DefinitionItem> definition);

        void onVideoDefinitionFailed(String error);
    }

    /**
     * Callbacks for addDownloadVideoTask. Success means the task was queued.
     */
    public interface OnVideoInfoGetListener {

        void onVideoInfoGetSuccess();

        void onVideoInfoGetFailed(VideoNetExceptionBean error);
    }

    public PlayerInfoLoader getInfoLoader() {
        return infoLoader;
    }

    /**
     * Setting the loader here skips initDownloadPartner. Setting null makes every lookup fail as
     * not initialized.
     */
    public void setInfoLoader(PlayerInfoLoader infoLoader) {
        this.infoLoader = infoLoader;
    }

    public int getDeploy() {
        return deploy;
    }

    public void setDeploy(int deploy) {
        this.deploy = deploy;
    }
}
