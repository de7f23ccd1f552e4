/*
 * Client for the live room's signalling WebSocket. Request methods build a Gson JsonObject tagged
 * with a message_type, sendRequest(JsonObject) merges mCommonParams into it, and
 * sendRequest(String) hands the text to one of two socket clients chosen by isUesGTWebSocket.
 * Incoming text reaches onMessage, which finds the listener registered for its message_type, maps
 * the JSON to that listener's model class and passes it on; the getObservableOf... methods lazily
 * build and cache one RxJava stream per message type through LPWSResponseOnSubscribe. A 10-second
 * heartbeat starts on Connected, and a 30-second checker sends an echo heartbeat after two silent
 * periods, treating no echo within 5 seconds as a failure. Outgoing text and most handled incoming
 * text are copied into a 100-entry replay subject, and connection events fan out through lazily
 * created PublishSubjects that release() completes.
 */
package com.zenberix.livecore.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.baijiahulian.common.networkv2_ws.BJMessageBody;
import com.baijiahulian.common.networkv2_ws.BJWebSocketClient;
import com.callaria.network.task.CommonMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.graffiti.shape.Shape;
import com.zenberix.livecore.models.LPDataModel;
import com.zenberix.livecore.models.LPDocumentModel;
import com.zenberix.livecore.models.LPGraffitiShapeModel;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.LPSignalUserLoginModel;
import com.zenberix.livecore.models.LPSpeakInviteModel;
import com.zenberix.livecore.models.LPSurveyAnswerModel;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.chatresponse.LPRoomMicrollEndModel;
import com.zenberix.livecore.models.responsedebug.LPResRoomDebugModel;
import com.zenberix.livecore.models.responsedebug.LPRoomDebugDataLinkInfoModel;
import com.zenberix.livecore.models.responsedebug.LPRoomDebugDataRuntimeInfoModel;
import com.zenberix.livecore.models.roomresponse.LPMockClearCacheModel;
import com.zenberix.livecore.models.roomresponse.LPResHandsUpModel;
import com.zenberix.livecore.models.roomresponse.LPResMuteAllModel;
import com.zenberix.livecore.models.roomresponse.LPResMuteCacheModel;
import com.zenberix.livecore.models.roomresponse.LPResMuteUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomActiveUserListModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomBrushAuthInfo;
import com.zenberix.livecore.models.roomresponse.LPResRoomClassEndModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomClassStartModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomCodeOnlyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocAttachModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocDetachModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocLibraryListModel;
import com.zenberix.livecore.models.LPPresenterChangeModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomGiftReceiveModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLinkTypeChangeModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLoginModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollApplyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollOrderUpdate;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollPickModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollStartModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMyGiftModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomNoticeModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomPreviousSurveyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomStageListModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomSurveyReceiveModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomSurveyStatisticWrapModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomTeamworkBroadcastResult;
import com.zenberix.livecore.models.roomresponse.LPResRoomTeamworkMediaInvite;
import com.zenberix.livecore.models.roomresponse.LPResRoomTeamworkUserList;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserCountModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserInModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserMoreModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserStateModel;
import com.zenberix.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.zenberix.livecore.models.roomresponse.LPRoomRollCallModel;
import com.zenberix.livecore.models.roomresponse.LPSetNextStageModel;
import com.zenberix.livecore.models.roomresponse.LPStopStreamModel;
import com.zenberix.livecore.utils.LPFileLog;
import com.zenberix.pbvm.utils.LPJsonUtils;
import com.zenberix.livecore.utils.LPLogger;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.utils.LPWSResponseBackPressureOnSubscribe;
import com.zenberix.livecore.utils.LPWSResponseOnSubscribe;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 直播中控服务器
 */
public class LPRoomServer extends LPWSServer implements RoomServer {

    /**
     * 心跳包
     */
    private final static String LP_ROOM_SERVER_HEART_BEAT = "heart_beat";//客户端发送(1)

    /**
     * 带回声的心跳包返回
     */
    private final static String LP_ROOM_SERVER_HEART_BEAT_ECHO = "heart_beat_echo";//监听

    /**
     * 登录请求
     */
    private final static String LP_ROOM_SERVER_LOGIN_REQ = "login_req";//客户端发送(1)

    /**
     * 登录返回
     */
    private final static String LP_ROOM_SERVER_LOGIN_RES = "login_res";//监听(1)

    /**
     * 用户登录冲突
     */
    private final static String LP_ROOM_SERVER_LOGIN_CONFLICT = "login_conflict";//监听(1)

    /**
     * 课堂开始
     */
    private final static String LP_ROOM_SERVER_CLASS_START_REQ = "class_start_trigger";//客户端发送

    /**
     * 上课通知
     */
    private final static String LP_ROOM_SERVER_CLASS_START_RES = "class_start";//监听

    /**
     * 下课通知
     */
    private final static String LP_ROOM_SERVER_CLASS_END_RES = "class_end";//监听

    /**
     * 下课请求
     */
    private final static String LP_ROOM_SERVER_CLASS_END_REQ = "class_end_trigger";//客户端发送

    /**
     * 课堂切换通知
     */
    private final static String LP_ROOM_SERVER_CLASS_SWITCH = "class_switch";//监听

    /**
     * 当前公告返回
     */
    private final static String LP_ROOM_SERVER_NOTICE_RES = "notice_res";//监听

    /**
     * 公告改变通知
     */
    private final static String LP_ROOM_SERVER_NOTICE_CHANGE_RES = "notice_change";//监听

    /**
     * 公告切换请求
     */
    private final static String LP_ROOM_SERVER_NOTICE_CHANGE_REQ = "notice_change_trigger";//客户端发送(1)

    /**
     * 零延迟广播发送
     */
    private final static String LP_ROOM_SERVER_BROADCAST_SEND = "broadcast_send";//客户端发送(1)

    /**
     * 零延迟广播缓存通知
     */
    private final static String LP_ROOM_SERVER_BROADCAST_CACHE_RES = "broadcast_cache_res";//监听(1)

    /**
     * 零延迟广播缓存请求
     */
    private final static String LP_ROOM_SERVER_BROADCAST_CACHE_REQ = "broadcast_cache_req";//客户端发送(1)

    /**
     * 零延迟广播接收
     */
    private final static String LP_ROOM_SERVER_BROADCAST_RECEIVE = "broadcast_receive";//监听(1)
    /**
     * 组播接收
     */
    private final static String LP_ROOM_SERVER_MULTICAST_RECEIVE = "multicast_receive";//监听(1)

    /**
     * 上麦列表变化
     */
    private final static String LP_ROOM_SEVER_STAGE_LIST_CHANGE = "stage_list_change";//监听(1)

    /**
     * 上麦列表返回
     */
    private final static String LP_ROOM_SEVER_STAGE_LIST_RES = "stage_list_res";//监听(1)

    /**
     * 上麦列表请求
     */
    private final static String LP_ROOM_SEVER_STAGE_LIST_REQ = "stage_list_req";//客户端发送(1)



    /**
     * These two types are used in both directions. requestUserHandsUp and requestUserHandsUpCancel
     * send them as message_type, and getObservableOfUserHandsUpReq and
     * getObservableOfUserHandsUpCancel listen for incoming messages of the same type. Changing
     * either value changes both the request and the notification.
     */
    private final static String LP_ROOM_SEVER_HANDS_UP_REQ = "hands_up_req";//客户端发送(1)
    private final static String LP_ROOM_SEVER_HANDS_UP_CANCEL = "hands_up_cancel";//客户端发送(1)

    /**
     * requestPreviousSurvey sends survey_prev_req with a number field, and the answer arrives as
     * survey_prev_res. sendSurveyAnswer wraps its model under survey_list. survey_receive and
     * survey_answer_count are handled by listening only.
     */
    private final static String LP_ROOM_SURVEY_PREVIOUS_REQ = "survey_prev_req";//请求之前的问卷
    private final static String LP_ROOM_SURVEY_PREVIOUS_RES = "survey_prev_res";//之前的问卷返回
    private final static String LP_ROOM_SURVEY_SEND_ANSWER = "survey_answer_send";//回答问卷
    private final static String LP_ROOM_SURVEY_RECEIVE = "survey_receive";//问卷发布
    private final static String LP_ROOM_SURVEY_STATISTIC_REVEIVE = "survey_answer_count";//统计结果
    /**
     * The presenter and quiz notifications are handled by listening only; their getters appear
     * further down. The quiz start, end, solution and response streams are typed LPJsonModel, so
     * onMessage passes the raw JsonObject through instead of mapping it to a model.
     */
    private static final String LP_ROOM_PRESENTER_CHANGE = "presenter_change";//主讲变化
    private static final String LP_ROOM_PRESENTER_CLEAR = "presenter_clear";//清除主讲
    private static final String LP_ROOM_QUIZ_REQ = "quiz_req";//系统答题数据请求
    private static final String LP_ROOM_QUIZ_RES = "quiz_res";//系统答题数据返回
    private static final String LP_ROOM_QUIZ_SUBMIT = "quiz_submit";//答题信息提交
    private static final String LP_ROOM_QUIZ_START = "quiz_start";//系统答案栏通知答题开始
    private static final String LP_ROOM_QUIZ_END = "quiz_end";//系统答案栏通知答题结束
    private static final String LP_ROOM_QUIZ_SOLUTION = "quiz_solution";//系统答案栏通知答题结果


    /**
     * requestBrushAuthAdd, requestBrushAuthDelete and requestBrushAuthUpdate send these triggers.
     * Each message carries class_id and user_id beside its shape payload or shape number list.
     */
    private static final String LP_ROOM_STU_SHAPE_ADD_TRIGGER = "stu_shape_add_trigger";//助教绘制添加
    private static final String LP_ROOM_STU_SHAPE_DELETE_TRIGGER = "stu_shape_delete_trigger";//助教绘制删除
    private static final String LP_ROOM_STU_SHAPE_UPDATE_TRIGGER = "stu_shape_update_trigger";//助教绘制更新

    /**
     * requestBrushAuthInfo sends brush_auth_info_req. The reply brush_auth_info_res and the pushed
     * brush_auth both map to LPResRoomBrushAuthInfo, each through its own cached stream.
     */
    private static final String LP_ROOM_BRUSH_AUTH_INFO_REQ = "brush_auth_info_req";//通知brush信息通知请求
    private static final String LP_ROOM_BRUSH_AUTH_INFO_RES = "brush_auth_info_res";//助教绘制第一次授权通知
    private static final String LP_ROOM_BRUSH_AUTH = "brush_auth";//助教绘制授权，服务器主动通知

    /**
     * requestHangOff and requestHangOn send these with a user_number field. No listener for them
     * is built in this class.
     */
    private static final String LP_ROOM_HANG_OFF = "hang_off";//服务器或者用户自主下麦
    private static final String LP_ROOM_HANG_ON = "hang_on";//服务器或者用户自主上麦

    /**
     * requestMyGift sends my_gift_req, and its reply comes through getObservableOfMyGift under
     * my_gift_res. Incoming gift_receive messages go through getObservableOfGiftReceive.
     */
    private final static String LP_ROOM_SERVER_GIFT_SEND_REQ = "gift_send";//发送礼物
    private final static String LP_ROOM_SERVER_GIFT_RECEIVE_RES = "gift_receive";//收到礼物
    private final static String LP_ROOM_SERVER_MY_GIFT_REQ = "my_gift_req";//我的礼物请求
    private final static String LP_ROOM_SERVER_MY_GIFT_RES = "my_gift_res";//我的礼物返回

    /**
     * For group activities, requestTeamworkUserList sends avatar_list_req with an avatar_id. The
     * list reply and later list changes both map to LPResRoomTeamworkUserList, but they arrive on
     * two separate cached streams.
     */
    private final static String LP_ROOM_AVATAR_LIST_REQ = "avatar_list_req";//小组活动用户列表请求
    private final static String LP_ROOM_AVATAR_LIST_RES = "avatar_list_res";//小组活动用户列表返回
    private final static String LP_ROOM_AVATAR_LIST_CHANGE = "avatar_list_change";//小组活动用户列表改变返回
    private final static String LP_ROOM_AVATAR_SEND = "avatar_send";//小组活动-发送答题结果
    private final static String LP_ROOM_AVATAR_RECEIVE = "avatar_receive";//小组活动-接收答题结果
    private final static String LP_ROOM_AVATAR_MEDIA_PUBLISH_INVITE = "avatar_media_publish_invite";//小组活动-用户邀请上麦请求
    private final static String LP_ROOM_AVATAR_MEDIA_PUBLISH_CLOSE = "avatar_media_publish_close";//小组活动-用户取消上麦
    /**
     * requestTeamworkMediaPublish sends the trigger with avatar_id placed inside the user object.
     * The resulting avatar_media_publish broadcast is read as a buffered Flowable of LPMediaModel.
     */
    private final static String LP_ROOM_SERVER_AVATAR_MEDIA_PUBLISH_TRIGGER = "avatar_media_publish_trigger";//用户请求推流
    private final static String LP_ROOM_SERVER_AVATAR_MEDIA_PUBLISH = "avatar_media_publish"; //用户推流通知

    /**
     * responseRollCall sends roll_call_res. Apart from message_type, it carries only whatever
     * mCommonParams adds.
     */
    private final static String LP_ROOM_SERVER_ROLL_CALL_RES = "roll_call_res";//点名确认
    private final static String LP_ROOM_SERVER_ROLL_CALL = "roll_call";//监听点名

    /**
     * requestServiceCall sends call_service_req with user_number, class_id and user_id. Its result
     * is read as an LPResRoomCodeOnlyModel.
     */
    private final static String LP_ROOM_SERVER_CALL_SERVICE_REQ = "call_service_req";//客户端发送
    private final static String LP_ROOM_SERVER_CALL_SERVICE_RES = "call_service_res";//呼叫结果返回

    private final static String LP_ROOM_SERVER_FORBID_CHAT_TRIGGER = "message_send_forbid_trigger";//用户禁言
    private final static String LP_ROOM_SERVER_FORBID_CHAT = "message_send_forbid";//禁言通知

    /**
     * The apply and cancel requests carry the caller's user model under from. microll_pick_req is
     * an incoming request to pick a user, and the client answers it with microll_pick_res through
     * requestStuMicrollPick.
     */
    private final static String LP_ROOM_SERVER_MICROLL_APPLY_REQ = "microll_apply_req";//连麦上麦请求
    private final static String LP_ROOM_SERVER_MICROLL_APPLY_RES = "microll_apply_res";//连麦上麦返回
    private final static String LP_ROOM_SERVER_MICROLL_PICK_RES = "microll_pick_res";//连麦挑人返回
    private final static String LP_ROOM_SERVER_CALL_MICROLL_CANCEL_REQ = "microll_cancel_req";//连麦上麦取消请求

    private final static String LP_ROOM_SERVER_CLASS_MICROLL_PICK_REQ = "microll_pick_req";//连麦挑人请求监听
    private final static String LP_ROOM_SERVER_CLASS_MICROLL_PICK = "microll_pick";//连麦挑人结果通知监听

    private final static String LP_ROOM_SERVER_CLASS_MICROLL_START = "microll_start";//连麦开始监听
    private final static String LP_ROOM_SERVER_CLASS_MICROLL_ORDER_UPDATE = "microll_order_update";//连麦顺序改变监听

    private final static String LP_ROOM_SERVER_CLASS_MICROLL_END = "microll_end";//连麦结束监听

    /**
     * 动画帧图
     */
    private final static String LP_ROOM_SERVER_AV_PLAY_BUFFER_ADD_REQ = "av_play_buffer_add_trigger";//客户端发送

    /**
     * publish stream request
     */
    private final static String LP_ROOM_SERVER_MEDIA_PUBLISH_TRIGGER = "media_publish_trigger";//客户端发送
    /**
     * requestStartTalkMediaPublish sends common_media_publish_trigger and adds type chant.
     * requestMediaRepublish sends media_republish_trigger.
     */
    private final static String LP_ROOM_SERVER_COMMON_MEDIA_PUBLISH_TRIGGER = "common_media_publish_trigger";//客户端发送
    private final static String LP_ROOM_SERVER_MEDIA_REPUBLISH_TRIGGER = "media_republish_trigger";//客户端发送

    /**
     * publish stream broadcast
     */
    private final static String LP_ROOM_SERVER_MEDIA_PUBLISH_BROADCAST = "media_publish";//监听
    /**
     * The broadcasts matching the publish triggers above are read by Flowable getters with
     * BackpressureStrategy.BUFFER. Bursts of publish notices queue up without a bound instead of
     * failing.
     */
    private final static String LP_ROOM_SERVER_COMMON_MEDIA_PUBLISH_BROADCAST = "common_media_publish";//监听
    private final static String LP_ROOM_SERVER_MEDIA_REPUBLISH_BROADCAST = "media_republish";//监听

    /**
     * 用户进入房间通知
     */
    private final static String LP_ROOM_SERVER_USER_IN = "user_in";//监听

    /**
     * 用户退出房间通知
     */
    private final static String LP_ROOM_SERVER_USER_OUT = "user_out";//监听

    /**
     * 用户状态请求
     */
    private final static String LP_ROOM_SERVER_USER_STATE_REQ = "user_state_req";//客户端发送
    /**
     * The reply to requestUserState. getObservableOfUserState reads it and delivers on the Android
     * main thread.
     */
    private final static String LP_ROOM_SERVER_USER_STATE_RES = "user_state_res";//用户状态结果请求监听

    /**
     * 后台状态变化  发送给服务器
     */
    private final static String LP_ROOM_SWITCH_TO_BACKGROUND = "switch_to_background";

    /**
     * 停止推流
     */
    private final static String LP_ROOM_STOP_STREAM = "stop_stream";//监听

    /**
     * 下一课堂
     */
    private final static String LP_ROOM_SERVER_SET_NEXT_STAGE = "set_next_stage";//监听

    /**
     * 用户活跃状态
     */
    private final static String LP_ROOM_SERVER_USER_ACTIVE_REQ = "user_active_req";//客户端发送
    /**
     * requestUserActive sends user_active_req with no other fields. The reply stream is the one
     * getter in this group that does not switch to the main thread.
     */
    private final static String LP_ROOM_SERVER_USER_ACTIVE_RES = "user_active_res";//监听

    /**
     * 加载更多用户列表
     */
    private final static String LP_ROOM_SERVER_USER_MORE_REQ = "user_more_req";//客户端发送
    /**
     * requestUserMore asks for the next page with count and flag. The reply is read through
     * getObservableOfUserMore.
     */
    private final static String LP_ROOM_SERVER_USER_MORE_RES = "user_more_res";//监听

    /**
     * 用户数量变化
     */
    private final static String LP_ROOM_SERVER_USER_COUNT_CHANGE = "user_count_change";//监听

    /**
     * 当前公告请求
     */
    private final static String LP_ROOM_SERVER_NOTICE_REQ = "notice_req";//客户端发送

    /**
     * ppt文档全部接口
     */
    private final static String LP_ROOM_SERVER_DOC_ALL_REQ = "doc_all_req";//客户端发送
    /**
     * requestDocAll sends doc_all_req, and the full document list comes back on a buffered
     * Flowable observed on the main thread.
     */
    private final static String LP_ROOM_SERVER_DOC_ALL_RES = "doc_all_res";//监听

    /**
     * 文档关联、解除关联及文档库列表
     */
    private final static String LP_ROOM_SERVER_DOC_ATTACH_REQ = "doc_attach_req";//客户端发送
    private final static String LP_ROOM_SERVER_DOC_ATTACH_RES = "doc_attach_res";//监听
    private final static String LP_ROOM_SERVER_DOC_DETACH_REQ = "doc_detach_req";//客户端发送
    private final static String LP_ROOM_SERVER_DOC_DETACH_RES = "doc_detach_res";//监听
    private final static String LP_ROOM_SERVER_DOC_LIBRARY_LIST_REQ = "doc_library_list_req";
    private final static String LP_ROOM_SERVER_DOC_LIBRARY_LIST_RES = "doc_library_list_res";

    /**
     * ppt文档添加
     */
    private final static String LP_ROOM_SERVER_DOC_ADD_REQ = "doc_add_trigger";//客户端发送
    /**
     * requestDocAdd sends doc_add_trigger with the document minus its id field. Added documents
     * are announced back as doc_add.
     */
    private final static String LP_ROOM_SERVER_DOC_ADD_RES = "doc_add";//监听

    /**
     * ppt文档删除
     */
    private final static String LP_ROOM_SERVER_DOC_DEL_REQ = "doc_del_trigger";//客户端发送
    private final static String LP_ROOM_SERVER_DOC_DEL_RES = "doc_del";//监听

    /**
     * ppt翻页
     */
    private final static String LP_ROOM_SERVER_PAGE_CHANGE_REQ = "page_change_trigger";//客户端发送
    private final static String LP_ROOM_SERVER_PAGE_CHANGE_RES = "page_change";//监听

    /**
     * Three methods send command_send_result: responseCommandSendRuntimeInfo,
     * responseCommandSendLinkInfo and requestUserLinkFeedback. Incoming command_receive is read as
     * LPResRoomDebugModel.
     */
    private final static String LP_ROOM_SERVER_COMMAND_SEND_REQ = "command_send_result";//上报命令结果
    private final static String LP_ROOM_SERVER_COMMAND_SEND_RES = "command_receive";//接收下发命令

    /**
     * runtime_info_res and link_info_res are not sent as message_type. They are written into the
     * command_type of the payload nested under data in a command_send_result message.
     */
    private final static String LP_ROOM_SERVER_RUNTIME_INFO_REQ = "runtime_info_req";//runtime信息请求
    private final static String LP_ROOM_SERVER_RUNTIME_INFO_RES = "runtime_info_res";//runtime信息上报
    private final static String LP_ROOM_SERVER_LINK_INFO_REQ = "link_info_req";//link信息请求
    private final static String LP_ROOM_SERVER_LINK_INFO_RES = "link_info_res";//link信息上报
    /**
     * audio_mute feeds getObservableOfMuteUser and mute_all_student feeds getObservableOfMuteAll.
     * requestAudioMuteCache sends audio_mute_req, and the reply audio_mute_res feeds
     * getObservableOfMuteCache.
     */
    private final static String LP_ROOM_SEVER_AUDIO_MUTE = "audio_mute";//学生单元静音

    private final static String LP_ROOM_SEVER_AUDIO_MUTE_REQ = "audio_mute_req";//请求音频同步
    private final static String LP_ROOM_SEVER_AUDIO_MUTE_RES = "audio_mute_res";//音频同步返回
    private final static String LP_ROOM_SEVER_MUTE_ALL_STUDENT = "mute_all_student";//学生全体静音

    /**
     * The trigger types are sent by requestShapeAll, requestShapeAdd and requestShapeDel. The
     * shape_add, shape_del, shape_update and shape_laser broadcasts are read as buffered
     * Flowables; shape_all_res is a plain Observable.
     */
    private final static String LP_ROOM_SERVER_SHAPE_ALL_REQ = "shape_all_req";//图形同步
    private final static String LP_ROOM_SERVER_SHAPE_ALL_RES = "shape_all_res";//图形同步返回
    private final static String LP_ROOM_SERVER_SHAPE_ADD_TRIGGER = "shape_add_trigger";//添加图形请求
    private final static String LP_ROOM_SERVER_SHAPE_ADD = "shape_add";//添加图形返回
    private final static String LP_ROOM_SERVER_SHAPE_DEL_TRIGGER = "shape_del_trigger";//删除图形请求
    private final static String LP_ROOM_SERVER_SHAPE_DEL = "shape_del";//删除图形返回
    private final static String LP_ROOM_SERVER_SHAPE_UPDATE_TRIGGER = "shape_update_trigger";//图形更新
    private final static String LP_ROOM_SERVER_SHAPE_UPDATE = "shape_update";//图形更新返回
    private final static String LP_ROOM_SERVER_SHAPE_LASER_TRIGGER = "shape_laser_trigger";//激光笔
    private final static String LP_ROOM_SERVER_SHAPE_LASER = "shape_laser";//激光笔返回

    /**
     * link_type_change and media_remote_control are handled by listening only.
     * requestMediaRemoteControlTrigger sends the trigger, and sendRemoteControl reports the
     * resulting device state as media_remote_control_res.
     */
    private final static String LP_ROOM_LINK_TYPE_CHANGE = "link_type_change";//推流类型改变
    private final static String LP_ROOM_SERVER_MEDIA_REMOTE_CONTROL_TRIGGER = "media_remote_control_trigger";//远程控制音视频
    private final static String LP_ROOM_SERVER_MEDIA_REMOTE_CONTROL = "media_remote_control";//远程控制音视频通知
    private final static String LP_ROOM_SERVER_MEDIA_REMOTE_RES = "media_remote_control_res";//远程控制音视频返回

    private final static String LP_ROOM_SERVER_USER_MEDIA_CONTROL_REQ = "user_media_control_trigger";//助教及教师操作用户音视频

    /**
     * The names here run opposite to the data flow. speak_invite_req is the incoming invitation
     * read by getObservableOfSpeakInvite, and speak_invite_res is the reply sent by
     * sendSpeakInviteRes.
     */
    private final static String LP_ROOM_SERVER_SPEAK_INVITE_REQ = "speak_invite_req";//邀请上课
    private final static String LP_ROOM_SERVER_SPEAK_INVITE_RES = "speak_invite_res";//同意上课、拒绝上课

    private final static String LP_ROOM_SERVER_DOWNLINK_LINK_TYPE_CHANGE_REQ = "downlink_link_type_change_trigger";//助教修改下行流的链路

    private final static String LP_ROOM_SERVER_UPLINK_LINK_TYPE_CHANGE_REQ = "uplink_link_type_change_trigger";//助教修改上行流的链路


    private final static String LP_ROOM_SERVER_SPEAK_APPLY_REQ = "speak_apply_req";//上麦请求 发送(1)
    private final static String LP_ROOM_SERVER_SPEAK_APPLY_RES = "speak_apply_res";//上麦请求 接收(1)
    private final static String LP_ROOM_SERVER_USER_LINK_SWITCH_REQ = "user_link_switch_trigger";//用户切换链路请求

    private final static String LP_ROOM_SERVER_UDP_UPLINK_SERVER_SWITCH_REQ = "udp_uplink_server_switch_trigger";//用户切换UDP服务器请求

    private final static String LP_ROOM_SERVER_UDP_DOWNLINK_SERVER_SWITCH_REQ = "udp_downlink_server_switch_trigger";//用户切换UDP服务器请求

    /**
     * Read by getObservableOfMockClearCache as a buffered Flowable observed on the main thread.
     */
    private final static String LP_ROOM_SERVER_MOCK_CLEAR_CACHE = "mock_clear_cache";




    /**
     * A stream field that has a getter stays null until that getter first runs, then keeps the one
     * instance returned on later calls. Observable.create and Flowable.create are cold, so each
     * new subscriber runs the LPWSResponseOnSubscribe callback for itself.
     */
    private Observable<LPResRoomClassStartModel> observableOfClassStart;
    private Observable<LPResRoomClassEndModel> observableOfClassEnd;
    private Flowable<LPJsonModel> observableOfBroadcastCache;
    private Observable<LPJsonModel> observableOfBroadcastReceive;
    private Observable<LPJsonModel> observableOfMultiCastReceive;
    private Observable<LPStopStreamModel> observableOfStopStream;
    private Observable<LPResRoomUserStateModel> observableOfUserState;
    private Observable<LPResMuteAllModel> observableOfMuteAll;
    private Observable<LPResMuteUserModel> observableOfMuteUser;
    private Observable<LPResMuteCacheModel> observableOfMuteCache;
    private Observable<LPSetNextStageModel> observableOfSetNextStage;
    private Observable<LPResRoomActiveUserListModel> observableOfActiveUser;
    private Observable<LPResRoomUserMoreModel> observableOfMoreUser;
    private Flowable<LPResRoomUserCountModel> observableOfUserCount;
    private Observable<LPResRoomNoticeModel> observableOfNotice;
    private Observable<LPResRoomNoticeModel> observableOfNoticeChange;
    private Flowable<LPMediaModel> observableOfMedia;
    private Flowable<LPMediaModel> observableOfCommonMediaPublish;
    private Flowable<LPMediaModel> observableOfMediaRepublish;
    private Flowable<LPResRoomUserInModel> observableOfUserIn;
    private Flowable<LPResRoomUserOutModel> observableOfUserOut;
    private Flowable<LPResRoomDocAllModel> observableOfDocAll;
    private Flowable<LPResRoomDocAddModel> observableOfDocAdd;
    private Flowable<LPResRoomDocDelModel> observableOfDocDel;
    private Flowable<LPResRoomPageChangeModel> observableOfPageChange;
    private Observable<LPResRoomLoginModel> observableOfLogin;
    private Observable<LPResRoomLoginConflictModel> observableOfLoginConfict;
    private Observable<LPResRoomMyGiftModel> observableOfMyGift;
    private Observable<LPResRoomGiftReceiveModel> observableOfGiftReceive;
    private Observable<LPRoomRollCallModel> observableOfRollCall;
    private Observable<LPResRoomCodeOnlyModel> observableOfCallServiceRes;
    private Observable<LPRoomForbidChatModel> observableOfForbidChat;
    private Observable<LPResRoomTeamworkUserList> observableOfAvatarUserList;
    private Observable<LPResRoomTeamworkUserList> observableOfAvatarUserListChange;
    private Observable<LPResRoomTeamworkMediaInvite> observableOfTeamworkInvite;
    private Observable<LPResRoomTeamworkMediaInvite> observableOfTeamworkInviteClose;
    private Observable<LPResRoomTeamworkBroadcastResult> observableOfTeamworkQuiz;
    private Observable<LPResRoomDebugModel> observableOfCommandReceive;
    private Observable<LPResRoomDocAttachModel> observableOfDocAttach;
    private Observable<LPResRoomDocLibraryListModel> observableOfDocLibraryList;
    private Observable<LPResRoomDocDetachModel> observableOfDocDetach;
    private Observable<LPSpeakInviteModel> observableOfSpeakInvite;
    private Observable<LPResRoomMediaControlModel> observableOfSpeakApplyRes;
    private Observable<LPResRoomLinkTypeChangeModel> observableOfLinkTypeChange;
    private Observable<LPResRoomShapeMultipleModel> observableOfShapeAll;
    private Flowable<LPResRoomShapeSingleModel> observableOfShapeAdd;
    private Flowable<LPResRoomShapeDelModel> observableOfShapeDel;
    private Observable<LPResRoomModel> observableOfClassSwitch;
    private Flowable<LPResRoomShapeMultipleModel> observableOfShapeUpdate;
    private Observable<LPResRoomPreviousSurveyModel> observableOfPreviousSurvey;
    private Observable<LPResRoomSurveyReceiveModel> observableOfSurveyReceived;
    private Observable<LPResRoomSurveyStatisticWrapModel> observableOfSurveyStatistic;
    private Observable<LPJsonModel> observableOfQuizRes;
    private Observable<LPResRoomModel> observableOfPresenterClear;
    private Observable<LPPresenterChangeModel> observableOfPresenterChange;
    private Observable<LPJsonModel> observableOfQuizStart;
    private Observable<LPJsonModel> observableOfQuizEnd;
    private Observable<LPJsonModel> observableOfQuizSolution;
    private Flowable<LPMediaModel> observableOfAvatarMedia;
    private Flowable<LPResRoomShapeSingleModel> observableOfShapeLaser;

    private Observable<LPResHandsUpModel> observableOfHandsUpReq;
    private Observable<LPResHandsUpModel> observableOfHandsUpCancel;
    /**
     * 画笔授权用户发生变化时，服务器发送此消息，若是第一次，返回用户列表
     */
    private Observable<LPResRoomBrushAuthInfo> observableOfBrushAuthInfo;
    private Observable<LPResRoomBrushAuthInfo> observableOfBrushAuth;

    private Observable<LPResRoomStageListModel> observableOfStageListChange;
    private Observable<LPResRoomStageListModel> observableOfStageListCache;

    private Observable<LPResRoomMediaControlModel> observableOfMediaRemoteControl;

    /**
     * These subjects are created lazily by their getters, and the code that emits into them checks
     * for null first. An event raised before the matching getter has been called is dropped.
     */
    private PublishSubject<String> subjectOfRoomErrorInfo;
    private PublishSubject<HashMap<String, String>> subjectOfRoomServerReportLog;
    private PublishSubject<String> subjectOfFailure;
    private PublishSubject<String> subjectOfREQSend;
    private PublishSubject<String> subjectOfREQError;
    /**
     * This field is public, yet onMessage and release still guard it with a null check.
     * getSubjectOfOnMessageErrorInfo is what creates it.
     */
    public PublishSubject<String> subjectOfOnMessageErrorInfo;
    private PublishSubject<LPConstants.RoomConnectState> subjectOfRoomStateChange;

    /**
     * Created in the constructor with room for 100 items. sendRequest(String) adds outgoing text
     * and onMessage adds incoming text, so a late subscriber first receives the last 100 mixed
     * items in order.
     */
    private ReplaySubject<String> replaySubjectOfAllNotify;
    private Observable<LPResRoomMicrollPickModel> observableOfMicrollPick;
    private Observable<LPResRoomMicrollPickModel> observableOfMicrollPickNotice;
    private Observable<LPResRoomMicrollApplyModel> observableOfMicrollApply;
    private Flowable<LPMockClearCacheModel> observableOfMockClearCache;
    /**
     * Created in the constructor, so release() completes it without a null check.
     * checkHeartbeatEcho pushes success or the timeout error text into it.
     */
    private PublishSubject<String> publishSubjectOfHubbleEvent;
    private Observable<LPResRoomMicrollOrderUpdate> observableOfMicrollOrderUpdate;

    private Observable<LPResRoomMicrollStartModel> observableOfMicrollStart;

    private Observable<LPRoomMicrollEndModel> observableOfMicrollEnd;

    /**
     * Lazily created by getmSubjectOfHeartbeat. While the heartbeat runs, it emits
     * System.currentTimeMillis() each time a heartbeat is sent.
     */
    private PublishSubject<Long> mSubjectOfHeartbeat;
    /**
     * Key-value pairs merged into each message built as a JsonObject. sendRequestOrigin reads only
     * its class_id and user_id entries. It is null until setInitCommonParams runs.
     */
    private HashMap<String, Object> mCommonParams;

    /**
     * Three states: null means the preference has not been read yet, after which the cached true
     * or false is reused for the life of the object.
     */
    private Boolean mUesGTWebSocket = null;

    /**
     * Sets the client name and the headers from getHeaders before anything is sent. It also
     * creates the two subjects that other methods use without a null check.
     */
    public LPRoomServer(Context context) {
        super(context);
        setClientName(LPRoomServer.class.getSimpleName());
        setCustomerHeaders(getHeaders(context));
        replaySubjectOfAllNotify = ReplaySubject.createWithSize(100);
        publishSubjectOfHubbleEvent = PublishSubject.create();
    }

    /**
     * A null argument becomes an empty map, so later merges find nothing to add. A non-null map is
     * stored as given, so the caller's later changes to it show up in later requests.
     */
    public void setInitCommonParams(HashMap<String, Object> params) {
        if (params == null) {
            mCommonParams = new HashMap<>();
        } else {
            mCommonParams = params;
        }
    }

    /**
     * 发送登录信息
     *
     * @param className   班级名
     * @param state       初始化speak_state
     * @param lpUserModel 登录对象
     * @param avatarId    小组活动ID，可为空
     */
    public void login(String className, LPConstants.LPSpeakState state, LPSignalUserLoginModel lpUserModel, String token, int teacherPreferredLinkType,
                      int linkTypeConsistency, String partnerId, String lessonId, String avatarId) {
        // Builds the login_req body. Because sendRequest merges mCommonParams afterwards, a common
        // key with the same name as a field here, such as token, replaces this method's value.
        JsonObject data = new JsonObject();
        //信息
        data.addProperty("message_type", LP_ROOM_SERVER_LOGIN_REQ);
        data.addProperty("speak_state", state.getType());
        data.addProperty("token", token);
        data.addProperty("class_name", className);
        data.addProperty("partner_id", partnerId);
        data.addProperty("lesson_id", lessonId);

        JsonObject supportObject = new JsonObject();
        // Capability flags for the server, grouped under support. The preferred link type and
        // consistency values are passed through unchanged from the arguments.
        supportObject.addProperty("points_decoder", 2);
        supportObject.addProperty("teacher_preferred_link_type", teacherPreferredLinkType);//服务端下发的推流类型
        supportObject.addProperty("link_type_consistency", linkTypeConsistency);
        data.add("support", supportObject);
        //user信息
        JsonElement userJson = LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(lpUserModel));
        data.add("user", userJson);
        // Only the STUDY class template adds room_type. Other templates send no room_type field at
        // all.
        if (LiveSDK.templateType == LPConstants.ClassTemplateType.STUDY) {
            data.addProperty("room_type", 1);
        }

        // An avatar_id that is null or empty is left out rather than sent as an empty value.
        if (!TextUtils.isEmpty(avatarId)) {
            data.addProperty("avatar_id", avatarId);
        }
        sendRequest(data);
    }

    /**
     * 发送心跳
     */
    private void requestHeart() {
        // Sent every 10 seconds by subscribeHeartBeat. Unlike requestHeartBeatWithEcho, it carries
        // no echo flag.
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SERVER_HEART_BEAT);
        sendRequest(data);
    }

    //请求带回声的心跳包
    private void requestHeartBeatWithEcho() {
        // echo 1 asks for a heart_beat_echo reply. checkHeartbeatEcho subscribes to that reply
        // before calling this method.
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SERVER_HEART_BEAT);
        data.addProperty("echo", 1);
        sendRequest(data);
    }

    /**
     * 请求广播缓存
     */
    @Override
    public void requestBroadcastCache(String key) {
        // The key chooses which cached broadcast value to ask for. The reply is read through
        // getObservableOfBroadcastCache.
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SERVER_BROADCAST_CACHE_REQ);
        data.addProperty("key", key);
        sendRequest(data);
    }

    /**
     * 请求历史问卷
     *
     * @param number
     */
    @Override
    public void requestPreviousSurvey(String number) {
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SURVEY_PREVIOUS_REQ);
        data.addProperty("number", number);
        sendRequest(data);
    }

    @Override
    public void requestStageUserList() {
        // The reply stage_list_res is read by getObservableOfUserStage. Later changes come
        // separately as stage_list_change.
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SEVER_STAGE_LIST_REQ);
        sendRequest(data);
    }

    @Override
    public void requestUserHandsUp(String userConfID) {
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SEVER_HANDS_UP_REQ);
        data.addProperty("user_id", userConfID);
        sendRequest(data);
    }

    @Override
    public void requestUserHandsUpCancel(String userConfID) {
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SEVER_HANDS_UP_CANCEL);
        data.addProperty("user_id", userConfID);
        sendRequest(data);
    }


    /**
     * 请求音频静音同步
     */
    @Override
    public void requestAudioMuteCache(String roomId, String userConfID) {
        // Sends only message_type, plus whatever mCommonParams contributes. The reply is read
        // through getObservableOfMuteCache.
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SEVER_AUDIO_MUTE_REQ);
        sendRequest(data);
    }

    /**
     * 历史问卷
     *
     * @return
     */
    @Override
    public Observable<LPResRoomPreviousSurveyModel> getObservableOfPreviousSurvey() {
        // Lazy creation with a null check; getters below that have the same shape follow the same
        // rule. Without observeOn, results are not moved to the main thread, unlike the getters
        // that add observeOn(AndroidSchedulers.mainThread()).
        if (observableOfPreviousSurvey == null) {
            observableOfPreviousSurvey = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomPreviousSurveyModel.class, LP_ROOM_SURVEY_PREVIOUS_RES));
        }
        return observableOfPreviousSurvey;
    }

    /**
     * 接收问卷通知
     *
     * @return
     */
    @Override
    public Observable<LPResRoomSurveyReceiveModel> getObservableOfSurveyReceived() {
        if (observableOfSurveyReceived == null) {
            observableOfSurveyReceived = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomSurveyReceiveModel.class, LP_ROOM_SURVEY_RECEIVE));
        }
        return observableOfSurveyReceived;
    }

    @Override
    public Observable<LPResRoomSurveyStatisticWrapModel> getObservableOfSurveyStatistic() {
        if (observableOfSurveyStatistic == null) {
            observableOfSurveyStatistic = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomSurveyStatisticWrapModel.class, LP_ROOM_SURVEY_STATISTIC_REVEIVE));
        }
        return observableOfSurveyStatistic;
    }

    /**
     * 回答问卷
     *
     * @param model
     */
    @Override
    public void sendSurveyAnswer(LPSurveyAnswerModel model) {
        // The answer model is converted to a JsonObject and nested under survey_list, beside
        // message_type.
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SURVEY_SEND_ANSWER);

        JsonElement jsonElement = LPJsonUtils.toJsonObject(model);
        data.add("survey_list", jsonElement);
        sendRequest(data);
    }

    @Override
    public void sendSwitchToBackgroundEvent() {
        // Sent when the app moves to the background. clear_stage is always true here.
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SWITCH_TO_BACKGROUND);
        data.addProperty("clear_stage", true);
        sendRequest(data);
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizStart(){
        if(observableOfQuizStart == null){
            // Typed as LPJsonModel, so onMessage wraps the whole incoming JsonObject in data and
            // skips model mapping. The quiz end, solution and response getters work the same way.
            observableOfQuizStart = Observable.create(new LPWSResponseOnSubscribe<>(this, LPJsonModel.class, LP_ROOM_QUIZ_START));
        }
        return observableOfQuizStart;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizEnd(){
        if(observableOfQuizEnd == null){
            observableOfQuizEnd = Observable.create(new LPWSResponseOnSubscribe<>(this, LPJsonModel.class, LP_ROOM_QUIZ_END));
        }
        return observableOfQuizEnd;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizSolution(){
        if(observableOfQuizSolution == null){
            observableOfQuizSolution = Observable.create(new LPWSResponseOnSubscribe<>(this, LPJsonModel.class, LP_ROOM_QUIZ_SOLUTION));
        }
        return observableOfQuizSolution;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizRes() {
        if(observableOfQuizRes == null){
            observableOfQuizRes = Observable.create(new LPWSResponseOnSubscribe<>(this, LPJsonModel.class, LP_ROOM_QUIZ_RES));
        }
        return observableOfQuizRes;
    }

    @Override
    public Observable<LPResRoomModel> getObservableOfPresenterClear() {
        if(observableOfPresenterClear == null){
            observableOfPresenterClear = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomModel.class, LP_ROOM_PRESENTER_CLEAR));
        }
        return observableOfPresenterClear;
    }

    @Override
    public Observable<LPPresenterChangeModel> getObservableOfPresenterChange() {
        if (observableOfPresenterChange == null) {
            observableOfPresenterChange = Observable.create(new LPWSResponseOnSubscribe<>(this, LPPresenterChangeModel.class, LP_ROOM_PRESENTER_CHANGE));
        }
        return observableOfPresenterChange;
    }

    @Override
    public Observable<LPResRoomGiftReceiveModel> getObservableOfGiftReceive() {
        if (observableOfGiftReceive == null) {
            observableOfGiftReceive = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomGiftReceiveModel.class, LP_ROOM_SERVER_GIFT_RECEIVE_RES));
        }
        return observableOfGiftReceive;
    }

    @Override
    public Observable<LPResRoomCodeOnlyModel> getObservableOfCallService() {
        if (observableOfCallServiceRes == null) {
            observableOfCallServiceRes = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomCodeOnlyModel.class, LP_ROOM_SERVER_CALL_SERVICE_RES));
        }
        return observableOfCallServiceRes;
    }

    @Override
    public void sendQuizSubmit(String submitContent) {
        // The caller's text is sent as is, with only class_id and user_id spliced in by
        // sendRequestOrigin. It must therefore already be a JSON object that carries its own
        // message_type.
        sendRequestOrigin(submitContent);
    }

    @Override
    public void sendQuizReq(String number) {
        // The number argument is sent under the key user_number.
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_QUIZ_REQ);
        data.addProperty("user_number", number);
        sendRequest(data);
    }

    @Override
    public void requestMediaPublish(LPMediaModel lpMediaModel) {
        // Writes the message type into the caller's model, so the same model object stays marked
        // as a publish trigger after this call. The whole model becomes the message body.
        lpMediaModel.messageType = LP_ROOM_SERVER_MEDIA_PUBLISH_TRIGGER;
        sendRequest(LPJsonUtils.toJsonObject(lpMediaModel));
    }

    @Override
    public void requestStartTalkMediaPublish(LPMediaModel lpMediaModel) {
        lpMediaModel.messageType = LP_ROOM_SERVER_COMMON_MEDIA_PUBLISH_TRIGGER;
        JsonObject jsonElement = LPJsonUtils.toJsonObject(lpMediaModel);
        // Once the model has been serialized, the extra type chant is added only to the JSON, not
        // to the model.
        jsonElement.getAsJsonObject().addProperty("type", "chant");
        sendRequest(jsonElement);
    }

    @Override
    public void requestTeamworkMediaPublish(LPMediaModel lpMediaModel, String avatarId) {
        lpMediaModel.messageType = LP_ROOM_SERVER_AVATAR_MEDIA_PUBLISH_TRIGGER;
        JsonObject jsonElement = LPJsonUtils.toJsonObject(lpMediaModel);
        try {
            // If the serialized model has no user object, or user is not an object, the exception
            // is printed and the request still goes out without avatar_id.
            jsonElement.getAsJsonObject().get("user").getAsJsonObject().addProperty("avatar_id", avatarId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendRequest(jsonElement);
    }

    @Override
    public void requestMediaRepublish(LPMediaModel lpMediaModel) {
        lpMediaModel.messageType = LP_ROOM_SERVER_MEDIA_REPUBLISH_TRIGGER;
        sendRequest(LPJsonUtils.toJsonObject(lpMediaModel));
    }

    /**
     * 用户状态请求
     *
     * @param userNumber
     */
    @Override
    public void requestUserState(String userNumber) {
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SERVER_USER_STATE_REQ);
        data.addProperty("user_number", userNumber);
        sendRequest(data);
    }

    /**
     * publish stream宣告
     *
     * @return
     */
    @Override
    public Flowable<LPMediaModel> getObservableOfMedia() {
        if (observableOfMedia == null) {
            // BUFFER queues notices without a bound when the subscriber is slower than the socket.
            // This getter and the other publish getters do not switch threads.
            observableOfMedia = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPMediaModel.class, LP_ROOM_SERVER_MEDIA_PUBLISH_BROADCAST), BackpressureStrategy.BUFFER);
        }
        return observableOfMedia;
    }

    @Override
    public Flowable<LPMediaModel> getObservableOfCommonMediaPublish() {
        if (observableOfCommonMediaPublish == null) {
            observableOfCommonMediaPublish = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPMediaModel.class, LP_ROOM_SERVER_COMMON_MEDIA_PUBLISH_BROADCAST), BackpressureStrategy.BUFFER);
        }
        return observableOfCommonMediaPublish;
    }

    @Override
    public Flowable<LPMediaModel> getObservableOfTeamworkMediaPublish() {
        if (observableOfAvatarMedia == null) {
            observableOfAvatarMedia = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPMediaModel.class, LP_ROOM_SERVER_AVATAR_MEDIA_PUBLISH), BackpressureStrategy.BUFFER);
        }
        return observableOfAvatarMedia;
    }

    /**
     * 重新推流通知
     *
     * @return
     */
    @Override
    public Flowable<LPMediaModel> getObservableOfMediaRepublish() {
        if (observableOfMediaRepublish == null) {
            observableOfMediaRepublish = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPMediaModel.class, LP_ROOM_SERVER_MEDIA_REPUBLISH_BROADCAST), BackpressureStrategy.BUFFER);
        }
        return observableOfMediaRepublish;
    }

    /**
     * 请求用户活跃状态
     */
    @Override
    public void requestUserActive() {
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SERVER_USER_ACTIVE_REQ);
        sendRequest(data);
    }

    /**
     * 请求加载更多用户
     */
    @Override
    public void requestUserMore(int userPageSize, boolean isGreatHub) {
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SERVER_USER_MORE_REQ);
        data.addProperty("count", userPageSize);
        // userPageSize is sent as count and isGreatHub as the boolean flag, unchanged.
        data.addProperty("flag", isGreatHub);
        sendRequest(data);
    }

    /**
     * 请求当前公告
     */
    @Override
    public void requestNotice() {
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SERVER_NOTICE_REQ);
        sendRequest(data);
    }

    /**
     * 请求全部文档
     */
    @Override
    public void requestDocAll() {
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SERVER_DOC_ALL_REQ);
        sendRequest(data);
    }

    public void requestDocAttach(LPResRoomDocLibraryListModel.LPAttachDocModel lpAttachDocModel) {
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SERVER_DOC_ATTACH_REQ);
        data.add("doc", LPJsonUtils.toJsonObject(lpAttachDocModel));
        sendRequest(data);
    }

    public void requestDocDetach(LPResRoomDocLibraryListModel.LPAttachDocModel lpAttachDocModel) {
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SERVER_DOC_DETACH_REQ);
        data.add("doc", LPJsonUtils.toJsonObject(lpAttachDocModel));
        sendRequest(data);
    }

    public void requestDocLibraryList() {
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SERVER_DOC_LIBRARY_LIST_REQ);
        sendRequest(data);
    }

    /**
     * 请求添加文档
     *
     * @param lpDocumentModel
     */
    @Override
    public void requestDocAdd(LPDocumentModel lpDocumentModel) {
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SERVER_DOC_ADD_REQ);
        // The id field is removed before sending. For example, a serialized document with id, name
        // and url leaves with only name and url under doc.
        JsonElement e = LPJsonUtils.toJsonObject(lpDocumentModel);
        e.getAsJsonObject().remove("id"); //去掉ID字段
        data.add("doc", e);
        sendRequest(data);
    }

    /**
     * 请求删除文档
     *
     * @param docId
     */
    @Override
    public void requestDocDel(String docId) {
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SERVER_DOC_DEL_REQ);
        data.addProperty("doc_id", docId);
        sendRequest(data);
    }

    /**
     * 请求文档翻页
     *
     * @param docId
     * @param page
     */
    @Override
    public void requestPageChange(String docId, int page) {
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SERVER_PAGE_CHANGE_REQ);
        data.addProperty("doc_id", docId);
        data.addProperty("page", page);
        sendRequest(data);
    }

    /**
     * 请求小组活动用户列表
     */
    @Override
    public void requestTeamworkUserList(String avatarId) {
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_AVATAR_LIST_REQ);
        data.addProperty("avatar_id", avatarId);
        sendRequest(data);
    }

    /**
     * 小组活动用户列表
     */
    @Override
    public Observable<LPResRoomTeamworkUserList> getObservableOfTeamworkUserList() {
        if (observableOfAvatarUserList == null) {
            // From this getter on, most group-activity, brush, stage, hands-up and mute streams
            // add observeOn(AndroidSchedulers.mainThread()), so subscribers run on the UI thread.
            observableOfAvatarUserList = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomTeamworkUserList.class, LP_ROOM_AVATAR_LIST_RES))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfAvatarUserList;
    }

    /**
     * 小组活动用户列表变化
     */
    @Override
    public Observable<LPResRoomTeamworkUserList> getObservableOfTeamworkUserListChange() {
        if (observableOfAvatarUserListChange == null) {
            observableOfAvatarUserListChange = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomTeamworkUserList.class, LP_ROOM_AVATAR_LIST_CHANGE))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfAvatarUserListChange;
    }

    @Override
    public Observable<LPResRoomTeamworkMediaInvite> getObservableOfTeamworkMediaInvite() {
        if (observableOfTeamworkInvite == null) {
            observableOfTeamworkInvite = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomTeamworkMediaInvite.class, LP_ROOM_AVATAR_MEDIA_PUBLISH_INVITE))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfTeamworkInvite;
    }

    @Override
    public Observable<LPResRoomTeamworkMediaInvite> getObservableOfTeamworkMediaInviteClose() {
        if (observableOfTeamworkInviteClose == null) {
            observableOfTeamworkInviteClose = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomTeamworkMediaInvite.class, LP_ROOM_AVATAR_MEDIA_PUBLISH_CLOSE))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfTeamworkInviteClose;
    }

    /**
     * 小组活动-发送答题结果
     *
     * @param avatarId
     * @param jsonObject
     */
    @Override
    public void requestTeamworkSend(String avatarId, JsonObject jsonObject) {
        // The caller's JsonObject is nested as data by reference and is not copied first.
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_AVATAR_SEND);
        data.addProperty("avatar_id", avatarId);
        data.add("data", jsonObject);
        sendRequest(data);
    }

    /**
     * 小组活动-接收答题结果
     */
    @Override
    public Observable<LPResRoomTeamworkBroadcastResult> getObservableOfTeamworkQuizResult() {
        if (observableOfTeamworkQuiz == null) {
            observableOfTeamworkQuiz = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomTeamworkBroadcastResult.class, LP_ROOM_AVATAR_RECEIVE))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfTeamworkQuiz;
    }

    @Override
    public void requestHangOff(String userNumber) {
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_HANG_OFF);
        data.addProperty("user_number", userNumber);
        sendRequest(data);
    }

    @Override
    public void requestHangOn(String userNumber) {
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_HANG_ON);
        data.addProperty("user_number", userNumber);
        sendRequest(data);
    }

    /**
     * 请求画笔授权信息
     */
    @Override
    public void requestBrushAuthInfo(String classId, String userId) {
        // class_id and user_id are set before message_type. Key order does not change how the
        // receiver finds the fields.
        JsonObject data = new JsonObject();
        data.addProperty("class_id", classId);
        data.addProperty("user_id", userId);
        data.addProperty("message_type", LP_ROOM_BRUSH_AUTH_INFO_REQ);
        sendRequest(data);
    }

    @Override
    public void requestBrushAuthAdd(String classId, String userId, LPGraffitiShapeModel lpGraffitiShapeModel) {
        JsonObject data = new JsonObject();
        data.addProperty("class_id", classId);
        data.addProperty("user_id", userId);
        data.add("shape", LPJsonUtils.toJsonObject(lpGraffitiShapeModel));
        data.addProperty("message_type", LP_ROOM_STU_SHAPE_ADD_TRIGGER);
        sendRequest(data);
    }

    @Override
    public void requestBrushAuthDelete(String classId, String userId, String[] numbers) {
        JsonObject data = new JsonObject();
        data.addProperty("class_id", classId);
        data.addProperty("user_id", userId);
        // The shape numbers are sent as a JSON array; for example, numbers a and b become
        // shape_numbers ["a","b"].
        data.add("shape_numbers", LPJsonUtils.toJsonArray(numbers));
        data.addProperty("message_type", LP_ROOM_STU_SHAPE_DELETE_TRIGGER);
        sendRequest(data);
    }

    @Override
    public void requestBrushAuthUpdate(String classId, String userId, Shape shape) {
        JsonObject data = new JsonObject();
        data.addProperty("class_id", classId);
        data.addProperty("user_id", userId);
        data.add("shape", LPJsonUtils.toJsonObject(shape));
        data.addProperty("message_type", LP_ROOM_STU_SHAPE_UPDATE_TRIGGER);
        sendRequest(data);
    }

    /**
     * 画笔授权信息
     *
     * @return
     */
    @Override
    public Observable<LPResRoomBrushAuthInfo> getObservableOfBrushAuthInfo() {
        if (observableOfBrushAuthInfo == null) {
            observableOfBrushAuthInfo = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomBrushAuthInfo.class, LP_ROOM_BRUSH_AUTH_INFO_RES))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfBrushAuthInfo;
    }

    /**
     * 画笔授权
     *
     * @return
     */
    @Override
    public Observable<LPResRoomBrushAuthInfo> getObservableOfBrushAuth() {
        if (observableOfBrushAuth == null) {
            observableOfBrushAuth = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomBrushAuthInfo.class, LP_ROOM_BRUSH_AUTH))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfBrushAuth;
    }

    /**
     * 当前上麦人员列表
     *
     * @return
     */
    @Override
    public Observable<LPResRoomStageListModel> getObservableOfUserStage() {
        if (observableOfStageListCache == null) {
            observableOfStageListCache = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomStageListModel.class, LP_ROOM_SEVER_STAGE_LIST_RES))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfStageListCache;
    }

    /**
     * 上麦人员变化
     *
     * @return
     */
    @Override
    public Observable<LPResRoomStageListModel> getObservableOfUserStageChange() {
        if (observableOfStageListChange == null) {
            observableOfStageListChange = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomStageListModel.class, LP_ROOM_SEVER_STAGE_LIST_CHANGE))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfStageListChange;
    }

    /**
     * 举手请求通知
     *
     * @return
     */
    @Override
    public Observable<LPResHandsUpModel> getObservableOfUserHandsUpReq() {
        if (observableOfHandsUpReq == null) {
            observableOfHandsUpReq = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResHandsUpModel.class, LP_ROOM_SEVER_HANDS_UP_REQ))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfHandsUpReq;
    }

    /**
     * 举手取消通知
     *
     * @return
     */
    @Override
    public Observable<LPResHandsUpModel> getObservableOfUserHandsUpCancel() {
        if (observableOfHandsUpCancel == null) {
            observableOfHandsUpCancel = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResHandsUpModel.class, LP_ROOM_SEVER_HANDS_UP_CANCEL))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfHandsUpCancel;
    }



    /**
     * 音频静音同步返回
     *
     * @return
     */
    @Override
    public Observable<LPResMuteCacheModel> getObservableOfMuteCache() {
        if (observableOfMuteCache == null) {
            observableOfMuteCache = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResMuteCacheModel.class, LP_ROOM_SEVER_AUDIO_MUTE_RES))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfMuteCache;
    }

    /**
     * 学生全体静音通知
     *
     * @return
     */
    @Override
    public Observable<LPResMuteAllModel> getObservableOfMuteAll() {
        if (observableOfMuteAll == null) {
            observableOfMuteAll = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResMuteAllModel.class, LP_ROOM_SEVER_MUTE_ALL_STUDENT))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfMuteAll;
    }

    /**
     * 学生部分静音通知
     *
     * @return
     */
    @Override
    public Observable<LPResMuteUserModel> getObservableOfMuteUser() {
        if (observableOfMuteUser == null) {
            observableOfMuteUser = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResMuteUserModel.class, LP_ROOM_SEVER_AUDIO_MUTE))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfMuteUser;
    }

    /**
     * 学生端请求上麦
     */
    @Override
    public void requestStuMicrollApply(LPUserModel lpUserModel, int continuation) {
        JsonObject jsonObject = new JsonObject();
        // As in login, the user model is turned into text and parsed back so it can be nested
        // under from. continuation is sent unchanged.
        JsonElement userJson = LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(lpUserModel));
        jsonObject.add("from", userJson);
        jsonObject.addProperty("continuation", continuation);
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_MICROLL_APPLY_REQ);
        sendRequest(jsonObject);
    }

    /**
     * 连麦挑人结果返回
     */
    @Override
    public void requestStuMicrollPick(LPUserModel lpUserModel, int result, int linkType) {
        JsonObject jsonObject = new JsonObject();
        // Only the picked user's number is taken from the model and sent as student_num. code
        // carries the result and mode carries the link type.
        jsonObject.addProperty("student_num", lpUserModel.getNumber());
        jsonObject.addProperty("code", result);
        jsonObject.addProperty("mode", linkType);
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_MICROLL_PICK_RES);
        sendRequest(jsonObject);
    }

    /**
     * 取消上麦请求
     */
    @Override
    public void requestStuMicrollApplyCancel(LPUserModel lpUserModel) {
        JsonObject jsonObject = new JsonObject();
        JsonElement userJson = LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(lpUserModel));
        jsonObject.add("from", userJson);
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_CALL_MICROLL_CANCEL_REQ);
        sendRequest(jsonObject);
    }

    /**
     * 连麦上麦返回
     */
    @Override
    public Observable<LPResRoomMicrollApplyModel> getObservableOfMicrollApplyRes() {
        if (observableOfMicrollApply == null) {
            observableOfMicrollApply = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomMicrollApplyModel.class, LP_ROOM_SERVER_MICROLL_APPLY_RES))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfMicrollApply;
    }

    /**
     * 连麦挑人请求
     */
    @Override
    public Observable<LPResRoomMicrollPickModel> getObservableOfMicrollPick() {
        if (observableOfMicrollPick == null) {
            observableOfMicrollPick = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomMicrollPickModel.class, LP_ROOM_SERVER_CLASS_MICROLL_PICK_REQ))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfMicrollPick;
    }

    @Override
    public Observable<LPResRoomMicrollPickModel> getObservableOfMicrollPickNotice() {
        if (observableOfMicrollPickNotice == null) {
            observableOfMicrollPickNotice = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomMicrollPickModel.class, LP_ROOM_SERVER_CLASS_MICROLL_PICK))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfMicrollPickNotice;
    }

    public void requestMyGift() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_MY_GIFT_REQ);
        sendRequest(jsonObject);
    }


    @Override
    public void responseRollCall() {
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SERVER_ROLL_CALL_RES);
        sendRequest(data);
    }


    /**
     * 请求远程控制音视频
     */
    @Override
    public void requestMediaRemoteControlTrigger(LPResRoomMediaControlModel mediaControlModel) {
        // The control model itself becomes the message body, with message_type added on top.
        JsonObject data = LPJsonUtils.toJsonObject(mediaControlModel);
        data.addProperty("message_type", LP_ROOM_SERVER_MEDIA_REMOTE_CONTROL_TRIGGER);
        sendRequest(data);
    }




    /**
     * 图形
     */
    @Override
    public void requestShapeAll(String sceneID, int page) {
        // The scene id is sent under doc_id together with the page, so shapes are asked for one
        // document page at a time.
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SERVER_SHAPE_ALL_REQ);
        data.addProperty("doc_id", sceneID);
        data.addProperty("page", page);
        sendRequest(data);
    }

    @Override
    public void requestShapeAdd(LPResRoomShapeSingleModel model) {
        // The shape model is the message body, and message_type is added to the converted JSON.
        // The delete request below is built the same way.
        JsonObject data = LPJsonUtils.toJsonObject(model);
        data.addProperty("message_type", LP_ROOM_SERVER_SHAPE_ADD_TRIGGER);
        sendRequest(data);
    }

    @Override
    public void requestShapeDel(LPResRoomShapeDelModel model) {
        JsonObject data = LPJsonUtils.toJsonObject(model);
        data.addProperty("message_type", LP_ROOM_SERVER_SHAPE_DEL_TRIGGER);
        sendRequest(data);
    }


    /**
     * 通知服务端Runtime信息
     * data
     */
    public void responseCommandSendRuntimeInfo(LPRoomDebugDataRuntimeInfoModel lpRoomDebugDataRuntimeInfoModel,String from,String to) {
        // Sets command_type on the caller's model before serializing it, so the model keeps that
        // value after the call. The result is wrapped under data with from and to.
        lpRoomDebugDataRuntimeInfoModel.setCommand_type(LP_ROOM_SERVER_RUNTIME_INFO_RES);
        JsonObject data = new JsonObject();
        data.add("data", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(lpRoomDebugDataRuntimeInfoModel)));
        data.addProperty("from",from);
        data.addProperty("to",to);
        data.addProperty("message_type", LP_ROOM_SERVER_COMMAND_SEND_REQ);
        sendRequest(data);
    }

    /**
     * 通知服务端LinkInfo信息
     * data
     */
    public void responseCommandSendLinkInfo(LPRoomDebugDataLinkInfoModel lpRoomDebugDataLinkInfoModel,String from,String to) {
        // Same envelope as the runtime report, but command_type is set to link_info_res. Gson
        // keeps properties in insertion order, so only the key order in the text differs.
        lpRoomDebugDataLinkInfoModel.setCommand_type(LP_ROOM_SERVER_LINK_INFO_RES);
        JsonObject data = new JsonObject();
        data.add("data", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(lpRoomDebugDataLinkInfoModel)));
        data.addProperty("message_type", LP_ROOM_SERVER_COMMAND_SEND_REQ);
        data.addProperty("from", from);
        data.addProperty("to", to);
        sendRequest(data);
    }

    /**
     * 服务呼叫
     * userNumber
     * userFid
     */
    public void requestServiceCall(String userNumber, String userFid, String roomId) {
        // The roomId argument is sent as class_id and userFid as user_id. Matching keys in
        // mCommonParams replace them when sendRequest merges.
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SERVER_CALL_SERVICE_REQ);
        data.addProperty("user_number", userNumber);
        data.addProperty("class_id", roomId);
        data.addProperty("user_id", userFid);
        sendRequest(data);
    }

    /**
     * 发送上下课倒计时
     *
     * @param startTime
     * @param endTime
     */
    @Override
    public void sendClassTime(long startTime, long endTime) {
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SERVER_BROADCAST_SEND);
        data.addProperty("key", "class_time");
        // The value is parsed from text with unquoted keys, which Gson's lenient JsonParser.parse
        // accepts. For example, startTime 1000 and endTime 2000 give value
        // {"start":1000,"end":2000} under the key class_time.
        data.add("value", LPJsonUtils.jsonParser.parse("{start: " + startTime + ", end: " + endTime + "}"));
        sendRequest(data);
    }

    /**
     * 操作成功后向服务器发送远端音视频设备开关状态
     */
    @Override
    public void sendRemoteControl(String userID, boolean audio_on, boolean video_on) {
        // Reports the device state after a remote control has been applied. The user id and both
        // flags are sent as given.
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SERVER_MEDIA_REMOTE_RES);
        data.addProperty("user_id", userID);
        data.addProperty("audio_on", audio_on);
        data.addProperty("video_on", video_on);
        sendRequest(data);
    }

    /**
     * 回复老师的邀请上课请求
     *
     */
    @Override
    public void sendSpeakInviteRes(int confirm) {
        // confirm is sent as the int it arrives as, with no mapping between accept and refuse.
        JsonObject data = new JsonObject();
        data.addProperty("message_type", LP_ROOM_SERVER_SPEAK_INVITE_RES);
        data.addProperty("confirm", confirm);
        sendRequest(data);
    }

    /**
     * 收到老师端发来的邀请上课请求
     */
    @Override
    public Observable<LPSpeakInviteModel> getObservableOfSpeakInvite() {
        if (observableOfSpeakInvite == null) {
            observableOfSpeakInvite = Observable.create(new LPWSResponseOnSubscribe<>(this, LPSpeakInviteModel.class, LP_ROOM_SERVER_SPEAK_INVITE_REQ));
        }
        return observableOfSpeakInvite;
    }

    /**
     * 助教、老师修改学生切换链路
     *
     * @return
     */
    @Override
    public Observable<LPResRoomLinkTypeChangeModel> getObservableOfLinkTypeChange() {
        if (observableOfLinkTypeChange == null) {
            observableOfLinkTypeChange = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomLinkTypeChangeModel.class, LP_ROOM_LINK_TYPE_CHANGE));
        }
        return observableOfLinkTypeChange;
    }

    @Override
    public ReplaySubject<String> getObservableOfAllNotify() {
        // Returns the ReplaySubject itself, not a read-only view. A subscriber gets up to the last
        // 100 items and then live traffic.
        return replaySubjectOfAllNotify;
    }

    @Override
    public Observable<LPResRoomShapeMultipleModel> getObservableOfShapeAll() {
        if (observableOfShapeAll == null) {
            observableOfShapeAll = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomShapeMultipleModel.class, LP_ROOM_SERVER_SHAPE_ALL_RES));
        }
        return observableOfShapeAll;
    }

    @Override
    public Flowable<LPResRoomShapeSingleModel> getObservableOfShapeAdd() {
        if (observableOfShapeAdd == null) {
            observableOfShapeAdd = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_ADD), BackpressureStrategy.BUFFER);
        }
        return observableOfShapeAdd;
    }

    @Override
    public Flowable<LPResRoomShapeDelModel> getObservableOfShapeDel() {
        if (observableOfShapeDel == null) {
            observableOfShapeDel = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomShapeDelModel.class, LP_ROOM_SERVER_SHAPE_DEL), BackpressureStrategy.BUFFER);
        }
        return observableOfShapeDel;
    }

    @Override
    public Observable<LPResRoomModel> getObservableOfClassSwitch() {
        if (observableOfClassSwitch == null) {
            observableOfClassSwitch = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomModel.class, LP_ROOM_SERVER_CLASS_SWITCH));
        }
        return observableOfClassSwitch;
    }

    @Override
    public Flowable<LPResRoomShapeMultipleModel> getObservableOfShapeUpdate() {
        if (observableOfShapeUpdate == null) {
            observableOfShapeUpdate = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomShapeMultipleModel.class, LP_ROOM_SERVER_SHAPE_UPDATE), BackpressureStrategy.BUFFER);
        }
        return observableOfShapeUpdate;
    }

    @Override
    public Flowable<LPResRoomShapeSingleModel> getObservableOfShapeLaser() {
        if (observableOfShapeLaser == null) {
            observableOfShapeLaser = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_LASER), BackpressureStrategy.BUFFER);
        }
        return observableOfShapeLaser;
    }

    @Override
    public Observable<LPResRoomMediaControlModel> getObservableOfMediaRemoteControl() {
        if (observableOfMediaRemoteControl == null) {
            observableOfMediaRemoteControl = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomMediaControlModel.class, LP_ROOM_SERVER_MEDIA_REMOTE_CONTROL));
        }
        return observableOfMediaRemoteControl;
    }

    /**
     * No observeOn here, so login results are not moved to the main thread. The conflict stream
     * below does move to the main thread.
     */
    public Observable<LPResRoomLoginModel> getObservableOfLogin() {
        if (observableOfLogin == null) {
            observableOfLogin = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomLoginModel.class, LP_ROOM_SERVER_LOGIN_RES));
        }
        return observableOfLogin;
    }


    @Override
    public Observable<LPResRoomLoginConflictModel> getObservableOfLoginConfict() {
        if (observableOfLoginConfict == null) {
            observableOfLoginConfict = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomLoginConflictModel.class, LP_ROOM_SERVER_LOGIN_CONFLICT))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfLoginConfict;
    }

    @Override
    public Flowable<LPJsonModel> getObservableOfBroadcastCache() {
        if (observableOfBroadcastCache == null) {
            // A Flowable with BUFFER upstream that then hands items to the main thread through
            // observeOn.
            observableOfBroadcastCache = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPJsonModel.class, LP_ROOM_SERVER_BROADCAST_CACHE_RES), BackpressureStrategy.BUFFER)
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfBroadcastCache;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfBroadcastReceive() {
        if (observableOfBroadcastReceive == null) {
            observableOfBroadcastReceive = Observable.create(new LPWSResponseOnSubscribe<>(this, LPJsonModel.class, LP_ROOM_SERVER_BROADCAST_RECEIVE))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfBroadcastReceive;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfMultiCastReceive() {
        if (observableOfMultiCastReceive == null) {
            observableOfMultiCastReceive = Observable.create(new LPWSResponseOnSubscribe<>(this, LPJsonModel.class, LP_ROOM_SERVER_MULTICAST_RECEIVE))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfMultiCastReceive;
    }

    /**
     * 下一课堂
     *
     * @return
     */
    @Override
    public Observable<LPSetNextStageModel> getObservableOfSetNextStage() {
        if (observableOfSetNextStage == null) {
            observableOfSetNextStage = Observable.create(new LPWSResponseOnSubscribe<>(this, LPSetNextStageModel.class, LP_ROOM_SERVER_SET_NEXT_STAGE))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfSetNextStage;
    }

    /**
     * 用户状态返回
     *
     * @return
     */
    @Override
    public Observable<LPResRoomUserStateModel> getObservableOfUserState() {
        if (observableOfUserState == null) {
            observableOfUserState = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomUserStateModel.class, LP_ROOM_SERVER_USER_STATE_RES))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfUserState;
    }

    /**
     * 停止推流通知
     *
     * @return
     */
    @Override
    public Observable<LPStopStreamModel> getObservableOfStopStream() {
        if (observableOfStopStream == null) {
            observableOfStopStream = Observable.create(new LPWSResponseOnSubscribe<>(this, LPStopStreamModel.class, LP_ROOM_STOP_STREAM))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfStopStream;
    }

    /**
     * 用户活跃状态
     *
     * @return
     */
    @Override
    public Observable<LPResRoomActiveUserListModel> getObservableOfUserActive() {
        if (observableOfActiveUser == null) {
            // No observeOn, unlike the user-more stream below, so subscribers must switch threads
            // themselves if they touch the UI.
            observableOfActiveUser = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomActiveUserListModel.class, LP_ROOM_SERVER_USER_ACTIVE_RES));
        }

        return observableOfActiveUser;
    }

    /**
     * 加载更多用户列表
     */
    @Override
    public Observable<LPResRoomUserMoreModel> getObservableOfUserMore() {

        if (observableOfMoreUser == null) {
            observableOfMoreUser = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomUserMoreModel.class, LP_ROOM_SERVER_USER_MORE_RES))
                    .observeOn(AndroidSchedulers.mainThread());
        }

        return observableOfMoreUser;
    }

    /**
     * 用户数量变化
     */
    @Override
    public Flowable<LPResRoomUserCountModel> getObservableOfUserCountChange() {

        if (observableOfUserCount == null) {
            // No observeOn. Messages of type user_count_change are also the one type onMessage
            // keeps out of the replay subject.
            observableOfUserCount = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomUserCountModel.class, LP_ROOM_SERVER_USER_COUNT_CHANGE), BackpressureStrategy.BUFFER);
        }

        return observableOfUserCount;
    }

    /**
     * 用户进入直播间通知
     */
    @Override
    public Flowable<LPResRoomUserInModel> getObservableOfUserIn() {
        if (observableOfUserIn == null) {
            observableOfUserIn = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomUserInModel.class, LP_ROOM_SERVER_USER_IN), BackpressureStrategy.BUFFER);
        }
        return observableOfUserIn;
    }

    /**
     * 用户退出直播间通知
     */
    @Override
    public Flowable<LPResRoomUserOutModel> getObservableOfUserOut() {
        if (observableOfUserOut == null) {
            // The user-in stream above stays on the emitting thread, but this user-out stream
            // moves to the main thread. A subscriber that combines both sees them on different
            // threads.
            observableOfUserOut = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomUserOutModel.class, LP_ROOM_SERVER_USER_OUT), BackpressureStrategy.BUFFER)
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfUserOut;
    }

    /**
     * 上课
     */
    @Override
    public Observable<LPResRoomClassStartModel> getObservableOfClassStart() {
        if (observableOfClassStart == null) {
            observableOfClassStart = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomClassStartModel.class, LP_ROOM_SERVER_CLASS_START_RES))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfClassStart;
    }

    /**
     * 下课
     */
    @Override
    public Observable<LPResRoomClassEndModel> getObservableOfClassEnd() {
        if (observableOfClassEnd == null) {
            observableOfClassEnd = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomClassEndModel.class, LP_ROOM_SERVER_CLASS_END_RES))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfClassEnd;
    }

    /**
     * 公告改变通知
     */
    @Override
    public Observable<LPResRoomNoticeModel> getObservableOfNoticeChange() {
        if (observableOfNoticeChange == null) {
            observableOfNoticeChange = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomNoticeModel.class, LP_ROOM_SERVER_NOTICE_CHANGE_RES))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfNoticeChange;
    }

    /**
     * 当前公告返回
     */
    @Override
    public Observable<LPResRoomNoticeModel> getObservableOfNotice() {
        if (observableOfNotice == null) {
            observableOfNotice = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomNoticeModel.class, LP_ROOM_SERVER_NOTICE_RES))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfNotice;
    }

    /**
     * 文档全部接口
     */
    @Override
    public Flowable<LPResRoomDocAllModel> getObservableOfDocAll() {
        if (observableOfDocAll == null) {
            observableOfDocAll = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomDocAllModel.class, LP_ROOM_SERVER_DOC_ALL_RES), BackpressureStrategy.BUFFER)
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfDocAll;
    }

    public Observable<LPResRoomDocAttachModel> getObservableOfDocAttach() {
        if (observableOfDocAttach == null) {
            observableOfDocAttach = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomDocAttachModel.class, LP_ROOM_SERVER_DOC_ATTACH_RES))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfDocAttach;
    }

    public Observable<LPResRoomDocDetachModel> getObservableOfDocDetach() {
        if (observableOfDocDetach == null) {
            observableOfDocDetach = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomDocDetachModel.class, LP_ROOM_SERVER_DOC_DETACH_RES))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfDocDetach;
    }

    public Observable<LPResRoomDocLibraryListModel> getObservableOfDocLibraryList() {
        if (observableOfDocLibraryList == null) {
            observableOfDocLibraryList = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomDocLibraryListModel.class, LP_ROOM_SERVER_DOC_LIBRARY_LIST_RES))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfDocLibraryList;
    }

    /**
     * 文档添加
     */
    @Override
    public Flowable<LPResRoomDocAddModel> getObservableOfDocAdd() {
        if (observableOfDocAdd == null) {
            observableOfDocAdd = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomDocAddModel.class, LP_ROOM_SERVER_DOC_ADD_RES), BackpressureStrategy.BUFFER)
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfDocAdd;
    }

    /**
     * 文档删除
     */
    @Override
    public Flowable<LPResRoomDocDelModel> getObservableOfDocDel() {
        if (observableOfDocDel == null) {
            observableOfDocDel = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomDocDelModel.class, LP_ROOM_SERVER_DOC_DEL_RES), BackpressureStrategy.BUFFER)
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfDocDel;
    }

    /**
     * 文档翻页
     */
    @Override
    public Flowable<LPResRoomPageChangeModel> getObservableOfPageChange() {
        if (observableOfPageChange == null) {
            observableOfPageChange = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomPageChangeModel.class, LP_ROOM_SERVER_PAGE_CHANGE_RES), BackpressureStrategy.BUFFER)
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfPageChange;
    }

    /**
     * 回复我的礼物
     *
     * @return
     */
    public Observable<LPResRoomMyGiftModel> getObservableOfMyGift() {
        if (observableOfMyGift == null) {
            observableOfMyGift = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomMyGiftModel.class, LP_ROOM_SERVER_MY_GIFT_RES))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfMyGift;
    }

    @Override
    public Observable<LPResRoomDebugModel> getObservableOfCommandReceive() {
        if (observableOfCommandReceive == null) {
            observableOfCommandReceive = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomDebugModel.class, LP_ROOM_SERVER_COMMAND_SEND_RES))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfCommandReceive;
    }

    @Override
    public Flowable<LPMockClearCacheModel> getObservableOfMockClearCache() {
        if (observableOfMockClearCache == null) {
            observableOfMockClearCache = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPMockClearCacheModel.class, LP_ROOM_SERVER_MOCK_CLEAR_CACHE), BackpressureStrategy.BUFFER)
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfMockClearCache;
    }

    /**
     * 禁言通知
     *
     * @return
     */
    @Override
    public Observable<LPRoomForbidChatModel> getObservableOfForbidChat() {
        if (observableOfForbidChat == null) {
            observableOfForbidChat = Observable.create(new LPWSResponseOnSubscribe<>(this, LPRoomForbidChatModel.class, LP_ROOM_SERVER_FORBID_CHAT));
        }
        return observableOfForbidChat;
    }

    @Override
    public Observable<LPResRoomMicrollStartModel> getObservableOfMicrollStart() {
        if (observableOfMicrollStart == null) {
            observableOfMicrollStart = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomMicrollStartModel.class, LP_ROOM_SERVER_CLASS_MICROLL_START));
        }
        return observableOfMicrollStart;
    }

    @Override
    public Observable<LPResRoomMicrollOrderUpdate> getObservableOfMicrollOrderUpdate() {
        if (observableOfMicrollOrderUpdate == null) {
            observableOfMicrollOrderUpdate = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomMicrollOrderUpdate.class, LP_ROOM_SERVER_CLASS_MICROLL_ORDER_UPDATE));
        }
        return observableOfMicrollOrderUpdate;
    }

    public Observable<LPRoomMicrollEndModel> getObservableOfMicrollEnd() {
        if (observableOfMicrollEnd == null) {
            observableOfMicrollEnd = Observable.create(new LPWSResponseOnSubscribe<>(this, LPRoomMicrollEndModel.class, LP_ROOM_SERVER_CLASS_MICROLL_END));
        }
        return observableOfMicrollEnd;
    }

    /**
     * Merges mCommonParams into the message, then sends it. A common key overwrites a field of the
     * same name, because Gson JsonObject.addProperty replaces existing members. Values other than
     * String, Boolean, Integer and Long, such as Double, are skipped without notice.
     */
    public void sendRequest(JsonObject jsonObject) {
        try {
            if (mCommonParams != null) {
                for (String s2 : mCommonParams.keySet()) {
                    Object o2 = mCommonParams.get(s2);
                    if (o2 instanceof String) {
                        jsonObject.addProperty(s2, String.valueOf(o2));
                    } else if (o2 instanceof Boolean) {
                        jsonObject.addProperty(s2, (Boolean) o2);
                    } else if (o2 instanceof Integer) {
                        jsonObject.addProperty(s2, (Integer) o2);
                    } else if (o2 instanceof Long) {
                        jsonObject.addProperty(s2, (Long) o2);
                    }
                }
            }
            // The object is serialized twice, once to send and once to log, so both texts are
            // identical. loggable reduces a login message to its type before it is written to
            // Logcat.
            sendRequest(LPJsonUtils.toString(jsonObject));
            Log.i("LPRoomSever","--------------->" + loggable(LPJsonUtils.toString(jsonObject)) + "---ok---");
        } catch (Exception e) {
            LPLogger.e(e);
        }
    }

    /**
     * 登录请求带有 token，日志中只保留消息类型
     */
    private static String loggable(String message) {
        // The check is a substring search over the whole text, so any message that contains
        // login_req anywhere is logged as just that word.
        return message != null && message.contains(LP_ROOM_SERVER_LOGIN_REQ) ? LP_ROOM_SERVER_LOGIN_REQ : message;
    }

    /**
     * Works on raw text, not on a JsonObject. It assumes the text ends with a closing brace and
     * does not escape the spliced values.
     */
    private void sendRequestOrigin(String responseJson) {
        try {
            String user_id = "";
            String class_id = "";
            if (mCommonParams != null) {
                if (mCommonParams.containsKey("user_id")) {
                    user_id = mCommonParams.get("user_id").toString();
                }
                if (mCommonParams.containsKey("class_id")) {
                    class_id = mCommonParams.get("class_id").toString();
                }
                // 在结尾的 "}" 之前拼上 class_id 与 user_id
                responseJson = responseJson.substring(0, responseJson.length() - 1) + ",\"class_id\":\"" + class_id + "\",\"user_id\":\"" + user_id + "\"}";
            }
            // For example, {"a":1} with class_id c1 and user_id u1 becomes
            // {"a":1,"class_id":"c1","user_id":"u1"}. When mCommonParams is null the text is sent
            // unchanged; empty text makes substring throw, which is caught and logged.
            sendRequest(responseJson);
        } catch (Exception e) {
            LPLogger.e(e);
        }
    }

    /**
     * 订阅心跳
     */
    private Disposable heartSubscription;

    /**
     * Observable.interval fires first after 10 seconds and then every 10 seconds on RxJava's
     * computation scheduler. Each tick sends a heartbeat, then emits the current time if
     * getmSubjectOfHeartbeat has been called.
     */
    private Disposable subscribeHeartBeat() {
        return Observable
                .interval(10, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        requestHeart();
                        if (mSubjectOfHeartbeat != null) {
                            mSubjectOfHeartbeat.onNext(System.currentTimeMillis());
                        }
                    }
                });
    }

    public PublishSubject<Long> getmSubjectOfHeartbeat() {
        if (mSubjectOfHeartbeat == null) {
            mSubjectOfHeartbeat = PublishSubject.create();
        }
        return mSubjectOfHeartbeat;
    }

    @Override
    public void onStateChanged(BJWebSocketClient webSocketClient, BJWebSocketClient.State state) {
        super.onStateChanged(webSocketClient, state);
        Log.e("reconnectTask", "onStateChanged: " + state.name());
        if (state == BJWebSocketClient.State.Connected) {
            heartSubscription = subscribeHeartBeat();
            // createMessageChecker does nothing if a checker already exists, so it keeps running
            // across later reconnects until release() clears it.
            createMessageChecker();
            if (subjectOfRoomStateChange != null) {
                subjectOfRoomStateChange.onNext(LPConstants.RoomConnectState.CONNECT_SUCCESS);
            }
        } else {
            LPRxUtils.dispose(heartSubscription);
        }
    }

    /**
     * Chooses between the two socket clients with isUesGTWebSocket. Before sending, it drops any
     * queued copy whose text equals a login message, so only the new send of that login remains.
     * Queued duplicates of other types are kept.
     */
    public void sendRequest(String message) {

        if (isUesGTWebSocket()) {
            for (String json : webSocketClient.getRequestQueue()) {
                if (message.equals(json)) {
                    if (message.contains("login_req")) {
                        webSocketClient.getRequestQueue().remove(json);
                    }
                }
            }
            webSocketClient.sendMessage(message);
        } else {
            Iterator<BJMessageBody> iterator = wsClient.getRequestQueue().iterator();
            while (iterator.hasNext()) {
                BJMessageBody model = iterator.next();
                if (model.getContent().equals(message)) {
                    if (message.contains("login_req")) {
                        iterator.remove();
                    }
                }
            }
            LPLogger.i("signal" + loggable(message));
            wsClient.sendMessage(message);
        }
        // Outgoing text is replayed to getObservableOfAllNotify subscribers whichever client sent
        // it.
        replaySubjectOfAllNotify.onNext(message);
    }

    /**
     * Adds command_type link_feedback to the caller's JsonObject itself before nesting it under
     * data. avatarId is sent as from and number as to.
     */
    public void requestUserLinkFeedback(String avatarId, String number, JsonObject jsonObject) {
        JsonObject data = new JsonObject();
        jsonObject.addProperty("command_type", "link_feedback");
        data.add("data", jsonObject);
        data.addProperty("message_type", LP_ROOM_SERVER_COMMAND_SEND_REQ);
        data.addProperty("from", avatarId);
        data.addProperty("to", number);
        sendRequest(data);
    }

    /**
     * Counts checker ticks since the last incoming message. onMessage sets it back to 0, and the
     * checker increments it every 30 seconds.
     */
    private AtomicInteger messageReceiveSemaphore;
    private Disposable disposableOfMessageChecker;

    /**
     * The first tick comes 30 seconds after creation. The echo check runs when the count reaches
     * exactly 2: with a message at 0 s, ticks at 30 s and 60 s give 1 and 2, so the check runs at
     * 60 s. Counts 3, 4 and beyond trigger nothing until a message resets the count.
     */
    private void createMessageChecker() {
        if (disposableOfMessageChecker == null) {
            messageReceiveSemaphore = new AtomicInteger(0);
            // 连续两个周期未收到消息时，检测心跳回声
            disposableOfMessageChecker = Observable.interval(30, 30, TimeUnit.SECONDS)
                    .subscribe(aLong -> {
                        if (messageReceiveSemaphore.incrementAndGet() == 2) {
                            checkHeartbeatEcho();
                        }
                    });
        }
    }

    private Disposable disposableOfHeartbeatEcho;

    /**
     * Subscribes to heart_beat_echo with a 5-second timeout and only then sends the echo request.
     * An echo sends success to the hubble subject; a timeout or error sends the error text there
     * and calls onFailure.
     */
    private void checkHeartbeatEcho() {
        disposableOfHeartbeatEcho = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomModel.class, LP_ROOM_SERVER_HEART_BEAT_ECHO))
                .timeout(5, TimeUnit.SECONDS)
                .subscribe(lpResRoomModel -> {
                    publishSubjectOfHubbleEvent.onNext("success");
                    LPRxUtils.unSubscribe(disposableOfHeartbeatEcho);
                }, throwable -> {
                    LPRxUtils.unSubscribe(disposableOfHeartbeatEcho);
                    publishSubjectOfHubbleEvent.onNext(String.valueOf(throwable));
                    // onFailure gets no throwable here, so it reports CONNECT_FAILURE with an
                    // empty error text.
                    onFailure(null, null);
                });
        requestHeartBeatWithEcho();
    }

    @Override
    public Observable<String> getObservableOfHubbleEvent() {
        return publishSubjectOfHubbleEvent;
    }

    @Override
    public void onMessage(BJWebSocketClient webSocketClient, String message) {
        if (messageReceiveSemaphore != null) {
            messageReceiveSemaphore.set(0);
        }
        JsonObject jsonObject;
        try {
            jsonObject = LPJsonUtils.toJsonObject(message);
        } catch (Exception e) {
            e.printStackTrace();
            LPFileLog.e(LPRoomServer.class, e.getMessage());
            LPFileLog.e(LPRoomServer.class, message);
            return;
        }
        // message_type decides which registered listener receives the message.
        String messageType = jsonObject.get("message_type").getAsString();
        String infoOfResponse = "";
        // Builds a suffix for the debug log only. A data.command_type replaces a key:
        // {"message_type":"broadcast_receive","key":"class_time"} logs
        // broadcast_receive--key:class_time.
        if (jsonObject.has("key")) {
            infoOfResponse = "--key:" + jsonObject.get("key").getAsString();
        }
        if (jsonObject.has("data")) {
            JsonObject jsonData = jsonObject.getAsJsonObject("data");
            if (jsonData.has("command_type")) {
                infoOfResponse = "--command_type:" + jsonData.get("command_type").getAsString();
            }
        }
        LPFileLog.d(LPRoomServer.class, messageType + infoOfResponse);
        // responseListeners belongs to the base class. A type with no entry is logged as
        // unsubscribed and returns early, so it is not replayed to getObservableOfAllNotify.
        ResponseListener responseListener = responseListeners.get(messageType);
        if (responseListener == null) {
            LPLogger.w("已被取消订阅:" + LPJsonUtils.toString(jsonObject));
            LPFileLog.d(LPRoomServer.class, "已被取消订阅:" + LPJsonUtils.toString(jsonObject));
            return;
        }
        try {
            // An entry with no class also returns before the replay step.
            if (responseListener.clazz == null) {
                return;
            }
            LPDataModel lpDataModel;
            // LPJsonModel listeners get the raw JsonObject without mapping. Other classes are
            // mapped by Gson, and the result must be an LPDataModel subclass or the cast throws.
            if (LPJsonModel.class.equals(responseListener.clazz)) {
                LPJsonModel lpJsonModel = new LPJsonModel();
                lpJsonModel.data = jsonObject;
                lpDataModel = lpJsonModel;
            } else {
                lpDataModel = (LPDataModel) LPJsonUtils.parseJsonObject(jsonObject, responseListener.clazz);
            }
            if (responseListener.listener != null) {
                responseListener.listener.onResponseModel(lpDataModel);
            } else {
                LPFileLog.d(LPRoomServer.class, "OnResponseModelListener==null:");
            }
        } catch (Exception e) {
            LPFileLog.d(LPRoomServer.class, "------------------------------->");
            LPFileLog.d(LPRoomServer.class, e.toString());
            StringBuilder errorMsg = new StringBuilder();
            errorMsg.append(e.toString());
            errorMsg.append("\r\n");
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                LPFileLog.d(LPRoomServer.class, stackTraceElement.toString());
                errorMsg.append(stackTraceElement.toString());
                errorMsg.append("\r\n");
            }
            errorMsg.append(message);
            errorMsg.append("\r\n");
            errorMsg.append(responseListener.clazz);
            LPFileLog.d(LPRoomServer.class, message + " responseListener = " + String.valueOf(responseListener.clazz));
            LPFileLog.d(LPRoomServer.class, "<-------------------------------");
            if (subjectOfOnMessageErrorInfo != null) {
                subjectOfOnMessageErrorInfo.onNext(errorMsg.toString());
            }
            e.printStackTrace();
        }

        // Apart from user_count_change, a message that got this far is replayed, including one
        // whose handling threw above.
        if (!messageType.equals("user_count_change")) {
            replaySubjectOfAllNotify.onNext(message);
        }
    }

    public PublishSubject<String> getSubjectOfOnMessageErrorInfo() {
        if (subjectOfOnMessageErrorInfo == null) {
            subjectOfOnMessageErrorInfo = PublishSubject.create();
        }
        return subjectOfOnMessageErrorInfo;
    }

    @Override
    protected void onMessageErrorReport(String message) {

    }

    @Override
    public void onFailure(BJWebSocketClient webSocketClient, Throwable throwable) {
        Log.e("reconnectTask", "onFailure");
        LPFileLog.d(LPRoomServer.class, "room server connect state onFailure");
        StringBuilder error = new StringBuilder();
        if (throwable != null) {
            error.append(throwable.toString());
            error.append("\r\n");
            LPFileLog.d(LPRoomServer.class, throwable.toString());
            for (StackTraceElement e : throwable.getStackTrace()) {
                LPFileLog.d(LPRoomServer.class, e.toString());
                error.append(e.toString());
                error.append("\r\n");
            }
        }
        if (subjectOfRoomStateChange != null) {
            subjectOfRoomStateChange.onNext(LPConstants.RoomConnectState.CONNECT_FAILURE);
        }
        if (subjectOfFailure != null) {
            subjectOfFailure.onNext("EMITTER_NULL");
        }
        if (subjectOfRoomErrorInfo != null) {
            subjectOfRoomErrorInfo.onNext(error.toString());
        }
    }

    @Override
    public void onReconnect(BJWebSocketClient webSocketClient) {
        super.onReconnect(webSocketClient);
        disconnect();
        LPFileLog.d(LPRoomServer.class, "room server reconnect");
    }

    @Override
    public void onClose(BJWebSocketClient webSocketClient) {
        super.onClose(webSocketClient);
    }


    @Override
    public void onSendMessage(BJWebSocketClient webSocketClient, String messageBody) {
        LPLogger.e("onSendMessage:" + loggable(messageBody));
        //请求 REQ
        if (messageBody.contains(LP_ROOM_SERVER_LOGIN_REQ)) {
            if (subjectOfREQSend != null) {
                subjectOfREQSend.onNext(messageBody);
            }
        }
    }

    @Override
    public void onSentMessageFailure(BJWebSocketClient webSocketClient, BJMessageBody messageBody, String error) {
        LPLogger.e("onSentMessageFailure:" + loggable(messageBody.getContent()) + " error:" + error);
        if (messageBody.getContent().contains(LP_ROOM_SERVER_LOGIN_REQ)) {
            if (subjectOfREQError != null) {
                subjectOfREQError.onNext(error);
            }
        }
    }

    /**
     * The getters below create their subject on first call and return the same instance
     * afterwards. Subscribing before connect() is what makes early events visible.
     */
    public PublishSubject<String> getSubjectOfREQSend() {
        if (subjectOfREQSend == null) {
            subjectOfREQSend = PublishSubject.create();
        }
        return subjectOfREQSend;
    }

    public PublishSubject<String> getSubjectOfREQError() {
        if (subjectOfREQError == null) {
            subjectOfREQError = PublishSubject.create();
        }
        return subjectOfREQError;
    }

    public PublishSubject<String> getSubjectOfFailure() {
        if (subjectOfFailure == null) {
            subjectOfFailure = PublishSubject.create();
        }
        return subjectOfFailure;
    }

    public PublishSubject<String> getSubjectOfRoomErrorInfo() {
        if (subjectOfRoomErrorInfo == null) {
            subjectOfRoomErrorInfo = PublishSubject.create();
        }
        return subjectOfRoomErrorInfo;
    }

    public PublishSubject<LPConstants.RoomConnectState> getSubjectOfRoomStateChange() {
        if (subjectOfRoomStateChange == null) {
            subjectOfRoomStateChange = PublishSubject.create();
        }
        return subjectOfRoomStateChange;
    }

    public PublishSubject<HashMap<String, String>> getSubjectOfRoomServerReportLog() {
        if (subjectOfRoomServerReportLog == null) {
            subjectOfRoomServerReportLog = PublishSubject.create();
        }
        return subjectOfRoomServerReportLog;
    }

    @Override
    public void connect() {
        if (subjectOfRoomStateChange != null) {
            subjectOfRoomStateChange.onNext(LPConstants.RoomConnectState.CONNECTING);
        }
        super.connect();
    }

    /**
     * Disconnects and completes most subjects. After onComplete, a PublishSubject or ReplaySubject
     * ignores further onNext. The state subject and the heartbeat subject are not completed here.
     */
    public void release() {
        disconnect();
        if (subjectOfFailure != null) {
            subjectOfFailure.onComplete();
        }
        if (subjectOfRoomErrorInfo != null) {
            subjectOfRoomErrorInfo.onComplete();
        }
        if (subjectOfOnMessageErrorInfo != null) {
            subjectOfOnMessageErrorInfo.onComplete();
        }

        if (replaySubjectOfAllNotify != null) {
            replaySubjectOfAllNotify.onComplete();
        }

        if (subjectOfREQSend != null) {
            subjectOfREQSend.onComplete();
        }

        if (subjectOfREQError != null) {
            subjectOfREQError.onComplete();
        }

        // No null check is needed because the constructor created this subject.
        publishSubjectOfHubbleEvent.onComplete();

        if (subjectOfRoomServerReportLog != null) {
            subjectOfRoomServerReportLog.onComplete();
        }
        // Both timers are disposed. Clearing disposableOfMessageChecker lets a later Connected
        // build a new checker with a fresh counter.
        LPRxUtils.dispose(disposableOfHeartbeatEcho);//释放心跳回声监听
        LPRxUtils.dispose(disposableOfMessageChecker);
        disposableOfMessageChecker = null;
    }

    @Override
    public void onEvent(String eventId, HashMap<String, String> params) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("EventId", eventId);
        if (subjectOfRoomServerReportLog != null) {
            subjectOfRoomServerReportLog.onNext(params);
        }
        Log.d("onEventonEventonEvent", "ssdal;jlsajlkd");
    }

    @Override
    boolean isUesGTWebSocket() {
        if (mUesGTWebSocket == null && mContext != null) {
            SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences("Live_Long_Connection_Config", Context.MODE_PRIVATE);
            mUesGTWebSocket = "1".equals(sp.getString("isUse", "0"));
        }
        if (mUesGTWebSocket == null) {
            mUesGTWebSocket = false;
        }
        return mUesGTWebSocket;
    }

    @Override
    public CommonMessage getMessageHeader(String messageBody) {
        return null;
    }
}
