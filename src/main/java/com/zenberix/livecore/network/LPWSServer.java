/*
 * Wraps one secure WebSocket connection for a live room and turns incoming text frames into typed
 * models. The constructor builds a BJWebSocketClient, or a GT client when isUesGTWebSocket returns
 * true, and registers this object as its listener. The GT client also gets this object as its DNS
 * resolver, task handler and connect-log plugin. Each text frame is routed by its message_type
 * field to the ResponseListener registered under that key, then converted to that listener's class
 * and delivered. onReconnect advances a backup-address index and a reconnect counter, and
 * getCurrentIpAddress reads both, so connect switches from the primary address to the backups once
 * five reconnects have been counted.
 */
package com.zenberix.livecore.network;

import android.content.Context;
import android.util.Log;

import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2_ws.BJMessageBody;
import com.baijiahulian.common.networkv2_ws.BJWebSocketClient;
import com.baijiahulian.common.networkv2_ws.BJWebSocketListener;
import com.callaria.network.helpers.log.IConnectLogPlugin;
import com.callaria.network.session.IDnsResolver;
import com.callaria.network.task.ITaskBusiness;
import com.google.gson.JsonObject;
import com.zenberix.livecore.models.LPDataModel;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.network.gtwebsocket.GTWebSocketClient;
import com.zenberix.livecore.network.gtwebsocket.IWebSocket;
import com.zenberix.livecore.utils.LPFileLog;
import com.zenberix.pbvm.utils.LPJsonUtils;
import com.zenberix.livecore.utils.LPLogger;
import com.zenberix.livecore.utils.UAUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okio.ByteString;

public abstract class LPWSServer implements BJWebSocketListener, ITaskBusiness, IDnsResolver, IConnectLogPlugin {

    /**
     * Its value in every incoming frame must equal a responseKey passed to
     * registerResponseListenerAndModel for that frame to be delivered.
     */
    protected static final String LP_WS_KEY_MESSAGE_TYPE = "message_type";

    /**
     * Built and initialised in the constructor before either client, because the BJNetworkClient
     * and lookup both resolve host names through it.
     */
    private final ZenberixDNS dns;
    public Context mContext;
    /**
     * Set only on the BJ path; on the GT path it stays null, and webSocketClient is null on the BJ
     * path.
     */
    protected BJWebSocketClient wsClient;
    protected IWebSocket webSocketClient;  // GT WebSocket Client;
    /**
     * One entry per message_type; a concurrent map because registration and frame delivery may
     * happen on different threads.
     */
    protected ConcurrentHashMap<String, ResponseListener> responseListeners = new ConcurrentHashMap<>();

    /**
     * Never null after construction: setBackupIpAddrs turns null into an empty list and keeps its
     * own copy.
     */
    private List<LPIpAddress> backupIpAddrs;
    /**
     * -1 means no backup has been chosen yet, so getCurrentIpAddress returns the primary address.
     */
    private int backupIndex = -1;//备用地址的索引
    private ZenberixDNS.OnHttpDnsCallback onHttpDnsCallback;

    /**
     * Binary frames are dropped; only text frames reach the response listeners.
     */
    @Override
    public void onMessage(BJWebSocketClient BJWebSocketClient, ByteString bytes) {
    }

    @Override
    public void onReconnect(BJWebSocketClient client) {
        // The size check avoids a modulo by zero when no backups were given.
        if (backupIpAddrs.size() > 0) {
            //重连 使用下一个备用地址
            backupIndex = ++backupIndex % backupIpAddrs.size();
        }
        // Counted even with no backups, and setBackupIpAddrs does not reset it.
        reconnectCount++;
    }

    @Override
    public void onStateChanged(BJWebSocketClient client, final BJWebSocketClient.State state) {
    }

    @Override
    public void onSentMessageFailure(BJWebSocketClient client, BJMessageBody body, String messageId) {
        LPLogger.e("onSentMessageFailure:" + body.getContent() + " error:" + messageId);
    }

    @Override
    public void onEvent(String event, HashMap<String, String> extra) {

    }

    @Override
    public void onMessage(BJWebSocketClient client, String message) {
        // The frame must be a JSON object carrying message_type, for example
        // {"message_type":"x",...}.
        JsonObject data = LPJsonUtils.toJsonObject(message);
        String messageType = data.get(LP_WS_KEY_MESSAGE_TYPE).getAsString();
        ResponseListener responseListener = responseListeners.get(messageType);
        // An unregistered or removed type is logged and dropped; the messageType log at the end is
        // skipped.
        if (responseListener == null) {
            LPLogger.w("已被取消订阅:" + LPJsonUtils.toString(data));
            return;
        }
        try {
            // A return inside the try also leaves the method, so this case is not logged at the
            // end either.
            if (responseListener.clazz == null)
                return;
            LPDataModel model;
            // LPJsonModel gets the raw JsonObject without parsing, which suits handlers that read
            // fields themselves.
            if (LPJsonModel.class.equals(responseListener.clazz)) {
                LPJsonModel lpJsonModel = new LPJsonModel();
                lpJsonModel.data = data;
                model = lpJsonModel;
            } else
                model = (LPDataModel) LPJsonUtils.parseJsonObject(data, responseListener.clazz);
            if (responseListener.listener != null)
                responseListener.listener.onResponseModel(model);
        } catch (Exception e) {
            LPFileLog.d(LPWSServer.class, "------------------------------->");
            LPFileLog.d(LPWSServer.class, e.toString());
            // The report is the exception, each stack frame and the raw frame, one per CRLF line,
            // followed by the target class.
            StringBuilder sb = new StringBuilder();
            sb.append(e.toString()).append("\r\n");
            StackTraceElement[] stackTraces = e.getStackTrace();
            for (StackTraceElement stackTrace : stackTraces) {
                LPFileLog.d(LPWSServer.class, stackTrace.toString());
                sb.append(stackTrace.toString()).append("\r\n");
            }
            sb.append(message).append("\r\n").append(responseListener.clazz);
            LPFileLog.d(LPWSServer.class, message + " responseListener = " + responseListener.clazz);
            LPFileLog.d(LPWSServer.class, "<-------------------------------");
            onMessageErrorReport(sb.toString());
            e.printStackTrace();
        }
        LPFileLog.d(LPWSServer.class, messageType);
    }

    protected abstract void onMessageErrorReport(String message);

    @Override
    public void onClose(BJWebSocketClient client) {
    }

    public LPWSServer(Context context) {
        this(context, null);
    }

    public LPWSServer(Context context, String host) {
        this(context, host, 0);
    }

    public LPWSServer(Context context, final String host, final int port) {
        this(context, host, port, null);
    }

    public LPWSServer(Context context, final String host, final int port, List<LPIpAddress> backupIpAddrs) {
        mContext = context;
        // The DNS is initialised with the context before setDns hands it to the network client.
        dns = new ZenberixDNS();
        dns.init(context);
        setBackupIpAddrs(backupIpAddrs);

        if (isUesGTWebSocket()) {
            createGTWebSocket(host, port, backupIpAddrs);
        } else {
            // Logging off, certificate checks on, and host names resolved through ZenberixDNS.
            BJNetworkClient bjNetworkClient = new BJNetworkClient.Builder()
                    .setEnableLog(false)
                    .setDns(dns)
                    .setUnCheckCertificate(false)
                    .build();
            wsClient = new BJWebSocketClient(host, bjNetworkClient);
            wsClient.setListener(this);
            if (port == 0) {
                wsClient.setAddress("wss://" + host);
            } else {
                wsClient.setAddress("wss://" + host + ":" + port);
            }
        }
    }

    /**
     * Each branching method checks this on every call, so it must stay constant for the object's
     * life, or the other client field is null.
     */
    boolean isUesGTWebSocket() {
        return false;
    }

    public void setClientName(String name) {
        // The GT client has no client name, so this is a no-op on that path.
        if (isUesGTWebSocket()) return;
        wsClient.setClientName(name);
    }

    protected void setCustomerHeaders(HashMap<String, String> headers) {
        if (isUesGTWebSocket()) {
            webSocketClient.setCustomHeaders(headers);
        } else {
            wsClient.setCustomHeaders(headers);
        }
    }

    /**
     * Returns a new map holding only a User-Agent entry taken from UAUtil.
     */
    protected HashMap<String, String> getHeaders(Context context) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", UAUtil.getUserAgent(context));
        return headers;
    }

    public ZenberixDNS getDns() {
        return dns;
    }

    public BJWebSocketClient.State getWSConnectionState() {
        if (isUesGTWebSocket()) {
            return webSocketClient.getState();
        }
        return wsClient.getState();
    }

    //IP 连接地址及备用地址
    public void setBackupIpAddrs(List<LPIpAddress> IpAddrs) {
        if (IpAddrs != null) {
            backupIpAddrs = new ArrayList<>(IpAddrs);
        } else {
            backupIpAddrs = new ArrayList<>();
        }
        // Resetting the index makes getCurrentIpAddress return the primary address until the next
        // onReconnect.
        backupIndex = -1; // 清空，重新开始
    }

    public void setAddress(String host, final int port) {
        // A host that already contains a colon is taken as carrying its port, so the port argument
        // is ignored. This method always uses wsClient.
        if (host.contains(":")) {
            wsClient.setAddress("wss://" + host);
        } else {
            wsClient.setAddress("wss://" + host + ":" + port);
        }
    }

    public void setAddress(String address) {
        if (isUesGTWebSocket()) {
            webSocketClient.setAddress(address);
        } else {
            wsClient.setAddress(address);
        }
    }

    /**
     * Read by getCurrentIpAddress, where fewer than five means stay on the primary address.
     */
    private int reconnectCount = 0;

    public void connect() {
        if (isUesGTWebSocket()) {
            // The chosen address is written back into the client, so once a backup is used,
            // getAddress returns that backup.
            webSocketClient.setAddress(getCurrentIpAddress());
            webSocketClient.connect();
        } else {
            wsClient.setAddress(getCurrentIpAddress());
            wsClient.connect();
        }
    }

    public void disconnect() {
        if (isUesGTWebSocket()) {
            webSocketClient.disconnect();
        } else {
            wsClient.disconnect();
        }
    }

    /**
     * Example with three backups: after five reconnects the index is 1 and the count is 5, so
     * backup 1's url is returned.
     */
    public String getCurrentIpAddress() {
        if (isUesGTWebSocket()) {
            return getGTCurrentIpAddress();
        }
        if (backupIpAddrs.size() == 0 || backupIndex < 0)
            return wsClient.getAddress();

        if (reconnectCount < 5) {
            //没超过最大重连次数，还用主地址
            return wsClient.getAddress();
        }
        return backupIpAddrs.get(backupIndex).url;
    }

    protected void sendLoginRequest(String message) {
        // Always goes through wsClient, so it needs the BJ path.
        wsClient.sendMessage(message);
    }

    public String getGTCurrentIpAddress() {
        if (backupIpAddrs.size() == 0 || backupIndex < 0)
            return webSocketClient.getAddress();

        if (reconnectCount < 5) {
            //没超过最大重连次数，还用主地址
            return webSocketClient.getAddress();
        }
        return backupIpAddrs.get(backupIndex).url;
    }

    private void createGTWebSocket(String host, int port, List<LPIpAddress> backupIpAddrs) {
        webSocketClient = new GTWebSocketClient(host);
        webSocketClient.setListener(this);
        if (port == 0) {
            webSocketClient.setAddress("wss://" + host);
        } else {
            webSocketClient.setAddress("wss://" + host + ":" + port);
        }
        webSocketClient.setTaskBusiness(this);
        webSocketClient.setDnsResolver(this);
        webSocketClient.setConnectLogPlugin(this);
        Log.d("createGTWebSocket", "createGTWebSocket");
    }

    @Override
    public List<InetAddress> lookup(String hostname) {
        try {
            return dns.lookup(hostname);
        } catch (Throwable e) {
            return null;
        }
    }

    /*********************
     * 服务器监听封装
     */
    public <T> void registerResponseListenerAndModel(Class<T> responseModelType, OnResponseModelListener<T> listener, String responseKey) {
        ResponseListener response = new ResponseListener();
        response.responseKey = responseKey;
        response.clazz = responseModelType;
        response.listener = listener;
        // put replaces any listener already registered for the same key, so each message_type has
        // only one receiver.
        responseListeners.put(responseKey, response);
    }

    public <T> void unregisterResponseListener(String responseKey) {
        responseListeners.remove(responseKey);
    }

    public void setOnHttpDnsCallback(ZenberixDNS.OnHttpDnsCallback onHttpDnsCallback) {
        // Forwards straight to the DNS; the onHttpDnsCallback field is not set here.
        dns.setOnHttpDnsCallback(onHttpDnsCallback);
    }

    public static class ResponseListener {
        public String responseKey;
        /**
         * Raw types; clazz decides in onMessage whether the frame is wrapped as LPJsonModel or
         * parsed into that class.
         */
        public Class clazz;
        public OnResponseModelListener listener;
    }

    public interface OnResponseModelListener<T> {
        void onResponseModel(T responseModel);
    }

}
