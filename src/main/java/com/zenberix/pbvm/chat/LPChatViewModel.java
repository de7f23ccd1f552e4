/*
 * Keeps a bounded in-memory chat pool fed by the room server's streams and republishes changes
 * through subjects. A single message is appended, while a list message replaces the whole pool
 * unless scrolling is on. In both cases the pool is then trimmed from the oldest end. Quick-stats
 * updates are passed straight through. destroy completes the subjects and disposes the upstream
 * subscriptions.
 */
package com.zenberix.pbvm.chat;

import com.zenberix.pbvm.PBSDKContext;
import com.zenberix.pbvm.models.IPBMsgModel;
import com.zenberix.pbvm.models.PBBaseViewModel;
import com.zenberix.pbvm.models.PBMessageModel;
import com.zenberix.pbvm.models.PBQuickStatsUpdateModel;
import com.zenberix.pbvm.utils.PBChatMsgParser;
import com.zenberix.wzzbvideoplayer.util.LPRxUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息
 */

public class LPChatViewModel extends PBBaseViewModel implements ChatVM {
    /**
     * Used until setMessagePoolSize is called.
     */
    private static final int DEFAULT_MESSAGE_POOL_SIZE = 50000;
    private int mMessagePoolSize = DEFAULT_MESSAGE_POOL_SIZE;

    /**
     * Changed only inside the main-thread subscribers and by clearChat and destroy. getMessagePool
     * hands out this same list, so callers see every later change.
     */
    private List<IPBMsgModel> mMessagePool = new ArrayList<>();

    private PublishSubject<IPBMsgModel> publishMessageChanged;
    private PublishSubject<List<IPBMsgModel>> publishMessageListChanged;
    private PublishSubject<PBQuickStatsUpdateModel> publishQuickStatsUpdate;

    private Disposable subscriptionOfMessage;
    private Disposable subscriptionOfListMessage;
    private Disposable subscriptQuickStatsUpdate;

    private PBChatMsgParser messageParser;

    /**
     * While this is true, whole-list updates are dropped, not queued. The pool keeps its old
     * contents until a list arrives after scrolling stops, but single messages are still appended.
     */
    private boolean scrolling = false;

    public LPChatViewModel(PBSDKContext PBSDKContext) {
        super(PBSDKContext);
        // The subjects must exist before subscribing, because the subscribers call onNext on them.
        initObservables();
        subscribeObservers();
    }

    private void initObservables() {
        publishMessageChanged = PublishSubject.create();
        publishMessageListChanged = PublishSubject.create();
        publishQuickStatsUpdate = PublishSubject.create();
        messageParser = new PBChatMsgParser();
    }

    /**
     * Single messages are parsed on the thread the room server emits on and appended on the main
     * thread. The list and stats streams also move to the main thread.
     */
    private void subscribeObservers() {
        subscriptionOfMessage = getPBSDKContext().getRoomServer().getObservableOfReceiveMessage()
                .map(pbMessageModel -> {
                    // parse changes the model in place before it reaches the main thread.
                    pbMessageModel.parse(messageParser);
                    return pbMessageModel;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pbMessageModel -> {
                    mMessagePool.add(pbMessageModel);
                    trimMessagePool();
                    publishMessageChanged.onNext(pbMessageModel);
                });

        subscriptionOfListMessage = getPBSDKContext().getRoomServer().getObservableOfReceiveListMessage()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(pbMessageListModel -> pbMessageListModel.pbMessageModels != null)
                .doOnNext(pbMessageListModel -> {
                    for (PBMessageModel pbMessageModel : pbMessageListModel.pbMessageModels) {
                        pbMessageModel.parse(messageParser);
                    }
                })
                .subscribe(pbMessageListModel -> {
                    if (scrolling) {
                        // 滑动状态，不处理数据
                        return;
                    }

                    // clear plus addAll keeps the same pool object, so references already handed
                    // out stay current.
                    mMessagePool.clear();
                    mMessagePool.addAll(pbMessageListModel.pbMessageModels);
                    trimMessagePool();
                    // Emits the pool itself, not a snapshot; later appends and trims change what
                    // subscribers hold.
                    publishMessageListChanged.onNext(mMessagePool);
                });

        subscriptQuickStatsUpdate = getPBSDKContext().getRoomServer().getObservableQuickStatsUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(quickStatsUpdateModel -> publishQuickStatsUpdate.onNext(quickStatsUpdateModel));

    }

    private void unSubscribeObservers() {
        // A completed PublishSubject ignores later onNext calls, so subscribers get no events
        // after destroy.
        publishMessageChanged.onComplete();
        publishMessageListChanged.onComplete();
        publishQuickStatsUpdate.onComplete();
        LPRxUtils.dispose(subscriptionOfMessage);
        LPRxUtils.dispose(subscriptionOfListMessage);
        LPRxUtils.dispose(subscriptQuickStatsUpdate);
    }

    @Override
    public Observable<IPBMsgModel> getObservableOfNotifyDataChange() {
        return publishMessageChanged;
    }

    @Override
    public Observable<List<IPBMsgModel>> getObservableOfNotifyListDataChange() {
        return publishMessageListChanged;
    }

    @Override
    public void setMessagePoolSize(int messagePoolSize) {
        // Clamps to 100..100000: 50 gives 100, 200000 gives 100000, and 5000 stays 5000. The pool
        // is not trimmed until the next message arrives.
        this.mMessagePoolSize = Math.max(100, Math.min(messagePoolSize, 100000));
    }

    @Override
    public int getMessageCount() {
        return mMessagePool.size();
    }

    @Override
    public IPBMsgModel getMessage(int position) {
        // An out-of-range position returns null instead of throwing.
        if (position >= 0 && position < mMessagePool.size()) {
            return mMessagePool.get(position);
        }

        return null;
    }

    @Override
    public Flowable<PBQuickStatsUpdateModel> getObservableOfQuickStatsUpdate() {
        // LATEST keeps only the newest update under backpressure. distinctUntilChanged drops an
        // update only when it equals the previous one.
        return publishQuickStatsUpdate.toFlowable(BackpressureStrategy.LATEST).distinctUntilChanged();
    }

    @Override
    public List<IPBMsgModel> getMessagePool() {
        return mMessagePool;
    }

    @Override
    public void destroy() {
        unSubscribeObservers();
        mMessagePool.clear();
    }

    @Override
    public void clearChat() {
        mMessagePool.clear();
    }

    @Override
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * 剪切消息池中多余的消息
     */
    private void trimMessagePool() {
        // Removes the oldest entries from the front. With a limit of 100 and 103 entries, three
        // removals leave the newest 100.
        if (mMessagePool.size() > mMessagePoolSize) {
            for (int i = mMessagePool.size() - mMessagePoolSize; i > 0; i--) {
                mMessagePool.remove(0);
            }
        }
    }
}
