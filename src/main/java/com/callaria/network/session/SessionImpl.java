/*
 * Drives one WebSocket connection through its lifecycle and fans each change out to a session
 * listener and every registered task. Socket callbacks, connect calls and the delay timers
 * (connect timeout, pong check, reconnect) all funnel into actionConnectState, which records the
 * state, runs the matching action, then reports a coarse SessionState and logs it. After a
 * success, a ping timer and abnormal-state monitoring run. A failure, connect timeout or missed
 * pong schedules retries with doubling delays, switching to backup URLs from the third failure,
 * and ends in onError after the sixth consecutive failure or at once when retries are disabled. A
 * reported close instead resets timers and notifies onClose without retrying.
 */
package com.callaria.network.session;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.callaria.network.connection.ConnectState;
import com.callaria.network.connection.IWebSocket;
import com.callaria.network.connection.IWebSocketListener;
import com.callaria.network.connection.JavaWebSocket;
import com.callaria.network.helpers.ConnectionError;
import com.callaria.network.helpers.abnormal.AbnormalMonitor;
import com.callaria.network.helpers.abnormal.IAbnormalListener;
import com.callaria.network.helpers.log.ConnectLogHelper;
import com.callaria.network.helpers.log.IConnectLogPlugin;
import com.callaria.network.helpers.timer.IStrategyTimer;
import com.callaria.network.helpers.timer.IStrategyTimerListener;
import com.callaria.network.helpers.timer.StrategyTimerHelper;
import com.callaria.network.probe.NetCheckResult;
import com.callaria.network.probe.WeakNetChecker;
import com.callaria.network.task.CommonMessage;
import com.callaria.network.task.ITask;
import com.callaria.network.task.ITaskBusiness;
import com.callaria.network.task.ITaskListener;
import com.callaria.network.task.TaskImpl;

import java.net.InetAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.java_websocket.enums.Opcode;

/**
 * Plays four roles for one connection: the socket's listener, the tasks' ISessionInternal, the
 * abnormal monitor's listener, and the source of URL and tags for ConnectLogHelper.
 */
public class SessionImpl implements ISession, IWebSocketListener, ISessionInternal, IAbnormalListener,
        ISessionLogHelper {
    private final static String TAG = "SessionImpl";

    /**
     * May be null; every notification below checks it before calling.
     */
    private final ISessionListener mListener;
    private IStrategyTimer reConnectActionTimer;
    /**
     * Null until the first transition, and isCouldConnect treats null as connectable.
     */
    private ConnectState mConnectState;
    /**
     * Bound to the main looper so weak-network probe results are logged on the main thread, not
     * the probe thread.
     */
    private final Handler mMainHandler;
    private IStrategyTimer mPingTimer;
    private IStrategyTimer mPingCheckerTimer;
    private IStrategyTimer mConnectTimer;
    private String url = "";
    public IWebSocket mWebSocket = new JavaWebSocket(URI.create(""));

    /**
     * Copy-on-write so loops that notify tasks iterate a snapshot and are unaffected when a task
     * is added or cancelled from inside a callback.
     */
    private CopyOnWriteArrayList<TaskImpl> mTaskList = new CopyOnWriteArrayList<>();
    /**
     * Holds one tag per requestTask call, duplicates included; cancel removes one matching entry.
     */
    private CopyOnWriteArrayList<String> mTaskTagList = new CopyOnWriteArrayList<>();

    private StrategyTimerHelper mTimerHelper = null;

    /**
     * Consecutive failures since the last success; drives the retry limit, backoff doubling and
     * backup URL choice.
     */
    private Integer mFailureCount = 0;
    /**
     * Last backoff delay handed to the reconnect timer; reset to 1 on success.
     */
    private Integer mReConnectInterval = 1;
    /**
     * One reused error: onFailure fills the throwable, onClosed the code and reason; it is cleared
     * on each new attempt and after onError is delivered.
     */
    private final ConnectionError mCurrentError = new ConnectionError();
    /**
     * Time the last ping was sent, in milliseconds.
     */
    private long mLastPing = System.currentTimeMillis();
    private long mConnectTime = 0;
    private boolean mCouldReConnect;
    /**
     * True while the current attempt is a retry, so success is reported to listeners and logs as a
     * reconnect.
     */
    private boolean mReConnect = false;
    private ArrayList<String> mBackupURLList;
    private final Integer mPingInterval;
    private final IConnectLogPlugin mLogPlugin;
    /**
     * Pong wait: the delay of the ping checker timer, and read as seconds by isPongTimeOut.
     */
    private final Integer mPingTimeoutInterval;
    private final Integer mTimeoutInterval;
    private ConnectLogHelper mConnectLogHelper;
    private final IDnsResolver mDnsResolver;

    private SessionImpl(Builder builder) {
        url = builder.url;
        mPingInterval = builder.mPingInterval;
        mListener = builder.mListener;
        mLogPlugin = builder.mLogPlugin;
        mPingTimeoutInterval = builder.mPingLossTime;
        mTimeoutInterval = builder.mTimeoutInterval;
        mDnsResolver = builder.mDnsResolver;
        mCouldReConnect = builder.mCouldReConnect;
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void connect(String url) {
        // A null or empty URL is ignored without any state change or callback.
        if (url == null || url.isEmpty()) {
            return;
        }

        mReConnect = false;
        // The listener is bound before the guard, so socket callbacks reach this session even when
        // this call is refused.
        mWebSocket.bindWebSocketListener(this);
        // Refused while the current state ranks at or below CONNECT_SUCCESS; see isCouldConnect.
        if (!isCouldConnect()) {
            return;
        }
        try {
            // The state is set first so the connect timeout is already armed and mConnectTime
            // stamped before the socket starts.
            actionConnectState(ConnectState.CONNECT);
            mCurrentError.clean();
            this.url = url;
            mWebSocket.ownConnect(URI.create(url));
        } catch (Exception e) {
            // A throwing connect is only logged; the connect timer armed above stays running.
            getConnectionLogHelper().onEventException("connect", e);
        }
    }

    @Override
    public void cancel() {
        mWebSocket.close();
    }

    @Override
    public void addHeader(String key, String value) {
        mWebSocket.addHeader(key, value);
    }

    @Override
    public ITask requestTask(ITaskBusiness request, ITaskListener listener, String tag) {
        // The task gets this session for sending and cancelling; its tag is tracked alongside it
        // for getTags.
        TaskImpl task = new TaskImpl(request, listener, this, tag);
        mTaskList.add(task);
        mTaskTagList.add(tag);
        return task;
    }

    @Override
    public void setBackupURL(ArrayList<String> backupURLList) {
        mBackupURLList = backupURLList;
    }

    @Override
    public void onFailure(Throwable error) {
        // The throwable is kept for the onError report in case retries run out.
        mCurrentError.mT = error;
        onConnectState(ConnectState.CONNECT_FAIL);
    }

    @Override
    public void onMessage(String message) {
        String businessSource = "";
        String traceId = "";
        // Tasks are offered the text in registration order; the first that returns a message
        // marked as its own stops the loop, so later tasks never see it.
        for (TaskImpl task : mTaskList) {
            CommonMessage commonMessage =
                    task.onMessage(message);
            if (commonMessage != null && commonMessage.isOwnMessage) {
                businessSource = commonMessage.businessSource;
                traceId = commonMessage.traceId;
                break;
            }
        }

        // When no task claims the text, the source and trace id are logged as empty strings.
        getConnectionLogHelper().onEventReceiveMessage(Opcode.TEXT, message, businessSource, traceId);
    }

    @Override
    public void onPong() {
        Log.d(TAG, "onPong");
        // A pong before the checker fires prevents CONNECT_FAIL_PONG_TIMEOUT.
        cancelPingCheckerTimer();
    }

    @Override
    public void onClosed(Integer code, String reason, boolean remote) {
        // A close goes to actionReset, which notifies onClose rather than onError and schedules no
        // retry; the code and reason stay in mCurrentError until the next clean.
        mCurrentError.mCode = code;
        mCurrentError.mReason = reason;
        onConnectState(ConnectState.CONNECT_FAIL_CLOSE);
        if (remote) {
            getConnectionLogHelper().onEventReceiveMessage(Opcode.CLOSING);
        }
    }

    @Override
    public void onConnectState(ConnectState state) {
        actionConnectState(state);
    }

    @Override
    public InetAddress getNetAddressIP(URI uri) {
        return getINetAddressIP(uri);
    }

    /**
     * Called by AbnormalMonitor, which this session registers with only between a successful
     * connect and the next failure or close.
     */
    @Override
    public void leaveAbnormalState() {
        // 离开异常状态后发送一次ping
        sendPing();
        // 重置Ping计时
        resetPingTimer();
    }

    private void startAbnormalMonitor() {
        AbnormalMonitor.getInstance().registerListener(this);
    }

    private void cancelAbnormalMonitor() {
        AbnormalMonitor.getInstance().unRegisterListener(this);
    }

    @Override
    public String getTags() {
        // String form of the whole tag list, duplicates included.
        return mTaskTagList.toString();
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void send(TaskImpl task, String msg) {
        try {
            // A null socket or a null or empty message is reported to the task as a send failure
            // instead of being sent.
            if (mWebSocket != null && msg != null && !msg.isEmpty()) {
                mWebSocket.send(msg);
                getConnectionLogHelper().onEventSendMessage(Opcode.TEXT, msg);
            } else {
                sendMessageFailure(task, msg, new Exception("mWebSocket or message is null"));
            }
        } catch (Exception ex) {
            sendMessageFailure(task, msg, ex);
        }
    }

    @Override
    public void send(ByteBuffer bytes) {
        try {
            if (mWebSocket != null) {
                // Binary sends are logged before sending, so an entry appears even if the send
                // throws; failures are only logged, with no feedback to the caller.
                getConnectionLogHelper().onEventSendMessage(Opcode.BINARY);
                mWebSocket.send(bytes);
            }
        } catch (Exception ex) {
            getConnectionLogHelper().onEventException("send bytes", ex);
        }
    }

    @Override
    public void cancel(TaskImpl task) {
        if (task == null) {
            return;
        }
        // Removes the first entry equal to this tag, so two tasks sharing a tag each remove one
        // entry.
        mTaskTagList.remove(task.getTag());
        mTaskList.remove(task);
    }

    private void sendPing() {
        // Pings go out only while connected; the ping timer keeps firing after a failure, but
        // those calls return here.
        if (!isConnected()) {
            return;
        }

        Log.d(TAG, "sendPing");
        try {
            if (mWebSocket != null) {
                mWebSocket.sendPing();
                getConnectionLogHelper().onEventSendMessage(Opcode.PING);
                // Arms the pong checker; if no pong arrives in time it raises
                // CONNECT_FAIL_PONG_TIMEOUT, which enters the retry path.
                startPingCheckerTimer();
                mLastPing = System.currentTimeMillis();
            } else {
                getConnectionLogHelper().onEventException("sendPing", new Exception("mWebSocket is null"));
            }
        } catch (Exception ex) {
            getConnectionLogHelper().onEventException("sendPing", ex);
        }
    }

    /**
     * Handles a close: stops the ping, connect and pong timers and the abnormal monitor, then
     * notifies onClose; tasks stay registered and no retry is scheduled.
     */
    private void actionReset() {
        // 连接重置
        cancelPingTimer();
        cancelAbnormalMonitor();
        cancelConnectTimer();
        cancelPingCheckerTimer();
        if (mListener != null) {
            mListener.onClose();
        }
        for (TaskImpl item : mTaskList) {
            item.onClose();
        }
    }

    /**
     * Stops the connect timeout, starts pinging and abnormal monitoring, logs the connect duration
     * and clears backoff before notifying.
     */
    private void actionConnectSuccess() {
        // 连接成功
        cancelConnectTimer();
        startPingTimer();
        startAbnormalMonitor();
        // Elapsed time since actionConnect stamped the attempt; for example, started at 1000 ms
        // and succeeded at 1350 ms logs "350".
        getConnectionLogHelper().onEventConnectTime(mReConnect, String.valueOf(System.currentTimeMillis() -
                mConnectTime));
        // After this, the next failure starts again at a delay of 2 and retries the current url
        // until the third failure.
        mFailureCount = 0;
        mReConnectInterval = 1;
        if (mListener != null) {
            mListener.onSuccess(mReConnect);
        }
        for (TaskImpl item : mTaskList) {
            item.onSuccess(mReConnect);
        }
    }

    /**
     * Reached once retries are exhausted or disabled; reports the shared error to the listener and
     * every task, then clears it.
     */
    private void connectError() {
        if (mListener != null) {
            mListener.onError(mCurrentError);
        }
        for (TaskImpl item : mTaskList) {
            item.onError(mCurrentError);
        }

        mCurrentError.clean();
    }

    /**
     * Central state machine where every socket callback, timer and connect call lands.
     */
    private void actionConnectState(ConnectState connectState) {
        // Stored before acting so isConnected and isCouldConnect inside the handlers see the new
        // state.
        mConnectState = connectState;
        switch (connectState) {
            case CONNECT:
            case RECONNECT:
                actionConnect();
                break;
            case CONNECT_SUCCESS:
                actionConnectSuccess();
                break;
            case CONNECT_FAIL:
            case CONNECT_FAIL_TIMEOUT:
            case CONNECT_FAIL_PONG_TIMEOUT:
                actionConnectFail();
                break;
            case CONNECT_FAIL_CLOSE:
                actionReset();
                break;
            // Other states, such as the socket and handshake steps, only update the state and
            // notify.
            default:
                break;
        }
        Log.d(TAG, "connectState: " + connectState);
        // Notified after the action, so for example onSuccess reaches listeners before
        // onStateChanged(Connected).
        onSessionStateChanged(connectState);
        getConnectionLogHelper().onEventSessionConnect(connectState);
    }

    /**
     * Arms the connect timeout and stamps the attempt start used for the success duration log.
     */
    private void actionConnect() {
        startConnectTimer();
        mConnectTime = System.currentTimeMillis();
    }

    /**
     * Order: stop the timeout and pong check, leave the monitor, schedule a retry or report the
     * error, then probe the network for the log.
     */
    private void actionConnectFail() {
        cancelConnectTimer();
        cancelPingCheckerTimer();
        cancelAbnormalMonitor();
        reConnect();
        weakNetworkProbe();
    }

    private void weakNetworkProbe() {
        // A fresh single-thread executor per failure; shutdown below lets the submitted probe
        // finish and then releases its thread.
        ExecutorService probeExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r);
            t.setName("LightningWeakNet");
            return t;
        });
        probeExecutor.submit(() -> {
            // Probes, off the main thread and on port 443, whatever url holds when the task runs.
            NetCheckResult checkResult = WeakNetChecker.checkPingAndDNS(url, null, 443);
            mMainHandler.post(() -> {
                getConnectionLogHelper().onEventWeakNetwork(checkResult.resultCode, checkResult.resultInfo);
            });
        });
        probeExecutor.shutdown();
    }

    private Boolean isCouldReConnect() {
        if (!mCouldReConnect) {
            return false;
        }
        // Checked after reConnect increments: failures 1 to 5 retry and the sixth reports onError;
        // with the builder default of false, the first failure reports it.
        return mFailureCount <= 5;
    }

    private Boolean isConnected() {
        return mConnectState == ConnectState.CONNECT_SUCCESS;
    }

    /**
     * Rank comparison on ConnectState.showState: refuses at or below CONNECT_SUCCESS.
     */
    private Boolean isCouldConnect() {
        if (mConnectState == null) {
            return true;
        }
        return mConnectState.showState() > ConnectState.CONNECT_SUCCESS.showState();
    }

    private void reConnect() {
        // Incremented before the check, so the limit test counts this failure.
        mFailureCount += 1;
        if (!isCouldReConnect()) {
            connectError();
            return;
        }
        // One reconnect timer is created lazily and reused; later failures only change its delay.
        if (reConnectActionTimer == null) {
            reConnectActionTimer = getTimerHelper().getStrategyDelayTimerWithListen(getReConnectInterval(), () ->
                    realReConnect());
        } else {
            reConnectActionTimer.resetInterval(getReConnectInterval());
        }
        reConnectActionTimer.start();
    }

    /**
     * Runs when the reconnect delay ends.
     */
    private void realReConnect() {
        try {
            // Rechecked because the state may have changed during the delay.
            if (isCouldConnect()) {
                mCurrentError.clean();
                // Marks the attempt as a retry so success is reported with reConnect true.
                mReConnect = true;
                // The library's reconnect (the socket tells RECONNECT first): connect() on the used
                // client threw "WebSocketClient objects are not reuseable", so no reconnect or
                // backup URL ever connected.
                mWebSocket.ownReConnect(getConnectURL());
            }
        } catch (Exception e) {
            getConnectionLogHelper().onEventException("realReConnect", e);
        }
    }

    private Boolean isPongTimeOut() {
        // True once more than mPingTimeoutInterval seconds have passed since the last ping; for
        // example, 15 gives 15000 ms.
        return System.currentTimeMillis() - mLastPing > (mPingTimeoutInterval * 1000);
    }

    private Integer getReConnectInterval() {
        // Trace from reConnect, which increments first: after a success the delays for failures 1
        // to 5 are 2, 4, 8, 16 and 32.
        if (mFailureCount == 0) {
            mReConnectInterval = 1;
        } else {
            mReConnectInterval = mReConnectInterval * 2;
        }
        return mReConnectInterval;
    }

    /**
     * From the third consecutive failure, backup URLs are tried in list order: failure 3 uses
     * index 0, failure 4 index 1, failure 5 index 2; past the list end, or on a null or empty
     * entry, the current url is kept.
     */
    private URI getConnectURL() {
        URI uri;
        uri = URI.create(url);
        if (!isBackupURL()) {
            return uri;
        }

        if (mBackupURLList == null) {
            return uri;
        }

        if (mBackupURLList.size() > (mFailureCount - 3)) {
            String connectURL = mBackupURLList.get(mFailureCount - 3);
            if (connectURL == null || connectURL.isEmpty()) {
                return uri;
            }
            // The chosen backup replaces url, so later retries, the log and getUrl use it, and it
            // stays after a success.
            url = connectURL;
            uri = URI.create(url);
        }
        return uri;
    }

    private InetAddress getINetAddressIP(URI uri) {
        // No URI, no resolver, or an empty lookup result each give null.
        if (uri == null) {
            return null;
        }
        if (mDnsResolver == null) {
            return null;
        }
        List<InetAddress> inetAddresses = mDnsResolver.lookup(uri.getHost());
        if (inetAddresses == null || inetAddresses.isEmpty()) {
            return null;
        }
        return inetAddresses.get(0);
    }

    private Boolean isBackupURL() {
        if (mFailureCount < 3) {
            return false;
        }
        return true;
    }

    private void sendMessageFailure(TaskImpl task, String msg, Exception exception) {
        // A null exception is replaced so the log and the task still get a message; the task is
        // notified only when it is non-null.
        Exception realException;
        if (exception == null) {
            realException = new Exception("error is null");
        } else {
            realException = exception;
        }

        getConnectionLogHelper().onEventException("send msg", realException);

        if (task == null) {
            return;
        }
        task.sendMessageFailure(msg, realException.getMessage());
    }

    /**
     * Maps the detailed state to three levels and tells the listener, then each task; unlisted
     * states report Offline.
     */
    private void onSessionStateChanged(ConnectState state) {
        SessionState sessionState = SessionState.Offline;
        switch (state) {
            case CONNECT:
            case RECONNECT:
            case SOCKET_CONNECT:
            case HANDSHAKE_REQUEST:
            case HANDSHAKE_RESPONSE:
                sessionState = SessionState.Connecting;
                break;
            case CONNECT_SUCCESS:
                sessionState = SessionState.Connected;
                break;
            case CONNECT_FAIL:
            case CONNECT_FAIL_TIMEOUT:
            case CONNECT_FAIL_PONG_TIMEOUT:
            case CONNECT_FAIL_CLOSE:
                sessionState = SessionState.Offline;
                break;
            default:
                break;
        }

        if (mListener != null) {
            mListener.onStateChanged(sessionState);
        }
        for (TaskImpl item : mTaskList) {
            item.onSessionStateChanged(sessionState);
        }
    }

    private void startConnectTimer() {
        // Created once with mTimeoutInterval; when it fires it raises CONNECT_FAIL_TIMEOUT.
        // Success, failure and close cancel it.
        if (mConnectTimer == null) {
            mConnectTimer = getTimerHelper().getStrategyDelayTimerWithListen(mTimeoutInterval, new IStrategyTimerListener() {
                @Override
                public void timeAction() {
                    onConnectState(ConnectState.CONNECT_FAIL_TIMEOUT);
                }
            });
        }
        mConnectTimer.start();
    }

    private void cancelConnectTimer() {
        mConnectTimer.cancel();
    }

    private void startPingCheckerTimer() {
        // Created once with mPingTimeoutInterval and restarted by each ping.
        if (mPingCheckerTimer == null) {
            mPingCheckerTimer = getTimerHelper().getStrategyDelayTimerWithListen(mPingTimeoutInterval, new IStrategyTimerListener() {
                @Override
                public void timeAction() {
                    onConnectState(ConnectState.CONNECT_FAIL_PONG_TIMEOUT);
                }
            });
        }
        mPingCheckerTimer.start();
    }

    private void cancelPingCheckerTimer() {
        if (mPingCheckerTimer != null) {
            mPingCheckerTimer.cancel();
        }
    }

    private void startPingTimer() {
        if (mPingTimer == null) {
            // Created with the non-delay timer factory and mPingInterval; its action calls
            // sendPing.
            mPingTimer = getTimerHelper().getStrategyTimerWithListen(mPingInterval, new IStrategyTimerListener() {
                @Override
                public void timeAction() {
                    sendPing();
                }
            });
        }
        mPingTimer.start();
    }

    private void resetPingTimer() {
        if (mPingTimer != null) {
            mPingTimer.resetTime();
        }
    }

    private void cancelPingTimer() {
        if (mPingTimer != null) {
            mPingTimer.cancel();
        }
    }

    StrategyTimerHelper getTimerHelper() {
        // One helper, started on first use, backs every timer in this class.
        if (mTimerHelper == null) {
            mTimerHelper = new StrategyTimerHelper();
            mTimerHelper.start();
        }
        return mTimerHelper;
    }

    ConnectLogHelper getConnectionLogHelper() {
        // Created on first use, with this session as its source of URL and tags.
        if (mConnectLogHelper == null) {
            mConnectLogHelper = new ConnectLogHelper(this, mLogPlugin);
        }
        return mConnectLogHelper;
    }

    /**
     * Only the URL is required; every other setting has a default.
     */
    static public class Builder {
        private final String url;
        /**
         * Null by default, which makes getNetAddressIP return null.
         */
        private IDnsResolver mDnsResolver;

        public Builder(String url) {
            this.url = url;
        }

        private Integer mPingInterval = 15;
        private ISessionListener mListener;
        private IConnectLogPlugin mLogPlugin;
        /**
         * Defaults to false, which disables retries.
         */
        private boolean mCouldReConnect;
        /**
         * Copies the ping interval's default at construction, so it stays 15 unless set, even if
         * setPingInterval changes the interval.
         */
        private Integer mPingLossTime = mPingInterval;
        private Integer mTimeoutInterval = 10;

        public Builder setDnsResolver(IDnsResolver dnsResolver) {
            this.mDnsResolver = dnsResolver;
            return this;
        }

        public Builder setPingInterval(Integer mPingInterval) {
            this.mPingInterval = mPingInterval;
            return this;
        }

        public Builder setSessionListener(ISessionListener listener) {
            this.mListener = listener;
            return this;
        }

        public Builder setLogPlugin(IConnectLogPlugin logPlugin) {
            this.mLogPlugin = logPlugin;
            return this;
        }

        public Builder setCouldReConnect(boolean couldReConnect) {
            this.mCouldReConnect = couldReConnect;
            return this;
        }

        public Builder setPingLossTime(Integer pingLossTime) {
            this.mPingLossTime = pingLossTime;
            return this;
        }

        public Builder setTimeoutInterval(Integer timeoutInterval) {
            this.mTimeoutInterval = timeoutInterval;
            return this;
        }

        public SessionImpl build() {
            return new SessionImpl(this);
        }
    }


}
