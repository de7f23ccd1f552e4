/*
 * Collects playback statistics for one player and sends them as event maps to the statistics SDK.
 * The player forwards event codes to onPlayEvent and positions to onPlayingTimeChange. These split
 * the watched positions into segments on a stack, time latency intervals and count seconds. Watch
 * reports go out on player events, on a repeating Timer whose task posts to the main thread, and
 * from release; block reports go out on an Rx interval and from release. The step timestamps and
 * the preload, media-type and encryption flags are static, so every instance shares them, and
 * onNewFirstFrameEvent sends and clears the steps.
 */
package com.zenberix.wzzbvideoplayer.statistics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.datasource.BaseMediaDataSource;
import com.zenberix.wzzbvideoplayer.log.BJFileLog;
import com.zenberix.wzzbvideoplayer.player.IPlayer;
import com.zenberix.wzzbvideoplayer.player.PlayerType;
import com.zenberix.wzzbvideoplayer.util.Utils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.Date;
import java.util.HashMap;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PlayerStatisticsHelper {

    private static final String APP_TAG = "ZenbeRixVideoPlayer";

    /**
     * Seconds between timed watch reports. It is read only when startTimingReport schedules, so
     * changing it later does not affect a running timer.
     */
    private int reportInterval = 60;

    private Timer updateTimer = null;

    private IPlayer internalPlayer;

    /**
     * Closed watch segments as (start, end) position pairs. getTimeDetail empties the stack on
     * each watch report, so each report's total covers only the segments closed since the previous
     * one.
     */
    private Stack<Pair<Integer, Integer>> segmentsStack = new Stack<>();

    /**
     * Start position of the open segment, the one not yet pushed onto segmentsStack.
     */
    private int startTime;

    /**
     * Last position passed to onPlayingTimeChange; it is used to close the open segment and to
     * detect jumps.
     */
    private int currentTime;

    private long duration;

    private CustomParams customHubbleParams;

    /**
     * Posts timer ticks onto the main thread, so segment state is changed on the main looper
     * rather than on the Timer's thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created on the first tick and reused for every later post.
     */
    private Runnable runnable;

    /**
     * Scratch buffer that getTimeDetail writes into; onWatchDataReport empties it after the string
     * has been taken.
     */
    private StringBuffer timeSegments = new StringBuffer();

    /**
     * Static, so all instances share it. Any first-frame report sets it to false, so later reports
     * send false unless something resets it.
     */
    public static boolean isFirstReport = true;

    private Context context;

    /**
     * Comma-terminated lists with one entry per completed latency interval. They are guarded by
     * this object's lock and emptied after each periodic block report.
     */
    private StringBuffer latencyTs = new StringBuffer();
    private StringBuffer latencyDuration = new StringBuffer();
    private int totalLatencyDuration = 0;

    /**
     * Counts one-second position advances; getCatonTotalTime reads and resets it.
     */
    private int catonTotalTime = 0;

    /**
     * Counts onSecondUpdated calls; getViewDuration reads and resets it.
     */
    private int viewDurationTime = 0;

    /**
     * Wall-clock start in milliseconds of a pending latency interval, or -1 when none is pending.
     */
    private long time = -1;

    private String playIndex;

    public static final String STEP_0 = "step0";
    public static final String STEP_11 = "step11";
    public static final String STEP_12 = "step12";
    public static final String STEP_13 = "step13";
    public static final String STEP_21 = "step21";
    public static final String STEP_26 = "step26";
    public static final String STEP_31 = "step31";
    /**
     * Timestamps keyed by the STEP_ constants. Any code can collect them statically through
     * saveStep, and onNewFirstFrameEvent sends and clears them.
     */
    public static HashMap<String, Long> stepMap = new HashMap<>();

    /**
     * Static flag copied into failure, block and first-frame reports as "1" or "0".
     */
    public static boolean isPreLoad = true;

    /**
     * Static; event -99055 refreshes it from the player, and failure, block and first-frame
     * reports include it.
     */
    public static int mediaType = 0;

    public static boolean isEncrypted = false;

    public static void clearStep() {
        stepMap.clear();
    }

    /**
     * Recreates the map if the public field was set to null. A repeated key overwrites the earlier
     * timestamp.
     */
    public static void saveStep(String key, long val) {
        if (null == stepMap) {
            stepMap = new HashMap<>();
        }
        stepMap.put(key, val);
    }

    public static void changeIsPreLoad(boolean isPreLoad) {
        PlayerStatisticsHelper.isPreLoad = isPreLoad;
    }

    public void setCustomHubbleParams(CustomParams customHubbleParams) {
        this.customHubbleParams = customHubbleParams;
    }

    /**
     * Stores the application context instead of the one passed, so the helper does not keep a
     * shorter-lived context alive. A null argument leaves the previous value in place.
     */
    public void setContext(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    private boolean enable = true;

    /**
     * There is no way to re-enable in this class. Watch, failure, block and first-frame events are
     * still built but no longer sent.
     */
    public void disable() {
        this.enable = false;
    }

    /**
     * internal player for getting current position and duration
     *
     * @param player internal player need to record
     */
    public void setInternalPlayer(IPlayer player) {
        this.internalPlayer = player;
    }

    /**
     * Schedules nothing if a timer is already running; once stopTimer has cleared the field, a new
     * timer can be started. Example: with reportInterval 60, the first tick comes after 60000 ms
     * and then every 60000 ms.
     */
    public void startTimingReport() {
        BJFileLog.d(PlayerStatisticsHelper.class, "start watch record report timer");
        if (updateTimer != null) return;

        updateTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (runnable == null) {
                    // Each tick closes the open segment at the current position, sends a PLAY_ING
                    // report and then starts the next segment from that same position, so
                    // consecutive reports cover adjacent ranges.
                    runnable = () -> {
                        if (internalPlayer != null) {
                            segmentsStack.push(new Pair<>(startTime, currentTime));
                            onWatchDataReport(PlayerConstants.TimingReportType.PLAY_ING, currentTime, duration,
                                    getTotalTime(), getTimeDetail());
                        }
                        // Runs even without a player, so the open segment never reaches back past
                        // the last tick.
                        startTime = currentTime;
                    };

                }

                mainHandler.post(runnable);
            }
        };

        BJFileLog.d(PlayerStatisticsHelper.class, "report timer schedule");
        updateTimer.schedule(timerTask, reportInterval * 1000, reportInterval * 1000);
    }

    /**
     * Sums end minus start over all stacked segments; for example, (0,10) and (50,70) give 30. It
     * must run before getTimeDetail, which empties the stack. The report calls pass it first, and
     * Java evaluates arguments left to right.
     */
    private long getTotalTime() {
        long time = 0;
        for (Pair<Integer, Integer> pair : segmentsStack) {
            time += pair.second - pair.first;
        }

        return time;
    }

    private void clearAllTimeSegments() {
        if (timeSegments != null) {
            timeSegments.delete(0, timeSegments.length());
        }
    }

    public void onPlayEvent(int eventCode, Bundle bundle) {
        // Event codes are compared as raw integers, and any code not listed is ignored.
        switch (eventCode) {
            // Opens a latency interval by recording the current time; a second call before it
            // closes restarts the interval.
            case -99010:
                time = System.currentTimeMillis();
                break;

            // Closes the pending interval, if any. Example: opened at 1000 ms and closed at 1300
            // ms, it appends "1300," and "300," and adds 300 to the total. The lock on this keeps
            // the periodic block report from sending and clearing the lists halfway through.
            case -99011:
                synchronized (this) {
                    if (time != -1) {
                        latencyTs.append(System.currentTimeMillis()).append(",");
                        latencyDuration.append(System.currentTimeMillis() - time).append(",");
                        totalLatencyDuration += System.currentTimeMillis() - time;
                        time = -1;
                    }
                }
                break;

            // Drops a pending interval without recording it.
            case -99014:
                time = -1;
                break;
            // These three codes only stop the watch-report timer; segments and counters are kept.
            case -88020:
            case -88019:
            case -88011:
                stopTimer();
                break;
            // Takes the duration and start position from the player and sends an initial PLAY_ING
            // report. If nothing has been pushed yet, the detail is "start-start" and the play
            // time is 0.
            case -99018:
                //record duration and block start time
                if (internalPlayer != null) {
                    duration = internalPlayer.getDuration();
                    startTime = internalPlayer.getCurrentPosition();
                }

                if (internalPlayer != null && segmentsStack != null) {
                    //first report
                    onWatchDataReport(PlayerConstants.TimingReportType.PLAY_ING, startTime, duration, getTotalTime(), getTimeDetail());
                }

                break;
            // Closes the open segment, sends a PLAY_DESTROY report and resets both positions to 0,
            // so the next playback starts a fresh segment.
            case -99008:
                if (internalPlayer != null) {
                    segmentsStack.push(new Pair<>(startTime, currentTime));
                    onWatchDataReport(PlayerConstants.TimingReportType.PLAY_DESTROY, currentTime,
                            duration, getTotalTime(), getTimeDetail());
                }
                currentTime = 0;
                startTime = 0;
                break;

            // Closes the open segment at the last known position and starts a new one there,
            // without sending a report.
            case -99005:
                if (segmentsStack != null) {
                    segmentsStack.push(new Pair<>(startTime, currentTime));
                }
                startTime = currentTime;
                break;

            case -99055:
                if (internalPlayer != null) {
                    mediaType = internalPlayer.getVideoType();
                }
                break;
        }
    }

    public void setReportInterval(int interval) {
        reportInterval = interval;
    }

    private void stopTimer() {
        BJFileLog.d(PlayerStatisticsHelper.class, "stop watch record report timer");
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
    }

    /**
     * Called with each new position. A jump of more than 2 from the last position closes the
     * segment at the old position and starts a new one at the new position. Example: with
     * currentTime 10 and seconds 50, it pushes (startTime, 10) and sets startTime to 50.
     */
    public void onPlayingTimeChange(int seconds, int duration) {
        this.duration = duration;
        if (Math.abs(seconds - currentTime) > 2) {
            if (segmentsStack != null) {
                if (startTime < currentTime) { // avoid sought backward case that currentTime < startTime
                    segmentsStack.push(new Pair<>(startTime, currentTime));
                }
                startTime = seconds;
            }
        }

        // Only an advance of exactly one is counted, so jumps, repeats and backward moves are not
        // added.
        if (seconds - currentTime == 1) {
            synchronized (this) {
                catonTotalTime++;
            }
        }

        // Stored last so that both checks above compare against the previous position.
        currentTime = seconds;
    }

    public synchronized void onSecondUpdated() {
        ++viewDurationTime;
    }

    /**
     * Pops every segment and builds a comma-separated list of start-end pairs. Popping takes the
     * newest segment first, and inserting at the front restores push order. Example: pushes (0,10)
     * then (50,70) give "0-10,50-70". With an empty stack it reports the open segment's start
     * twice, for example "30-30".
     */
    private String getTimeDetail() {
        if (segmentsStack.empty()) {
            timeSegments.append(startTime).append("-").append(startTime);

            return timeSegments.toString();
        }

        while (!segmentsStack.empty()) {
            Pair<Integer, Integer> pair = segmentsStack.pop();
            timeSegments.insert(0, pair.second);
            timeSegments.insert(0, "-");
            timeSegments.insert(0, pair.first);

            if (!segmentsStack.empty()) {
                timeSegments.insert(0, ",");
            }
        }

        return timeSegments.toString();
    }

    private void onEventNew(Context context, HashMap<String, String> data, HashMap<String, String> topic) {
        // Sends the data map to the SDK only while the helper is enabled.
        if (enable) {
            HubbleStatisticsSDK.onEvent(context, data);
        }
    }

    private void onWatchDataReport(PlayerConstants.TimingReportType type,
                                   long currentTime, long duration, long totalTime, String timeSegments) {

        // The segment string was already built from the buffer when the argument was evaluated, so
        // clearing here only readies the buffer for the next report. When no custom params are
        // set, the method returns without sending, and the finally block still logs the total.
        clearAllTimeSegments();
        try {
            if (validateParams()) {
                return;
            }

            HashMap<String, String> eventDataMap = new HashMap<>();
            eventDataMap.put("info_type", "81");

            // class_id
            if (customHubbleParams.isVideoClass) {
                eventDataMap.put("class_id", "0");
            } else {
                eventDataMap.put("class_id", customHubbleParams.entityNumber != null
                        ? customHubbleParams.entityNumber : "0");
            }

            // lesson_id
            eventDataMap.put("lesson_id", customHubbleParams.lessonId != null
                    ? customHubbleParams.lessonId : "0");

            eventDataMap.put("play_index", playIndex);

            eventDataMap.put("user_number", customHubbleParams.userNumber);
            eventDataMap.put("device_id", getDid());
            eventDataMap.put("session_id", customHubbleParams.sessionId);
            eventDataMap.put("fid", customHubbleParams.videoId != null ? customHubbleParams.videoId : "0");
            eventDataMap.put("partner_id", customHubbleParams.partnerId);
            eventDataMap.put("client_type", "4");

            // current time
            eventDataMap.put("time", String.valueOf(new Date().getTime()));

            // Percentage of the duration reached, left at 0 when the duration is 0 to avoid
            // dividing by zero. Example: position 30 of 120 gives "25.0".
            float playPosition = 0;
            if (duration != 0) {
                playPosition = ((float) currentTime / (float) duration) * 100;
            }
            // PLAY_COMPLETE forces 100 percent. Any other type apart from PLAY_ING, such as
            // PLAY_DESTROY, reports the computed position with status 1.
            if (type == PlayerConstants.TimingReportType.PLAY_COMPLETE) {
                eventDataMap.put("play_position", "100");
                eventDataMap.put("play_status", String.valueOf(1));
            } else if (type == PlayerConstants.TimingReportType.PLAY_ING) {
                eventDataMap.put("play_position", String.valueOf(playPosition));
                eventDataMap.put("play_status", String.valueOf(0));
            } else {
                eventDataMap.put("play_position", String.valueOf(playPosition));
                eventDataMap.put("play_status", String.valueOf(1));
            }

            eventDataMap.put("section_type",
                    String.valueOf(customHubbleParams.courseType));
            eventDataMap.put("play_time", String.valueOf(totalTime));

            eventDataMap.put("play_detail", timeSegments);

            eventDataMap.put("app_version", Utils.getAppVersion(context));
            eventDataMap.put("live_sdk_version", "20201012");

            if (enable) {
                HubbleStatisticsSDK.onEvent(context, eventDataMap);
            }

        } catch (Exception e) {
            // Any failure while building or sending is logged and not rethrown to the caller.
            String errorMsg = e.getMessage();
            BJFileLog.d(PlayerStatisticsHelper.class, "watch record exception : " + errorMsg);

            e.printStackTrace();
        } finally {
            BJFileLog.d(PlayerStatisticsHelper.class, "watch interval: time = " + totalTime);
        }
    }

    /**
     * Builds a failure report. String arguments are put as given, except nextCdn, which becomes
     * empty when null. The method returns without sending when custom params are missing, and
     * exceptions are only printed.
     */
    public void onPlayerFailedReport(String eventType, String nextCdn, String errorCode, String errorSubCode, String errorMsg, String duration) {
        HashMap<String, String> topicMap = new HashMap<>();
        HashMap<String, String> dataMap = new HashMap<>();
        try {
            if (validateParams()) {
                return;
            }
            //class_id
            if (customHubbleParams.isVideoClass) {
                dataMap.put("class_id", "0");
            } else {
                dataMap.put("class_id", customHubbleParams.entityNumber != null
                        ? customHubbleParams.entityNumber : "0");
            }
            //lesson_id
            dataMap.put("lesson_id", customHubbleParams.lessonId);
            dataMap.put("room_number", customHubbleParams.bigRoomNumber);
            dataMap.put("sub_room_number", customHubbleParams.subRoomNumber);
            dataMap.put("cur_room_number", customHubbleParams.entityNumber);
            dataMap.put("fid", customHubbleParams.videoId);
            dataMap.put("user_number", customHubbleParams.userNumber);
            dataMap.put("client_type", "4");
            dataMap.put("type", customHubbleParams.entityType);
            dataMap.put("time", String.valueOf(new Date().getTime()));
            dataMap.put("app_version", Utils.getAppVersion(context));
            dataMap.put("live_sdk_version", "20201012");
            dataMap.put("partner_id", customHubbleParams.partnerId);
            dataMap.put("device_id", getDid());
            dataMap.put("info_type", "96");
            // "dov" is 1 only when a player is set and its type is DovPlayer.
            if (null != internalPlayer && internalPlayer.getPlayerType() == PlayerType.DovPlayer) {
                dataMap.put("dov", "1");
            } else {
                dataMap.put("dov", "0");
            }
            dataMap.put("use_udp", "");
            dataMap.put("ls", "");
            dataMap.put("cdn", "1");
            dataMap.put("tech", "cdn");
            // A null cdn becomes empty here, whereas the first-frame and block reports put the
            // value as is.
            dataMap.put("tech_tag", null == customHubbleParams.cdn ? "" : customHubbleParams.cdn);
            dataMap.put("cdn_tag", null == customHubbleParams.cdn ? "" : customHubbleParams.cdn);
            dataMap.put("room_engine_type", "");
            dataMap.put("is_preload", isPreLoad ? "1" : "0");
            dataMap.put("media_type", String.valueOf(mediaType));
            dataMap.put("is_video_encrypt", isEncrypted ? "1" : "0");
            // start_time comes from the player's getSSTime, or is "0" without a player.
            dataMap.put("start_time",
                    null != internalPlayer ? String.valueOf(internalPlayer.getSSTime())
                            : "0");
            dataMap.put("play_index", playIndex);

            dataMap.put("user_id", "");

            dataMap.put("event_type", eventType);
            dataMap.put("next_cdn", null == nextCdn ? "" : nextCdn);
            dataMap.put("error_code", errorCode);
            dataMap.put("error_sub_code", errorSubCode);
            dataMap.put("error_msg", errorMsg);
            dataMap.put("reconnect_duration", duration);

            if (topicMap.size() > 0) {
                topicMap.clear();
            }

            topicMap.put("topic", "video_info");

            onEventNew(context, dataMap, topicMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True means the params are missing and the caller must not report.
     */
    private boolean validateParams() {
        return customHubbleParams == null;
    }

    /**
     * Sends the values passed in, not the fields of the same names; both callers pass getters that
     * reset the counters. The context parameter is used instead of the field.
     */
    public void onNewBlockEvent(Context context,
                                StringBuffer latencyTs,
                                StringBuffer latencyDuration,
                                int totalLatencyDuration,
                                int catonTotalTime,
                                int viewDurationTime) {
        try {
            if (validateParams()) {
                return;
            }

            HashMap<String, String> eventDataMap = new HashMap<>();
            HashMap<String, String> topicMap = new HashMap<>();
            eventDataMap.clear();
            eventDataMap.put("partner_id", customHubbleParams.partnerId);
            eventDataMap.put("user_number", customHubbleParams.userNumber);
            eventDataMap.put("client_type", "4");
            eventDataMap.put("time", String.valueOf(new Date().getTime()));
            eventDataMap.put("device_id", getDid());
            eventDataMap.put("app_version", Utils.getAppVersion(context));
            eventDataMap.put("live_sdk_version", "20201012");
            eventDataMap.put("type", customHubbleParams.entityType);
            eventDataMap.put("room_number", customHubbleParams.bigRoomNumber);
            eventDataMap.put("sub_room_number", customHubbleParams.subRoomNumber);
            eventDataMap.put("cur_room_number", customHubbleParams.entityNumber);
            eventDataMap.put("fid", customHubbleParams.videoId);
            eventDataMap.put("is_preload", isPreLoad ? "1" : "0");
            eventDataMap.put("is_video_encrypt", isEncrypted ? "1" : "0");
            eventDataMap.put("media_type", String.valueOf(mediaType));
            eventDataMap.put("user_id", "");
            eventDataMap.put("watch_number", "");
            eventDataMap.put("info_type", "91");
            eventDataMap.put("video_codec_type", "0");
            eventDataMap.put("use_udp", "");
            if (null != internalPlayer && internalPlayer.getPlayerType() == PlayerType.DovPlayer) {
                eventDataMap.put("dov", "1");
            } else {
                eventDataMap.put("dov", "0");
            }
            eventDataMap.put("ls", "");
            eventDataMap.put("cdn", "1");
            eventDataMap.put("cdn_tag", customHubbleParams.cdn);
            eventDataMap.put("tech", "cdn");
            eventDataMap.put("start_time",
                    null != internalPlayer ? String.valueOf(internalPlayer.getSSTime())
                            : "0");
            // drop the trailing comma of each list
            if (latencyTs.length() > 0) {
                // Example: "1300,1800," becomes "1300,1800". The duration list is cut by the same
                // rule, because onPlayEvent appends to both lists together. When the lists are
                // empty, both keys are left out.
                eventDataMap.put("latency_ts", latencyTs.substring(0, latencyTs.length() - 1));
                eventDataMap.put("latency_duration", latencyDuration.substring(0, latencyDuration.length() - 1));
            }

            eventDataMap.put("total_latency_duration", String.valueOf(totalLatencyDuration));
            // total_play_duration carries the count of one-second advances.
            eventDataMap.put("total_play_duration", String.valueOf(catonTotalTime));
            eventDataMap.put("total_view_duration", String.valueOf(viewDurationTime));
            eventDataMap.put("play_index", playIndex);

            if (topicMap.size() > 0) {
                topicMap.clear();
            }

            topicMap.put("topic", "video_info");

            onEventNew(context, eventDataMap, topicMap);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Builds the first-frame report with every step timestamp that was saved. In the finally
     * block, whether or not it was sent, isFirstReport turns false and the steps are cleared, so
     * later reports need fresh saveStep calls.
     */
    public void onNewFirstFrameEvent(Context context) {
        try {
            if (validateParams()) {
                return;
            }

            HashMap<String, String> topicMap = new HashMap<>();
            HashMap<String, String> dataMap = new HashMap<>();
            //class_id
            if (customHubbleParams.isVideoClass) {
                dataMap.put("class_id", "0");
            } else {
                dataMap.put("class_id", customHubbleParams.entityNumber != null
                        ? customHubbleParams.entityNumber : "0");
            }
            //lesson_id
            dataMap.put("lesson_id", customHubbleParams.lessonId);
            dataMap.put("room_number", customHubbleParams.bigRoomNumber);
            dataMap.put("sub_room_number", customHubbleParams.subRoomNumber);
            dataMap.put("cur_room_number", customHubbleParams.entityNumber);
            dataMap.put("fid", customHubbleParams.videoId);
            dataMap.put("user_number", customHubbleParams.userNumber);
            dataMap.put("client_type", "4");
            dataMap.put("type", customHubbleParams.entityType);
            dataMap.put("time", String.valueOf(new Date().getTime()));
            dataMap.put("app_version", Utils.getAppVersion(context));
            dataMap.put("live_sdk_version", "20201012");
            dataMap.put("partner_id", customHubbleParams.partnerId);
            dataMap.put("device_id", getDid());
            dataMap.put("info_type", "90");
            dataMap.put("use_udp", "");
            dataMap.put("ls", "");
            if (null != internalPlayer && internalPlayer.getPlayerType() == PlayerType.DovPlayer) {
                dataMap.put("dov", "1");
            } else {
                dataMap.put("dov", "0");
            }
            dataMap.put("cdn", "1");
            dataMap.put("tech", "cdn");
            dataMap.put("tech_tag", customHubbleParams.cdn);
            dataMap.put("cdn_tag", customHubbleParams.cdn);
            dataMap.put("room_engine_type", "");
            dataMap.put("is_preload", isPreLoad ? "1" : "0");
            dataMap.put("is_video_encrypt", isEncrypted ? "1" : "0");
            dataMap.put("media_type", String.valueOf(mediaType));
            dataMap.put("start_time",
                    null != internalPlayer ? String.valueOf(internalPlayer.getSSTime()) : "0");
            dataMap.put("play_index", playIndex);

            //暂时无userId，先空着
            dataMap.put("user_id", "");
            dataMap.put("watch_number", "");
            dataMap.put("is_first_report", String.valueOf(isFirstReport));
            dataMap.put("is_hit_cache", BaseMediaDataSource.isHitCache ? "1" : "0");

            fillStep(dataMap);

            // Example: step0 at 1000 and step31 at 1450 give "450". Without step0 the field is
            // empty.
            if (null == stepMap.get(STEP_0)) {
                dataMap.put("first_frame_duration",
                        "");
            } else {
                dataMap.put("first_frame_duration",
                        String.valueOf(stepMap.get(STEP_31) - stepMap.get(STEP_0)));
            }

            if (topicMap.size() > 0) {
                topicMap.clear();
            }

            topicMap.put("topic", "video_info");

            onEventNew(context, dataMap, topicMap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isFirstReport = false;
            clearStep();
        }
    }

    /**
     * Copies each saved step as a string under its own key and skips steps that were never saved.
     */
    private void fillStep(HashMap<String, String> map) {
        if (null != stepMap.get(STEP_0)) {
            map.put(STEP_0, String.valueOf(stepMap.get(STEP_0)));
        }
        if (null != stepMap.get(STEP_11)) {
            map.put(STEP_11, String.valueOf(stepMap.get(STEP_11)));
        }
        if (null != stepMap.get(STEP_12)) {
            map.put(STEP_12, String.valueOf(stepMap.get(STEP_12)));
        }
        if (null != stepMap.get(STEP_13)) {
            map.put(STEP_13, String.valueOf(stepMap.get(STEP_13)));
        }
        if (null != stepMap.get(STEP_21)) {
            map.put(STEP_21, String.valueOf(stepMap.get(STEP_21)));
        }
        if (null != stepMap.get(STEP_26)) {
            map.put(STEP_26, String.valueOf(stepMap.get(STEP_26)));
        }
        if (null != stepMap.get(STEP_31)) {
            map.put(STEP_31, String.valueOf(stepMap.get(STEP_31)));
        }
    }

    /**
     * Closes the open segment, sends the final PLAY_DESTROY report, stops the periodic block
     * reports, sends one last block report and stops the watch timer.
     */
    public void release() {
        if (internalPlayer != null) {
            segmentsStack.push(new Pair<>(startTime, currentTime));
        }
        // The per-second updates already counted the open segment, so both counters are left as
        // they are.

        if (internalPlayer != null && segmentsStack != null) {
            onWatchDataReport(PlayerConstants.TimingReportType.PLAY_DESTROY, currentTime, duration,
                    getTotalTime(), getTimeDetail());
        }

        if (subscriptionOfCatonCount != null && !subscriptionOfCatonCount.isDisposed()) {
            subscriptionOfCatonCount.dispose();
            subscriptionOfCatonCount = null;
        }

        // Holding the lock keeps latency appends and the counter resets out of the middle of the
        // final report.
        synchronized (this) {
            onNewBlockEvent(context, latencyTs, latencyDuration, totalLatencyDuration,
                    getCatonTotalTime(), getViewDuration());
        }

        stopTimer();
    }

    private Disposable subscriptionOfCatonCount;

    /**
     * Disposing any previous subscription first keeps at most one schedule alive. The first tick
     * fires after 5 seconds and then every 120 seconds.
     */
    public void setCatonDisposable() {
        BJFileLog.d(PlayerStatisticsHelper.class, "start caton report timer");

        if (subscriptionOfCatonCount != null && !subscriptionOfCatonCount.isDisposed()) {
            subscriptionOfCatonCount.dispose();
            subscriptionOfCatonCount = null;
        }

        subscriptionOfCatonCount = Observable.interval(5, 120, TimeUnit.SECONDS)
                .subscribeWith(new LPErrorPrintSubscriber<Long>() {
                    @Override
                    public void call(Long aLong) {

                        // Sending and clearing happen under one lock, so a latency interval closed
                        // on another thread lands either in this report or in the next, not
                        // between them.
                        synchronized (PlayerStatisticsHelper.this) {
                            onNewBlockEvent(context, latencyTs, latencyDuration, totalLatencyDuration,
                                    getCatonTotalTime(), getViewDuration());

                            if (latencyTs != null) {
                                latencyTs.delete(0, latencyTs.length());
                            }

                            if (latencyDuration != null) {
                                latencyDuration.delete(0, latencyDuration.length());
                            }

                            totalLatencyDuration = 0;
                        }
                    }
                });
    }

    /**
     * Picks the SDK's device-identifier call by platform level: getDid on API 17 and above,
     * getDeviceId below.
     */
    private String getDid() {
        if (Build.VERSION.SDK_INT >= 17) {
            return HubbleStatisticsSDK.getDid();
        } else {
            return HubbleStatisticsSDK.getDeviceId();
        }
    }

    /**
     * Read-and-reset: returns the count since the last call and restarts it at 0, so each block
     * report carries only its own period.
     */
    private synchronized int getViewDuration() {
        int viewDuration = viewDurationTime;
        viewDurationTime = 0;
        return viewDuration;
    }

    /**
     * Same read-and-reset pattern for the one-second advance count. Because it is public, any
     * outside call also resets the count before the next report.
     */
    public synchronized int getCatonTotalTime() {
        int catonTotalTime = this.catonTotalTime;
        this.catonTotalTime = 0;
        return catonTotalTime;
    }

    /**
     * Sent as play_index in watch, failure, block and first-frame reports; it is null until set.
     */
    public void setPlayIndex(String playIndex) {
        this.playIndex = playIndex;
    }

}
