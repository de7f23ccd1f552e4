/*
 * Filters chat message_send messages by group and replays them by time window or by count.
 * doSelector reads the sender's group, app_group_id and type from the from object and keeps
 * messages for the configured group. Kept messages go to mMessageSignals and, for types 1 and 2,
 * also to mTeacherAndAssistantMessageSignals. taOnly chooses which of the two lists slice and
 * sliceWithCount read. setGroupId affects only messages handled after it is called.
 */
package com.zenberix.sae.signal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MessageSignalSelector implements SignalSelector {

    private static final String LP_CHAT_SERVER_MESSAGE_SEND = "message_send";

    private List<Signal> mMessageSignals = new ArrayList<>();

    private List<Signal> mTeacherAndAssistantMessageSignals = new ArrayList<>();

    private int groupId;
    private String appGroupId;

    /**
     * Parsed from the message being handled and overwritten on every doSelector call; nothing
     * reads them outside doSelector.
     */
    private int msgGroupId;
    private String msgAppGroupId;
    private int type;
    private JsonObject from;

    private boolean taOnly = false;

    public MessageSignalSelector(int groupId, String appGroupId) {
        this.groupId = groupId;
        this.appGroupId = appGroupId;
    }

    @Override
    public boolean doSelector(String messageType, int offsetTimestamp, JsonObject jsonObject) {
        // Gson's getAsJsonObject throws when from is present but is not an object.
        if (LP_CHAT_SERVER_MESSAGE_SEND.equals(messageType) && jsonObject != null && jsonObject.getAsJsonObject("from") != null) {
            JsonObject fromObject = jsonObject.getAsJsonObject("from");
            if (fromObject == null) {
                return false;
            }
            try {
                // A missing or non-numeric group falls back to -1, which the group check below
                // accepts.
                msgGroupId = fromObject.get("group").getAsInt();
            } catch (Exception e) {
                msgGroupId = -1;
            }
            try {
                // A missing or empty app_group_id becomes "0".
                msgAppGroupId = fromObject.get("app_group_id").getAsString();
                if(msgAppGroupId.equals("")){
                    msgAppGroupId = "0";
                }
            } catch (Exception e) {
                msgAppGroupId = "0";
            }
            try {
                type = jsonObject.getAsJsonObject("from").get("type").getAsInt();
            } catch (Exception e) {
                type = -1;
                e.printStackTrace();
            }
            // A message passes when its group matches, is 0, or is negative. For example, with
            // groupId 3, groups 3, 0 and -1 pass, while group 5 is skipped but still returns true.
            if (msgGroupId == groupId || msgGroupId == 0 || msgGroupId < 0) {
                // Type 0 senders must also share appGroupId. For example, with appGroupId "2", a
                // type 0 message from app group "0" is declined.
                if (type == 0 && !msgAppGroupId.equals(appGroupId)) {
                    return false;
                }
                Signal signal = new Signal(jsonObject.toString(), offsetTimestamp, messageType);
                // Messages carrying a key are declined and not stored.
                if(jsonObject.get("key") != null) return false;
                mMessageSignals.add(signal);
                // Types 1 and 2 go into both lists, so a taOnly slice is a subset of the full
                // slice.
                if (type == 1 || type == 2) {
                    mTeacherAndAssistantMessageSignals.add(signal);
                }
            }
            // Returns true for every message_send with a from object that gets this far, including
            // those skipped by the group test.
            return true;
        }
        return false;
    }

    @Override
    public List<? extends Signal> slice(int offsetTimestamp, int liveTime) {
        List<Signal> signals;
        if(taOnly){
            signals = mTeacherAndAssistantMessageSignals;
        }else{
            signals = mMessageSignals;
        }
        int from = SignalUtil.searchSignal(signals, offsetTimestamp, false);
        int to = SignalUtil.searchSignal(signals, liveTime, false);
        return SignalUtil.subList(signals, from, to);
    }

    /**
     * Returns up to count signals ending at the index found for liveTime. For example, index 10
     * with count 4 gives subList(signals, 6, 10), and index 2 with count 4 gives subList(signals,
     * 0, 2).
     */
    public List<? extends Signal> sliceWithCount(int liveTime, int count) {
        List<Signal> signals;
        if(taOnly){
            signals = mTeacherAndAssistantMessageSignals;
        }else{
            signals = mMessageSignals;
        }
        int fromIndex = SignalUtil.searchSignal(signals, liveTime, false);
        if (fromIndex < count)
            return SignalUtil.subList(signals, 0, fromIndex);
        return SignalUtil.subList(signals, fromIndex - count, fromIndex);
    }

    @Override
    public void clear() {
        mMessageSignals.clear();
        mTeacherAndAssistantMessageSignals.clear();
    }

    public void setTaOnly(boolean taOnly) {
        this.taOnly = taOnly;
    }

    public void setGroupId(int groupId, String appGroupId){
        this.groupId = groupId;
        this.appGroupId = appGroupId;
    }
}
