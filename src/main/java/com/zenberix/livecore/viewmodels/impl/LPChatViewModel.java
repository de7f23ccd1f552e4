/*
 * Keeps an in-memory pool of chat messages and turns chat server events into streams the UI can
 * observe. The constructor runs initObservables, then connectChatServer, then subscribeObservers.
 * initObservables creates the pool, the subjects and the message parser, and seeds the pool from
 * the login history. connectChatServer starts the chat task queue, which rebuilds the pool when it
 * finishes. subscribeObservers wires each server stream into pool changes and subject emissions on
 * the main thread. The send methods check for a personal ban, a room-wide ban and a cooldown
 * before calling the chat server, and destroy completes the subjects and disposes every
 * subscription it holds.
 */
package com.zenberix.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.baijiahulian.common.networkv2.BJProgressCallback;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPChatExtension;
import com.zenberix.livecore.models.LPDeleteMessageModel;
import com.zenberix.livecore.models.LPExpressionModel;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPMessageBannedModel;
import com.zenberix.livecore.models.LPMessageDataModel;
import com.zenberix.livecore.models.LPMessageModel;
import com.zenberix.livecore.models.LPMessageUserModel;
import com.zenberix.livecore.models.LPQuickStatsUpdateModel;
import com.zenberix.livecore.models.LPShortResult;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.LPWhisperMessageModel;
import com.zenberix.livecore.models.LPWhisperMessageModelList;
import com.zenberix.livecore.models.LPWhisperTeacherListModel;
import com.zenberix.livecore.models.imodels.IExpressionModel;
import com.zenberix.livecore.models.imodels.IMessageModel;
import com.zenberix.livecore.models.roomresponse.LPMockClearCacheModel;
import com.zenberix.livecore.utils.LPBackPressureBufferedSubscriber;
import com.zenberix.livecore.utils.LPChatMessageParser;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.utils.LPSDKTaskQueue;
import com.zenberix.livecore.viewmodels.ChatVM;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The pool mMessagePool is the shared state. The receive, notice, delete, ban and mock-clear
 * handlers change it on the main thread. sendMessage(String) changes it on the caller's thread.
 */
public class LPChatViewModel extends LPBaseViewModel implements ChatVM {

    /**
     * Lies inside the 100 to 100000 range that setMessagePoolSize enforces, so the default and any
     * configured size follow the same bounds.
     */
    private static final int DEFAULT_MESSAGE_POOL_SIZE = 50000; // 消息池大小

    //region PrivateField —— 内部参数
    private ArrayList<IMessageModel> mMessagePool; // 消息池
    /**
     * Enforced only by trimMessagePool, which the incoming-batch, notice and ban handlers call.
     * The local echo added in sendMessage(String) is not trimmed until one of those runs.
     */
    private int mMessagePoolSize = DEFAULT_MESSAGE_POOL_SIZE; // 消息池大小
    private Disposable subscriptionOfMessage; // 接受消息订阅
    /**
     * Holds the one-second retry timer scheduled when a task queue item fails. Each failure
     * overwrites it, so unSubscribeObservers disposes only the most recent timer.
     */
    private Disposable subscriptionOfConnectionRetry;
    private Disposable subscriptionOfNoticeMessage;//接受公告消息订阅
    private Disposable subscriptionOfWhisperMessage;//接受私聊消息订阅
    /**
     * The send cooldown timer. While it exists and is not disposed, isAbleSendMsg() reports false.
     */
    private Disposable ableSendMsgDisposed;
    private Disposable subscriptMessageBanned; // 消息被封
    private Disposable subscriptBarbarismMessage; // 不文明用语
    private Disposable subscriptMockClearCache; // 模拟已读
    private Disposable unreliableBroadcastSubscription;//action请求
    private Disposable subscriptDeleteMessage;//删除消息
    private Disposable subscriptDeleteMessageTrigger;//删除消息通知响应
    private Disposable subscriptForbidChat;//禁言
    private Disposable subscriptQuickStatsUpdate; // 快速问答相关
    /**
     * Emits every single message appended to the pool: incoming messages from others, notices,
     * banned-message models and the local echo of the user's own text.
     */
    private PublishSubject<IMessageModel> publishSubjectMessage; // 接受消息 OB
    /**
     * Emits the user's own text messages coming back from the server after they replace the local
     * echo with the same index.
     */
    private PublishSubject<IMessageModel> publishSubjectSelfTextMessage; //接受自己的text消息
    /**
     * Emits the pool ArrayList instance itself, not a snapshot. Subscribers therefore see later
     * changes through the same reference.
     */
    private PublishSubject<List<IMessageModel>> publishMessageChanged; // 消息变化 OB
    private PublishSubject<LPMessageBannedModel> publishMessageBanned; // 消息被封
    private PublishSubject<LPWhisperMessageModel> publishWhisperMessage; // 接受私聊消息 OB
    /**
     * Positions removed by server delete events. It emits only when the id was found.
     */
    private PublishSubject<Integer> publishDeleteMessage;
    /**
     * Positions from delete-trigger events, which can be -1 when nothing matched. It also carries
     * the position removed when a message is banned.
     */
    private PublishSubject<Integer> publishDeleteMessageTrigger;
    private PublishSubject<LPQuickStatsUpdateModel> publishQuickStatsUpdate; // 快速问答相关
    private PublishSubject<LPJsonModel> publishUnreliableBroadcastOperation;//action请求
    /**
     * While true, mock-clear-cache events are dropped entirely rather than deferred, so the pool
     * is not emptied under a scrolling list.
     */
    private boolean scrolling = false;//正在滑动
    /**
     * When true, incoming messages whose sender type is Student are neither pooled nor published.
     * The user's own echoed text still replaces its echo.
     */
    private boolean isFilterStuMsg;//是否过滤掉学生消息
    private LPChatMessageParser messageParser;
    /**
     * Fed by the global view model's forbid-by-teacher stream. Every send path with ban checks
     * tests it first.
     */
    private boolean isForbidChat = false;//是否禁言了
    /**
     * Index source for outgoing messages. sendMessage(String) and sendMessage(String, String)
     * pre-increment it. Image and emoji sends pass the current value unchanged. Incoming own text
     * is matched to its echo by this index.
     */
    public int indexNumber;
    /**
     * Caches the result of the latest isAbleSendMsg() call.
     */
    private boolean isAbleSendMsg;
    //endregion

    public LPChatViewModel(final LPSDKContext value) {
        // The base class must receive the context before the init steps below, because each of
        // them reads getLPSDKContext().
        super(value);
        // Must run first, because the task queue callback and the subscriptions both write into
        // the pool and subjects created here.
        initObservables();
        connectChatServer();
        subscribeObservers();
    }

    //region Private —— 登录聊天服务器
    private void connectChatServer() {
        // Without a context no queue is created. The pool and subjects from initObservables still
        // exist, so the getters keep working.
        if (getLPSDKContext() == null) return;
        getLPSDKContext().createChatTaskQueue(new LPSDKTaskQueue.LPTaskQueueListener() {
            @Override
            public void onTaskQueueShouldStart(LPSDKTaskQueue taskQueue) {

            }

            @Override
            public void onItemStart(LPSDKTaskQueue taskQueue, LPSDKTaskQueue.TaskItem item) {

            }

            @Override
            public boolean areYouNeedPauseTheTaskQueue(final LPSDKTaskQueue taskQueue, LPSDKTaskQueue.TaskItem item) {
                // A task item that carries an error pauses the queue by returning true. A retry is
                // then scheduled one second later on the main thread, and it repeats for as long
                // as items keep failing.
                boolean needPause = item.getError() != null;
                if (needPause) {
                    subscriptionOfConnectionRetry = Observable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            taskQueue.retry();
                        }
                    });
                }
                return needPause;
            }

            @Override
            public void onTaskQueueFinished(LPSDKTaskQueue taskQueue) {
                // Replaces the pool, including anything seeded by initObservables or received
                // since, with the login message list added back to front. For example, the list
                // [a, b, c] becomes the pool [c, b, a]; each message is parsed first.
                List<LPMessageModel> messageList = getLPSDKContext().getChatLoginModel().messageList;
                mMessagePool.clear();
                for (int i = messageList.size() - 1; i >= 0; i--) {
                    LPMessageModel messageModel = messageList.get(i);
                    messageModel.parse(messageParser);
                    mMessagePool.add(messageModel);
                }
                // Publishes the rebuilt pool without trimming it, so an oversized login history
                // stays whole until the next trim.
                publishMessageChanged.onNext(mMessagePool);
            }
        }).start();
    }
    //endregion

    //region Private —— 订阅与解除订阅
    private void initObservables() {
        mMessagePool = new ArrayList<>();

        publishSubjectMessage = PublishSubject.create();
        publishSubjectSelfTextMessage = PublishSubject.create();
        publishMessageChanged = PublishSubject.create();
        publishDeleteMessage = PublishSubject.create();
        publishWhisperMessage = PublishSubject.create();
        publishDeleteMessageTrigger = PublishSubject.create();
        publishQuickStatsUpdate = PublishSubject.create();
        publishUnreliableBroadcastOperation = PublishSubject.create();
        publishMessageBanned = PublishSubject.create();

        // Both expression lookups fall back to null when there is no context. The quick-reply list
        // is passed to setExpressions after construction.
        messageParser = new LPChatMessageParser(getLPSDKContext() != null ? getLPSDKContext().getExpressions() : null);//加载默认表情列表
        messageParser.setExpressions(getLPSDKContext() != null ? getLPSDKContext().getQuickReplyExpression() : null);//加载iframe表情列表
        // If the context, the login model or its message list is missing, the pool starts empty.
        // The task queue finish callback can still fill it later.
        if (getLPSDKContext() == null || getLPSDKContext().getChatLoginModel() == null || getLPSDKContext().getChatLoginModel().messageList == null)
            return;
        List<LPMessageModel> messageList = getLPSDKContext().getChatLoginModel().messageList;
        // Uses the same back-to-front order as onTaskQueueFinished, so the seeded pool matches
        // what that callback later rebuilds.
        for (int i = messageList.size() - 1; i >= 0; i--) {
            LPMessageModel messageModel = messageList.get(i);
            messageModel.parse(messageParser);
            mMessagePool.add(messageModel);
        }
    }

    private void subscribeObservers() {

        if (getLPSDKContext() == null) return;
        // 接受消息订阅
        subscriptionOfMessage = getLPSDKContext().getChatServer().getObservableOfReceiveMessage()
                .map(new Function<LPMessageModel, IMessageModel>() {
                    // Parsing runs upstream of the buffer, before the switch to the main thread,
                    // so the handler receives models that are already parsed.
                    @Override
                    public IMessageModel apply(LPMessageModel messageModel) throws Exception {
                        // 解析消息
                        messageModel.parse(messageParser);
                        return messageModel;
                    }
                })
                .buffer(300, TimeUnit.MILLISECONDS)
                .filter(new Predicate<List<IMessageModel>>() {
                    // buffer(300 ms) groups arrivals into windows and emits a list for every
                    // window, even an empty one. This filter drops empty windows, so the pool is
                    // updated and published at most once per 300 ms, and only when something
                    // arrived.
                    @Override
                    public boolean test(List<IMessageModel> messageList) throws Exception {
                        return messageList != null && messageList.size() > 0;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPBackPressureBufferedSubscriber<List<IMessageModel>>() {
                    @Override
                    public void call(List<IMessageModel> messageModelList) {

                        for (IMessageModel messageModel : messageModelList) {
                            // An own Text message is the server's copy of a local echo. The pool
                            // is scanned from the end for the same index and the entry is replaced
                            // in place; if no entry matches, for example after a clear, the
                            // message is dropped. If the echo index 7 is at position 42, the
                            // server copy with index 7 is set at 42.
                            if (messageModel.getMessageType() == LPConstants.MessageType.Text && messageModel.getFrom().getUserId().equals(getLPSDKContext().getCurrentUser().userId)) {
                                for (int i = mMessagePool.size() - 1; i >= 0; i--) {
                                    if (messageModel.getIndex() == mMessagePool.get(i).getIndex()) {
                                        mMessagePool.set(i, messageModel);
                                        publishSubjectSelfTextMessage.onNext(messageModel);
                                        break;
                                    }
                                }
                            } else {
                                // Other users' messages, and own messages that are not Text, are
                                // appended and published. The only exception is when filtering is
                                // on and the sender is a Student.
                                if (!isFilterStuMsg) {
                                    mMessagePool.add(messageModel);
                                    publishSubjectMessage.onNext(messageModel);
                                } else {
                                    if (messageModel.getFrom().getType() != LPConstants.LPUserType.Student) {
                                        mMessagePool.add(messageModel);
                                        publishSubjectMessage.onNext(messageModel);
                                    }
                                }
                            }

                        }
                        // Trims once per batch, then publishes the whole pool once per batch
                        // rather than once per message.
                        trimMessagePool();
                        publishMessageChanged.onNext(mMessagePool);
                    }
                });

        subscriptionOfNoticeMessage = getLPSDKContext().getChatServer().getObservableOfNoticeReceiveMessage()
                .map(messageModel -> {
                    // Notices are parsed like chat messages, but each one is handled individually
                    // rather than buffered.
                    messageModel.parse(messageParser);
                    return messageModel;
                })
                .filter(messageModel -> messageModel != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPBackPressureBufferedSubscriber<IMessageModel>() {
                    @Override
                    public void call(IMessageModel messageModel) {
                        // Appends, publishes the single notice and trims. No publishMessageChanged
                        // emission follows here.
                        mMessagePool.add(messageModel);
                        publishSubjectMessage.onNext(messageModel);
                        trimMessagePool();
                    }
                });

        subscriptionOfWhisperMessage = getLPSDKContext().getChatServer().getObservableOfReceiveWhisperMessage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPWhisperMessageModel>() {
                    @Override
                    public void call(LPWhisperMessageModel lpWhisperMessageModel) {
                        // Whispers are only forwarded. They never enter the pool.
                        publishWhisperMessage.onNext(lpWhisperMessageModel);
                    }
                });

        // 删除消息
        subscriptDeleteMessage = getLPSDKContext().getChatServer().getObservableOfDeleteMessage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPDeleteMessageModel>() {
                    @Override
                    public void call(LPDeleteMessageModel lpDeleteMessageModel) {
                        if (lpDeleteMessageModel != null) {
                            // Removes the pool entry with the given id and reports its position
                            // only when it was found.
                            int position = deleteMessage(lpDeleteMessageModel.id);
                            if (position >= 0) {
                                publishDeleteMessage.onNext(position);
                            }
                        }
                    }
                });

        subscriptDeleteMessageTrigger = getLPSDKContext().getChatServer().getObservableOfDeleteMessageTrigger()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPDeleteMessageModel>() {
                    @Override
                    public void call(LPDeleteMessageModel lpDeleteMessageModel) {
                        if (lpDeleteMessageModel != null) {
                            // Unlike the delete handler above, this one publishes the position
                            // even when it is -1 (not found).
                            int position = deleteMessage(lpDeleteMessageModel.id);
                            publishDeleteMessageTrigger.onNext(position);
                        }
                    }
                });

        //监听自身是否被禁言
        subscriptForbidChat = getLPSDKContext().getGlobalVM().getObservableOfForbidByTeacher()
                .subscribeWith(new LPErrorPrintSubscriber<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // Has no observeOn, so the flag is written on whatever thread the global
                        // stream emits on.
                        isForbidChat = aBoolean;
                    }
                });

        // 模拟已读
        subscriptMockClearCache = getLPSDKContext().getGlobalVM().getPublishSubjectMockClearCache()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LPMockClearCacheModel>() {
                    @Override
                    public void accept(LPMockClearCacheModel lpMockClearCacheModel) throws Exception {
                        // Clears the pool and publishes the now empty list, unless the list is
                        // scrolling at that moment.
                        if (scrolling)
                            return;
                        mMessagePool.clear();
                        publishMessageChanged.onNext(mMessagePool);
                    }
                });

        subscriptQuickStatsUpdate = getLPSDKContext().getChatServer().getObservableQuickStatsUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LPQuickStatsUpdateModel>() {
                    @Override
                    public void accept(LPQuickStatsUpdateModel lpQuickStatsUpdateModel) throws Exception {
                        publishQuickStatsUpdate.onNext(lpQuickStatsUpdateModel);
                    }
                });

        //Action监听
        unreliableBroadcastSubscription = getLPSDKContext().getChatServer().getObservableOfUnreliableBroadcastReceive()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LPJsonModel>() {
                    @Override
                    public void accept(LPJsonModel model) {
                        // Forwards only broadcasts whose data "key" contains "iframe_operation".
                        // If this line throws, the error consumer prints the error and the
                        // subscription ends, because RxJava routes exceptions from onNext to
                        // onError.
                        if (model.data.get("key").getAsString().contains("iframe_operation")) {
                            try {
                                publishUnreliableBroadcastOperation.onNext(model);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        subscriptMessageBanned = getLPSDKContext().getChatServer().getObservableOfMessageBanned()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LPMessageBannedModel>() {
                    @Override
                    public void accept(LPMessageBannedModel lpMessageBannedModel) throws Exception {
                        // Removes the last pool entry whose index equals the banned index and
                        // publishes its position. For example, in the pool indexes [3, 5, 8],
                        // banned index 5 removes position 1 and emits 1.
                        for (int i = mMessagePool.size() - 1; i >= 0; i--) {
                            if (mMessagePool.get(i).getIndex() == lpMessageBannedModel.index) {
                                mMessagePool.remove(i);
                                publishDeleteMessageTrigger.onNext(i);
                                break;
                            }
                        }
                        // The banned model then gets a Student-typed sender built from the current
                        // user. It is published as a ban, appended to the pool as a message,
                        // trimmed and published with the pool.
                        makeMessageUserModel(lpMessageBannedModel);
                        publishMessageBanned.onNext(lpMessageBannedModel);
                        mMessagePool.add(lpMessageBannedModel);
                        publishSubjectMessage.onNext(lpMessageBannedModel);
                        trimMessagePool();
                        publishMessageChanged.onNext(mMessagePool);
                    }
                });
    }

    /**
     * Scans from the end and removes the first match, returning its position or -1. messageId must
     * be non-null, since equals is called on it.
     */
    private int deleteMessage(String messageId) {
        for (int i = mMessagePool.size() - 1; i >= 0; i--) {
            if (messageId.equals(mMessagePool.get(i).getId())) {
                mMessagePool.remove(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Completes the subjects first so that UI subscribers receive onComplete, then disposes the
     * upstream subscriptions. Once completed, a PublishSubject ignores any further onNext calls.
     */
    private void unSubscribeObservers() {
        publishSubjectMessage.onComplete();
        publishSubjectSelfTextMessage.onComplete();
        publishMessageChanged.onComplete();
        publishDeleteMessage.onComplete();
        publishWhisperMessage.onComplete();
        publishMessageBanned.onComplete();
        publishDeleteMessageTrigger.onComplete();
        publishQuickStatsUpdate.onComplete();
        publishUnreliableBroadcastOperation.onComplete();
        LPRxUtils.unSubscribe(subscriptDeleteMessage);
        LPRxUtils.unSubscribe(subscriptDeleteMessageTrigger);
        LPRxUtils.unSubscribe(subscriptionOfMessage);
        LPRxUtils.unSubscribe(subscriptMessageBanned);
        LPRxUtils.unSubscribe(subscriptBarbarismMessage);
        LPRxUtils.unSubscribe(subscriptionOfNoticeMessage);
        LPRxUtils.unSubscribe(subscriptMockClearCache);
        LPRxUtils.unSubscribe(subscriptForbidChat);
        LPRxUtils.unSubscribe(subscriptionOfConnectionRetry);
        LPRxUtils.unSubscribe(subscriptQuickStatsUpdate);
        LPRxUtils.unSubscribe(ableSendMsgDisposed);
        LPRxUtils.unSubscribe(unreliableBroadcastSubscription);
        LPRxUtils.unSubscribe(subscriptionOfWhisperMessage);
    }
    //endregion

    //region Public —— 接口内方法
    @Override
    public void sendMessage(String message) {
        // Empty text or a missing context is ignored without reporting an error.
        if (TextUtils.isEmpty(message) || getLPSDKContext() == null) return;
        // The checks run in order: personal ban, then room-wide ban (which applies only to Student
        // and Visitor), then cooldown. The cooldown check comes last because passing it starts a
        // new timer, so a send rejected for a ban never starts a cooldown.
        if (isForbidChat) {
            getLPSDKContext().getRoomListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "您已经被禁言了"));
            return;
        } else if (getLPSDKContext().getGlobalVM().getForbidAllStatus() && (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student || getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Visitor)) {
            getLPSDKContext().getRoomListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "全体禁言已打开"));
            return;
        } else if(!isAbleSendMsg()){
            // Reports a fixed event id through the hubble manager each time a send is rejected by
            // the cooldown.
            getLPSDKContext().getHubbleManager().onClickReport("4280142227335168");
            getLPSDKContext().getRoomListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_ONE_SECOND_RESEND, "3秒后才能继续发言"));
            return;
        }
        // Builds a local echo with the next index, marks it isEcho and parses it. It is pooled and
        // published before the server call so that it appears at once; the receive handler later
        // replaces it by index.
        LPMessageModel messageModel = new LPMessageModel();
        messageModel.content = message;
        messageModel.index = ++indexNumber;
        messageModel.setFrom(getLPSDKContext().getCurrentUser());
        // A parent room gets the full chat extension. Otherwise the extension is the reduced copy
        // from getLaberUrl, which may be null.
        messageModel.extension = (getLPSDKContext().isParentRoom() ? getExtension() : getLaberUrl());
        messageModel.channel = "";
        messageModel.parse(messageParser);
        messageModel.isEcho = true;

        // 补充到消息池
        mMessagePool.add(messageModel);
        publishSubjectMessage.onNext(messageModel);

        // 发送请求数据
        if (getLPSDKContext().isParentRoom()) {
            // Passes indexNumber, already incremented above, so the server copy carries the same
            // index as the echo.
            getLPSDKContext().getChatServer().sendMessage(message, indexNumber, getLPSDKContext().getCurrentUser(), getExtension(), null);
        } else {
            getLPSDKContext().getChatServer().sendMessage(message, indexNumber, getLPSDKContext().getCurrentUser(), getLaberUrl(), null);
        }
    }

    @Override
    public void sendMessage(String uniqueId, LPUserModel to) {
        // This direct send path goes straight to the chat server, with no ban or cooldown checks
        // and no pool change.
        getLPSDKContext().getChatServer().sendMessage(uniqueId, to, getLPSDKContext().getCurrentUser());
    }

    @Override
    public void sendMessage(LPMessageDataModel message, LPUserModel to) {
        getLPSDKContext().getChatServer().sendMessage(message, to, getLPSDKContext().getCurrentUser());
    }

    private LPChatExtension getExtension() {
        return getLPSDKContext().getChatExtension();
    }

    /**
     * 获取并且设置userRole
     * @param userRole
     * @return 带有userRole的扩展信息
     */
    private LPChatExtension getExtension(int userRole) {
        // Copies isContinueStudent and four user fields into a new extension and sets the role on
        // that copy, so the context's shared extension is left unchanged.
        LPChatExtension lpChatExtension = getExtension();
        LPChatExtension chatExtension = new LPChatExtension();
        chatExtension.isContinueStudent = lpChatExtension.isContinueStudent;
        chatExtension.user = new LPChatExtension.User();
        if (null != lpChatExtension.user) {
            chatExtension.user.successiveHitTimes = lpChatExtension.user.successiveHitTimes;
            chatExtension.user.labelUrl = lpChatExtension.user.labelUrl;
            chatExtension.user.titleUrl = lpChatExtension.user.titleUrl;
            chatExtension.user.title = lpChatExtension.user.title;
        }
        chatExtension.user.userRole = userRole;
        return chatExtension;
    }

    @Override
    public void sendImageMessage(String filePath, int width, int height) {
        // A zero width or height falls back to sending the file path as plain text. That path runs
        // sendMessage(String)'s checks and adds a local echo.
        if (width == 0 || height == 0) {
            sendMessage(filePath);
            return;
        }
        if (isForbidChat) {
            getLPSDKContext().getRoomListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "您已经被禁言了"));
            return;
        } else if (getLPSDKContext().getGlobalVM().getForbidAllStatus() && (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student || getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Visitor)) {
            getLPSDKContext().getRoomListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "全体禁言已打开"));
            return;
        } else if(!isAbleSendMsg()){
            getLPSDKContext().getHubbleManager().onClickReport("4280142227335168");
            getLPSDKContext().getRoomListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_ONE_SECOND_RESEND, "3秒后才能继续发言"));
            return;
        }
        // Sends the current indexNumber without incrementing it and adds no echo to the pool.
        String imageURL = LPChatMessageParser.toImageMessage(filePath);
        // 发送请求数据
        if (getLPSDKContext().isParentRoom()) {
            getLPSDKContext().getChatServer().sendMessage(imageURL, indexNumber, messageParser.getDataFromContent(imageURL, width, height, ""), getLPSDKContext().getCurrentUser(), getExtension(), null);
        } else {
            getLPSDKContext().getChatServer().sendMessage(imageURL, indexNumber, messageParser.getDataFromContent(imageURL, width, height, ""), getLPSDKContext().getCurrentUser(), getLaberUrl(), null);
        }
        // 注意：暂时不积累到消息池
    }

    /**
     * Returns a new extension that carries only isContinueStudent and the user's labelUrl. It
     * returns null when the context extension or its user is missing.
     */
    public LPChatExtension getLaberUrl() {
        if (getExtension() != null && getExtension().user != null) {
            LPChatExtension lpChatExtension = new LPChatExtension();
            lpChatExtension.isContinueStudent = getExtension().isContinueStudent;
            lpChatExtension.user = new LPChatExtension.User();
            lpChatExtension.user.labelUrl = getExtension().user.labelUrl;
            return lpChatExtension;
        } else {
            return null;
        }
    }

    @Override
    public void sendEmojiMessage(String emojiString, String data, String from) {
        // An empty emoji string is ignored before any ban check.
        if (TextUtils.isEmpty(emojiString))
            return;
        if (isForbidChat) {
            getLPSDKContext().getRoomListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "您已经被禁言了"));
            return;
        } else if (getLPSDKContext().getGlobalVM().getForbidAllStatus() && (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student || getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Visitor)) {
            getLPSDKContext().getRoomListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "全体禁言已打开"));
            return;
        } else if(!isAbleSendMsg()){
            getLPSDKContext().getHubbleManager().onClickReport("4280142227335168");
            getLPSDKContext().getRoomListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_ONE_SECOND_RESEND, "3秒后才能继续发言"));
            return;
        }
        // 发送请求数据
        if (getLPSDKContext().isParentRoom()) {
            // The payload is built by the parser from data with zero size and the given from tag,
            // and the current indexNumber is sent unchanged.
            getLPSDKContext().getChatServer().sendMessage(emojiString, indexNumber, messageParser.getDataFromContent(data, 0, 0, from), getLPSDKContext().getCurrentUser(), getExtension(), null);
        } else {
            getLPSDKContext().getChatServer().sendMessage(emojiString, indexNumber, messageParser.getDataFromContent(data, 0, 0, from), getLPSDKContext().getCurrentUser(), getLaberUrl(), null);
        }
    }

    /**
     * The first call, or any call after the timer ends, is allowed and starts a timer of
     * getSendForbidTime() seconds. Calls while it runs are refused and do not extend it. With a
     * 3-second time, sends at t=0 and t=3.5 pass and a send at t=1 fails.
     */
    private boolean isAbleSendMsg() {
        if(ableSendMsgDisposed == null || ableSendMsgDisposed.isDisposed()){
            isAbleSendMsg = true;
            ableSendMsgDisposed = Observable.timer(getLPSDKContext().getRoomListener().getSendForbidTime(), TimeUnit.SECONDS)
                    .subscribeWith(new LPErrorPrintSubscriber<Long>() {
                        @Override
                        public void call(Long aLong){
                            // The timer callback disposes the subscription itself, so isDisposed()
                            // turns true and the next check allows sending again.
                            ableSendMsgDisposed.dispose();
                        }
                    });
        } else {
            isAbleSendMsg = false;
        }
        return isAbleSendMsg;
    }

    /**
     * Unlike the other send paths, this one has no cooldown check, reports a personal ban with
     * code -15, and applies the room-wide ban to every user type. It takes the next indexNumber as
     * the index and adds no local echo to the pool.
     */
    @Override
    public void sendMessage(String message, String from) {
        if (TextUtils.isEmpty(message))
            return;
        if (isForbidChat) {
            getLPSDKContext().getRoomListener().onError(new LPError(-15L, "您已经被禁言了"));
            return;
        } else if (getLPSDKContext().getGlobalVM().getForbidAllStatus()) {
            getLPSDKContext().getRoomListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "全体禁言已打开"));
            return;
        }
        // 发送请求数据
        if (getLPSDKContext().isParentRoom()) {
            // Passes from as the last argument, where the other text paths pass null, and
            // increments the index without adding an echo to the pool.
            getLPSDKContext().getChatServer().sendMessage(message, ++indexNumber, getLPSDKContext().getCurrentUser(),
                    getExtension(), from);
        } else {
            getLPSDKContext().getChatServer().sendMessage(message, ++indexNumber, getLPSDKContext().getCurrentUser(),
                    getLaberUrl(), from);
        }
    }

    @Override
    public void sendEmojiMessage(LPMessageDataModel lpMessageDataModel, String content, int userRole) {

        // Has no empty-content check. The userRole is applied only in a parent room, through
        // getExtension(userRole); other rooms ignore it.
        if (isForbidChat) {
            getLPSDKContext().getRoomListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "您已经被禁言了"));
            return;
        } else if (getLPSDKContext().getGlobalVM().getForbidAllStatus() && (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student || getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Visitor)) {
            getLPSDKContext().getRoomListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_SEND_FORBID, "全体禁言已打开"));
            return;
        } else if(!isAbleSendMsg()){
            getLPSDKContext().getHubbleManager().onClickReport("4280142227335168");
            getLPSDKContext().getRoomListener().onError(new LPError(LPError.CODE_ERROR_MESSAGE_ONE_SECOND_RESEND, "3秒后才能继续发言"));
            return;
        }
        // 发送请求数据
        if (getLPSDKContext().isParentRoom()) {
            getLPSDKContext().getChatServer().sendMessage(content, indexNumber, lpMessageDataModel, getLPSDKContext().getCurrentUser(), getExtension(userRole), null);
        } else {
            getLPSDKContext().getChatServer().sendMessage(content, indexNumber, lpMessageDataModel, getLPSDKContext().getCurrentUser(), getLaberUrl(), null);
        }

    }

    @Override
    public void sendUnreliableBroadcastMessage(String key, String data, LPUserModel to, String extra) {
        if(getLPSDKContext() != null) {
            // Sends nothing when there is no context, and applies no ban checks either way.
            getLPSDKContext().getChatServer().sendUnreliableBroadcastMessage(key, data, to, extra);
        }
    }

    @Override
    public Observable<IMessageModel> getObservableOfReceiveMessage() {
        return publishSubjectMessage;
    }


    @Override
    public Observable<IMessageModel> getObservableOfReceiveSelfTextMessage() {
        return publishSubjectSelfTextMessage;
    }

    @Override
    public void setMessagePoolSize(int poolSize) {
        // Clamps the size to the range 100 to 100000. For example, 50 becomes 100, 200000 becomes
        // 100000 and 5000 stays 5000. The new size is applied only at the next trim.
        mMessagePoolSize = Math.max(100, Math.min(poolSize, 100000));
    }

    @Override
    public int getMessageCount() {
        return mMessagePool.size();
    }

    @Override
    public IMessageModel getMessage(int index) {
        // An out-of-range index returns null instead of throwing.
        if (index >= 0 && index < mMessagePool.size()) {
            return mMessagePool.get(index);
        }
        return null;
    }

    @Override
    public Observable<List<IMessageModel>> getObservableOfNotifyDataChange() {
        return publishMessageChanged;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfUnreliableBroadcastOperation() {
        return publishUnreliableBroadcastOperation;
    }

    @Override
    public ReplaySubject<String> getReplaysubjectAllNotify() {
        // Returns the chat server's ReplaySubject directly, so new subscribers get its earlier
        // notifications replayed.
        return getLPSDKContext().getChatServer().getReplaysubjectAllNotify();
    }

    @Override
    public Observable<Integer> getObservableOfDeleteMessage() {
        return publishDeleteMessage;
    }

    @Override
    public Observable<LPWhisperMessageModel> getObservableOfWhisperMessage() {
        return publishWhisperMessage;
    }

    @Override
    public Observable<Integer> getObservableOfDeleteMessageTrigger() {
        return publishDeleteMessageTrigger;
    }

    @Override
    public Flowable<LPQuickStatsUpdateModel> getObservableOfQuickStatsUpdate() {
        // LATEST keeps only the newest update while the consumer is behind. distinctUntilChanged
        // drops a model only when it equals the previous one.
        return publishQuickStatsUpdate.toFlowable(BackpressureStrategy.LATEST).distinctUntilChanged();
    }

    @Override
    public List<IExpressionModel> getExpressions() {
        // Returns a new ArrayList so callers cannot alter the context's list. It is empty when no
        // expressions are available.
        List<LPExpressionModel> expressionModels = getLPSDKContext() != null ? getLPSDKContext().getExpressions() : null;
        if (expressionModels == null) {
            expressionModels = new ArrayList<>();
        }
        return new ArrayList<>(expressionModels);
    }

    @Override
    public void setExpressions(List<LPExpressionModel> expressionModels) {
        // Changes only the parser's expressions. getExpressions still reads from the context.
        if (messageParser != null) {
            messageParser.setExpressions(expressionModels);
        }
    }

    @Override
    public ArrayList<IMessageModel> getMessagePool() {
        // Returns the live pool, so changes made by the caller take effect in the pool directly.
        return mMessagePool;
    }

    @Override
    public void destroy() {
        // Clears the pool after unsubscribing, so the cleared list is never republished.
        unSubscribeObservers();
        mMessagePool.clear();
    }

    @Override
    public void sendImageWhisper(String emojiString, LPMessageDataModel lpMessageDataModel, LPUserModel to) {
        // Sends a whisper with no ban checks, no index and no pool change.
        getLPSDKContext().getChatServer().sendMessage(emojiString, lpMessageDataModel, to, getLPSDKContext().getCurrentUser());
    }

    @Override
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public void filterStuMsg(boolean filterStuMsg) {
        // Affects only messages received after the change. Messages already in the pool stay.
        this.isFilterStuMsg = filterStuMsg;
    }

    @Override
    public Observable<LPWhisperTeacherListModel> getWhisperTeacherList(String roomId, String vertify, String type, int pageNumber, String search) {
        // Passes through to the web server. The caller subscribes and chooses the threads.
        return getLPSDKContext().getWebServer().requestWhisperTeacherList(roomId, vertify, type, pageNumber, search);
    }

    @Override
    public Observable<LPWhisperMessageModelList> getWhisperMessage(String roomId, String vertify, String type, String teacherId, int toNumber) {
        return getLPSDKContext().getWebServer().requestWhisperMessageList(roomId, vertify, type, teacherId, toNumber);
    }

    @Override
    public Observable<LPShortResult> updateWhisperUnreadStatus(String roomId, String vertify, String type, long id, String isTeacher, String userId) {
        return getLPSDKContext().getWebServer().updateWhisperUnreadState(roomId, vertify, type, id, isTeacher, userId);
    }

    @Override
    public Observable<LPMessageBannedModel> getObservableOfMessageBanned() {
        return publishMessageBanned;
    }

    @Override
    public void uploadImageWithProgress(String url, long width, Object bytes, BJProgressCallback progressCallback) {
        // Adds the room token to the upload request and reports progress through the given
        // callback.
        getLPSDKContext().getWebServer().requestUploadImageWithProgress(getLPSDKContext().getRoomToken(), url, width, bytes, progressCallback);
    }
    //endregion

    //region Private
    /**
     * 保证最多就有{@link #mMessagePoolSize}条消息
     */
    private boolean trimMessagePool() {
        // Drops entries from the front, which holds the oldest appended messages. For example,
        // with size 50003 and cap 50000, three remove(0) calls run. It returns whether anything
        // was removed.
        if (mMessagePool.size() <= mMessagePoolSize) {
            return false;
        }
        // 按数量删除
        int removeCount = mMessagePool.size() - mMessagePoolSize;
        for (int i = removeCount; i > 0; i--) {
            mMessagePool.remove(0);
        }
        return true;
    }

    private void makeMessageUserModel(LPMessageBannedModel model) {
        // Builds a sender from the current user's name and number, typed as Student, and uses
        // empty strings when there is no current user.
        LPMessageUserModel messageUserModel = new LPMessageUserModel();
        messageUserModel.name = getLPSDKContext().getCurrentUser() != null?getLPSDKContext().getCurrentUser().getName():"";
        messageUserModel.type = LPConstants.LPUserType.Student;
        messageUserModel.number = getLPSDKContext().getCurrentUser() != null?getLPSDKContext().getCurrentUser().getNumber():"";
        model.from = messageUserModel;
    }
    //endregion
}
