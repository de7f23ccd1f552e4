/*
 * Collects playback statistics for a video player and sends them to the Hubble statistics SDK.
 * Player callbacks update state kept under this object's lock: a play segment bounded by
 * playBeginTime and playEndTime, a buffering window, and the current CDN, definition and rate.
 * Most lifecycle callbacks report the current segment through onEvent and then start the next
 * segment where that one ended. While playing, an RxJava interval reports a "normal" event until
 * an error, completion or destroy stops it. The info-type and ad reports build their own maps and
 * never move the segment. initHubble configures the SDK and onDestroy releases it.
 */
package com.zenberix.player.playerview.stat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.DevicePlatform;
import com.valravia.hubble.sdk.model.ReportMode;
import com.zenberix.player.bean.ReportInfo;
import com.zenberix.player.bean.VideoItem;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class ActionStatistics {
    // video encode
    public static final int BJ_VIDEO_ENCODE_KEY = 255;
    /**
     * Static, so every instance reads the same value through getUUID for the "uuid" entry of each
     * report.
     */
    private static String UUID = "";
    // 客户端类型
    private final int mClientType = 3;
    private String APP_TAG = "BJVideoPlayer";
    private VideoItem mVideoItem;
    // 播放时刻
    private long playBeginTime = 0;
    private long playEndTime = 0;
    // 开始时间
    private long bufbegintime = 0;
    // 结束时间
    private long bufendtime = 0;
    // 播放器 context
    private Context mContext;
    // 上一个网络类型
    private int mNetType;
    private int videoDefinition;
    private int videoRate;
    private String cdn;
    private String filetype;
    /** 文件大小 */
    private long filesize;
    private String userinfo;
    private int duration;

    private boolean bufblock = false;
    private long bufblocktime = 0;

    private int contentType = 0;
    /**
     * Volatile because onUpdateCdnIP and onNewUpdateCdnIp write these without taking the lock that
     * onEvent holds while reading cdnIP.
     */
    private volatile String cdnIP = "";
    private volatile String newCdnIP = "";

    /**
     * Non-null only while the periodic "normal" report is running. onPlay creates it when it is
     * null, and destroyCounting clears it.
     */
    private Subscription subscriptionCounting;
    // 上报时间间隔默认120s
    private int reportInterval = 120;
    // New 上报
    private ReportInfo reportInfo;
    private long partnerId;

    public ActionStatistics(Context context) {
        mContext = context;
    }

    public static String getUUID() {
        return UUID;
    }

    public static void setUUID(String UUID) {
        ActionStatistics.UUID = UUID;
    }

    /**
     * Clears per-video state before a new item. It leaves filesize, bufblocktime, mNetType,
     * newCdnIP, reportInfo and the running timer unchanged.
     */
    synchronized void reset() {
        mVideoItem = null;
        playEndTime = 0;
        playBeginTime = 0;

        bufbegintime = 0;
        bufendtime = 0;
        videoRate = 0;
        videoDefinition = 0;
        duration = 0;
        cdn = null;
        filetype = null;
        userinfo = "";
        bufblock = false;
        contentType = 0;
        cdnIP = "";
    }

    // ////////////////////////////On Video Inited
    public synchronized void onVideoInited(VideoItem val, int def, int rate,
                              String cdn, long filesize) {
        // Reset runs first so values from the previous video do not leak into this one; the
        // assignments after it then overwrite the cleared fields.
        reset();
        mVideoItem = val;
        videoDefinition = def;
        videoRate = rate;
        this.cdn = cdn;
        this.filesize = filesize;
    }

    public synchronized void onUserInfo(String info) {
        this.userinfo = info;
    }

    // ///////////////////////////////New Report///////////////////////
    public void onReportInfo(ReportInfo val) {
        reportInfo = val;
    }

    public synchronized void onDuration(int duration) {
        this.duration = duration;
    }

    // ////////////////////////////Play Start
    public synchronized void onUpdatePlayPosition(int val) {
        // The begin mark is only overwritten when negative. Otherwise only the end mark follows
        // the player, so the segment grows until the next reported event closes it.
        if (playBeginTime < 0) {
            playBeginTime = val;
        }
        playEndTime = val;
    }

    /**
     * A zero val marks the buffer start at cur. Any other val sets the end to begin + val, capped
     * at duration. Example: cur 30, then val 12 gives bufendtime 42, or 40 if duration is 40.
     */
    public synchronized void onBufferingUpdate(int cur, int val) {
        if (0 == val) {
            bufbegintime = cur;
        } else {
            bufendtime = bufbegintime + val;
            if (bufendtime > duration) {
                bufendtime = duration;
            }
        }
    }

    public synchronized void onBufferingBlock() {
        // Records when the stall began. The next "block" event reports the milliseconds elapsed
        // since this moment in "extern".
        bufblocktime = System.currentTimeMillis();
        Log.d("MediaPlayer", "ActionStatistics, onBufferingBlock");
        bufblock = true;
    }

    public synchronized void onSwitchCDN(String cdn) {
        // Reports the segment with the old CDN before this.cdn is replaced, so the time already
        // played is credited to the CDN that served it.
        onEvent("changecdn", playBeginTime, playEndTime, this.cdn, mNetType,
                videoDefinition, videoRate);

        playBeginTime = playEndTime;
        this.cdn = cdn;
    }

    public synchronized void onSetVideoRate(int val) {
        // The rate is assigned before reporting, so the "speedup" event carries the new rate,
        // which mapSpeedUp turns into "extern".
        videoRate = val;
        onEvent("speedup", playBeginTime, playEndTime, cdn, mNetType,
                videoDefinition, videoRate);

        playBeginTime = playEndTime;

    }

    /**
     * Keeps the text after the last dot as the file type, e.g. "v/a.mp4" gives "mp4". A null URL,
     * or one whose only dot is at index 0 or that has no dot, leaves the previous value.
     */
    public synchronized void onSelectVideoUrl(String url) {
        if (null != url) {
            int lastIndex = url.lastIndexOf(".");
            if (lastIndex > 0) {
                filetype = url.substring(lastIndex + 1);
            }
        }
    }

    public synchronized void onSetDefinition(int def, long filesize) {
        // The new definition goes into the event, but filesize is updated only after reporting, so
        // the event still carries the old file size.
        videoDefinition = def;
        onEvent("resolution", playBeginTime, playEndTime, cdn, mNetType,
                videoDefinition, videoRate);

        playBeginTime = playEndTime;
        this.filesize = filesize;
    }

    public synchronized void onPlay(int netType) {
        // Clamps negative marks to zero so the first "play" event never reports a negative start.
        if (playBeginTime < 0) {
            playBeginTime = 0;
        }

        if (playEndTime < 0) {
            playEndTime = 0;
        }

        // A pending stall is reported first as a zero-length segment at the current end position,
        // and the flag is cleared so it is reported once.
        if (bufblock) {
            bufblock = false;
            onEvent("block", playEndTime, playEndTime, cdn, mNetType,
                    videoDefinition, videoRate);
        }

        // 播放
        onEvent("play", playBeginTime, playEndTime, cdn, mNetType,
                videoDefinition, videoRate);

        // 120s 正常播放上报
        if (subscriptionCounting == null) {
            // The first tick comes after getReportInterval() seconds, then one every
            // getReportInterval() seconds. Ticks run on RxJava's computation scheduler, so they
            // hold this object's lock while reading the fields.
            subscriptionCounting = Observable.interval(getReportInterval(), getReportInterval(), TimeUnit.SECONDS).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    // Ticks arrive on another thread, so they take the same lock as the callbacks.
                    // They never move playBeginTime, so each "normal" report covers the whole span
                    // since the last lifecycle event.
                    synchronized (ActionStatistics.this) {
                        onEvent("normal", playBeginTime, playEndTime, cdn, mNetType,
                                videoDefinition, videoRate);
                    }

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                }
            });
        }

        // The new network type is stored after the reports above, so those events still carry the
        // previous type.
        mNetType = netType;
        playBeginTime = playEndTime;
    }

    /**
     * 卡顿
     */
    public void onIjkCaton() {
        onEvent("block", playBeginTime, playEndTime, cdn, mNetType,
                videoDefinition, videoRate);
    }

    public synchronized void onPause() {
        onEvent("pause", playBeginTime, playEndTime, cdn, mNetType,
                videoDefinition, videoRate);

        playBeginTime = playEndTime;
    }

    public synchronized void onSeekTo(int val) {
        // Closes the segment at the pre-seek position, then starts the next segment at the seek
        // target.
        onEvent("seek", playBeginTime, playEndTime, cdn, mNetType,
                videoDefinition, videoRate);

        playEndTime = val;
        playBeginTime = playEndTime;
    }

    public synchronized void onError(int what, int extra) {
        // The timer stops before the final report, so no "normal" tick follows an error or
        // completion until onPlay runs again.
        destroyCounting();
        onEvent("playerror", playBeginTime, playEndTime, cdn, mNetType,
                videoDefinition, videoRate);

        playBeginTime = playEndTime;
    }

    public synchronized void onComplete() {
        destroyCounting();
        onEvent("endplay", playBeginTime, playEndTime, cdn, mNetType,
                videoDefinition, videoRate);

        playBeginTime = playEndTime;
    }

    /**
     * 广告上报
     */
    public void onAdReport(int startOrEnd, int reportType, VideoItem videoItem) {
        HashMap<String, String> mValue = new HashMap<String, String>();
        mValue.put("type", "video_vod_ad");
        mValue.put("uuid", getUUID());
        if (startOrEnd == 1) {
            mValue.put("ad_id", String.valueOf(videoItem.ad.start[0].adId));
        } else {
            mValue.put("ad_id", String.valueOf(videoItem.ad.end[0].adId));
        }
        mValue.put("report_type", String.valueOf(reportType));
        mValue.put("clientype", String.valueOf(mClientType));
        mValue.put("partner_id", String.valueOf(videoItem.videoInfo.partnerId));
        mValue.put("fid", String.valueOf(videoItem.videoId));
        mValue.put("guid", String.valueOf(videoItem.guid));
        mValue.put("version", "1.4.4.7");
        mValue.put("env", "test");
        Log.i("Habo", mValue.toString());
        HubbleStatisticsSDK.onEvent(mContext, APP_TAG, "2", "video_vod_ad",
                null, mValue);
    }

    /**
     * Not synchronized. It sends the last segment as "userexit", stops the timer, then releases
     * the SDK, so reports made after this go to a released SDK.
     */
    public void onDestroy() {
        onEvent("userexit", playBeginTime, playEndTime, cdn, mNetType,
                videoDefinition, videoRate);
        destroyCounting();

        HubbleStatisticsSDK.release();
    }

    /**
     * Always nulls the field, even when the subscription was already unsubscribed, so the next
     * onPlay can start a fresh timer.
     */
    private void destroyCounting() {
        if (subscriptionCounting != null && !subscriptionCounting.isUnsubscribed()) {
            subscriptionCounting.unsubscribe();
        }
        subscriptionCounting = null;
    }

    public synchronized void onChangeContentType(int type) {
        contentType = type;
    }

    public void onUpdateCdnIP(String cdnIP) {
        this.cdnIP = cdnIP == null ? "" : cdnIP;
    }

    public void onNewUpdateCdnIp(String newCdnIP) {
        this.newCdnIP = newCdnIP;
    }

    /**
     * Positions and buffer marks are multiplied by 1000 before reporting. Example: bt 10 and et 25
     * give playbegintime 10000, playendtime 25000 and duration 15000. The "net" entry comes from
     * the field mNetType through mapNetType, not from the net argument. "resolution" is def + 1,
     * so def 0 is sent as "1".
     */
    protected synchronized void onEvent(String event, long bt, long et, String cdn, int net,
                           int def, int rate) {

        HashMap<String, String> mValue = new HashMap<String, String>();

        mValue.put("uuid", getUUID());
        mValue.put("type", "video_vod");
        mValue.put("event", event);

        mValue.put("playbegintime", String.valueOf(bt * 1000));
        mValue.put("playendtime", String.valueOf(et * 1000));
        mValue.put("duration", String.valueOf((et - bt) * 1000));
        mValue.put("cdn", cdn);
        mValue.put("net", String.valueOf(mapNetType(mNetType)));
        mValue.put("resolution", String.valueOf(def + 1));
        mValue.put("playfiletype", String.valueOf(filetype));
        mValue.put("filesize", String.valueOf(filesize));

        mValue.put("bufbegintime", String.valueOf(bufbegintime * 1000));
        mValue.put("bufendtime", String.valueOf(bufendtime * 1000));
        // Moves the buffer start to the last reported end, so the next report's buffer window
        // begins where this one stopped.
        bufbegintime = bufendtime;
        mValue.put("contenttype", Integer.toString(contentType));
        mValue.put("cdnIP", cdnIP);
        if (event.equalsIgnoreCase("speedup")) {
            mValue.put("extern", mapSpeedUp(rate));
        }
        if (event.equalsIgnoreCase("block")) {
            mValue.put("extern", String.valueOf((System.currentTimeMillis() - bufblocktime)));
        }
        onEvent(event, mValue);
    }

    private void onEvent(String event, HashMap<String, String> mValue) {
        // Without a current video item nothing is sent, yet the caller has already shifted
        // bufbegintime, and lifecycle callbacks still advance playBeginTime.
        if (null != mVideoItem) {
            mValue.put("clientype", String.valueOf(mClientType));
            mValue.put("partner_id", String.valueOf(mVideoItem.videoInfo.partnerId));
            mValue.put("totaltime", String.valueOf(duration *
                    1000));
            mValue.put("fid", String.valueOf(mVideoItem.videoId));
            mValue.put("guid", String.valueOf(mVideoItem.guid));
            mValue.put("version", "1.4.4.7");
            mValue.put("customstr", userinfo);
            mValue.put("env", "test");
            Log.i("Habo", mValue.toString());
            HubbleStatisticsSDK.onEvent(mContext, APP_TAG, "2", "video_" + event,
                    null, mValue);
        }
    }

    /**
     * 观看数据上报
     */
    public void onWatchDataReport(long curPosition, long duration) {
        HashMap<String, String> map = new HashMap<>();
        map.put("info_type", 81 + "");
        if (reportInfo != null) {
            map.put("class_id", reportInfo.classId);
            map.put("lesson_id", reportInfo.lessonId);
            map.put("play_index", reportInfo.playIndex);
            map.put("user_number", reportInfo.userNumber);
            map.put("device_id", reportInfo.deviceId);
        }
        if (mVideoItem != null) {
            map.put("fid", String.valueOf(mVideoItem.videoId));
            map.put("partner_id", String.valueOf(mVideoItem.videoInfo.partnerId));
        }
        map.put("client_type", "4");
        map.put("time", String.valueOf(new Date().getTime()));//时间戳
        // Progress as a float percentage, e.g. position 30 of 120 gives "25.0". A zero duration
        // gives "Infinity", or "NaN" when the position is also 0, under float division.
        map.put("play_position", String.valueOf(curPosition / (float)  duration * 100));//播放进度
        map.put("app_version", getAppVersionName());
        map.put("sdk_version", "1.4.4.7");
        HubbleStatisticsSDK.onEvent(map);
        LogNewReport(map);
    }

    /**
     * 视频第一次播放上报
     */
    public void onFirstPlayReport(long loaddingTime) {
        HashMap<String, String> map = new HashMap<>();
        map.put("info_type", 82 + "");
        if (mVideoItem != null) {
            map.put("partner_id", String.valueOf(mVideoItem.videoInfo.partnerId));
            map.put("fid", String.valueOf(mVideoItem.videoId));
        }
        if (reportInfo != null) {
            map.put("user_number", reportInfo.userNumber);
            map.put("device_id", reportInfo.deviceId);
        }
        map.put("client_type", "4");
        map.put("time", String.valueOf(new Date().getTime()));
        map.put("cdn", cdn);
        map.put("dns", newCdnIP);
        map.put("status", String.valueOf(loaddingTime));
        map.put("app_version", getAppVersionName());
        map.put("sdk_version", "1.4.4.7");
        HubbleStatisticsSDK.onEvent(map);
        LogNewReport(map);
    }

    /**
     * cdn切换原因上报
     */
    public void onSwitchCDNReport(boolean isChange) {
        HashMap<String, String> map = new HashMap<>();
        map.put("info_type", 83 + "");
        if (mVideoItem != null) {
            map.put("partner_id", String.valueOf(mVideoItem.videoInfo.partnerId));
            map.put("fid", String.valueOf(mVideoItem.videoId));
        }
        if (reportInfo != null) {
            map.put("user_number", reportInfo.userNumber);
            map.put("device_id", reportInfo.deviceId);
        }
        map.put("client_type", "4");
        map.put("time", String.valueOf(new Date().getTime()));
        map.put("cdn", cdn);
        map.put("dns", newCdnIP);
        map.put("reason", String.valueOf(isChange ? 1 : 0));
        map.put("app_version", getAppVersionName());
        map.put("sdk_version", "1.4.4.7");
        HubbleStatisticsSDK.onEvent(map);
        LogNewReport(map);
    }

    /**
     * Joins entries as key=value& with a trailing ampersand, in whatever order the HashMap
     * iterates.
     */
    private void LogNewReport(HashMap<String, String> map) {
        StringBuilder bf = new StringBuilder("");
        Set<Map.Entry<String, String>> set = map.entrySet();
        for (Map.Entry<String, String> entry : set) {
            bf.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        Log.i(APP_TAG, "onNewReport" + bf.toString());
    }

    /**
     * Turns the stored network code into the reported one: 2 and 4 become 3, 3 becomes 2, 5
     * becomes 4, 6 becomes 5, and 1 or any other value becomes 0.
     */
    private int mapNetType(int netType) {

        int net = 0;

        switch (netType) {
            case 2:
            case 4:
                net = 3;
                break;
            case 3:
                net = 2;
                break;
            case 5:
                net = 4;
                break;
            case 6:
                net = 5;
                break;
            case 1:
            default:
                break;
        }

        return net;
    }

    /**
     * Turns a rate code into a multiplier string: 11, 12, 15 and 18 give "1.1" to "1.8", 2 gives
     * "2.0", and any other code gives "1.0".
     */
    private String mapSpeedUp(int speedUp) {

        String var = "1.0";
        switch (speedUp) {
            case 11:
                var = "1.1";
                break;
            case 12:
                var = "1.2";
                break;
            case 15:
                var = "1.5";
                break;
            case 18:
                var = "1.8";
                break;
            case 2:
                var = "2.0";
                break;
            case 0:
            default:
                var = "1.0";
                break;
        }
        return var;
    }

    public int getReportInterval() {
        return reportInterval;
    }

    public void setReportInterval(int reportInterval) {
        this.reportInterval = reportInterval;
    }

    //////////////////////////////初始化hubble/////////////////////////////////////

    public void initHubble(int deploy) {
        AppInfo appInfo = new AppInfo();
        appInfo.channel = "bjcloud";
        appInfo.version = "1.4.4.7";
        appInfo.devicePlatform = DevicePlatform.AndroidPhone;
        appInfo.type = APP_TAG;
        // A deploy value of 0 sets environment 1; every other value sets 0.
        appInfo.environment = deploy == 0 ? 1 : 0;

        HubbleStatisticsSDK.initSDK(mContext, APP_TAG, appInfo, ReportMode.wifiRealTime);
    }

    /**
     * Returns the host app's versionName, or an empty string when the package lookup throws
     * NameNotFoundException.
     */
    private String getAppVersionName() {
        String versionName = "";
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
