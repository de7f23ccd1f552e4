/*
 * Adapts a callaria session and task to the IWebSocket contract, forwarding session events to a
 * BJWebSocketListener and passing null where the listener expects a client. The constructor builds
 * a non-reconnecting session that uses this object as its log plugin and DNS resolver, then
 * requests a task that reports back here. DNS, log and header requests are delegated to
 * collaborators injected through setters, and return null or do nothing when none is set. Strings
 * sent before the state becomes Connected wait in messageList and are flushed from onSuccess and
 * on the transition to Connected. setAddress must be called before connect, because connect
 * ignores the constructor URL.
 */
package com.zenberix.livecore.network.gtwebsocket;

import com.baijiahulian.common.networkv2_ws.BJWebSocketClient;
import com.baijiahulian.common.networkv2_ws.BJWebSocketListener;
import com.callaria.network.helpers.ConnectionError;
import com.callaria.network.helpers.log.IConnectLogPlugin;
import com.callaria.network.session.IDnsResolver;
import com.callaria.network.session.ISession;
import com.callaria.network.session.SessionImpl;
import com.callaria.network.session.SessionState;
import com.callaria.network.task.CommonMessage;
import com.callaria.network.task.ITask;
import com.callaria.network.task.ITaskBusiness;
import com.callaria.network.task.ITaskListener;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GTWebSocketClient implements ITaskListener, ITaskBusiness, IWebSocket, IDnsResolver, IConnectLogPlugin {
    private ISession mSession;
    private ITask mTask;
    private BJWebSocketListener mListener;
    private String mURL;
    private CopyOnWriteArrayList<String> messageList = new CopyOnWriteArrayList<>();
    /**
     * Volatile because onStateChanged writes it while sendMessage reads it, possibly from another
     * thread.
     */
    private volatile BJWebSocketClient.State mState = BJWebSocketClient.State.Offline;
    private ITaskBusiness mTaskBusiness = null;
    private IDnsResolver mDnsResolver = null;
    private IConnectLogPlugin mConnectLogPlugin = null;

    public GTWebSocketClient(String url) {
        SessionImpl.Builder builder = new SessionImpl.Builder(url);
        mSession = builder.setPingInterval(10)
                .setCouldReConnect(false)
                .setTimeoutInterval(10)
                .setPingLossTime(5)
                .setLogPlugin(this)
                .setDnsResolver(this)
                .build();
        mTask = mSession.requestTask(this, this, "");
    }

    @Override
    public void setListener(BJWebSocketListener listener) {
        mListener = listener;
    }

    @Override
    public void setAddress(String address) {
        mURL = address;
    }

    @Override
    public void setTaskBusiness(ITaskBusiness iTaskBusiness) {
        mTaskBusiness = iTaskBusiness;
    }

    @Override
    public void setDnsResolver(IDnsResolver iDnsResolver) {
        mDnsResolver = iDnsResolver;
    }

    @Override
    public void setConnectLogPlugin(IConnectLogPlugin iConnectLogPlugin) {
        mConnectLogPlugin = iConnectLogPlugin;
    }

    @Override
    public void setCustomHeaders(HashMap<String, String> headers) {
        // headers must not be null; each entry is passed to the session separately.
        for (Map.Entry<String, String> entryMap : headers.entrySet()) {
            mSession.addHeader(entryMap.getKey(), entryMap.getValue());
        }
    }

    @Override
    public void connect() {
        // Missing address is reported through onFailure instead of an exception, and no session
        // connect is attempted.
        if (mURL == null || mURL.isEmpty()) {
            if (mListener != null) {
                mListener.onFailure(null, new Throwable("url is null"));
            }
            return;
        }
        mSession.connect(mURL);
    }

    @Override
    public void disconnect() {
        mSession.cancel();
    }

    @Override
    public String getAddress() {
        return mURL;
    }

    @Override
    public void sendMessage(String message) {
        if (mState != BJWebSocketClient.State.Connected) {
            // Messages sent while not Connected are queued in order and flushed when the session
            // connects.
            messageList.add(message);
            // Rechecks after queuing, so a message added just as the state turned Connected does
            // not wait for another flush.
            if (mState == BJWebSocketClient.State.Connected) {
                flushQueue();
            }
            return;
        }
        mTask.send(message);
    }

    /**
     * Iterates a snapshot of the copy-on-write list, so removing entries mid-loop is allowed;
     * strings added during a flush stay queued for the next one, and synchronization prevents two
     * flushes from sending the same snapshot.
     */
    private synchronized void flushQueue() {
        for (String message : messageList) {
            mTask.send(message);
            messageList.remove(message);
        }
    }

    @Override
    public BJWebSocketClient.State getState() {
        return mState;
    }

    @Override
    public CopyOnWriteArrayList<String> getRequestQueue() {
        // Returns the live queue rather than a copy, so callers' changes affect what gets flushed.
        return messageList;
    }

    @Override
    public void onMessage(String message) {
        if (mListener != null) {
            mListener.onMessage(null, message);
        }
    }

    @Override
    public void onMessage(ByteBuffer message) {

    }

    @Override
    public void onSendMessageFailure(String message, String error) {
        if (mListener != null) {
            mListener.onSentMessageFailure(null, null, message);
        }
        // After one failed send, every pending message is discarded, not only the failed one.
        messageList.clear();
    }

    @Override
    public void onSuccess(Boolean isReconnect) {
        if (messageList != null && messageList.size() > 0) {
            flushQueue();
        }
    }

    @Override
    public void onError(ConnectionError error) {
        if (mListener != null) {
            // Session errors reach the listener as onReconnect, not as onFailure.
            mListener.onReconnect(null);
        }
    }

    @Override
    public void onClose() {
        if (mListener != null) {
            mListener.onClose(null);
        }
    }

    @Override
    public void onStateChanged(SessionState state) {
        // Unmatched SessionState values leave mState as it was, but the listener is still notified
        // with that value.
        if (state == SessionState.Offline) {
            mState = BJWebSocketClient.State.Offline;
        } else if (state == SessionState.Connecting) {
            mState = BJWebSocketClient.State.Connecting;
        } else if (state == SessionState.Connected) {
            mState = BJWebSocketClient.State.Connected;
            // The session calls onSuccess before this, so messages queued in between go out here.
            flushQueue();
        }
        if (mListener != null) {
            mListener.onStateChanged(null, mState);
        }
    }

    @Override
    public List<InetAddress> lookup(String hostname) {
        // Without a resolver this returns null, leaving resolution to the session.
        if (mDnsResolver != null) {
            return mDnsResolver.lookup(hostname);
        }
        return null;
    }

    @Override
    public void onEvent(String errorType, HashMap<String, String> extraData) {
        if (mConnectLogPlugin != null) {
            mConnectLogPlugin.onEvent(errorType, extraData);
        }
    }

    @Override
    public CommonMessage getMessageHeader(String data) {
        if (mTaskBusiness != null) {
            return mTaskBusiness.getMessageHeader(data);
        }
        return null;
    }
}
