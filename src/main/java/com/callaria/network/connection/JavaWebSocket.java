/*
 * Adapts the Java-WebSocket client to IWebSocket. It connects or reconnects to a URI that is set
 * just before each attempt. It forwards messages, closes, errors and pongs to the single bound
 * IWebSocketListener, and reports handshake progress as ConnectState values. bindWebSocketListener
 * should run before connecting, because it installs the DNS resolver that asks the listener for an
 * address. Below Android N, the host name of a TLS peer is checked in onOpen before success is
 * reported.
 */
package com.callaria.network.connection;

import android.os.Build;
import android.util.Log;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.java_websocket.WebSocket;
import org.java_websocket.client.DnsResolver;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshake;

public class JavaWebSocket extends WebSocketClient implements IWebSocket {
    /**
     * Single receiver for every forwarded event and state step; each callback checks it for null,
     * so events that arrive before binding are dropped.
     */
    public IWebSocketListener mListener;

    public JavaWebSocket(URI serverUri) {
        super(serverUri);
    }


    public JavaWebSocket(URI serverUri, Draft protocolDraft) {
        super(serverUri, protocolDraft);
    }

    public JavaWebSocket(URI serverUri, Map<String, String> httpHeaders) {
        super(serverUri, httpHeaders);
    }

    public JavaWebSocket(URI serverURI, Draft protocolDraft, Map<String, String> httpHeaders) {
        super(serverURI, protocolDraft, httpHeaders);
    }

    public JavaWebSocket(URI serverUri, Draft protocolDraft, Map<String, String> httpHeaders, int connectTimeout) {
        super(serverUri, protocolDraft, httpHeaders, connectTimeout);
    }

    @Override
    protected void onSetSSLParameters(SSLParameters sslParameters) {
        // below N the host name is checked manually in onOpen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.onSetSSLParameters(sslParameters);
        }
    }

    @Override
    public void ownConnect(URI uri) {
        // Replaces the client's target address, so the same instance can be pointed at a new URI
        // before connecting.
        this.uri = uri;
        // Zero turns off the library's automatic lost-connection timer, so no pings are sent on a
        // schedule; pings go out through sendPing.
        this.setConnectionLostTimeout(0);
        // The library lets connect run once per instance; later attempts go through ownReConnect,
        // which calls reconnect.
        connect();
    }

    @Override
    public void ownReConnect(URI uri) {
        // The new URI must be set before reconnect, which resets the client and connects again to
        // the address held in this field.
        this.uri = uri;
        callBackConnectStep(ConnectState.RECONNECT);
        reconnect();
    }

    @Override
    public void bindWebSocketListener(IWebSocketListener webSocketListener) {
        this.mListener = webSocketListener;
        // Captured by the resolver below; binding again installs a fresh resolver that holds the
        // new listener.
        IWebSocketListener listener = webSocketListener;
        setDnsResolver(new DnsResolver() {

            @Override
            public InetAddress resolve(URI uri) throws UnknownHostException {
                // A non-null address from the listener overrides the lookup; a null result or a
                // missing listener falls back to a DNS lookup of the URI host.
                if (listener != null) {
                    InetAddress address = listener.getNetAddressIP(uri);
                    if (address != null) {
                        return address;
                    }
                }

                return InetAddress.getByName(uri.getHost());
            }
        });
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        // Success is reported only after the host check passes. A mismatch closes with the TLS
        // error code and reports RECONNECT instead, without starting a reconnect here.
        try {
            verifyHostNameOnLowerThanN();

            callBackConnectStep(ConnectState.CONNECT_SUCCESS);
        } catch (SSLPeerUnverifiedException | SSLHandshakeException sslException) {
            closeConnection(CloseFrame.TLS_ERROR, sslException.getMessage());
            callBackConnectStep(ConnectState.RECONNECT);
        }
    }

    /**
     * Checks the server host name manually on devices below Android N; a plain connection has none to check.
     * @throws SSLPeerUnverifiedException
     */
    private void verifyHostNameOnLowerThanN() throws SSLPeerUnverifiedException, SSLHandshakeException {
        // Nothing to check on Android N and above, where the library's SSL parameters apply, or
        // for a plain socket that has no TLS session.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || !(this.getSocket() instanceof SSLSocket)) {
            return;
        }
        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        SSLSession session = ((SSLSocket) this.getSocket()).getSession();
        // The platform's default HTTPS verifier matches the URI host against the peer's session; a
        // mismatch is logged and thrown for onOpen to handle.
        if (!hostnameVerifier.verify(uri.getHost(),session)) {
            String msg = "Expected " + uri.getHost() + ", found " + session.getPeerPrincipal();
            Log.e("JavaWebSocket", msg);
            throw new SSLHandshakeException(msg);
        }
    }

    @Override
    public void onMessage(String message) {
        if (mListener != null) {
            mListener.onMessage(message);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (mListener != null) {
            mListener.onClosed(code, reason, remote);
        }
    }

    @Override
    public void onError(Exception ex) {
        if (mListener != null) {
            mListener.onFailure(ex);
        }
    }


    /**
     * Pongs are forwarded so the listener can see replies to sendPing, since the library's
     * lost-connection timer is off.
     */
    @Override
    public void onWebsocketPong(WebSocket conn, Framedata f) {
        super.onWebsocketPong(conn, f);
        Log.d("SessionImpl", "onWebsocketPong");
        if (mListener != null) {
            mListener.onPong();
        }
    }

    @Override
    public void onWebsocketPing(WebSocket conn, Framedata f) {
        // The default behaviour answers the server's ping with a pong.
        super.onWebsocketPing(conn, f);
    }


    @Override
    public void onWebsocketHandshakeSentAsClient(WebSocket conn, ClientHandshake request) throws InvalidDataException {
        super.onWebsocketHandshakeSentAsClient(conn, request);
        // Fired after the client's upgrade request has been written.
        callBackConnectStep(ConnectState.HANDSHAKE_REQUEST);
    }

    @Override
    public void onWebsocketHandshakeReceivedAsClient(WebSocket conn, ClientHandshake request, ServerHandshake response) throws InvalidDataException {
        // Reported only after the library accepts the server response; a rejected response throws
        // before this step.
        super.onWebsocketHandshakeReceivedAsClient(conn, request, response);
        callBackConnectStep(ConnectState.HANDSHAKE_RESPONSE);
    }

    private void callBackConnectStep(ConnectState connectState) {
        if (mListener != null) {
            mListener.onConnectState(connectState);
        }
    }
}
