/*
 * Queues messages of type O, converts them to T and uploads them in batches through an
 * IAPIService. All the work runs on one background HandlerThread. Calls come back from
 * HubbleHandler, and each new message is stored through IMessageHandler and added to an in-memory
 * pool. The Strategy's report mode and the network state then decide whether to send. The
 * isSending flag lets only one request run at a time. A success deletes the sent items and starts
 * the next round, and a failure either queues a retry or raises the pool size a non-forced send
 * waits for.
 */
package com.valravia.hubble.sdk;

import android.content.Context;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Process;

import com.baijiahulian.common.networkv2.BJResponse;
import com.valravia.hubble.sdk.utils.CrashHandler;
import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.sdk.utils.NetworkUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

public class HubbleClient<T, O> implements HubbleHandler.IHandlerCallback<O> {
    private static final String THREAD_TAG = "Hubble client thread";
    private final HandlerThread mHubbleThread;
    private final HubbleHandler<O> mHandler;
    private static final String TAG = "HubbleClient";
    private final IAPIService<T> mApi;
    private final IMessageHandler<T, O> mMessageHandler;
    private final List<T> mMessagePool;
    private final Strategy mStrategy;

    /**
     * Set only inside sendMessage2Server and cleared on each path that ends without a request, on
     * success, on failure, or when the request throws.
     */
    private boolean isSending; //是否正在发送消息
    /**
     * Counts failed attempts since the last success; it is reset to 0 on success and when it
     * reaches the strategy's retry limit.
     */
    private int mRetryCount;
    /**
     * Extra messages added to the strategy's delay count before a non-forced delay send; raised
     * once retries run out and cleared on success.
     */
    private int mDelay;
    private int mDelayUpperLimit; //延迟重试次数上限
    /**
     * mDelayUpperLimit is max(2, delayCount / 5): a delay count of 20 gives 4, and a delay count
     * of 7 gives 1, which is raised to 2.
     */
    private static final int MIN_DELAY_UPPER_LIMIT = 2;
    private static final int DELAY_UPPER_STEP = 5;

    private HubbleClient(final Builder<T, O> builder) {
        this.mApi = builder.mApi;
        this.mMessageHandler = builder.mMessageHandler;
        this.mStrategy = builder.mStrategy;
        // Must follow the strategy assignment because it reads mStrategy, which build() has
        // already made non-null.
        updateDelayUpperLimit();

        // Copy-on-write, so iterating the pool (for example while a batch is picked) sees a
        // snapshot while other code adds or removes items.
        mMessagePool = new CopyOnWriteArrayList<>();

        mHubbleThread = new HandlerThread(THREAD_TAG, Process.THREAD_PRIORITY_BACKGROUND);
        mHubbleThread.start();
        // The thread must be started before getLooper; binding the handler to that looper makes
        // every posted task run one at a time on it.
        this.mHandler = new HubbleHandler<>(mHubbleThread.getLooper());
        this.mHandler.registerHandlerCallback(this);
    }

    private void updateDelayUpperLimit() {
        mDelayUpperLimit = Math.max(MIN_DELAY_UPPER_LIMIT, mStrategy.getDelayCount() / DELAY_UPPER_STEP);
    }

    public void init(final Context context) {
        // Posted rather than run directly, so the message handler is initialised on the background
        // thread and before the database load queued just below on the same looper.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMessageHandler != null) {
                    mMessageHandler.init(context);
                }
            }
        });
        uploadDbMessage();
    }

    public void recycle() {
        Logger.d(TAG, "recycle");
        mHandler.unregisterHandlerCallback(); //解绑所有标记，并释放
        mHandler.removeCallbacksAndMessages(null);
        // quitSafely, available from API 18, still delivers messages already due; older releases
        // fall back to quit, which drops everything pending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mHubbleThread.quitSafely();
        } else {
            mHubbleThread.quit();
        }
        if (mMessageHandler != null) {
            mMessageHandler.recycle();
        }
    }

    public void uploadMessage(O message) {
        Logger.d(TAG, "uploadMessage: ");
        mHandler.postAddMessage(message);
    }

    public void uploadDbMessage() {
        Logger.d(TAG, "uploadDbMessage: ");
        mHandler.postSendDbMessage();
    }

    @Override
    public void onSendMessageByDatabase() {
        Logger.d(TAG, "上报 DB 保存的上报信息 sending status：" + isSending);
        // While a send is in flight the load is skipped; after a success empties the pool, the
        // success path queues another database load.
        if (mMessageHandler == null || isSending) {
            return;
        }
        List<T> messages = mMessageHandler.getMessages();
        if (messages != null && messages.size() > 0) {
            for (T message : messages) {
                // Rows loaded from storage may already be in the pool from onSendMessage, so equal
                // items are skipped instead of being sent twice.
                if (mMessagePool.contains(message)) continue;
                mMessagePool.add(message);
            }
            // Forced, so stored messages go out whatever the report mode's thresholds say.
            sendMessage2Server(true);
            Logger.d(TAG, "sendMessageByDatabase-> size=" + mMessagePool.size());
        }
    }

    @Override
    public void uploadMessage(boolean isForce) {
        sendMessage2Server(isForce);
    }

    @Override
    public void onSendMessage(O message) {
        Logger.d(TAG, "Client收到上报消息");
        if (mMessageHandler == null) {
            return;
        }
        // A null message, as posted by the retry and success paths, adds nothing and only triggers
        // a non-forced send attempt.
        if (message != null) {
            Logger.d(TAG, "Client开始添加消息");
            T transMessage = mMessageHandler.transformMessage(message);
            // Stored before pooling, so the message survives in storage until a successful upload
            // deletes it.
            mMessageHandler.addMessage2DB(transMessage);
            mMessagePool.add(transMessage);
        }
        sendMessage2Server(false);
    }

    /**
     * Synchronized with onFailed and the success callback, so the check-and-set of isSending
     * cannot interleave with them.
     */
    private synchronized void sendMessage2Server(boolean isForce) {
        Logger.d(TAG, "sendMessage-> isSending=" + isSending + " / isForce=" + isForce);
        if (isSending) {
            return;
        }
        isSending = true;

        if (isForce) {
            Logger.i(TAG, "sendMessage-> Forced report!");
            batchSend();
            return;
        }

        // Example: delay count 10 and mDelay 0 need 10 pooled messages; if retries ran out with 12
        // pooled and a limit of 2, mDelay becomes 12 - 10 + 2 = 4, so the threshold rises to 14.
        int delayCount = mStrategy.getDelayCount() + mDelay;
        Logger.d(TAG, "sendMessage-> mDelayCount=" + delayCount + " / messageCount=" + mMessagePool.size() +
                " / mReportMode=" + mStrategy.getReportMode());
        // delay waits for the threshold and any connection, realTime needs only a connection, and
        // wifiRealTime sends at once on Wi-Fi but falls back to the threshold on other networks.
        switch (mStrategy.getReportMode()) {
            case delay:
                if (mMessagePool.size() >= delayCount && NetworkUtil.isConnected()) {
                    batchSend();
                } else {
                    isSending = false;
                }
                break;
            case realTime:
                if (NetworkUtil.isConnected()) {
                    batchSend();
                } else {
                    isSending = false;
                }
                break;
            case wifiRealTime:
                if (NetworkUtil.isWifi()) {
                    batchSend();
                } else if (NetworkUtil.isConnected()) {
                    if (mMessagePool.size() >= delayCount) {
                        batchSend();
                    } else {
                        isSending = false;
                    }
                } else {
                    isSending = false;
                }
                break;
            default:
                break;
        }
    }

    private void batchSend() {
        List<T> sendingList = null;
        try {
            // 上报数据
            sendingList = mMessageHandler.getEnableUploadMessages(mStrategy, mMessagePool);
        } catch (Exception e) {
            Logger.d(TAG, "Client获取上传数据异常");
            // A failure while picking is reported and then treated like an empty batch.
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
        // An empty batch clears isSending; otherwise it stays set until BatchSendCallback runs or
        // the request cannot be made.
        if (sendingList == null || sendingList.size() <= 0) {
            isSending = false;
            return;
        } else {
            Logger.d(TAG, "Client获取上报消息成功：" + sendingList.toString());
        }

        Logger.d(TAG, "batchSend-> size=" + mMessagePool.size() + " / BATCH_TO_SERVER_MAX=" + mStrategy.getReportCount());
        try {
            if (mApi != null) {
                // The callback keeps the exact list sent, so a success removes only those items
                // and not messages pooled while the request ran.
                mApi.request(sendingList, new BatchSendCallback(sendingList));
            } else {
                isSending = false;
            }
        } catch (Exception e) {
            // A throw from request clears the flag without going through onFailed, so no retry is
            // counted.
            isSending = false;
            e.printStackTrace();
            CrashHandler.report("Hubble Client 调用上传接口异常", e);
        }
    }

    public void setInterval(final int interval) {
        mHandler.setInterval(interval);
    }

    /**
     * Synchronized with sendMessage2Server; failed messages stay in the pool and in storage either
     * way.
     */
    private synchronized void onFailed() {
        isSending = false;

        if (!mStrategy.isSupportRetry()) {
            return;
        }

        // With a retry limit of 3, the first three failures each queue a retry and the fourth
        // resets the count and may raise mDelay.
        if (mRetryCount < mStrategy.getRetryTimes()) {
            // A bare null matches uploadMessage(O), not the boolean overload, so this posts an
            // empty add-message that ends in a non-forced send.
            uploadMessage(null);
            mRetryCount++;
        } else {
            mRetryCount = 0;
            //重试次数达到上限
            if (mMessagePool.size() >= mStrategy.getDelayCount()) {
                mDelay = mMessagePool.size() - mStrategy.getDelayCount() + mDelayUpperLimit;
            }
        }
        Logger.d(TAG, "onFailed-> retryCount=" + mRetryCount + " / delay=" + mDelay);
    }

    public void startUploadMessageTimeTask() {
        // The first forced upload runs as soon as the looper handles it, and later ones repeat at
        // the handler's interval.
        mHandler.startUploadMessageTimeTask();
    }

    public void stopUploadMessageTimeTask() {
        mHandler.stopUploadMessageTimeTask();
    }

    /**
     * Only the strategy gets a default; the API and the message handler may stay null, which the
     * client checks before using them.
     */
    static public class Builder<T, O> {
        private IAPIService<T> mApi;
        private Strategy mStrategy;
        private IMessageHandler<T, O> mMessageHandler;

        public Builder<T, O> api(IAPIService<T> api) {
            this.mApi = api;
            return this;
        }

        public Builder<T, O> setMessageHandler(IMessageHandler<T, O> messageHandler) {
            mMessageHandler = messageHandler;
            return this;
        }

        public Builder<T, O> config(Strategy strategy) {
            this.mStrategy = strategy;
            return this;
        }

        public HubbleClient<T, O> build() {
            if (mStrategy == null) {
                mStrategy = Strategy.getDfeConfig();
            }
            return new HubbleClient<>(this);
        }
    }

    /**
     * Ties one response to the batch that produced it.
     */
    private class BatchSendCallback implements IAPIService.IAPICallback {
        List<T> sendingList;

        public BatchSendCallback(List<T> sendingList) {
            this.sendingList = sendingList;
        }

        @Override
        public void onSuccess(Call call, BJResponse response) {
            // Locks the client so the pool, storage and isSending change together with respect to
            // sendMessage2Server and onFailed.
            synchronized (HubbleClient.this) {
                if (mMessageHandler == null) {
                    return;
                }
                mMessageHandler.delete(sendingList);
                mMessagePool.removeAll(sendingList);

                Logger.d(TAG, "onResponse-> message count=" + mMessagePool.size());

                isSending = false;
                if (mMessagePool.size() > 0) { // 连续上报时 慢慢清空整个上报队列
                    // Null again resolves to uploadMessage(O), so the rest of the pool is tried as
                    // a non-forced send.
                    uploadMessage(null);
                } else { // 可能有数据库里的数据 还未获取
                    uploadDbMessage();
                }

                // A success clears both the retry count and the raised threshold, so the next
                // round starts from the strategy's own delay count.
                mRetryCount = 0;
                mDelay = 0;
                Logger.d(TAG, "onResponse-> success!");
            }
        }

        @Override
        public void onFailure() {
            onFailed();
        }
    }
}
