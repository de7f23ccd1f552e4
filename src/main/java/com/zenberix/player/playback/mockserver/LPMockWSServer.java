package com.zenberix.player.playback.mockserver;

import android.content.Context;

import com.baijiahulian.common.networkv2_ws.BJWebSocketClient;
import com.callaria.network.task.CommonMessage;
import com.zenberix.livecore.network.LPWSServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenberix.sae.SAELogger;
import com.zenberix.sae.SAEngine;
import com.zenberix.sae.signal.Signal;

import java.util.List;

/**
 * Stands in for the live socket server. SAEngine signals are replayed as incoming messages, the
 * connection methods do nothing, and the reported state never leaves Connected.
 */
public class LPMockWSServer extends LPWSServer implements SAEngine.OnSignalListener {
    private SAEngine mSAEngine;

    public LPMockWSServer(Context context, SAEngine saEngine) {
        super(context);
        mSAEngine = saEngine;
        mSAEngine.setOnSignalListener(this);
    }

    public final SAEngine getSAEngine() {
        return mSAEngine;
    }

    @Override
    public void onSignalRecv(SAEngine engine, List<? extends Signal> signalList) {
        for (Signal signal : signalList) {
            // Each signal is fed to onMessage as its toString() text with no client, as if it were
            // a received frame.
            onMessage(null, signal.toString());
            String type = signal.getMessageType();
            // give the receiver a short pause after each added shape
            if ("shape_add".equals(type)) {
                // wait() must hold the engine's monitor. An interrupt is only printed and the loop
                // moves on to the next signal.
                synchronized (mSAEngine) {
                    try {
                        mSAEngine.wait(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The message window around the play position comes as one message_send_list frame, so the
     * chat replaces its list instead of appending each message.
     */
    @Override
    public void onSignalMsgRecv(SAEngine engine, List<? extends Signal> signalList) {
        JsonArray messageList = new JsonArray();
        for (Signal signal : signalList) {
            messageList.add(JsonParser.parseString(signal.toString()));
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("message_type", "message_send_list");
        frame.add("message_list", messageList);
        onMessage(null, frame.toString());
    }

    /**
     * A replayed signal that does not parse is only logged.
     */
    @Override
    protected void onMessageErrorReport(String message) {
        SAELogger.log(message);
    }

    /**
     * The replayed signals have no message header, like the room server's.
     */
    @Override
    public CommonMessage getMessageHeader(String message) {
        return null;
    }

    @Override
    public final void setClientName(String clientName) {
    }

    @Override
    public final void onReconnect(BJWebSocketClient client) {
    }

    /**
     * Nothing goes out to a replayed room.
     */
    @Override
    public void onSendMessage(BJWebSocketClient client, String message) {
    }

    @Override
    public void onFailure(BJWebSocketClient client, Throwable throwable) {

    }

    @Override
    protected final void sendLoginRequest(String packet) {

    }

    @Override
    public final BJWebSocketClient.State getWSConnectionState() {
        // Always Connected, since connect() and disconnect() do nothing.
        return BJWebSocketClient.State.Connected;
    }

    @Override
    public final void connect() {
    }

    @Override
    public final void disconnect() {
    }

    @Override
    public final String getCurrentIpAddress() {
        return "local://mockserver";
    }
}
