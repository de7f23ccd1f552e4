/*
 * Turns connection-lifecycle events (connect steps, sent and received frames, weak-network
 * notices, connect durations and exceptions) into string maps, writes each one to logcat and
 * passes it to an optional plugin. Every public method starts from getCommonParams, adds its own
 * fields and hands the map to onEvent. A failure while building or sending an event goes to
 * onEventException. That method only prints its own failures, so reporting an error can never call
 * itself again.
 */
package com.callaria.network.helpers.log;

import android.util.Log;

import com.callaria.network.connection.ConnectState;
import com.callaria.network.session.ISessionLogHelper;

import java.util.HashMap;

import org.java_websocket.enums.Opcode;
import org.json.JSONException;

public class ConnectLogHelper {
    /**
     * May be null; getCommonParams then adds no common fields, so an event holds only its
     * method-specific keys and has no "type".
     */
    private ISessionLogHelper mLogHelper = null;
    /**
     * May be null; events are then only written to logcat.
     */
    private IConnectLogPlugin mLogPlugin = null;
    /**
     * Every event uses this one id, and the "type" field tells the kinds apart.
     */
    public final static String EVENT_ID = "7971478905907200";

    public ConnectLogHelper(ISessionLogHelper logHelper, IConnectLogPlugin logPlugin){
        mLogHelper = logHelper;
        mLogPlugin = logPlugin;
    }
    public void onEventSessionConnect(ConnectState state){
        try {
            HashMap<String, String> event = getCommonParams(EventType.CONNECT_STEP);
            // The step number comes from ConnectState.showState() and is stored as a string.
            event.put("step", String.valueOf(state.showState()));
            onEvent(EVENT_ID, event);
        } catch (Exception e) {
            onEventException("onEventSessionConnect", e);
        }
    }
    public void onEventReceiveMessage(Opcode opcode){
        // This short form passes empty strings, so "subtag" and "traceId" are present but empty,
        // whereas a sent message leaves them out.
        onEventReceiveMessage(opcode, "", "", "");
    }

    public void onEventReceiveMessage(Opcode opcode, String messageContent, String subTag, String traceId){
        onEventMessage(opcode, messageContent, EventType.RECEIVE, subTag, traceId);
    }

    public void onEventSendMessage(Opcode opcode){
        onEventSendMessage(opcode, "");
    }
    public void onEventSendMessage(Opcode opcode, String messageContent){
        // Null subTag and traceId make onEventMessage skip those keys entirely.
        onEventMessage(opcode, messageContent, EventType.SEND, null, null);
    }
    private void onEventMessage(Opcode opcode, String messageContent, EventType type, String subTag, String traceId){
        try {
            HashMap<String, String> event = getCommonParams(type);
            // Content is stored as given, including null, because HashMap accepts null values.
            event.put("content", messageContent);
            event.put("opcode", getMessageType(opcode));
            if(subTag != null){
                event.put("subtag", subTag);
            }
            if(traceId != null){
                event.put("traceId", traceId);
            }
            onEvent(EVENT_ID, event);
        } catch (Exception e) {
            onEventException("onEventMessage", e);
        }
    }
    /**
     * This is the target of the other methods' catch blocks; its own failures, such as a null e,
     * are only printed, which avoids recursion.
     */
    public void onEventException(String method, Exception e){
        try {
            HashMap<String, String> eventKV = getCommonParams(EventType.EXCEPTION);
            eventKV.put("method",method);
            eventKV.put("exception",e.toString());
            onEvent(EVENT_ID, eventKV);
        } catch (Exception hashMapExeception) {
            hashMapExeception.printStackTrace();
        }
    }
    public void onEventConnectTime(boolean isReConnect, String time){
        try {
            HashMap<String, String> eventKV = getCommonParams(EventType.CONNECT_Time);
            eventKV.put("cost",time);
            // The reconnect flag becomes "1" or "0"; the cost string is passed through unchanged.
            eventKV.put("reconnect",isReConnect?"1":"0");
            onEvent(EVENT_ID, eventKV);
        } catch (Exception hashMapExeception) {
            hashMapExeception.printStackTrace();
        }
    }
    public void onEventWeakNetwork(String code, String message){
        try {
            HashMap<String, String> eventKV = getCommonParams(EventType.WEAK_NETWORK);
            eventKV.put("weakCode",code);
            eventKV.put("weakMessage",message);
            onEvent(EVENT_ID, eventKV);
        } catch (Exception e) {
            onEventException("onEventWeakNetwork", e);
        }
    }

    /**
     * Opcodes map to "1" through "6" in declaration order, for example TEXT gives "2"; any other
     * value, null included, gives "other".
     */
    private String getMessageType(Opcode opcode){
        if(opcode == Opcode.CONTINUOUS){
            return "1";
        } else if(opcode == Opcode.TEXT){
            return "2";
        } else if(opcode == Opcode.BINARY){
            return "3";
        } else if(opcode == Opcode.PING){
            return "4";
        } else if(opcode == Opcode.PONG){
            return "5";
        } else if(opcode == Opcode.CLOSING){
            return "6";
        }
        return "other";
    }


    /**
     * Declares JSONException, and every caller catches it; the common fields are filled only when
     * mLogHelper is set.
     */
    private HashMap<String, String> getCommonParams(EventType eventType) throws JSONException {
        HashMap<String, String> event = new HashMap<String, String>();
        if(mLogHelper != null){
            event.put("tags", mLogHelper.getTags());
            event.put("url", mLogHelper.getUrl());
            event.put("type", String.valueOf(eventType.showType()));

            // The two action fields always carry the fixed placeholder "-".
            event.put("primary_action", "-");
            event.put("secondary_action", "-");
            event.put("detail_action", "直播-长连接组件打点");
        }
        return event;
    }

    private void onEvent(String eventId, HashMap<String, String> event){
        // The event id serves as the logcat tag, and logging happens even when no plugin is set.
        Log.d(eventId, event.toString());
        if(mLogPlugin != null){
            mLogPlugin.onEvent(eventId, event);
        }
    }

    /**
     * These codes are written into the "type" field; EXCEPTION uses 100, apart from the 1 to 5
     * sequence.
     */
    enum EventType{
        CONNECT_STEP(1),
        RECEIVE(2),
        SEND(3),
        WEAK_NETWORK(4),
        CONNECT_Time(5),
        EXCEPTION(100);

        int type = 0;
        EventType(int type){
            this.type = type;
        }
        public int showType(){
            return this.type;
        }
    }
}
