package com.zenberix.player.playback.mocklive;

import android.content.Context;

import com.baijiahulian.common.networkv2_ws.BJWebSocketClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContextImpl;
import com.zenberix.livecore.models.LPSignalUserLoginModel;
import com.zenberix.livecore.network.LPChatServer;
import com.zenberix.livecore.network.LPRoomServer;
import com.zenberix.sae.SAEngine;
import com.zenberix.sae.signal.Signal;

import java.util.List;

/**
 * The live room's SDK context for a replayed class: its room and chat servers open no socket and
 * get their messages from the signal engine instead, so the live view models built on this context
 * (chat, documents, PPT, shapes, users) follow the recording.
 */
public class PBSDKContextImpl extends LPSDKContextImpl {

    private final ReplayChatServer mChatServer;
    private final ReplayRoomServer mRoomServer;
    private LPSignalUserLoginModel currentUser;

    public PBSDKContextImpl(Context context, LPConstants.LPDeployType deployType, SAEngine saEngine) {
        super(context, deployType);
        mChatServer = new ReplayChatServer(context.getApplicationContext());
        mRoomServer = new ReplayRoomServer(context.getApplicationContext(), mChatServer);
        saEngine.setOnSignalListener(mRoomServer);
    }

    @Override
    public LPRoomServer getRoomServer() {
        return mRoomServer;
    }

    @Override
    public LPChatServer getChatServer() {
        return mChatServer;
    }

    /** The replay's viewer: a placeholder Android assistant user, built once. */
    @Override
    public LPSignalUserLoginModel getCurrentUser() {
        if (null == currentUser) {
            currentUser = new LPSignalUserLoginModel();
            currentUser.endType = LPConstants.LPEndType.Android;
            currentUser.type = LPConstants.LPUserType.Assistant;
            currentUser.userId = String.valueOf(Integer.MIN_VALUE);
            currentUser.status = LPConstants.LPUserState.Invisible;
        }
        return currentUser;
    }

    /**
     * Each replayed signal is received as a frame of the room server and of the chat server (each
     * takes the message types it listens to); the message window around the play position goes to
     * the chat.
     */
    private static class ReplayRoomServer extends LPRoomServer implements SAEngine.OnSignalListener {
        private static final String MESSAGE_SEND = "message_send";
        private static final String MESSAGE_RECEIVE = "message_receive";
        private final ReplayChatServer chatServer;

        ReplayRoomServer(Context context, ReplayChatServer chatServer) {
            super(context);
            this.chatServer = chatServer;
        }

        @Override
        public void onSignalRecv(SAEngine engine, List<? extends Signal> signals) {
            for (Signal signal : signals) {
                onMessage(null, signal.toString());
                chatServer.onMessage(null, chatFrame(signal));
            }
        }

        @Override
        public void onSignalMsgRecv(SAEngine engine, List<? extends Signal> signals) {
            for (Signal signal : signals) {
                chatServer.onMessage(null, chatFrame(signal));
            }
        }

        /**
         * The recording keeps the messages as they were sent (message_send); the chat receives
         * them as the room did (message_receive).
         */
        private static String chatFrame(Signal signal) {
            if (!MESSAGE_SEND.equals(signal.getMessageType())) {
                return signal.toString();
            }
            JsonObject frame = JsonParser.parseString(signal.toString()).getAsJsonObject();
            frame.addProperty("message_type", MESSAGE_RECEIVE);
            return frame.toString();
        }

        @Override
        public BJWebSocketClient.State getWSConnectionState() {
            return BJWebSocketClient.State.Connected;
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }
    }

    private static class ReplayChatServer extends LPChatServer {
        ReplayChatServer(Context context) {
            super(context);
        }

        @Override
        public BJWebSocketClient.State getWSConnectionState() {
            return BJWebSocketClient.State.Connected;
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }
    }
}
