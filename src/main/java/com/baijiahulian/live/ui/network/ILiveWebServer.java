/*
 * Wraps the live-class web APIs as RxJava streams. init builds one HTTP client and one request
 * manager, which every request method then shares. Each public method puts its arguments into a
 * map and sends them, as a JSON POST body or, for the room type, as a GET query string. The reply
 * passes through a filter that turns a null reply or a non-zero code into an error, and its data
 * is then parsed into a model. The request runs on the IO scheduler, and results and errors arrive
 * on the Android main thread.
 */
package com.baijiahulian.live.ui.network;

import android.content.Context;

import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2.BJRequestBody;
import com.baijiahulian.common.networkv2.NetworkHubbleListener;
import com.baijiahulian.live.ui.teamwork.notification.model.AnswerResultModel;
import com.baijiahulian.live.ui.teamwork.notification.model.ClassAchievementModel;
import com.baijiahulian.live.ui.teamwork.notification.model.PkResultMode;
import com.baijiahulian.live.ui.teamwork.tutorial.model.AvatarCheckInModel;
import com.baijiahulian.live.ui.teamwork.tutorial.model.AvatarCheckInfoModel;
import com.baijiahulian.live.ui.teamwork.tutorial.model.AvatarRoomTypeInfo;
import com.baijiahulian.live.ui.teamwork.tutorial.model.AvatarTeamInfoModel;
import com.baijiahulian.live.ui.teamwork.tutorial.model.TeamworkBestStudentModel;
import com.baijiahulian.live.ui.teamwork.tutorial.model.TeamworkGroupMemberInfo;
import com.baijiahulian.networkv2_rx.BJRxNetRequestManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPException;
import com.zenberix.livecore.manager.LPHubbleManager;
import com.zenberix.livecore.models.ILiveResult;
import com.zenberix.livecore.models.LPParentMeetingCoinsModel;
import com.zenberix.livecore.models.LPShortResult;
import com.zenberix.livecore.network.ZenberixDNS;
import com.zenberix.pbvm.utils.LPJsonUtils;
import com.zenberix.livecore.utils.UAUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The client and manager exist only after init. Every request method dereferences
 * mRxNetRequestManager, so calling one before init throws a NullPointerException at the call site
 * instead of returning an Observable.
 */
public class ILiveWebServer {
    private BJNetworkClient client;
    private BJRxNetRequestManager mRxNetRequestManager;
    /**
     * Base URL for the GET request. init picks it from QUICK_HOST_WEB by deploy type, and
     * requestRoomType appends its path to it.
     */
    private String endPoint;
    /**
     * Base URL for every POST request. init picks it from ILIVE_HOST_WEB, and each method joins
     * its path to it by plain string concatenation with no separator inserted.
     */
    private String iLiveEndPoint;
    /**
     * Sent as the User-Agent header on POST requests only; rxDoGetRequest sends no headers.
     */
    private String userAgent;
    private String version;
    private LPHubbleManager hubbleManager;

    /**
     * Read only inside init, where it is handed to the new resolver.
     */
    private ZenberixDNS.OnHttpDnsCallback httpDnsCallback;

    /**
     * Must be called before init to take effect, because init copies the current callback into the
     * resolver it builds. A later call leaves the existing client without the new callback until
     * init runs again.
     */
    public void setHttpDnsCallback(ZenberixDNS.OnHttpDnsCallback httpDnsCallback) {
        this.httpDnsCallback = httpDnsCallback;
    }

    /**
     * Uses deployType.getType() as an index into both host arrays, so the type must be a valid
     * index of each. It then builds a resolver, a Hubble error listener and one client with
     * 30-second connect, read and write timeouts. Finally it wraps that client in the request
     * manager that all requests share. Calling init again replaces the client and manager for
     * later requests.
     */
    public void init(Context context, LPConstants.LPDeployType deployType, String version, LPHubbleManager hubbleManager) {
        this.iLiveEndPoint = LPConstants.ILIVE_HOST_WEB[deployType.getType()];
        this.endPoint = LPConstants.QUICK_HOST_WEB[deployType.getType()];
        this.userAgent = UAUtil.getUserAgent(context);
        this.version = version;
        this.hubbleManager = hubbleManager;

        // Lookups of the client built below go through this resolver, which gets whatever DNS
        // callback was set before this call, possibly null.
        ZenberixDNS zenberixDNS = new ZenberixDNS();
        zenberixDNS.init(context);
        zenberixDNS.setOnHttpDnsCallback(httpDnsCallback);

        // Errors reported by the client reach this listener, which forwards them only when a
        // hubbleManager was given.
        HubbleErrorCallBack hubbleErrorCallBack = new HubbleErrorCallBack(this.hubbleManager);

        client = new BJNetworkClient.Builder()
                .setCacheDir(context.getCacheDir())
                .setEnableHttp2x(false)
                .setEnableHubble(hubbleErrorCallBack)
                .setEnableLog(false)
                .setDns(zenberixDNS)
                .setConnectTimeoutAtSeconds(30)
                .setReadTimeoutAtSeconds(30)
                .setWriteTimeoutAtSeconds(30)
                .setEnableNetMonitor(true)
                .setUnCheckCertificate(false)
                .build();

        // Replies are decoded with the short-result type adapter, and both request helpers go
        // through this single instance.
        mRxNetRequestManager = new BJRxNetRequestManager(client, new LPJsonUtils.LPShortResultTypeAdapter());
    }

    /**
     * Convenience overload that passes null for version and hubbleManager, so client error events
     * are not forwarded anywhere.
     */
    public void init(Context context, LPConstants.LPDeployType deployType) {
        init(context, deployType, null, null);
    }

    public Observable<LPParentMeetingCoinsModel> requestParentMeetingSendCoin(
            String clazzLessonNumber,
            String roomNumber,
            int sessionId,
            int status,
            String subRoomNumber,
            String userNumber,
            int curClassType) {
        Map<String, String> params = new HashMap<>();
        params.put("clazzLessonNumber", clazzLessonNumber);
        params.put("roomNumber", roomNumber);
        params.put("sessionId", String.valueOf(sessionId));
        params.put("status", String.valueOf(status));
        params.put("subRoomNumber", subRoomNumber);
        params.put("userNumber", userNumber);
        params.put("curClassType", String.valueOf(curClassType));
        // The int arguments are turned into strings with String.valueOf, so sessionId 12 goes out
        // as "12" and every value in this body is a string.
        return rxDoPostRequest(iLiveEndPoint + "live/quiz/live/parentmeeting/sendCoin", BJRequestBody.createWithJson(LPJsonUtils.toString(params)))
                .map(new Function<ILiveResult, LPParentMeetingCoinsModel>() {
                    @Override
                    public LPParentMeetingCoinsModel apply(ILiveResult response) throws Exception {
                        // The reply's data must be a JSON object. Otherwise this cast throws, and
                        // RxJava delivers the exception to the subscriber as onError instead of a
                        // model. The other object mappers below behave the same way.
                        return LPJsonUtils.parseJsonObject((JsonObject) response.data, LPParentMeetingCoinsModel.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取课堂签到信息。
     */
    public Observable<AvatarCheckInfoModel> requestCheckInInfo(String clazzLessonNumber, String roomNumber, String userNumber) {
        // Sends only the three identifiers; nothing here depends on the class type or session.
        Map<String, String> params = new HashMap<>(3);
        params.put("clazzLessonNumber", clazzLessonNumber);
        params.put("roomNumber", roomNumber);
        params.put("userNumber", userNumber);
        return rxDoPostRequest(iLiveEndPoint + "live/quiz/live/avatar/checkInfo", BJRequestBody.createWithJson(LPJsonUtils.toString(params)))
                .map(new Function<ILiveResult, AvatarCheckInfoModel>() {
                    @Override
                    public AvatarCheckInfoModel apply(ILiveResult response) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) response.data, AvatarCheckInfoModel.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 课堂签到
     */
    public Observable<AvatarCheckInModel> requestCheckIn(String clazzLessonNumber, String roomNumber, String userNumber, String iconNumber) {
        Map<String, String> params = new HashMap<>(5);
        params.put("clazzLessonNumber", clazzLessonNumber);
        params.put("roomNumber", roomNumber);
        params.put("userNumber", userNumber);
        params.put("iconNumber", iconNumber);
        // curClassType and sessionId are always sent as "0" for this call, whatever the caller's
        // current class.
        params.put("curClassType", "0");
        params.put("sessionId", "0");
        return rxDoPostRequest(iLiveEndPoint + "live/quiz/live/avatar/checkIn", BJRequestBody.createWithJson(LPJsonUtils.toString(params)))
                .map(new Function<ILiveResult, AvatarCheckInModel>() {
                    @Override
                    public AvatarCheckInModel apply(ILiveResult response) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) response.data, AvatarCheckInModel.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取答题结果信息。
     *
     * @param answerDuration           答题时间
     * @param answerSubmitClazzGroupDTO 同组成员学生编号
     * @param isCorrect                是否正确
     * @param respondent               答题人
     * @param sign                     答题唯一标志
     * @param curClassType             目前课程类型
     * @param avatarLegionNumber       军团编号
     * @param subRoomNumber            小班编号
     * @param avatarTeamNumber         小队编号
     */
    public Observable<AnswerResultModel> requestAnswerResultInfo(long answerDuration,
                                                                 Object answerSubmitClazzGroupDTO,
                                                                 boolean isCorrect,
                                                                 int respondent,
                                                                 String sign,
                                                                 String curClassType,
                                                                 String avatarLegionNumber,
                                                                 String avatarTeamNumber,
                                                                 String subRoomNumber) {
        // Values go into an Object map rather than a String map, so the duration, the flag and the
        // respondent keep their own types. answerSubmitClazzGroupDTO is handed to the JSON writer
        // as it is.
        Map<String, Object> params = new HashMap<>(9);
        params.put("answerDuration", answerDuration);
        params.put("answerSubmitClazzGroupDTO", answerSubmitClazzGroupDTO);
        params.put("isCorrect", isCorrect);
        params.put("respondent", respondent);
        params.put("sign", sign);
        params.put("curClassType", curClassType);
        params.put("avatarLegionNumber", avatarLegionNumber);
        params.put("avatarTeamNumber", avatarTeamNumber);
        params.put("subRoomNumber", subRoomNumber);
        return rxDoPostRequest(iLiveEndPoint + "/live/quiz/live/avatar/uploadQuizItemResult", BJRequestBody.createWithJson(LPJsonUtils.toString(params)))
                .map(new Function<ILiveResult, AnswerResultModel>() {
                    @Override
                    public AnswerResultModel apply(ILiveResult response) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) response.data, AnswerResultModel.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取课堂成就信息。
     *
     * @param avatarLegionNumber 军团编号
     * @param avatarTeamNumber   小队编号
     * @param clazzLessonNumber  课节编号
     * @param roomNumber         房间号
     * @param userNumber         此处是userNumber
     */
    public Observable<ClassAchievementModel> requestClassAchievementInfo(String avatarLegionNumber,
                                                                         String avatarTeamNumber,
                                                                         String clazzLessonNumber,
                                                                         String roomNumber,
                                                                         String userNumber) {
        // All five identifiers are strings passed through unchanged; a null argument is stored as
        // a null map value, since HashMap accepts it.
        Map<String, Object> params = new HashMap<>(5);
        params.put("avatarLegionNumber", avatarLegionNumber);
        params.put("avatarTeamNumber", avatarTeamNumber);
        params.put("clazzLessonNumber", clazzLessonNumber);
        params.put("roomNumber", roomNumber);
        params.put("userNumber", userNumber);
        return rxDoPostRequest(iLiveEndPoint + "/live/quiz/live/avatar/getClassRoomAchievement", BJRequestBody.createWithJson(LPJsonUtils.toString(params)))
                .map(new Function<ILiveResult, ClassAchievementModel>() {
                    @Override
                    public ClassAchievementModel apply(ILiveResult response) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) response.data, ClassAchievementModel.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取pk排名。
     *
     * @param avatarLegionNumber 军团编号
     * @param avatarTeamNumber   小队编号
     * @param clazzLessonNumber  课节编号
     * @param quizId             题目id
     * @param roomNumber         房间号
     * @param userNumber         学生编号
     */
    public Observable<List<PkResultMode>> requestPkResultInfo(
            String avatarLegionNumber,
            String avatarTeamNumber,
            String clazzLessonNumber,
            String quizId,
            String roomNumber,
            String userNumber) {
        // quizId joins the team and lesson identifiers so that the ranking is asked for one
        // question.
        Map<String, Object> params = new HashMap<>(5);
        params.put("avatarLegionNumber", avatarLegionNumber);
        params.put("avatarTeamNumber", avatarTeamNumber);
        params.put("clazzLessonNumber", clazzLessonNumber);
        params.put("quizId", quizId);
        params.put("roomNumber", roomNumber);
        params.put("userNumber", userNumber);
        return rxDoPostRequest(iLiveEndPoint + "/live/quiz/live/avatar/pkRankList", BJRequestBody.createWithJson(LPJsonUtils.toString(params)))
                .map(new Function<ILiveResult, List<PkResultMode>>() {
                    @Override
                    public List<PkResultMode> apply(ILiveResult response) throws Exception {
                        // Builds the list from the reply's data array in server order. An empty
                        // array yields an empty list, not an error.
                        List<PkResultMode> modeList = new ArrayList<>();
                        JsonArray responseArray = LPJsonUtils.toJsonArray(response.data);
                        for (int i = 0; i < responseArray.size(); i++) {
                            // Each element is cast to JsonObject. A non-object element throws, and
                            // the whole stream ends with onError instead of returning a partial
                            // list.
                            PkResultMode mode = LPJsonUtils.parseJsonObject((JsonObject) responseArray.get(i), PkResultMode.class);
                            modeList.add(mode);
                        }
                        return modeList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取学生分组情况。
     *
     * @param clazzLessonNumber 课节编号
     * @param roomNumber        房间号
     * @param userNumber        学生编号
     */
    public Observable<AvatarTeamInfoModel> requestAvatarTeamInfo(String clazzLessonNumber,
                                                                 String roomNumber,
                                                                 String userNumber) {
        // Same envelope and parsing as the check-in calls; the grouping reply must be a single
        // JSON object.
        Map<String, Object> params = new HashMap<>(3);
        params.put("clazzLessonNumber", clazzLessonNumber);
        params.put("roomNumber", roomNumber);
        params.put("userNumber", userNumber);
        return rxDoPostRequest(iLiveEndPoint + "live/quiz/live/avatar/studentGrouping", BJRequestBody.createWithJson(LPJsonUtils.toString(params)))
                .map(new Function<ILiveResult, AvatarTeamInfoModel>() {
                    @Override
                    public AvatarTeamInfoModel apply(ILiveResult response) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) response.data, AvatarTeamInfoModel.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取房间类型
     *
     * @param roomId 房间id
     */
    public Observable<AvatarRoomTypeInfo> requestRoomType(String roomId) {
        // Unlike the other requests, this one is a GET to endPoint with roomId in the query
        // string. For example, roomId "8" gives endPoint + "openapi/room/getEnterType?roomId=8&".
        // Its reply uses the LPShortResult envelope, checked by errNo.
        HashMap<String, String> params = new HashMap<>(1);
        params.put("roomId", roomId);
        return rxDoGetRequest(buildUrl(params, endPoint + "openapi/room/getEnterType"))
                .map(new Function<LPShortResult, AvatarRoomTypeInfo>() {
                    @Override
                    public AvatarRoomTypeInfo apply(LPShortResult response) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) response.data, AvatarRoomTypeInfo.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取组内成员信息接口
     *
     * @param userNumber         此处是userNumber
     */
    public Observable<TeamworkGroupMemberInfo> requestGroupMemberInfo(String avatarLegionNumber,
                                                                      String avatarTeamNumber,
                                                                      String clazzLessonNumber,
                                                                      String roomNumber,
                                                                      String userNumber,
                                                                      String subroomNumber) {
        // The key subroomNumber is spelled as here, differing in case from subRoomNumber used by
        // the coin and answer requests.
        Map<String, Object> params = new HashMap<>(3);
        params.put("avatarLegionNumber", avatarLegionNumber);
        params.put("avatarTeamNumber", avatarTeamNumber);
        params.put("clazzLessonNumber", clazzLessonNumber);
        params.put("roomNumber", roomNumber);
        params.put("userNumber", userNumber);
        params.put("subroomNumber", subroomNumber);
        // The lambda does the same as the anonymous mappers above: it casts data to JsonObject and
        // parses it into the model.
        return rxDoPostRequest(iLiveEndPoint + "live/quiz/live/avatar/groupMemberInfo", BJRequestBody.createWithJson(LPJsonUtils.toString(params)))
                .map(response -> LPJsonUtils.parseJsonObject((JsonObject) response.data, TeamworkGroupMemberInfo.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 最佳贡献学生接口
     *
     * @param avatarTeamNumber   小队编号
     * @param clazzLessonNumber  课节编号
     * @param quizId             题目id
     * @param userNumber         学生编号
     */
    public Observable<TeamworkBestStudentModel> requestTeamworkBestStudent(String avatarTeamNumber,
                                                                           String clazzLessonNumber,
                                                                           String quizId,
                                                                           String userNumber,
                                                                           String roomNumber,
                                                                           String subroomNumber) {
        // quizId and the team number select the question and team for which the best contributor
        // is asked.
        Map<String, Object> params = new HashMap<>(4);
        params.put("quizId", quizId);
        params.put("avatarTeamNumber", avatarTeamNumber);
        params.put("clazzLessonNumber", clazzLessonNumber);
        params.put("roomNumber", roomNumber);
        params.put("userNumber", userNumber);
        params.put("subroomNumber", subroomNumber);
        return rxDoPostRequest(iLiveEndPoint + "live/quiz/live/avatar/bestStudent", BJRequestBody.createWithJson(LPJsonUtils.toString(params)))
                .map(response -> LPJsonUtils.parseJsonObject((JsonObject) response.data, TeamworkBestStudentModel.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Issues a GET with an empty header map. The filter never drops a reply: it either passes it
     * on or throws.
     */
    private Observable<LPShortResult> rxDoGetRequest(String url) {
        HashMap<String, String> headers = new HashMap<>();
        return mRxNetRequestManager.rx_newGetCall(url, headers, LPShortResult.class)
                .filter(new Predicate<LPShortResult>() {
                    @Override
                    public boolean test(LPShortResult response) throws Exception {
                        RuntimeException e = analyticsResponse(response);
                        // Throwing inside the predicate turns the failure into onError for the
                        // subscriber. Returning false instead would drop the reply and let the
                        // stream complete with no value, leaving callers without a result or an
                        // error.
                        if (null != e) {
                            // use onError to notify the invoker.
                            throw e;
                        }
                        return true;
                    }
                });
    }

    /**
     * Appends each entry as key=value& after the url, adding "?" first only when the url has none
     * yet. For example, "host/path" with roomId "8" gives "host/path?roomId=8&". Values are
     * written verbatim, and entries follow the HashMap's key order. A non-empty map always leaves
     * a trailing "&".
     */
    private String buildUrl(HashMap<String, String> hashMap, String url) {
        StringBuilder buffer = new StringBuilder(url);
        if (buffer.indexOf("?") == -1) {
            buffer.append("?");
        }
        Set<String> keys = hashMap.keySet();
        for (String key : keys) {
            String value = hashMap.get(key);
            buffer.append(key);
            buffer.append("=");
            buffer.append(value);
            buffer.append("&");
        }
        return buffer.toString();
    }

    /**
     * Every POST carries the stored userAgent as its User-Agent header and expects the ILiveResult
     * envelope. As in rxDoGetRequest, the filter rejects a null or failed reply by throwing, so
     * mappers downstream only see replies whose code is 0.
     */
    private Observable<ILiveResult> rxDoPostRequest(String url, BJRequestBody body) {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", userAgent);
        return mRxNetRequestManager.rx_newPostCall(url, body, headers, ILiveResult.class)
                .filter(res -> {
                    RuntimeException e = analyticsResponse(res);
                    if (null != e) {
                        // use onError to notify the invoker.
                        throw e;
                    }
                    return true;
                });
    }

    /**
     * Returns the error to raise instead of throwing it, leaving the caller to decide how to
     * surface it; a null return means the reply passed. A non-zero code becomes an LPException
     * carrying the server's code and error_info, for example code 3 gives LPException(3,
     * error_info).
     */
    private RuntimeException analyticsResponse(ILiveResult response) {
        if (null == response) {
            return new NullPointerException("response is null.");
        }
        if (response.code != 0) {
            return new LPException(response.code, response.error_info);
        }
        return null;
    }

    /**
     * Same check for the short-result envelope used by GET requests, reading errNo and message
     * instead of code and error_info.
     */
    private RuntimeException analyticsResponse(LPShortResult response) {
        if (null == response) {
            return new NullPointerException("response is null.");
        }
        if (response.errNo != 0) {
            return new LPException(response.errNo, response.message);
        }
        return null;
    }

    /**
     * Adapts the client's Hubble events to the hubble manager. eventType and message are ignored,
     * and only the map is forwarded.
     */
    static class HubbleErrorCallBack implements NetworkHubbleListener {

        private final LPHubbleManager hubbleManager;

        public HubbleErrorCallBack(LPHubbleManager hubbleManager) {
            this.hubbleManager = hubbleManager;
        }

        @Override
        public void onEvent(String eventType, String message, HashMap<String, String> map) {
            // A null manager, as passed by the two-argument init, makes every event a no-op.
            if (hubbleManager != null) {
                hubbleManager.onWebApiErrorReport(map);
            }
        }
    }
}
